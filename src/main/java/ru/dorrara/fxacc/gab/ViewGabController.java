/*
 * Shows the statement of one account in one currency: init reads the account, currency, optional
 * branch and date bounds, builds a parameterised SELECT over TRN whose WHERE gains one clause per
 * bound given, binds it to the table and runs it. Each row shows its amount in the debit column
 * when the account is on the debit side, in the credit column when it is on the credit side, and
 * the account on the other side. The debit and credit totals are recomputed from the loaded rows
 * whenever the row list changes, and once more after the first query.
 */
package ru.dorrara.fxacc.gab;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

/**
 * The statement of an account ({@code ACC}, {@code CUR}, branch {@code IDSMR} when given): its
 * transactions from {@code DATE1} to {@code DATE2} inclusive (either open when not given), with
 * the totals of the debit and credit sides.
 */
public class ViewGabController extends JInvFXBrowserController {

    @FXML private JInvToolBar toolBar;
    @FXML private JInvTable<PGab> TRN;
    @FXML private Label TOTAL_DEBET;
    @FXML private Label TOTAL_CREDIT;

    private final XXIDataSet<PGab> dsTRN = new XXIDataSet<>();

    @Override
    protected void init() throws Exception {
        // The account and currency are cast to String; the branch is passed to the query as
        // whatever object it is.
        String acc = (String) getInitParameter("ACC");
        String cur = (String) getInitParameter("CUR");
        Object idsmr = getInitParameter("IDSMR");
        // The dates may come as java.sql.Date or LocalDate; a missing one stays null and leaves
        // that end of the period open.
        LocalDate date1 = toLocalDate(getInitParameter("DATE1"));
        LocalDate date2 = toLocalDate(getInitParameter("DATE2"));
        setTitle(String.format(getBundleString("VIEW.TITLE"), acc, cur,
                date1 == null ? "" : date1.toString(), date2 == null ? "" : date2.toString()));

        // The nine fixed values follow the placeholders in order: two for the debit CASE, two for
        // the credit CASE, one for the other-side account and four for the WHERE. Optional values
        // are appended in the order their clauses are appended below.
        List<Object> params = new ArrayList<>(List.of(acc, cur, acc, cur, acc, acc, cur, acc, cur));
        // The credit amount is MTRNSUMC when it is set, else MTRNSUM. A row where the account is
        // on both sides fills both columns.
        StringBuilder sql = new StringBuilder(
                "SELECT ITRNNUM, ITRNANUM, DTRNTRAN, ITRNDOCNUM,"
                + " CASE WHEN CTRNACCD = ? AND CTRNCUR = ? THEN MTRNSUM END MDEBET,"
                + " CASE WHEN CTRNACCC = ? AND CTRNCURC = ? THEN NVL(MTRNSUMC, MTRNSUM) END MCREDIT,"
                + " CASE WHEN CTRNACCD = ? THEN CTRNACCC ELSE CTRNACCD END CCORACC, CTRNPURP"
                + " FROM TRN WHERE ((CTRNACCD = ? AND CTRNCUR = ?) OR (CTRNACCC = ? AND CTRNCURC = ?))");
        if (idsmr != null) {
            sql.append(" AND IDSMR = ?");
            params.add(idsmr);
        }
        if (date1 != null) {
            sql.append(" AND DTRNTRAN >= ?");
            params.add(java.sql.Date.valueOf(date1));
        }
        if (date2 != null) {
            sql.append(" AND DTRNTRAN < ?");
            // The upper bound is exclusive on the next day, so rows on DATE2 that carry a time of
            // day still count: DATE2 of the 10th gives DTRNTRAN < the 11th.
            params.add(java.sql.Date.valueOf(date2.plusDays(1)));
        }
        dsTRN.setTaskContext(getTaskContext());
        dsTRN.setRowClass(PGab.class);
        dsTRN.setSQL(sql.toString());
        for (int i = 0; i < params.size(); i++)
            dsTRN.setParameter(i, params.get(i));
        dsTRN.setOrderBy("DTRNTRAN, ITRNNUM, ITRNANUM");

        DSFXAdapter.bind(dsTRN, TRN).setEnableFilter(true);
        toolBar.setStandartActions(ActionTypeEnum.REFRESH);
        TRN.setToolBar(toolBar);
        TRN.setAction(ActionTypeEnum.REFRESH, e -> TRN.executeQuery());
        // A refresh or a filter replaces the rows and fires this listener, which keeps the totals
        // in step with what the table shows.
        dsTRN.getRows().addListener((ListChangeListener<PGab>) c -> showTotals());
        TRN.executeQuery();
        showTotals();
    }

    private void showTotals() {
        TOTAL_DEBET.setText(total(PGab::getMDEBET).toPlainString());
        TOTAL_CREDIT.setText(total(PGab::getMCREDIT).toPlainString());
    }

    private BigDecimal total(Function<PGab, BigDecimal> side) {
        // Nulls are skipped because a row has an amount on only one side, and an empty list gives
        // zero. Debit values 100, null and 50 give 150.
        return dsTRN.getRows().stream().map(side).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static LocalDate toLocalDate(Object d) {
        // Any other type of value throws ClassCastException; null passes through as null.
        return d instanceof java.sql.Date ? ((java.sql.Date) d).toLocalDate() : (LocalDate) d;
    }
}
