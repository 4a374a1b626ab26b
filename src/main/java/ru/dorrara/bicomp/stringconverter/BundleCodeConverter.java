package ru.dorrara.bicomp.stringconverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import javafx.util.StringConverter;

import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * Shows codes by their texts in a bundle whose keys are the codes (a code the bundle lacks is
 * shown as it is); the codes are the bundle's keys turned into values of type {@code T}.
 */
public class BundleCodeConverter<T> extends StringConverter<T> {

    private final ResourceBundle bundle;
    private final Function<String, T> code;
    /**
     * Codes shown before the bundle's own, in the order they were added. Their texts win over the
     * bundle's.
     */
    private final Map<T, String> extra = new LinkedHashMap<>();

    protected BundleCodeConverter(ResourceBundle bundle, Function<String, T> code) {
        this.bundle = bundle;
        this.code = code;
    }

    /** The bundle {@code <package>/res/<name>} of the class. */
    protected static ResourceBundle bundleOf(Class<?> cls, String name) {
        // Example: a class in package a.b with name "X" loads a/b/res/X for the default locale
        // through the class's loader. A missing bundle throws MissingResourceException.
        return ResourceBundle.getBundle(cls.getPackageName().replace('.', '/') + "/res/" + name, java.util.Locale.getDefault(), cls.getClassLoader());
    }

    @Override public String toString(T value) {
        if (value == null)
            return "";
        // An extra code wins over a bundle key with the same code.
        if (extra.containsKey(value))
            return extra.get(value);
        String k = value.toString();
        // The bundle is looked up by the code's toString, so a code must print as its key, e.g.
        // Long 5 as "5".
        return bundle.containsKey(k) ? bundle.getString(k) : k;
    }

    @Override public T fromString(String text) {
        for (Map.Entry<T, String> e : extra.entrySet())
            if (e.getValue().equals(text))
                return e.getKey();
        // Text matching no entry is taken as a code itself, and empty or null text gives null. For
        // Long codes, non-numeric text throws NumberFormatException.
        return codes().entrySet().stream().filter(e -> e.getValue().equals(text)).map(Map.Entry::getKey).findFirst()
                .orElseGet(() -> text == null || text.isEmpty() ? null : code.apply(text));
    }

    /** The bundle's codes with their texts, codes in their natural order. */
    public Map<T, String> codes() {
        // Rebuilt from the bundle on every call. The TreeMap needs comparable codes, and keys that
        // convert to equal codes merge, e.g. "05" and "5" as Long.
        Map<T, String> m = new TreeMap<>();
        bundle.keySet().forEach(k -> m.put(code.apply(k), bundle.getString(k)));
        return m;
    }

    /** The bundle's codes, in their natural order. */
    public Set<T> keySet() {
        return codes().keySet();
    }

    /** The list offers the bundle's codes and shows them by their texts. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void apply(JInvComboBoxSimple<?> combo) {
        ((JInvComboBoxSimple) combo).setConverter(this);
        List<T> items = new ArrayList<>(extra.keySet());
        items.addAll(codes().keySet());
        ((JInvComboBoxSimple) combo).getItems().setAll((Collection) items);
    }

    /** As {@link #apply(JInvComboBoxSimple)}, with one more code first, shown by its text (e.g. "no choice"). */
    public void apply(JInvComboBoxSimple<?> combo, T firstKey, String firstText) {
        // The extra code stays for later apply calls and for toString and fromString.
        extra.put(firstKey, firstText);
        apply(combo);
    }
}
