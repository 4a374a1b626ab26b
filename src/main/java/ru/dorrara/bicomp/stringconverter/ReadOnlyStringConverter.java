package ru.dorrara.bicomp.stringconverter;

import javafx.util.StringConverter;

/**
 * A converter that only shows values: text typed back gives no value.
 */
public abstract class ReadOnlyStringConverter<T> extends StringConverter<T> {

    /** Shown text cannot be turned back into a value. */
    @Override public T fromString(String string) {
        // Any typed text gives null.
        return null;
    }
}
