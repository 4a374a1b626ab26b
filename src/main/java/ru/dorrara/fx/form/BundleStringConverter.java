package ru.dorrara.fx.form;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.util.StringConverter;

/**
 * Shows codes as the texts a bundle holds for them (the codes are its keys); a code the bundle
 * lacks is shown as it is.
 */
public class BundleStringConverter extends StringConverter<Object> {

    private final ResourceBundle bundle;

    public BundleStringConverter(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    @Override public String toString(Object code) {
        // Null is shown as an empty string.
        if (code == null)
            return "";
        try {
            return bundle.getString(code.toString());
        } catch (MissingResourceException ex) {
            return code.toString();
        }
    }

    /** The code whose text this is (the text itself where no code has it). */
    @Override public Object fromString(String text) {
        // An empty text gives null, the reverse of toString(null).
        if (text == null || text.isEmpty())
            return null;
        // Keys are searched in turn. Where several keys hold the same text, whichever keySet
        // yields first wins.
        for (String k : bundle.keySet())
            if (text.equals(bundle.getString(k)))
                return k;
        return text;
    }
}
