package ru.dorrara.bicomp.stringconverter;

import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * A {@link BundleStringConverter} of numeric codes.
 */
public class BundleLongConverter extends BundleStringConverter<Long> {

    public BundleLongConverter(Class<?> cls, String name) {
        super(cls, name, Long::valueOf);
    }

    /** The list offers the codes of the bundle {@code <package>/res/<name>} of the class, by their texts. */
    public static void setupFor(Class<?> cls, String name, JInvComboBoxSimple<Long> combo) {
        new BundleLongConverter(cls, name).apply(combo);
    }
}
