/*
 * Shows payment documents of the dp_doc table in a grid and lets the user mark, process, convert,
 * archive, print and pick them. The form's PShowDpDoc data object drives the setup: its document
 * type, id, account, filter and marker shape the data set's predicate and parameters, and its form
 * mode decides which actions and return values apply. init() builds the pieces in order: title,
 * data set, table binding, painting, mark aggregators, type selector, toolbar, actions, and an
 * optional first query. After each fetch, PostQueryLoader loads the hold sums and payer-account
 * colours that the cell renderers read. The data set's marker ID is shared by marking, analysis,
 * conversion, printing and the close logic.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.stringconverter.DataSetStringConverter;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.ColorizerUtil;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.bicomp.util.UserPostQuery;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.DataSetRowEvent;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IIDMarkable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionPrintMarkedList;
import ru.dorrara.fxpdoc.kostrep.ActionPrintDpDocDoc;
import ru.dorrara.fxpdoc.kostrep.ActionPrintOracleReportDpDocDoc;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.util.PdocTableStyle;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

public class ViewDpXdocController extends JInvFXFormController<PShowDpDoc> {
    @FXML
    private JInvTable<PDpXdoc> DP_XDOC;

    @FXML
    private JInvTableColumn<PDpXdoc, BigDecimal> MSUMM;
    @FXML
    private JInvTableColumn<PDpXdoc, Long> IDOCNUM;
    @FXML
    private JInvTableColumn<PDpXdoc, Long> IPRIORITY;
    @FXML
    private JInvTableColumn<PDpXdoc, String> CPAYERACC;


    /**
     * Footer bar that shows aggregates over the marked rows. Its aggregators are registered in
     * init() and read back by toExtPay().
     */
    @FXML
    private DSInfoBar DP_XDOC$MARK;

    @FXML
    private JInvToolBar toolBar;

    @FXML
    private ButtonBar BAR$YESNO;

    /**
     * Holds document type ids. Long.MIN_VALUE is an extra empty entry that stands for every type
     * except the archive.
     */
    @FXML
    private JInvComboBoxSimple<Long> controlTypeDoc;

    @FXML
    private StackPane bomPane;

    @FXML
    private ViewDpXdocLowerPaneController lowerPaneController;

    /**
     * Single data set behind the grid, the BOM pane, the print actions and the marker operations,
     * so all of them see the same rows and marks.
     */
    private final XXIDataSet<PDpXdoc> dsDpXdoc = new XXIDataSet<>();

    /**
     * Type id that switches the form into archive mode. The default listing leaves it out.
     */
    public static final Long TYPEDOC_ARCHIVE = 99L;


    /**
     * Таблицу красим следующим образом:
     * - Сумма документа с направлением "S" - бирюзовым
     * - Номер документа, если есть сумма холда, и приоритет, если задан признак CNALFLAG - пурпурным
     * - Счет плательщика окрашивается цветом, загруженным для строки после выборки
     */
    private void initTablePainting() {
        // The renderers below only set cell ids such as pdoc-cyan-style, so their look depends on
        // the rules added here.
        DP_XDOC.getStylesheets().add(PdocTableStyle.getStylesheet());

        MSUMM.setCellRenderer(new SumCellRenderer());
        IDOCNUM.setCellRenderer(new DocNumCellRenderer());
        IPRIORITY.setCellRenderer(new PriorityCellRenderer());

        // The colour comes from colorPayAcc, which PostQueryLoader fills after each fetch, so a
        // row has no colour until that call has run.
        CPAYERACC.addColor(ColorizerUtil.createCellColorizer(PDpXdoc::getColorPayAcc));
    }

    /**
     * Removes BAR$YESNO from bomPane before loading BomController into the same pane. The
     * controller is then bound to dsDpXdoc under the table name DP_DOC.
     */
    private void initBomController() throws Exception {
        //убираем лишние кнопки
        bomPane.getChildren().remove(BAR$YESNO);

        BomController bomController = ControllerUtil.load(BomController.class, bomPane);
        bomController.init(dsDpXdoc, "DP_DOC", true);
    }

    private void doRefresh() {
        doRefresh(null);
    }

    /**
     * afterExec may be null, as the no-argument overload passes. When given, it is passed on to
     * the table's query call.
     */
    protected void doRefresh(final BiConsumer<Boolean, Throwable> afterExec) {
        DP_XDOC.executeQuery(afterExec);
    }

    /**
     * Long.equals returns false for a null type, so a form opened without a type is never in
     * archive mode.
     */
    protected boolean isArchiveMode() {
        return TYPEDOC_ARCHIVE.equals(getDataObject().getTypeDoc());
    }

    private void initDataSet() throws Exception {
        dsDpXdoc.setTaskContext(getTaskContext());
        dsDpXdoc.setRowClass(PDpXdoc.class);
        dsDpXdoc.setOptimizerHint("+ FIRST_ROWS");

        // Builds the WHERE predicate from the data object. For example, with no type, id 5 and an
        // account, the predicate becomes the DECODE/LNNVL clause, then AND ID = 5, then the two
        // account binds.
        StringBuilder wp = new StringBuilder("");
        if (getDataObject().getTypeDoc() != null) {
            wp.append("IDDocType = :Type_Doc");
            // Only this one type is listed. The parameter is bound, not inlined.
            dsDpXdoc.setParameter("Type_Doc", getDataObject().getTypeDoc());
        } else {
            // With a null :Type_Doc, NVL yields IDDocType itself, and Oracle's DECODE treats two
            // nulls as equal, so every row matches. LNNVL(IDDocType=99) is true when the
            // comparison is false or unknown, so archive rows drop out and null types stay.
            // Keeping :Type_Doc in the text lets changeTypeDocControl narrow to one type later by
            // rebinding the parameter, without rebuilding the predicate.
            wp.append("DECODE (IDDocType, NVL (:Type_Doc, IDDocType), 1, 0) = 1 AND LNNVL (IDDocType=").append(TYPEDOC_ARCHIVE).append(")");
            dsDpXdoc.setParameter("Type_Doc", null);
        }

        if (getDataObject().getId() != null) {
            // The id is inserted as a literal rather than a bind, and only when an id was passed.
            wp.append(String.format(" AND ID = %s", getDataObject().getId()));
        }

        AccountId acc = getDataObject().getAccountId();
        if (acc != null) {
            // Both the account number and its currency must match.
            wp.append(" AND cPayerAcc = :Payer_Acc AND cPayerCur = :Payer_Cur"); //TODO Симулировать конкатинацию
            dsDpXdoc.setParameter("Payer_Acc", acc.getAcc());
            dsDpXdoc.setParameter("Payer_Cur", acc.getCur());
        }

        dsDpXdoc.setWherePredicat(wp.toString());


        if (getDataObject().getWhere() != null) {
            dsDpXdoc.setFilter(getDataObject().getWhere(), getDataObject().isRestrictWhere(), true);
        }

        if (getDataObject().getMarkerId() != null) {
            // A marker passed in from outside is reused, and closeResources then leaves it alone.
            dsDpXdoc.setMarkerID(getDataObject().getMarkerId());
        }

        // Auto filter is enabled only when nothing else narrows the listing: no where filter, id
        // or account, and the type is not 99. For example, opening with type 99 or with an account
        // keeps it off.
        if (getDataObject().getWhere() == null
                && getDataObject().getId() == null
                && getDataObject().getAccountId() == null
                && (getDataObject().getTypeDoc() == null || getDataObject().getTypeDoc().longValue() != TYPEDOC_ARCHIVE)) {
            dsDpXdoc.setEnableAutoFilter(true);
        }
        // Runs after each fetch to load the per-row painting data.
        dsDpXdoc.addRowListener(new PostQueryLoader());
    }

    /**
     * Called from init() and again after the IDSmr change, so it rebuilds the title from scratch
     * each time.
     */
    private void initTitle() {
        // быстрый хак, надо поддерживать список параметров
        StringBuilder title = new StringBuilder();
        if (isArchiveMode())
            title.append(getBundleString("VIEW.TITLE_99"));
        else
            title.append(getBundleString("VIEW.TITLE"));

        AccountId acc = getDataObject().getAccountId();
        if (acc != null) {
            title.append(" ").append(getBundleString("VIEW.TITLE_ACC", acc.getAcc(), acc.getCur()));
        }

        String wt = getDataObject().getWhereTitle();
        if (wt != null) {
            title.append(" ").append(getBundleString("VIEW.TITLE_FILTER", wt));
        }

        //Если окно покрывает весь экран то имя окна это имя рута
        //если нет то это имя заголовка и оно не совпадает с именем рута
        if (acc == null && wt == null) {
            // Without an account or filter the form is the plain listing, so the root window takes
            // the title.
            RootWindowUtil.setTitle(this, title.toString());
        } else {
            setTitle(title.toString());
        }
    }

    @Override
    protected void init() throws Exception {
        // The name is reused below by getName() as the key for the grid's filter settings.
        setName("DP_DOC");
        Objects.requireNonNull(getDataObject(), "Try ActionShowDpDoc"); // сейчас все что сообщить пользователю если не  правильно вызвана

        initTitle();

        initDataSet();

        // The binding must come before DP_XDOC$MARK.init and lowerPaneController.init, which use
        // the adapter and dsfx it creates.
        DSFXAdapter<PDpXdoc> dsfx = DSFXAdapter.bind(dsDpXdoc, DP_XDOC, null, true);

        initTablePainting();

        dsfx.setEnableFilter(true, getName(), "DP_XDOC");

        DP_XDOC$MARK.init(DP_XDOC.getDataSetAdapter());
        // Column "1" counts the marked rows, and MSUMM sums their amounts. toExtPay reads the "1"
        // aggregator for its confirmation text.
        DP_XDOC$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, "DP_DOC_MF", null);
        DP_XDOC$MARK.addAggregator("MSUMM", AggrFuncEnum.SUM, AggregatorType.MARK, "DP_DOC_MF", null);

        initTypeDocControl();
        initToolBar();

        DP_XDOC.setToolBar(toolBar);

        // In archive mode no create, view, update or delete handlers are registered. Refresh is
        // registered in every mode.
        if (!isArchiveMode()) {
            DP_XDOC.setAction(ActionTypeEnum.CREATE, new DpDocCreateActionHandler());
            DP_XDOC.setAction(ActionTypeEnum.CREATE_BY, new DpDocCreateByActionHandler());
            DP_XDOC.setAction(ActionTypeEnum.VIEW, new DpDocViewActionHandler());
            DP_XDOC.setAction(ActionTypeEnum.UPDATE, new DpDocUpdateActionHandler());
            DP_XDOC.setAction(ActionTypeEnum.DELETE, new TableViewDpXdocDeleteActionHelper(DP_XDOC).getEventHandler());
        }

        DP_XDOC.setAction(ActionTypeEnum.REFRESH, event -> doRefresh());

        ContextMenuDpXdocController.createContextMenuController(DP_XDOC, ContextMenuDpXdocController.class);
        lowerPaneController.init(dsfx, toolBar);

        // The BOM pane is set up only when the form is not opened to pick documents.
        if (U.notIn(getDataObject().getFormMode(),
                FormModeEnum.VM_CHOICE,
                FormModeEnum.VM_CHOICE_MARKED))
            initBomController();

        // Without this flag the grid stays empty until the user refreshes.
        if (getDataObject().isExecuteQuery())
            doRefresh();
    }

    private void initToolBar() {
        // Adds a print menu with three print actions over the same data set. The cast through the
        // raw XXIDataSet makes it fit the wildcard-typed constructor.
        toolBar.getItems().add(KostRep.newPrintMenuButton(
                new ActionPrintOracleReportDpDocDoc((XXIDataSet<? extends IIDMarkable>) (XXIDataSet) dsDpXdoc),
                new ActionPrintDpDocDoc(dsDpXdoc),
                new ActionPrintMarkedList(216001L, dsDpXdoc, "DP_DOC_MF")));

        // Processing, conversion and archiving buttons exist only outside archive mode.
        if (!isArchiveMode()) {
            toolBar.setStandartActions(
                    ActionTypeEnum.CREATE,
                    ActionTypeEnum.CREATE_BY,
                    ActionTypeEnum.VIEW,
                    ActionTypeEnum.UPDATE,
                    ActionTypeEnum.DELETE);

            toolBar.getItems().add(
                    ActionFactory.createButton(FontAwesome.fa_recycle, "cdident", event -> analyze((ActionEvent) event),
                            getBundleString("TOOLTIP.ANALYZE"))
            );

            toolBar.getItems().add(
                    ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", new DpProcessActionHandler(DP_XDOC),
                            getBundleString("TOOLTIP.DP_PROCESS")
                    )
            );

            toolBar.getItems().add(
                    ActionFactory.createButton(FontAwesome.fa_indent, "replace", event -> chngGrp((ActionEvent) event),
                            getBundleString("TOOLTIP.CHNG_GRP"))
            );

            toolBar.getItems().add(
                    ActionFactory.createButton(FontAwesome.fa_copy, "copy", new MoveToArchActionHandler(DP_XDOC),
                            getBundleString("TOOLTIP.TO_ARCH")));

            toolBar.getItems().add(
                    ActionFactory.createButton(FontAwesome.fa_language, "dm2_a2b", event -> toExtPay((ActionEvent) event),
                            getBundleString("TOOLTIP.TO_EXTPAY"))
            );

            toolBar.getItems().add(
                    ActionFactory.createButton(FontAwesome.fa_sliders, "open", new DpParamActionHandler(DP_XDOC),
                            getBundleString("TOOLTIP.DP_PARAM"))
            );
        }

        // The callback actionChangeIDSmr rebuilds the title and requeries.
        if (getDataObject().isAllowChangeIdSmr())
            toolBar.getItems().add(new JInvButtonBiCompAction((ActionBiComp) new ActionChangeIDSmr(this::actionChangeIDSmr)));

        // Audit view is fixed to the dp_doc table.
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionAuDataView(param -> param.setTableName("dp_doc"))));
    }

    private void initTypeDocControl() throws DataSetException {
        // The type combo and the archive button live in the toolbar that encloses controlTypeDoc.
        JInvToolBar tb = (JInvToolBar) ParentUtil.getParent(controlTypeDoc, JInvToolBar.class);

        // In archive mode the whole toolbar is emptied, combo included, and no type list is
        // loaded.
        if (isArchiveMode()) {
            //  КОСТЫЛЬ - ОЧИСТКА ПАНЕЛИ
            tb.getItems().clear();
            return;
        }

        // Lists either just the requested type or every type except 99, the same set the grid
        // predicate allows.
        String where;
        if (getDataObject().getTypeDoc() != null)
            where = String.format("IDType=%d", getDataObject().getTypeDoc());
        else
            where = String.format("IDType!=%d", TYPEDOC_ARCHIVE);

        SQLDataSet<PDpDocType> ds = populateDataSet(PDpDocType.class, null, where, null, 2);

        // Maps each type row to its IDTYPE and shows it as "id - description", e.g. "7 - "
        // followed by that type's description.
        DataSetStringConverter<PDpDocType, Long> sc =
                new DataSetStringConverter<>(
                        ds,
                        PDpDocType::getIDTYPE,
                        p -> String.format("%d - %s", p.getIDTYPE(), p.getCDESCRIPTION()));

        if (getDataObject().getTypeDoc() != null) {
            sc.apply(controlTypeDoc);
            controlTypeDoc.setValue(getDataObject().getTypeDoc());
        } else {
            // Adds the empty Long.MIN_VALUE entry and selects it, meaning all non-archive types.
            sc.apply(controlTypeDoc, Long.MIN_VALUE, "");
            controlTypeDoc.setValue(Long.MIN_VALUE);// TODO А какое здесь правильное значение для ИД до после идет после 99  ?
        }

        controlTypeDoc.setOnAction(event -> changeTypeDocControl((ActionEvent) event));

        tb.getItems().add(ActionFactory.createButton(FontAwesome.fa_archive, "bag",
                event -> archive((ActionEvent) event),
                getBundleString("TOOLTIP.ARCHIVE")));
    }

    private void changeTypeDocControl(ActionEvent ev) {
        Long newValue = controlTypeDoc.getValue();
        // Long.MIN_VALUE becomes a null Type_Doc, which the DECODE predicate reads as any type
        // except 99.
        dsDpXdoc.setParameter("Type_Doc", (newValue == Long.MIN_VALUE) ? null : newValue); // TODO А какое здесь правильное значение что бы выбрать все ?
        // Marks are cleared before the requery, so no marks are kept from the previous type's
        // rows.
        DP_XDOC.getDataSetAdapter().clearMark();
        doRefresh();
        //Красивее чем форвардить фокус в грид, т.к. отрабатывает поинтер и грид становится в фокусе
        DP_XDOC.requestFocus();
    }

    private void archive(ActionEvent ev) {
        // Opens a separate archive-mode view of this form.
        PDpXdocMain.showViewDpXdoc99(getViewContext(), null, getInitProperties());
    }

    private void analyze(ActionEvent ev) {
        // Opens the options dialog modally in edit mode. doAnalyze runs when it closes.
        new FXFormLauncher(this, EditOptionsAnalyzeController.class)
                .dialogMode(FormModeEnum.VM_EDIT)
                .callback(this::doAnalyze)
                .doModal();
    }

    //TODO Может по хорошему надо продемонстрировать его в работе?
    private void doAnalyze(FormReturnEnum ok, JInvFXFormController<POptionsAnalyze> ctrl) {
        // Nothing is sent unless the dialog closed with OK.
        if (ok != FormReturnEnum.RET_OK) return;
        ParamMap pm = new ParamMap();
        // getOrCreateMarkerID makes sure a marker exists before its id is passed on.
        pm.add("ID_Marker", dsDpXdoc.getOrCreateMarkerID());
        pm.add("DSOrderBy", dsDpXdoc.getOrderBy());
        try {
            // If the full predicate cannot be built, the error is handled and Analyze is not
            // started.
            pm.add("DSWhere", dsDpXdoc.getCompletedWherePredicat());
        } catch (DataSetException ex) {
            handleException(ex);
            return;
        }
        // The dialog's option fields are added next to the marker, order and where parameters.
        pm.putPojo(ctrl.getDataObject());

        pm.execLongOps(this, "Analyze",
                map -> {
                    // чет пока не архитектурное решение в голову ничего не приходит
                    Alerts.info(this, getBundleString("MESSAGE.ANALYZE", map.getIntValue("CntDoc")));
                    // Shows CntDoc from the result map, then requeries so the grid reflects the
                    // analysis.
                    doRefresh();
                });
    }

    private void chngGrp(ActionEvent ev) {
        // Stops when PDocUtl.isHaveMarked reports no marked rows.
        if (!PDocUtl.isHaveMarked(DP_XDOC)) return;
        PChangeAttr pca = new PChangeAttr();
        pca.setMarkerId(dsDpXdoc.getMarkerID());
        pca.setERASE_MARKS("N"); //да мы можем разделить по паре граппировок
        // The dialog opens in insert mode on the current marker. postMarkedProcForm refreshes
        // afterwards.
        new FXFormLauncher(this, EditChangeAttrController.class)
                .dataObject(pca)
                .dialogMode(FormModeEnum.VM_INS)
                .callback(this::postMarkedProcForm)
                .doModal();
    }

    private void toExtPay(ActionEvent ev) {
        if (!PDocUtl.isHaveMarked(DP_XDOC)) return;
        // The question shows the marked count taken from the "1" aggregator.
        if (Alerts.yesNo(this,
                getBundleString("MESSAGE.CONVERT_TO_EXTPAY", DP_XDOC$MARK.getAggregatorValue(AggregatorType.MARK, "1")))) {
            // Converts the marked rows in parallel, keyed by the marker id. The callback reads the
            // converted count from "cnt".
            new ParamMap("ID_Marker", dsDpXdoc.getMarkerID())
                    .execParallel(this, "DP.ConvertMarked",
                            pm -> {
                                // When nothing was converted, only the current row's dependent
                                // data is refreshed and an error is shown. Otherwise the whole
                                // grid is requeried and the count reported.
                                if (pm.getIntValue("cnt") == 0) {
                                    dsDpXdoc.refreshCurrentDependentData(); // скорее всего без фильтра покажет выбранный
                                    Alerts.error(getViewContext(), getBundleString("MESSAGE.CONVERT_TO_EXTPAY_ZERO"));
                                } else {
                                    doRefresh();
                                    Alerts.info(getViewContext(), getBundleString("MESSAGE.CONVERT_TO_EXTPAY_CNT", pm.getIntValue("cnt")));
                                }
                            });
        }
    }


    /**
     * OK requeries the grid. Any other result refreshes only the current row's dependent data.
     */
    private void postMarkedProcForm(FormReturnEnum ok, JInvFXFormController<?> ctrl) {
        if (ok == FormReturnEnum.RET_OK)
            doRefresh();  //возможно мы сменили фильтр, фильтр поменялся -- значит релоадед
        else //если изменений не было обновим текущую строку (оказывается без этого контола переоткрывается и без закрытия окна!!!)
            dsDpXdoc.refreshCurrentDependentData();
    }

    /**
     * The PVSmr argument is not used. Title, marks and rows are all rebuilt.
     */
    private void actionChangeIDSmr(PVSmr p) {
        initTitle();
        DP_XDOC.getDataSetAdapter().clearMark();
        doRefresh();
    }

    @Override
    protected void onCloseWindow() {
        super.onCloseWindow();

        //Если работаем через маркировку то просто возвращаемое значение подложить сами не можем
        //Поэтому единственное что нам остается запомнить созданную маркировку -- и он вернется (носколько я понимаю) через wrappedResult
        if (getDataObject().getMarkerId() == null
                && getDataObject().getFormMode() == FormModeEnum.VM_CHOICE_MARKED
                && returnProperty.getValue() == FormReturnEnum.RET_OK) {
            getDataObject().setMarkerId(dsDpXdoc.getMarkerID());
        }
    }

    /**
     * Clears the marker only when this form created it. Once onCloseWindow has stored the marker
     * in the data object, this check sees it as passed in and leaves it for the caller.
     */
    protected void closeResources() throws SQLExpressionException {
        //Если маркер не был передан извне, значит он наш и удалить его мы можем
        if (getDataObject().getMarkerId() == null && dsDpXdoc.getMarkerID() != null) {
            KostRepUtil.ClearMrk(getTaskContext(), dsDpXdoc.getMarkerID());
        }
    }

    @Override
    protected boolean onOK() {
        // In marked-choice mode OK is allowed only when rows are marked.
        if (getDataObject().getFormMode() == FormModeEnum.VM_CHOICE_MARKED) {
            return PDocUtl.isHaveMarked(DP_XDOC);
        }

        //?? В принципе здесь не оч хорошо что он и как бы внутрении фокус имеет и как бы здесь посматривает
        //но наверное если завестись то можно реализовать паттерн EventBus
        if (dsDpXdoc.getCurrentRow() != null && getDataObject().getFormMode() == FormModeEnum.VM_CHOICE) {
            getDataObject().setId(dsDpXdoc.getCurrentRow().getID());
            return true;
        } else {
            return false;
        }
    }


    /**
     * Each event covers rows rowIndex to rowIndex+rowCount-1. For example, rowIndex 100 and
     * rowCount 50 gives rows 100 to 149. Their ids go to LoadPaintingData in one call, and the
     * result lists are applied by position, so hs.get(0) belongs to row 100.
     */
    private class PostQueryLoader extends UserPostQuery<PDpXdoc> {
        @Override
        public void handle(DataSetRowEvent<PDpXdoc> event) {
            List<Long> id = createIdList(event);
            ParamMap pm = loadData(id);
            List<BigDecimal> hs = pm.getList("TabHoldSum");
            List<String> cpa = pm.getList("TabColorPayAcc");
            for (int i = 0; i < event.getRowCount(); i++) {
                PDpXdoc p = event.getSource().getRow(i + event.getRowIndex());
                p.setHoldSum(hs.get(i));
                p.setColorPayAcc(cpa.get(i));
            }
        }

        private List<Long> createIdList(DataSetRowEvent<PDpXdoc> event) {
            List<Long> id = new ArrayList<>();
            for (int i = 0; i < event.getRowCount(); i++) {
                id.add(event.getSource().getRow(i + event.getRowIndex()).getID());
            }
            return id;
        }

        /**
         * The ids go under the key "id", and LoadPaintingData runs synchronously on this
         * controller. A SQLExpressionException is passed to handleException.
         */
        private ParamMap loadData(List<Long> id) {
            ParamMap pm = new ParamMap();
            pm.put("id", id);
            try {
                pm.exec(ViewDpXdocController.this, "LoadPaintingData");
            } catch (SQLExpressionException e) {
                handleException(e);
            }
            return pm;
        }
    }

    /**
     * Every renderer resets the id to "" on the else branch, because JavaFX reuses cells for other
     * rows and would otherwise keep the old colour.
     */
    private static class SumCellRenderer implements BiConsumer<JInvTableCell<PDpXdoc, BigDecimal>, BigDecimal> {
        @Override
        public void accept(JInvTableCell<PDpXdoc, BigDecimal> cell, BigDecimal val) {
            //  Бирюзовым все по суммам с направлением S
            PDpXdoc p = cell.getTableRow().getItem();
            if (p != null && "S".equals(p.getCDWAY()))
                cell.setId("pdoc-cyan-style");
            else
                cell.setId("");
        }
    }

    private static class DocNumCellRenderer implements BiConsumer<JInvTableCell<PDpXdoc, Long>, Long> {
        @Override
        public void accept(JInvTableCell<PDpXdoc, Long> cell, Long val) {
            //если есть ненулевая сумма холда показываем номер документа пурпурным
            PDpXdoc p = cell.getTableRow().getItem();
            // compareTo ignores scale, so a hold sum of 0.00 counts as zero and does not colour
            // the cell, unlike equals.
            if (p != null && p.getHoldSum() != null && p.getHoldSum().compareTo(BigDecimal.ZERO) != 0)
                cell.setId("pdoc-magenta-style");
            else
                cell.setId("");
        }
    }

    private static class PriorityCellRenderer implements BiConsumer<JInvTableCell<PDpXdoc, Long>, Long> {
        @Override
        public void accept(JInvTableCell<PDpXdoc, Long> cell, Long val) {
            //если задан признак CNALFLAG показываем приоритет пурпурным
            PDpXdoc p = cell.getTableRow().getItem();
            // Any non-null, non-empty CNALFLAG colours the priority cell.
            if (p != null && S.isNotNullOrEmpty(p.getCNALFLAG()))
                cell.setId("pdoc-magenta-style");
            else
                cell.setId("");
        }
    }
}
