package ru.dorrara.fx.form.controls;

import javafx.scene.control.TextFormatter;

/**
 * A field for a currency code: up to three letters, taken in upper case.
 */
public class JInvTextFieldCUR extends JInvTextField {

    public JInvTextFieldCUR() {
        setPrefColumnCount(3);
        setTextFormatter(new TextFormatter<>(c -> {
            // Letters are made upper case before the check, so typing "usd" gives "USD".
            c.setText(c.getText().toUpperCase());
            // Digits pass too. A change that would leave more than three characters, or any other
            // character, is refused whole.
            return c.getControlNewText().matches("[A-Z0-9]{0,3}") ? c : null;
        }));
    }
}
