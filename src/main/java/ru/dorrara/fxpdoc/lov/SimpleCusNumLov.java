/*
 * Lets the user pick a customer number from a modal choice form and stores the number the form
 * returns as this list's value. showChoiceList turns the typed text into a PWHERE condition, opens
 * the form and keeps the caller's callback. doFormResult reads the Result parameter on OK and then
 * calls that callback. The form's task context comes from the control given to onSetLov.
 */
package ru.dorrara.fxpdoc.lov;

import java.util.function.BiConsumer;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fxcus.cusugrp.ViewCusUGrpController;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.S;

/**
 * Кастомный LOV с полем ввода для номера клиента
 *
 */
public class SimpleCusNumLov extends AbstractLovBase<Long> {

    private BiConsumer<Boolean, ILov<Long>> showChoiceListBiConsumer;
    /**
     * Set only in onSetLov; until then getTaskContext returns null.
     */
    private IJInvControl ctrl;

    @Override
    public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<Long>> clb) {
        showChoiceListBiConsumer = clb;

        ParamMap pm = new ParamMap();

        // Stays null for empty input, and PWHERE is then put with a null value rather than left
        // out.
        String where = null;
        if (!S.isNullOrEmpty(filterString)) {
            // Экранирование кавычек в пользовательском вводе
            String escaped = filterString.replace("'", "''");
            // 12 gives ICUSNUM = '12', while 12_ gives ICUSNUM LIKE '12_'. Doubled quotes keep
            // input such as O'1 inside the literal.
            if (!filterString.contains("%") && !filterString.contains("_")) {
                where = "ICUSNUM = '" + escaped + "'";
            } else {
                where = "ICUSNUM LIKE '" + escaped + "'";
            }
        }
        pm.put("PWHERE", where);
        pm.put("PORDER", "ICUSNUM");

        new FXFormLauncher(getTaskContext(), vc, ViewCusUGrpController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_CHOICE)
                .initProperties(pm)
                .callback(this::doFormResult)
                .doModal();
    }

    private void doFormResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Object> ctrl) {
        if (AbstractBaseController.FormReturnEnum.RET_OK == ok) {
            // Result is cast straight to Long, so the form must return a Long or null there.
            setValue((Long) ctrl.getInitParameter("Result"));
        }
        // Also called on cancel, with false.
        showChoiceListBiConsumer.accept(AbstractBaseController.FormReturnEnum.RET_OK == ok, this);
    }

    private TaskContext getTaskContext() {
        if (ctrl != null && ctrl.getController() != null) {
            return ctrl.getController().getTaskContext();
        }
        return null;
    }

    @Override
    public void onSetLov(IJInvControl ctrl) {
        super.onSetLov(ctrl);
        this.ctrl = ctrl;
    }
}
