package ru.dorrara.bicomp.stringconverter;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.function.Function;

import javafx.util.StringConverter;

import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * Shows codes by their texts in a bundle whose keys are the codes: the bundle
 * {@code <package>/res/<name>} of the class given. A code the bundle lacks is shown as it is.
 */
public class BundleStringConverter<T> extends StringConverter<T> {

    private final ResourceBundle bundle;
    private final Function<String, T> code;

    @SuppressWarnings("unchecked")
    public BundleStringConverter(Class<?> cls, String name) {
        this(cls, name, s -> (T) s);
    }

    protected BundleStringConverter(Class<?> cls, String name, Function<String, T> code) {
        this.bundle = ResourceBundle.getBundle(cls.getPackageName().replace('.', '/') + "/res/" + name, java.util.Locale.getDefault(), cls.getClassLoader());
        this.code = code;
    }

    @Override public String toString(T value) {
        if (value == null)
            return "";
        String k = value.toString();
        return bundle.containsKey(k) ? bundle.getString(k) : k;
    }

    @Override public T fromString(String text) {
        return codes().entrySet().stream().filter(e -> e.getValue().equals(text)).map(Map.Entry::getKey).findFirst()
                .orElse(text == null || text.isEmpty() ? null : code.apply(text));
    }

    /** The bundle's codes with their texts, codes in their natural order. */
    public Map<T, String> codes() {
        Map<T, String> m = new TreeMap<>();
        bundle.keySet().forEach(k -> m.put(code.apply(k), bundle.getString(k)));
        return m;
    }

    /** The list offers the bundle's codes and shows them by their texts. */
    public void apply(JInvComboBoxSimple<T> combo) {
        combo.setConverter(this);
        combo.getItems().setAll(codes().keySet());
    }
}
