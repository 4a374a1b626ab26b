/*
 * Character data backed by an in-memory string. Each call gives a fresh reader over the string,
 * and the length is counted in chars.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Reader;
import java.io.StringReader;
import java.util.Objects;

public class PStringData extends PLobData implements ICharacterData {
    final String data;

    public PStringData(String data) {
        // Null is rejected here, so later reads and length calls never meet a null string.
        this.data = Objects.requireNonNull(data);
    }

    @Override public Reader getCharacterStream() { 
        return new StringReader(data);
    }

    @Override public long length() { 
        return data.length();
    }
}
