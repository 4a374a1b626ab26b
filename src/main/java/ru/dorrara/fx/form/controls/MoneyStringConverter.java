package ru.dorrara.fx.form.controls;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javafx.util.StringConverter;

/**
 * A sum of money as text: two decimals after a point, digit groups parted by spaces
 * ({@code 1 234 567.89}); read back with or without the spaces, a comma taken for the point.
 */
public class MoneyStringConverter extends StringConverter<BigDecimal> {

    /** The sum (any number) as text; empty for none. */
    public static String convertToString(Object value) {
        if (value == null)
            return "";
        // Another number goes through its text, so a Double 0.1 counts as exactly 0.1. A
        // non-numeric text throws NumberFormatException.
        BigDecimal v = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
        DecimalFormatSymbols sy = new DecimalFormatSymbols();
        sy.setDecimalSeparator('.');
        sy.setGroupingSeparator(' ');
        // Rounded half up: 1234567.885 gives "1 234 567.89", and -1234.5 gives "-1 234.50".
        return new DecimalFormat("#,##0.00", sy).format(v.setScale(2, RoundingMode.HALF_UP));
    }

    /** The sum a text reads as; none for an empty text. */
    public static BigDecimal convertFromString(String s) {
        if (s == null)
            return null;
        // "1 234,5" reads as 1234.5. A text that still isn't a number throws
        // NumberFormatException.
        String t = s.replace(" ", "").replace("\u00a0", "").replace(',', '.');
        return t.isEmpty() ? null : new BigDecimal(t);
    }

    @Override public String toString(BigDecimal value) {
        return convertToString(value);
    }

    @Override public BigDecimal fromString(String s) {
        return convertFromString(s);
    }
}
