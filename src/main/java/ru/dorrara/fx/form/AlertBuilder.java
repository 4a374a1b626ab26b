package ru.dorrara.fx.form;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Builds a message to the user step by step, over the form (or other owner, as
 * {@link Alerts#windowOf} takes it) that it concerns.
 */
public class AlertBuilder<O> {

    private final O owner;
    private final AlertType type;
    private String headerText;
    private String contentText;

    public AlertBuilder(O owner, AlertType type) {
        this.owner = owner;
        this.type = type;
    }

    public AlertBuilder<O> headerText(String headerText) {
        this.headerText = headerText;
        return this;
    }

    public AlertBuilder<O> contentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    /** The message, ready to be shown. */
    public Alert build() {
        // Leaves out window title, details and buttons, so the window title and buttons are those
        // of the alert type.
        return Alerts.build(owner, type, null, headerText, contentText, null);
    }
}
