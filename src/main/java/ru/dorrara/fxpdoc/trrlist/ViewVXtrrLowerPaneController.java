/*
 * Lower pane of a record form that ties its fields, nested detail tables and tabs to one dataset
 * adapter. After FXML loading, init must be called: it binds the controls, loads the state, detail
 * and ctti sub-controllers into their panes, and joins the master filters of the ctti and
 * attribute tables into one multi-filter on the adapter. Tab selection handlers switch each nested
 * table's auto-requery on or off as its tab is shown or hidden. A navigation observer, registered
 * last, then keeps only one of the detail and ctti tabs present for the current record.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.beans.binding.DoubleBinding;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.table.JInvTableTrnAttr;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.GridPaneUtil;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.bicomp.util.WhenNewRecordInstance;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.control.ViewDeptInfoController;
import ru.dorrara.fxpdoc.lov.SimpleCusNumLov;
import ru.dorrara.fxpdoc.operlist.ViewTrnStateController;

public class ViewVXtrrLowerPaneController implements Initializable {
    
    
    //Cтрoка 1: Дата
    @FXML private JInvCalendar DTRRDOC;                // ДАТА
    
    //Стрoка 2: КЛИЕНТ
    @FXML private JInvTextField CTRRCLIENT_INN;        // Анкета Клиента. ИНН.
    @FXML private JInvTextField CTRRCLIENT_KPP;        // Анкета Клиента. КПП.
    @FXML private JInvTextField CTRRCLIENT_NAME;       // Анкета Клиента. Наименование.
     
    //Стрoка 3: ПРОВЕРЯЮЩИЙ ДОГОВОР НА ОТКРЫТИЕ СЧЕТА ДЕПО
    @FXML private JInvTextField CTRRINNA;            // Проверяющий ДОВ. ИНН.
    @FXML private JInvTextField CTRRKPPA;            // Проверяющий ДОВ. КПП.
    @FXML private JInvTextField CTRRIDOPEN;                // Код депозитария.
    @FXML private JInvTextField CTRROWNA;                // Код депозитария. Владелец.
     
    //Стрoка 4: ЦЕЛЬ ПРОВЕРКИ
    @FXML private JInvTextField CTRRPURP; 

    //Стрoка 5: Dept
    @FXML private JInvLongField ITRRCUS;             //Код контрагента

    //Стрoка 6: СТАТУС ОПЕРАЦИИ
    @FXML private JInvComboBoxSimple<String> CTRRSTATE;
    @FXML private Pane trnStatePane;

    @FXML private Pane cttiPane;
    @FXML private Pane detailPane;
    /**
     * Not loaded in init; its init call assumes FXMLLoader has injected it from an included view.
     */
    @FXML private ViewDeptInfoController viewDeptInfoController;
    
    @FXML private ViewTrrDetailController viewTrrDetailController;
    
    @FXML private ViewCttiController viewTrrCttiController;

    @FXML private JInvTableTrnAttr<PVTrrAttr> TRR_ATTR;
    
    @FXML private Tab pageParam;
    @FXML private Tab pageTrrAttr;
    @FXML private Tab pageDetail;
    @FXML private Tab pageCtti;
    @FXML private TabPane mainPane;

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * Binds the dataset and toolbar into every part of the pane; the selection handlers below do
     * nothing to the nested tables until the fields they check are set here.
     */
    public void init(DSFXAdapter<PVXtrr> dsfx, JInvToolBar toolBar) throws Exception {
        JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();

        // The modifier is attached while still empty; the ctti and attribute filters are added to
        // its items later in this method.
        dsfx.setFilterModifier(multiFilterModifier);

        dsfx.bindControl(DTRRDOC);

        dsfx.bindControl(CTRRCLIENT_INN, CTRRCLIENT_KPP, CTRRCLIENT_NAME);
        dsfx.bindControl(CTRRINNA, CTRRKPPA, CTRROWNA);
        dsfx.bindControl(CTRRPURP);
        dsfx.bindControl(ITRRCUS);

        dsfx.bindControl(CTRRSTATE);
        dsfx.bindControl(CTRRIDOPEN);

        // The state combo box's form controller supplies context for the customer-number and
        // "trrstate" converters below.
        JInvFXFormController<?> ctrl = CTRRSTATE.getController();
        final ViewTrnStateController viewTrnStateController = ControllerUtil.load(ViewTrnStateController.class, trnStatePane);
        viewTrnStateController.init(dsfx, toolBar);

        this.viewTrrDetailController = ControllerUtil.load(ViewTrrDetailController.class, detailPane);
        this.viewTrrDetailController.init(dsfx, toolBar, false);

        this.viewTrrCttiController = ControllerUtil.load(ViewCttiController.class, cttiPane);
        this.viewTrrCttiController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(this.viewTrrCttiController.createMasterFilterModifier());

        ITRRCUS.setTooltipConverter(BiCompStringConverter.forCusNum(ctrl));
        ITRRCUS.setLovClassName(SimpleCusNumLov.class.getCanonicalName());

        BiCompStringConverter.forAbb(ctrl, "trrstate").apply(CTRRSTATE);
        JInvBrowseAction.setOnAction(CTRRSTATE);

        // Binding column 0 of the ITRRCUS grid to the width of column 0 of the DTRRDOC grid keeps
        // the labels of both grids aligned.
        DoubleBinding width = GridPaneUtil.columnWidthProperty((GridPane) ParentUtil.getParent(DTRRDOC, GridPane.class), 0);
        ((ColumnConstraints) ((GridPane) ParentUtil.getParent(ITRRCUS, GridPane.class)).getColumnConstraints().get(0)).prefWidthProperty().bind(width);

        viewDeptInfoController.init(dsfx, toolBar);

        final IDetailTableController<PVTrrAttr> attrDetailTableController = TRR_ATTR.createDetailTableController(PVTrrAttr.class);
        attrDetailTableController.init(dsfx, toolBar, true);
        multiFilterModifier.getItems().add(attrDetailTableController.createMasterFilterModifier());
        
        // Deferred to a later FX pulse; the observer's constructor hides the detail and ctti tabs
        // at once, as if no record were current.
        Platform.runLater(() -> WhenNewRecordInstance.create(dsfx.getDataSet(), new VXtrrNavigationObserver()));
    }
    
    /**
     * Attribute requery runs only while both this tab and pageParam are selected, so switching
     * either one off stops it; focus moves to the table after the switch finishes.
     */
    @FXML
    private void onPageTrrAttrSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        if (this.TRR_ATTR.getDetailTableController() != null) {
            this.TRR_ATTR.getDetailTableController().setAutoRequery(tab.isSelected() && this.pageParam.isSelected());
        }
        if (tab.isSelected()) {
            Platform.runLater(TRR_ATTR::requestFocus);
        }
    }
    
    /**
     * Mirrors the handler above: the same condition with the roles of the two tabs swapped.
     */
    @FXML
    private void onPageParamSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        if (this.TRR_ATTR.getDetailTableController() != null) {
            this.TRR_ATTR.getDetailTableController().setAutoRequery(tab.isSelected() && this.pageTrrAttr.isSelected());
        }
    }

    @FXML
    private void onPageCttiSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        // The null check covers selection events that arrive before init has assigned the
        // controller.
        if (this.viewTrrCttiController != null) {
            this.viewTrrCttiController.setAutoRequery(tab.isSelected());
            if (tab.isSelected()) {
                Platform.runLater(this.viewTrrCttiController.getTableView()::requestFocus);
            }
        }
    }
    
    @FXML
    private void onPageDetailSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        if (this.viewTrrDetailController != null) {
            this.viewTrrDetailController.setAutoRequery(tab.isSelected());
            if (tab.isSelected()) {
                Platform.runLater(this.viewTrrDetailController.getTableView()::requestFocus);
            }
        }
    }

    /**
     * Receives an empty flag and the current record, and from them adds or removes the detail and
     * ctti tabs.
     */
    final class VXtrrNavigationObserver implements BiConsumer<Boolean, PVXtrr>{
        
        public VXtrrNavigationObserver() {
            accept(Boolean.TRUE, null);
        }

        @Override
        public void accept(Boolean empty, PVXtrr pojo) {
            // Tab lists may only change on the FX thread, so calls from other threads are reposted
            // with runLater.
            if (Platform.isFxApplicationThread()) {
                performShowHide(empty, pojo);
            } else {
                Platform.runLater(() -> performShowHide(empty, pojo));
            }
        }
        
        /**
         * empty must be non-null since it is unboxed; pojo is read only when empty is false.
         * Example: ITRRCUS = 42 shows pageDetail and removes pageCtti; ITRRCUS = null does the
         * reverse.
         */
        private void performShowHide(Boolean empty, PVXtrr pojo) {
            if (empty) {
                mainPane.getTabs().removeAll(pageDetail, pageCtti);
            } else {
                performShowHidePage(mainPane, pageDetail, pojo.getITRRCUS() != null);
                performShowHidePage(mainPane, pageCtti, pojo.getITRRCUS() == null);
            }
        }
        
        /**
         * Add and remove are guarded by contains, so repeated calls are harmless; a re-added tab
         * is appended at the end of the tab list.
         */
        private void performShowHidePage(TabPane pane, Tab page, boolean show) {
            if (show) {
                if (!pane.getTabs().contains(page)) {
                    pane.getTabs().add(page);
                }
            } else {
                if (pane.getTabs().contains(page)) {
                    pane.getTabs().remove(page);
                }
            }
        }
    }
}
