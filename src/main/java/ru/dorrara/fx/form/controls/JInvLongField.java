package ru.dorrara.fx.form.controls;

import javafx.scene.control.TextFormatter;
import javafx.util.converter.LongStringConverter;

/**
 * A field for a whole number: it takes digits only.
 */
public class JInvLongField extends JInvValueField<Long> {

    public JInvLongField() {
        super(Long.class, new LongStringConverter());
        // An optional leading minus, then digits; an empty text or a lone minus also passes the
        // filter.
        setTextFormatter(new TextFormatter<>(c -> c.getControlNewText().matches("-?\\d*") ? c : null));
    }
}
