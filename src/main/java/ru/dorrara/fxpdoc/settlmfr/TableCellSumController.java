/*
 * Shows an amount cell of the PMfr table as two buttons, ROUR and RHIS, and opens an operation
 * list when either is pressed. install loads one controller per table cell from FXML and caches it
 * in the cell's properties. init binds that controller to a field suffix, and every later install
 * only calls setItem with the row's PMfr. setItem stores the row in currVal, and the click
 * handlers use it to build an SQL filter on account, currency and the date picked in the owning
 * ViewMfrController. When the operation list closes, that row is re-read from the database.
 */
package ru.dorrara.fxpdoc.settlmfr;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.ContentDisplay;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlistResult;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.meta.IEntityProperty;

public class TableCellSumController implements Initializable {
    

    @FXML
    private VBox root;    
    
    @FXML
    private JInvButton ROUR;
    
    @FXML
    private JInvButton RHIS;
    

    /**
     * Suffix of the PMfr property names this cell shows. It is fixed at the first install of the
     * cell. The value M_IN hides both buttons and makes both handlers return early.
     */
    private String suffix;
    
    /**
     * Set by initialize, which FXMLLoader calls during load, so getBundleString works only once
     * newInstance has returned.
     */
    private ResourceBundle resources;
    
    /**
     * Resolved by name in init; for example, suffix M_OUT gives the properties ROUR_M_OUT and
     * RHIS_M_OUT.
     */
    private IEntityProperty<PMfr, BigDecimal> rour;
    private IEntityProperty<PMfr, BigDecimal> rhis;
    
    /**
     * Row last passed to setItem. The handlers and their post callbacks read it, so they act on
     * the row the cell shows when it is clicked.
     */
    private PMfr currVal;

    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.resources = resources;
    }    
    
    
    /**
     * Must run before setItem, because setItem reads rour and rhis through these properties.
     */
    private void init(String suffix) {
        this.suffix = suffix;
        IEntityMetaData<PMfr> emd = PojoUtil.getEntityMetaData(PMfr.class);
        
        rour = emd.getProperty("ROUR_" + suffix);
        rhis = emd.getProperty("RHIS_" + suffix);
    }
    
    
    private String getBundleString(String key) {
        return resources.getString(key);
    }
    
    
    /**
     * @param p параметры строки в таблице
     * @param compare сравниваемая величина с rour, если "rour" совпадает с такой
     * величиной, то чёрный цвет, иначе - красный 
     */
    private void setItem(PMfr p, Callback<PMfr, BigDecimal> compare) {
        currVal = p;
        // Both val and cmp must be non-null, because compareTo throws otherwise.
        BigDecimal val = rour.invokeGetter(p);
        BigDecimal cmp = compare.call(p);
        
        ROUR.setText(MoneyStringConverter.convertToString(val));
        // compareTo ignores scale, so 10.0 and 10.00 count as equal and the text stays black.
        if(val.compareTo(cmp) == 0) {
            ROUR.setTextFill(Color.BLACK);
            ROUR.setToolTipText(getBundleString("COMPARE_OK"));
        } else {
            ROUR.setTextFill(Color.RED);
            // The tooltip shows val minus cmp; for example, val 100 and cmp 80 gives 20, formatted
            // by MoneyStringConverter.
            ROUR.setToolTipText(String.format(getBundleString("COMPARE_DIF"), MoneyStringConverter.convertToString(val.subtract(cmp))));
        }   
        
        RHIS.setText(MoneyStringConverter.convertToString(rhis.invokeGetter(p)));
        
        ROUR.setVisible(!"M_IN".equals(suffix));
        RHIS.setVisible(!"M_IN".equals(suffix));
    }
    
    
    @FXML
    protected void showOurOperlist(ActionEvent ev) {
        // Matches the hidden buttons of an M_IN cell, so nothing opens for that suffix.
        if("M_IN".equals(suffix))
            return;
        
        JInvButton btn = (JInvButton)ev.getSource();
        // The owning form's controller supplies the date picker and the dataset, and the cast
        // requires the button to sit inside a ViewMfrController form.
        ViewMfrController ctrl = (ViewMfrController)Controls.getControllerFromControl(btn);
       
        // This lambda fills the operation-list parameters when the action runs, so it reads
        // currVal and DATE at that moment, not when the cell was rendered.
        ActionShowOperlist act = new ActionShowOperlist((PShowOperlist p) ->{
            Date date = Date.valueOf(Controls.<LocalDate>getValue(ctrl.DATE)); 
            
            SQLExpression where = new SQLExpression();
            where.setParameter("p1", currVal.getCACC());
            where.setParameter("p2", currVal.getCCUR());
            where.setParameter("p3", date);
            // M_OUT matches operations with the account on either the debit or the credit side,
            // M_DEB only the debit side and M_CRE only the credit side. Each filter is limited to
            // the picked day through TRUNC.
            if("M_OUT".equals(suffix))
                where.setSQL("(cTrnAccD = :p1 AND cTrnCur = :p2 OR cTrnAccC = :p1 AND cTrnCurC = :p2) AND TRUNC (dTrnTran) = :p3");
            else if("M_DEB".equals(suffix))
                where.setSQL("cTrnAccD = :p1 AND cTrnCur = :p2 AND TRUNC (dTrnTran) = :p3");
            else if("M_CRE".equals(suffix))
                where.setSQL("cTrnAccC = :p1 AND cTrnCurC = :p2 AND TRUNC (dTrnTran) = :p3");
            p.setWhere(where);
            
            // The title format receives the account, the currency and the date, in that order.
            p.setWhereTitle(String.format(getBundleString("TITLE.ROUR_" + suffix), currVal.getCACC(), currVal.getCCUR(), date));
        });
        
        act.setActionContext(ctrl);
        act.setActionPostCallback((PShowOperlistResult t) -> {
            // The identity comparison finds this exact row object. The refresh acts on the current
            // row, so it runs only when findRow reports success, and a failure goes to the form's
            // exception handler.
            if(ctrl.dsV_MFR.findRow(p -> p == currVal))
                try {
                    ctrl.dsV_MFR.refreshCurrentRowFromDB();
                } catch (DataSetException ex) {
                    ctrl.handleException(ex);
                }
        });
        act.handle();
    }
    
    
    @FXML
    protected void showHisOperlist(ActionEvent ev) {
        if("M_IN".equals(suffix))
            return;
        
        JInvButton btn = (JInvButton)ev.getSource();
        ViewMfrController ctrl = (ViewMfrController)Controls.getControllerFromControl(btn);
       
        ActionShowOperlist act = new ActionShowOperlist((PShowOperlist p) ->{
            // Switches the context to the row's IDSMR_FIL before the list queries, because this
            // list filters on CCOR instead of CACC. The post callback switches it back.
            ctrl.setIDSmr(currVal.getIDSMR_FIL());
            Date date = Date.valueOf(Controls.<LocalDate>getValue(ctrl.DATE)); 
            
            SQLExpression where = new SQLExpression();
            where.setParameter("p1", currVal.getCCOR());
            where.setParameter("p2", currVal.getCCUR());
            where.setParameter("p3", date);
            if("M_OUT".equals(suffix))
                where.setSQL("(cTrnAccD = :p1 AND cTrnCur = :p2 OR cTrnAccC = :p1 AND cTrnCurC = :p2) AND TRUNC (dTrnTran) = :p3");
            else if("M_DEB".equals(suffix))
                where.setSQL("cTrnAccD = :p1 AND cTrnCur = :p2 AND TRUNC (dTrnTran) = :p3");
            else if("M_CRE".equals(suffix))
                where.setSQL("cTrnAccC = :p1 AND cTrnCurC = :p2 AND TRUNC (dTrnTran) = :p3");
            p.setWhere(where);
            
            // Deleting operations is not offered from this list.
            p.setDeleteAllowed(false);
            
            p.setWhereTitle(String.format(getBundleString("TITLE.RHIS_" + suffix), currVal.getCCOR(), currVal.getCCUR(), date));
        });
        
        act.setActionContext(ctrl);
        act.setActionPostCallback((PShowOperlistResult t) -> {
            // Restores the context to the row's own IDSMR before the row is refreshed, reversing
            // the switch made before the query.
            ctrl.setIDSmr(currVal.getIDSMR());
            if(ctrl.dsV_MFR.findRow(p -> p == currVal))
                try {
                    ctrl.dsV_MFR.refreshCurrentRowFromDB();
                } catch (DataSetException ex) {
                    ctrl.handleException(ex);
                }
        });
        act.handle();
    }
    
    
    /**
     * Loads the FXML scene and the bundle named for this class, then returns the controller that
     * FXMLLoader created. An IOException is rethrown unchecked as a RuntimeException.
     */
    public static TableCellSumController newInstance() {
        FXMLLoader loader = new FXMLLoader();
        String sceneFileName = AbstractBaseController.getSceneFileName(TableCellSumController.class);
        ResourceBundle resource = AbstractBaseController.getResourceBundle(TableCellSumController.class);
        loader.setLocation(TableCellSumController.class.getClassLoader().getResource(sceneFileName));
        loader.setResources(resource);

        try {
            loader.load();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        return loader.getController();
    }    
    
    
    /**
     * @param cell    ячейка в таблице
     * @param suffix  суфикс в названии поля суммы, может быть: M_OUT, M_DEB, M_CRE, M_IN
     * @param compare сравниваемая величина с rour, если rour совпадает с такой величиной, то чёрный цвет, иначе - красный 
     */
    public static void install(JInvTableCell<PMfr, BigDecimal> cell, String suffix, Callback<PMfr, BigDecimal> compare) {
        // One controller per cell, keyed by the class name, so the FXML loads once and is reused
        // as the cell is re-rendered. init runs only on that first call, so a later call with
        // another suffix keeps the first suffix.
        TableCellSumController tcs = (TableCellSumController)cell.getProperties().get(TableCellSumController.class.getName());
        if(tcs == null) {
            tcs = TableCellSumController.newInstance();
            tcs.init(suffix);
            cell.getProperties().put(TableCellSumController.class.getName(), tcs);
        }
        
        // The row item must be non-null; rendererSUM checks this before calling.
        tcs.setItem(cell.getTableRow().getItem(), compare);
        
        cell.setGraphic(tcs.root);
        cell.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }
    
    
    /**
     * Detaches the graphic but leaves the cached controller in the cell's properties, so a later
     * install reuses it without reloading.
     */
    public static void remove(JInvTableCell<PMfr, BigDecimal> cell) {
        TableCellSumController tca = (TableCellSumController)cell.getProperties().get(TableCellSumController.class.getName());
        if(tca == null)
            return;
        
        cell.setGraphic(null);
        cell.setContentDisplay(null);
    }
    
    
}
