/*
 * Builds the lower pane of the operator's payment view around one shared DSFXAdapter. init binds
 * the field controls, configures the direction combo box, loads the state sub-pane and starts
 * every detail table and sub-controller on the same adapter and toolbar. One
 * JInvTableMultiFilterModifier collects the OCASH column prefixer and the master filter modifiers
 * of the dept-info, GTR, TRN_ATTR and currency-control parts, and is installed on the adapter. The
 * tab handlers keep each tab's detail data auto-requerying only while that tab is selected, then
 * move focus to the tab's table; init must run before these events arrive.
 */
package ru.dorrara.fxpdoc.operlist;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.table.JInvTableCatGr;
import ru.dorrara.bicomp.table.JInvTableTrnAttr;
import ru.dorrara.bicomp.table.PCatGrGtr;
import ru.dorrara.bicomp.table.PVTrnXAttr;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.control.ArcEDocController;
import ru.dorrara.fxpdoc.control.PTrnDeptInfo;
import ru.dorrara.fxpdoc.control.ViewDeptInfoController;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Контроллер нижней панели (общие вкладки просмотра платежей операциониста)
 *
 */
public class ViewTrnLowerPaneController implements Initializable 
{
  
    @FXML private JInvTextField DTRNDOC;
    
    @FXML private JInvTextField DTRNCREATE;    

    @FXML private JInvTextField DTRNVAL;
       
    @FXML private JInvTextField DTRNSHADOW;

    @FXML private JInvTextField CTRNIDOPEN;

    @FXML private JInvTextField CTRNIDAFFIRM;
        
    @FXML private JInvTextField CTRNCASHIER;
    
    @FXML private JInvTextField CCASHIER_CRED;    
    
    @FXML private JInvTextField CTRNREF;
    
    @FXML private JInvTextField CTRNPURP;  
    
    @FXML private JInvTextField ITRNCOCODE;
        
    @FXML private JInvTextField CTRNVO;
    
    @FXML private JInvTextField ITRNPRIORITY;
    
    @FXML private JInvTextField IDOCNUM_CRED;

    @FXML private JInvTextField ICODE_CRED;

    @FXML private JInvTextField CPAY_BIC;
    
    @FXML private JInvTextField CPAY_CORACC;
    
    @FXML private JInvTextField CPAY_ACC;
    
    @FXML private JInvTextField CPAY_NAME;  
    
    @FXML private JInvTextField CPAY_INN;
        
    @FXML private JInvTextField CPAY_KPP;
    
    @FXML private JInvTextField CREC_BIC;
    
    @FXML private JInvTextField CREC_CORACC;
    
    @FXML private JInvTextField CREC_ACC;
    
    @FXML private JInvTextField CREC_NAME;  
    
    @FXML private JInvTextField CREC_INN;
        
    @FXML private JInvTextField CREC_KPP;    
        
    @FXML private JInvComboBoxSimple<String> CTRNDWAY;
    
    @FXML private JInvLongField ITRNANNEXDOC;
    
    @FXML private JInvLongField ITRNANNEXLEAF;
    
    @FXML private JInvMoneyField MTRNRSUM;
    
    @FXML private Pane statePane;

    @FXML private JInvTableCatGr<PCatGrGtr> GTR;
    
    @FXML private JInvTableTrnAttr<PVTrnXAttr> TRN_ATTR;
   
    @FXML private IDetailTableController<?> trnPreCheckController;   
    
    @FXML private IDetailTableController<?> trnVisDocController;
    
    @FXML private IDetailTableController<?> trnCurControlController;    

    @FXML private ViewDeptInfoController viewDeptInfoController;
    
    @FXML private ArcEDocController arcEDocController;
            
    @FXML private JInvToolBar deptInfoToolBar;
    
    /**
     * Link returned by the dept-info controller; it stays null until init reaches its assignment,
     * and the dept-info tab handler checks for that.
     */
    IDataSetLink<PTable> deptInfoLink;
    
            
    /**
     * Left empty: all wiring needs the parent's adapter and toolbar, so it happens in init
     * instead.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }    
    
    /**
     * Вызывается из контроллера выше
     */    
    public void init(DSFXAdapter<PTable> dsfx, JInvToolBar toolBar) throws Exception {
          
        // Controls are bound in groups on the master adapter: dates, operator ids and reference,
        // purpose and amount data, payer, recipient, annex counts, and credit document and cashier
        // fields.
        dsfx.bindControl(new Object[]{DTRNDOC, DTRNCREATE, DTRNVAL, DTRNSHADOW});        
            
        dsfx.bindControl(new Object[]{CTRNIDOPEN, CTRNIDAFFIRM, CTRNREF});
        
        dsfx.bindControl(new Object[]{CTRNPURP, ITRNCOCODE, CTRNDWAY, MTRNRSUM, CTRNVO, ITRNPRIORITY});
        
        dsfx.bindControl(new Object[]{CPAY_BIC, CPAY_CORACC, CPAY_ACC, CPAY_NAME, CPAY_INN, CPAY_KPP});        
        
        dsfx.bindControl(new Object[]{CREC_BIC, CREC_CORACC, CREC_ACC, CREC_NAME, CREC_INN, CREC_KPP});        
        
        dsfx.bindControl(new Object[]{ITRNANNEXDOC, ITRNANNEXLEAF});
        
        dsfx.bindControl(new Object[]{IDOCNUM_CRED, ICODE_CRED, CTRNCASHIER, CCASHIER_CRED});
          
        //Конфигурируем компоненты из класса
        PDocUtl.getDWayStringConverter().apply(CTRNDWAY);
        JInvBrowseAction.setOnAction(CTRNDWAY);
        
        // A single modifier holds all filter modifiers, so the adapter gets them through one
        // setFilterModifier call.
        JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();  
        
        // Added first, so the OCASH renaming sits ahead of the master modifiers that the
        // sub-controllers add below.
        multiFilterModifier.getItems().add(new TrnCashFilterModifier());
        dsfx.setFilterModifier(multiFilterModifier);
        
        // The state sub-pane is loaded into statePane and shares this adapter and toolbar; its
        // init registers the TrnState filter group on the adapter.
        ViewTrnStateController viewTrnStateController = ControllerUtil.<ViewTrnStateController>load(ViewTrnStateController.class, statePane);
        viewTrnStateController.init(dsfx, toolBar);  
        
        // The returned link is what the dept-info tab handler switches on and off and queries.
        deptInfoLink = viewDeptInfoController.init(dsfx, PTrnDeptInfo.class, true);
        multiFilterModifier.getItems().add(viewDeptInfoController.createMasterFilterModifier());
        initDeptInfoToolBar();
        
        // The detail controller for GTR rows is created by the table itself and bound to the
        // master adapter; its master filter modifier joins the shared list.
        IDetailTableController<PCatGrGtr> gtrDetailTableController = GTR.createDetailTableController(PCatGrGtr.class);              
        gtrDetailTableController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(gtrDetailTableController.createMasterFilterModifier());
               
        IDetailTableController<PVTrnXAttr> trnAttrDetailTableController = TRN_ATTR.createDetailTableController(PVTrnXAttr.class);           
        trnAttrDetailTableController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(trnAttrDetailTableController.createMasterFilterModifier());
        
        // The pre-check and visual-document controllers are started the same way, but unlike
        // currency control they add no master filter modifier.
        trnPreCheckController.init(dsfx, toolBar, false);        

        trnVisDocController.init(dsfx, toolBar, false);        
        
        trnCurControlController.init(dsfx, toolBar, false);       
        multiFilterModifier.getItems().add(trnCurControlController.createMasterFilterModifier());
        
        //Привязываем зависимый DSFXAdapter к текущему
        arcEDocController.init(dsfx);
  
    }            
    
    /**
     *  Инициализация тулбара страницы информации по филиалу обработки:
     */
    private void initDeptInfoToolBar() {
        // The dept-info toolbar offers only the UPDATE action.
        deptInfoToolBar.setStandartActions(new ActionFactory.ActionTypeEnum[]{
                ActionFactory.ActionTypeEnum.UPDATE});        
    }    
    
        
    /**
     * Unlike the other tab handlers, this one also runs the query at once on selection rather than
     * only enabling auto-requery, and it finds the table to focus through the adapter that
     * CTRNPURP is bound to.
     */
    @FXML
    private void onPageDeptInfoSelectionChanged(Event e) {
        if(deptInfoLink == null) return;           
      
        // Selection changes fire on both selection and deselection, so auto-requery is on while
        // the tab is visible and off otherwise.
        deptInfoLink.setAutoRequery(((Tab) e.getSource()).isSelected());
        if (deptInfoLink.isAutoRequery()) {
            try {
                deptInfoLink.getDestination().executeQuery();
            } catch (DataSetException ex) {
                // A query failure goes to the form controller's exception handler; focus is still
                // requested afterwards.
                CTRNPURP.getController().handleException(ex);
            }
            //Теперь можно реально установить фокус в таблицу
            Platform.runLater(CTRNPURP.getDataSetAdapter().getTable()::requestFocus);                        
            
        }            
    }    

    /**
     * The GTR tab turns its detail controller's auto-requery on or off with the tab's selection,
     * then hands off to postTabSelection; the next four handlers follow the same pattern for their
     * own controllers.
     */
    @FXML
    private void onPageGtrSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        GTR.getDetailTableController().setAutoRequery(tab.isSelected());
        postTabSelection(tab);
    }            
    
    @FXML
    private void onPageTrnAttrSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        TRN_ATTR.getDetailTableController().setAutoRequery(tab.isSelected());
        postTabSelection(tab);        
    }                

    @FXML
    private void onPagePreCheckSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        trnPreCheckController.setAutoRequery(tab.isSelected());
        postTabSelection(tab);        
    }    
    
    @FXML
    private void onPageCurControlSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        trnCurControlController.setAutoRequery(tab.isSelected());
        postTabSelection(tab);        
    }        
    
    @FXML
    private void onPageVisDocSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        trnVisDocController.setAutoRequery(tab.isSelected());
        postTabSelection(tab);        
    }            

    @FXML
    private void onPageArcEDocSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        arcEDocController.setAutoRequery(tab.isSelected());
        postTabSelection(tab);        
    }            
    
    /**
     * Focus is requested only when the tab becomes selected. The lookup takes the first node with
     * the table-view style class inside the tab content, and a tab without one gets no focus
     * change.
     */
    private void postTabSelection(Tab tab) {
        if (tab.isSelected()) {
            JInvTable<?> t = (JInvTable)  tab.getContent().lookup(".table-view");
            if (t != null) {
                // Deferred with runLater so the request runs after the current tab-switch event
                // has been processed.
                Platform.runLater(t::requestFocus);
            }

        }
    }   
    
    /**
     * Фильтр, дополняющий колонки OCASH.* префиксом V_XPDOC
     */     
    private class TrnCashFilterModifier implements DSFXAdapter.IFilterModifier {

        /**
         * Rewrites the items in place across every filter group, for example column "OCASH.NAME"
         * becomes "V_XPDOC.OCASH.NAME". An item that already has the prefix no longer starts with
         * "OCASH.", so a repeated call leaves it unchanged.
         */
        @Override
        public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
              
            //Колонки OCASH.* переименовываем в V_XPDOC.OCASH.*
            filterMap.values().stream()
                    .flatMap(setfi -> setfi.stream())
                            .filter(fi -> fi.getColumn().startsWith("OCASH."))
                                    .forEach(fi -> fi.setColumn(String.format("%s.%s", "V_XPDOC", fi.getColumn())));

        }
    }    
    
}
