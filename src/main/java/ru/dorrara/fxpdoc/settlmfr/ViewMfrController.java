/*
 * Browse form that lists PMfr rows from dsV_MFR for the date chosen in DATE, ordered by iFilNum
 * and cAcc. init sets the title, sets up the date, configures the dataset and binds it to V_MFR,
 * builds the toolbar, and installs renderers for the account and amount columns. Changing the date
 * runs SETTLE_MFR.SetCalcDate in parallel and then re-queries the table. Toolbar actions read the
 * current row and DATE. TableCellSumController reaches DATE, dsV_MFR and setIDSmr through package
 * visibility.
 */
package ru.dorrara.fxpdoc.settlmfr;

import java.math.BigDecimal;
import java.time.LocalDate;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.util.Callback;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fxpdoc.acc_info.PAccInfo;
import ru.dorrara.fxpdoc.action.ActionAccInfo;
import ru.dorrara.fxpdoc.action.ActionAccTransactionList;
import ru.dorrara.fxpdoc.action.ActionAccTransactionListParam;

public class ViewMfrController extends JInvFXBrowserController {

    /**
     * TableCellSumController reads this to filter its operation lists, which is why it is not
     * private.
     */
    @FXML
    protected JInvCalendar DATE;
    
    @FXML
    private JInvTable<PMfr> V_MFR;
    
    @FXML
    private JInvTableColumnAccountNum<PMfr, String> CACC;
    
    @FXML
    private JInvTableColumn<PMfr, BigDecimal> ROUR_M_IN;
    
    @FXML
    private JInvTableColumn<PMfr, BigDecimal> ROUR_M_OUT;
    
    @FXML
    private JInvTableColumn<PMfr, BigDecimal> ROUR_M_DEB;
    
    @FXML
    private JInvTableColumn<PMfr, BigDecimal> ROUR_M_CRE;
    

    @FXML
    private JInvToolBar toolBar;
    
    
    /**
     * Данные формы.
     */
    protected final XXIDataSet<PMfr> dsV_MFR = new XXIDataSet();

    
    /**
     * Установка начальных значений элементов управления на форме.
     */
    private void initDate() throws SQLExpressionException {
        // The form starts on the work day reported by the decorator. Binding the calculator makes
        // every later date edit run DateCalculator.
        HighlightCloseDayDecorator cdd = HighlightCloseDayDecorator.create(DATE);
        Controls.setValue(DATE, cdd.getWorkDay()); // Рабочий день

        // Связывание генератора календарных событий с контроллером обратного вызова
        getValidMan().bindControls2Calculator(new DateCalculator(), DATE);
    }
    
    
    /**
     * Инициализация полей набора данных.
     */
    private void initDataSet() throws Exception {
        dsV_MFR.setTaskContext(getTaskContext());
        dsV_MFR.setRowClass(PMfr.class);
        dsV_MFR.setOrderBy("iFilNum, cAcc");
    }    
    
    
    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        
        initDate();
        
        initDataSet();
        // Binds the dataset to the table so that executeQuery on V_MFR fills it, and turns on
        // filtering.
        DSFXAdapter<PMfr> dsfx = DSFXAdapter.bind(dsV_MFR, V_MFR, null, false);
        dsfx.setEnableFilter(true);
        
        initToolBar();
        V_MFR.setToolBar(toolBar);
        
        // Для отработки кнопки ОБНОВИТЬ в панели таблицы
        V_MFR.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());
        
        CACC.setCellRenderer(this::rendererACC);
        
        // The M_IN column uses its own two-label controller, which compares against RHIS_M_IN
        // internally.
        ROUR_M_IN.setCellRenderer(this::rendererSUM_IN);
        
        // Each amount column pairs ROUR with an RHIS getter: M_OUT with RHIS_M_OUT, M_DEB with
        // RHIS_M_CRE and M_CRE with RHIS_M_DEB. A cell turns red when its pair differs.
        ROUR_M_OUT.setCellRenderer((cell, value) -> 
                rendererSUM(cell, value, PMfr::getRHIS_M_OUT));
        
        ROUR_M_DEB.setCellRenderer((cell, value) -> 
                rendererSUM(cell, value, PMfr::getRHIS_M_CRE));
        
        ROUR_M_CRE.setCellRenderer((cell, value) -> 
                rendererSUM(cell, value, PMfr::getRHIS_M_DEB));
        
        ContextMenuMfrController.createContextMenuController(V_MFR, ContextMenuMfrController.class);
    }
    
    
    private void doRefresh() {
        // Re-runs the query, then returns keyboard focus to the table.
        V_MFR.executeQuery();
        V_MFR.requestFocus();
    }
    
    
    /**
     * Инициализация кнопочной ленты.
     */
    private void initToolBar() {
        // Печать
        JInvButtonPrint bp = new JInvButtonPrint(this::setPrintParam);
        // Report type id handed to the print button, used as given.
        bp.setReportTypeId(219001);
        toolBar.getItems().add(bp);      
        
        // Остатки
        toolBar.getItems().add(new JInvButtonBiCompAction(
                new ActionAccInfo(this::preAccInfo)));
        
        // История движений
        toolBar.getItems().add(new JInvButtonBiCompAction(
                new ActionAccTransactionList(this::preAccTransactionList)));
        
        // Смена объекта учета
        toolBar.getItems().add(new JInvButtonBiCompAction(
                (ActionBiComp)new ActionChangeIDSmr(this::postChangeIDSmr)));
    }
    
    /**
     * Установка параметров (фильтра, сортировки и прочее) для печати
     * @param ap - ApReport
     */
    private void setPrintParam(ApReport ap){
        // Throwing StopExecuteActionBiCompException cancels the action when there are no rows.
        // preAccInfo and preAccTransactionList use the same guard.
        if(dsV_MFR.isEmpty())
            throw new StopExecuteActionBiCompException();
        try {
            // The report receives the dataset's completed where predicate and the chosen date. On
            // a DataSetException the error is reported, and the sort order is still set.
            ap.setParam2(new Object[] {dsV_MFR.getCompletedWherePredicat(), Controls.getValue(DATE)});
        } catch (DataSetException ex) {
            handleException(ex);
        }
        ap.setSort(dsV_MFR.getCompletedOrderBy());
    }
    
    /**
     * Предварительная установка значений в форму вызываемого ActionAccInfo
     * @param p - параметры формы
     */
    private void preAccInfo(PAccInfo p){
        if(dsV_MFR.isEmpty())
            throw new StopExecuteActionBiCompException();
        PMfr cr = dsV_MFR.getCurrentRow();
        p.setAccount(cr.getCACC());
        p.setCurrency(cr.getCCUR());
        p.setIDSmr(cr.getIDSMR());
        p.setPosDate(Controls.<LocalDate>getValue(DATE));
    }    
    
    /**
     * Предварительная установка значений в форму вызываемого ActionAccTransactionList
     * @param p - параметры формы
     */
    private void preAccTransactionList(ActionAccTransactionListParam p){
        if(dsV_MFR.isEmpty())
            throw new StopExecuteActionBiCompException();
        PMfr cr = dsV_MFR.getCurrentRow();
        p.setAcc(cr.getCACC());
        p.setCur(cr.getCCUR());
        p.setIDSmr(cr.getIDSMR());
        p.setDate1(Controls.<LocalDate>getValue(DATE));
        // The range spans one day, from the chosen date D to D plus one.
        p.setDate2(p.getDate1().plusDays(1));
    }
    
    /**
     * Установка заголовка и обновление данных формы после смены объекта учета
     * @param p - параметры формы смены объекта учета
     */
    private void postChangeIDSmr(PVSmr p){
        // The title takes the name of the newly chosen object, and then the table is re-queried
        // under the new context.
        setTitle(getBundleString("VIEW.TITLE_MF", p.getCSMRNAME()));
        doRefresh();
    }    
    
    private void rendererACC(JInvTableCell<PMfr, ?> cell, Object value) {
        // Rows without an item are empty table rows, so their cell graphic is removed instead of
        // installed.
        PMfr p = cell.getTableRow().getItem();
        if(p != null)
            TableCellAccController.install(cell);
        else
            TableCellAccController.remove(cell);        
    }    
    
    
    /**
     * Имя поля колонки должно быть от 6-й позиции суфиксом (rour_{@code M_OUT}, rhis_{@code M_DEB} и т.п.)
     */
    private void rendererSUM(JInvTableCell<PMfr, BigDecimal> cell, BigDecimal value, Callback<PMfr, BigDecimal> compare) {
        PMfr p = cell.getTableRow().getItem();
        // The suffix is the column's field name from index 5; for example, a field named
        // ROUR_M_OUT gives M_OUT. A field name shorter than five characters would throw.
        if(p != null) 
            TableCellSumController.install(cell, ((JInvTableColumn<PMfr, BigDecimal>)cell.getTableColumn()).getFieldName().substring(5), compare);
        else
            TableCellSumController.remove(cell);
    }
    
    
    private void rendererSUM_IN(JInvTableCell<PMfr, BigDecimal> cell, BigDecimal value) {
        PMfr p = cell.getTableRow().getItem();
        if(p != null) 
            TableCellSumInController.install(cell);
        else
            TableCellSumInController.remove(cell);
    }
    
    
    /**
     * Executes XXI_CONTEXT.Set_IDSmr with the given id. Errors are passed to handleException
     * rather than thrown, so the caller's flow continues either way.
     */
    protected void setIDSmr(String id) {
        ParamMap pm = new ParamMap();
        pm.add("IDSmr", id);
        try {
            pm.exec(this, "XXI_CONTEXT.Set_IDSmr");
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }
    }
    
    
    /*
        Внутренний класс - контроллер генератора календарных событий
    */
    private class DateCalculator implements Calculator<LocalDate>{
        @Override
        public void calculate( LocalDate value, Control control) {
            // Runs on each date change. The refresh runs in the callback after
            // SETTLE_MFR.SetCalcDate completes, so the table is re-queried only once the new date
            // has been applied.
            ParamMap pm = new ParamMap();
            pm.add("Date", value);
            pm.execParallel(ViewMfrController.this, "SETTLE_MFR.SetCalcDate", map -> doRefresh());
        }
    }    
    

}
