/*
 * Read-only observable property that holds the current PEstimateGap for an EditConvController. It
 * also acts as a Calculator, so calling calculate recomputes the value from the form's controls
 * through the ESTIMATE_GAP call. Listeners such as EstimateGapController are notified through
 * fireValueChangedEvent whenever set stores a new value.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.valid.Calculator;

public class EstimateGapProperty extends ReadOnlyObjectPropertyBase<PEstimateGap> implements Calculator<Object> {

    private final EditConvController main;
    private PEstimateGap gap;

    public EstimateGapProperty(EditConvController main) {
        this.main = main;
    }

    @Override
    public PEstimateGap get() {
        return gap;
    }

    @Override
    public Object getBean() {
        return main;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    private void set(PEstimateGap gap) {
        // Going from null to null fires no event. Any non-null value, even the same object,
        // replaces the stored gap and notifies listeners.
        if (this.gap != null || gap != null) {
            this.gap = gap;
            fireValueChangedEvent();
        }
    }

    @Override
    public void calculate(Object value, Control control) {

        Integer tn = main.tcv.getTekNum();

        // Without a TekNum no estimate is possible, so the gap is cleared.
        if (tn == null) {
            set(null);
            return;
        }

        ParamMap pm = new ParamMap();

        pm.add("TekNum", tn);
        pm.add("DateReg", Controls.getValue(main.DATE_REG));
        pm.add("DateVal", Controls.getValue(main.DATE_REG));
        pm.add("SummaDeb", Controls.getValue(main.scrollController.SUMMA_DEB));
        pm.add("SummaCred", Controls.getValue(main.scrollController.SUMMA_CRED));

        Object acc_d = null;
        Object acc_c = null;

        // Unless the transit option is NO, the buy and sale accounts are tried first. The debit or
        // credit account fills in whenever that account is empty. With NO, the debit and credit
        // accounts are always used.
        if (main.options.getUseTransitAccEnum() != UseTransitAccEnum.NO) {
            acc_d = Controls.getValue(main.scrollController.ACC_BUY);
            acc_c = Controls.getValue(main.scrollController.ACC_SALE);
        }

        if (acc_d == null) {
            acc_d = Controls.getValue(main.scrollController.ACC_DEB);
        }
        if (acc_c == null) {
            acc_c = Controls.getValue(main.scrollController.ACC_CRED);
        }

        pm.add("AccPD", acc_d);
        pm.add("AccPC", acc_c);

        try {
            pm.exec(main, "ESTIMATE_GAP");
        } catch (SQLExpressionException ex) {
            // A failed call is reported and the gap is cleared, so the fields do not keep a stale
            // estimate.
            main.handleException(ex);
            set(null);
            return;
        }

        // The first account is built from AccDM with CurDM, and the second from AccCM with CurCM.
        AccountId acc960 = new AccountId(pm.getString("AccDM"), pm.getString("CurDM"));
        AccountId acc970 = new AccountId(pm.getString("AccCM"), pm.getString("CurCM"));

        set(new PEstimateGap(pm.getBigDecimal("Margin"), pm.getLocalDate("MarginDate"), acc960, acc970));
    }
}
