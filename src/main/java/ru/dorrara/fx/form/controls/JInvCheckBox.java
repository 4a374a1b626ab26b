package ru.dorrara.fx.form.controls;

/**
 * A check box whose value is whether it is checked; an undetermined one has no value.
 */
public class JInvCheckBox extends AbstractJInvCheckBox<Boolean> {

    public JInvCheckBox() {
        // Starts unchecked, so a new box's value is false, not null.
        setValue(false);
    }

    public JInvCheckBox(String text) {
        super(text);
        setValue(false);
    }

    @Override protected Boolean valueOf(boolean selected, boolean indeterminate) {
        // Undetermined takes precedence over the checked flag.
        return indeterminate ? null : selected;
    }

    @Override protected Boolean stateOf(Boolean value) {
        return value;
    }
}
