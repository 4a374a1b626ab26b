/*
 * Immutable exchange rate: a real value, a measure and a divide flag, all fixed by the
 * constructor. getNormalized returns real divided by measure, so real 75.50 with measure 100 gives
 * 0.755. getNormalized does not consult the divide flag.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.math.BigDecimal;

public class PRate {
    private final long measure;
    private final BigDecimal real;
    private final boolean divide;

    public PRate(BigDecimal real, long measure, boolean divide) {
        this.measure = measure;
        this.real = real;
        this.divide = divide;
    }

    public long getMeasure() {
        return measure;
    }

    public BigDecimal getReal() {
        return real;
    }

    public boolean isDivide() {
        return divide;
    }

    public BigDecimal getNormalized() {
        // Uses exact BigDecimal.divide without a MathContext. A measure of 0 throws
        // ArithmeticException, as does a quotient with no exact decimal form, such as real 1 with
        // measure 3.
        return getReal().divide(BigDecimal.valueOf(getMeasure()));
    }

}
