package ru.dorrara.bicomp.action;

import javafx.scene.Scene;

import ru.dorrara.fx.form.controls.JInvButton;

/**
 * A toolbar button that runs an {@link ActionBiComp}: it shows the action's icon and tooltip,
 * is disabled while the action is, and answers the action's hot key in its form.
 */
public class JInvButtonBiCompAction<T> extends JInvButton {

    private final ActionBiComp<T, ?> actionBiComp;

    public JInvButtonBiCompAction(ActionBiComp<T, ?> action) {
        this.actionBiComp = action;
        // The icon when there is one, otherwise the title as text.
        if (action.getIcon() != null)
            setGraphic(action.getIcon().getLabel());
        else
            setText(action.getTitle());
        setToolTipText(action.getToolTip());
        setDisable(!action.isEnabled());
        // Follows later changes to the action's enabled state.
        action.enabledProperty().addListener((obs, old, on) -> setDisable(!on));
        setAction(action);
        // The key moves with the button from scene to scene, so it works only in the scene that
        // shows the button.
        if (action.getHotKey() != null)
            sceneProperty().addListener((obs, old, scene) -> moveHotKey(old, scene));
    }

    public ActionBiComp<T, ?> getActionBiComp() {
        return actionBiComp;
    }

    private void moveHotKey(Scene old, Scene scene) {
        if (old != null)
            old.getAccelerators().remove(actionBiComp.getHotKey());
        if (scene != null)
            scene.getAccelerators().put(actionBiComp.getHotKey(), this::fire);
    }
}
