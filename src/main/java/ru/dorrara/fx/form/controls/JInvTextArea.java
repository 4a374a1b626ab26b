/*
 * A form's text area whose read-only flag, choice list and required state are JavaFX properties
 * that drive the control. Setting readOnly switches editing; setting a list records it on the
 * control and, for an AbstractLovBase, lets the list attach itself to the area. F9 calls showLOV,
 * which opens the list only on an editable, enabled area, and the text of the value chosen with OK
 * replaces the text.
 */
package ru.dorrara.fx.form.controls;

import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.lov.ILov;

/**
 * A text area of a form; its value is its text, an empty text no value. A choice list (F9)
 * puts the text chosen in.
 */
public class JInvTextArea extends TextArea implements IValidatableControl {

    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly");
    /**
     * Starts as MODEL until someone sets it through requiredStateProperty.
     */
    private final ObjectProperty<RequiredStateEnum> requiredState = new SimpleObjectProperty<>(this, "requiredState", RequiredStateEnum.MODEL);
    private final ObjectProperty<ILov<?>> lov = new SimpleObjectProperty<>(this, "lov");
    private Function<Control, Boolean> customReqValidator;
    private String fieldName;

    public JInvTextArea() {
        // The property drives editability one way: readOnly true calls setEditable(false), but
        // setEditable called directly leaves readOnly as it was.
        readOnly.addListener((o, was, is) -> setEditable(!is));
        lov.addListener((o, was, is) -> {
            // Stores the new list, null included, on the control under AbstractLovBase.class, then
            // lets an AbstractLovBase hook itself onto this area.
            Controls.putProperty(this, AbstractLovBase.class, is);
            if (is instanceof AbstractLovBase)
                ((AbstractLovBase<?>) is).onSetLov(this);
        });
        // A filter, not a handler, so F9 is seen before the TextArea handles the key itself; it is
        // consumed only when a list was opened.
        addEventFilter(javafx.scene.input.KeyEvent.KEY_PRESSED, e -> {
            if (e.getCode() == KeyCode.F9 && showLOV())
                e.consume();
        });
    }

    /** Opens the choice list from the text; the value chosen becomes the text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean showLOV() {
        ILov l = lov.get();
        // With no list, or on a read-only or disabled area, false leaves the F9 press unconsumed.
        if (l == null || !isEditable() || isDisabled())
            return false;
        // The list's owner is the area's window, or null when the area is in no scene; the current
        // text is passed to the list.
        l.showChoiceList(new ViewContext(getScene() == null ? null : (Stage) getScene().getWindow()), getText(), (ok, chosen) -> {
            // A result other than OK leaves the text as it was.
            if (Boolean.TRUE.equals(ok))
                setText(Controls.format(((ILov<?>) chosen).getValue()));
        });
        // True means the list was asked to show, not that a value was chosen.
        return true;
    }

    public ObjectProperty<ILov<?>> lovProperty() {
        return lov;
    }

    public void setLOV(ILov<?> l) {
        lov.set(l);
    }

    @Override public String getFieldName() {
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
