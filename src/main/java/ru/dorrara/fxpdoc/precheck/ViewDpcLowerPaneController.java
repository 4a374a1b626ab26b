/*
 * Backs the lower pane of a form over PDpc rows, where text fields show the selected row and tabs
 * hold detail views. The caller runs init once after FXML injection. It binds every field to the
 * shared dataset adapter, then wires the category, attribute and three nested detail controllers
 * to that same adapter and toolbar. Three of those detail sources add their master filter modifier
 * to one multi-filter, which is installed on the adapter. The tab handlers turn a detail source's
 * auto-requery on while its tab is selected and off when it is deselected, then move focus to the
 * table inside the shown tab.
 */
package ru.dorrara.fxpdoc.precheck;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.table.JInvTableCatGr;
import ru.dorrara.bicomp.table.JInvTableTrnAttr;
import ru.dorrara.bicomp.table.PCatGrGtr;
import ru.dorrara.bicomp.table.PVTrnXAttr;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvTimeFieldNew;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.control.ViewDeptInfoController;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ViewDpcLowerPaneController implements Initializable{
//  Показатели
    @FXML
    private JInvTextField CPAY_INN;
    @FXML
    private JInvTextField CPAY_KPP;
    @FXML
    private JInvTextField CPAY_NAME;
    @FXML
    private JInvTextField CREC_INN;
    @FXML
    private JInvTextField CREC_KPP;
    @FXML
    private JInvTextField CREC_NAME;
    @FXML
    private JInvTextField CTRNBNAMEA;
    @FXML
    private JInvTextField CTRNTEXT4;
    @FXML
    private JInvComboBoxSimple<String> CTRNDWAY;
    @FXML
    private JInvTextField CTRNPURP;
    
    @FXML
    private JInvTextField DTRNCREATE;  
    @FXML
    private JInvTimeFieldNew DTRNCREATE_TIME; 
    @FXML
    private JInvTextField DTRNDOC;
    @FXML
    private JInvTextField DTRNVAL;
    @FXML
    private JInvTextField DTRNSHADOW; 
//  Категории    
    @FXML
    private JInvTableCatGr<PCatGrGtr> GTR;
//  Атрибуты    
    @FXML
    private JInvTableTrnAttr<PVTrnXAttr> TRN_ATTR;
    
    // Инфо по сотруднику
    @FXML
    private ViewDeptInfoController viewDeptInfoController;
    
    // Инфо по операции
    @FXML
    private IDetailTableController<?> trnPreCheckController;
    /**
     * Like the other nested ...Controller fields, FXMLLoader fills this from an fx:include whose
     * fx:id is the field name without the Controller suffix. The wildcard type is enough because
     * this class only calls init, setAutoRequery and createMasterFilterModifier on it.
     */
    @FXML
    private IDetailTableController<?> trnCurControlController;
    @FXML
    private IDetailTableController<?> trnInfoController;
    
    /**
     * Left empty because wiring needs the adapter and toolbar, which only arrive later through
     * init.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) { 

    }

    public void init(DSFXAdapter<PDpc> dsfx, JInvToolBar toolBar) throws Exception {
        
        dsfx.bindControl(CPAY_INN);
        dsfx.bindControl(CPAY_KPP);
        dsfx.bindControl(CPAY_NAME);
        dsfx.bindControl(CREC_INN);
        dsfx.bindControl(CREC_KPP);
        dsfx.bindControl(CREC_NAME);
        dsfx.bindControl(CTRNBNAMEA);
        dsfx.bindControl(CTRNTEXT4);
        dsfx.bindControl(CTRNDWAY);      
        dsfx.bindControl(CTRNPURP);   
        // The creation field is bound in one call together with its separate time control, not on
        // its own.
        dsfx.bindControl(DTRNCREATE,DTRNCREATE_TIME);
        dsfx.bindControl(DTRNDOC);
        dsfx.bindControl(DTRNVAL);
        dsfx.bindControl(DTRNSHADOW);
        
        // The direction combo gets its display converter before its browse action is attached.
        PDocUtl.getDWayStringConverter().apply(CTRNDWAY);
        JInvBrowseAction.setOnAction(CTRNDWAY);
        
        // The multi-filter goes on the adapter before any items are added. Each detail controller
        // below then appends its own master filter modifier, and the adapter applies them
        // together.
        JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();
        dsfx.setFilterModifier(multiFilterModifier);

        // The category table builds its own detail controller for PCatGrGtr rows. The same
        // instance is later reached through GTR.getDetailTableController() in the tab handler.
        IDetailTableController<PCatGrGtr> cgDetailTableController = GTR.createDetailTableController(PCatGrGtr.class);
        cgDetailTableController.init(dsfx, toolBar,false);    
        multiFilterModifier.getItems().add(cgDetailTableController.createMasterFilterModifier());

        IDetailTableController<PVTrnXAttr> attrDetailTableController = TRN_ATTR.createDetailTableController(PVTrnXAttr.class);
        attrDetailTableController.init(dsfx, toolBar,false);
        multiFilterModifier.getItems().add(attrDetailTableController.createMasterFilterModifier());
        
        // Обвес
        trnPreCheckController.init(dsfx, toolBar, false);
        // Of the three nested controllers, only this one contributes a master filter modifier. The
        // pre-check and info controllers are initialised without adding one.
        trnCurControlController.init(dsfx, toolBar, false); 
        multiFilterModifier.getItems().add(trnCurControlController.createMasterFilterModifier());
        trnInfoController.init(dsfx, toolBar, false);
        
        // Unlike the detail controllers, the employee info controller takes no boolean flag and
        // gets no tab-driven auto-requery toggle.
        viewDeptInfoController.init(dsfx, toolBar);
        
    }
    
    @FXML
    private void onPageGtrSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        // Passing isSelected makes the category list requery automatically only while its tab is
        // shown. The same handler call with false switches it off on deselection.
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
    private void onPageDeptInfoSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        // This tab only moves focus and never toggles auto-requery. The adapter check skips the
        // focus move when the purpose field has not been bound yet, and runLater defers it until
        // the current tab-change event has finished.
        if(tab.isSelected() && CTRNPURP.getDataSetAdapter()!=null)
          Platform.runLater(  CTRNPURP.getDataSetAdapter().getTable()::requestFocus);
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
    private void onPageTrnInfoSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        trnInfoController.setAutoRequery(tab.isSelected());
        postTabSelection(tab);
    }
    
    /**
     * Does nothing on deselection. On selection it takes the first node under the tab content that
     * matches the CSS class table-view, casts it to JInvTable and focuses it on a later FX pulse.
     * A tab with no such node gets no focus change.
     */
    private void postTabSelection(Tab tab){
       if(tab.isSelected()){
           JInvTable<?> t = (JInvTable)tab.getContent().lookup(".table-view");
           if(t!=null) Platform.runLater(t::requestFocus);
       }
       
    }
    
}
