/*
 * Lists transactions in a filterable, markable table backed by an XXIDataSet on the V_XPDOC alias,
 * and wires in the toolbar, context menu, lower pane and actions for creating, viewing, editing,
 * deleting, printing, signing and group changes. init configures the data set from the
 * PShowOperlist parameters, binds it to the table, adds the info bar aggregators, toolbar and
 * handlers, and runs the first query only at the end when asked. After rows are fetched,
 * PostQueryLoader fills each row's TRR and TRM ids, which DocNumCellRenderer uses to style the
 * document number. The form mode decides what OK yields: the current row's id in choice mode, or
 * the marker id in marked-choice mode. closeResources clears only a marker that the data object
 * did not supply.
 */
package ru.dorrara.fxpdoc.operlist;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.StackPane;

import javax.persistence.Table;

import ru.dorrara.bicomp.action.ActionChangeIDSmrList;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.bicomp.util.UserPostQuery;
import ru.dorrara.dataset.DataSetRowEvent;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.ID2Markable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvMenuButton;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxaud.action.ActionAuditTrn;
import ru.dorrara.fxpdoc.action.ActionShowSummary;
import ru.dorrara.fxpdoc.action.ActionSignTrn;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.util.PdocTableStyle;
import ru.dorrara.fxsf.bfaktinp.ActionMakeBfak;
import ru.dorrara.fxsf.bfaktinp.PMakeBfak;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.U;

/**
 * <p>Title: Список операций Документы ПП (РСУБД Oracle)</p>
 * <p>Description: Класс контроллер формы для операций с Документами ПП (РСУБД Oracle)</p>
 *
 */
public class ViewTrnController extends JInvFXFormController<PShowOperlist>
{

    /**
     * Bound to dsTable in init through a DSFXAdapter.
     */
    @FXML
    protected JInvTable<PTable> TABLE;
    @FXML
    private JInvToolBar toolBar;
    @FXML
    private DSInfoBar TABLE$MARK;
    @FXML
    private ButtonBar BAR$YESNO;
    @FXML
    private StackPane bomPane;
    /**
     * Initialised in init with the same adapter and toolbar as the table.
     */
    @FXML
    private ViewTrnLowerPaneController trnLowerPaneController;
    @FXML
    private JInvTableColumn<PTable, String> PARENT;
    @FXML
    private JInvTableColumn<PTable, Long> ITRNDOCNUM;
    //Источник данных таблицы ДокументыПП
    protected final XXIDataSet<PTable> dsTable = new XXIDataSet<PTable>();

    /**
     * Инициализация dsTable
     *
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private void initDataSet() throws Exception {
        dsTable.setTaskContext(getTaskContext());
        // The row class depends on isPartCurrentOnly, and getFromTable reads the @Table name from
        // whichever class is chosen here, so that class needs the annotation.
        dsTable.setRowClass(getDataObject().isPartCurrentOnly() ? PTrnPartCurrent.class : PTrn.class);
        dsTable.setQueryAlias("V_XPDOC");

        if (getDataObject().getTrnId() != null) {
            // For a transaction with number 42 and ANum 7 the predicates are iTrnNum=42 and then
            // iTrnANum=7; with a null ANum only the number condition is set.
            dsTable.setWherePredicat(String.format("iTrnNum=%d", getDataObject().getTrnId().getNum()));
            if (getDataObject().getTrnId().getANum() != null) {
                dsTable.setWherePredicat(String.format("iTrnANum=%d", getDataObject().getTrnId().getANum()), true);
            }
        }
        if (getDataObject().getWhere() != null) {
            // With restrictWhere the condition goes into the where predicate and the filter is set
            // to the always-true 1=1; otherwise the condition is applied as the filter.
            if (getDataObject().isRestrictWhere()) {
                dsTable.setWherePredicat(getDataObject().getWhere(), true);
                dsTable.setFilter("1=1", true, true);
            } else {
                dsTable.setFilter(getDataObject().getWhere(), true, true);
            }
        }
        if (getDataObject().getOrderBy() != null) {
            dsTable.setOrderBy(getDataObject().getOrderBy());
        }
        if (getDataObject().getMarkerId() != null) {
            dsTable.setMarkerID(getDataObject().getMarkerId());
        }
        // Registers PostQueryLoader so that each batch of fetched rows gets its TRR and TRM ids.
        dsTable.addRowListener(new PostQueryLoader());
    }

    protected String getFromTable() {
        // For a row class annotated with the table name X this returns "X V_XPDOC", the table name
        // followed by the alias set in initDataSet.
        return String.format("%s %s", ((Table) dsTable.getRowClass().getAnnotation(Table.class)).name(), "V_XPDOC");
    }

    @Override
    protected void init() throws Exception
    {
        setName("OPERLIST");
        // A missing data object is replaced by a default one, so the getDataObject calls that
        // follow never see null.
        if (getDataObject() == null) {
            setDataObject(new PShowOperlist());
        }
        if (getDataObject().getWhereTitle() == null) {
            RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
        } else {
            setTitle(getDataObject().getWhereTitle());
        }

        // The data set is fully configured before it is bound to the table below.
        initDataSet();

        DSFXAdapter<PTable> dsfx = DSFXAdapter.bind(dsTable, TABLE, null, true);
        dsfx.setEnableFilter(true, getName(), "TABLE");
        
        initTablePainting();

        //инициализация нижнего бара Документы ПП
        dsfx.initInfoBar(TABLE$MARK);
        // Both aggregators work over marked rows: one counts them, the other sums MTRNRSUM.
        TABLE$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, "TRN_MF", null);
        TABLE$MARK.addAggregator("MTRNRSUM", AggrFuncEnum.SUM, AggregatorType.MARK, "TRN_MF", null);

        initToolBar();

        TABLE.setToolBar(toolBar);

        TABLE.setAction(ActionTypeEnum.CREATE, new TrnCreateActionHandler());
        TABLE.setAction(ActionTypeEnum.CREATE_BY, new TrnCreateByActionHandler());
        TABLE.setAction(ActionTypeEnum.VIEW, new TrnViewActionHandler());
        TABLE.setAction(ActionTypeEnum.UPDATE, new TrnUpdateActionHandler());

        // DELETE gets a handler only when the data object allows it, even though initToolBar
        // always lists DELETE among the standard actions.
        if (getDataObject().isDeleteAllowed()) {
            TABLE.setAction(ActionTypeEnum.DELETE,
                    new TableViewTrnDeleteActionHelper<>(TABLE).getEventHandler());
        }

        TABLE.setAction(ActionTypeEnum.REFRESH, (ev) -> doRefresh());

        // The value argument is unused; the tooltip takes a supplier, so it reads the text of the
        // row's item rather than the cell value.
        PARENT.setCellRenderer((cell, value) -> {
            cell.setTooltip(new JInvTooltipValue(() -> Objects.toString(cell.getTableRow().getItem())));
        });

        ContextMenuTrnController.createContextMenuController(TABLE, ContextMenuTrnController.class);

        trnLowerPaneController.init(dsfx, toolBar);

        // The bom panel is set up only outside the two choice modes; in those modes BAR$YESNO
        // stays in bomPane.
        if (U.notIn(getDataObject().getFormMode(), AbstractBaseController.FormModeEnum.VM_CHOICE, AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED)) {
            initBomController();
        }

        // The first query runs last, after the renderers, handlers and lower pane are in place.
        if (getDataObject().isExecuteQuery()) {
            doRefresh();
        }
    }

    private void initBomController() throws Exception {
        // The yes/no bar is removed from bomPane before BomController is loaded into it.
        bomPane.getChildren().remove(BAR$YESNO);
        BomController bomController = ControllerUtil.load(BomController.class, bomPane);
        bomController.init(dsTable, "OPERLIST", true);
    }

    protected void doRefresh() {
        TABLE.executeQuery();
    }

    private void initToolBar() throws IOException
    {
        JInvMenuButton mb = KostRep.newPrintTrnMenuButton(dsTable, 200000L);
        mb.getItems().add(new SeparatorMenuItem());
        // The other-documents menu is appended to the print menu after a separator.
        mb.getItems().add(ControllerUtil.<MenuOtherDocController>load(MenuOtherDocController.class).getRoot());
        toolBar.getItems().add(mb);

        toolBar.setStandartActions(ActionTypeEnum.CREATE
                , ActionTypeEnum.CREATE_BY
                , ActionTypeEnum.VIEW
                , ActionTypeEnum.UPDATE
                , ActionTypeEnum.DELETE
        );

        toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowSummary.forTrn(dsTable)));

        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", new ReturnToRegisterActionHandler(TABLE),
                getBundleString("TOOLTIP.RETURN_TO_REGISTER")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_indent, "replace", (EventHandler<ActionEvent>)ev -> onChngGrp(ev),
                getBundleString("TOOLTIP.CHNG_GRP")));
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionMakeBfak(this::actionMakeBfak)));

        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionSignTrn(this::actionSignTrn)));
        
        MenuOptionsController mo = ControllerUtil.<MenuOptionsController>load(MenuOptionsController.class);
        toolBar.getItems().add(mo.getRoot());

        // The change-of-id button is added only when the data object allows it.
        if (getDataObject().isAllowChangeIdSmr()) {
            toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmrList(this::actionChangeIDSmrList)));
	}
	
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionAuditTrn()));
    }

    private void initTablePainting() {
        TABLE.getStylesheets().add(PdocTableStyle.getStylesheet());
        ITRNDOCNUM.setCellRenderer(new DocNumCellRenderer());
    }

    /**
     * Styles the document number cell by the row's loaded ids. TRM wins over TRR: with both set
     * the cell is cyan, with only TRR it is magenta. With neither, or with an empty row, the id is
     * cleared so that a reused cell loses its previous style.
     */
    static class DocNumCellRenderer implements BiConsumer<JInvTableCell<PTable, Long>, Long> {

        @Override
        public void accept(JInvTableCell<PTable, Long> cell, Long val) {
            PTable p = cell.getTableRow().getItem();

            if (p != null && p.getTrmId() != null) {
                cell.setId("pdoc-cyan-style");
            } else if (p != null && p.getTrrId() != null) {
                cell.setId("pdoc-magenta-style");   
            } else {
                cell.setId("");
            }
        }
    }
    
    /**
     * Функция диалога Групповое изменение атрибутов маркированных операций ПП.
     *
     * @param ev
     */
    private void onChngGrp(ActionEvent ev)
    {
        // The dialog opens only when the table has marked rows.
        if (!PDocUtl.isHaveMarked(TABLE)) {
            return;
        }
        PChangeAttr pca = new PChangeAttr();
        pca.setMarkerId(dsTable.getMarkerID());
        pca.setERASE_MARKS("N");

        new FXFormLauncher(this, EditChangeAttrController.class)
                .dataObject(pca)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .callback((ok, ctrl) -> {
                    if (ok == FormReturnEnum.RET_OK) {
                        doRefresh();
                    } else {
                        TABLE.getDataSetAdapter().refreshCurrentRowFromDB(true);
                    }
                })
                .doModal();
    }

    /**
     * Заполнение параметров диалога по маркированным операциям ПП
     *
     * @param p параметры диалога
     */
    private void actionMakeBfak(PMakeBfak p)
    {
        // With no marked rows the exception stops the action before the parameters are filled.
        if (!PDocUtl.isHaveMarked(TABLE)) {
            throw new StopExecuteActionBiCompException();
        }
        p.setIMRKID(dsTable.getMarkerID());
        // Passes the marker along with the data set's completed order-by.
        p.setORDERBY(dsTable.getCompletedOrderBy());
    }

    private void actionSignTrn(ActionSignTrn.PSignTrn p)
    {
        if (!PDocUtl.isHaveMarked(TABLE)) {
            throw new StopExecuteActionBiCompException();
        }
        p.setMarkerId(dsTable.getMarkerID());
        // The select text is built from the marker only when the caller has not supplied one.
        if (p.getSelectText() == null) {
            p.setSelectText(ActionSignTrn.getSelectText(getTaskContext(), dsTable.getMarkerID()));
        }
        // The task context is committed after the parameters are prepared, before control returns
        // to the sign action.
        getTaskContext().commit();
    }

    private void actionChangeIDSmrList(List<PVSmr> p)
    {
        // The list argument is not read: the title switches to the VIEW.TITLE_MF text, marks are
        // cleared, and a refresh happens only when there is a current row and the user answers
        // yes.
        RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE_MF"));
        TABLE.getDataSetAdapter().clearMark();
        if (dsTable.getCurrentRow() != null && Alerts.yesNo(this, getBundleString("MESSAGE.DO_REFRESH"))) {
            doRefresh();
        }
    }

    @Override
    protected void onCloseWindow()
    {
        super.onCloseWindow();
        // The form's marker id is copied back only in marked-choice mode, after OK, and when the
        // caller supplied no marker.
        if (getDataObject().getMarkerId() == null && getDataObject().getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED && returnProperty.getValue() == FormReturnEnum.RET_OK) {
            getDataObject().setMarkerId(dsTable.getMarkerID());
        }
    }

    protected void closeResources() throws SQLExpressionException {
        // If onCloseWindow has already copied the marker to the data object, this check treats it
        // as supplied and leaves it in place.
        if (getDataObject().getMarkerId() == null && dsTable.getMarkerID() != null) {
            // удаляем объект маркировки, созданный этой формой
            KostRepUtil.ClearMrk(getTaskContext(), dsTable.getMarkerID());
        }
    }

    @Override
    protected boolean onOK()
    {
        // In marked-choice mode OK succeeds only with marked rows. In choice mode it needs a
        // current row and stores that row's TrnId. Any other mode returns false.
        if (getDataObject().getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED) {
            return PDocUtl.isHaveMarked(TABLE);
        } else if (dsTable.getCurrentRow() != null && getDataObject().getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE) {
            getDataObject().setTrnId(dsTable.getCurrentRow().getTrnId());
            return true;
        }
        return false;
    }

    class PostQueryLoader extends UserPostQuery<PTable> {

        /**
         * Handles one batch: with rowIndex 100 and rowCount 3, rows 100 to 102 are sent in a
         * single query, and the i-th entries of the TabIdTrr and TabIdTrm lists go to the i-th
         * row. Both lists must therefore be in row order and hold at least rowCount entries.
         */
        public void handle(DataSetRowEvent<PTable> event) {

            List<PTrnId> id = createIdList(event);

            ParamMap pm = loadData(id);

            List<BigDecimal> trr = pm.getList("TabIdTrr");
            List<BigDecimal> trm = pm.getList("TabIdTrm");
            
            for (int i = 0; i < event.getRowCount(); i++) {
                PTable p = event.getSource().getRow(i + event.getRowIndex());
                p.setTrrId(trr.get(i));
                p.setTrmId(trm.get(i));
            }
        }

        private List<PTrnId> createIdList(DataSetRowEvent<PTable> event) {

            List<PTrnId> id = new ArrayList<>();

            for (int i = 0; i < event.getRowCount(); i++) {
                ID2Markable m = event.getSource().getRow(i + event.getRowIndex());
                // Each id is built from the row's first and second mark ids.
                id.add(new PTrnId(m.getMarkLongID1(), m.getMarkLongID2()));
            }

            return id;
        }

        private ParamMap loadData(List<?> id) {

            ParamMap pm = new ParamMap();
            // TabTrnId is the input of the TablePostQuery call, and its outputs are read back from
            // this same map.
            pm.put("TabTrnId", id);

            try {
                pm.exec(ViewTrnController.this, "TablePostQuery");
            } catch (SQLExpressionException ex) {
                // A failed query is passed to the form's exception handling, and the map is still
                // returned.
                ViewTrnController.this.handleException(ex);
            }

            return pm;
        }
    }
}
