package ru.dorrara.fx.form.controls.combobox;

import javafx.scene.control.ComboBox;

/**
 * A drop-down list of values shown through its converter.
 */
public class JInvComboBoxSimple<T> extends ComboBox<T> {
}
