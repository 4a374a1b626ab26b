package ru.dorrara.fx.form.controls;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

/**
 * A field for a decimal number: it takes digits and one decimal separator (a comma is read as a
 * point); {@code scale}, when set, is the number of decimals a typed value is rounded to.
 */
public class JInvBigDecimalField extends JInvValueField<BigDecimal> {

    /**
     * Null: a typed value keeps the decimals it was typed with.
     */
    private Integer scale;

    public JInvBigDecimalField() {
        this(new StringConverter<>() {
            @Override public String toString(BigDecimal v) {
                return v == null ? "" : v.toPlainString();
            }

            @Override public BigDecimal fromString(String s) {
                return MoneyStringConverter.convertFromString(s);
            }
        });
    }

    protected JInvBigDecimalField(StringConverter<BigDecimal> converter) {
        super(BigDecimal.class, converter);
        // Wraps whatever converter a subclass passes, so rounding applies to all of them; only
        // reading is rounded, not display. With scale 2, HALF_UP turns 1.005 into 1.01.
        setConverter(new StringConverter<>() {
            @Override public String toString(BigDecimal v) {
                return converter.toString(v);
            }

            @Override public BigDecimal fromString(String s) {
                BigDecimal v = converter.fromString(s);
                return v == null || scale == null ? v : v.setScale(scale, RoundingMode.HALF_UP);
            }
        });
        // The whole new text is checked, so pasting obeys it too: an optional leading minus,
        // digits, spaces and no-break spaces, then at most one point or comma followed by digits.
        setTextFormatter(new TextFormatter<>(c -> c.getControlNewText().matches("-?[\\d\\s\u00a0]*([.,]\\d*)?") ? c : null));
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }
}
