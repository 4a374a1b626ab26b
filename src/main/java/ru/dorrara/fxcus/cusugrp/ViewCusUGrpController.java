package ru.dorrara.fxcus.cusugrp;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

/**
 * The list of customers that meet the condition {@code PWHERE}, ordered by {@code PORDER} (by
 * name when not given). Opened for a choice, OK takes the current customer: it becomes the data
 * object and its number the init property {@code Result}.
 */
public class ViewCusUGrpController extends JInvFXBrowserController {

    public static final String PWHERE = "PWHERE";
    public static final String PORDER = "PORDER";
    public static final String RESULT = "Result";

    @FXML private JInvToolBar toolBar;
    @FXML private JInvTable<PCusUGrp> VCUS;

    private final XXIDataSet<PCusUGrp> dsVCUS = new XXIDataSet<>();

    @Override
    protected void init() throws Exception {
        // The title depends on whether the list was opened for a choice.
        setTitle(getBundleString(getFormMode() == FormModeEnum.VM_CHOICE ? "CHOICE.TITLE" : "VIEW.TITLE"));
        dsVCUS.setTaskContext(getTaskContext());
        dsVCUS.setRowClass(PCusUGrp.class);
        Object where = getInitParameter(PWHERE);
        Object order = getInitParameter(PORDER);
        // PWHERE is taken as a condition text as given. Null lists every customer.
        dsVCUS.setFilter(where == null ? null : where.toString(), true, true);
        // When no order is given, the list is sorted by name.
        dsVCUS.setOrderBy(order == null ? "CCUSNAME" : order.toString());

        DSFXAdapter.bind(dsVCUS, VCUS).setEnableFilter(true);
        toolBar.setStandartActions(ActionTypeEnum.REFRESH);
        VCUS.setToolBar(toolBar);
        VCUS.setAction(ActionTypeEnum.REFRESH, e -> VCUS.executeQuery());
        VCUS.executeQuery();
    }

    @Override
    protected boolean onOK() {
        PCusUGrp p = dsVCUS.getCurrentRow();
        // Without a current row, OK does nothing and the form stays open.
        if (p == null)
            return false;
        setDataObject(p);
        // The caller can read either the whole row (the data object) or just the number (Result).
        getInitProperties().put(RESULT, p.getICUSNUM());
        return true;
    }
}
