package ru.dorrara.bicomp.stringconverter;

import java.util.Map;
import java.util.Set;

import javafx.util.StringConverter;

import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * Shows a key by its text in a map (in the map's order, where it keeps one); a key the map lacks
 * is shown as it is.
 */
public class MapStringConverter<K> extends StringConverter<K> {

    private final Map<K, String> texts;

    public MapStringConverter(Map<K, String> texts) {
        // The map is kept as given, not copied, so put and apply change the caller's map.
        this.texts = texts;
    }

    /** Adds a key with its text. */
    public void put(K key, String text) {
        texts.put(key, text);
    }

    /** The keys, in the map's order. */
    public Set<K> keySet() {
        return texts.keySet();
    }

    /** The first key; none for an empty map. */
    public K firstKey() {
        // First in iteration order, which is insertion order only for ordered maps.
        return texts.isEmpty() ? null : texts.keySet().iterator().next();
    }

    /** The keys with their texts. */
    public Map<K, String> getMap() {
        return texts;
    }

    /** The list offers the keys, in order, and shows them by their texts. */
    public void apply(JInvComboBoxSimple<K> combo) {
        combo.setConverter(this);
        combo.getItems().setAll(keySet());
    }

    /** As {@link #apply(JInvComboBoxSimple)}, with one more key first, shown by its text (e.g. "no choice"). */
    public void apply(JInvComboBoxSimple<K> combo, K firstKey, String firstText) {
        // The map is rebuilt in place to put the new key first, so it must be modifiable. A key
        // already present keeps its place and text.
        if (!texts.containsKey(firstKey)) {
            Map<K, String> all = new java.util.LinkedHashMap<>();
            all.put(firstKey, firstText);
            all.putAll(texts);
            texts.clear();
            texts.putAll(all);
        }
        apply(combo);
    }

    @Override public String toString(K key) {
        // A null key shows as empty text. A key the map lacks shows as its toString.
        return key == null ? "" : texts.getOrDefault(key, key.toString());
    }

    @Override public K fromString(String s) {
        // The first key with an equal text. No match gives null.
        return texts.entrySet().stream().filter(e -> e.getValue().equals(s)).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
