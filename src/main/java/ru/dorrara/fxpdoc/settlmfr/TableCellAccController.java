/*
 * Builds and manages a compound graphic for account cells of the PMfr table: an FXML grid with an
 * account label and five buttons. install keeps one controller per cell in the cell's properties
 * and binds the controller's account field to the cell text. On every call it points the
 * controller at the row's PMfr item and enables only the buttons whose flag is non-null. A button
 * press opens the settlement view for that account and part, then refreshes the row from the
 * database if it is still present. remove detaches the graphic.
 */
package ru.dorrara.fxpdoc.settlmfr;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.ContentDisplay;
import javafx.scene.layout.GridPane;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fxpdoc.action.ActionShowSettleca;
import ru.dorrara.fxpdoc.settleca.PCorAccParam;
import ru.dorrara.fxpdoc.settleca.PShowSettleca;
import ru.dorrara.fxpdoc.settleca.PartEnum;

public class TableCellAccController implements Initializable {
    // <editor-fold defaultstate="collapsed" desc="Fields from FXML">
    @FXML
    private GridPane root;

    @FXML
    private JInvTextFieldAccountNum ACC;

    @FXML
    private JInvLabel ACC_LABEL;

    @FXML
    private JInvButton DEBET;

    @FXML
    private JInvButton CREDIT;

    @FXML
    private JInvButton TRANSIT;

    @FXML
    private JInvButton LORO;

    @FXML
    private JInvButton NOSTRO;
    // </editor-fold>

    private ResourceBundle resources;
    /**
     * currVal is the row item set by the latest install. The tooltip and onShowSettleca both read
     * it, so setItem must run first.
     */
    private PMfr currVal;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.resources = resources;
        ACC_LABEL.textProperty().bind((ObservableValue) ACC.textProperty());
        // The tooltip text is built only when the tooltip is shown, from the CCOR bundle pattern
        // and the current row's CCOR value.
        ACC_LABEL.setTooltip(new JInvTooltipValue(() -> String.format(getBundleString("CCOR"), currVal.getCCOR())));
    }

    private void setItem(PMfr p) {
        currVal = p;
        updateButton(DEBET, p.getCEXD() == null);
        updateButton(CREDIT, p.getCEXC() == null);
        updateButton(TRANSIT, p.getCEXT() == null);
        updateButton(LORO, p.getCEXL() == null);
        updateButton(NOSTRO, p.getCEXN() == null);
    }

    private void updateButton(final JInvButton btn, final boolean empty) {
        btn.setDisable(empty);
        // A disabled button also gets empty text. Otherwise its label comes from the bundle under
        // the button's fx:id, for example "DEBET".
        btn.setText(empty ? "" : resources.getString(btn.getId()));
    }

    private String getBundleString(String key) {
        return resources.getString(key);
    }

    @FXML
    protected void onShowSettleca(ActionEvent ev) {
        JInvButton btn = (JInvButton) ev.getSource();
        var ctrl = (ViewMfrController) Controls.getControllerFromControl(btn);

        PCorAccParam ca = new PCorAccParam();
        ca.setAcc(currVal.getCACC());
        ca.setCur(currVal.getCCUR());
        ca.setIDSmr(currVal.getIDSMR());
        // Each button's fx:id must match a PartEnum constant name, or valueOf throws
        // IllegalArgumentException.
        ca.setPart(PartEnum.valueOf(btn.getId()));
        ca.setDate((LocalDate) Controls.getValue(ctrl.DATE));

        ActionShowSettleca act = new ActionShowSettleca();
        act.setActionContext(ctrl);
        ((PShowSettleca) act.getActionObject()).setCorAcc(ca);
        act.setActionPostCallback(t -> {
            // currVal is matched by reference. refreshCurrentRowFromDB acts on the current row, so
            // it runs only after findRow locates currVal, and nothing is refreshed if the row is
            // gone.
            if (ctrl.dsV_MFR.findRow(p -> p == currVal)) {
                try {
                    ctrl.dsV_MFR.refreshCurrentRowFromDB();
                } catch (DataSetException ex) {
                    ctrl.handleException(ex);
                }
            }
        });
        act.handle();
    }

    public static TableCellAccController newInstance() {
        FXMLLoader loader = new FXMLLoader();
        // The scene file and the resource bundle are both resolved from the class by
        // AbstractBaseController, and an IOException during load is rethrown unchecked.
        String sceneFileName = AbstractBaseController.getSceneFileName(TableCellAccController.class);
        ResourceBundle resource = AbstractBaseController.getResourceBundle(TableCellAccController.class);
        loader.setLocation(TableCellAccController.class.getClassLoader().getResource(sceneFileName));
        loader.setResources(resource);
        try {
            loader.load();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        // The returned controller is the instance the FXML loader created, with its fields
        // injected and initialize already called.
        return loader.getController();
    }

    public static void install(JInvTableCell<PMfr, ?> cell) {
        // The class name is the key, so each cell keeps one controller that is reused across the
        // items the cell shows.
        TableCellAccController tca = (TableCellAccController) cell.getProperties().get(TableCellAccController.class.getName());
        if (tca == null) {
            tca = newInstance();
            cell.getProperties().put(TableCellAccController.class.getName(), tca);

            // This text binding is made only once, when the controller is created. Later installs
            // just change the item.
            tca.ACC.textProperty().bind((ObservableValue) cell.textProperty());
        }
        // setItem dereferences the item, so install needs a cell whose table row holds a non-null
        // PMfr.
        tca.setItem((PMfr) cell.getTableRow().getItem());
        cell.setGraphic(tca.root);
        cell.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    public static <T> void remove(JInvTableCell<T, ?> cell) {
        TableCellAccController tca = (TableCellAccController) cell.getProperties().get(TableCellAccController.class.getName());
        if (tca == null) {
            return;
        }
        // The cached controller and its binding stay in the cell's properties, so a later install
        // reuses them.
        cell.setGraphic(null);
        cell.setContentDisplay(null);
    }
}
