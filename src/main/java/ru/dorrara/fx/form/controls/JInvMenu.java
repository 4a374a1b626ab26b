package ru.dorrara.fx.form.controls;

import javafx.scene.control.Menu;

/**
 * A submenu of a form's menu.
 */
public class JInvMenu extends Menu {

    /**
     * A plain Menu, not an IJInvControl, so it has no field name or read-only state.
     */
    public JInvMenu() {
    }

    public JInvMenu(String text) {
        super(text);
    }
}
