/*
 * Shows the M_IN amount cell as two labels, ROUR_M_IN and RHIS_M_IN, and colours ROUR red when the
 * two differ. As in TableCellSumController, install loads one controller per cell from FXML,
 * caches it in the cell's properties and calls setItem with the row on every render. The tooltip
 * is built once in initialize and reads currVal when it produces its text, so it follows the row
 * set last.
 */
package ru.dorrara.fxpdoc.settlmfr;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;

public class TableCellSumInController implements Initializable {
    

    @FXML
    private GridPane root;    
    
    @FXML
    private JInvLabel ROUR;
    
    @FXML
    private JInvLabel RHIS;
    
    
    private ResourceBundle resources;
    
    private PMfr currVal;

    /**
     * Created in initialize and shared across every install of the same cell.
     */
    private Tooltip tooltip;
    
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.resources = resources;
        
        // The lambda reads currVal when it runs, so the text comes from whichever row setItem
        // stored last. currVal stays null until the first setItem.
        tooltip = new JInvTooltipValue(() -> {
            BigDecimal val = currVal.getROUR_M_IN();
            BigDecimal cmp = currVal.getRHIS_M_IN();
            // Uses the same rule as the label colour: values equal by compareTo, with scale
            // ignored, give COMPARE_OK. Otherwise the text shows ROUR minus RHIS; for example, 50
            // and 45 gives 5.
            if(val.compareTo(cmp) == 0)
                return getBundleString("COMPARE_OK");
            else
                return String.format(getBundleString("COMPARE_DIF"), MoneyStringConverter.convertToString(val.subtract(cmp)));
        });        
    }    
    
    
    private String getBundleString(String key) {
        return resources.getString(key);
    }
    
    
    private void setItem(PMfr p) {
        currVal = p;
        BigDecimal val = p.getROUR_M_IN();
        BigDecimal cmp = p.getRHIS_M_IN();
        
        ROUR.setText(MoneyStringConverter.convertToString(val));
        // Both values must be non-null, because compareTo throws otherwise.
        ROUR.setTextFill(val.compareTo(cmp) == 0 ? Color.BLACK : Color.RED);
        RHIS.setText(MoneyStringConverter.convertToString(cmp));

    }
    
    
    /**
     * Loads the FXML scene and the bundle named for this class. initialize runs during load, so
     * the tooltip exists before this returns.
     */
    public static TableCellSumInController newInstance() {
        FXMLLoader loader = new FXMLLoader();
        String sceneFileName = AbstractBaseController.getSceneFileName(TableCellSumInController.class);
        ResourceBundle resource = AbstractBaseController.getResourceBundle(TableCellSumInController.class);
        loader.setLocation(TableCellSumInController.class.getClassLoader().getResource(sceneFileName));
        loader.setResources(resource);

        try {
            loader.load();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        return loader.getController();
    }
    
    
    public static void install(JInvTableCell<PMfr, BigDecimal> cell) {
        // Reuses the cell's cached controller, so the FXML loads only once per cell.
        TableCellSumInController tcs = (TableCellSumInController)cell.getProperties().get(TableCellSumInController.class.getName());
        if(tcs == null) {
            tcs = TableCellSumInController.newInstance();
            cell.getProperties().put(TableCellSumInController.class.getName(), tcs);
        }
        
        tcs.setItem(cell.getTableRow().getItem());
        
        // The tooltip is set on the cell itself rather than on a label, and remove clears it
        // again.
        cell.setTooltip(tcs.tooltip);
        cell.setGraphic(tcs.root);
        cell.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);        
    }
    
    
    public static void remove(JInvTableCell<PMfr, BigDecimal> cell) {
        TableCellSumInController tca = (TableCellSumInController)cell.getProperties().get(TableCellSumInController.class.getName());
        if(tca == null)
            return;
        
        cell.setTooltip(null);
        cell.setGraphic(null);
        cell.setContentDisplay(null);
    }
    
    
}
