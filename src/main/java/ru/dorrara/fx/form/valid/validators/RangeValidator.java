package ru.dorrara.fx.form.valid.validators;

import java.math.BigDecimal;
import java.util.ResourceBundle;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.valid.Validator;

/**
 * Accepts a number (or a text that reads as one) from {@code min} to {@code max} inclusive;
 * no value is accepted too (whether one is required is checked apart).
 */
public class RangeValidator implements Validator<Object> {

    private final Number min;
    private final Number max;

    public RangeValidator(Number min, Number max) {
        this.min = min;
        this.max = max;
    }

    @Override public Result validate(Object value) {
        if (value == null)
            return null;
        ResourceBundle rb = AbstractBaseController.getResourceBundle(RangeValidator.class);
        BigDecimal v;
        try {
            // Trimmed, and with a comma read as the decimal point, so " 1,5 " reads as 1.5.
            v = new BigDecimal(value.toString().trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return new Result(ex, String.format(rb.getString("NOT_NUMBER"), value));
        }
        // Going through toString keeps the bounds exact, whatever Number type they come as.
        // Neither min nor max may be null.
        BigDecimal lo = new BigDecimal(min.toString()), hi = new BigDecimal(max.toString());
        if (v.compareTo(lo) < 0 || v.compareTo(hi) > 0)
            return new Result(null, String.format(rb.getString("OUT_OF_RANGE"), lo.stripTrailingZeros().toPlainString(), hi.stripTrailingZeros().toPlainString()));
        return null;
    }
}
