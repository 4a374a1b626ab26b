package ru.dorrara.fxcashutil.summary;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Totals of a data set by currency: the number of rows and the sums, in the currency and in
 * roubles, of its debit side and of its credit side. The init properties name the table
 * ({@code TABLE_NAME}), its columns ({@code FIELD_CUR}, {@code FIELD_CUR_C}, {@code FIELD_DEBET},
 * {@code FIELD_DEBET_R}, {@code FIELD_CREDIT}, {@code FIELD_CREDIT_R}) and the conditions on
 * its rows ({@code WHERE_CLAUSE}, and {@code WHERE_CLAUSE_D}/{@code WHERE_CLAUSE_C} for one side).
 */
public class ViewOvSummaryController extends JInvFXBrowserController {

    @FXML private JInvTable<PSummary> DEBET;
    @FXML private JInvTable<PSummary> CREDIT;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        String cur = param("FIELD_CUR");
        // The credit side uses the debit currency column when FIELD_CUR_C is not given.
        String curC = param("FIELD_CUR_C") != null ? param("FIELD_CUR_C") : cur;
        show(DEBET, cur, param("FIELD_DEBET"), param("FIELD_DEBET_R"), param("WHERE_CLAUSE_D"));
        show(CREDIT, curC, param("FIELD_CREDIT"), param("FIELD_CREDIT_R"), param("WHERE_CLAUSE_C"));
    }

    private String param(String key) {
        Object v = getInitParameter(key);
        // Blank values count as not given, so an empty property adds nothing to the SQL.
        return v == null || v.toString().isBlank() ? null : v.toString();
    }

    private void show(JInvTable<PSummary> table, String cur, String sum, String sumR, String sideWhere) {
        StringBuilder where = new StringBuilder();
        // The common and side conditions are joined by AND, each in brackets. For example, "A" and
        // "B" give " WHERE (A) AND (B)", and neither gives no WHERE at all.
        for (String w : new String[] {param("WHERE_CLAUSE"), sideWhere})
            if (w != null)
                where.append(where.length() == 0 ? " WHERE (" : " AND (").append(w).append(')');
        XXIDataSet<PSummary> ds = new XXIDataSet<>(getTaskContext(), PSummary.class);
        // Without a rouble column, SUMR sums the same column as SUMV.
        ds.setSQL("SELECT " + cur + " CUR, COUNT(*) CNT, SUM(" + sum + ") SUMV, SUM(" + (sumR != null ? sumR : sum) + ") SUMR FROM "
                + param("TABLE_NAME") + where + " GROUP BY " + cur);
        ds.setOrderBy("CUR");
        DSFXAdapter.bind(ds, table);
        table.executeQuery();
    }
}
