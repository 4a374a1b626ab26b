/*
 * Binds the lower pane of a document view to a shared DSFXAdapter of PDpXdoc and builds the detail
 * tabs under it. init must run after FXML injection. It binds each header field to the adapter and
 * sets up the direction combo. It creates detail controllers for the DP_GTR and DP_ATTR tables and
 * gives each one the same adapter and toolbar. The tab handlers then turn on a detail table's
 * auto-requery only while its tab is selected, and move focus into that tab.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Tab;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.table.JInvTableCatGr;
import ru.dorrara.bicomp.table.JInvTableTrnAttr;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.control.ViewDeptInfoController;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * FXML Controller class
 */
public class ViewDpXdocLowerPaneController implements Initializable {


    @FXML
    private JInvTextField CPAYERINN;
    @FXML
    private JInvTextField CPAYERKPP;
    @FXML
    private JInvTextField CPAYERNAME;

    @FXML
    private JInvTextField CRECIPINN;
    @FXML
    private JInvTextField CRECIPKPP;
    @FXML
    private JInvTextField CRECIPNAME;

    @FXML
    private JInvTextField CRECIPBANKNAME;
    @FXML
    private JInvTextField CRECIPBANKCITY;


    @FXML
    private JInvComboBoxSimple<String> CDWAY;

    @FXML
    private JInvTextField CPURP;

    @FXML
    private JInvTextField DTCREATE;
    @FXML
    private JInvTextField DDOC;
    @FXML
    private JInvTextField DCREATE;
    @FXML
    private JInvTextField DVAL;
    @FXML
    private JInvLongField IACPTTERM;
    @FXML
    private JInvTextField DSHADOW;


    @FXML
    private JInvTableCatGr<PCatGrDpGtr> DP_GTR;
    @FXML
    private JInvTableTrnAttr<PVDpXAttr> DP_ATTR;

    @FXML
    private ViewDeptInfoController viewDeptInfoController;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
    }


    /**
     * Every control is bound before the converter and browse action are applied to CDWAY, and
     * before any detail controller is created. The detail controllers read from the same adapter.
     */
    public void init(DSFXAdapter<PDpXdoc> dsfx, JInvToolBar toolBar) throws Exception {
        dsfx.bindControl(CPAYERINN);
        dsfx.bindControl(CPAYERKPP);
        dsfx.bindControl(CPAYERNAME);

        dsfx.bindControl(CRECIPINN);
        dsfx.bindControl(CRECIPKPP);
        dsfx.bindControl(CRECIPNAME);

        dsfx.bindControl(CRECIPBANKNAME);
        dsfx.bindControl(CRECIPBANKCITY);

        dsfx.bindControl(CDWAY);

        dsfx.bindControl(CPURP);

        dsfx.bindControl(DTCREATE);
        dsfx.bindControl(DDOC);
        dsfx.bindControl(DCREATE);
        dsfx.bindControl(DVAL);
        dsfx.bindControl(IACPTTERM);
        dsfx.bindControl(DSHADOW);

        // The converter is applied after CDWAY is bound, so the combo shows the converter's text
        // for each value.
        PDocUtl.getDWayStringConverter().apply(CDWAY);

        JInvBrowseAction.setOnAction(CDWAY);


        // The multi-filter modifier is installed on the adapter while its list is still empty.
        // Each detail table then adds its own master filter modifier, so the one modifier holds
        // one entry per detail table, two in all.
        JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();
        dsfx.setFilterModifier(multiFilterModifier);

        IDetailTableController<PCatGrDpGtr> cgDetailTableController = DP_GTR.createDetailTableController(PCatGrDpGtr.class);
        cgDetailTableController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(cgDetailTableController.createMasterFilterModifier());

        IDetailTableController<PVDpXAttr> attrDetailTableController = DP_ATTR.createDetailTableController(PVDpXAttr.class);
        attrDetailTableController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(attrDetailTableController.createMasterFilterModifier());


        // The nested department-info controller shares the same adapter and toolbar, so it follows
        // the same current record.
        viewDeptInfoController.init(dsfx, toolBar);

    }


    @FXML
    private void onPageDpGtrSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        // Auto-requery follows the tab's selected state. The grid requeries only while its tab is
        // shown and stops once another tab is chosen.
        DP_GTR.getDetailTableController().setAutoRequery(tab.isSelected());
        if (tab.isSelected()) {
            // Platform.runLater delays the focus request until the tab switch has been handled.
            // The cast goes through Object because the table's declared type is not known to the
            // compiler as a Node.
            Platform.runLater(((Node) (Object) DP_GTR)::requestFocus);
        }
    }

    @FXML
    private void onPageDpAttrSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        // Same rule as the DP_GTR tab: auto-requery is on only while this tab is selected.
        DP_ATTR.getDetailTableController().setAutoRequery(tab.isSelected());
        if (tab.isSelected()) {
            Platform.runLater(((Node) (Object) DP_ATTR)::requestFocus);
        }
    }

    @FXML
    private void onPageDeptInfoSelectionChanged(Event e) {
        Tab tab = (Tab) e.getSource();
        // Focus goes to the table of CPURP's data-set adapter. The null check skips this when the
        // field has no adapter yet, for example before init has bound it.
        if (tab.isSelected() && CPURP.getDataSetAdapter() != null) {
            Platform.runLater(CPURP.getDataSetAdapter().getTable()::requestFocus);
        }

    }


}
