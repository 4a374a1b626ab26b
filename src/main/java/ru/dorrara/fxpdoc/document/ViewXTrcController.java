/*
 * Shows transit documents as rows of a JavaFX table fed by an XXIDataSet. The state in the
 * PShowFile data object picks the query filter, title, columns, toolbar buttons and allowed table
 * actions. init runs title, options, data set and column setup in that order, then binds the data
 * set to the table, adds aggregates over marked rows and the toolbar, and can run the first query.
 * A row listener fetches a pay-account color for each block of loaded rows. Toolbar handlers pass
 * the data set's marker id to server procedures or dialogs, then requery or refresh when those
 * finish.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnBiComp;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.ColorizerUtil;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.bicomp.util.UserPostQuery;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.DataSetRowEvent;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumnDate;
import ru.dorrara.fx.form.controls.JInvTableColumnMoney;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.sortbutton.JInvSortButton;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxacc.ni_pbnp.EditPbnpController;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionPrintMarkedList;
import ru.dorrara.fxpdoc.control.POperationDateType;
import ru.dorrara.fxpdoc.kostrep.ActionPrintOracleReportTrcDoc;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrcDoc;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.U;

public class ViewXTrcController extends JInvFXFormController<PShowFile> {

    @FXML
    private JInvTable<PXTrc> XTRC;
    @FXML
    private JInvTableColumnMoney<PXTrc, BigDecimal> MTRCSUM;
    @FXML
    private JInvTableColumnMoney<PXTrc, BigDecimal> MTRCLEFT;
    @FXML
    private JInvTableColumnBiComp<PXTrc, Long> ITRCDOCNUM;
    @FXML
    private JInvTableColumnBiComp<PXTrc, Long> ITRCPRIORITY;
    @FXML
    private JInvTableColumnDate<PXTrc, LocalDate> DTRCARCHIVE;
    @FXML
    private JInvTableColumnAccountNum<PXTrc, String> CTRCACCD;
    @FXML
    private JInvToolBar toolBar;
    @FXML
    private JInvSortButton ARTICLE855GK;
    @FXML
    private ButtonBar BAR$YESNO;
    @FXML
    private DSInfoBar XTRC$MARK;
    @FXML
    private StackPane bomPane;
    @FXML
    private ViewXTrcLowerPaneController lowerPaneController;

    /**
     * The one data set behind the XTRC table. Its marker id names the set of marked rows that the
     * toolbar actions, the mark aggregates and the print actions work on.
     */
    private final XXIDataSet<PXTrc> dsXTrc = new XXIDataSet<>();

    /**
     * Stays null until initOptions runs. setDefaultWhere reads the view mode from it, so
     * initOptions must come before initDataSet.
     */
    private POptions options;
    /**
     * Stays null in the choice form modes, because init skips initBomController there; copy2dp
     * checks for this.
     */
    private BomController bomController;

    /**
     * For a data object in state CARD1, the form name becomes this class's full name followed by
     * "$CARD1". Without a state, the default form name is kept.
     */
    @Override
    public void setViewContext(ViewContext viewContext) {
        super.setViewContext(viewContext);
        if (getDataObject() != null && getDataObject().getState() != null) {
            // При заданном состояния используется свой вариант формы для каждого состояния
            viewContext.setFormName(String.format("%s$%s", this.getClass().getName(), getDataObject().getState().name()));
        }
    }

    protected POptions getOptions() {
        return options;
    }

    /**
     * Row listener that fills the color column for each block of rows the data set loads. The ids
     * of the block go to the "TrcPostQuery" procedure, and its "TabColorPayAcc" list is copied
     * back to the rows by position.
     */
    private class PostQueryLoader extends UserPostQuery<PXTrc> {

        public void handle(DataSetRowEvent<PXTrc> event) {
            List<PTrnId> id = createIdList(event);
            ParamMap pm = loadData(id);

            List<String> cpa = pm.getList("TabColorPayAcc");
            // Event rows are addressed relative to the block start: with row index 40 and row
            // count 3, rows 40, 41 and 42 get list entries 0, 1 and 2. The returned list must
            // follow the order of the ids sent.
            for (int i = 0; i < event.getRowCount(); i++) {
                PXTrc p = event.getSource().getRow(i + event.getRowIndex());
                p.setColorPayAcc(cpa.get(i));
            }
        }

        private List<PTrnId> createIdList(DataSetRowEvent<PXTrc> event) {
            List<PTrnId> id = new ArrayList<>();
            for (int i = 0; i < event.getRowCount(); i++) {
                // Each row is read through its two mark ids, and these make up the PTrnId sent to
                // the server.
                IID2Markable m = event.getSource().getRow(i + event.getRowIndex());
                id.add(new PTrnId(m.getMarkLongID1(), m.getMarkLongID2()));
            }
            return id;
        }

        private ParamMap loadData(List<?> id) {
            ParamMap pm = new ParamMap();
            pm.put("TabTrcId", id);

            // A failed procedure call is passed to handleException, and the map is still returned
            // to handle.
            try {
                pm.exec(ViewXTrcController.this, "TrcPostQuery");
            } catch (SQLExpressionException ex) {
                handleException(ex);
            }
            return pm;
        }
    }

    /**
     * Sets up the data set before it is bound to the table in init. Needs options and the sort
     * button's order, which initOptions sets.
     */
    private void initDataSet() throws Exception {
        dsXTrc.setName("TRC");

        dsXTrc.setTaskContext(getTaskContext());
        dsXTrc.setRowClass(PXTrc.class);
        // Asks the database to favour returning the first rows quickly, which suits a table that
        // loads rows in blocks.
        dsXTrc.setOptimizerHint("+ FIRST_ROWS");

        if (getDataObject().getMarkerId() != null) { // Используем заданный маркер
            dsXTrc.setMarkerID(getDataObject().getMarkerId());
        }

        // The default filter is built before the row listener is added and before any query runs.
        setDefaultWhere();

        if (getDataObject().getWhere() == null
                && getDataObject().getTrcId() == null
                && getDataObject().getAccountId() == null) {
            // The user's auto filter is turned on only for an open-ended view: no caller where
            // clause, no document id and no account.
            dsXTrc.setEnableAutoFilter(true);
        }

        // Each block the data set loads fires this listener, so every shown row gets its
        // pay-account color.
        dsXTrc.addRowListener(new PostQueryLoader());
    }

    /**
     * Builds the data set's restriction from the data object and options. First it sets the state
     * condition, then it adds further conditions with the true flag for document number, account,
     * view mode and caller where clause. postOptions calls it again after a view mode change.
     */
    private void setDefaultWhere() {
        PShowFileBase.StateEnum st = getDataObject().getState();
        if (U.in(st, PShowFileBase.StateEnum.CARD2, PShowFileBase.StateEnum.CARD1, PShowFileBase.StateEnum.ARCHIVE1, PShowFileBase.StateEnum.ARCHIVE2)) {
            // Card and archive states filter by their own state code in cTrcState.
            dsXTrc.setWherePredicat(String.format("cTrcState='%s'", st.getCode()));
        } else // Ошибочные документы по ВАЛЮТНОЙ ГРУППЕ
        {
            if (st == PShowFileBase.StateEnum.VCTRL) {
                dsXTrc.setWherePredicat("cTrcState IN ('1', '2') AND cTrcStateNC = '0'");
            }
        }

        if (getDataObject().getTrcId() != null) {
            // A document id with number 15 adds "iTrcNum=15". A non-null ANum adds an iTrcANum
            // condition as well.
            dsXTrc.setWherePredicat(String.format("iTrcNum=%d", getDataObject().getTrcId().getNum()), true);
            if (getDataObject().getTrcId().getANum() != null) {
                dsXTrc.setWherePredicat(String.format("iTrcANum=%d", getDataObject().getTrcId().getANum()), true);
            }
        }

        AccountId acc = getDataObject().getAccountId();
        if (acc != null) {
            // Matches either the exact account and currency, or the asterisk form of the account
            // that CARD.ToAsteriskAccountNum builds from the same two parameters, stored with
            // currency 'XXX'.
            dsXTrc.setWherePredicat("(cTrcAccD=:acc AND cTrcCur=:cur OR cTrcAccD=CARD.ToAsteriskAccountNum (:acc, :cur) AND cTrcCur='XXX')", true);
            dsXTrc.setParameter("acc", acc.getAcc());
            dsXTrc.setParameter("cur", acc.getCur());
            // The account view and the caller-where view both take their order from the sort
            // button, set from options in initOptions.
            dsXTrc.setOrderBy(ARTICLE855GK.getOrderBy());
        }

        // View mode "1" keeps rows whose cTrcStateNC is not '0', and "0" keeps only rows where it
        // is '0'. Any other value, null included, adds no condition.
        String vm = getOptions().getViewMode();
        if ("1".equals(vm)) {
            dsXTrc.setWherePredicat("cTrcStateNC != '0'", true);
        } else if ("0".equals(vm)) {
            dsXTrc.setWherePredicat("cTrcStateNC = '0'", true);
        }

        if (getDataObject().getWhere() != null) {
            // With restrictWhere the caller's clause becomes part of the fixed predicate.
            // Otherwise it is set as the data set's filter instead.
            if (getDataObject().isRestrictWhere()) {
                dsXTrc.setWherePredicat(getDataObject().getWhere(), true);
            } else {
                dsXTrc.setFilter(getDataObject().getWhere(), false, true);
            }
            dsXTrc.setOrderBy(ARTICLE855GK.getOrderBy());
        }
    }

    /**
     * Builds the title from bundle keys. The known states use "VIEW.TITLE" plus the state code,
     * then account and filter parts are appended. With neither an account nor a where title, the
     * text goes to the root window; otherwise it becomes this form's title.
     */
    private void initTitle() {
        StringBuilder title = new StringBuilder();
        PShowFileBase.StateEnum st = getDataObject().getState();
        if (U.in(st, PShowFileBase.StateEnum.CARD2, PShowFileBase.StateEnum.CARD1, PShowFileBase.StateEnum.ARCHIVE1, PShowFileBase.StateEnum.ARCHIVE2, PShowFileBase.StateEnum.VCTRL)) {
            title.append(getBundleString(String.format("VIEW.TITLE%s", st.getCode())));
        }

        AccountId acc = getDataObject().getAccountId();
        if (acc != null) {
            title.append(" ").append(getBundleString("VIEW.TITLE_ACC", acc.getAcc(), acc.getCur()));
        }

        String wt = getDataObject().getWhereTitle();
        if (wt != null) {
            // In state ALL the where title is used as is, with no leading space and no filter
            // template.
            if (st == PShowFileBase.StateEnum.ALL) {
                title.append(wt);
            } else {
                title.append(" ").append(getBundleString("VIEW.TITLE_FILTER", wt));
            }
        }

        if (acc == null && wt == null) {
            RootWindowUtil.setTitle(this, title.toString());
        } else {
            setTitle(title.toString());
        }
    }

    /**
     * Creates the state's options, fills them from saved preferences and applies the default sort.
     * A stored sort "X" reaches the sort button as "~X~".
     */
    private void initOptions() throws Exception {
        options = new POptions(getDataObject().getState());
        PreferencesWorker.load(getTaskContext(), options);
        ARTICLE855GK.setOrderBy("~" + options.getTrcDefaultSort() + "~");
    }

    /**
     * Positions are read before any column is removed. In the archive states the sum and
     * remaining-amount columns swap places: with MTRCLEFT at 3 and MTRCSUM at 4, removing both and
     * inserting SUM at 3 and then LEFT at 4 swaps them. Other states drop the archive date column.
     */
    private void initColumns() {
        int   i1 = XTRC.getColumns().indexOf(MTRCLEFT), i2 = XTRC.getColumns().indexOf(MTRCSUM);

        PShowFileBase.StateEnum st = getDataObject().getState();
        if (U.in(st, PShowFileBase.StateEnum.ARCHIVE1, PShowFileBase.StateEnum.ARCHIVE2)) {
            XTRC.getColumns().remove(MTRCLEFT);
            XTRC.getColumns().remove(MTRCSUM);
            XTRC.getColumns().add(i1, MTRCSUM);
            XTRC.getColumns().add(i2, MTRCLEFT);
        } else {
            XTRC.getColumns().remove(DTRCARCHIVE);
        }

        // Both the document number and remaining-amount columns are grayed for rows whose
        // CTRCSTATENC is "2".
        ITRCDOCNUM.setCellRenderer(this::suspendRenderer);

        MTRCLEFT.setCellRenderer(this::suspendRenderer);
        ITRCPRIORITY.setCellRenderer(this::priorityRenderer);
        
        // Colors the debit account cell from the value PostQueryLoader stored on the row.
        CTRCACCD.addColor(ColorizerUtil.createCellColorizer(PXTrc::getColorPayAcc));
    }

    /**
     * Fails at once when no data object was supplied.
     */
    @Override
    protected void init() throws Exception {
        setName("DOCUMENT");
        Objects.requireNonNull(getDataObject(), "Try ActionShowFile");

        // initTitle needs only the data object. initOptions must precede initDataSet, because
        // setDefaultWhere reads the view mode and the sort button order that initOptions sets.
        initTitle();
        initOptions();
        initDataSet();
        initColumns();

        // Binds the data set to the table. The filter is then enabled under the form and data set
        // names.
        DSFXAdapter<PXTrc> dsfx = DSFXAdapter.bind(dsXTrc, XTRC, null, true);
        dsfx.setEnableFilter(true, getName(), dsXTrc.getName());

        PShowFileBase.StateEnum st = getDataObject().getState();
        // The sum over marked rows uses the same amount the state puts first: the full sum for
        // archives, the remaining amount otherwise.
        String sumField = U.in(st, PShowFileBase.StateEnum.ARCHIVE1, PShowFileBase.StateEnum.ARCHIVE2) ? "MTRCSUM" : "MTRCLEFT";

        XTRC$MARK.init(XTRC.getDataSetAdapter());
        // The marked-row bar shows a count and a sum over the rows under the "TRC_MF" mark.
        XTRC$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, "TRC_MF", null);
        XTRC$MARK.addAggregator(sumField, AggrFuncEnum.SUM, AggregatorType.MARK, "TRC_MF", null);

        initToolBar();
        XTRC.setToolBar(toolBar);

        // Обработка стандартных событий
        if (U.in(st, PShowFileBase.StateEnum.CARD1, PShowFileBase.StateEnum.CARD2)) {
            // New documents can be created only in the card states. Create-by also works in the
            // archive states.
            XTRC.setAction(ActionFactory.ActionTypeEnum.CREATE, new TrcCreateActionHandler());
        }
        if (U.in(st, PShowFileBase.StateEnum.CARD1, PShowFileBase.StateEnum.CARD2, PShowFileBase.StateEnum.ARCHIVE1, PShowFileBase.StateEnum.ARCHIVE2)) {
            XTRC.setAction(ActionFactory.ActionTypeEnum.CREATE_BY, new TrcCreateByActionHandler());
        }
        XTRC.setAction(ActionFactory.ActionTypeEnum.VIEW, event -> doOperation(FormModeEnum.VM_SHOW));
        XTRC.setAction(ActionFactory.ActionTypeEnum.UPDATE, event -> doOperation(FormModeEnum.VM_EDIT));
        // Unlike view and update, deletion is handled by a separate handler bound to the table,
        // not by doOperation.
        XTRC.setAction(ActionFactory.ActionTypeEnum.DELETE, new TableViewXTrcDeleteActionHandler(XTRC).getEventHandler());
        XTRC.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());

        ContextMenuXTrcController.createContextMenuController(XTRC, ContextMenuXTrcController.class);
        lowerPaneController.init(dsfx, toolBar);

        // In both choice modes the yes/no button bar stays and no message panel is loaded. In
        // other modes the bar is swapped for the BomController panel.
        if (U.notIn(getDataObject().getFormMode(), FormModeEnum.VM_CHOICE, FormModeEnum.VM_CHOICE_MARKED)) {
            initBomController();
        }

        // The first query runs only when the data object asks for it. Otherwise the table stays
        // empty until a refresh.
        if (getDataObject().isExecuteQuery()) {
            doRefresh();
        }
    }

    /**
     * The yes/no bar is removed before the BomController layout is loaded into the same pane. Its
     * messages are then tied to this data set under the "CARD" name.
     */
    private void initBomController() throws Exception {
        bomPane.getChildren().remove(BAR$YESNO);
        bomController = ControllerUtil.load(BomController.class, bomPane);
        bomController.init(dsXTrc, "CARD", true);
    }

    /**
     * Empty table rows have no item, so the state reads as null and the cell gets the plain style.
     * The id is reset each time because JavaFX reuses cells for other rows.
     */
    private void suspendRenderer(JInvTableCell<PXTrc, ?> cell, Object val) {
        String nc = U.callIfNotNull(cell.getTableRow().getItem(), p -> p.getCTRCSTATENC());
        if ("2".equals(nc)) {
            cell.setId("pdoc-gray-style");
        } else {
            cell.setId("");
        }
    }

    /**
     * Any non-null CNALFLAG marks the priority cell in magenta, whatever its value.
     */
    private void priorityRenderer(JInvTableCell<PXTrc, ?> cell, Object val) {
        String nf = U.callIfNotNull(cell.getTableRow().getItem(), p -> p.getCNALFLAG());
        if (nf != null) {
            cell.setId("pdoc-magenta-style");
        } else {
            cell.setId("");
        }
    }

    private void doRefresh() {
        doRefresh(null);
    }

    /**
     * afterExec, which may be null, is handed to the table's query run.
     */
    protected void doRefresh(BiConsumer<Boolean, Throwable> afterExec) {
        XTRC.executeQuery(afterExec);
    }

    /**
     * The toolbar is rebuilt from the state. Every state gets print, standard actions, PBNP, copy
     * and data audit. Transition buttons appear per state: analyze, cancel/accept, back/write-off,
     * archive rollback, affirm, status change, group change and options.
     */
    private void initToolBar() {
        toolBar.setMultipleUse(true);
        PShowFileBase.StateEnum state = getDataObject().getState();

        toolBar.getItems().add(KostRep.newPrintMenuButton(
                new ActionPrintOracleReportTrcDoc(dsXTrc, state),
                new ActionPrintTrcDoc(dsXTrc),
                new ActionPrintMarkedList(201000 + state.getCode(), dsXTrc, "TRC_MF")));
        
        if (U.in(state, PShowFileBase.StateEnum.CARD1, PShowFileBase.StateEnum.CARD2, PShowFileBase.StateEnum.ARCHIVE1, PShowFileBase.StateEnum.ARCHIVE2)) {
            toolBar.setStandartActions(ActionFactory.ActionTypeEnum.CREATE, ActionFactory.ActionTypeEnum.CREATE_BY, ActionFactory.ActionTypeEnum.VIEW,
                    ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE);
        } else {
            toolBar.setStandartActions(ActionFactory.ActionTypeEnum.CREATE, ActionFactory.ActionTypeEnum.VIEW,
                    ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE);
        }

        // CARD 1, CARD 2
        if (U.in(state, PShowFileBase.StateEnum.CARD2, PShowFileBase.StateEnum.CARD1)) {
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_recycle, "cdident", event -> analyze(event), getBundleString("TOOLTIP.ANALYZE")));
        }

        // CARD 1
        if (state == PShowFileBase.StateEnum.CARD1) {
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", new WriteOffActionHandler(WriteOffModeEnum.CANCEL, XTRC), getBundleString("TOOLTIP.CANCEL")));
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", new WriteOffActionHandler(WriteOffModeEnum.ACCEPT, XTRC), getBundleString("TOOLTIP.ACCEPT")));
        }
        // CARD 2
        if (state == PShowFileBase.StateEnum.CARD2) {
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", new WriteOffActionHandler(WriteOffModeEnum.BACK, XTRC), getBundleString("TOOLTIP.BACK")));
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", new WriteOffActionHandler(WriteOffModeEnum.WRITEOFF, XTRC), getBundleString("TOOLTIP.WRITEOFF")));
        }
        // ARCHIVE 1,2
        if (U.in(state, PShowFileBase.StateEnum.ARCHIVE1, PShowFileBase.StateEnum.ARCHIVE2)) {
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", new RollBackArchiveActionHandler(XTRC), getBundleString("TOOLTIP.ROLLBACK_ARCHIVE")));
        }
        // ERROR
        if (state == PShowFileBase.StateEnum.VCTRL && getFormMode() != FormModeEnum.VM_CHOICE) {
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", event -> affirm(event), getBundleString("TOOLTIP.AFFIRM")));
        }
        // CARD 1, CARD 2
        if (U.in(state, PShowFileBase.StateEnum.CARD2, PShowFileBase.StateEnum.CARD1)) {
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_hourglass_half, "ftc_go", event -> statNew(event), getBundleString("TOOLTIP.STAT_NEW")));
        }
        // ALL STATES
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_paper_plane_o, "dm2_nils", event -> niPbnp(event), getBundleString("TOOLTIP.NI_PBNP")));
        if (U.in(state, PShowFileBase.StateEnum.CARD2, PShowFileBase.StateEnum.CARD1, PShowFileBase.StateEnum.VCTRL)) {
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_indent, "replace", event -> chngGrp(event), getBundleString("TOOLTIP.CHNG_GRP")));
        }
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_copy, "copy", event -> copy2dp(event), getBundleString("TOOLTIP.COPY2DP")));

        // The IDSmr change button appears only when the data object allows it. After a change,
        // actionChangeIDSmr rebuilds the title and requeries.
        if (getDataObject().isAllowChangeIdSmr()) {
            toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmr(this::actionChangeIDSmr)));
        }
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionAuDataView(p -> p.setTableName("trc"))));

        if (U.in(getDataObject().getState(), PShowFileBase.StateEnum.CARD1, PShowFileBase.StateEnum.CARD2)) {
            toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_cog, "commit", new EditOptionsHandler(), getBundleString("TOOLTIP.CONFIG")));
        }
    }

    /**
     * Callback for dialogs that processed marked rows. On OK the whole query reruns; otherwise
     * only the current row's dependent data is refreshed.
     */
    private void postMarkedProcForm(FormReturnEnum ok, JInvFXFormController<? extends Object> ctrl) {
        if (ok == FormReturnEnum.RET_OK) {
            doRefresh();
        } else {
            dsXTrc.refreshCurrentDependentData();
        }
    }

    /**
     * Does nothing when no rows are marked. The dialog gets the marker, the registration date from
     * options and the table's current ordering.
     */
    private void affirm(ActionEvent ev) {
        if (PDocUtl.isHaveMarked(XTRC)) {
            PAffirm pa = new PAffirm();
            pa.setMarkerId(dsXTrc.getMarkerID());
            pa.setDateType(new POperationDateType(getOptions().getDateReg()));
            pa.setOrderBy(dsXTrc.getCompletedOrderBy());

            new FXFormLauncher(getTaskContext(), getViewContext(), EditAffirmController.class)
                    .dataObject(pa)
                    .dialogMode(FormModeEnum.VM_INS)
                    .callback(this::postMarkedProcForm)
                    .doModal();
        }
    }

    private void chngGrp(ActionEvent ev) {
        if (PDocUtl.isHaveMarked(XTRC)) {
            PChangeAttr pca = new PChangeAttr();
            pca.setMarkerId(dsXTrc.getMarkerID());

            new FXFormLauncher(getTaskContext(), getViewContext(), EditChangeAttrController.class)
                    .dataObject(pca)
                    .dialogMode(FormModeEnum.VM_INS)
                    .callback(this::postMarkedProcForm)
                    .modal(true)
                    .show();
        }
    }

    /**
     * Needs marked rows and a yes answer. The server procedure runs in parallel, and its callback
     * shows the count returned under "ok".
     */
    private void copy2dp(ActionEvent ev) {
        if (PDocUtl.isHaveMarked(XTRC) && Alerts.yesNo(this, getBundleString("MESSAGE.COPY2DP_QUESTION"))) {
            new ParamMap()
                    .add("MarkerId", dsXTrc.getMarkerID())
                    .execParallel(this, "CARD.Copy2DP", pm -> {
                        // в режимах выбора панель сообщений не создаётся
                        if (bomController != null) {
                            bomController.refreshBomMessage();
                        }
                        Alerts.info(ViewXTrcController.this, getBundleString("MESSAGE.COPY2DP_HEADER", pm.getLong("ok")));
                    });
        }
    }

    /**
     * Unlike the other mark actions, this one does not require marks: it creates a marker if
     * needed. It also sends the full where clause and order, so the server can work on the same
     * rows the table shows. After the long operation, the table is requeried and the "ok" count is
     * shown.
     */
    private void analyze(ActionEvent ev) {
        try {
            new ParamMap()
                    .add("DateReg", getOptions().getDateReg())
                    .add("State", getDataObject().getState().getCode())
                    .add("MarkerId", dsXTrc.getOrCreateMarkerID())
                    .add("Where", dsXTrc.getCompletedWherePredicat())
                    .add("OrderBy", dsXTrc.getCompletedOrderBy())
                    .execLongOps(this, "CARD.Analyze", pm -> {
                        doRefresh();
                        Alerts.info(ViewXTrcController.this, getBundleString("MESSAGE.ANALYZE_TITLE"), getBundleString("MESSAGE.ANALYZE_HEADER", pm.getLong("ok")));
                    });

        } catch (DataSetException ex) {
            handleException(ex);
        }
    }

    private void statNew(ActionEvent ev) {
        if (!PDocUtl.isHaveMarked(XTRC)) {
            return;
        }

        PStatNew p = new PStatNew();
        p.setMarkerId(dsXTrc.getMarkerID());
        p.setD_STAT(getOptions().getDateReg());
        // The new state "2" is the one suspendRenderer shows in gray. The dialog also receives the
        // view's state as an init property.
        p.setCSTATENC("2");

        ParamMap pm = new ParamMap().add(EditStatNewController.Parameters.STATE.name(), getDataObject().getState());
        new FXFormLauncher(this, EditStatNewController.class)
                .dataObject(p)
                .initProperties(pm)
                .dialogMode(FormModeEnum.VM_INS)
                .callback(this::postMarkedProcForm)
                .modal(true)
                .show();
    }

    private void niPbnp(ActionEvent ev) {
        if (!PDocUtl.isHaveMarked(XTRC)) {
            return;
        }

        // The marker id is read from the table's data set adapter and passed under "id_marker2".
        ParamMap pm = new ParamMap().add("id_marker2", XTRC.getDataSetAdapter().getMarkerID());
        new FXFormLauncher(this, EditPbnpController.class).initProperties(pm).doModal();
    }

    /**
     * The IDSmr change can affect the title and the rows shown, so both are rebuilt. Marks are
     * cleared before the requery.
     */
    private void actionChangeIDSmr(PVSmr p) {
        initTitle();
        XTRC.getDataSetAdapter().clearMark();
        doRefresh();
    }

    /**
     * Needs a current row. Insert mode is ignored here, so only show and edit open the document
     * form.
     */
    private void doOperation(FormModeEnum mode) {
        if (dsXTrc.getCurrentRow() == null) {
            return;
        }
        if (mode == FormModeEnum.VM_INS) {
            return;
        }

        PForm p = new PForm(dsXTrc.getCurrentRow().getTrcId());
        new FXFormLauncher(getTaskContext(), getViewContext(), EditFormController.class)
                .dataObject(p)
                .dialogMode(mode)
                .callback(this::doOperationResult)
                .modal(true)
                .show();
    }

    /**
     * After an edit, only the current row is reread from the database. After a delete in the form,
     * the row is dropped from the data set without a requery. Focus returns to the table either
     * way.
     */
    private void doOperationResult(FormReturnEnum ok, JInvFXFormController<PForm> dctl) {
        if (FormReturnEnum.RET_OK == ok) {
            if (dctl.getFormMode() == FormModeEnum.VM_EDIT) {
                try {
                    dsXTrc.refreshCurrentRowFromDB(true);
                } catch (DataSetException ex) {
                    handleException(ex);
                }
            } else if (dctl.getFormMode() == FormModeEnum.VM_DEL) {
                dsXTrc.removeCurrentRow();
            }
        }

        XTRC.requestFocus();
    }

    /**
     * In marked-choice mode with OK, a marker the form created is handed to the caller through the
     * data object.
     */
    @Override
    protected void onCloseWindow() {
        super.onCloseWindow();

        if (getDataObject().getMarkerId() == null
                && getDataObject().getFormMode() == FormModeEnum.VM_CHOICE_MARKED
                && returnProperty.getValue() == FormReturnEnum.RET_OK) {
            getDataObject().setMarkerId(dsXTrc.getMarkerID());
        }
    }

    /**
     * Clears the marker only when the form created it itself. If the marker was already copied
     * into the data object, the check treats it as supplied and leaves it.
     */
    protected void closeResources() throws SQLExpressionException {
        if (getDataObject().getMarkerId() == null && dsXTrc.getMarkerID() != null) {
            KostRepUtil.ClearMrk(getTaskContext(), dsXTrc.getMarkerID());
        }
    }

    /**
     * Marked-choice closes with OK only when something is marked. Single choice needs a current
     * row, whose document id goes back through the data object. Any other mode refuses OK.
     */
    @Override
    protected boolean onOK() {
        if (getDataObject().getFormMode() == FormModeEnum.VM_CHOICE_MARKED) {
            return PDocUtl.isHaveMarked(XTRC);
        } else if (dsXTrc.getCurrentRow() != null && getDataObject().getFormMode() == FormModeEnum.VM_CHOICE) {
            getDataObject().setTrcId(dsXTrc.getCurrentRow().getTrcId());
            return true;
        }
        return false;
    }

    /**
     * Opens the options dialog. CARD1 uses EditOptions1Controller and every other state uses
     * EditOptions2Controller, each given a POptionsCommon built from the current options. The
     * layout and bundle are loaded from the chosen controller class.
     */
    private class EditOptionsHandler implements EventHandler<ActionEvent> {

        @Override
        public void handle(ActionEvent event) {
            POptionsCommon poa;
            Class<? extends JInvFXFormController<? extends POptionsCommon>> ctrl;
            if (getDataObject().getState() == PShowFileBase.StateEnum.CARD1) {
                poa = POptionsCommon.create(getOptions());
                ctrl = EditOptions1Controller.class;
            } else {
                poa = POptionsCommon.create(getOptions());
                ctrl = EditOptions2Controller.class;
            }

            new FXFormLauncher(getTaskContext(), getViewContext(), getSceneFileName(ctrl))
                    .bundle(getResourceBundle(ctrl))
                    .dataObject(poa)
                    .dialogMode(FormModeEnum.VM_INS)
                    .callback(this::postOptions)
                    .doModal();
        }

        /**
         * On OK the registration date is always taken over. The filter is rebuilt and the query
         * rerun only when the view mode actually changed.
         */
        private void postOptions(FormReturnEnum ok, JInvFXFormController<POptionsCommon> ctrl) {
            if (ok == FormReturnEnum.RET_OK) {
                getOptions().setDateReg(ctrl.getDataObject().getDateReg());

                String vm = ctrl.getDataObject().getViewMode();
                if (!Objects.equals(getOptions().getViewMode(), vm)) {
                    getOptions().setViewMode(vm);
                    setDefaultWhere();
                    doRefresh();
                }
            }
        }
    }
}
