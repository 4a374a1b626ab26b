package ru.dorrara.bicomp.stringconverter;

import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * A bundle converter of numeric codes (the bundle's keys are numbers).
 */
public class BundleLongConverter extends BundleCodeConverter<Long> {

    public BundleLongConverter(Class<?> cls, String name) {
        // Keys are parsed with Long.valueOf, so a non-numeric key throws NumberFormatException
        // whenever the codes are listed.
        super(bundleOf(cls, name), Long::valueOf);
    }

    /** The list offers the codes of the bundle {@code <package>/res/<name>} of the class, by their texts. */
    public static void setupFor(Class<?> cls, String name, JInvComboBoxSimple<Long> combo) {
        new BundleLongConverter(cls, name).apply(combo);
    }
}
