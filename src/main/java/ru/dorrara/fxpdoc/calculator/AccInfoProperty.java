/*
 * Read-only JavaFX property whose value is a PAccInfo computed from three named parameters.
 * calculate reads AccNum, AccCur and DateReg from the ParametersByName source. If any of them is
 * null the value becomes null; otherwise a PL/SQL "calc" call runs through ParamMap.execParallel,
 * and postCalc stores its result as a PAccInfo. Listeners are notified through set.
 */
package ru.dorrara.fxpdoc.calculator;

import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.valid.Calculator;

/**
 * Класс рассчета доступного остатка и размера краткосрочной ссуды по указанному счету.
 *
 * Значения рассчитываются по параметрам номера счета, валюты счета и даты регистрации.
 *
 */
public class AccInfoProperty extends ReadOnlyObjectPropertyBase<PAccInfo> implements Calculator<Object> {

    public static enum Parameters {
        AccNum,
        AccCur,
        DateReg
    }

    private PAccInfo accInfo;

    private final AbstractBaseController<?> abc;
    private final ParametersByName param;
    private final Object bean;

    public AccInfoProperty(final AbstractBaseController<?> abc,
            final ParametersByName param,
            final Object bean) {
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
        return this.getClass().getSimpleName();
    }

    private void set(PAccInfo newVal) {
        /* Событие не генерируется, если значение было и остается null. */
        if (accInfo != null || newVal != null) {
            accInfo = newVal;
            fireValueChangedEvent();
        }
    }

    @Override
    public void calculate(Object value, Control control) {

        final ParamMap pm = new ParamMap();

        for (Parameters p : Parameters.values()) {
            // Missing names map to null, so a source lacking any of the three parameters always
            // yields a null value.
            pm.put(p, param.hasParameter(p.name()) ? param.getParameter(p.name()) : null);
        }

        if (pm.get(Parameters.AccNum) == null || pm.get(Parameters.AccCur) == null || pm.get(Parameters.DateReg) == null) {
            set(null);
        } else {
            // The value is updated by the postCalc callback, not by calculate itself.
            pm.execParallel(abc, ParamMap.getPlsqlUrl(AccInfoProperty.class), "calc", this::postCalc);
        }
    }

    private void postCalc(ParamMap pm) {
        set(pm.getPojo(PAccInfo.class));
    }

}
