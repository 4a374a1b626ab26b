/*
 * Shows a single row of an arbitrary table as a two-column list of column names and values.
 * initDataSet reads the table's column descriptions, builds a query that turns each column into
 * text, and unpivots that row into one row per column. getTablePredicate picks the row by key
 * columns when ID_NUM is set and key rows exist, or by ROWID otherwise. The predicate is kept in
 * tablePredicate and reused when a LOB button, placed by cellRenderer, fetches the full value in
 * parallel and opens a modal viewer. init fixes the order: build the data set, bind, set
 * renderers, then query.
 */
package ru.dorrara.fxpdoc.auview;

import java.util.List;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.stringconverter.SQLExpressionStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fxpdoc.control.ViewBlobDataController;
import ru.dorrara.fxpdoc.control.ViewClobDataController;
import ru.dorrara.utils.S;

public class ViewTableRecordController extends JInvFXFormController<PCurrentRecord>
{

    @FXML
    private JInvTable<PTableRecord> TABLE;
    @FXML
    private JInvTableColumn<PTableRecord, String> COLUMN_NAME;
    @FXML
    private JInvTableColumn<PTableRecord, String> COLUMN_VALUE;

    @FXML
    private JInvToolBar toolBar;

    /**
     * One row per column of the viewed record, with the columns COLUMN_NAME and COLUMN_VALUE.
     */
    private final XXIDataSet<PTableRecord> dsTable = new XXIDataSet<>();
    /**
     * Set in initDataSet and read again by onActionLobButton, so a LOB button works only after
     * init.
     */
    private SQLExpression tablePredicate;

    /**
     * Инициализация датасета по результатам получения описания таблицы
     *
     * @throws Exception
     */
    private void initDataSet() throws Exception
    {
        // An empty description list raises a SecurityException with the ONLY_OWNER message naming
        // the table.
        SQLDataSet<PUserTabColumns> dsCol = populateDataSet(PUserTabColumns.class, 2, getDataObject().getCTABLE());
        if (dsCol.isEmpty())
            throw new SecurityException(getBundleString("ONLY_OWNER", getDataObject().getCTABLE()));
        List<PUserTabColumns> rows = dsCol.getRows();

        dsTable.setTaskContext(getTaskContext());
        dsTable.setRowClass(PTableRecord.class);

        StringBuilder sql = new StringBuilder("WITH T AS (\nSELECT ");
        for (int i = 0; i < rows.size(); i++)
        {
            if (i > 0)
                sql.append(", ");
            // Every column becomes text, so UNPIVOT can combine them into one value column. CHAR
            // types are cut with SUBSTR and DATE is formatted. BLOB, CLOB and BFILE become the
            // marker strings that cellRenderer recognizes. All other types are cast to VARCHAR2.
            if (rows.get(i).getDATA_TYPE().contains("CHAR"))
                sql.append(String.format("SUBSTR (\"%1$s\", ~1~, ~2000~) AS \"%1$s\"", rows.get(i).getCOLUMN_NAME()));
            else if (rows.get(i).getDATA_TYPE().equals("DATE"))
                sql.append(String.format("TO_CHAR (\"%1$s\", 'DD.MM.YYYY HH24:MI:SS') AS \"%1$s\"", rows.get(i).getCOLUMN_NAME()));
            else if (rows.get(i).getDATA_TYPE().equals("BLOB"))
                sql.append(String.format("'(BLOB)' AS \"%1$s\"", rows.get(i).getCOLUMN_NAME()));
            else if (rows.get(i).getDATA_TYPE().equals("CLOB"))
                sql.append(String.format("'(CLOB)' AS \"%1$s\"", rows.get(i).getCOLUMN_NAME()));
            else if (rows.get(i).getDATA_TYPE().equals("BFILE"))
                sql.append(String.format("'(BFILE)' AS \"%1$s\"", rows.get(i).getCOLUMN_NAME()));
            else
                sql.append(String.format("CAST (\"%1$s\" AS VARCHAR2 (~2000~)) AS \"%1$s\"", rows.get(i).getCOLUMN_NAME()));
        }
        // Example: columns ID NUMBER and NAME VARCHAR2 of table EMP give "WITH T AS (SELECT CAST
        // ("ID" ...) AS "ID", SUBSTR ("NAME", ...) AS "NAME" FROM "EMP" WHERE ROWID = :p1) SELECT
        // * FROM T UNPIVOT INCLUDE NULLS (COLUMN_VALUE FOR COLUMN_NAME IN ("ID", "NAME"))", which
        // yields two rows.
        sql.append(" FROM \"").append(getDataObject().getCTABLE()).append("\" WHERE ");
        tablePredicate = getTablePredicate();
        sql.append(tablePredicate.getSQL());
        // INCLUDE NULLS keeps columns whose value is null as rows of the list.
        sql.append(")\nSELECT * FROM T\n").append("UNPIVOT INCLUDE NULLS (COLUMN_VALUE FOR COLUMN_NAME IN (");
        for (int i = 0; i < rows.size(); i++)
        {
            if (i > 0)
                sql.append(", ");

            sql.append("\"").append(rows.get(i).getCOLUMN_NAME()).append("\"");
        }
        sql.append("))");

        dsTable.setSQL(sql.toString());
        // Supplies the p1 and optional p2 bind values that the WHERE text refers to.
        dsTable.setCallbackParameters(tablePredicate);
    }

    @Override
    protected void init() throws Exception
    {
        // The title names the table; initDataSet must finish before binding so the data set has
        // its SQL.
        setTitle(getBundleString("VIEW.TITLE", getDataObject().getCTABLE()));
        initDataSet();

        DSFXAdapter.bind(dsTable, TABLE);

        StringConverter<?> sc1 = new SQLExpressionStringConverter(this, "Get_Col_Comment", (Function) (Object fld) -> getDataObject().getCTABLE());
        this.COLUMN_NAME.setCellRenderer((cell, val) -> cell.setTooltip(new JInvTooltipValue(() -> val, null, sc1)));

        COLUMN_VALUE.setCellRenderer(this::cellRenderer);

        initToolBar();
        TABLE.setToolBar(toolBar);

        doRefresh();
    }

    @Override
    protected IFXEntity<PCurrentRecord> createFXEntity()
    {
        // The form has no entity object and returns null.
        return null;
    }

    private SQLExpression getTablePredicate() throws DataSetException
    {
        SQLExpression where = new SQLExpression();
        StringBuilder sql = new StringBuilder();

        // ROWID stays the fallback unless a key row is found.
        boolean byRowId = true;

        if (S.isNotNullOrEmpty(getDataObject().getID_NUM()))
        {
            SQLDataSet<PUserConstraints> dsKey = populateDataSet(PUserConstraints.class, 2, getDataObject().getCTABLE());
            List<PUserConstraints> keys = dsKey.getRows();
            if (!keys.isEmpty())
            {
                byRowId = false;
                // Only the first two key rows are used: the first binds ID_NUM as p1, the second
                // binds ID_ANUM as p2.
                sql.append(String.format("\"%s\" = :p1", keys.get(0).getCOLUMN_NAME()));
                where.setParameter("p1", getDataObject().getID_NUM());
                if (keys.size() > 1)
                {
                    sql.append(String.format(" AND \"%s\" = :p2", keys.get(1).getCOLUMN_NAME()));
                    where.setParameter("p2", getDataObject().getID_ANUM());
                }
            }
        }

        // Example: an empty ID_NUM gives "ROWID = :p1" with p1 set to RROWID.
        if (byRowId)
        {
            sql.append("ROWID = :p1");
            where.setParameter("p1", getDataObject().getRROWID());
        }

        where.setSQL(sql.toString());

        return where;
    }

    private void doRefresh()
    {
        TABLE.executeQuery();
    }

    private void initToolBar()
    {
    }

    private void cellRenderer(JInvTableCell cell, Object obj)
    {
        // The markers are the literals produced by initDataSet. Other cells clear any graphic left
        // from a reused cell, and their text is kept.
        if ("(CLOB)".equals(obj) || "(BLOB)".equals(obj) || "(BFILE)".equals(obj))
        {
            JInvButton btn = new JInvButton(obj.toString());
            btn.setOnAction(event -> onActionLobButton((ActionEvent) event));
            btn.setFocusTraversable(false);
            cell.setText(null);
            cell.setGraphic(btn);
        }
        else
            cell.setGraphic(null);
    }

    private void onActionLobButton(ActionEvent ev)
    {
        // The button's parent is taken to be the table cell; the row of the clicked button is
        // selected first.
        TableCell<?, ?> c = (TableCell) ((Node) ev.getSource()).getParent();
        c.getTableView().getSelectionModel().clearAndSelect(c.getTableRow().getIndex());

        PTableRecord p = (PTableRecord) c.getTableRow().getItem();
        // The LOB column is read again with the same predicate and parameters that located the
        // row.
        String sql = String.format("SELECT \"%s\" FROM \"%s\" WHERE %s", p.getCOLUMN_NAME(), getDataObject().getCTABLE(), tablePredicate.getSQL());
        ParamMap pm = new ParamMap();
        pm.put("sql", sql);
        pm.put("p1", tablePredicate.getParameter("p1"));
        pm.put("p2", tablePredicate.getParameter("p2"));
        // Example: table EMP, BLOB column PHOTO, p1 5 and p2 7 give "EMP-PHOTO-5_7.bin"; a CLOB
        // ends in ".txt"; an empty p2 drops the "_7" part.
        pm.put("FileName", getDataObject().getCTABLE() + "-" + p.getCOLUMN_NAME() + "-" + pm.get("p1") + (S.isNullOrEmpty(pm.getString("p2")) ? "" : "_" + pm.getString("p2")) + ("(CLOB)".equals(p.getCOLUMN_VALUE()) ? ".txt" : ".bin"));

        // When p2 is present, the two-key variant of each named query is used.
        boolean key2 = tablePredicate.getParameter("p2") != null;

        // A BFILE is shown in the BLOB viewer.
        switch (p.getCOLUMN_VALUE())
        {
            case "(CLOB)":  pm.execParallel(this, key2 ? "GetClob2" : "GetClob", this::onClobCellView);
                            break;
            case "(BLOB)":  pm.execParallel(this, key2 ? "GetBlob2" : "GetBlob", this::onBlobCellView);
                            break;
            case "(BFILE)": pm.execParallel(this, key2 ? "GetBFile2" : "GetBFile", this::onBlobCellView);
                            break;
        }
    }

    private void onClobCellView(ParamMap m)
    {
        // The fetched CLOB result is read as a PTableRecordClob and opened in a modal viewer.
        PTableRecordClob p = (PTableRecordClob) m.getPojo(PTableRecordClob.class);
        new FXFormLauncher(getTaskContext(), getViewContext(), ViewClobDataController.class).dataObject(p).modal(true).show();
    }

    private void onBlobCellView(ParamMap m)
    {
        // BLOB and BFILE results are read as a PTableRecordBlob and opened in a modal viewer.
        PTableRecordBlob p = (PTableRecordBlob) m.getPojo(PTableRecordBlob.class);
        new FXFormLauncher(getTaskContext(), getViewContext(), ViewBlobDataController.class).dataObject(p).modal(true).show();
    }
}
