package ru.dorrara.bicomp.stringconverter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javafx.util.StringConverter;

import ru.dorrara.dataset.SQLDataSet;

/**
 * Shows a key by the text that a loaded data set's row with that key gives, in the data set's
 * order; a key with no row is shown as it is.
 */
public class DataSetStringConverter<T, K> extends StringConverter<K> {

    private final Map<K, String> texts = new LinkedHashMap<>();

    public DataSetStringConverter(SQLDataSet<T> ds, Function<T, K> key, Function<T, String> text) {
        for (T row : ds.getRows())
            texts.put(key.apply(row), text.apply(row));
    }

    /** The keys, in the data set's order. */
    public Set<K> keySet() {
        return texts.keySet();
    }

    @Override public String toString(K key) {
        return key == null ? "" : texts.getOrDefault(key, key.toString());
    }

    @Override public K fromString(String s) {
        return texts.entrySet().stream().filter(e -> e.getValue().equals(s)).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
