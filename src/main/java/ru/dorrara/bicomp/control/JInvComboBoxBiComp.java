package ru.dorrara.bicomp.control;

import javafx.scene.control.ListCell;

import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * A drop-down list of codes that the user may also type: the list shows each code with its text
 * ({@code code - text}), the field the text of the code chosen.
 */
public class JInvComboBoxBiComp extends JInvComboBoxSimple<String> {

    public JInvComboBoxBiComp() {
        setEditable(true);
        setCellFactory(l -> new ListCell<>() {
            @Override protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // An empty cell or a null item must clear the text, since list cells are reused.
                if (empty || item == null)
                    setText(null);
                else {
                    String text = getConverter() == null ? item : getConverter().toString(item);
                    // Where the converter gives the code back (no text known), only the code is
                    // shown, not "X - X".
                    setText(item.equals(text) ? item : item + " - " + text);
                }
            }
        });
    }
}
