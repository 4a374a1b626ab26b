package ru.dorrara.fx.form.controls;

import javafx.scene.control.RadioButton;

/**
 * A radio button of a {@link JInvRadioGroup}: {@code group} names the group, {@code value} is
 * the group's value while it is selected.
 */
public class JInvRadioButton extends RadioButton {

    private String group;
    private String value;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
