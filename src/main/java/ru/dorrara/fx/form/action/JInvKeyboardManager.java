package ru.dorrara.fx.form.action;

import javafx.scene.Node;

import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Finds the action a key runs on a control: a table's standard action of the type, else an
 * action the control keeps in its properties under the type.
 */
public final class JInvKeyboardManager {

    private JInvKeyboardManager() {
    }

    /** The control's action of the type, null where it has none. */
    public static IAction getAction(Node control, ActionFactory.ActionTypeEnum type) {
        // A table always answers itself, even with null; its properties map is not consulted.
        if (control instanceof JInvTable)
            return ((JInvTable<?>) control).getAction(type);
        // The key is the type constant itself. A null control, or a value that is not an action,
        // gives null.
        Object a = control == null ? null : control.getProperties().get(type);
        return a instanceof IAction ? (IAction) a : null;
    }
}
