/*
 * A read-only JavaFX property holding the exchange rate for the conversion being edited. Each
 * calculate call recomputes it through the CHANGE_RATE expression from the debit and credit
 * currencies, the rate type, the registration date and the current number. Listeners are notified
 * only when the resulting rate really differs from the stored one.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.math.BigDecimal;

import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.valid.Calculator;

public class RateProperty extends ReadOnlyObjectPropertyBase<PRate> implements Calculator<Object> {
    private final EditConvController main;
    private PRate rate;

    public RateProperty(EditConvController main) {
        this.main = main;
    }

    @Override
    public PRate get() {
        return rate;
    }

    @Override
    public Object getBean() {
        return main;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * This is the only writer of rate. Real rates are compared with compareTo, so 1.5 and 1.50
     * count as equal and fire no event. Any change in measure or divide flag replaces the value.
     */
    private void set(PRate rate) {
        if(this.rate == null && rate == null)
            return;

        if(this.rate == null || rate == null)
            this.rate = rate;
        else if(this.rate.getReal().compareTo(rate.getReal()) != 0 ||
                this.rate.getMeasure() != rate.getMeasure() ||
                this.rate.isDivide() != rate.isDivide())
            this.rate = rate;
        else
            return;

        fireValueChangedEvent();
    }

    @Override
    public void calculate(Object value, Control control) {
        Object cur_deb = Controls.getValue(main.scrollController.CUR_DEB);
        Object cur_cred = Controls.getValue(main.scrollController.CUR_CRED);

        // Without both currencies no rate can be looked up, so the property is cleared.
        if(cur_deb == null || cur_cred == null) {
            set(null);
            return;
        }

        ParamMap pm = new ParamMap();
        pm.add("CrsType", main.getCrsType());
        pm.add("CurDeb", cur_deb);
        pm.add("CurCred", cur_cred);
        pm.add("DateReg", Controls.getValue(main.DATE_REG));
        pm.add("TekNum", main.tcv.getTekNum());
        try {
            // CHANGE_RATE fills RateReal, RateMeasure, RateDivide or Error back into the same map.
            pm.exec(main, "CHANGE_RATE");
        } catch (SQLExpressionException ex) {
            main.handleException(ex);
            set(null);
            return;
        }

        BigDecimal rr = pm.getBigDecimal("RateReal");
        // A missing RateReal means the lookup failed. The Error text goes into the alert and the
        // rate is cleared.
        if(rr == null) {
            Alerts.error(main, main.getBundleString("ERROR.CHANGE_RATE", pm.getString("Error")));
            set(null);
            return;
        }
        // For rate types 2 and 3 the real rate is forced to zero, but measure and divide are still
        // taken from the lookup. For example, a returned 75.5 is stored as 0.
        if(main.getCrsType() == 2 || main.getCrsType() == 3)
            rr = BigDecimal.ZERO;
        set(new PRate(rr, pm.getLong("RateMeasure"), "Y".equals(pm.getString("RateDivide"))));
    }
}
