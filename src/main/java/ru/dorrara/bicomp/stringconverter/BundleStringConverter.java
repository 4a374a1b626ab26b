package ru.dorrara.bicomp.stringconverter;

import java.util.ResourceBundle;

import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * Shows codes by their texts in a bundle whose keys are the codes: the bundle
 * {@code <package>/res/<name>} of the class given, or a bundle given. A code the bundle lacks is
 * shown as it is.
 */
public class BundleStringConverter<T> extends BundleCodeConverter<T> {

    @SuppressWarnings("unchecked")
    public BundleStringConverter(Class<?> cls, String name) {
        // Keys pass through unchanged. The cast is unchecked, so T must be String or a supertype
        // of it.
        super(bundleOf(cls, name), s -> (T) s);
    }

    @SuppressWarnings("unchecked")
    public BundleStringConverter(ResourceBundle bundle) {
        // Same as above: the bundle's string keys are used as codes with no conversion.
        super(bundle, s -> (T) s);
    }

    /** The list offers the text codes of the bundle {@code <package>/res/<name>} of the class, by their texts. */
    public static void setupFor(Class<?> cls, String name, JInvComboBoxSimple<String> combo) {
        new BundleStringConverter<String>(cls, name).apply(combo);
    }
}
