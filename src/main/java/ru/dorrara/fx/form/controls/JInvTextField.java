package ru.dorrara.fx.form.controls;

import javafx.scene.control.TextField;

/**
 * A text field of a form; its label names it to the user.
 */
public class JInvTextField extends TextField {

    /** The label that names this field; assistive tools read its text as the field's name. */
    public void setLabel(JInvLabel label) {
        label.setLabelFor(this);
        setAccessibleText(label.getText());
    }
}
