/*
 * Builds and drives the right-click menu of a JInvTable of PBnk rows, where the PART value held in
 * the owning controller's entity decides which items are shown or enabled and which routine each
 * runs. initContextMenu creates the items and keeps some of them in fields, and
 * afterContextMenuRequest then toggles those fields before each display, so it must run after
 * initContextMenu. Manual processing sends the row id and the entity fields to a part-specific
 * procedure through ParamMap.execParallel. Its result goes to a Consumer that opens a
 * payment-order editor, and a post-callback then reloads or removes the table row. Other items
 * print the row, show its XML or its audit trail, and load, delete or describe a DBF registry
 * linked to the row through stored procedures.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.File;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.FileChooser;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TableViewContextMenuHelper;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.control.ViewXmlDataController;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;
import ru.dorrara.fxpdoc.int_r_i.PPlatEntity;
import ru.dorrara.fxpdoc.int_r_i.PlatHelper;
import ru.dorrara.fxpdoc.util.DbfUtil;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.U;

/**
 * Binds the base table-menu controller to PBnk rows, so the row handlers below receive and read
 * PBnk objects.
 */
public class ContextMenuBnkController extends AbstractJInvTableContextMenuController<PBnk>
{
    /**
     * Created in initContextMenu and adjusted in afterContextMenuRequest; these fields stay null
     * until initContextMenu has run.
     */
    private MenuItem miManualProcessing;
    private MenuItem miSettlClc;
    private MenuItem miShowBnkXml;
    private Menu def_menu_reestr;
    
    /**
     * The table is handed to the base class, which supplies getHelper, getDataSet and getTableView
     * used throughout.
     */
    public ContextMenuBnkController(JInvTable<PBnk> tab)
    {
        super(tab);
    }

    @Override
    protected void afterContextMenuRequest(TableViewContextMenuHelper<PBnk> helper)
    {
        // Manual processing needs a row under the pointer and a part other than TRANSIT; for
        // example, right-clicking empty space gives a null row and disables the item.
        if(helper.contextMenuTableRowProperty().get() == null
                || U.in(getPart(), new PartEnum[]{PartEnum.TRANSIT}))
            miManualProcessing.setDisable(true);
        else
            miManualProcessing.setDisable(false);

        // Visibility is recomputed on every request because PART can change while the menu object
        // is reused; CREDIT shows all three of these items, DEBET only the XML item, LORO only the
        // settlement item.
        miSettlClc.setVisible(U.in(this.getPart(), new PartEnum[]{PartEnum.CREDIT, PartEnum.LORO}));
        // Visibility here combines with the disable binding set in initContextMenu, so on CREDIT
        // the submenu shows but stays greyed out until a row is under the pointer.
        def_menu_reestr.setVisible(this.getPart() == PartEnum.CREDIT);
        this.miShowBnkXml.setVisible(U.in(this.getPart(), new PartEnum[]{PartEnum.CREDIT, PartEnum.DEBET, PartEnum.TRANSIT}));
    }

    @Override
    protected void initContextMenu(ContextMenu cmTable)
    {
        // One binding, true while no row is under the pointer, drives both the registry submenu
        // and the audit item, so they need no per-request code.
        BooleanBinding noTableCurrentRow = this.getHelper().contextMenuTableRowProperty().isNull();

        //Вручную обработать input запись для всех
        miManualProcessing = new MenuItem(this.getBundleString("MI_MANUAL_PROCESSING"));
        miManualProcessing.setGraphic(IconFactory.getLabel(FontAwesome.fa_arrow_right));
        // The cast lets the handler keep an ActionEvent signature; the handler then reads the
        // dataset's current row rather than the event.
        miManualProcessing.setOnAction(event -> onActionMiManualProcessing((ActionEvent) event));
        cmTable.getItems().add(miManualProcessing);

        //---------------------------------------------------------------
        cmTable.getItems().add(new SeparatorMenuItem());

        //Расчет расчетного курса (для зачисления и лоро)
        miSettlClc = createTableRowMenuItem("MI_SETTLCLC", this::onSettlClc);
        // createTableRowMenuItem passes the PBnk row to the handler, as onSettlClc and the other
        // row handlers each take one.
        cmTable.getItems().add(miSettlClc);

        //Пункт меню запроса информации о счете корсчета
        AccountActionHelper aah = new AccountActionHelper();
        // The account item gets its account and currency from AccountActionHelper below and is not
        // toggled in afterContextMenuRequest.
        MenuItem mi = aah.createMenu(this.getHelper());
        cmTable.getItems().add(mi);

        //Работа с реестром
        def_menu_reestr = createReestrMenu();
        // Binding rather than setDisable keeps the submenu in step with the pointer row without
        // extra listener code.
        def_menu_reestr.disableProperty().bind(noTableCurrentRow);
        cmTable.getItems().add(def_menu_reestr);

        //-----------------------------------------------
        cmTable.getItems().add(new SeparatorMenuItem());

        //Просмотр xml для входящей строки выписки со счета
        miShowBnkXml = createTableRowMenuItem("MI_SHOW_BNK_XML", new ShowBnkXml());
        cmTable.getItems().add(miShowBnkXml);

        //Печать документа
        cmTable.getItems().add(createTableRowMenuItem("MI_PRINT", this::onActionMenuMiPrint));

        //Печать документа. Альтернативная
        cmTable.getItems().add(createTableRowMenuItem("MI_ALTPRINT", this::onActionMenuMiAltPrint));

        //Просмотр изменений для строки выписки
        ActionAuDataView adv = new ActionAuDataView(this::onAuDataView);
        // The ActionAuDataView calls back onAuDataView, which fills its table name and key before
        // the audit view opens.
        adv.setDefaultHotKey();
        MenuItem miAuDataView = new JInvMenuItemBiCompAction(adv);
        miAuDataView.disableProperty().bind(noTableCurrentRow);
        cmTable.getItems().add(miAuDataView);
    }

    //Меню работы с реестром
    private Menu createReestrMenu()
    {
        // All three handlers take the row; ReestrLoadHandler extends ReestrInfoHandler so that a
        // finished load ends with the same info display.
        Menu menu = new Menu(this.getBundleString("MENU_REESTR_MENU"));

        // Загрузить реестр
        menu.getItems().add(createTableRowMenuItem("MI_REESTR_LOAD", new ReestrLoadHandler()));

        // Удалить реестр
        menu.getItems().add(createTableRowMenuItem("MI_REESTR_DELETE", new ReestrDeleteHandler()));

        // Информация о наличии реестра
        menu.getItems().add(createTableRowMenuItem("MI_REESTR_INFO", new ReestrInfoHandler()));
        return menu;
    }

    /*
     * Запуск окна расчета расчетного курса (актуально только для зачисления и лоро)
     */
    private void onSettlClc(PBnk cr)
    {
        // The data object carries the row id, the current part and a title, and is passed to a
        // ViewRecipController form opened modally in show mode.
        final PRecipDataObject p = new PRecipDataObject();
        p.setBnkID(cr.getIBNKID());
        p.setPart(this.getPart());
        p.setTitleInfo(cr.getSimpleDocInfo());
        new FXFormLauncher(this.getController(), ViewRecipController.class)
            .dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW)
            .dataObject(p)
            .doModal();
    }

    private void onActionMenuMiPrint(PBnk p)
    {
        // LORO and NOSTRO abort through StopExecuteActionBiCompException carrying the bundle's
        // under-construction text, so no report starts.
        if(U.in(this.getPart(), new PartEnum[]{PartEnum.LORO, PartEnum.NOSTRO}))
            throw new StopExecuteActionBiCompException(this.getBundleString("UNDER_CONSTRUCTION"));

        Map<String, Object> map = new HashMap<>();
        // The filter is formatted straight from the id; an id of 1057 gives "WHERE iBnkID = 1057"
        // as the P_WHERE parameter of the "bepay" product.
        map.put("P_WHERE", String.format("WHERE iBnkID = %d", p.getIBNKID()));
        // Printing
        OracleReport.RunProduct(this.getController().getTaskContext(), "bepay", map);
    }

    /*
     * АЛЬТЕРНАТИВНАЯ печать (через справочник видов печатной продукции) для входящей строки выписки со счета
     */
    private void onActionMenuMiAltPrint(PBnk p)
    {
        // Unlike onActionMenuMiPrint, this path runs for every part, choosing the report type from
        // the part number.
        ActionPrint act = new ActionPrint();
        act.setActionContext(this.getController());
        //Вид отчета
        ((ApReport) act.getActionObject()).setTypeId(202000 + this.getPart().getPartNum());
        //Параметры
        ((ApReport) act.getActionObject()).setParam2(new Object[]{p.getIBNKID(), null, "iBnkID = :p1"});
        //Выполнить
        act.handle();
    }

    /*
     * Просмотр изменений для входящей строки выписки со счета
     */
    private void onAuDataView(PAuDataView param)
    {
        // PART is read directly here, the same value getPart returns; only CREDIT, DEBET and
        // TRANSIT have an audit trail, and any other part stops with the ERROR.NO_AUDIT message.
        PartEnum part = (PartEnum) this.getController().getFXEntity().getValue("PART");
        if(!U.in(part, new PartEnum[]{PartEnum.CREDIT, PartEnum.DEBET, PartEnum.TRANSIT}))
            throw new StopExecuteActionBiCompException(this.getController().getBundleString("ERROR.NO_AUDIT"));

        // The key comes from the dataset's current row, not from a row passed in, so the audit
        // view shows the row that is current in the table.
        PBnk p = getDataSet().getCurrentRow();
        param.setTableName("bnk");
        param.setPrimaryKey1(p.getIBNKID().toString());
    }

    private PartEnum getPart()
    {
        // The cast assumes the entity stores a PartEnum under "PART"; every visibility and routing
        // decision in this class reads this value.
        return (PartEnum) this.getController().getFXEntity().getValue("PART");
    }

    // ACC_ACTION
    class AccountActionHelper extends AbstractAccountActionHelper
    {
        /**
         * Throwing StopExecuteActionBiCompException without a message ends the account action
         * quietly on TRANSIT, with no current row, or when the row has no account.
         */
        @Override
        public String getAcc()
        {
            if(ContextMenuBnkController.this.getController().getFXEntity().getValue("PART") == PartEnum.TRANSIT)
                throw new StopExecuteActionBiCompException();

            PBnk p = getTableView().getDataSetAdapter().getCurRow();
            if(p == null || p.getCBNKACCO() == null)
                throw new StopExecuteActionBiCompException();
            else
                return p.getCBNKACCO();
        }

        @Override
        public String getCur()
        {
            // Reads the currency of the same current row whose account getAcc returned.
            return getTableView().getDataSetAdapter().getCurRow().getCBNKACCO_CUR();
        }
    }

    //Вручную обработать input запись для всех
    private void onActionMiManualProcessing(ActionEvent ev)
    {
        // Parameters sent are the row id plus every field of the controller's entity; the chosen
        // procedure returns values such as CallBack, TopNum, BatNum, CurTrnAttr and BnkNameA that
        // the Consumer classes read back.
        PBnk p = getDataSet().getCurrentRow();
        ParamMap pm = new ParamMap();
        pm.add("id", p.getIBNKID());
        pm.putEntity(this.getController().getFXEntity());

        // Each part calls its own init procedure and handler; TRANSIT falls to the error alert,
        // although afterContextMenuRequest already disables the item for that part.
        if(getPart() == PartEnum.CREDIT)
        {
            pm.execParallel(this.getController(), "initProcessCreditManual", new ProcessCreditManual());

        } else if(getPart() == PartEnum.DEBET)
        {
            pm.execParallel(this.getController(), "initProcessDebetManual", new ProcessDebetManual());

        } else if(getPart() == PartEnum.LORO)
        {
            pm.execParallel(this.getController(), "initProcessLoroManual", new ProcessLoroManual());

        } else if(getPart() == PartEnum.NOSTRO)
        {
            pm.execParallel(this.getController(), "initProcessNostroManual", new ProcessNostroManual());

        } else
            Alerts.error(this.getController(), this.getBundleString("UNDER_CONSTRUCTION"));
    }

    //Зачисления
    private class ProcessCreditManual implements Consumer<ParamMap>
    {
        @Override
        public void accept(ParamMap pm)
        {
            PRegOptions opt = new PRegOptions();
            // CallBack from the init procedure is carried into the registration options so the
            // registration is linked to that call.
            opt.setCallBack(pm.getLong("CallBack"));
            ActionEditPlatOrder act = new ActionEditPlatOrder();
            act.setActionContext(ContextMenuBnkController.this.getController());
            // Registration results return through postCallback, which decides whether the table
            // row stays.
            act.setActionPostCallback(this::postCallback);
            ((PPlatDataObject) act.getActionObject()).setRegOptions(opt);
            ((PPlatDataObject) act.getActionObject()).setOnCreateEntityObject((tc) -> PlatHelper.loadEntityFromBnk(tc, pm.getLong("id")));
            ((PPlatDataObject) act.getActionObject()).setTopWherePredicat(String.format("iTopNum IN (%d)", pm.getLong("TopNum")));

            // handle runs only after the options, entity factory and type filter are all set on
            // the action object.
            act.handle();
        }

        /**
         * After registration the info bar totals are recalculated, and then checkProcessBnkManual
         * reports whether the row still has an unprocessed remainder.
         */
        protected void postCallback(PRegisterResult rc)
        {
            {
                DSFXAdapter<PBnk> dsfx = getTableView().getDataSetAdapter();
                dsfx.getInfoBar().recalculate();
                ParamMap pm = new ParamMap();
                pm.add("id", getDataSet().getCurrentRow().getIBNKID());
                // The dataset marker is sent with the id so the check procedure can identify the
                // dataset.
                pm.add("ID_Marker", getDataSet().getMarkerID());

                // On a SQL error the exception goes to the controller's handler and the row is
                // neither removed nor reloaded.
                try
                {
                    pm.exec(ContextMenuBnkController.this.getController(), "checkProcessBnkManual");

                } catch(SQLExpressionException ex)
                {
                    ContextMenuBnkController.this.getController().handleException(ex);
                    return;
                }

                // A null BnkSumRest means nothing is left to process, so the row leaves the table;
                // any value keeps it and reloads it from the database.
                if(pm.get("BnkSumRest") == null)
                    //Удалить текущую строку
                    dsfx.removeCurrentRow();
                else
                    //Перечитать текущую строку
                    dsfx.refreshCurrentRowFromDB(true);
            }
        }
    }
    //Списания

    private class ProcessDebetManual extends ProcessCreditManual
    {
        @Override
        public void accept(ParamMap pm)
        {
            PRegOptions opt = new PRegOptions();
            opt.setCallBack(pm.getLong("CallBack"));
            ActionEditPlatOrder act = new ActionEditPlatOrder();
            act.setActionContext(ContextMenuBnkController.this.getController());
            act.setActionPostCallback(this::postCallback);
            ((PPlatDataObject) act.getActionObject()).setOnCreateEntityObject((tc) ->
            {
                // The entity is loaded the same way as for credits, then the batch number from the
                // init procedure is set on it.
                PPlatEntity pe = PlatHelper.loadEntityFromBnk(tc, pm.getLong("id"));
                pe.setITRNBATNUM(pm.getLong("BatNum"));
                // Types 4, 11, 22 and 23 are kept; otherwise CTRNVO picks the type, so type 1 with
                // "96" becomes 23, with "02" becomes 22, and with "01" becomes 4.
                if(!U.inIntValue(pe.getTYPE(), new int[]{4, 11, 22, 23}))
                    if(U.in(pe.getCTRNVO(), new String[]{"06", "96"}))
                        pe.setTYPE(23L);
                    else if(U.in(pe.getCTRNVO(), new String[]{"02"}))
                        pe.setTYPE(22L);
                    else
                        pe.setTYPE(4L);
                return pe;
            });
            ((PPlatDataObject) act.getActionObject()).setRegOptions(opt);
            //Типы документов, доступные при регистрации
            ((PPlatDataObject) act.getActionObject()).setTopWherePredicat("iTopNum IN (4, 11, 22, 23)");
            act.handle();
        }
    }
    //Лоро

    private class ProcessLoroManual implements Consumer<ParamMap>
    {
        @Override
        public void accept(ParamMap pm)
        {
            PRegOptions opt = new PRegOptions();
            opt.setCallBack(pm.getLong("CallBack"));
            ActionEditPlatOrder act = new ActionEditPlatOrder();
            act.setActionContext(ContextMenuBnkController.this.getController());
            act.setActionPostCallback(this::postCallback);
            ((PPlatDataObject) act.getActionObject()).setRegOptions(opt);
            ((PPlatDataObject) act.getActionObject()).setOnCreateEntityObject((tc) ->
            {
                // Entity creation is deferred to when the action asks for it, so the row read is
                // the dataset's current row at that moment.
                return createPlatEntity(pm);
            });
            act.handle();
        }

        private PPlatEntity createPlatEntity(ParamMap pm)
        {
            // The current row, not a captured one, supplies the data; changing the selection
            // before the editor asks for the entity changes the source row.
            PBnk cr = ContextMenuBnkController.this.getDataSet().getCurrentRow();

            PPlatEntity pe = new PPlatEntity();
            // Bank types 1, 20, 12 and 13 map to type 1 and all others to 2; for example, 12 gives
            // 1 and 5 gives 2.
            pe.setTYPE(U.inIntValue(cr.getIBNKTYPE(), new int[]{1, 20, 12, 13}) ? 1l : 2l);
            pe.setITRNDOCNUM(cr.getIBNKDOCNUM());
            // All four dates come from the form's DATE value, whereas the Nostro handler takes
            // them from the row.
            LocalDate date = (LocalDate) ContextMenuBnkController.this.getController().getFXEntity().getValue("DATE");
            pe.setDTRNDOC(date);
            pe.setDTRNCREATE(date);
            pe.setDTRNSHADOW(date);
            pe.setDTRNVAL(date);
            //---- Дебет
            pe.setDebet(new PInternCorrespondent());
            // The debit side is the form's correspondent account and currency, with the row's
            // A-side INN and KPP and the owner name that the init procedure returned as BnkNameA.
            pe.getDebet().setAcc((String) ContextMenuBnkController.this.getController().getFXEntity().getValue("CORACC"));
            pe.getDebet().setCur((String) ContextMenuBnkController.this.getController().getFXEntity().getValue("CORCUR"));
            pe.getDebet().setInn(cr.getIBNKINNA());
            pe.getDebet().setKpp(cr.getCBNKKPPA());
            pe.getDebet().setOwn(pm.getString("BnkNameA"));
            //---- Кредит
            pe.setCredit(new PInternCorrespondent());
            // The credit side is filled from the row's O-side account, INN, KPP and name; no
            // currency is set on it.
            pe.getCredit().setAcc(cr.getCBNKACCO());
            pe.getCredit().setInn(cr.getIBNKINNO());
            pe.getCredit().setKpp(cr.getCBNKKPPO());
            pe.getCredit().setOwn(cr.getCBNKNAMEO());
            //----
            pe.setMTRNSUM(cr.getMBNKSUM());
            pe.setMTRNSUM_CUR(cr.getCBNKCUR());
            pe.setITRNPRIORITY(cr.getIBNKPRIORITY());
            pe.setCTRNPURP(cr.getCBNKPURP());
            //----------------
            try
            {
                // The attribute list returned as CurTrnAttr is read here; its checked
                // SQLExpressionException is wrapped so createPlatEntity declares no checked
                // exception.
                pe.setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));

            } catch(SQLExpressionException ex)
            {
                throw new RuntimeException(ex);
            }
            return pe;
        }

        /**
         * Unlike credits, no remainder check runs: after registration the row is always removed.
         */
        protected void postCallback(PRegisterResult rc)
        {
            {
                DSFXAdapter<PBnk> dsfx = getTableView().getDataSetAdapter();
                dsfx.getInfoBar().recalculate();
                //Удалить текущую строку
                dsfx.removeCurrentRow();
            }
        }
    }
    //НОСТРО

    private class ProcessNostroManual implements Consumer<ParamMap>
    {
        @Override
        public void accept(ParamMap pm)
        {
            PRegOptions opt = new PRegOptions();
            opt.setCallBack(pm.getLong("CallBack"));
            ActionEditPlatOrder act = new ActionEditPlatOrder();
            act.setActionContext(ContextMenuBnkController.this.getController());
            act.setActionPostCallback(this::postCallback);
            ((PPlatDataObject) act.getActionObject()).setRegOptions(opt);
            ((PPlatDataObject) act.getActionObject()).setOnCreateEntityObject((tc) ->
            {
                return createPlatEntity(pm);
            });
            act.handle();
        }

        private PPlatEntity createPlatEntity(ParamMap pm)
        {
            PBnk cr = ContextMenuBnkController.this.getDataSet().getCurrentRow();

            PPlatEntity pe = new PPlatEntity();
            pe.setTYPE(U.inIntValue(cr.getIBNKTYPE(), new int[]{1, 20, 12, 13}) ? 1l : 2l);
            pe.setITRNDOCNUM(cr.getIBNKDOCNUM());
            // The batch number from the init procedure is set here, as in the debit handler.
            pe.setITRNBATNUM(pm.getLong("BatNum"));
            // Each date comes from its own row field (document, registration, load and value
            // dates) rather than from the form date.
            pe.setDTRNDOC(cr.getDBNKDOC());
            pe.setDTRNCREATE(cr.getDBNKREG());
            pe.setDTRNSHADOW(cr.getDBNKLOAD());
            pe.setDTRNVAL(cr.getDBNKVAL());
            //---- Дебет
            pe.setDebet(new PInternCorrespondent());
            pe.getDebet().setAcc(cr.getCBNKACCO());
            pe.getDebet().setInn(cr.getIBNKINNO());
            pe.getDebet().setKpp(cr.getCBNKKPPO());
            pe.getDebet().setOwn(cr.getCBNKNAMEO());
            //---- Кредит
            pe.setCredit(new PInternCorrespondent());
            // The credit side takes the form's CORACC and CORCUR plus the row's A-side INN, KPP
            // and name.
            pe.getCredit().setAcc((String) ContextMenuBnkController.this.getController().getFXEntity().getValue("CORACC"));
            pe.getCredit().setCur((String) ContextMenuBnkController.this.getController().getFXEntity().getValue("CORCUR"));
            pe.getCredit().setInn(cr.getIBNKINNA());
            pe.getCredit().setKpp(cr.getCBNKKPPA());
            pe.getCredit().setOwn(cr.getCBNKNAMEA());
            //----
            pe.setMTRNSUM(cr.getMBNKSUM());
            pe.setMTRNSUM_CUR(cr.getCBNKCUR());
            pe.setITRNPRIORITY(cr.getIBNKPRIORITY());
            pe.setCTRNPURP(cr.getCBNKPURP());
            //----------------
            try
            {
                // The wrapping matches the Loro handler, turning a SQL failure into an unchecked
                // exception inside entity creation.
                pe.setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));

            } catch(SQLExpressionException ex)
            {
                throw new RuntimeException(ex);
            }
            return pe;
        }

        protected void postCallback(PRegisterResult rc)
        {
            {
                // After registration the totals are recalculated and the row is always removed,
                // with no remainder check.
                DSFXAdapter<PBnk> dsfx = getTableView().getDataSetAdapter();
                dsfx.getInfoBar().recalculate();
                //Удалить текущую строку
                dsfx.removeCurrentRow();
            }
        }
    }

    /**
     * Serves as both the row Consumer and the ActionEvent handler: accept stores the row and
     * passes this object to a JInvParallelAction, whose run reaches handle, which reads the stored
     * row.
     */
    class ShowBnkXml implements Consumer<PBnk>, EventHandler<ActionEvent>
    {
        private PBnk cr;

        @Override
        public void accept(PBnk cr)
        {
            // The row must be stored before act.handle because handle reads the field, not a
            // parameter.
            this.cr = cr;
            JInvParallelAction act = new JInvParallelAction(this, getController());
            act.handle();
        }

        @Override
        public void handle(ActionEvent event)
        {
            // The XML body is loaded with the controller's task context before the viewer opens,
            // so the form receives a filled data object.
            PBnkXml p = new PBnkXml(cr.getIBNKID());
            p.loadBody(getController().getTaskContext());
            new FXFormLauncher(getController(), ViewXmlDataController.class)
                .dataObject(p)
                .doModal();
        }
    }
    // ЕД108 (Зачисления) - загрузить/удалить/получить инфо по реестру для входящей строки выписки со счета

    class ReestrLoadHandler extends ReestrInfoHandler
    {
        @Override
        public void accept(PBnk p)
        {
            // A cancelled or failed file choice returns null and ends the load before any database
            // work.
            File reestr = this.choiceReestrFile();
            if(reestr == null)
                return;
            // The progress text is the MESSAGE.REESTR_PROGRESS bundle format filled with the
            // chosen file's absolute path.
            JInvParallelAction load = new JInvParallelAction((ev) ->
            {
                try
                {
                    this.loadFile2Table(reestr, p.getIBNKID());

                } catch(Exception ex)
                {
                    // Any failure rolls back the task context's work, including the init call and
                    // the table copy, then rethrows as unchecked, wrapping checked exceptions.
                    TaskContext tc = ContextMenuBnkController.this.getController().getTaskContext();
                    tc.rollback();
                    if(ex instanceof RuntimeException)
                        throw (RuntimeException) ex;
                    else
                        throw new RuntimeException(ex);
                }

                //Выведем информацию, те же действия что и для информации о реестре
                Platform.runLater(() ->
                {
                    // Inside the lambda, super refers to ReestrInfoHandler, so after a load the
                    // same info query and display run as for the info item; Platform.runLater
                    // queues this on the JavaFX application thread.
                    super.accept(p);
                });
            },
                ContextMenuBnkController.this.getController(), String.format(ContextMenuBnkController.this.getBundleString("MESSAGE.REESTR_PROGRESS"), reestr.getAbsolutePath()));
            load.handle();
        }

        /**
         * Three steps in order: ReestrLoadInit registers the file for the row, DbfUtil copies the
         * DBF into a table, and ReestrLoadPost receives that table's name.
         */
        private void loadFile2Table(File file, Long id) throws Exception
        {
            //Проверим, не загружен ли реестр ранее
            ParamMap pm = new ParamMap();
            pm.add("ID_Bnk", id);
            pm.add("FileName", file.getAbsolutePath());
            pm.exec(ContextMenuBnkController.this.getController(), "ReestrLoadInit");

            // An ok of 0 from the init procedure means the registry is already loaded; the
            // AlertException stops the load before any data is copied.
            if(pm.getIntValue("ok") == 0)
                throw new AlertException(ContextMenuBnkController.this.getBundleString("MESSAGE.REESTR_DUP_VAL_ON_INDEX"));

            ParamMap col = new ParamMap();
            col.add("ID_Bnk", id);
            // Extra column values given to the copy: ID_Bnk fixed to the row id and an
            // iRecNo-to-RECNO pair.
            col.add("iRecNo", "RECNO");
            // The returned table name goes back into the same ParamMap, so ReestrLoadPost also
            // receives the ID_Bnk and FileName sent earlier.
            String tab = DbfUtil.file2table(file, "BNK$", col, ContextMenuBnkController.this.getController().getTaskContext());
            pm.add("TableName", tab);
            pm.exec(ContextMenuBnkController.this.getController(), "ReestrLoadPost");
        }

        private File choiceReestrFile()
        {
            POptionsReestr opt;
            try
            {
                // A failure reading preferences is reported through the controller and returns
                // null, so no dialog opens.
                opt = (POptionsReestr) PreferencesWorker.load(ContextMenuBnkController.this.getController().getTaskContext(), POptionsReestr.class);

            } catch(Exception ex)
            {
                ContextMenuBnkController.this.getController().handleException(ex);
                return null;
            }
            FileChooser.ExtensionFilter dbf = new FileChooser.ExtensionFilter(ContextMenuBnkController.this.getBundleString("MESSAGE.DBASEIII_FILES"), "*.dbf");
            FileChooser.ExtensionFilter all = new FileChooser.ExtensionFilter(ContextMenuBnkController.this.getBundleString("MESSAGE.ALL_FILES"), "*.*");
            // With no saved folder the start folder is null and the chooser uses its own default.
            File ff = opt.getFileFolder() != null ? new File(opt.getFileFolder()) : null;
            // The dialog offers a DBF filter and an all-files filter, parented to the view's stage
            // or the primary stage.
            File reestr = JInvFileChooser.showOpenDialog(ContextMenuBnkController.this.getController().getViewContext().getStageOrPrimaryStage(), ff, dbf, all);

            if(reestr == null)
                return null;

            //В опции запишем путь к файлу (на будущее, для начального позиционирования диалога считывания)
            try
            {
                // The parent folder is saved for the next dialog; a save failure is reported but
                // the chosen file is still returned.
                opt.setFileFolder(reestr.getParent());

                PreferencesWorker.save(ContextMenuBnkController.this.getController().getTaskContext(), opt);

            } catch(Exception ex)
            {
                ContextMenuBnkController.this.getController().handleException(ex);
            }
            return reestr;
        }
    }

    /**
     * Deletion first runs the same info procedure as ReestrInfoHandler to learn the file name and
     * record count, then asks before deleting.
     */
    class ReestrDeleteHandler implements Consumer<PBnk>
    {
        @Override
        public void accept(PBnk p)
        {
            ParamMap pm = new ParamMap("ID_Bnk", p.getIBNKID());
            // The procedure result arrives in postReestrInfo, which decides between the not-found
            // message and the confirmation.
            pm.execParallel(ContextMenuBnkController.this.getController(), "GetReestrInto", (in) -> postReestrInfo(in));
        }

        private void postReestrInfo(ParamMap pm)
        {
            Long total = pm.getLong("Total");
            // A null Total means no registry is linked to the row, so only the not-found message
            // appears.
            if(total == null)
                Alerts.info(ContextMenuBnkController.this.getController(), ContextMenuBnkController.this.getBundleString("MESSAGE.REESTR_NOT_FOUND"));
            else if(Alerts.yesNo(ContextMenuBnkController.this.getController(),
                String.format(ContextMenuBnkController.this.getBundleString("MESSAGE.DELETE_REESTR"), pm.getString("FileName"), total)))
                pm.execParallel(ContextMenuBnkController.this.getController(), "DeleteReestr", (in) -> postDeleteReestr(in));
        }

        private void postDeleteReestr(ParamMap pm)
        {
            Alerts.info(ContextMenuBnkController.this.getController(), ContextMenuBnkController.this.getBundleString("MESSAGE.DELETE_REESTR_OK"));
        }
    }

    /**
     * Fetches registry details for the row and either opens a dedicated view or shows a
     * header-only info alert.
     */
    class ReestrInfoHandler implements Consumer<PBnk>
    {
        @Override
        public void accept(PBnk p)
        {
            ParamMap pm = new ParamMap("ID_Bnk", p.getIBNKID());
            pm.execParallel(ContextMenuBnkController.this.getController(), "GetReestrInto", (in) -> postReestrInfo(in, p));
        }

        private void postReestrInfo(ParamMap pm, PBnk cr)
        {
            // A null Total selects the not-found header; otherwise the header is formatted with
            // the file name and record count.
            Long total = pm.getLong("Total");
            String text = null;
            String hdr;
            if(total == null)
                hdr = ContextMenuBnkController.this.getBundleString("MESSAGE.REESTR_NOT_FOUND");
            else
                hdr = String.format(ContextMenuBnkController.this.getBundleString("MESSAGE.REESTR_INFO"), pm.getString("FileName"), total);

            // A TableName of "BNK$CTTI" sends the row id and title to showEd108Info, which assumes
            // the owning controller is a ViewBnkController; any other name shows the alert with
            // text left null.
            if("BNK$CTTI".equals(pm.get("TableName")))
                ((ViewBnkController) ContextMenuBnkController.this.getController()).showEd108Info(cr.getIBNKID(), cr.getSimpleDocInfo());
            else
                Alerts.info(ContextMenuBnkController.this.getController(), null, hdr, text);
        }
    }

}
