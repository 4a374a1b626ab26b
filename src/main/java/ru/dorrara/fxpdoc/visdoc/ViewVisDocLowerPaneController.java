/*
 * This is the lower pane of the visa form. The master form passes in its data adapter and toolbar
 * through init. Init binds the document field controls to the adapter and sets up five detail
 * tables: GTC categories, document attributes, pre-check, visa control and current control. It
 * also sets up the client info pane. The master filter modifiers from the categories, attributes
 * and current-control tables are combined into one multi-filter on the adapter. Each tab handler
 * turns a detail table's auto-requery on or off to match its tab's selection, so only the shown
 * tab reloads, and then moves focus to that tab's table.
 */
package ru.dorrara.fxpdoc.visdoc;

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
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.control.ViewDeptInfoController;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ViewVisDocLowerPaneController implements Initializable {

    /**
     * Nothing happens here, because the adapter and toolbar reach this pane only later, through
     * init.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {}

    // region --------------------- Реквизиты документа ---------------------------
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
    private JInvTextField DTRNDOC;

    @FXML
    private JInvTextField DTRNVAL;

    @FXML
    private JInvTextField DTRNSHADOW;
    // endregion

    // region ------------------ Детальные таблицы -------------------
    @FXML
    private JInvTableCatGr<PCatGrGtr> GTR; // детальная Категорий ГТЦ
    @FXML
    private JInvTableTrnAttr<PVTrnXAttr> TRN_ATTR; // детальная Атрибутов документа
    // endregion

    // region ------------------- Реквизиты клиента ------------------
    @FXML
    private ViewDeptInfoController viewDeptInfoController;
    // endregion

	// region --------------- Предварительный контроль ---------------
    @FXML
    private IDetailTableController<?> trnPreCheckController;
	// endregion

	// region --------------- Визовый контроль ----------------
    @FXML
    private IDetailTableController<?> trnVisDocController;
	// endregion

	// region --------------- Текущий контроль
    @FXML
    private IDetailTableController<?> trnCurControlController;
	// endregion

    // ----------------------------- public api ----------------------------------
    /**
     * Инициализация контроллеров закладок
     * @param dsfx - Контроллер(адаптер) данных
     * @param toolBar - Панель кнопок
     */
    public void init(DSFXAdapter<PVisDoc> dsfx, JInvToolBar toolBar) throws Exception {
        // region --------------- Реквизиты документа ----------------------------
        dsfx.bindControl(this.CPAY_INN);
        dsfx.bindControl(this.CPAY_KPP);
        dsfx.bindControl(this.CPAY_NAME);
        dsfx.bindControl(this.CREC_INN);
        dsfx.bindControl(this.CREC_KPP);
        dsfx.bindControl(this.CREC_NAME);
        dsfx.bindControl(this.CTRNBNAMEA);
        dsfx.bindControl(this.CTRNTEXT4);
        dsfx.bindControl(this.CTRNDWAY);
        dsfx.bindControl(this.CTRNPURP);
        dsfx.bindControl(this.DTRNCREATE);
        dsfx.bindControl(this.DTRNDOC);
        dsfx.bindControl(this.DTRNVAL);
        dsfx.bindControl(this.DTRNSHADOW);

        PDocUtl.getDWayStringConverter().apply(this.CTRNDWAY);

        JInvBrowseAction.setOnAction(this.CTRNDWAY);
        
        // -- init filter --
        final JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();
        // The multi-filter is set on the adapter first and filled afterwards. Exactly three tables
        // add to it: categories, attributes and current control; pre-check and visa control do
        // not.
        dsfx.setFilterModifier(multiFilterModifier);

        // Категории ГТЦ
        IDetailTableController<PCatGrGtr> cgDetailTableController = this.GTR.createDetailTableController(PCatGrGtr.class);
        cgDetailTableController.init(dsfx, toolBar, false);

        multiFilterModifier.getItems().add(cgDetailTableController.createMasterFilterModifier());

        // Характеристики документа
        IDetailTableController<PVTrnXAttr> attrDetailTableController = this.TRN_ATTR.createDetailTableController(PVTrnXAttr.class);
        attrDetailTableController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(attrDetailTableController.createMasterFilterModifier());
        // endregion

        // region ----------------------- Предварительный контроль --------------------------
        this.trnPreCheckController.init(dsfx, toolBar, false);
        // endregion

        // region -------------------- Визовый контроль ---------------------------------- TRN_VISDOC
        this.trnVisDocController.init(dsfx, toolBar, false);
        // endregion

        // region --------------------- Текущий контроль --------------------
        this.trnCurControlController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(this.trnCurControlController.createMasterFilterModifier());
        // endregion

        // region --------------------- Реквизиты клиента ----------------------------
        this.viewDeptInfoController.init(dsfx, toolBar);
        // endregion
    }

    // -------------------------------------- private api -------------------------------------------------
    // region ------------------ Детальные таблицы ---------------------------------
    @FXML
    private void onPageGtrSelectionChanged(Event e) {
        // Auto-requery follows the tab's selection, so the category table reloads with the master
        // row only while its tab is shown.
        Tab t = (Tab) e.getSource();
        this.GTR.getDetailTableController().setAutoRequery(t.isSelected());
        this.postTabSelection(t);
    }

    @FXML
    private void onPageTrnAttrSelectionChanged(Event e) {
        Tab t = (Tab) e.getSource();
        // Same pattern for the attribute table.
        this.TRN_ATTR.getDetailTableController().setAutoRequery(t.isSelected());
        this.postTabSelection(t);
    }
    // endregion

    // region --------------------- Реквизиты клиента ---------------------------------
    @FXML
    private void onPageDeptInfoSelectionChanged(Event e) {
        Tab t = (Tab) e.getSource();
        // The client info tab toggles no requery; it focuses the master table instead. The null
        // check covers the time before CTRNPURP has been bound in init.
        if (t.isSelected() && this.CTRNPURP.getDataSetAdapter() != null) {
            Platform.runLater(this.CTRNPURP.getDataSetAdapter().getTable()::requestFocus);
        }
    }
    // endregion

	// region --------------------- Предварительный контроль ---------------------------------
    @FXML
    private void onPagePreCheckSelectionChanged(Event e) {
        Tab t = (Tab) e.getSource();
        // Pre-check table: reloads only while its tab is selected.
        this.trnPreCheckController.setAutoRequery(t.isSelected());
        this.postTabSelection(t);
    }
	// endregion

	// region --------------------- Текущий контроль -----------------
    @FXML
    private void onPageCurControlSelectionChanged(Event e) {
        Tab t = (Tab) e.getSource();
        // Current-control table: reloads only while its tab is selected.
        this.trnCurControlController.setAutoRequery(t.isSelected());
        this.postTabSelection(t);
    }
	// endregion

    // region --------------------- Визовый контроль --------------------- TRN_VISDOC
    @FXML
    private void onPageVisDocSelectionChanged(Event e) {
        Tab t = (Tab) e.getSource();
        // Visa-control table: reloads only while its tab is selected.
        this.trnVisDocController.setAutoRequery(t.isSelected());
        this.postTabSelection(t);
    }

// endregion

    private void postTabSelection(Tab tab) {
        // Focus changes only when a tab becomes selected, not when it is left.
        if (tab.isSelected()) {
            // Finds a node with the "table-view" style class in the tab content and casts it to
            // JInvTable. If none is found, focus stays where it is.
            JInvTable<?> t = (JInvTable<?>) tab.getContent().lookup(".table-view");
            if (t != null) {
                // runLater delays the focus request until the current event has been handled.
                Platform.runLater(t::requestFocus);
            }
        }
    }

}
