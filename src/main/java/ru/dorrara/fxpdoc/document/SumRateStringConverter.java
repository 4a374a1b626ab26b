/*
 * Read-only converter that shows a sum followed by its equivalent in a given currency at the
 * current exchange rate.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.stringconverter.ReadOnlyStringConverter;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fxpdoc.control.ExchangeRate;
import ru.dorrara.fxpdoc.control.PExchangeRate;

class SumRateStringConverter extends ReadOnlyStringConverter<Object>{
   private final BiCompStringConverter<Object> forSum;
   private final ExchangeRate rate;
   private final String cur;

   public SumRateStringConverter(BiCompStringConverter<Object> forSum, ExchangeRate rate, String cur) {
       super();
       this.forSum = forSum;
       this.rate = rate;
       this.cur = cur;
    }

@Override
    public String toString(Object val) {
        // Null shows as an empty string; any other value must be a BigDecimal.
        if (val == null) return "";
        PExchangeRate er = rate.getValue();
        // A divide-type rate is multiplied in; otherwise the sum is divided at the sum's own scale
        // with HALF_UP. For example, 100.00 with rate 80 gives 1.25. A zero normalized rate makes
        // the division throw ArithmeticException.
        BigDecimal sa = er.is_Divide() ?
                ((BigDecimal) val).multiply(er.getNormalizedRate()) : ((BigDecimal) val).divide(er.getNormalizedRate(), RoundingMode.HALF_UP);
        return String.format("%s (%s %s)", forSum.toString(val), MoneyStringConverter.convertToString(sa), cur);
    }

}
