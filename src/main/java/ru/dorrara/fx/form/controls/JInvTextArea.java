package ru.dorrara.fx.form.controls;

import javafx.scene.control.TextArea;

/**
 * A text area of a form.
 */
public class JInvTextArea extends TextArea {
}
