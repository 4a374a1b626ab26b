/*
 * Drives a JavaFX audit viewer with a master table of audited actions and a detail table of their
 * changed fields (PVAuData), linked by IACTION_ID. init requires a data object and turns its table
 * name, row id, key values and SQL expression into the master WHERE clause; when a key, row id or
 * expression is given, the first load is deferred with Platform.runLater. Toolbar actions print a
 * report filtered by the same WHERE clause, search through a dialog whose last values are kept,
 * delete old audit data by date, and show the current record. Cells holding CLOB or BLOB markers
 * get buttons that fetch the value in the background and open a viewer form.
 */
package ru.dorrara.fxpdoc.auview;

import java.time.LocalDate;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.action.JInvButtonPrintOracleReport;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.bicomp.stringconverter.SQLExpressionStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataLinkBuilder;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.BundleStringConverter;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ResultForm;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fxpdoc.control.ViewBlobDataController;
import ru.dorrara.fxpdoc.control.ViewClobDataController;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.S;

public class ViewAuActionController extends JInvFXFormController<PAuDataView> {

    @FXML
    private JInvTable<PAuAction> AU_ACTION;

    @FXML
    private JInvTable<PVAuData> V_AU_DATA;

    @FXML
    private JInvToolBar toolBar;

    @FXML
    private JInvTableColumn<PAuAction, String> CAUDOPERATION;

    @FXML
    private JInvTextField CAUDUSER;

    @FXML
    private JInvTextField CTABLE;

    @FXML
    private JInvTextField CAUDMACHINE;

    @FXML
    private JInvTextField CAUDMODULE;

    @FXML
    private JInvTextField CAUDACTION;

    @FXML
    private JInvTextField CAUDPROGRAM;

    @FXML
    private JInvTextField RROWID;

    @FXML
    private JInvTextField IAUDSESSION;

    @FXML
    private JInvTextField CAUDIP_ADDRESS;

    @FXML
    private JInvTextField ID_NUM;

    @FXML
    private JInvTextField ID_ANUM;

    @FXML
    private JInvTableColumn<PVAuData, String> CFIELD;

    @FXML
    private JInvTableColumn<PVAuData, String> COLDDATA;

    @FXML
    private JInvTableColumn<PVAuData, String> CNEWDATA;

    /**
     * FXML injects a nested include's controller into the field named after its fx:id plus
     * "Controller", so this field name must keep matching the include.
     */
    @FXML
    private ViewTabColumnsController TabColumnsController;

    /**
     * The master data set of actions. dsV_AU_DATA is linked to it and reloads whenever the current
     * action changes.
     */
    private final XXIDataSet<PAuAction> dsAU_ACTION = new XXIDataSet<>();
    private final XXIDataSet<PVAuData> dsV_AU_DATA = new XXIDataSet<>();

    /**
     * Remembers the last confirmed search dialog object, so the next search opens with the same
     * values instead of empty ones.
     */
    private PDig lastDig;

    private void initDataSet() throws Exception{
        dsAU_ACTION.setTaskContext(getTaskContext());
        dsAU_ACTION.setRowClass(PAuAction.class);

        // Every condition is appended with a leading " AND ", and those first five characters are
        // cut off before the predicate is set.
        StringBuilder wp = new StringBuilder();
        //Быстрыи фильтр по полям
        if (S.isNotNullOrEmpty(getDataObject().getTableName())) {
            // Single quotes are doubled to keep the value inside the SQL literal; for example, a
            // table name A'B becomes cTable='A''B'.
            wp.append(" AND cTable='").append(getDataObject().getTableName().replace("'", "''")).append("'");
        }
        if (S.isNotNullOrEmpty(getDataObject().getRowId())) {
            wp.append(" AND rRowID='").append(getDataObject().getRowId().replace("'", "''")).append("'");
        }
        if (S.isNotNullOrEmpty(getDataObject().getPrimaryKey1())) {
            wp.append(" AND ID_Num='").append(getDataObject().getPrimaryKey1().replace("'", "''")).append("'");
        }
        if (S.isNotNullOrEmpty(getDataObject().getPrimaryKey2())) {
            wp.append(" AND ID_ANum='").append(getDataObject().getPrimaryKey2().replace("'", "''")).append("'");
        }

        //SQLExpression
        if (getDataObject().getWhere() != null) {
            // The expression is wrapped in parentheses so that any OR inside it cannot bind to the
            // preceding AND terms. Its bind parameters are handed to the data set separately.
            wp.append(" AND (").append(getDataObject().getWhere().getSQL()).append(")");
            dsAU_ACTION.setCallbackParameters(getDataObject().getWhere());
        }

        // For example, with only table name T given, wp is " AND cTable='T'" and substring(5)
        // gives "cTable='T'". With nothing given, the length is 0 and no predicate is set.
        if (wp.length() > 5) dsAU_ACTION.setWherePredicat(wp.substring(5));

        // A table name or second key alone does not start a load, so the user must refresh. When
        // the first key, the row id or an expression is present, rows come newest first and
        // loading waits until init has finished binding the tables.
        if (S.isNotNullOrEmpty(getDataObject().getPrimaryKey1())
         || S.isNotNullOrEmpty(getDataObject().getRowId())
         || getDataObject().getWhere() != null) {
            //отложенное обновление данных
            dsAU_ACTION.setOrderBy("DAUDDATE DESC, IACTION_ID DESC");
            Platform.runLater(this::doRefresh);
        }

        dsV_AU_DATA.setTaskContext(getTaskContext());
        dsV_AU_DATA.setRowClass(PVAuData.class);

        // The detail set is filtered by IACTION_ID taken from the current master row, which gives
        // one list of changed fields per action.
        DataLinkBuilder.linkDataSet(dsAU_ACTION, dsV_AU_DATA, PAuAction::getIACTION_ID, "IACTION_ID");
    }

    @Override
    protected void init() throws Exception{

        // The form cannot build its filter without a data object, so init fails fast with this
        // message when none was set.
        Objects.requireNonNull(getDataObject(),"Try ActionAuDataView");
        setName("AUVIEW");
        setTitle(getBundleString("VIEW.TITLE"));

        initDataSet();

        DSFXAdapter<PAuAction> dsfx = DSFXAdapter.bind(dsAU_ACTION, AU_ACTION);

        //Фильтрация
        dsfx.setEnableFilter(true,getName(),"AUA");

        // Возможные значения CAUDOPERATION
        StringConverter sc = new BundleStringConverter(ResourceBundle.getBundle("ru/dorrara/fxpdoc/auview/res/cAudOperation"));
        // The tooltip converts the raw operation code to readable text through the cAudOperation
        // bundle; the cell text keeps the code.
        CAUDOPERATION.setCellRenderer((cell,val) -> cell.setTooltip(new JInvTooltipValue(()->val,(BooleanSupplier) null,sc)));

        //Кросс контрол
        dsfx.bindControl(CAUDUSER);
        dsfx.bindControl(CTABLE);
        // These four text fields are bound in a single call, while every other field gets its own
        // call.
        dsfx.bindControl(CAUDMACHINE,CAUDPROGRAM,CAUDMODULE,CAUDACTION);
        dsfx.bindControl(RROWID);
        dsfx.bindControl(IAUDSESSION);
        dsfx.bindControl(CAUDIP_ADDRESS);
        dsfx.bindControl(ID_NUM);
        dsfx.bindControl(ID_ANUM);

        DSFXAdapter.bind(dsV_AU_DATA, V_AU_DATA);

        //Расшифровка
        // Комментарий к таблице
        CTABLE.setTooltipConverter(new SQLExpressionStringConverter(this, "Get_Tab_Comment"));
        // The table-name field offers a value list built from PAuTables; its tooltip asks the
        // database for the table comment.
        CTABLE.setLovClassName(PAuTables.class.getCanonicalName());

        // Комментарий к полю
        StringConverter<?> sc1 = new SQLExpressionStringConverter(this, "Get_Col_Comment", (Function<Object, Object>) o -> dsAU_ACTION.getCurrentRow().getCTABLE());
        // The field-comment lookup takes its table from the current master row, so a field's
        // tooltip describes the column in the table the selected action touched.
        CFIELD.setCellRenderer((cell,val) -> cell.setTooltip(new JInvTooltipValue(()->val, (BooleanSupplier) null, (StringConverter)sc1)));

        //Отображение блоб/клоб
        COLDDATA.setCellRenderer(this::cellPVAuDataRenderer);
        // Both value columns share one renderer, which swaps the LOB markers for buttons.
        CNEWDATA.setCellRenderer(this::cellPVAuDataRenderer);

        //Инициализация панели инструментов
        initToolBar();
        AU_ACTION.setToolBar(toolBar);

        // The refresh action runs doRefresh, which reloads the master table and returns focus to
        // it.
        AU_ACTION.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());

        // The columns tab gets the same adapter, so it works on the master table's data set.
        TabColumnsController.init(dsfx);

        //Поиск фокуса на таблицу после отложенного обновления данных если нужно
        Platform.runLater(AU_ACTION::requestFocus);

    }

    /**
     * Re-runs the master query; the linked detail set follows the new current row.
     */
    private void doRefresh(){
        AU_ACTION.executeQuery();
        AU_ACTION.requestFocus();
    }

    /**
     * The toolbar holds four buttons, in order: print, search, show record and delete.
     */
    private void initToolBar(){

        toolBar.getItems().add(new JInvButtonPrintOracleReport(this::print));
        toolBar.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.SEARCH,this::onSearch));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_info_circle, "", this::onViewCurrentRecord, getBundleString("SHOW")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_close, "", this::onDelete, getBundleString("DELETE")));

    }

    /**
     * Gives the report the data set's full WHERE clause so that it prints the same actions the
     * table shows. A failure to build the clause stops the print action with the error text.
     */
    private void print(OracleReport rep){
        String where;
        try {
            where = dsAU_ACTION.getCompletedWherePredicat();
        } catch (DataSetException ex) {
            throw new StopExecuteActionBiCompException(ex.toString());
        }

        // With an empty clause no parameter is passed. Otherwise a clause x becomes "DAUDDATE IS
        // NOT NULL AND x".
        if (S.isNotNullOrEmpty(where)) {
            rep.addParameter("P_WHERE_CLAUSE", String.format("DAUDDATE IS NOT NULL AND %s", where));
        }
        rep.setModule("auview");
    }

    private void onSearch(ActionEvent ev){
        // The dialog opens in insert mode on either the previous search object or a fresh one.
        PDig p = lastDig != null ? lastDig : new PDig();
        new FXFormLauncher(getTaskContext(), getViewContext(), EditDigController.class)
                .closeCallback(this::onSearchResult)
                .dataObject(p)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .modal(true)
                .show();
    }

    private void onSearchResult(ResultForm<PDig> rf){
        // Cancelled dialogs change nothing. On OK, the dialog's WHERE text becomes an expression
        // whose OLD_DATA and NEW_DATA parameters are bound, then it is applied as a filter and the
        // table reloads.
        if (rf.getFormReturn() == AbstractBaseController.FormReturnEnum.RET_OK){
            lastDig = rf.getController().getDataObject();
            SQLExpression expr = new SQLExpression(lastDig.getWHERE_CLAUSE());
            expr.setParameter("OLD_DATA", lastDig.getOLD_DATA());
            expr.setParameter("NEW_DATA", lastDig.getNEW_DATA());
            try{
                dsAU_ACTION.setFilter(expr, false, true);
                doRefresh();
            }catch (DataSetException ex) {
                handleException(ex);
            }
        }
    }

    private void onDelete(ActionEvent ev){
        JInvCalendar cal = new JInvCalendar();
        // The suggested cutoff is three months before today; for example, a confirmation on 15
        // June suggests 15 March.
        cal.setValue(LocalDate.now().minusMonths(3));

        JInvLabel lbl = new JInvLabel(getBundleString("DELETE_LABEL"));


        HBox hb = new HBox(5);
        hb.getChildren().addAll(lbl,cal);
        hb.setAlignment(Pos.CENTER);
        hb.setPadding(new Insets(5,5,5,5));

        ButtonType ok = Alerts.showAlert(this, Alert.AlertType.CONFIRMATION, null,null, hb, null, ButtonType.YES, ButtonType.NO);

        if (ButtonType.YES == ok){
            // The server routine runs in the background with the chosen date, and onDeleteResult
            // handles its reply.
            new ParamMap().add("date_del", cal.getValue()).execParallel(this, "AUP_UTIL.DeleteAudit", this::onDeleteResult);
        }
    }

    private void onDeleteResult(ParamMap map){
        // An ok value of 0 shows the returned message as information, and any other value shows it
        // as an error. The table is reloaded in both cases.
        if (map.getLong("ok") == 0) {
            Alerts.info(this, map.getString("msg"));
        }else {
            Alerts.error(this, map.getString("msg"));
        }
        doRefresh();
    }

    private void onViewCurrentRecord(ActionEvent ev){
        PAuAction p = dsAU_ACTION.getCurrentRow();
        // Nothing opens when no action row is current.
        if (p == null) return;
        new FXFormLauncher(getTaskContext(), getViewContext(), ViewTableRecordController.class)
                .dataObject(p)
                .modal(true)
                .show();
    }


    protected void cellPVAuDataRenderer(JInvTableCell<?, String> cell, String obj){

        EventHandler<ActionEvent> handler = null;
        // Only the exact marker texts get a button; every other value keeps its normal text.
        if ("(CLOB)".equals(obj)) handler = this::onClobCell;
        else if ("(BLOB)".equals(obj)) handler = this::onBlobCell;
        if (handler != null) {
            JInvButton btn = new JInvButton(obj);
            btn.setOnAction(handler);
            btn.setFocusTraversable(false);

            // The text is cleared so that only the button is visible in the cell.
            cell.setText(null);
            cell.setGraphic(btn);
        }else {
            // Cells are reused across rows, so a button left from an earlier marker value must be
            // removed here.
            cell.setGraphic(null);
        }

    }

    private void onClobCell(ActionEvent ev){
        // The button is the cell's graphic, so its parent is the cell. Selecting that row first
        // makes the selection match the value being opened.
        TableCell<?, ?> c = (TableCell<?, ?>)((Node)ev.getSource()).getParent();
        c.getTableView().getSelectionModel().clearAndSelect(c.getTableRow().getIndex());

        PVAuData p = (PVAuData)c.getTableRow().getItem();
        // The action id and field name identify which stored value to fetch. The resulting object
        // then travels to the viewer form through the returned map.
        PAuClobData pj = new PAuClobData(p.getIACTION_ID(),p.getCFIELD());

        new ParamMap().putPojo(pj).add("FileName", pj.getFileName()).execParallel(this, "Get_Clob_Data", this::onClobCellView);
    }

    private void onClobCellView(ParamMap map){
        new FXFormLauncher(getTaskContext(), getViewContext(), ViewClobDataController.class)
                .dataObject(map.getPojo(PAuClobData.class))
                .modal(true)
                .show();
    }

    private void onBlobCell(ActionEvent ev){
        TableCell<?, ?> c = (TableCell<?, ?>)((Node)ev.getSource()).getParent();
        c.getTableView().getSelectionModel().clearAndSelect(c.getTableRow().getIndex());

        PVAuData p = (PVAuData)c.getTableRow().getItem();
        PAuBlobData pj = new PAuBlobData(p.getIACTION_ID(),p.getCFIELD());

        new ParamMap().putPojo(pj).add("FileName", pj.getFileName()).execParallel(this, "Get_Blob_Data", this::onBlobCellView);
    }

    private void onBlobCellView(ParamMap map){
        new FXFormLauncher(getTaskContext(), getViewContext(), ViewBlobDataController.class)
                .dataObject(map.getPojo(PAuBlobData.class))
                .modal(true)
                .show();
    }

    /*************************************************************************/
    /************************** Tab Columns **********************************/
    @FXML
    private void onTabColumnsSelection(Event ev){

        // The handler runs on both selection and deselection, so the columns view is shown only
        // when the tab becomes selected.
        Tab tabColumns = (Tab)ev.getSource();
        if (tabColumns.isSelected()){

            TabColumnsController.show();
        }

    }
}
