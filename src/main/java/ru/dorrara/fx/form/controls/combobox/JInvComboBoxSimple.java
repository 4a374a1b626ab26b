package ru.dorrara.fx.form.controls.combobox;

import javafx.scene.control.ComboBox;

import ru.dorrara.fx.form.controls.JInvLabel;

/**
 * A drop-down list of values shown through its converter.
 */
public class JInvComboBoxSimple<T> extends ComboBox<T> {

    /** The label that names this list; assistive tools read its text as the list's name. */
    public void setLabel(JInvLabel label) {
        label.setLabelFor(this);
        setAccessibleText(label.getText());
    }
}
