package ru.dorrara.fx.form.controls;

import javafx.scene.control.RadioButton;

/**
 * A radio button of a {@link JInvRadioGroup}: {@code group} names the group, {@code value} is
 * the group's value while it is selected. A read-only one can't be chosen.
 */
public class JInvRadioButton extends RadioButton implements IJInvControl {

    private String group;
    private String value;
    private String fieldName;

    public JInvRadioButton() {
    }

    public JInvRadioButton(String text) {
        super(text);
    }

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

    /** The group's name, else as its id says. */
    @Override public String getFieldName() {
        // Every button of a group names the group as its field, so they all point at one property.
        return fieldName != null ? fieldName : group != null ? group : Controls.idProperty(getId());
    }

    @Override public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The adapter the button's group (else the button) was bound to. */
    @Override public <X> ru.dorrara.dataset.fx.DSFXAdapter<X> getDataSetAdapter() {
        // A button in a JInvRadioGroup reads the group's binding; a lone button, or one in a plain
        // ToggleGroup, reads its own.
        return Controls.getDsAdapterFromControl(getToggleGroup() instanceof JInvRadioGroup ? getToggleGroup() : this);
    }

    @Override public void setReadOnly(boolean readOnly) {
        // Blocks the mouse and focus traversal only; the group's value can still select the
        // button.
        setMouseTransparent(readOnly);
        setFocusTraversable(!readOnly);
    }

    @Override public boolean isReadOnly() {
        // Reported from mouse transparency alone.
        return isMouseTransparent();
    }
}
