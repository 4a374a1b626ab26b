/*
 * Drives a browser form that lists transactions waiting for pre-check in one selected control
 * group. init loads the user's options and groups through a stored call, then binds the dataset to
 * a WHERE predicate whose parameters are the group combo and the hide-checked checkbox. It then
 * wires the table, toolbar, status aggregators, context menu, lower pane and BOM pane, and runs
 * the first query. Completed delete, move and set-check actions re-run the query through
 * doRefresh; cancelled ones only reload data that depends on the current row. The edit handlers
 * re-read the edited row and drop it when it no longer matches the filter.
 */
package ru.dorrara.fxpdoc.precheck;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.action.JInvKeyboardManager;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvMenuButton;
import ru.dorrara.fx.form.controls.JInvMenuItem;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionDeleteVerifiableDoc;
import ru.dorrara.fxpdoc.action.ActionMoveToDp;
import ru.dorrara.fxpdoc.action.ActionShowSummary;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.operlist.TrnUpdateActionHandler;
import ru.dorrara.fxpdoc.operlist.TrnViewActionHandler;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.util.PdocTableStyle;
import ru.dorrara.fxpdoc.vctrl.EditTrnPartlyController;
import ru.dorrara.fxpdoc.vctrl.PTrnPartly;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.S;

public class ViewDpcController extends JInvFXBrowserController {

    @FXML
    private JInvTable<PDpc> DPC;

    @FXML
    private JInvTableColumn<PDpc, BigDecimal> MTRNSUM;

    @FXML
    private JInvTableColumn<PDpc, Long> ITRNDOCNUM;

    @FXML
    private JInvTableColumn<PDpc, Long> ITRNPRIORITY;

    @FXML
    private JInvToolBar toolBar;

    @FXML
    protected JInvComboBoxSimple<Long> IDGROUP;

    @FXML
    private JInvCheckBoxString HIDE_CHECKED;

    @FXML
    protected DSInfoBar DPC$MARK;

    @FXML
    private ViewDpcLowerPaneController viewDpcLowerPaneController;

    @FXML
    private StackPane bomPane;

    /**
     * Row source for the table. Its marker ID identifies the marked rows sent to the delete and
     * move actions, and it is saved when the form closes.
     */
    protected final XXIDataSet<PDpc> dsDPC = new XXIDataSet<>();

    /**
     * Used as the form name, so filter settings are stored under it, and as the BOM process ID.
     * The delete and move callbacks pass the same literal as the BOM bunch.
     */
    protected static final String BOM_PROCESS_ID = "PRECHECK";

    /**
     * One instance serves both the toolbar button and the table DELETE action, so both paths share
     * the same parameter and result callbacks.
     */
    private final ActionDeleteVerifiableDoc actionDelete = new ActionDeleteVerifiableDoc(this::onDeleteVerifiableDoc, this::onDeleteVerifiableDocResult);

    protected Long getCurrentPreCheckGroup() {
        // Reads the same property that feeds the :id_grp query parameter. initOptions sets it to
        // the first group, so it is set once init has finished.
        return IDGROUP.valueProperty().get();
    }

    private void initOptions() throws Exception {
        ParamMap pm = new ParamMap();
        // The stored call fills HIDE_CHECKED and the CurGroups list used below.
        pm.exec(this, "initViewDpcController");
        Controls.setValue(HIDE_CHECKED, pm.get("HIDE_CHECKED"));
        List<PCtlGroup> groups = pm.getList("CurGroups", PCtlGroup.class);
        // Without a group the :id_grp parameter has nothing to match, so init stops here with an
        // alert instead of opening an empty form.
        if (groups.isEmpty()) {
            throw new AlertException(getBundleString("ERROR.NO_CTL_GROUP"));
        }
        // Combo values are group IDs and the shown text is "ID-description", so a group with ID 5
        // and description Main appears as "5-Main".
        ListStringConverter<PCtlGroup, Long> lsc = new ListStringConverter<>(groups, PCtlGroup::getID, p -> String.format("%d-%s", p.getID(), p.getCDESCRIPTION()));
        lsc.apply(IDGROUP);
        IDGROUP.setValue(lsc.firstKey());
        // Once bound, a change to either control re-runs the query, so the list always matches the
        // chosen group and checkbox.
        getValidMan().bindControls2Calculator((c, v) -> doRefresh(), IDGROUP, HIDE_CHECKED);
    }

    private void initDataSet() throws Exception {

        dsDPC.setTaskContext(getTaskContext());
        dsDPC.setRowClass(PDpc.class);

        dsDPC.setEnableAutoFilter(true);

        // A transaction is listed only if a TRN_PRE_CHECK row with the same iNum and iANum exists
        // for the chosen group. With hide_checked 'N' any such row counts; with any other value
        // only rows whose dtCheck is still null count, so checked transactions drop out.
        String wh = "EXISTS (SELECT NULL FROM TRN_PRE_CHECK WHERE iNum=iTrnNum AND iANum=iTrnANum "
                + "AND IDGroup = :id_grp AND (dtCheck IS NULL OR :hide_checked = 'N'))";
        ParamMap pm = new ParamMap();
        // The controls' value properties are registered, not values read at this moment.
        pm.add("id_grp", IDGROUP.valueProperty());
        pm.add("hide_checked", HIDE_CHECKED.valueProperty());

        dsDPC.setWherePredicat(wh);
        dsDPC.setCallbackParameters(pm);
    }

    @Override
    protected void init() throws Exception {

        // Must come before setEnableFilter, which reads getName() as the key for filter settings.
        setName(BOM_PROCESS_ID);
        RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));

        // Options come first so that IDGROUP already holds a group when the first query runs at
        // the end of init.
        initOptions();
        initDataSet();

        DSFXAdapter<PDpc> dsfx = DSFXAdapter.bind(dsDPC, DPC, null, true);
        initTablePainting();

        dsfx.setEnableFilter(true, getName(), "DPC");
        dsfx.initInfoBar(DPC$MARK);
        // Marked-row status: "1" counts the marked rows and MTRNSUM sums their amounts, both under
        // the TRN_MF key.
        DPC$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, "TRN_MF", null);
        DPC$MARK.addAggregator("MTRNSUM", AggrFuncEnum.SUM, AggregatorType.MARK, "TRN_MF", null);

        // Кнопочки и их обработчики
        initToolBar();
        DPC.setToolBar(toolBar);

        // Стандартные обработчики
        DPC.setAction(ActionFactory.ActionTypeEnum.VIEW, new TrnViewActionHandler());
        // After an edit, PostEditRefresh re-reads the row rather than re-running the whole query.
        DPC.setAction(ActionFactory.ActionTypeEnum.UPDATE, new TrnUpdateActionHandler(new PostEditRefresh()));
        DPC.setAction(ActionFactory.ActionTypeEnum.DELETE, event -> actionDelete.handle(event));
        DPC.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());

        // status of filtered
        DPC.getStatusToolbar().addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.FILTER, null, null);
        DPC.getStatusToolbar().addAggregator("MTRNSUM", AggrFuncEnum.SUM, AggregatorType.FILTER, null, null);

        // status for total
        DPC.getStatusToolbar().addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.TOTAL, null, null);
        DPC.getStatusToolbar().addAggregator("MTRNSUM", AggrFuncEnum.SUM, AggregatorType.TOTAL, null, null);

        ContextMenuDpcController.createContextMenuController(DPC, ContextMenuDpcController.class);

        // The lower pane shares this adapter and toolbar, so it follows the current row and can
        // add its own buttons.
        viewDpcLowerPaneController.init(dsfx, toolBar);

        BomController bc = ControllerUtil.load(BomController.class, bomPane);
        // The BOM pane works on the same dataset and process ID as this form.
        bc.init(dsfx.getDataSet(), BOM_PROCESS_ID, true);

        doRefresh();
    }

    /**
     * execute query; set focus to table.
     */
    private void doRefresh() {
        // Focus returns to the table after each query so keyboard actions act on the rows at once.
        DPC.executeQuery();
        DPC.requestFocus();
    }

    private void initToolBar() {
        toolBar.getItems().add(KostRep.newPrintTrnMenuButton(dsDPC, 218001L));

        toolBar.setStandartActions(ActionFactory.ActionTypeEnum.VIEW);
        toolBar.getItems().add(createEditButton());
        toolBar.getItems().add(new JInvButtonBiCompAction(actionDelete));
        toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowSummary.forTrn(dsDPC)));

        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionMoveToDp(this::onMoveToDp, this::onMoveToDpResult)));
        // UnCheck and SetMessage get the table and act on it themselves; set-check is handled in
        // this class.
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", new TableViewDpcActionHandler.UnCheck(DPC), getBundleString("TOOLTIP.UNCHECK")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_commenting_o, "cdident", new TableViewDpcActionHandler.SetMessage(DPC), getBundleString("TOOLTIP.SETMESSAGE")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", ev -> onSetCheck(ev), getBundleString("TOOLTIP.SET_CHECK")));

        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmr(this::actionChangeIDSmr)));

        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_eye, "eye_blue", ev -> onCtlCc(ev), getBundleString("TOOLTIP.CTL_CC")));
    }

    /**
     * Create JInvMenuButton with  FullEditActionHandler and PartlyEditActionHandler
     *
     * @return JInvMenuButton
     */
    private JInvMenuButton createEditButton() {

        // Both items are UPDATE actions. The full item forwards to whatever UPDATE action the
        // focused control owns; the partial item first asks the server whether editing is allowed.
        JInvMenuItem ef = new JInvMenuItem(ActionFactory.ActionTypeEnum.UPDATE.getTooltip());
        ef.setAction(ActionFactory.createAction(ActionFactory.ActionTypeEnum.UPDATE, new FullEditActionHandler()));

        JInvMenuItem ep = new JInvMenuItem(getBundleString("MENU_ITEM.PARTLY_EDIT"));
        ep.setAction(ActionFactory.createAction(ActionFactory.ActionTypeEnum.UPDATE, new PartlyEditActionHandler()));

        ActionFactory.ActionTypeEnum upd = ActionFactory.ActionTypeEnum.UPDATE;
        // The button reuses the icon and tooltip of the standard UPDATE action and takes no focus,
        // so the table keeps its focus.
        JInvMenuButton eb = new JInvMenuButton(null, upd.getAction().getIcon().getLabel(), ef, ep);
        eb.setFocusTraversable(false);
        eb.setToolTipText(upd.getTooltip());

        return eb;
    }

    private void initTablePainting() {

        DPC.getStylesheets().add(PdocTableStyle.getStylesheet());

        MTRNSUM.setCellRenderer(new SumCellRenderer());
        ITRNPRIORITY.setCellRenderer(new PriorityCellRenderer());
    }

    /**
     * Сохраняем настройки пользователя (HIDE_CHECKED) и маркер при закрытии формы
     *
     * @throws SQLExpressionException - if smth error
     */
    protected void closeResources() throws SQLExpressionException {
        // Saves the checkbox value and the marker ID through the postViewDpcController call;
        // initOptions reads HIDE_CHECKED back on the next open.
        ParamMap pm = new ParamMap();
        pm.add("HIDE_CHECKED", Controls.getValue(HIDE_CHECKED));
        pm.add("MarkerID", dsDPC.getMarkerID());
        pm.exec(this, "postViewDpcController");
    }

    ////////////////////  Обработка действий //////////////
    private void onDeleteVerifiableDoc(ActionDeleteVerifiableDoc.PDeleteVerifiableDoc param) {

        // Throwing StopExecuteActionBiCompException cancels the action before any dialog opens
        // when no rows are marked.
        if (!PDocUtl.isHaveMarked(DPC)) {
            // нет выделенных строк - действие не выполняем
            throw new StopExecuteActionBiCompException();
        }

        param.setMarkerId(dsDPC.getMarkerID());
        param.setBomBunch("PRECHECK");
    }

    private void onDeleteVerifiableDocResult(ActionDeleteVerifiableDoc.PDeleteVerifiableDocResult param) {
        // On OK the rows may have left the predicate, so the whole query runs again; otherwise
        // only the current row's dependent data is reloaded.
        if (FormReturnEnum.RET_OK == param.getFormReturn()) {
            doRefresh();
        } else {
            dsDPC.refreshCurrentDependentData();
        }
    }

    private void onMoveToDp(ActionMoveToDp.PMoveToDp param) {

        // Same rule as delete: with no marked rows the move is stopped.
        if (!PDocUtl.isHaveMarked(DPC)) {
            // нет выделенных строк - действие не выполняем
            throw new StopExecuteActionBiCompException();
        }

        param.setMarkerId(dsDPC.getMarkerID());
        param.setBomBunch("PRECHECK");
    }

    private void onMoveToDpResult(ActionMoveToDp.PMoveToDpResult param) {
        // Same result handling as delete: full re-query on OK, dependent data only otherwise.
        if (FormReturnEnum.RET_OK == param.getFormReturn()) {
            doRefresh();
        } else {
            dsDPC.refreshCurrentDependentData();
        }
    }

    private void onSetCheck(ActionEvent ev) {

        // Unlike delete and move, with no marked rows this returns without any message.
        if (!PDocUtl.isHaveMarked(DPC)) {
            return;
        }

        new FXFormLauncher(this, EditSetCheckController.class)
                .dialogMode(FormModeEnum.VM_INS)
                .callback((ok, ctrl) -> {
                    if (ok == FormReturnEnum.RET_OK) {
                        doRefresh();
                    } else {
                        dsDPC.refreshCurrentDependentData();
                    }
                })
                .doModal();
    }

    private void onCtlCc(ActionEvent ev) {

        ParamMap pm = new ParamMap();

        try {
            pm.exec(this, "IDOC_PRECHECK.IsComplianceUser");
        } catch (Exception ex) {
            handleException(ex);
            return;
        }

        // Only a user the server reports as a compliance user, with a non-zero ComplianceUser, may
        // open the compliance view; everyone else gets an error.
        if (pm.getIntValue("ComplianceUser") == 0) {
            Alerts.error(this, getBundleString("MESSAGE.USER_CTL_CC_ONLY"));
            return;
        }

        new FXFormLauncher(this, ViewCtlCcController.class)
                .doModal();
    }

    /**
     * After the change the title is set again, all marks are cleared and the query runs again for
     * the new context.
     */
    private void actionChangeIDSmr(PVSmr p) {
        RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
        DPC.getDataSetAdapter().clearMark();
        doRefresh();
    }

    //++++++++++++++++++++++++++ INNER CLASS SECTION +++++++++++++++++++++++++++++++
    static class PriorityCellRenderer implements BiConsumer<JInvTableCell<PDpc, Long>, Long> {

        @Override
        public void accept(JInvTableCell<PDpc, Long> cell, Long val) {

            // A cell may belong to an empty row, where the item is null; such cells get the plain
            // style.
            PDpc p = (PDpc) cell.getTableRow().getItem();

            // Rows with a non-empty CNALFLAG get the magenta style. The id is reset to ""
            // otherwise because JavaFX reuses cells between rows.
            if (p != null && S.isNotNullOrEmpty(p.getCNALFLAG())) {
                cell.setId("pdoc-magenta-style");
            } else {
                cell.setId("");
            }
        }
    }

    /**
     * special renderer for SumCell
     */
    static class SumCellRenderer implements BiConsumer<JInvTableCell<PDpc, BigDecimal>, BigDecimal> {

        @Override
        public void accept(JInvTableCell<PDpc, BigDecimal> cell, BigDecimal val) {

            PDpc p = (PDpc) cell.getTableRow().getItem();

            // Rows whose CTRNDWAY equals "S" get the cyan sum style; every other row, and empty
            // cells, get the id cleared.
            if (p != null && "S".equals(p.getCTRNDWAY())) {
                cell.setId("pdoc-cyan-style");
            } else {
                cell.setId("");
            }
        }
    }

    /////////// Action Handler classes ///////////
    class PartlyEditActionHandler implements EventHandler<ActionEvent> {

        @Override
        public void handle(ActionEvent event) {

            // With no current row there is nothing to check or edit.
            PDpc cr = dsDPC.getCurrentRow();
            if (cr == null) {
                return;
            }

            ParamMap pm = new ParamMap();
            pm.add("Num", cr.getITRNNUM());
            pm.add("ANum", cr.getITRNANUM());
            // The permission check runs in parallel. onCheckEdit receives the same map and reads
            // Num and ANum back from it, so it does not rely on the current row staying unchanged.
            pm.execParallel(ViewDpcController.this, "IDOC_REG.IsEditAllowed", this::onCheckEdit);
        }

        private void onCheckEdit(ParamMap pm) {

            // An ok value of 0 means editing is refused, and the server's ErrorMessage is shown.
            if (pm.getIntValue("ok") == 0) {
                Alerts.error(getViewContext(), pm.getString("ErrorMessage"));
                return;
            }

            PTrnPartly p = new PTrnPartly();
            p.setITRNNUM(pm.getLong("Num"));
            p.setITRNANUM(pm.getLong("ANum"));

            new FXFormLauncher(ViewDpcController.this, EditTrnPartlyController.class)
                    .dialogMode(FormModeEnum.VM_EDIT)
                    .dataObject(p)
                    .callback((ok, ctrl) -> {
                        // Runs whatever the dialog returned: the task context is rolled back and
                        // the row is then re-read.
                        getTaskContext().rollback();  // For errors pakage internal execution
                        refreshCurrentRowFromDB();
                    })
                    .doModal();
        }

        private void refreshCurrentRowFromDB() {

            PDpc cr = null;

            // Получим текущую запись запросом к процедуре. Если зиписи нет,
            // то она вышла из под фильтра
            try {
                // A null result means the row no longer passes the query filter.
                cr = PojoUtil.getCurrentRecordFromQuery(dsDPC);
            } catch (DataSetException ex) {
                // On a failure cr stays null, so the row is removed below as if it had left the
                // filter.
                handleException(ex);
            }

            if (cr == null) {
                DPC.getDataSetAdapter().removeCurrentRow();
                Alerts.info(getViewContext(), getBundleString("MESSAGE.NEW_STAGE"));
            } else {
                dsDPC.updateCurrentRow(cr);
                dsDPC.refreshCurrentDependentData();
            }

            // Marked totals are recomputed because the row's amount may have changed or the row
            // may be gone.
            DPC$MARK.recalculate();
        }

    }

    /**
     * Forwards to the UPDATE action of the focused control, or of the table that owns its adapter
     * when the control has none itself.
     */
    class FullEditActionHandler implements EventHandler<ActionEvent> {

        @Override
        public void handle(ActionEvent event) {

            // Assumes the framework delivers a JInvEvent, since the control is set on it before
            // forwarding.
            JInvEvent<?> ev = (JInvEvent<?>) event;

            Node fo = toolBar.getScene().getFocusOwner();

            if (fo instanceof IJInvControl) {

                IAction action = JInvKeyboardManager.getAction(fo, ActionFactory.ActionTypeEnum.UPDATE);
                if (action == null) {

                    DSFXAdapter<?> dsfx = ((IJInvControl) fo).getDataSetAdapter();
                    if (dsfx != null && dsfx.getTable() != null) {

                        // try find action for owning table
                        action = JInvKeyboardManager.getAction(dsfx.getTable(), ActionFactory.ActionTypeEnum.UPDATE);
                    }
                }

                // If focus is not on an IJInvControl or no UPDATE action is found, nothing
                // happens.
                if (action != null) {
                    ev.setControl((Control) fo);
                    action.handle(ev);
                }
            }
        }
    }

    class PostEditRefresh implements Consumer<PRegisterResult> {

        @Override
        public void accept(PRegisterResult rr) {

            PDpc cr = null;

            // Only a TRN registration result leads to a re-read; any other place leaves cr null,
            // so the current row is removed and the new-stage message is shown.
            if (rr.getPlace() == RegisterPlaceEnum.TRN) {
                // Get current record from query executed by procedure.
                // If record is not found it meen that record was filtered out
                try {
                    cr = PojoUtil.getCurrentRecordFromQuery(dsDPC);
                } catch (DataSetException ex) {
                    handleException(ex);
                }
            }

            if (cr == null) {
                DPC.getDataSetAdapter().removeCurrentRow();
                Alerts.info(getViewContext(), getBundleString("MESSAGE.NEW_STAGE"));
            } else {
                // The row is replaced in place and its dependent data reloaded, without re-running
                // the whole query.
                dsDPC.updateCurrentRow(cr);
                dsDPC.refreshCurrentDependentData();
            }

            DPC$MARK.recalculate();
        }
    }
}
