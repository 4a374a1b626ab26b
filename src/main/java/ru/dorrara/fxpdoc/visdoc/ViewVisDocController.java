/*
 * This is a browser form for visa control of documents. On start it asks the server for its
 * options and for the current user's visa groups, and it fills the group combo with those groups.
 * It then sets up a dataset of PVisDoc rows, limited to documents with a TRN_VISDOC record for the
 * selected group. It binds that dataset to the table, the marked-rows bar, the status toolbar, the
 * context menu, the lower detail pane and the BOM panel, and then runs the first query. Each
 * toolbar action reads the dataset's marker ID and, except for the summary, print and change
 * actions, works only on marked rows; after the dialog closes, the table is requeried in full or
 * only the current row's dependent data is reloaded. Changing the group or saving the options
 * reruns the query.
 */
package ru.dorrara.fxpdoc.visdoc;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionDeleteVerifiableDoc;
import ru.dorrara.fxpdoc.action.ActionMoveToDp;
import ru.dorrara.fxpdoc.action.ActionReturnToRegister;
import ru.dorrara.fxpdoc.action.ActionShowSummary;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * <p> Title: ViewVisDocController</p>
 * <p> Description: Форма обработки визового контроля (визирование) документов</p>
 */
public class ViewVisDocController extends JInvFXBrowserController {

    @FXML
    private JInvTable<PVisDoc> VISDOC;

    @FXML
    private JInvToolBar toolBar;

    @FXML
    private JInvComboBoxSimple<Long> VISE_GROUP;

    @FXML
    private DSInfoBar VISDOC$MARK;

    @FXML
    private StackPane bomPane;

    @FXML
    private ViewVisDocLowerPaneController visDocLowerPaneController;

    private final POptions options = new POptions();
    private final XXIDataSet<PVisDoc> dsVISDOC = new XXIDataSet<>();

    protected static final String BOM_PROCESS_ID = "VISUAL_AFFIRM";

    /**
     * Calls the server procedure "init" through ParamMap, copies the returned values into options
     * and reads the "CurGroups" list. If no groups come back, it throws an AlertException, which
     * stops the form before any query runs.
     */
    private void initOptions() throws Exception {
        ParamMap pm = new ParamMap();
        pm.exec(this, "init");
        pm.getPojo(this.options);
        List<PCtlViseGrp> groups = pm.getList("CurGroups", PCtlViseGrp.class);

        if (groups.isEmpty()) {
            throw new AlertException(getBundleString("ERROR.NO_VIS_GROUP"));
        }
        // Each combo entry is keyed by group ID and shown as "ID-description"; for example, group
        // 5 with description "Main" shows as "5-Main".
        ListStringConverter<PCtlViseGrp, Long> lsc = new ListStringConverter<>(groups, PCtlViseGrp::getID, p -> String.format("%d-%s", p.getID(), p.getCDESCRIPTION()));
        lsc.apply(this.VISE_GROUP);
        // The first group is selected before the listener below is attached, so this first
        // selection does not start a query on a dataset that is not yet set up.
        this.VISE_GROUP.setValue(lsc.firstKey());

        // при смене группы визирования перечитываем документы
        this.VISE_GROUP.valueProperty().addListener((observable, oldValue, newValue) -> this.doRefresh());
    }

    /**
     * Must run after initOptions: the predicate reads options and binds to the group combo, which
     * initOptions has already filled.
     */
    private void initDataSet() throws Exception {
        this.dsVISDOC.setTaskContext(getTaskContext());
        this.dsVISDOC.setRowClass(PVisDoc.class);
        this.dsVISDOC.setEnableAutoFilter(true);
        this.setDataSetWherePredicat();
    }

    /**
     * Builds an EXISTS clause that joins the document's iTrnNum/iTrnANum to TRN_VISDOC's
     * iNum/iANum for the :id_grp group. The option for hiding checked documents adds "AND dtCheck
     * IS NULL" inside that clause.
     */
    private void setDataSetWherePredicat() {
        String wh = "EXISTS (SELECT NULL FROM TRN_VISDOC WHERE iNum=iTrnNum AND iANum=iTrnANum AND IDGroup = :id_grp";
        if (this.options.is_HideCheckedDoc()) {
            wh += " AND dtCheck IS NULL";
        }
        // The closing parenthesis is added only here, so the optional dtCheck condition stays
        // inside the EXISTS subquery.
        this.dsVISDOC.setWherePredicat(wh + ")");
        // Hands over the combo's value property itself, not a copy of its current value.
        this.dsVISDOC.setCallbackParameters(new ParamMap("id_grp", this.VISE_GROUP.valueProperty()));
    }

    @Override
    protected void init() throws Exception {
        // The name "VISDOC" is also the key passed to the adapter's filter setup below.
        this.setName("VISDOC");
        RootWindowUtil.setTitle(this, this.getBundleString("VIEW.TITLE"));
        this.initOptions();
        this.initDataSet();

        DSFXAdapter<PVisDoc> dsfx = DSFXAdapter.bind(this.dsVISDOC, this.VISDOC, null, true);

        dsfx.setEnableFilter(true, this.getName(), "DVV");

        dsfx.initInfoBar(this.VISDOC$MARK);
        // The marked-rows bar shows a count (the expression "1") and the sum of MTRNSUM over rows
        // marked through "TRN_MF".
        this.VISDOC$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, "TRN_MF", null);
        this.VISDOC$MARK.addAggregator("MTRNSUM", AggrFuncEnum.SUM, AggregatorType.MARK, "TRN_MF", null);

        this.initToolBar();
        this.VISDOC.setToolBar(this.toolBar);
        this.VISDOC.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> this.doRefresh());

        // The status toolbar shows the same count and MTRNSUM sum twice: once for the filtered
        // rows and once for all rows.
        this.VISDOC.getStatusToolbar().addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.FILTER, null, null);
        this.VISDOC.getStatusToolbar().addAggregator("MTRNSUM", AggrFuncEnum.SUM, AggregatorType.FILTER, null, null);
        this.VISDOC.getStatusToolbar().addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.TOTAL, null, null);
        this.VISDOC.getStatusToolbar().addAggregator("MTRNSUM", AggrFuncEnum.SUM, AggregatorType.TOTAL, null, null);

        ContextMenuVisDocController.createContextMenuController(this.VISDOC, ContextMenuVisDocController.class);
        this.visDocLowerPaneController.init(dsfx, this.toolBar);

        // The BOM panel gets the same dataset and the same BOM_PROCESS_ID that the toolbar actions
        // pass on as their BOM bunch.
        BomController bomController = ControllerUtil.load(BomController.class, this.bomPane);
        bomController.init(dsfx.getDataSet(), BOM_PROCESS_ID, true);

        // The first query runs only after every control, aggregator and detail pane has been bound
        // to the adapter.
        this.doRefresh();
    }

    /**
     * The single refresh path, used by the group listener, the REFRESH action and every OK result.
     * It requeries the table and gives focus back to it.
     */
    private void doRefresh() {
        this.VISDOC.executeQuery();
        this.VISDOC.requestFocus();
    }

    private void initToolBar() {
        // The raw double cast lets the PVisDoc dataset be passed where a dataset of IID2Markable
        // rows is expected.
        this.toolBar.getItems().add(KostRep.newPrintTrnMenuButton((XXIDataSet<? extends IID2Markable>) (XXIDataSet) this.dsVISDOC, 211001L));
        this.toolBar.getItems().add(new JInvButtonBiCompAction(new ActionDeleteVerifiableDoc(this::onDeleteVerifiableDoc, this::onDeleteVerifiableDocResult)));
        this.toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowSummary.forTrn(this.dsVISDOC)));
        this.toolBar.getItems().add(new JInvButtonBiCompAction(new ActionMoveToDp(this::onMoveToDp, this::onMoveToDpResult)));
        
        this.toolBar.getItems().add(new JInvButtonBiCompAction(new ActionReturnToRegister(this::onReturnToRegister, this::onReturnToRegisterResult)));
        
        // The affirm button starts AffirmHandler, which opens EditAffirmController for the marked
        // documents.
        this.toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", new AffirmHandler(), this.getBundleString("TOOLTIP.AFFIRM")));
        this.toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmr(this::actionChangeIDSmr)));
        this.toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_cog, "commit", new EditOptionsHandler(), this.getBundleString("TOOLTIP.CONFIG")));
    }

    /**
     * A marker ID exists only once rows have been marked, so server-side marks are cleared only in
     * that case.
     */
    protected void closeResources() throws SQLExpressionException {
        if (this.dsVISDOC.getMarkerID() != null) {
            KostRepUtil.ClearMrk(this.getTaskContext(), this.dsVISDOC.getMarkerID());
        }
    }

    /**
     * The before-action callback for deletion. Throwing StopExecuteActionBiCompException when
     * nothing is marked stops the action before it goes further; otherwise it passes on the marker
     * ID and the BOM process.
     */
    private void onDeleteVerifiableDoc(ActionDeleteVerifiableDoc.PDeleteVerifiableDoc param) {
        if (!PDocUtl.isHaveMarked(this.VISDOC)) {
            throw new StopExecuteActionBiCompException();
        }
        param.setMarkerId(this.dsVISDOC.getMarkerID());
        param.setBomBunch(BOM_PROCESS_ID);
    }

    /**
     * RET_OK means documents were changed, so the whole table is requeried. On any other return,
     * only the current row's dependent data is reloaded.
     */
    private void onDeleteVerifiableDocResult(ActionDeleteVerifiableDoc.PDeleteVerifiableDocResult param) {
        if (AbstractBaseController.FormReturnEnum.RET_OK == param.getFormReturn()) {
            this.doRefresh();
        } else {
            this.dsVISDOC.refreshCurrentDependentData();
        }
    }

    /**
     * Same check for marked rows, and the same parameters, as for deletion.
     */
    private void onMoveToDp(ActionMoveToDp.PMoveToDp param) {
        if (!PDocUtl.isHaveMarked(this.VISDOC)) {
            throw new StopExecuteActionBiCompException();
        }
        param.setMarkerId(this.dsVISDOC.getMarkerID());
        param.setBomBunch(BOM_PROCESS_ID);
    }

    /**
     * Full requery on RET_OK; otherwise only the current row's dependent data is reloaded.
     */
    private void onMoveToDpResult(ActionMoveToDp.PMoveToDpResult param) {
        if (AbstractBaseController.FormReturnEnum.RET_OK == param.getFormReturn()) {
            this.doRefresh();
        } else {
            this.dsVISDOC.refreshCurrentDependentData();
        }
    }

    /**
     * Along with the marker and BOM process, passes the fixed code "V" and the dataset's current
     * ORDER BY.
     */
    private void onReturnToRegister(ActionReturnToRegister.PReturnToRegister param) {
        if (!PDocUtl.isHaveMarked(this.VISDOC)) {
            throw new StopExecuteActionBiCompException();
        }
        param.setMarkerId(this.dsVISDOC.getMarkerID());
        param.setBomBunch(BOM_PROCESS_ID);
        param.setDnvProc("V");
        param.setTrnOrderBy(this.dsVISDOC.getOrderBy());
    }

    /**
     * Same result handling as for deletion and moving.
     */
    private void onReturnToRegisterResult(ActionReturnToRegister.PReturnToRegisterResult param) {
        if (AbstractBaseController.FormReturnEnum.RET_OK == param.getFormReturn()) {
            this.doRefresh();
        } else {
            this.dsVISDOC.refreshCurrentDependentData();
        }
    }

    /**
     * Old marks are cleared before the requery.
     */
    private void actionChangeIDSmr(PVSmr p) {
        RootWindowUtil.setTitle(this, this.getBundleString("VIEW.TITLE"));
        this.VISDOC.getDataSetAdapter().clearMark();
        this.doRefresh();
    }

    /**
     * Edits the options object the form already holds, in a modal dialog.
     */
    private class EditOptionsHandler implements EventHandler<ActionEvent> {

        @Override
        public void handle(ActionEvent event) {
            new FXFormLauncher(getTaskContext(), getViewContext(), EditOptionsController.class)
                    .dataObject(options)
                    .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                    .callback(this::postOptions)
                    .doModal();
        }

        private void postOptions(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<POptions> ctrl) {
            if (ok == AbstractBaseController.FormReturnEnum.RET_OK) {
                // Rebuilds the predicate before refreshing, because the hide-checked option
                // changes the SQL.
                setDataSetWherePredicat();
                doRefresh();
            }
        }
    }

    /**
     * Unlike the toolbar actions, this returns silently when no rows are marked rather than
     * throwing.
     */
    private class AffirmHandler implements EventHandler<ActionEvent> {

        @Override
        public void handle(ActionEvent event) {
            if (!PDocUtl.isHaveMarked(VISDOC)) {
                return;
            }
            PAffirm param = new PAffirm();
            param.setGroupID(VISE_GROUP.getValue());
            param.setMarkerID(dsVISDOC.getMarkerID());
            // Uses getCompletedOrderBy here, while the return-to-register action uses getOrderBy.
            param.setTrnOrderBy(dsVISDOC.getCompletedOrderBy());

            new FXFormLauncher(ViewVisDocController.this, EditAffirmController.class)
                    .dataObject(param)
                    .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                    .callback(this::postOptions)
                    .doModal();
        }

        /**
         * Requeries only when the affirm dialog ends with RET_OK.
         */
        private void postOptions(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PAffirm> ctrl) {
            if (ok == AbstractBaseController.FormReturnEnum.RET_OK) {
                doRefresh();
            }
        }
    }
}
