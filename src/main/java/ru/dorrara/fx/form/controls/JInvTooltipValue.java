package ru.dorrara.fx.form.controls;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.scene.control.Tooltip;
import javafx.util.StringConverter;

/**
 * A tooltip that shows a value, read when it shows, so it follows the value: through its
 * converter where it has one, else as text; with a condition, only while it holds.
 */
public class JInvTooltipValue<T> extends Tooltip {

    /**
     * The converter is kept untyped, so the value must be of the type the converter expects, or
     * showing the tooltip fails with a cast error.
     */
    private StringConverter<Object> converter;

    public JInvTooltipValue(Supplier<? extends T> value) {
        this(value, null, null);
    }

    public JInvTooltipValue(Supplier<? extends T> value, StringConverter<? super T> converter) {
        this(value, null, converter);
    }

    public JInvTooltipValue(Supplier<? extends T> value, BooleanSupplier when, StringConverter<? super T> converter) {
        setToolTipConverter(converter);
        // The value is read at each showing, so the text follows changes that came while the
        // tooltip was hidden.
        setOnShowing(e -> setText(this.converter != null ? this.converter.toString(value.get()) : Controls.format(value.get())));
        // hidden once its show is over: a popup hidden while it shows fails (its owner's focus not yet bound)
        setOnShown(e -> {
            // The condition is read each time the tooltip shows; without one, the tooltip always
            // stays.
            if (when != null && !when.getAsBoolean())
                javafx.application.Platform.runLater(this::hide);
        });
    }

    /** The converter the value is shown through (callers holding the tooltip as {@code <?>} set one of the value's type). */
    @SuppressWarnings("unchecked")
    public void setToolTipConverter(StringConverter<?> converter) {
        this.converter = (StringConverter<Object>) converter;
    }
}
