package ru.dorrara.fx.form.controls;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.Button;

import ru.dorrara.fx.form.action.IAction;

/**
 * A button of a form. It may run an action (the button is the source of the event the action
 * gets) and keep named values of the form's own.
 */
public class JInvButton extends Button implements IJInvControl {

    /**
     * A key mapped to null still counts for hasProperty.
     */
    private final Map<String, Object> values = new HashMap<>();
    private IAction action;
    private String fieldName;

    public JInvButton() {
    }

    public JInvButton(String text) {
        super(text);
    }

    public JInvButton(String text, IAction action) {
        super(text);
        setAction(action);
    }

    /** The action the button runs when pressed. */
    public void setAction(IAction action) {
        this.action = action;
        // The action is the button's event handler, so the event the action gets comes from the
        // button.
        setOnAction(action);
    }

    public IAction getAction() {
        return action;
    }

    public boolean hasProperty(String name) {
        return values.containsKey(name);
    }

    public Object getProperty(String name) {
        return values.get(name);
    }

    public void setProperty(String name, Object value) {
        values.put(name, value);
    }

    @Override public String getFieldName() {
        // An explicit name wins; otherwise the id is read as the property name.
        return fieldName != null ? fieldName : Controls.idProperty(getId());
    }

    @Override public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** A read-only button can't be pressed. */
    @Override public void setReadOnly(boolean readOnly) {
        // Read only is the same as disabled.
        setDisable(readOnly);
    }

    @Override public boolean isReadOnly() {
        return isDisabled();
    }
}
