package ru.dorrara.fx.form.controls;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ToggleGroup;

/**
 * The radio buttons of a pane that name the same group, as one control whose value is the
 * selected button's value.
 */
public class JInvRadioGroup extends ToggleGroup {

    private final String name;

    public JInvRadioGroup(String name, Parent pane) {
        this.name = name;
        if (pane != null)
            for (Node n : pane.lookupAll("JInvRadioButton"))
                if (name != null && name.equals(((JInvRadioButton) n).getGroup()))
                    ((JInvRadioButton) n).setToggleGroup(this);
    }

    public String getName() {
        return name;
    }

    /** The label that names the group; assistive tools read its text as each button's group. */
    public void setLabel(JInvLabel label) {
        getToggles().forEach(t -> ((JInvRadioButton) t).setAccessibleHelp(label.getText()));
    }

    public String getValue() {
        return getSelectedToggle() == null ? null : ((JInvRadioButton) getSelectedToggle()).getValue();
    }

    /** Selects the button of that value; none for a value no button has. */
    public void setValue(String value) {
        selectToggle(getToggles().stream().filter(t -> value != null && value.equals(((JInvRadioButton) t).getValue())).findFirst().orElse(null));
    }
}
