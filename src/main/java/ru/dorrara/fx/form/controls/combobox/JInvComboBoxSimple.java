package ru.dorrara.fx.form.controls.combobox;

import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.ListCell;

import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IValidatableControl;
import ru.dorrara.fx.form.controls.JInvLabel;

/**
 * A drop-down list of values shown through its converter. A read-only one shows its value but
 * doesn't open.
 */
public class JInvComboBoxSimple<T> extends ComboBox<T> implements IValidatableControl {

    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly");
    private final ObjectProperty<RequiredStateEnum> requiredState = new SimpleObjectProperty<>(this, "requiredState", RequiredStateEnum.MODEL);
    private Function<Control, Boolean> customReqValidator;
    private String fieldName;
    private JInvLabel label;

    public JInvComboBoxSimple() {
        // A read-only list closes as soon as it starts to open; a value set in code still shows.
        setOnShowing(e -> {
            if (isReadOnly())
                hide();
        });
        // A read-only list is passed over by Tab.
        readOnly.addListener((o, was, is) -> setFocusTraversable(!is));
        // a converter given once the list shows its value (a form's init runs after its controls
        // are bound and skinned) shows that value anew: a new button cell is drawn from the value
        converterProperty().addListener((o, was, is) -> {
            // Setting the same cell again would fire no change, so another cell goes in first and
            // the old one comes back. The button cell is then drawn again through the new
            // converter; a null cell also comes back as null.
            ListCell<T> cell = getButtonCell();
            setButtonCell(new ListCell<>());
            setButtonCell(cell);
        });
    }

    /** The label that names this list (assistive tools read its text as the list's name); the list itself returned. */
    public JInvComboBoxSimple<T> setLabel(JInvLabel label) {
        this.label = label;
        label.setLabelFor(this);
        // The label's text is read once here; a later change to it doesn't reach the list.
        setAccessibleText(label.getText());
        return this;
    }

    public JInvLabel getLabel() {
        return label;
    }

    @Override public String getFieldName() {
        // Without a name set, the name is derived from the id.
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
        // Only delegates. It is declared on the class so that a view can set it.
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
