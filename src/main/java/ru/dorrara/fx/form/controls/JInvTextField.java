package ru.dorrara.fx.form.controls;

import javafx.util.converter.DefaultStringConverter;

/**
 * A text field of a form; its value is its text, an empty text no value.
 */
public class JInvTextField extends JInvValueField<String> {

    public JInvTextField() {
        // The text is taken as it is; the converter shows a null value as an empty text.
        super(String.class, new DefaultStringConverter());
    }
}
