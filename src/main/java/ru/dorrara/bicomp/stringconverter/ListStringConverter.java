package ru.dorrara.bicomp.stringconverter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Shows a key by the text of the list's item with that key, in the list's order; a key with no
 * item is shown as it is.
 */
public class ListStringConverter<T, K> extends MapStringConverter<K> {

    private final Map<K, T> items = new LinkedHashMap<>();

    public ListStringConverter(List<T> list, Function<T, K> key, Function<T, String> text) {
        // A new LinkedHashMap keeps the list's order.
        super(new LinkedHashMap<>());
        for (T item : list) {
            // key is applied twice per item, so it must give equal keys each time. A repeated key
            // keeps its first position but takes the last item's text and item.
            put(key.apply(item), text.apply(item));
            items.put(key.apply(item), item);
        }
    }

    /** The item with the key, null for none. */
    public T getItem(K key) {
        return items.get(key);
    }
}
