package ru.dorrara.fx.form.controls;

import javafx.scene.control.TextField;

/**
 * A field for a whole number: it takes digits only.
 */
public class JInvLongField extends TextField {

    public JInvLongField() {
        setTextFormatter(new javafx.scene.control.TextFormatter<>(c -> c.getControlNewText().matches("-?\\d*") ? c : null));
    }
}
