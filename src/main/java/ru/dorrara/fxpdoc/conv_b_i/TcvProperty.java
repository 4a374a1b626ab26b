/*
 * A read-only JavaFX property holding the current numbered value and its name for the edited
 * conversion. Each calculate call re-resolves it through SHOW_TCV_TYPE from the selected TOP and
 * SOP values, and it fires a change only when the number differs.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.valid.Calculator;

public class TcvProperty extends ReadOnlyObjectPropertyBase<PTcv> implements Calculator<Object> {
    private final EditConvController main;
    private PTcv tcv;

    public TcvProperty(EditConvController main) {
        this.main = main;
    }

    @Override
    public PTcv get() {
        return tcv;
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
     * Only the number is compared. For example, (5,"A") followed by (5,"B") keeps the old object
     * and fires nothing.
     */
    private void set(PTcv tcv) {
        if(this.tcv == null && tcv == null)
            return;

        if(this.tcv == null || tcv == null)
            this.tcv = tcv;
        else if(this.tcv.getTekNum() != tcv.getTekNum())
            this.tcv = tcv;
        else
            return;

        fireValueChangedEvent();
    }

    @Override
    public void calculate(Object value, Control control) {
        // Nothing is looked up until TOP has a value, and a cleared TOP clears this property too.
        Long type = (Long) main.TOP.getValue();
        if(type == null) {
            set(null);
            return;
        }

        ParamMap pm = new ParamMap();
        // One TOP code is turned into two separate parameters for the query.
        pm.add("bvb", PConvEntity.convertConvTopToBvb(type));
        pm.add("top", PConvEntity.convertConvTopToTrn(type));
        pm.add("sop", Controls.getValue(main.SOP));
        try {
            pm.exec(main, "SHOW_TCV_TYPE");
        } catch (SQLExpressionException ex) {
            main.handleException(ex);
            set(null);
            return;
        }

        Number tn = pm.getLong("TekNum");
        // A null TekNum means the lookup failed. The query's Error text is shown and the value is
        // cleared.
        if(tn == null) {
            Alerts.error(main, pm.getString("Error"));
            set(null);
            return;
        }

        set(new PTcv(tn.intValue(), pm.getString("TekNumName")));
    }

    /**
     * Returns null while no value is held, so callers must handle the missing case.
     */
    public Integer getTekNum() {
        return tcv == null ? null : tcv.getTekNum();
    }
}
