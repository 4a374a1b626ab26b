package ru.dorrara.fx.form.controls;

import javafx.scene.control.MenuItem;

import ru.dorrara.fx.form.action.IAction;

/**
 * A menu item that runs an action; the action's event comes from the item, which finds its
 * form through the menu's owner.
 */
public class JInvMenuItem extends MenuItem implements IJInvControl {

    private IAction action;
    private String fieldName;

    public JInvMenuItem() {
    }

    public JInvMenuItem(String text) {
        super(text);
    }

    /** The action the item runs when chosen. */
    public void setAction(IAction action) {
        this.action = action;
        // The action is the item's handler, so the event the action gets comes from the item.
        setOnAction(action);
    }

    public IAction getAction() {
        return action;
    }

    @Override public String getFieldName() {
        return fieldName != null ? fieldName : Controls.idProperty(getId());
    }

    @Override public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** A read-only item can't be chosen. */
    @Override public void setReadOnly(boolean readOnly) {
        // Read only is the same as disabled; isReadOnly reads the item's own flag.
        setDisable(readOnly);
    }

    @Override public boolean isReadOnly() {
        return isDisable();
    }
}
