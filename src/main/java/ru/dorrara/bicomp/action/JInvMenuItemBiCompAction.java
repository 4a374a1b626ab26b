package ru.dorrara.bicomp.action;

import ru.dorrara.fx.form.controls.JInvMenuItem;

/**
 * A menu item that runs an {@link ActionBiComp}: the action's title, icon and hot key, disabled
 * while the action is.
 */
public class JInvMenuItemBiCompAction<T> extends JInvMenuItem {

    private final ActionBiComp<T, ?> actionBiComp;

    public JInvMenuItemBiCompAction(ActionBiComp<T, ?> action) {
        // The title is copied once, so a later setTitle on the action does not reach the item.
        super(action.getTitle());
        this.actionBiComp = action;
        if (action.getIcon() != null)
            setGraphic(action.getIcon().getLabel());
        // A null hot key leaves the item without an accelerator.
        setAccelerator(action.getHotKey());
        setDisable(!action.isEnabled());
        action.enabledProperty().addListener((obs, old, on) -> setDisable(!on));
        setAction(action);
    }

    public ActionBiComp<T, ?> getActionBiComp() {
        return actionBiComp;
    }
}
