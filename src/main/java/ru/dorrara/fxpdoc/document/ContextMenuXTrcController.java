/*
 * Builds the right-click menu for the PXTrc document table, choosing items by the state held in
 * the parent ViewXTrcController's options. Card states add backward and forward moves plus
 * pay-account editing, and archive states add an archive rollback. Every state then gets the
 * account actions submenu, status, history, child operations, two print variants and the audit
 * view. Row items are made with createTableRowMenuItem and receive the clicked row. Their handlers
 * open forms or operation lists and then refresh the data set's current row from the database, so
 * the table shows what the server changed.
 */
package ru.dorrara.fxpdoc.document;

import java.util.function.Consumer;

import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionAccGrp;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrcParam;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.card.PPayAcc;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.U;

/***
 * 
 *<p> Контроллер таблицы для контекстного меню 
 * 
 */
public class ContextMenuXTrcController extends AbstractJInvTableContextMenuController<PXTrc> {
    
    public ContextMenuXTrcController(JInvTable<PXTrc> tab) {
        super(tab);
    }

    /**
     * The cast holds only while the table belongs to a ViewXTrcController; any other owner makes
     * this throw ClassCastException.
     */
    private POptions getOptions() {
        return ((ViewXTrcController) getController()).getOptions();
    }
    
    @Override
    protected void initContextMenu(ContextMenu cmTable) {
        // True while no row is under the menu; the two items built by hand below bind their
        // disabled state to it.
        BooleanBinding noTableCurrentRow = getHelper().contextMenuTableRowProperty().isNull();//$NON-NLS-1$

        MenuItem miBack, miWriteOff;
        // Each card state gets a backward and a forward item: CARD1 gives MI_CANCEL/MI_ACCEPT with
        // modes CANCEL/ACCEPT, and CARD2 gives MI_BACK/MI_WRITEOFF with modes BACK/WRITEOFF.
        if (U.in(getOptions().getState(), PShowFileBase.StateEnum.CARD1, PShowFileBase.StateEnum.CARD2)) {
            if (getOptions().getState() == PShowFileBase.StateEnum.CARD1) {
                miBack = createTableRowMenuItem("MI_CANCEL", new WriteOffActionHandler(WriteOffModeEnum.CANCEL, getTableView()));
            } else {
                miBack = createTableRowMenuItem("MI_BACK", new WriteOffActionHandler(WriteOffModeEnum.BACK, getTableView()));
            }

            if (getOptions().getState() == PShowFileBase.StateEnum.CARD1) {
                miWriteOff = createTableRowMenuItem("MI_ACCEPT", new WriteOffActionHandler(WriteOffModeEnum.ACCEPT, getTableView()));
            } else {
                miWriteOff = createTableRowMenuItem("MI_WRITEOFF", new WriteOffActionHandler(WriteOffModeEnum.WRITEOFF, getTableView()));
            }

            miBack.setGraphic(IconFactory.getLabel(FontAwesome.fa_arrow_left));
            miWriteOff.setGraphic(IconFactory.getLabel(FontAwesome.fa_arrow_right));

            MenuItem miPayAcc = createTableRowMenuItem("MI_PAY_ACC", new EditPayAcc());

            cmTable.getItems().addAll(miBack, miWriteOff, miPayAcc, new SeparatorMenuItem());
        }

        if (U.in(getOptions().getState(), PShowFileBase.StateEnum.ARCHIVE1, PShowFileBase.StateEnum.ARCHIVE2)) {
            MenuItem miRollBack = new MenuItem(getBundleString("MI_ARCHIVEROLLBACK"), IconFactory.getLabel(FontAwesome.fa_arrow_left));
            miRollBack.disableProperty().bind(noTableCurrentRow);

            RollBackArchiveActionHandler handler = new RollBackArchiveActionHandler(getTableView());
            // handleSingle takes the ActionEvent directly, which is why this item is wired by hand
            // instead of through createTableRowMenuItem.
            miRollBack.setOnAction(handler::handleSingle);

            cmTable.getItems().addAll(miRollBack, new SeparatorMenuItem());
        }

        // Меню действий по счету документа
        AccountActionHelper aah = new AccountActionHelper();
        // The submenu's actions get their account only when one is run, through
        // AccountActionHelper.onHandleAction, and not when the menu is built.
        cmTable.getItems().add(aah.createMenu(getHelper()));

        cmTable.getItems().add(createTableRowMenuItem("MI_STAT", this::onTrcStat));//$NON-NLS-1$
        cmTable.getItems().add(createTableRowMenuItem("MI_HISTOR", this::onHistor));//$NON-NLS-1$
        cmTable.getItems().add(createTableRowMenuItem("MI_CHILD", this::onChild));//$NON-NLS-1$

        cmTable.getItems().add(new SeparatorMenuItem());
        cmTable.getItems().add(createTableRowMenuItem("MI_PRINT", this::onActionMenuMiPrint));     //$NON-NLS-1$
        cmTable.getItems().add(createTableRowMenuItem("MI_ALTPRINT", this::onActionMenuMiAltPrint));//$NON-NLS-1$
        
        // The action calls onAuDataView to fill its parameter object from the current row; Alt+A
        // triggers it as well.
        ActionAuDataView adv = new ActionAuDataView(this::onAuDataView);
        adv.setHotKey(KeyCode.A, KeyCombination.ALT_DOWN);
        MenuItem miAuDataView = new JInvMenuItemBiCompAction(adv);
        miAuDataView.disableProperty().bind(noTableCurrentRow);
        cmTable.getItems().add(miAuDataView);
    }
    
    /**
     * A row whose CTRCSTATENC is "0" gets an error message instead of the status form. The options
     * go in as the "Options" init property, which onTrcStatResult reads back.
     */
    private void onTrcStat(PXTrc p) {
        if ("0".equals(p.getCTRCSTATENC())) {
            ru.dorrara.fx.form.Alerts.error(getController(), getBundleString("ERROR.TRC_STAT_DISABLED"));
        } else {
            ParamMap pm = new ParamMap();
            pm.put("Options", getOptions());
            
            new FXFormLauncher(getController(), ViewTrcStatController.class)
                    .dataObject(new POptionsTrcStat(p.getITRCNUM(), p.getITRCANUM(), p.getCTRCSTATE()))
                    .initProperties(pm)
                    .callback(this::onTrcStatResult)
                    .modal(true)
                    .show();
        }
    }    
    
    /**
     * Runs whatever the form returned. The row is refreshed first so the CTRCSTATENC check sees
     * the database value. If the refresh fails, the exception is reported and the check uses the
     * old row. A value of "2" opens the move-to-card1 form in insert mode, with the registration
     * date taken from the options and the key pair taken from the status form.
     */
    private void onTrcStatResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<POptionsTrcStat> ctrl) {
        // Обновим текущую строку
        try {
            getDataSet().refreshCurrentRowFromDB();
        } catch (DataSetException ex) {
            getController().handleException(ex);
        }

        if ("2".equals(getDataSet().getCurrentRow().getCTRCSTATENC())) {
            PMoveToCard1 pojo = new PMoveToCard1();
            pojo.setDateReg(((POptions) ctrl.getInitParameter("Options")).getDateReg());
            pojo.setITRCNUM(((POptionsTrcStat) ctrl.getDataObject()).getITRCNUM());
            pojo.setITRCANUM(((POptionsTrcStat) ctrl.getDataObject()).getITRCANUM());

            new FXFormLauncher(getController(), EditMoveToCard1Controller.class)
                    .dataObject(pojo)
                    .callback(this::onMoveToCard1Result)
                    .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                    .modal(true)
                    .show();
        }
    }

    /**
     * Only an OK result refreshes the row. If CTRCSTATE is then no longer "1", the row is dropped
     * from the set, and a marked row is unmarked before it is removed.
     */
    private void onMoveToCard1Result(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PMoveToCard1> ctrl) {
        if (ok == AbstractBaseController.FormReturnEnum.RET_OK) {
            try {
                getDataSet().refreshCurrentRowFromDB();
            } catch (DataSetException ex) {
                getController().handleException(ex);
            }
            // Если сменился статус, текущую строку удалим из набора данных
            if (!"1".equals(getDataSet().getCurrentRow().getCTRCSTATE())) {
                if (getDataSet().isMarkCurrentRow()) {
                    try {
                        getDataSet().unMarkCurrentRow();
                    } catch (DataSetException ex) {
                        getController().handleException(ex);
                    }
                }
                getDataSet().removeCurrentRow();
            }
        }
    }   
    
    /**
     * The filter takes operations whose ancestor pair is a VDC linked to this document in
     * TRC_TO_VDC, or the document's own key pair, added through the UNION ALL with DUAL. Types 6
     * and 7 are excluded. Each named parameter is bound once but used twice.
     */
    private void onHistor(PXTrc p) {
        ActionShowOperlist act = new ActionShowOperlist();
        SQLExpression expr = new SQLExpression("iTRNType NOT IN (6,7) AND (iTRNNumAnc, iTRNANumAnc) IN "
                + "(SELECT iVDC_Num, iVDC_ANum FROM TRC_TO_VDC WHERE iTRC_Num = :p1 AND iTRC_ANum = :p2 "
                + "UNION ALL "
                + "SELECT TO_NUMBER (:p1), TO_NUMBER (:p2) FROM SYS.DUAL"
                + ")");
        expr.setParameter("p1", p.getITRCNUM());
        expr.setParameter("p2", p.getITRCANUM());
        act.getActionObject().setWhere(expr);
        // The list title reads as the item text followed by the document info in parentheses.
        act.getActionObject().setWhereTitle(String.format("%s (%s)", getBundleString("MI_HISTOR"), p.getSimpleDocInfo()));
        
        act.setActionPostCallback(result -> {
            // После закрытия списка операций текущую строку обновим 
            try {
                getDataSet().refreshCurrentRowFromDB();
            } catch (DataSetException ex) {
                getController().handleException(ex);
            }
        });         
        
        // The list opens in the controller's context; closing it triggers the refresh above.
        act.setActionContext(getController()).handle();        
    }
    
    /**
     * Goes one level further than onHistor. It selects operations whose iTrnNum appears in TRN_MF
     * rows whose ancestor is the document or one of its linked VDCs, with no type exclusion. The
     * CARDINALITY hint gives the Oracle optimizer an estimate of 10 rows for TRN_MF.
     */
    private void onChild(PXTrc p) {
        ActionShowOperlist act = new ActionShowOperlist();
        SQLExpression expr = new SQLExpression("(iTrnNum) IN "
                + "(SELECT /*+ CARDINALITY (TRN_MF, 10)*/iTrnNum FROM TRN_MF WHERE (iTrnNumAnc, iTrnANumAnc) IN "
                +   "(SELECT iVDC_Num, iVDC_ANum FROM TRC_TO_VDC WHERE iTRC_Num = :p1 AND iTRC_ANum = :p2 "
                +   "UNION ALL "
                +   "SELECT TO_NUMBER (:p1), TO_NUMBER (:p2) FROM SYS.DUAL"
                +   ")"
                + ")");
        expr.setParameter("p1", p.getITRCNUM());
        expr.setParameter("p2", p.getITRCANUM());
        act.getActionObject().setWhere(expr);
        act.getActionObject().setWhereTitle(String.format("%s (%s)", getBundleString("MI_CHILD"), p.getSimpleDocInfo()));
        
        act.setActionPostCallback(result -> {
            // После закрытия списка операций текущую строку обновим 
            try {
                getDataSet().refreshCurrentRowFromDB();
            } catch (DataSetException ex) {
                getController().handleException(ex);
            }
        });         
        
        act.setActionContext(getController()).handle();        
    }    
    
    private void onActionMenuMiPrint(PXTrc p) {
        // The standalone Oracle report is built for this document's key pair.
        IAction act = KostRep.newActionPrintOracleReportTrcDoc(getController(), p.getITRCNUM(), p.getITRCANUM(), 1L, ActionPrintOracleReportTrcParam.ReportEnum.ALONE);
        act.handle();
    }

    private void onActionMenuMiAltPrint(PXTrc p) {
        // The alternative print is chosen by the document's ITRCTYPE as well as its key pair.
        IAction act = KostRep.newActionPrintTrcDoc(getTableView().getController(), p.getITRCNUM(), p.getITRCANUM(), p.getITRCTYPE());
        act.handle();
    }

    /**
     * Reads the data set's current row, not a passed row, and sends the table name with both key
     * parts as strings. ITRCNUM and ITRCANUM must therefore be non-null.
     */
    private void onAuDataView(PAuDataView param) {
        PXTrc p = getDataSet().getCurrentRow();
        param.setTableName("trc");
        param.setPrimaryKey1(p.getITRCNUM().toString());
        param.setPrimaryKey2(p.getITRCANUM().toString());
    }
    
    /**
     * Помощник действий по счету текущего документа
     *
     */
    class AccountActionHelper extends AbstractAccountActionHelper {
        /**
         * Set in onHandleAction just before the chosen action runs; it is null until the first
         * action, so the three getters below depend on that order.
         */
        AccountId acc; 
        
        @Override
        public String getAcc() {
            return acc.getAcc();
        }

        @Override
        public String getCur() {
            return acc.getCur();
        }

        @Override
        public String getIDSmr() {
            return acc.getIDSmr();
        }

        /**
         * Does nothing without a current row or a row account. A row whose currency is "XXX" lets
         * the user pick a pay account from a list filtered by the document id, and the action runs
         * only after a choice. Any other row takes its account straight from its own fields.
         */
        @Override
        protected void onHandleAction(ActionEvent ev, ActionBiComp<?, ?> act) {
            PXTrc p = getDataSet().getCurrentRow();
            
            if (p == null || p.getCTRCACCD() == null) {
                return;
            }
            
            if ("XXX".equals(p.getCTRCCUR())) {
                // Raw construction over PPayAccByDoc, labelled with PPayAcc's resource bundle.
                JInvEntityLov<PPayAcc, String> lov = new JInvEntityLov(PPayAccByDoc.class);
                
                lov.setTaskContext(getTableView().getController().getTaskContext());
                lov.setResourceBundle(AbstractBaseController.getResourceBundle(PPayAcc.class));
                lov.setParameters(new ParamMap().putPojo(p.getTrcId()));
                
                lov.showChoiceList(getTableView().getController().getViewContext(), null, (ok, lv) -> {
                    if (ok) {
                        // The action runs inside the list callback after a choice; a cancelled
                        // list leaves acc and the action untouched.
                        acc = lov.getEntityValue().toAccountId();
                        act.handle(ev);
                    }
                });
            } else {
                acc = new AccountId(p.getCTRCACCD(), p.getCTRCCUR(), p.getIDSMR());
                act.handle(ev);
            } 
        }       
    } 
    
    /**
     * Runs an async chain. InitEditPayAcc sends Num/ANum and returns a map that holds CusNum. The
     * customer's account list opens next, and an OK there calls UpdatePayAcc and then refreshes
     * the row. Cancelling the list refreshes the row directly.
     */
    class EditPayAcc implements Consumer<PXTrc>  {

        // Запрашиваем счета клиента
        private void doEditPayAcc(ParamMap pm, PXTrc cr) {
            ActionAccGrp act = new ActionAccGrp();
            act.setActionContext(getController());
            act.getActionObject().setWhereTitle(String.format(getBundleString("TITLE.PAY_ACC"), cr.getSimpleDocInfo()));
            // The positional "?" is bound to the CusNum returned by InitEditPayAcc.
            act.getActionObject().setWhere(new SQLExpression("iAccCus=?", pm.get("CusNum")));
            act.setActionPostCallback(rc -> acceptAccGrpResult(rc, cr));
            act.handle();            
        }
        
        // Принимаем и отправляем выбранный счет
        private void acceptAccGrpResult(ActionAccGrp.PAccGrpResult rc, PXTrc cr) {
            if (rc.getFormReturn() == AbstractBaseController.FormReturnEnum.RET_OK) {
                ParamMap pm = new ParamMap();
                pm.add("Num", cr.getITRCNUM());
                pm.add("ANum", cr.getITRCANUM());

                // The row is refreshed only in the callback, after UpdatePayAcc has finished.
                pm.execParallel(getController(), "UpdatePayAcc", map2 -> doRefresh(cr));//$NON-NLS-1$                
            } else {
                doRefresh(cr);
            }
        }        
        
        @Override
        public void accept(PXTrc cr) {
            ParamMap pm = new ParamMap();
            pm.add("Num", cr.getITRCNUM());//$NON-NLS-1$
            pm.add("ANum", cr.getITRCANUM());//$NON-NLS-1$

            // The callback gets the call's result map, which doEditPayAcc reads CusNum from.
            pm.execParallel(getController(), "InitEditPayAcc", map2 -> doEditPayAcc(map2, cr));//$NON-NLS-1$
       }
        
        private void doRefresh(PXTrc cr) {
            // Refreshes through the table view's data set adapter; no DataSetException is caught
            // here.
            getTableView().getDataSetAdapter().refreshCurrentRowFromDB();
        }         
    }    
}
