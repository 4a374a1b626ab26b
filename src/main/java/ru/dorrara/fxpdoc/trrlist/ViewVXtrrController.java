/*
 * A JavaFX form controller shows one list of rows from a single data set, dsV_XTRR, bound to the
 * V_XTRR table, and lets the user act on the rows they have marked. init() reads the required data
 * object to configure filtering and then binds the table. It adds mark aggregates and builds the
 * toolbar, then wires in the optional BOM panel and the lower pane, and may run the query at once.
 * The reject, rollback, execute and print actions pass the data set's marker ID to database
 * procedures, dialogs or reports, then refresh the list. In the choice modes the form instead
 * returns a row ID or a marker ID through the data object when it closes.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.oradev.OracleReport;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.ActionBuilder;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionPrintMarkedList;
import ru.dorrara.fxpdoc.action.ActionShowFile;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.document.PShowFile;
import ru.dorrara.fxpdoc.document.PShowFileBase;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.U;

public class ViewVXtrrController extends JInvFXFormController<PShowTrrlist> {

    /**
     * Table bound to dsV_XTRR in init(); the handlers read its marks and current row through its
     * data set adapter.
     */
    @FXML
    private JInvTable<PVXtrr> V_XTRR;

    @FXML
    private JInvToolBar toolBar;

    /**
     * Visible only in the two choice modes; outside them it is also removed from bomPane before
     * the BOM controller is loaded there.
     */
    @FXML
    private ButtonBar BAR$YESNO;

    @FXML
    private StackPane bomPane;

    /**
     * Its aggregator "1" counts the marked rows, and that count is shown in the reject and
     * rollback prompts.
     */
    @FXML
    private DSInfoBar V_XTRR$MARK;

    /**
     * Nested controller; it is initialised only after the table is bound, and it receives the same
     * adapter and toolbar.
     */
    @FXML
    private ViewVXtrrLowerPaneController lowerPaneController;

    /**
     * Every action in the form uses this one data set, and its marker ID identifies the marked
     * rows to the procedures, the reports and the close logic.
     */
    private final XXIDataSet<PVXtrr> dsV_XTRR = new XXIDataSet<>(PVXtrr.class);

    /**
     * Created on the first onExec call and then reused, so the values entered in the execute
     * dialog carry over to later calls; its marker ID is set only when it is created.
     */
    private PExec exec;

    /**
     * With a restricting where, the condition becomes a fixed predicate and the filter is reset to
     * "1=1"; with a non-restricting where, the condition goes in as the filter; with no where at
     * all, auto-filter is turned on instead.
     */
    private void initDataSet() throws Exception {
        dsV_XTRR.setTaskContext(getTaskContext());
        if(getDataObject().getWhere() != null){
            if(getDataObject().isRestrictWhere()){
                dsV_XTRR.setWherePredicat(getDataObject().getWhere(), true);
                dsV_XTRR.setFilter("1=1", true, true);
            } else {
                dsV_XTRR.setFilter(getDataObject().getWhere(), true, true);
            }
        } else {
            dsV_XTRR.setEnableAutoFilter(true);
        }
    }

    /**
     * Builds the base title and appends the filter suffix only when a where title exists;
     * actionChangeIDSmr rebuilds the title from this as well.
     */
    private String initTitle() {
        StringBuilder title = new StringBuilder();
        title.append(getBundleString("VIEW.TITLE"));
        String wt = getDataObject().getWhereTitle();
        if(wt != null){
            title.append(" ").append(getBundleString("VIEW.TITLE_FILTER", wt));
        }
        return title.toString();
    }

    @Override
    protected void init() throws Exception {
        // The name is set first because getName() is used below as the key for the table filter
        // settings.
        setName("TRRLIST");
        // The form cannot start without a data object, since every later step reads its mode, its
        // filter or its flags.
        Objects.requireNonNull(getDataObject(), "Try ActionShowTrrlist");
        setTitle(initTitle());

        if(U.notIn(getDataObject().getFormMode(), AbstractBaseController.FormModeEnum.VM_CHOICE, AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED)){
            BAR$YESNO.setVisible(false);
        }

        initDataSet();

        // Binds the data set to the table; the returned adapter is also handed to the lower pane.
        DSFXAdapter<PVXtrr> dsfx = DSFXAdapter.bind(dsV_XTRR, V_XTRR, null, true);
        dsfx.setEnableFilter(true, getName(), "TRR");
        V_XTRR$MARK.init(V_XTRR.getDataSetAdapter());
        // COUNT over column "1" gives the number of marked rows, and the next aggregate sums
        // MTRRSUM over the same marked rows.
        V_XTRR$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, "TRR", null);
        V_XTRR$MARK.addAggregator("MTRRSUM", AggrFuncEnum.SUM, AggregatorType.MARK, "TRR", null);

        initToolBar();
        V_XTRR.setToolBar(toolBar);
        // Delete is handled by a helper built on the table, while refresh just re-executes the
        // query.
        V_XTRR.setAction(ActionFactory.ActionTypeEnum.DELETE, new TableViewVXtrrDeleteActionHelper(V_XTRR).getEventHandler());
        V_XTRR.setAction(ActionFactory.ActionTypeEnum.REFRESH, e -> doRefresh());

        // The BOM panel appears only outside the choice modes, which are exactly the modes where
        // the yes/no bar was hidden.
        if(U.notIn(getDataObject().getFormMode(), AbstractBaseController.FormModeEnum.VM_CHOICE, AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED)){
            initBomController();
        }
        lowerPaneController.init(dsfx, toolBar);

        // Without this flag the list stays empty until the user refreshes it.
        if(getDataObject().isExecuteQuery()){
            doRefresh();
        }

    }

    private void initBomController() throws Exception {
        // The yes/no bar has to leave bomPane before the BomController is loaded into that same
        // pane.
        bomPane.getChildren().remove(BAR$YESNO);

        BomController bomController = ControllerUtil.load(BomController.class, bomPane);
        bomController.init(dsV_XTRR, "TRRLIST", true);
    }

    private void doRefresh() {
        V_XTRR.executeQuery();
    }

    private void initToolBar() {
        // The print button opens onPrint and is placed in a menu button together with a
        // marked-list print tied to dsV_XTRR and "TRR_MF".
        IAction repko = new ActionBuilder(ActionFactory.ActionTypeEnum.PRINT)
                .title(KostRepUtil.BundleStringEnum.TOOLTIP_REPORT_PRINTLIST.getString())
                .handler(e -> onPrint((ActionEvent) e))
                .build();
        toolBar.getItems().add(KostRep.newPrintMenuButton(repko,
                new ActionPrintMarkedList(229000L, dsV_XTRR, "TRR_MF")));

        toolBar.setStandartActions(ActionFactory.ActionTypeEnum.CREATE, ActionFactory.ActionTypeEnum.VIEW, ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE);

        // The reject, rollback and execute buttons each act only when rows are marked.
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_ban, "cancel", e -> onReject((ActionEvent) e), getBundleString("REJECT_TOOLTIP")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", e -> onRollback((ActionEvent) e), getBundleString("ROLLBACK_TOOLTIP")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", e -> onExec((ActionEvent) e), getBundleString("EXEC_TOOLTIP")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_money, "Rabb", new ShowPayHandler(), getBundleString("VIEWCHILD_TOOLTIP")));

        // The change button is added only when the data object allows it, and its result comes
        // back through actionChangeIDSmr.
        if(getDataObject().isAllowChangeIdSmr()){
            toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmr(this::actionChangeIDSmr)));
        }
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionAuDataView(param -> param.setTableName("trr"))));

    }

    private void onPrint(ActionEvent ev){
        // Printing needs marked rows, because the report receives the marker ID rather than single
        // rows.
        if (!dsV_XTRR.hasMarkedRows()){
            Alerts.error(this, KostRepUtil.BundleStringEnum.NO_MARKED_DOCS.getString());
            return;
        }


        // When the modal dialog returns OK, report "trrlst" is run with the marker ID as P1, after
        // the task context has been committed.
        new FXFormLauncher(this, EditSetPrintController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .callback((ok, ctrl) -> {
                    if(ok == AbstractBaseController.FormReturnEnum.RET_OK){
                        OracleReport trrlst = new OracleReport("trrlst");
                        trrlst.addParameter("P1", dsV_XTRR.getMarkerID());
                        getTaskContext().commit();
                        trrlst.run(getTaskContext(), null)    ;
                    }
                })
                .doModal();

    }

// Отклонение

    private void onReject(ActionEvent ev){
        // Nothing happens past this point unless PDocUtl.isHaveMarked finds marked rows in the
        // table.
        if( !PDocUtl.isHaveMarked(V_XTRR)) return;

        // The user types the reason into this text area inside the dialog, and its text is sent as
        // the "Cause" parameter.
        final JInvTextArea cause = new JInvTextArea();

        final ButtonType showAlert = Alerts.showAlert(
                this,
                Alert.AlertType.CONFIRMATION,
                getBundleString("REJECT_TITLE", V_XTRR$MARK.getAggregatorValue(AggregatorType.MARK, "1")),
                getBundleString("REJECT_HEADER"),
                cause,
                null,
                new ButtonType[]{ButtonType.OK, ButtonType.CANCEL});

        // Any answer except OK, including closing the dialog, cancels the reject.
        if(showAlert != ButtonType.OK) return;

        // Runs IDOC_MP.MarkedReject in parallel with the marker ID and the cause; onRejectResult
        // receives the returned parameters.
        new ParamMap()
                .add("MarkerId", dsV_XTRR.getMarkerID())
                .add("Cause", cause.getText())
                .execParallel(this, "IDOC_MP.MarkedReject", this::onRejectResult);
    }

    private void onRejectResult(ParamMap pm){
        // Reports the "cnt" value the procedure returned, then reloads the list so the changed
        // rows show.
        Alerts.info(this, getBundleString("REJECT_RESULT_HEADER", pm.getIntValue("cnt")));
        doRefresh();
    }

// Откат

    private void onRollback(ActionEvent ev){
        if( !PDocUtl.isHaveMarked(V_XTRR)) return;

        // The confirmation text includes the marked-row count from aggregator "1"; answering no
        // cancels the rollback.
        if( !Alerts.yesNo(this, getBundleString("ROLLBACK_HEADER", V_XTRR$MARK.getAggregatorValue(AggregatorType.MARK, "1")))) return;

        // Same pattern as reject, but it calls IDOC_MP.MarkedRollBackExec with only the marker ID.
        new ParamMap()
                .add("MarkerId", dsV_XTRR.getMarkerID())
                .execParallel(this, "IDOC_MP.MarkedRollBackExec", this::onRollbackResult);
    }

    private void onRollbackResult(ParamMap pm){
        Alerts.info(this, getBundleString("ROLLBACK_RESULT_HEADER", pm.getIntValue("cnt")));
        doRefresh();
    }



    // Исполнение

    private void onExec(ActionEvent ev){
        if( !PDocUtl.isHaveMarked(V_XTRR)) return;

        // On the first call the execute parameters start with date type "ORIGINAL" and the current
        // marker ID.
        if(exec == null){
            exec = new PExec();
            exec.setDATE_TYPE("ORIGINAL");
            exec.setMarkerId(dsV_XTRR.getMarkerID());
        }

        // Opens the modal execute dialog on the shared exec object, and the list is refreshed only
        // when the dialog returns OK.
        new FXFormLauncher(this, EditExecController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .dataObject(exec)
                .callback((ok, ctrl) -> {
                    if(ok == AbstractBaseController.FormReturnEnum.RET_OK){
                        doRefresh();
                    }
                })
                .doModal();

    }

    private void actionChangeIDSmr(PVSmr p){
        // The title is rebuilt from initTitle() and not from the current title, so repeated
        // changes do not pile up suffixes; for example, "Title. Name".
        setTitle(String.format("%s. %s", initTitle(), p.getCSMRNAME()));
        // Marks are cleared before the refresh, because the marked rows may no longer belong to
        // the new selection.
        V_XTRR.getDataSetAdapter().clearMark();
        doRefresh();
    }

// Просмотр связанных документов

    /**
     * Обработчик кнопки просмотра связанных документов.
     */
    class ShowPayHandler implements EventHandler<ActionEvent>{
        @Override
        public void handle(ActionEvent event) {
            // Marked rows take priority: when any row is marked, the current row is ignored.
            if(V_XTRR.getDataSetAdapter().hasMarkedRows()){
                showPayMarked(event);
            } else {
                PVXtrr cr = V_XTRR.getDataSetAdapter().getCurRow();
                // With no current row the button does nothing.
                if(cr == null) return;
                handleCurrentRow(cr);
            }
        }

        public void handleCurrentRow(PVXtrr cr) {
            // The branch is chosen by state, then by the numbers. For example, state "5" with
            // ITRRNUM 42 opens showPay1, while state "5" with a null ITRRNUM opens showEnrol. Any
            // other state opens showPay, unless both ITRRNUM and ITRRNUMANC are null, in which
            // case an info message is shown.
            if("3".equals(cr.getCTRRSTATE())) 
                showFile(cr);
            else if("5".equals(cr.getCTRRSTATE()) && cr.getITRRNUM() == null) //для зачисления
                showEnrol(cr);
            else if("5".equals(cr.getCTRRSTATE()) && cr.getITRRNUM() != null) //оплата, если заказана и ее номер привязан к зачислению
                showPay1(cr);           
            else if("6".equals(cr.getCTRRSTATE())) //оплата, если заказана и ее номер привязан к зачислению по ЕД108
                showPay6(cr);           
            else if(cr.getITRRNUM() == null
                    && cr.getITRRNUMANC() ==  null){
                Alerts.info(ViewVXtrrController.this, getBundleString("VIEWCHILD_NO_PAY"));
            }else
                showPay(cr);
            
        }
        
        
         // оплата, если заказана и ее номер привязан к зачислению по ЕД108 
         
        private void showPay6(PVXtrr cr){
            // Lists the operations linked to this row through TRR_CTTI; once the action ends, only
            // the current row is reloaded from the database.
            ActionShowOperlist operlist = new ActionShowOperlist();
            operlist.setActionPostCallback(res -> {
                V_XTRR.getDataSetAdapter().refreshCurrentRowFromDB();
            });

            // The action's parameter object is cast to PShowOperlist so its title and filter can
            // be set.
            PShowOperlist param = (PShowOperlist) operlist.getActionObject();
            param.setWhereTitle(getBundleString("VIEWCHILD_ED108", cr.getSimpleDocInfo()));
            SQLExpression where = new SQLExpression();
              where.setSQL( "(iTrnNum, iTrnANum) IN (SELECT iTrrNum, iTrrANum FROM TRR_CTTI WHERE ID_Trr = :p1)");
            where.setParameter("p1", cr.getID());
            param.setWhere(where);
            // The action's context is this form, which is set before handle() runs.
            operlist.setActionContext(ViewVXtrrController.this);
            operlist.handle();            
        }
        
        
        // оплата, если заказана и ее номер привязан к конкретному зачислению
         
        private void showPay(PVXtrr cr){
            // Lists the operation with the row's own number pair, together with the TRN_MF entries
            // whose ancestor pair matches the row's; :p1 is bound once and used in both branches.
            ActionShowOperlist operlist = new ActionShowOperlist();
            operlist.setActionPostCallback(res -> {
                V_XTRR.getDataSetAdapter().refreshCurrentRowFromDB();
            });

            PShowOperlist param = (PShowOperlist) operlist.getActionObject();
            param.setWhereTitle(getBundleString("VIEWCHILD_PAY_TITLE", cr.getSimpleDocInfo()));
            SQLExpression where = new SQLExpression();
            where.setSQL( "(iTrnNum, iTrnANum) IN (SELECT iTrrNum, iTrrANum FROM TRR WHERE ID = :p1 UNION ALL " +
                          "SELECT M.iTrnNum, M.iTrnANum FROM TRN_MF M, TRR WHERE M.iTrnNumAnc = iTrrNumAnc AND M.iTrnANumAnc = iTrrANumAnc AND ID = :p1)");
            where.setParameter("p1", cr.getID());
            param.setWhere(where);
            operlist.setActionContext(ViewVXtrrController.this);
            operlist.handle();
        }


        // оплата, если заказана и ее номер привязан к конкретному зачислению
         
        private void showPay1(PVXtrr cr){
            // Here the operation list is filtered by the row's trnId rather than by an SQL
            // condition.
            ActionShowOperlist operlist = new ActionShowOperlist();
            operlist.setActionPostCallback(res -> {
                V_XTRR.getDataSetAdapter().refreshCurrentRowFromDB();
            });
            PShowOperlist param = (PShowOperlist) operlist.getActionObject();
                    param.setWhereTitle(getBundleString("VIEWCHILD_PAY1_TITLE", cr.getSimpleDocInfo()));

            param.setTrnId(cr.getTrnId());
            operlist.setActionContext(ViewVXtrrController.this);
            operlist.handle();

        }
       
        // зачисления для заявки на зачисление

        private void showEnrol(PVXtrr cr){
            // The filter is built from the row's bank ID: UF.ChildBnkCTTI expands it to a list of
            // bank IDs, and the DVR operations of those banks are shown.
            ActionShowOperlist operlist = new ActionShowOperlist();
            operlist.setActionPostCallback(res -> {
                V_XTRR.getDataSetAdapter().refreshCurrentRowFromDB();
            });

            PShowOperlist param = (PShowOperlist) operlist.getActionObject();
                    param.setWhereTitle(getBundleString("VIEWCHILD_ENROL_TITLE", cr.getSimpleDocInfo()));
            SQLExpression where = new SQLExpression();
            where.setSQL("(iTrnNum, iTrnANum) IN (SELECT /*+ CARDINALITY (T, 10)*/ iDvrTrnNum, iDvrTrnANum " +
                         "FROM DVR, TABLE (CAST (UF.ChildBnkCTTI (:p1) AS SYS.ODCINumberList)) T WHERE iDvrBnkID = T.Column_Value)");
            where.setParameter("p1", cr.getITRRBNKID());
            param.setWhere(where);
            operlist.setActionContext(ViewVXtrrController.this);
            operlist.handle();
        }
        


        /**
         * Opens the file view in state CARD2, restricted to the entry whose number pair equals
         * this row's ancestor pair.
         */
        private void showFile(PVXtrr cr){
            ActionShowFile file = new ActionShowFile();
            file.setActionPostCallback(res -> {
                V_XTRR.getDataSetAdapter().refreshCurrentRowFromDB();
            });

            PShowFile param = (PShowFile) file.getActionObject();
            param.setWhereTitle(getBundleString("VIEWCHILD_PAY_TITLE", cr.getSimpleDocInfo()));
            param.setState(PShowFileBase.StateEnum.CARD2);
            SQLExpression where = new SQLExpression();
            where.setSQL("(iTrcNum, iTrcANum) IN (SELECT iTrrNumAnc, iTrrANumAnc FROM TRR WHERE ID = :p1)");
            where.setParameter("p1", cr.getID());
            param.setWhere(where);
            file.setActionContext(ViewVXtrrController.this);
            file.handle();
            
        }

        /**
         * Combines all four lookups above, run over every marked row through MRK_ID, into a single
         * operation list. The post callback refreshes the whole list and not one row, and the
         * source event is passed to handle() in place of a set context.
         */
        private void showPayMarked(ActionEvent event) {
            ActionShowOperlist operlist = new ActionShowOperlist();
            operlist.setActionPostCallback(res  -> doRefresh() );
            PShowOperlist param = (PShowOperlist) operlist.getActionObject();
            param.setWhereTitle(getBundleString("VIEWCHILD_MARKED_TITLE"));
            SQLExpression where = new SQLExpression();

            where.setSQL("(iTrnNum, iTrnANum) IN (SELECT iTrrNum, iTrrANum FROM TRR, MRK_ID WHERE ID = IDRow AND IDMarker = :p1 UNION ALL " +
                          "SELECT iTrrNum, iTrrANum FROM TRR_CTTI, MRK_ID WHERE ID_Trr = IDRow AND IDMarker = :p1 UNION ALL " +
                          "SELECT /*+ CARDINALITY (T, 10)*/ iDvrTrnNum, iDvrTrnANum "  +
                          "FROM MRK_ID, TRR, TABLE (CAST (UF.ChildBnkCTTI (iTrrBnkID) AS SYS.ODCINumberList)) T, DVR " +
                          "WHERE iDvrBnkID = T.Column_Value AND ID = IDRow AND IDMarker = :p1 UNION ALL " +
                          "SELECT M.iTrnNum, M.iTrnANum FROM TRN_MF M, TRR, MRK_ID WHERE M.iTrnNumAnc = iTrrNumAnc AND M.iTrnANumAnc = iTrrANumAnc AND ID = IDRow AND IDMarker = :p1)");
            where.setParameter("p1", V_XTRR.getDataSetAdapter().getMarkerID());
            param.setWhere(where);
            operlist.handle(event);
        }

    }

    @Override
    protected void onCloseWindow() {
        super.onCloseWindow();
        // The marker ID is handed back only in VM_CHOICE_MARKED, only after an OK return, and only
        // if the caller did not supply its own marker.
        if(getDataObject().getMarkerId()== null &&
                getDataObject().getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED &&
                    returnProperty.getValue() == AbstractBaseController.FormReturnEnum.RET_OK ){
            getDataObject().setMarkerId(dsV_XTRR.getMarkerID());
        }
    }
    
    
    
    /**
     * Clears the marks only when the data set owns a marker that the data object does not hold;
     * once onCloseWindow has stored the ID in the data object, this check keeps it from being
     * cleared.
     */
    protected void closeResources() throws SQLExpressionException {
        if(getDataObject().getMarkerId() == null && dsV_XTRR.getMarkerID() != null){
           KostRepUtil.ClearMrk(getTaskContext(), dsV_XTRR.getMarkerID());
        }
    }      

    
    @Override
    protected boolean onOK() {
        // In marked-choice mode, OK is accepted only when rows are marked, and the result is the
        // marker ID handled on close.
        if(getDataObject().getFormMode() == AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED){
            return PDocUtl.isHaveMarked(V_XTRR);
        }
        // Otherwise OK is accepted only in VM_CHOICE with a current row, whose ID is then stored
        // in the data object for the caller.
        if(dsV_XTRR.getCurrentRow() == null ||
                getDataObject().getFormMode() != AbstractBaseController.FormModeEnum.VM_CHOICE){
           return false;
        }

        getDataObject().setId(dsV_XTRR.getCurrentRow().getID());
        return true;
    }
    
  
}
