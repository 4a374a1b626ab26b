/*
 * Drives a browse form over PDrr rows. init prepares dsDRR, binds it to the DRR table through a
 * DSFXAdapter, and adds aggregators, cell colouring, a context menu, a BOM panel and the lower
 * detail pane before the first query runs. The toolbar actions work on the rows marked in dsDRR,
 * identified by its marker id, together with the shared BOM_PROCESS_ID. Each one opens a form or
 * calls an IDOC_MP_PACK procedure. On return it either requeries the whole table or only refreshes
 * dependent data of the current row. The two inner helpers create records from marked rows, either
 * by a chosen PTrrType or automatically, and then list the created rows.
 */
package ru.dorrara.fxpdoc.man_rout;

import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.JInvAction;
import ru.dorrara.fx.form.controls.JInvMenuButton;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fxpdoc.action.ActionMoveToDp;
import ru.dorrara.fxpdoc.action.ActionMoveToDp.PMoveToDp;
import ru.dorrara.fxpdoc.action.ActionMoveToDp.PMoveToDpResult;
import ru.dorrara.fxpdoc.action.ActionReturnToRegister;
import ru.dorrara.fxpdoc.action.ActionReturnToRegister.PReturnToRegister;
import ru.dorrara.fxpdoc.action.ActionReturnToRegister.PReturnToRegisterResult;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.action.ActionShowTrrlist;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlistResult;
import ru.dorrara.fxpdoc.trrlist.PShowTrrlist;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.IconDescriptor;
import ru.dorrara.icons.enums.FontAwesome;

public class ViewDrrController extends JInvFXBrowserController
{

    /**
     * Main table, injected by FXML; init must run after injection because nearly every step there
     * uses it.
     */
    @FXML
    private JInvTable<PDrr>                 DRR;

    /**
     * Info bar initialised by dsfx.initInfoBar; its two aggregators use AggregatorType.MARK with
     * the extra argument "TRN_MF", unlike the FILTER and TOTAL ones on the status toolbar.
     */
    @FXML
    private DSInfoBar                       DRR$MARK;

    @FXML
    private JInvToolBar                     toolBar;
    
    /**
     * Controller of an included FXML, injected through the fx:id-plus-Controller naming rule; init
     * hands it the same adapter so its fields follow the current DRR row.
     */
    @FXML
    private ViewDrrLowerPaneController      drrLowerPaneController;
            
    @FXML
    private JInvTableColumn<PDrr, ?>        CTRNMFOA;
    
    @FXML
    private JInvTableColumn<PDrr, ?>        MTRNSUM;
    
    @FXML
    private StackPane                       bomPane;

    /**
     * Row source for DRR. Its marker id identifies the marked rows that the move, return, reroute
     * and auto-create actions pass on, and closeResources releases it.
     */
    private final XXIDataSet<PDrr>          dsDRR = new XXIDataSet<>();

    /**
     * Called in init before DSFXAdapter.bind, so the adapter receives a data set that already has
     * its task context, auto filter and PDrr row class.
     */
    private void initDataSet() throws Exception
    {
        dsDRR.setTaskContext(getTaskContext());
        dsDRR.setEnableAutoFilter(true);
        dsDRR.setRowClass(PDrr.class);
    }

    @Override
    protected void init() throws Exception
    {
        // Set before the getName() call passed to setEnableFilter below.
        setName("MAN_ROUT");
        RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
        // Buttons are added before dsDRR is initialised; only the print button receives dsDRR
        // itself, and the others read it when clicked.
        initToolBar();

        initDataSet();
        
        DSFXAdapter<PDrr> dsfx = DSFXAdapter.bind(dsDRR, DRR, null, true);
        dsfx.setEnableFilter(true, getName(), "TRN");
        
        DRR.setToolBar(toolBar);
        DRR.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());
        // Four status figures: a count (aggregating the constant "1") and the MTRNSUM sum, each
        // once with AggregatorType.FILTER and once with TOTAL.
        DRR.getStatusToolbar().addAggregator("1",                AggrFuncEnum.COUNT, AggregatorType.FILTER, null, null);
        DRR.getStatusToolbar().addAggregator(MTRNSUM.getFieldName(), AggrFuncEnum.SUM,   AggregatorType.FILTER, null, null);
        DRR.getStatusToolbar().addAggregator("1",                AggrFuncEnum.COUNT, AggregatorType.TOTAL,  null, null);
        DRR.getStatusToolbar().addAggregator(MTRNSUM.getFieldName(), AggrFuncEnum.SUM,   AggregatorType.TOTAL,  null, null);

        dsfx.initInfoBar(DRR$MARK);
        DRR$MARK.addAggregator("1",                AggrFuncEnum.COUNT, AggregatorType.MARK, "TRN_MF", null);
        DRR$MARK.addAggregator(MTRNSUM.getFieldName(), AggrFuncEnum.SUM,   AggregatorType.MARK, "TRN_MF", null);
        
        CTRNMFOA.setCellRenderer(this::rendererCTRNMFOA);
        MTRNSUM.setCellRenderer(this::rendererMTRNSUM); 

        ContextMenuDrrController.createContextMenuController(DRR, ContextMenuDrrController.class);
        // The BOM panel is loaded into bomPane and bound to the same data set under
        // BOM_PROCESS_ID, the id also given to the move, return and reroute actions.
        ControllerUtil.load(BomController.class, bomPane).init(dsfx.getDataSet(), BOM_PROCESS_ID, true);
        
        drrLowerPaneController.init(dsfx, toolBar);
        
        // First query, run only after every control and aggregator is bound.
        doRefresh();
    }
    
    /**
     * Colours the CTRNMFOA cell by its CSS id, taken from the row's CBNK_KOR: S red, F magenta, B
     * cyan, C green. Any other value, null, or an empty row sets an empty id, which clears the
     * colour a reused cell kept from an earlier row.
     */
    private void rendererCTRNMFOA(JInvTableCell<PDrr, ?> cell, Object value){
        String kor = null;
        PDrr p = (PDrr) cell.getTableRow().getItem();
        if (p != null) kor = p.getCBNK_KOR();
        if ("S".equals(kor)) cell.setId("pdoc-red-style");
        else if ("F".equals(kor)) cell.setId("pdoc-magenta-style");
        else if ("B".equals(kor)) cell.setId("pdoc-cyan-style");
        else if ("C".equals(kor)) cell.setId("pdoc-green-style");
        else cell.setId("");
    }

    /**
     * Same scheme for MTRNSUM: the cyan id only when CTRNDWAY is "S", an empty id otherwise.
     */
    private void rendererMTRNSUM(JInvTableCell<PDrr, ?> cell, Object value){
        String dway = null;
        PDrr p = (PDrr) cell.getTableRow().getItem();
        if (p != null) dway = p.getCTRNDWAY();
        if ("S".equals(dway)) cell.setId("pdoc-cyan-style");
        else cell.setId("");
    }
    
    /**
     * Full requery plus refocus; used after init, after an OK result from any action and after an
     * IDSmr change.
     */
    private void doRefresh()
    {
       DRR.executeQuery();
       DRR.requestFocus();
    }

    /**
     * Drop-down with two entries. "By type" runs CreateTrrHelper, which asks for a PTrrType first,
     * and "auto" runs CreateTrrAutoHelper; each helper is the handler of its entry.
     */
    private JInvMenuButton createCreateTrrMenuButton()
    {
        final JInvMenuButton trrBtn = new JInvMenuButton();

        final JInvAction actByType = new JInvAction();
        actByType.setTitle(getBundleString("CREATETRR_BY_TYPE"));
        actByType.setHandler(new CreateTrrHelper());

        final JInvAction actAuto = new JInvAction();
        actAuto.setTitle(getBundleString("CREATETRR_AUTO"));
        actAuto.setHandler(new CreateTrrAutoHelper());

        trrBtn.init(IconDescriptor.of(FontAwesome.fa_shopping_basket), getBundleString("CREATETRR_TOOLTIP"), Arrays.asList(actByType, actAuto) );

        return trrBtn;
    }

    private void initToolBar()
    {
        toolBar.getItems().add(KostRep.newPrintTrnMenuButton(dsDRR, 206001L));
        // Each action gets two callbacks: the first fills its parameter object before it runs, the
        // second handles its result.
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionMoveToDp(this::onMoveToDp, this::onMoveToDpResult)));
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionReturnToRegister(this::onReturnToRegister, this::onReturnToRegisterResult)));
        toolBar.getItems().add(createCreateTrrMenuButton());
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", ev -> onReRout(ev), getBundleString("REROUT_TOOLTIP")));
        toolBar.getItems().add(new JInvButtonBiCompAction((ActionBiComp) new ActionChangeIDSmr(this::actionChangeIDSmr)));
    }
    
    /**
     * After an IDSmr change, resets the title and clears all marks before requerying, so no rows
     * marked under the previous IDSmr stay marked.
     */
    private void actionChangeIDSmr(PVSmr p)
    {
        RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
        DRR.getDataSetAdapter().clearMark();
        doRefresh();
    }

    @Override
    protected void closeResources() throws SQLExpressionException
    {
       // Passes the marker id to KostRepUtil.ClearMrk; when dsDRR never got a marker id there is
       // nothing to pass and the call is skipped.
       if (dsDRR.getMarkerID() != null)
       {
           KostRepUtil.ClearMrk(getTaskContext(), dsDRR.getMarkerID().longValue());
       }
    }

    /**
     * Process id shared by the BOM panel and the move, return and reroute forms.
     */
    protected static final String BOM_PROCESS_ID = "MANUAL_ROUTING";

    /**
     * With no marked rows, throws StopExecuteActionBiCompException to stop ActionMoveToDp;
     * otherwise passes the marker id so the action receives the marked rows.
     */
    private void onMoveToDp(PMoveToDp param)
    {
        if (!PDocUtl.isHaveMarked(DRR))
            throw new StopExecuteActionBiCompException();

        param.setMarkerId(dsDRR.getMarkerID());
        param.setBomBunch(BOM_PROCESS_ID);
    }

    /**
     * On RET_OK the whole table is requeried; any other return only runs
     * refreshCurrentDependentData and keeps the current result set.
     */
    private void onMoveToDpResult(PMoveToDpResult param)
    {
        if (FormReturnEnum.RET_OK == param.getFormReturn())
            doRefresh();
        else
           dsDRR.refreshCurrentDependentData();
    }

    /**
     * Same check as onMoveToDp, plus DnvProc "R" and the current sort order, the same values
     * onReRout puts into PReRout.
     */
    private void onReturnToRegister(PReturnToRegister param)
    {
        if (!PDocUtl.isHaveMarked(DRR))
            throw new StopExecuteActionBiCompException();

        param.setMarkerId(dsDRR.getMarkerID());
        param.setBomBunch(BOM_PROCESS_ID);
        param.setDnvProc("R");
        param.setTrnOrderBy(dsDRR.getOrderBy());
    }

    /**
     * Same result handling as onMoveToDpResult.
     */
    private void onReturnToRegisterResult(PReturnToRegisterResult param)
    {
        if (FormReturnEnum.RET_OK == param.getFormReturn())
            doRefresh();
        else
           dsDRR.refreshCurrentDependentData();
    }

    /**
     * Переложение маршрута операции
     * @param ev - событие вызвавшее обработчик
     */
    private void onReRout(Event ev)
    {
        // With no marked rows it returns without opening the form.
        if (!PDocUtl.isHaveMarked(DRR))
           return;

        PReRout pojo = new PReRout();
        pojo.setMarkerID(dsDRR.getMarkerID());
        pojo.setBomProcess(BOM_PROCESS_ID);
        pojo.setCurrDnvProc("R");
        pojo.setRouting("Y");
        pojo.setTrnOrderBy(dsDRR.getOrderBy());

        // Opens EditReRoutController modally in edit mode on pojo; onReRoutResult receives the
        // return code.
        new FXFormLauncher(getTaskContext(), getViewContext(), EditReRoutController.class)
             .dialogMode(FormModeEnum.VM_EDIT)
             .dataObject(pojo)
             .callback(this::onReRoutResult)
             .doModal();
    }

    private void onReRoutResult(FormReturnEnum ok, JInvFXFormController<PReRout> ctrl)
    {
        if (FormReturnEnum.RET_OK == ok)
            doRefresh();
        else
           dsDRR.refreshCurrentDependentData();
    }
    
    /**
     * Type-driven creation. handle shows a PTrrType choice list. On OK, an operation list opens in
     * marked-choice mode, filtered by createOperlistWhere. The rows marked there go with the type
     * id to IDOC_MP_PACK.RegisterByType, and onRegisterByType reports the outcome.
     */
    class CreateTrrHelper extends JInvEntityLov<PTrrType, Long> implements EventHandler<ActionEvent>
    {
        /**
         * Set in onChoiceOK and read later by onShowOperlist and onRegisterByType; each new choice
         * overwrites it.
         */
        private PTrrType procTrrType;
        
        public CreateTrrHelper()
        {
            super(PTrrType.class);
            setTaskContext(ViewDrrController.this.getTaskContext());
            setResourceBundle(AbstractBaseController.getResourceBundle(PTrrType.class));
        }

        @Override
        public void handle(ActionEvent event)
        {
           showChoiceList(ViewDrrController.this.getViewContext(), null, this::onChoiceOK);
        }

        private void onChoiceOK(Boolean ok, ILov<Long> self) 
        {
           if (ok)
           {
               procTrrType = getEntityValue();

               ActionShowOperlist act = new ActionShowOperlist();
               act.setActionContext(ViewDrrController.this);
               act.setActionPostCallback(this::onShowOperlist);
               act.getActionObject().setFormMode(FormModeEnum.VM_CHOICE_MARKED);
               // The type's id, unique code and description fill the bundle string used as the
               // list's filter title.
               act.getActionObject().setWhereTitle(ViewDrrController.this.getBundleString("CREATETRR_TITLE", procTrrType.getID(), procTrrType.getCUNIQCODE(), procTrrType.getCDESCR()));
               act.getActionObject().setWhere(createOperlistWhere(procTrrType));
               act.handle();
           }
        }
        
        /**
         * Both filters require cTrnDnvProc 'R' and IDOC_MP_PACK.BelongByAdd with the type id
         * returning 1. When the type has CPAYACC, rows must also match its account and currency
         * after TRIM; otherwise they must have iTrnType 4 and cTrnMfoA equal to the type's
         * CTRRMFOA. Values are bound as named parameters.
         */
        private ISQLExpression createOperlistWhere(PTrrType trr){
           ISQLExpression sql;
           if (trr.getCPAYACC() != null){
                sql = new SQLExpression("cTrnDnvProc = 'R' AND TRIM (cTrnAccD) = :p1 AND TRIM (cTrnCur) = :p2 AND (SELECT IDOC_MP_PACK.BelongByAdd (iTrnNum, iTrnANum, :p3) FROM DUAL) = 1");
                sql.setParameter("p1", trr.getCPAYACC());
                sql.setParameter("p2", trr.getCPAYCUR());
                sql.setParameter("p3", trr.getID());
           }else{
               sql = new SQLExpression("cTrnDnvProc = 'R' AND iTrnType = 4 AND cTrnMfoA = :p1 AND (SELECT IDOC_MP_PACK.BelongByAdd (iTrnNum, iTrnANum, :p2) FROM DUAL) = 1");
               sql.setParameter("p1", trr.getCTRRMFOA());
               sql.setParameter("p2", trr.getID());
           }
           return sql;
        }
        
        private void onShowOperlist(PShowOperlistResult res)
        {
           // Any non-OK return from the operation list ends the flow without calling the database.
           if (res.getFormReturn() != FormReturnEnum.RET_OK)
           {
               return;
           }
           
           // The procedure gets the type id and the marker of the rows marked in the operation
           // list, not the DRR marks.
           ParamMap pm = new ParamMap();
           pm.add("id", procTrrType.getID());
           pm.add("id_marker", res.getMarkerId());
           
           // Runs the procedure through execParallel; onRegisterByType receives the same map
           // filled with its outputs.
           pm.execParallel(ViewDrrController.this, "IDOC_MP_PACK.RegisterByType", this::onRegisterByType);
        }
        
        
        /**
         * Reads cnt and message from the procedure output. A cnt above 0 asks whether to show the
         * created rows; 0 or less shows message as an error. Either way DRR is requeried at the
         * end.
         */
        private void onRegisterByType(ParamMap pm)
        {
            String title = ViewDrrController.this.getBundleString("CREATETRR_TOOLTIP");
            String info  = ViewDrrController.this.getBundleString("CREATETRR_INFO", procTrrType.getID(), procTrrType.getCUNIQCODE(), procTrrType.getCDESCR()); 
            int    cnt   = pm.getIntValue("cnt");                
            
           if (cnt > 0)
           {                               
               if (Alerts.yesNo(ViewDrrController.this, title, ViewDrrController.this.getBundleString("CREATETRR_SHOWTRR"), pm.getString("message")))
               {
                   ActionShowTrrlist act = new ActionShowTrrlist();
                   act.setActionContext(ViewDrrController.this);
                   PShowTrrlist param = act.getActionObject();
                   // Created rows are selected through MRK_ID entries whose IDMarker is the
                   // id_mrkreg output.
                   SQLExpression where = new SQLExpression("ID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = :p1)");
                   where.setParameter("p1", pm.getLong("id_mrkreg"));
                   param.setWhere(where);
                   param.setWhereTitle(info);

                   // When the list's action finishes, the marks under id_mrkreg are erased.
                   act.setActionPostCallback( r -> PDocUtl.EraseMarks(ViewDrrController.this, pm.getLong("id_mrkreg")));
                   act.handle();
               }
           }
           else
           {
               Alerts.error(ViewDrrController.this, title, pm.getString("message"), info);
           }

           doRefresh();
        }
    }

    /**
     * Automatic creation. Parameters are edited in EditPackParamController, then
     * IDOC_MP_PACK.CreateAuto runs as a long operation, and the ids it returns in TabTrrID are
     * listed.
     */
    class CreateTrrAutoHelper implements EventHandler<ActionEvent>
    {
        @Override
        public void handle(ActionEvent event)
        {
            PPackParam p = new PPackParam();
            // The current marker is the default. With no marked rows, a Yes answer nulls it and a
            // No answer cancels.
            p.setMarker_ID(dsDRR.getMarkerID());
            
            if (!dsDRR.hasMarkedRows()) // Если нет отмеченных записей, спросим пользователя, стоит ли обрабатывать все
            {
               if(!Alerts.yesNo(ViewDrrController.this, null, getBundleString("MESSAGE.NO_MARKED_ACCEPT_ALL"), getBundleString("CREATETRR_TOOLTIP")))
                   return;
               p.setMarker_ID(null);
            }
           
            new FXFormLauncher(ViewDrrController.this, EditPackParamController.class)
               .dataObject(p)
               .dialogMode(FormModeEnum.VM_EDIT)
               .callback(this::doCreateTrrAuto)
               .doModal();         
        }
          
        /**
         * Any non-OK return from the parameter form ends here; otherwise the edited PPackParam
         * properties become the procedure's parameters.
         */
        private void doCreateTrrAuto(FormReturnEnum ok, JInvFXFormController<PPackParam> ctrl)
        {
            if (ok != FormReturnEnum.RET_OK) 
                return;
            
            ParamMap pm = new ParamMap();          
            pm.putPojo(ctrl.getDataObject());
            pm.execLongOps(ViewDrrController.this, "IDOC_MP_PACK.CreateAuto", this::onCreateTrrAuto);
        }
        
        private void onCreateTrrAuto(ParamMap pm)
        {
            int cnt = pm.getIntValue("cnt");
            
            if (cnt > 0)
            {                
                ActionShowTrrlist act = new ActionShowTrrlist();
                act.setActionContext(ViewDrrController.this);
                PShowTrrlist param = act.getActionObject();
                
                // Joins the returned ids with commas, e.g. 12, 345 and 6 give "12,345,6".
                String collect = (String) pm.getList("TabTrrID").stream().map(Object::toString).collect(Collectors.joining(","));
                
                // Past 2000 characters the ids go through a T_TAB_INTEGER collection with a
                // cardinality hint instead of a plain IN list. For example, 250 eight-digit ids
                // give 2000 digits plus 249 commas, 2249 characters, and take the first branch.
                if (collect.length() > 2000)
                    param.setWhere("ID IN (SELECT /*+ cardinality (t, 10)*/ Column_Value FROM TABLE (T_TAB_INTEGER ("+collect+")) t)");
                else
                    param.setWhere("ID IN (" + collect + ")");
                            
                act.handle();
            }
            else
               Alerts.error(ViewDrrController.this, null, getBundleString("MESSAGE.NO_SUCCESS_DOC"), getBundleString("CREATETRR_TOOLTIP"));
            
            // Requeried whether or not anything was created.
            doRefresh();
        }
    }
}
