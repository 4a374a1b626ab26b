/*
 * Read-only observable property that holds account data fetched on demand and acts as a form
 * calculator. calculate reads each Parameters constant by name from param. When account number,
 * currency and registration date are all present, it runs the "calc" call in parallel through
 * ParamMap, and postCalc turns the result into a PAccInfo. Otherwise it clears the value; set
 * notifies listeners in both cases.
 */
package ru.dorrara.fxpdoc.int_r_i;

import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.valid.Calculator;

public class AccInfoProperty extends ReadOnlyObjectPropertyBase<PAccInfo> implements Calculator<Object> {

    private PAccInfo accInfo;
    private final AbstractBaseController<?> abc;
    private final ParametersByName param;
    private final Object bean;

    public AccInfoProperty(AbstractBaseController<?> abc, ParametersByName param, Object bean) {
        this.abc = abc;
        this.param = param;
        this.bean = bean;
    }

    @Override
    public PAccInfo get() {
        return accInfo;
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Notification is skipped only when both the old and new values are null; a non-null value
     * fires even if it is the same object.
     */
    private void set(PAccInfo newVal) {
        if (accInfo != null || newVal != null) {
            accInfo = newVal;
            fireValueChangedEvent();
        }
    }

    @Override
    public void calculate(Object value, Control control) {
        ParamMap pm = new ParamMap();
        for (Parameters p : Parameters.values()) {
            // Absent names are stored as null, so the required-parameter check treats missing and
            // null parameters alike.
            pm.put(p, param.hasParameter(p.name()) ? param.getParameter(p.name()) : null);
        }

        if (pm.get(Parameters.AccNum) != null && pm.get(Parameters.AccCur) != null && pm.get(Parameters.DateReg) != null) {
            pm.execParallel(abc, ParamMap.getPlsqlUrl(AccInfoProperty.class), "calc", this::postCalc);
        } else {
            set(null);
        }

    }

    private void postCalc(ParamMap pm) {
        set(pm.getPojo(PAccInfo.class));

    }

    /**
     * The constant names are also the parameter names looked up in param, so renaming one changes
     * which parameter is read.
     */
    public enum Parameters {
        AccNum, AccCur, DateReg, DateDoc, Priority, NalFlag;
    }
}
