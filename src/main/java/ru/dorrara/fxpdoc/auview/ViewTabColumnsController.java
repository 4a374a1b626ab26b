/*
 * Shows the audited columns of the audit action selected in another list, and the change history
 * of whichever column is selected. init attaches two SQL data sets to their tables. It links the
 * history data set to the column data set by CFIELD and binds the detail text fields to the
 * current history row. show must run after init: it builds a WHERE predicate from the current
 * action row, puts it into the column query and the history filter, and runs the column query.
 * Tooltips come from a column-comment SQL expression and from a resource bundle of operation
 * codes.
 */
package ru.dorrara.fxpdoc.auview;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.SQLExpressionStringConverter;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.DataLinkBuilder;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.BundleStringConverter;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvTooltipValue;

public class ViewTabColumnsController implements Initializable
{
    @FXML
    private JInvTable<PTableColumns> TABLE_COLUMNS;
    @FXML
    private JInvTableColumn<PTableColumns, String> TABLE_COLUMNS$CFIELD;

    @FXML
    private JInvTable<PVAuActionData> V_AU_ACTION_DATA;
    @FXML
    private JInvTableColumn<PVAuActionData, String> CAUDOPERATION;
    @FXML
    private JInvTableColumn<PVAuActionData, String> COLDDATA;
    @FXML
    private JInvTableColumn<PVAuActionData, String> CNEWDATA;
    @FXML
    private JInvTextField CAUDUSER;
    @FXML
    private JInvTextField CAUDMACHINE;
    @FXML
    private JInvTextField CAUDPROGRAM;
    @FXML
    private JInvTextField IAUDSESSION;
    @FXML
    private JInvTextField CAUDIP_ADDRESS;

    /**
     * Adapter over the audit action list; show and the column tooltip read the table name and keys
     * from its current row, so it stays null until init runs.
     */
    private DSFXAdapter<PAuAction> dsfxAuAction;
    private final SQLDataSet<PTableColumns> dsTableColumns = new SQLDataSet<>();
    private final SQLDataSet<PVAuActionData> dsVAuActionData = new SQLDataSet<>();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {

    }

    /**
     * Must be called once, after FXML injection, because it reads the injected controls and the
     * adapter's task context.
     */
    public void init(DSFXAdapter<PAuAction> dsfx) throws Exception
    {
        this.dsfxAuAction = dsfx;

        // Both data sets run in the task context of the action adapter.
        this.dsTableColumns.setTaskContext(dsfx.getTaskContext());
        this.dsTableColumns.setRowClass(PTableColumns.class);

        this.dsVAuActionData.setTaskContext(dsfx.getTaskContext());
        this.dsVAuActionData.setRowClass(PVAuActionData.class);
        // Newest audit entries come first.
        this.dsVAuActionData.setOrderBy("DAUDDATE DESC");

        // The history data set follows the column table: the key is the CFIELD value of the
        // current column row.
        DataLinkBuilder.linkDataSet(dsTableColumns, dsVAuActionData, PTableColumns::getCFIELD, "CFIELD");

        DSFXAdapter.bind(dsTableColumns, TABLE_COLUMNS);
        // The tooltip for a column name is the SQL expression "Get_Col_Comment", evaluated against
        // the table's controller with the table name of the current action row.
        StringConverter<?> sc1 = new SQLExpressionStringConverter(TABLE_COLUMNS.getController(), "Get_Col_Comment", (Function) (Object fld) -> ((PAuAction) this.dsfxAuAction.getCurRow()).getCTABLE());
        this.TABLE_COLUMNS$CFIELD.setCellRenderer((cell, val) -> cell.setTooltip(new JInvTooltipValue(() -> val, null, sc1)));

        DSFXAdapter<PVAuActionData> dsfxVAuActionData = DSFXAdapter.bind(dsVAuActionData, V_AU_ACTION_DATA);
        StringConverter<?> sc = new BundleStringConverter(ResourceBundle.getBundle("ru/dorrara/fxpdoc/auview/res/cAudOperation"));

        // Each operation code gets a tooltip text looked up in the bundle.
        this.CAUDOPERATION.setCellRenderer((cell, val) -> cell.setTooltip(new JInvTooltipValue(() -> val, null, sc)));

        // These text fields show values from the current history row.
        dsfxVAuActionData.bindControl(CAUDUSER);
        dsfxVAuActionData.bindControl(CAUDMACHINE);
        dsfxVAuActionData.bindControl(CAUDPROGRAM);
        dsfxVAuActionData.bindControl(IAUDSESSION);
        dsfxVAuActionData.bindControl(CAUDIP_ADDRESS);

        // The cast requires that the column table's controller is a ViewAuActionController;
        // otherwise a ClassCastException is thrown here.
        this.COLDDATA.setCellRenderer(((ViewAuActionController) TABLE_COLUMNS.getController())::cellPVAuDataRenderer);
        this.CNEWDATA.setCellRenderer(((ViewAuActionController) TABLE_COLUMNS.getController())::cellPVAuDataRenderer);
    }

    public void show()
    {
        // Example: table EMP with ID_NUM 5 and ID_ANUM null gives "cTable = 'EMP' AND ID_Num =
        // '5'"; a value O'Brien becomes 'O''Brien'.
        StringBuilder wp = new StringBuilder();
        wp.append(String.format("cTable = '%s'", sqlLiteral(((PAuAction) this.dsfxAuAction.getCurRow()).getCTABLE())));
        // Without ID_NUM the record is identified by its row id alone.
        if (((PAuAction) this.dsfxAuAction.getCurRow()).getID_NUM() == null)
            wp.append(String.format(" AND rRowID = '%s'", sqlLiteral(((PAuAction) this.dsfxAuAction.getCurRow()).getRROWID())));
        else
        {
            wp.append(String.format(" AND ID_Num = '%s'", sqlLiteral(((PAuAction) this.dsfxAuAction.getCurRow()).getID_NUM())));
            // ID_ANUM is added only together with ID_NUM.
            if (((PAuAction) this.dsfxAuAction.getCurRow()).getID_ANUM() != null)
                wp.append(String.format(" AND ID_ANum = '%s'", sqlLiteral(((PAuAction) this.dsfxAuAction.getCurRow()).getID_ANUM())));
        }

        String sql = PojoUtil.getNamedNativeQuery(PTableColumns.class);
        // Every "&1" in the named native query is replaced with the predicate.
        this.dsTableColumns.setSQL(sql.replace("&1", wp));

        this.dsVAuActionData.setWherePredicat(wp.toString());

        // Only the column table is queried here; the history table follows through the link.
        this.TABLE_COLUMNS.executeQuery();
        // Focus is requested later on the FX thread, after the pending UI work.
        Platform.runLater(this.TABLE_COLUMNS::requestFocus);
    }

    // Escapes single quotes for use inside an SQL string literal
    private static String sqlLiteral(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }

}
