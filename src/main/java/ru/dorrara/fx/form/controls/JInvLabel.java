package ru.dorrara.fx.form.controls;

import javafx.scene.control.Label;

/**
 * The label of a form's control.
 */
public class JInvLabel extends Label {

    public JInvLabel() {
    }

    public JInvLabel(String text) {
        super(text);
    }
}
