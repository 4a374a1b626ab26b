/*
 * A null pair or a pair with a null key is shown as empty text.
 */
package ru.dorrara.bicomp.stringconverter;

import javafx.util.Pair;

/**
 * Shows a pair by its key.
 */
public class PairKeyStringConverter<K> extends ReadOnlyStringConverter<Pair<K, ?>> {

    @Override public String toString(Pair<K, ?> pair) {
        return pair == null || pair.getKey() == null ? "" : pair.getKey().toString();
    }
}
