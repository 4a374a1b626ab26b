/*
 * Lets the user pick a customer group record from a modal choice form and keeps the picked row as
 * this list's entity value. showChoiceList builds one PWHERE string from three parts: the choice
 * filter, the where predicate and a customer-number condition taken from the typed text. It opens
 * the form and stores the caller's callback. When the form closes, doFormResult copies the chosen
 * object and then reports the outcome through that callback.
 */
package ru.dorrara.fxpdoc.lov;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javafx.util.Pair;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fxcus.cusugrp.PCusUGrp;
import ru.dorrara.fxcus.cusugrp.ViewCusUGrpController;
import ru.dorrara.utils.S;

public class PSimpleCusLov extends JInvEntityLov<PSimpleCusLov.PSimpleCus, Long> {

    /**
     * Set on each showChoiceList call and read in doFormResult, so a dialog's result goes to the
     * callback of the latest call.
     */
    private BiConsumer<Boolean, ILov<Long>> showChoiceListBiConsumer;

    public PSimpleCusLov() {
        super(PSimpleCus.class);
    }

    @Override
    public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<Long>> clb) {
        showChoiceListBiConsumer = clb;

        List<String> where = new ArrayList<>();
        Pair<String, Boolean> filter = getChoiceFilter();
        if (filter != null && S.isNotNullOrEmpty(filter.getKey())) {
            where.add(filter.getKey());
        }
        if (S.isNotNullOrEmpty(getWherePredicat())) {
            where.add(getWherePredicat());
        }
        if (S.isNotNullOrEmpty(filterString)) {
            // Экранирование кавычек в пользовательском вводе
            String escaped = filterString.replace("'", "''");
            // Text with no % or _ is matched exactly, so 12 gives ICUSNUM = '12'. Text with either
            // wildcard, such as 12%, gives ICUSNUM LIKE '12%'.
            if (!filterString.contains("%") && !filterString.contains("_")) {
                where.add("ICUSNUM = '" + escaped + "'");
            } else {
                where.add("ICUSNUM LIKE '" + escaped + "'");
            }
        }

        ParamMap pm = new ParamMap();
        if (!where.isEmpty()) {
            // Each part is wrapped in parentheses and joined with AND, so parts a and b become (a)
            // AND (b). With no parts, PWHERE is not put at all.
            pm.put("PWHERE", where.stream().collect(Collectors.joining(") AND (", "(", ")")));
        }
        pm.put("PORDER", getChoiceOrderBy());

        new FXFormLauncher(getTaskContext(), vc, ViewCusUGrpController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_CHOICE)
                .initProperties(pm)
                .callback(this::doFormResult)
                .doModal();
    }

    private void doFormResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Object> ctrl) {
        if (AbstractBaseController.FormReturnEnum.RET_OK == ok) {
            PSimpleCus p = new PSimpleCus();
            // The form's data object is copied field by field into a new PSimpleCus before it
            // becomes the entity value.
            PojoUtil.copyTo(ctrl.getDataObject(), p);
            setEntityValue(p);
        }

        // Also runs on cancel, passing false, so the caller learns the dialog has closed in every
        // case.
        showChoiceListBiConsumer.accept(AbstractBaseController.FormReturnEnum.RET_OK == ok, this);
    }

    public static class PSimpleCus extends PCusUGrp {
        private static final long serialVersionUID = 1L;
    }
}
