package ru.dorrara.fx.form.controls;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.scene.control.Tooltip;
import javafx.util.StringConverter;

/**
 * A tooltip that shows a value through a converter, read when it shows, so it follows the value;
 * with a condition, only while it holds.
 */
public class JInvTooltipValue extends Tooltip {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public JInvTooltipValue(Supplier<?> value, BooleanSupplier when, StringConverter converter) {
        setOnShowing(e -> setText(converter.toString(value.get())));
        setOnShown(e -> {
            if (when != null && !when.getAsBoolean())
                hide();
        });
    }
}
