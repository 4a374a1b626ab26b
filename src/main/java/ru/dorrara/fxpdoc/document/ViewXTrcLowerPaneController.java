/*
 * Drives a detail pane for PXTrc rows. It binds the CPAYER*, CRECIP*, date, term, purpose and
 * state controls to a dataset adapter owned by another form, and it hosts a ViewDeptInfoController
 * plus the GTC and TRC_ATTR detail tables. initialize does nothing, so the owner must call init
 * with its adapter and toolbar after FXML loading. The tab selection handlers turn automatic
 * requery on only for the detail table whose tab is selected, and they defer moving focus to the
 * FX event queue.
 */
package ru.dorrara.fxpdoc.document;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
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

public class ViewXTrcLowerPaneController implements Initializable
{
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
    private JInvComboBoxSimple<String> CTRCSTATENC;

    @FXML
    private JInvTextField CPURP;

    @FXML
    private JInvTextField DDOC;

    @FXML
    private JInvTextField DVAL;

    @FXML
    private JInvTextField DSHADOW;

    @FXML
    private JInvLongField ITRCACPTTERM;

    @FXML
    private ViewDeptInfoController viewDeptInfoController;

    @FXML
    private JInvTableCatGr<PCatGrGtc> GTC;

    @FXML
    private JInvTableTrnAttr<PVTrcXAttr> TRC_ATTR;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
    }

    /**
     * Binds each control to the shared adapter first and then attaches converters to the combo
     * boxes. The multi-filter modifier is installed on the adapter before the detail controllers
     * are created. One master filter modifier from each detail table is then added to its item
     * list, so the adapter's filter combines both.
     */
    public void init(DSFXAdapter<PXTrc> dsfx, JInvToolBar toolBar) throws Exception
    {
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

        dsfx.bindControl(DDOC);
        dsfx.bindControl(DVAL);
        dsfx.bindControl(ITRCACPTTERM);
        dsfx.bindControl(DSHADOW);

        dsfx.bindControl(CTRCSTATENC);

        // CDWAY gets its text from PDocUtl's converter, and CTRCSTATENC gets its text from this
        // class's bundle key "StateNC".
        PDocUtl.getDWayStringConverter().apply(CDWAY);
        JInvBrowseAction.setOnAction(CDWAY);

        new BundleStringConverter<>(getClass(), "StateNC").apply(CTRCSTATENC);
        JInvBrowseAction.setOnAction(CTRCSTATENC);

        JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();
        dsfx.setFilterModifier(multiFilterModifier);

        // The department sub-controller works on the same adapter and toolbar as this pane.
        viewDeptInfoController.init(dsfx, toolBar);

        IDetailTableController<PCatGrGtc> gtcDetailTableController = GTC.createDetailTableController(PCatGrGtc.class);
        gtcDetailTableController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(gtcDetailTableController.createMasterFilterModifier());

        IDetailTableController<PVTrcXAttr> trcAttrDetailTableController = TRC_ATTR.createDetailTableController(PVTrcXAttr.class);
        trcAttrDetailTableController.init(dsfx, toolBar, false);
        multiFilterModifier.getItems().add(trcAttrDetailTableController.createMasterFilterModifier());
    }

    /**
     * Focus goes to the master table, not to a control in the tab. The null check skips this while
     * CPURP has no adapter, for example before init has bound it.
     */
    @FXML
    private void onPageDeptInfoSelectionChanged(Event e)
    {
        Tab tab = (Tab) e.getSource();
        if (tab.isSelected() && CPURP.getDataSetAdapter() != null)
            Platform.runLater(CPURP.getDataSetAdapter().getTable()::requestFocus);
    }

    /**
     * Ties GTC's automatic requery to its tab being selected and turns it off again when the tab
     * is deselected. runLater moves focus only after the tab switch has been processed.
     */
    @FXML
    private void onPageGtcSelectionChanged(Event e)
    {
        Tab tab = (Tab) e.getSource();
        GTC.getDetailTableController().setAutoRequery(tab.isSelected());

        if (tab.isSelected())
            Platform.runLater(GTC::requestFocus);
    }

    /**
     * Same pattern as the GTC tab, applied to the TRC_ATTR table.
     */
    @FXML
    private void onPageTrcAttrSelectionChanged(Event e)
    {
        Tab tab = (Tab) e.getSource();
        TRC_ATTR.getDetailTableController().setAutoRequery(tab.isSelected());

        if (tab.isSelected())
            Platform.runLater(TRC_ATTR::requestFocus);
    }

}
