package ru.dorrara.fx.form.controls;

import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * A drop-down list whose values of type {@code T} (codes) are shown as their descriptions of
 * type {@code D} through its converter.
 */
public class JInvComboBox<T, D> extends JInvComboBoxSimple<T> {
}
