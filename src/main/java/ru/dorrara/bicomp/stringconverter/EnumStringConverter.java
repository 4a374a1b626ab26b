package ru.dorrara.bicomp.stringconverter;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.util.StringConverter;

/**
 * Shows the constants of an enum by their texts in the bundle {@code <package>/res/<EnumName>}
 * (constant names as keys); a constant the bundle lacks is shown by its name.
 */
public class EnumStringConverter<E extends Enum<E>> extends StringConverter<E> {

    private final Class<E> enumClass;
    private final ResourceBundle bundle;

    public EnumStringConverter(Class<E> enumClass) {
        this.enumClass = enumClass;
        ResourceBundle b;
        try {
            b = ResourceBundle.getBundle(enumClass.getPackageName().replace('.', '/') + "/res/" + enumClass.getSimpleName(),
                    Locale.getDefault(), enumClass.getClassLoader());
        } catch (MissingResourceException ex) {
            // A missing bundle is allowed, and every constant is then shown by its name.
            b = null;
        }
        this.bundle = b;
    }

    @Override public String toString(E value) {
        if (value == null)
            return "";
        // A null value shows as empty text.
        return bundle != null && bundle.containsKey(value.name()) ? bundle.getString(value.name()) : value.name();
    }

    @Override public E fromString(String text) {
        // Matches on the shown texts. With repeated texts, the first constant in declaration order
        // wins. Unmatched text gives null.
        return Arrays.stream(enumClass.getEnumConstants()).filter(e -> toString(e).equals(text)).findFirst().orElse(null);
    }
}
