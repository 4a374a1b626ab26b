package ru.dorrara.fx.form.controls;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ToggleGroup;

/**
 * The radio buttons of a pane that name the same group, as one control whose value is the
 * selected button's value.
 */
public class JInvRadioGroup extends ToggleGroup {

    private final String name;
    private final ObjectProperty<String> value = new SimpleObjectProperty<>(this, "value");
    private boolean updating;

    public JInvRadioGroup(String name, Parent pane) {
        this.name = name;
        // Only buttons already under the pane whose group equals the name join; a null name or
        // pane joins none, and buttons added later stay outside. Every toggle is cast to
        // JInvRadioButton.
        if (pane != null)
            for (Node n : Controls.getNodeList(pane, n -> n instanceof JInvRadioButton))
                if (name != null && name.equals(((JInvRadioButton) n).getGroup()))
                    ((JInvRadioButton) n).setToggleGroup(this);
        selectedToggleProperty().addListener((o, was, is) -> {
            // Skipped while the value itself selects a button. Otherwise setting "X", which no
            // button has, would clear the selection and reset the value to null.
            if (!updating)
                value.set(is == null ? null : ((JInvRadioButton) is).getValue());
        });
        value.addListener((o, was, is) -> {
            updating = true;
            try {
                // The first button with the value is selected; null or an unknown value clears the
                // selection, and the value is kept.
                selectToggle(getToggles().stream().filter(t -> is != null && is.equals(((JInvRadioButton) t).getValue())).findFirst().orElse(null));
            } finally {
                updating = false;
            }
        });
        // Takes over a button selected before the group was made; the value listener then
        // reselects that same button.
        value.set(getSelectedToggle() == null ? null : ((JInvRadioButton) getSelectedToggle()).getValue());
    }

    public String getName() {
        return name;
    }

    /** The label that names the group; assistive tools read its text as each button's group. */
    public void setLabel(JInvLabel label) {
        // Set as accessible help on each button; only the buttons joined so far get it, and the
        // text is copied now.
        getToggles().forEach(t -> ((JInvRadioButton) t).setAccessibleHelp(label.getText()));
    }

    /** The selected button's value. */
    public ObjectProperty<String> valueProperty() {
        return value;
    }

    public String getValue() {
        return value.get();
    }

    /** Selects the button of that value; none for a value no button has. */
    public void setValue(String v) {
        value.set(v);
    }
}
