package ru.dorrara.fx.form.controls;

import java.math.BigDecimal;

/**
 * A table column of decimal numbers, to the right, shown in full (no exponent); {@code scale},
 * when set, is the number of decimals shown.
 */
public class JInvTableColumnBigDecimal<S, T> extends JInvTableColumn<S, T> {

    private Integer scale;

    public JInvTableColumnBigDecimal() {
        setStyle("-fx-alignment: CENTER-RIGHT;");
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    @Override public String format(T value) {
        if (!(value instanceof Number))
            return super.format(value);
        // The number goes through its text, so a double 0.1 stays 0.1 and not its long binary
        // expansion. With scale 2, 1.005 shows as 1.01.
        BigDecimal v = new BigDecimal(value.toString());
        return (scale == null ? v : v.setScale(scale, java.math.RoundingMode.HALF_UP)).toPlainString();
    }
}
