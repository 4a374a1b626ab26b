/*
 * Shows a list of PDcXVed rows in a table backed by a data set, hiding rows whose mOpl equals
 * mSumm unless the saved options ask for paid ones. init loads the options, prepares and binds the
 * data set, builds the toolbar, maps the table's create, view, update, delete and refresh actions
 * onto doOperation and doRefresh, then runs the first query. Create, edit and view open modal
 * child forms, while delete and pay call server operations whose callbacks drop or reload the
 * current row and show the returned message. The options dialog edits a copy, and its callback
 * swaps the filter and requeries only when the show-paid flag changes.
 */
package ru.dorrara.fxpdoc.dc;

import javafx.event.Event;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.U;

/**
 * Список платежных ведомостей и расчетных ведомостей получения средств на цифровые
 * аккаунты - управляемый компонент
 *
 */
public class ViewDcXVedController extends JInvFXBrowserController {

    @FXML
    private JInvTable<PDcXVed> DC_XVED;

    @FXML
    private JInvTableColumn<PDcXVed, Long> IDTARGROUP;

    @FXML
    private JInvTableColumn<PDcXVed, Boolean> DETAIL_PRESENT;

    @FXML
    private JInvToolBar toolBar;

    /**
     * Turns a tariff group ID into display text for the IDTARGROUP tooltip, and is also handed to
     * the create form.
     */
    private ListStringConverter<PDcTarifGroup, Long> scDcTarifGroup;

    /**
     * Rows shown in DC_XVED; its current row is what every action and the print button act on.
     */
    private final XXIDataSet<PDcXVed> dsDC_XVED = new XXIDataSet<>();
    private final PDcOptions opt = new PDcOptions();
    /**
     * The same instance is passed as the data object to every create dialog opened from this list.
     */
    private final PNewVed paramNewVed = new PNewVed();

    private void initDataSet() throws Exception {
        dsDC_XVED.setTaskContext(getTaskContext());
        dsDC_XVED.setRowClass(PDcXVed.class);
        // Must run after PreferencesWorker.load in init, since the choice depends on the loaded
        // flag; with the flag off only rows where mOpl differs from mSumm are fetched.
        if (!opt.is_ShowPaid()) {
            dsDC_XVED.setWherePredicat("mOpl != mSumm");
        }
    }

    private void initTarifGroupConverter() throws DataSetException {
        scDcTarifGroup = PDcTarifGroup.createListStringConverter(this);
    }

    @Override
    protected void init() throws Exception {
        setName("DC_VED");
        setTitle(getBundleString("VIEW.TITLE"));

        // Options are loaded before initDataSet because it reads the show-paid flag to pick the
        // initial predicate.
        PreferencesWorker.load(getTaskContext(), opt);

        initTarifGroupConverter();

        initDataSet();

        DSFXAdapter<PDcXVed> dsfx = DSFXAdapter.bind(dsDC_XVED, this.DC_XVED, null, false);
        dsfx.setEnableFilter(true, getName(), "DC_XVED");

        initToolBar();
        
        this.DC_XVED.setToolBar(this.toolBar);
        this.DC_XVED.setAction(ActionFactory.ActionTypeEnum.CREATE, event -> doOperation(FormModeEnum.VM_INS));
        this.DC_XVED.setAction(ActionFactory.ActionTypeEnum.VIEW, event -> doOperation(FormModeEnum.VM_SHOW));
        this.DC_XVED.setAction(ActionFactory.ActionTypeEnum.UPDATE, event -> doOperation(FormModeEnum.VM_EDIT));
        this.DC_XVED.setAction(ActionFactory.ActionTypeEnum.DELETE, event -> doOperation(FormModeEnum.VM_DEL));
        this.DC_XVED.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());

        IDTARGROUP.setLovClassName(PDcTarifGroup.class.getCanonicalName());
        // The tooltip supplier returns the cell's value, and the converter turns that tariff group
        // ID into its display text.
        IDTARGROUP.setCellRenderer((JInvTableCell<PDcXVed, Long> cell, Long val)
                -> cell.setTooltip(new JInvTooltipValue<>(() -> val, this.scDcTarifGroup)));

        DETAIL_PRESENT.setGraphic(IconFactory.getLabel(FontAwesome.fa_paperclip));

        // First query, run after the predicate is set so the list already honours the show-paid
        // option.
        doRefresh();
    }

    private void doRefresh() {
        DC_XVED.executeQuery();
    }

    private void initToolBar() {
        JInvButtonPrint bp = new JInvButtonPrint(rep -> {
            // The lambda reads the current row each time it is called, so the report's only extra
            // parameter follows the selection at print time.
            rep.setParam2(new Object[]{U.callIfNotNull(dsDC_XVED.getCurrentRow(), PDcXVed::getID)});
        });
        bp.setReportTypeId(210002D);
        toolBar.getItems().add(bp);

        toolBar.setStandartActions(ActionFactory.ActionTypeEnum.CREATE, ActionFactory.ActionTypeEnum.VIEW, ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE);

        // Кнопка "Проведение по аналитическим счетам" 
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", event -> onPay(event), getBundleString("PAY_TOOLTIP")));

        // Кнопка настроек
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_cog, "", event -> onConfig(event), getBundleString("CONFIG_TOOLTIP")));
    }

    /**
     * Insert needs no selection; every other mode does nothing when no row is current, so p is
     * non-null inside the edit, delete and show branches.
     */
    private void doOperation(FormModeEnum mode) {
        PDcXVed p = null;
        if (mode != FormModeEnum.VM_INS) {
            p = dsDC_XVED.getCurrentRow();
        }
        if (p != null || mode == FormModeEnum.VM_INS) {
            ParamMap pm = new ParamMap();

            if (mode == FormModeEnum.VM_INS) {

                // The create form gets the converter and current options through init properties
                // and paramNewVed as data; only an OK result triggers a requery so the new row
                // appears.
                pm.put(EditNewVedController.Parameters.IDGROUP_STRINGCONVERTER, this.scDcTarifGroup);
                pm.put(EditNewVedController.Parameters.OPTIONS, opt);

                new FXFormLauncher(this, EditNewVedController.class)
                        .dataObject(paramNewVed)
                        .dialogMode(FormModeEnum.VM_INS)
                        .initProperties(pm)
                        .callback((ok, ctrl) -> {
                            if (ok == FormReturnEnum.RET_OK) {
                                doRefresh();
                            }
                        })
                        .doModal();
            }

            if (mode == FormModeEnum.VM_EDIT) {
                pm.put(ViewDcXVedAccController.Parameters.ID_VED, p.getID());
                // Whatever the child form returns, only the selected row is reloaded from the
                // database, so changes made there show without requerying the whole list.
                new FXFormLauncher(this, ViewDcXVedAccController.class).initProperties(pm)
                        .callback((ok, ctrl) -> DC_XVED.getDataSetAdapter().refreshCurrentRowFromDB())
                        .doModal();
            }

            if (mode == FormModeEnum.VM_DEL) {
                // The third argument is an extra warning: none when the row has no IDPARENT,
                // otherwise DELETE_WARN_1 when details exist and DELETE_WARN_2 when not; the
                // server delete runs only after Yes.
                if (Alerts.yesNo(this, getBundleString("CONFIRM"), getBundleString("DELETE_TITLE"),
                        p.getIDPARENT() == null ? null : getBundleString(p.isDETAIL_PRESENT() ? "DELETE_WARN_1" : "DELETE_WARN_2"))) {
                    pm.put("ID", p.getID());
                    pm.execParallel(this, "DC.DeletePayRoll", this::onDeleteResult);
                }
            }

            if (mode == FormModeEnum.VM_SHOW) {
                // Only rows with detail data can be opened; others get an error message instead of
                // the detail form.
                if (p.isDETAIL_PRESENT()) {
                    pm.put(ViewVedAdminDetailController.Parameters.ID_VED, p.getID());
                    new FXFormLauncher(this, ViewVedAdminDetailController.class).initProperties(pm).doModal();
                } else {
                    Alerts.error(this, getBundleString("DATAILED_ONLY"));
                }
            }

        }
    }

    private void onDeleteResult(ParamMap pm) {
        // The row is removed from the data set rather than requeried, so the row current when the
        // callback arrives is the one dropped.
        dsDC_XVED.removeCurrentRow();
        Alerts.info(this, pm.getString("msg"));
    }

    private void onPay(Event ev) {
        // No-op without a selection; after confirmation the ID goes to DC.PaymentPayRoll as a long
        // operation whose result reloads just that row.
        if (this.dsDC_XVED.getCurrentRow() == null) {
            return;
        }
        if (Alerts.yesNo(this, getBundleString("PAY_TITLE"))) {
            ParamMap pm = new ParamMap();
            pm.put("ID", this.dsDC_XVED.getCurrentRow().getID());
            pm.execLongOps(this, "DC.PaymentPayRoll", this::onPayResult);
        }
    }

    private void onPayResult(ParamMap pm) {
        DC_XVED.getDataSetAdapter().refreshCurrentRowFromDB();
        Alerts.info(this, pm.getString("msg"));
    }

    private void onConfig(Event ev) {
        // The dialog edits a copy, so opt keeps the old values until onConfigResult has compared
        // them.
        new FXFormLauncher(this, EditDcOptionsController.class)
                .dataObject(PojoUtil.copyTo(opt, new PDcOptions()))
                .dialogMode(FormModeEnum.VM_EDIT)
                .callback(this::onConfigResult)
                .doModal();
    }

    private void onConfigResult(FormReturnEnum ok, JInvFXFormController<PDcOptions> ctrl) {
        if (ok == FormReturnEnum.RET_OK) {
            // This comparison has to come before the copy at the end, since afterwards both sides
            // would be equal and a changed filter would never be applied. Example: opt has
            // ShowPaid false, the user ticks it, so the predicate is cleared and the list
            // requeried to include paid rows.
            if (opt.is_ShowPaid() != ctrl.getDataObject().is_ShowPaid()) {
                if (ctrl.getDataObject().is_ShowPaid()) {
                    dsDC_XVED.setWherePredicat(null);
                } else {
                    dsDC_XVED.setWherePredicat("mOpl != mSumm");
                }
                doRefresh();
            }

            // On OK every option, not just the flag, is saved into opt; cancel leaves opt
            // untouched.
            PojoUtil.copyTo(ctrl.getDataObject(), this.opt);
        }
    }
}
