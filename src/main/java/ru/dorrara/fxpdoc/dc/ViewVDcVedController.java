/*
 * Shows PVDcVed rows in a table backed by a data set, sorted by DTRAN descending and then by
 * IDTarGroup and cOper, hiding rows whose mOpl equals mSumm unless the saved options ask for paid
 * ones. init loads the options, prepares and binds the data set, builds the toolbar and wires
 * view, update, delete and refresh to doOperation and doRefresh; there is no create action here.
 * Edit and view open modal forms for the selected row, while delete and pay call server operations
 * and update the list in their callbacks. The options dialog swaps the filter and requeries only
 * when the show-paid flag changes.
 */
package ru.dorrara.fxpdoc.dc;

import javafx.event.Event;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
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
 * Реестр всех аналитических счетов расчетных ведомостей
 *
 */
public class ViewVDcVedController extends JInvFXBrowserController {

    @FXML
    private JInvTable<PVDcVed> V_DC_VED;

    @FXML
    private JInvTableColumn<PDcXVed, Long> IDTARGROUP;

    @FXML
    private JInvTableColumn<PDcXVed, Boolean> DETAIL_PRESENT;

    @FXML
    private JInvToolBar toolBar;

    private ListStringConverter<PDcTarifGroup, Long> scDcTarifGroup;

    /**
     * Backs V_DC_VED; every action and the print button use its current row.
     */
    private final XXIDataSet<PVDcVed> dsV_DC_VED = new XXIDataSet<>();
    private final PVDcVedOptions opt = new PVDcVedOptions();

    private void initDataSet() throws Exception {
        dsV_DC_VED.setTaskContext(getTaskContext());
        dsV_DC_VED.setRowClass(PVDcVed.class);
        // Newest DTRAN first, ties ordered by IDTarGroup and then by cOper.
        dsV_DC_VED.setOrderBy("DTRAN DESC, IDTarGroup, cOper");
        // Depends on opt already being loaded in init; with the flag off only rows where mOpl
        // differs from mSumm are fetched.
        if (!opt.is_ShowPaid()) {
            dsV_DC_VED.setWherePredicat("mOpl != mSumm");
        }
    }

    @Override
    protected void init() throws Exception {
        setName("DC_VEDA");
        setTitle(getBundleString("VIEW.TITLE"));

        // Loaded before initDataSet because the initial predicate depends on the show-paid flag.
        PreferencesWorker.load(getTaskContext(), opt);
        initDataSet();
        
        DSFXAdapter<PVDcVed> dsfx = DSFXAdapter.bind(dsV_DC_VED, this.V_DC_VED, null, false);
        dsfx.setEnableFilter(true, getName(), "DC_VED");

        initToolBar();
        
        this.V_DC_VED.setToolBar(this.toolBar);
        this.V_DC_VED.setAction(ActionFactory.ActionTypeEnum.VIEW, event -> doOperation(FormModeEnum.VM_SHOW));
        this.V_DC_VED.setAction(ActionFactory.ActionTypeEnum.UPDATE, event -> doOperation(FormModeEnum.VM_EDIT));
        this.V_DC_VED.setAction(ActionFactory.ActionTypeEnum.DELETE, event -> doOperation(FormModeEnum.VM_DEL));
        this.V_DC_VED.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());
        
        // The renderer below reads this field when a cell is drawn, turning the tariff group ID
        // into tooltip text.
        this.scDcTarifGroup = PDcTarifGroup.createListStringConverter(this);
        IDTARGROUP.setLovClassName(PDcTarifGroup.class.getCanonicalName());
        IDTARGROUP.setCellRenderer((JInvTableCell<PDcXVed, Long> cell, Long val)
                -> cell.setTooltip(new JInvTooltipValue<>(() -> val, this.scDcTarifGroup)));

        DETAIL_PRESENT.setGraphic(IconFactory.getLabel(FontAwesome.fa_paperclip));

        // First query, run after the order and predicate are set.
        doRefresh();
    }

    private void doRefresh() {
        V_DC_VED.executeQuery();
    }

    private void initToolBar() {
        toolBar.getItems().add(new JInvButtonPrint(rep -> {
            // The report type and the selected row's ID are set each time the callback runs, so
            // the report follows the selection at print time.
            rep.setTypeID(210002L);
            rep.setParam2(new Object[]{U.callIfNotNull(dsV_DC_VED.getCurrentRow(), PVDcVed::getID)});
        }));

        toolBar.setStandartActions(ActionFactory.ActionTypeEnum.VIEW, ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE);

        // Кнопка "Проведение по аналитическим счетам" 
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", event -> onPay(event), getBundleString("PAY_TOOLTIP")));

        // Кнопка настроек
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_cog, "", event -> onConfig(event), getBundleString("CONFIG_TOOLTIP")));
    }

    private void doOperation(FormModeEnum mode) {
        // Every mode here needs a selected row; with none, nothing happens.
        PVDcVed p = dsV_DC_VED.getCurrentRow();

        if (p != null) {
            ParamMap pm = new ParamMap();
            
            if (mode == FormModeEnum.VM_EDIT) {
                pm.put(ViewDcXVedAccController.Parameters.ID_VED, p.getID());
                // Only the selected row is reloaded after the form closes, whatever it returned.
                new FXFormLauncher(this, ViewDcXVedAccController.class).initProperties(pm)
                        .callback((ok, ctrl) -> V_DC_VED.getDataSetAdapter().refreshCurrentRowFromDB())
                        .doModal();
            }

            if (mode == FormModeEnum.VM_DEL) {
                // Extra warning text appears only for rows with an IDPARENT, chosen by
                // DETAIL_PRESENT; Yes sends the ID to DC.DeletePayRoll in parallel.
                if (Alerts.yesNo(this, getBundleString("CONFIRM"), getBundleString("DELETE_TITLE"),
                        p.getIDPARENT() == null ? null : getBundleString(p.isDETAIL_PRESENT() ? "DELETE_WARN_1" : "DELETE_WARN_2"))) {
                    pm.put("ID", p.getID());
                    pm.execParallel(this, "DC.DeletePayRoll", this::onDeleteResult);
                }
            }

            if (mode == FormModeEnum.VM_SHOW) {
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
        // DETAIL_PRESENT of the still-current row decides the outcome: with details the whole list
        // is requeried, otherwise just that row is dropped locally.
        if (dsV_DC_VED.getCurrentRow().isDETAIL_PRESENT()) {
            doRefresh();
        } else {
            dsV_DC_VED.removeCurrentRow();
        }
        Alerts.info(this, pm.getString("msg"));
    }

    private void onPay(Event ev) {
        // Ignored without a selection; after confirmation the selected ID goes to
        // DC.PaymentPayRoll as a long operation.
        if (this.dsV_DC_VED.getCurrentRow() == null) {
            return;
        }
        if (Alerts.yesNo(this, getBundleString("PAY_TITLE"))) {
            ParamMap pm = new ParamMap();
            pm.put("ID", this.dsV_DC_VED.getCurrentRow().getID());
            pm.execLongOps(this, "DC.PaymentPayRoll", this::onPayResult);
        }
    }

    private void onPayResult(ParamMap pm) {
        // Only the current row is reloaded, so the rest of the list keeps its state.
        V_DC_VED.getDataSetAdapter().refreshCurrentRowFromDB();
        Alerts.info(this, pm.getString("msg"));
    }

    private void onConfig(Event ev) {
        // A copy of opt is edited, so the old flag is still in opt when onConfigResult compares.
        new FXFormLauncher(this, EditVDcVedOptionsController.class)
                .dataObject(PojoUtil.copyTo(opt, new PVDcVedOptions()))
                .dialogMode(FormModeEnum.VM_EDIT)
                .callback(this::onConfigResult)
                .doModal();
    }

    private void onConfigResult(FormReturnEnum ok, JInvFXFormController<PVDcVedOptions> ctrl) {
        if (ok == FormReturnEnum.RET_OK) {
            // Compare before copying back, because afterwards both would match and the filter
            // change would be lost. Example: if the flag goes from true to false, the mOpl !=
            // mSumm predicate is set and the list requeried.
            if (opt.is_ShowPaid() != ctrl.getDataObject().is_ShowPaid()) {
                if (ctrl.getDataObject().is_ShowPaid()) {
                    dsV_DC_VED.setWherePredicat(null);
                } else {
                    dsV_DC_VED.setWherePredicat("mOpl != mSumm");
                }
                doRefresh();
            }
            // On OK every option is copied into opt; cancel keeps the old ones.
            PojoUtil.copyTo(ctrl.getDataObject(), this.opt);
        }
    }
}
