package ru.dorrara.fx.form.controls;

import java.util.Objects;

/**
 * A check box for a text column of flags: checked is {@code checkedValue} ({@code "Y"}), not
 * checked {@code uncheckedValue} ({@code "N"}), undetermined {@code otherValues} ({@code "U"};
 * null: no value, e.g. "leave as it is"). Undetermined is allowed unless set otherwise; where it
 * is not, a value of neither kind shows as not checked.
 */
public class JInvCheckBoxString extends AbstractJInvCheckBox<String> {

    private String checkedValue = "Y";
    private String uncheckedValue = "N";
    private String otherValues = "U";

    public JInvCheckBoxString() {
        // On by default, so otherValues can be shown.
        setAllowIndeterminate(true);
        // a box that may no longer be undetermined becomes not checked
        allowIndeterminateProperty().addListener((o, was, is) -> {
            if (!is && isIndeterminate())
                setIndeterminate(false);
        });
        // Starts not checked, with the value "N".
        setValue(uncheckedValue);
    }

    public JInvCheckBoxString(String text) {
        this();
        setText(text);
    }

    @Override protected String valueOf(boolean selected, boolean indeterminate) {
        // Undetermined wins over selected; with otherValues null, an undetermined box has no
        // value.
        return indeterminate ? otherValues : selected ? checkedValue : uncheckedValue;
    }

    @Override protected Boolean stateOf(String value) {
        // A value matching neither state gives null, the undetermined state. If checkedValue and
        // uncheckedValue are equal, checked wins.
        return Objects.equals(value, checkedValue) ? Boolean.TRUE : Objects.equals(value, uncheckedValue) ? Boolean.FALSE : null;
    }

    public String getCheckedValue() {
        return checkedValue;
    }

    /** Sets the value of the state; a box in that state takes the new value. */
    public void setCheckedValue(String checkedValue) {
        // Compared against the old value before it is replaced. A box in that state takes the new
        // value; any other box goes through showValue, since its value may now match or stop
        // matching a state.
        boolean inState = Objects.equals(getValue(), this.checkedValue);
        this.checkedValue = checkedValue;
        if (inState)
            setValue(checkedValue);
        else
            showValue();
    }

    public String getUncheckedValue() {
        return uncheckedValue;
    }

    /** Sets the value of the state; a box in that state takes the new value. */
    public void setUncheckedValue(String uncheckedValue) {
        // Same order as for the checked value: the test uses the old unchecked value.
        boolean inState = Objects.equals(getValue(), this.uncheckedValue);
        this.uncheckedValue = uncheckedValue;
        if (inState)
            setValue(uncheckedValue);
        else
            showValue();
    }

    public String getOtherValues() {
        return otherValues;
    }

    /** The value of the undetermined state; an undetermined box takes it at once. */
    public void setOtherValues(String otherValues) {
        this.otherValues = otherValues;
        // Only an undetermined box changes value; a box checked or not keeps its value.
        if (isIndeterminate())
            setValue(otherValues);
    }
}
