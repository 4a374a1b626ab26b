package ru.dorrara.fx.form.controls;

import javafx.scene.control.Label;

/**
 * The label of a form's control.
 */
public class JInvLabel extends Label {

    {
        // the label keeps its whole text: a tight form narrows its fields, not their labels
        setMinWidth(USE_PREF_SIZE);
        // the label of a control shows while the control does
        labelForProperty().addListener((obs, old, control) -> {
            // When the link is cleared, the label keeps its last visibility.
            if (control == null)
                return;
            setVisible(control.isVisible());
            // From now on, every change in the control's visibility is copied to the label.
            control.visibleProperty().addListener((o, was, visible) -> setVisible(visible));
        });
    }

    public JInvLabel() {
    }

    public JInvLabel(String text) {
        super(text);
    }
}
