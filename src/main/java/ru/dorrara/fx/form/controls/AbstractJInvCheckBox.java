package ru.dorrara.fx.form.controls;

import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;

/**
 * A check box of a form whose value stands for its state (checked, not checked, undetermined):
 * the subclass says which value each state is. A read-only one shows its state but can't be
 * changed.
 */
public abstract class AbstractJInvCheckBox<T> extends CheckBox implements IValidatableControl {

    /**
     * Null until set. A subclass's stateOf must accept null, since setting the value to null calls
     * it.
     */
    private final ObjectProperty<T> value = new SimpleObjectProperty<>(this, "value");
    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly");
    private final ObjectProperty<RequiredStateEnum> requiredState = new SimpleObjectProperty<>(this, "requiredState", RequiredStateEnum.MODEL);
    private Function<Control, Boolean> customReqValidator;
    private String fieldName;
    /**
     * Guards against the box and the value setting each other in a loop. It also stops showValue's
     * two separate changes from each making stateChanged store a value half-way between old and
     * new.
     */
    private boolean updating;

    protected AbstractJInvCheckBox() {
        selectedProperty().addListener((o, was, is) -> stateChanged());
        indeterminateProperty().addListener((o, was, is) -> stateChanged());
        value.addListener((o, was, is) -> showValue());
        // Clicks and tab focus are kept off the box. Code can still set its value and state.
        readOnly.addListener((o, was, is) -> {
            setMouseTransparent(is);
            setFocusTraversable(!is);
        });
    }

    protected AbstractJInvCheckBox(String text) {
        this();
        setText(text);
    }

    /** The value of a state. */
    protected abstract T valueOf(boolean selected, boolean indeterminate);

    /** Whether a value is the checked state (TRUE), the unchecked one (FALSE) or neither (null). */
    protected abstract Boolean stateOf(T value);

    private void stateChanged() {
        if (updating)
            return;
        updating = true;
        try {
            // Every change of checked or undetermined rewrites the value from the pair, through
            // the subclass.
            value.set(valueOf(isSelected(), isIndeterminate()));
        } finally {
            updating = false;
        }
    }

    /** The box shows the value: a value neither checked nor unchecked is undetermined where that is allowed, else unchecked. */
    protected void showValue() {
        if (updating)
            return;
        updating = true;
        try {
            Boolean s = stateOf(value.get());
            // Undetermined is set before checked. Both writes run under the guard, so neither
            // overwrites the value.
            setIndeterminate(s == null && isAllowIndeterminate());
            setSelected(Boolean.TRUE.equals(s));
        } finally {
            updating = false;
        }
    }

    public ObjectProperty<T> valueProperty() {
        return value;
    }

    public T getValue() {
        return value.get();
    }

    public void setValue(T v) {
        value.set(v);
    }

    @Override public String getFieldName() {
        // Without a field name, the id's part after $ is used; null without an id.
        return fieldName != null ? fieldName : Controls.idProperty(getId());
    }

    @Override public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    @Override public void setReadOnly(boolean ro) {
        readOnly.set(ro);
    }

    @Override public boolean isReadOnly() {
        return readOnly.get();
    }

    /** Whether a value is required (set from a view as {@code required}). */
    @Override public void setRequired(boolean required) {
        IValidatableControl.super.setRequired(required);
    }

    @Override public boolean isRequired() {
        return IValidatableControl.super.isRequired();
    }

    @Override public ObjectProperty<RequiredStateEnum> requiredStateProperty() {
        return requiredState;
    }

    @Override public Function<Control, Boolean> getCustomReqValidator() {
        return customReqValidator;
    }

    @Override public void setCustomReqValidator(Function<Control, Boolean> validator) {
        this.customReqValidator = validator;
    }
}
