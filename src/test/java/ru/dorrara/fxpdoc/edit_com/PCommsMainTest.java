/*
 * Drives the calculated-commissions program PCommsMain against the database. main() starts it,
 * seeds accounts, three commission lines tied to the program's own session id and one line of
 * session '-1', then refreshes the list. Each test either selects a line and opens the view, edit
 * or delete form from the toolbar, or opens the whole review from a parent form through
 * PDocUtl.launchEditComms. Changes are read back through session() on the program's own
 * connection, and clear() rolls that connection back before deleting the seeded rows, so nothing
 * carries into the next test.
 */
package ru.dorrara.fxpdoc.edit_com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * The session's calculated commissions: listed, a line viewed, edited or deleted, confirmed or
 * cancelled as the payment forms open them; a line's accounts typed or picked through the account
 * list (GetAccLov) with their currency.
 */
class PCommsMainTest extends FxTest {

    private static final String TITLE = "Рассчитанные комиссии";

    /**
     * Runs after each test. The rollback comes before the deletes so the program's uncommitted
     * edits are dropped first, and it is skipped when no application or task context exists. The
     * deletes use only the keys main() seeds, so they also do no harm if a test failed before
     * seeding.
     */
    @AfterEach void clear() throws Exception {
        // the program's session ends its work as the payment forms do on cancel
        if (BaseApp.APP() != null && BaseApp.APP().getCommonTaskContext() != null)
            BaseApp.APP().getCommonTaskContext().rollback();
        // The '_' stands for the one digit that tells the seeded accounts apart (1 to 4, and 9 for
        // the line of session '-1'), so this pattern also covers the profit account
        // 70601810100009000001.
        update("DELETE FROM XACC WHERE CACCACC LIKE '70601810_00009%'");
        update("DELETE FROM TAR_CALC_COMMS WHERE CCOMMACC LIKE '70601810_00009%'");
        // The SOP row refers to XTOP 901 through ISOPTOP, so it is removed first.
        update("DELETE FROM SOP WHERE ISOPID = 901");
        update("DELETE FROM XTOP WHERE ITOPNUM = 901");
    }

    /** Starts the program and puts three commissions of its session (and one of another session) in place. */
    private Window main() throws Exception {
        start(new PCommsMain());
        // Waits for the main window. The query after it turns the numeric session id into a
        // 'YYYY-MM-DD hh:mm:ss' string by adding that many seconds to the epoch: 90 becomes
        // '1970-01-01 00:01:30'. The lines are stored under CSESSIONID in that form.
        Window w = window(TITLE);
        // the program's session as USERENV ('SessionID') names it in the stand-in
        String sid = (String) query("SELECT DATE_FORMAT (TIMESTAMP '1970-01-01 00:00:00' + INTERVAL ? SECOND, '%Y-%m-%d %H:%i:%s')",
                BaseApp.APP().getCommonTaskContext().getSessionID()).get(0).get(0);
        update("INSERT IGNORE INTO XTOP (ITOPNUM, CTOPNAME) VALUES (901, 'test: платеж')");
        // the accounts: the profit account, and commission accounts 1 to 4
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', '70601810100009000001', 'RUR', 'О', 'test: доходы')");
        // Gives accounts 70601810100009000000 to 70601810400009000000, and only account 4 is in
        // USD, which the account test uses to see the currency follow the account.
        for (int i = 1; i <= 4; i++)
            update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', ?, ?, 'О', ?)",
                    "70601810" + i + "00009000000", i == 4 ? "USD" : "RUR", "test: комиссии " + i);
        update("INSERT IGNORE INTO SOP (ISOPID, CSOPNAME, ISOPTOP) VALUES (901, 'test: комиссия за платеж', 901)");
        for (int i = 1; i <= 3; i++)
            update("INSERT INTO TAR_CALC_COMMS (CSESSIONID, SCALEID, IRECNUM, ITOP, ISOP, CCOMMACC, CCOMMCUR, MCOMMSUMM, MEQSUMM, "
                    + "CPROFITACC, CPROFITCUR, MPROFITSUMM, CVYCHET, CPURP) VALUES (?, 1, ?, 901, 901, ?, 'RUR', ?, ?, '70601810100009000001', 'RUR', ?, '0', ?)",
                    sid, i, "70601810" + i + "00009000000", new BigDecimal(i * 10), new BigDecimal(i * 10), new BigDecimal(i * 10), "test: комиссия " + i);
        update("INSERT INTO TAR_CALC_COMMS (CSESSIONID, SCALEID, IRECNUM, CCOMMACC, CCOMMCUR, MCOMMSUMM, CPROFITACC, CPROFITCUR, MPROFITSUMM) "
                + "VALUES ('-1', 1, 1, '70601810900009000000', 'RUR', 5, '70601810100009000001', 'RUR', 5)");
        // F5 on the list re-reads it
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        return w;
    }

    /**
     * The list has the id TAR_CALC_COMMS both in the main window and in the review dialog, so this
     * serves for either.
     */
    @SuppressWarnings("unchecked")
    private static TableView<PComms> table(Window w) {
        return (TableView<PComms>) node(w, "TAR_CALC_COMMS");
    }

    /**
     * Accounts of the listed rows in table order, keeping only those that contain '00009' so
     * unrelated rows are ignored. The '-1' line's account contains it too, so a count of three
     * shows that line is not listed.
     */
    private static List<String> shown(Window w) throws Exception {
        return fx(() -> column(table(w), PComms::getCCOMMACC).stream().filter(a -> a.contains("00009")).collect(Collectors.toList()));
    }

    /**
     * Fires the toolbar button whose id is the action name (VIEW, UPDATE, DELETE) through later,
     * so the test thread can go on to wait for the form it opens.
     */
    private static void toolbar(Window w, String action) {
        later(() -> ((Button) node(w, action)).fire());
    }

    /**
     * Selects the listed line with that IRECNUM, which is unique because only this session's lines
     * are listed. When no row matches, nothing is selected and no error is raised, so a later step
     * fails instead.
     */
    private static void select(Window w, int recnum) throws Exception {
        fx(() -> {
            table(w).getItems().stream().filter(r -> r.getIRECNUM() == recnum).findFirst().ifPresent(table(w).getSelectionModel()::select);
            return null;
        });
    }

    /** The line's form that the toolbar action opens (a form still closing is not it). */
    private static Window edit(Window main, String action) throws Exception {
        // Windows open before the click; a form that is still closing is in this set and so is
        // skipped.
        java.util.Set<Window> before = fx(() -> new java.util.HashSet<>(Window.getWindows()));
        toolbar(main, action);
        return await("edit form", () -> Window.getWindows().stream()
                .filter(x -> !before.contains(x) && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#CPROFITACC") instanceof TextInputControl)
                .findFirst().orElse(null));
    }

    private static String text(Window w, String id) throws Exception {
        return fx(() -> ((TextInputControl) node(w, id)).getText());
    }

    /** What the program's session sees (its work is committed by the payment form that called it). */
    private static List<List<Object>> session(String sql, Object... args) throws Exception {
        // The connection belongs to the application and stays open; only the statement and result
        // set are closed here.
        java.sql.Connection c = BaseApp.APP().getCommonTaskContext().getConnection();
        try (java.sql.PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                st.setObject(i + 1, args[i]);
            List<List<Object>> rows = new java.util.ArrayList<>();
            try (java.sql.ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    List<Object> r = new java.util.ArrayList<>();
                    // Each row becomes a list of its column values in SELECT order; the cancel
                    // test expects COUNT(*) to come back as a Long.
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                        r.add(rs.getObject(i));
                    rows.add(r);
                }
            }
            return rows;
        }
    }

    /**
     * Commission sum of this session's line recnum as plain text, or null once the line is gone.
     * stripTrailingZeros followed by toPlainString turns 25.00 into "25" and 10.00 into "10", not
     * the "1E+1" that toString gives after stripping.
     */
    private static Object sum(int recnum) throws Exception {
        List<List<Object>> r = session("SELECT MCOMMSUMM FROM TAR_CALC_COMMS WHERE IRECNUM = ? AND CCOMMACC LIKE '70601810_00009%' AND CSESSIONID <> '-1'", recnum);
        return r.isEmpty() ? null : ((BigDecimal) r.get(0).get(0)).stripTrailingZeros().toPlainString();
    }

    @Test void listsTheSessionsCommissionsViewsEditsAndDeletesALine() throws Exception {
        Window w = main();
        // main() only queues the F5 refresh, so the rows are awaited before they are read.
        await("the session's lines", () -> {
            try { return shown(w).size() == 3; } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertEquals(List.of("70601810100009000000", "70601810200009000000", "70601810300009000000"), shown(w));

        select(w, 2);
        assertEquals("test: комиссия 2", text(w, "CPURP"));
        Window v = edit(w, "VIEW");
        assertEquals("test: комиссия за платеж", text(v, "SOP_NAME"));
        assertEquals("70601810200009000000", text(v, "CCOMMACC"));
        assertFalse(fx(() -> ((TextInputControl) node(v, "CCOMMACC")).isEditable()));
        pressDialog(v, true);
        await("view closed", () -> !v.isShowing());

        select(w, 2);
        Window u = edit(w, "UPDATE");
        fx(() -> {
            ((TextInputControl) node(u, "MCOMMSUMM")).setText("25");
            ((TextInputControl) node(u, "CPURP")).setText("test: исправлено");
            return null;
        });
        pressDialog(u, true);
        await("edited", () -> {
            try { return "25".equals(sum(2)); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertEquals(List.of(List.of("test: исправлено")), session("SELECT CPURP FROM TAR_CALC_COMMS WHERE IRECNUM = 2 AND CCOMMACC = '70601810200009000000'"));

        select(w, 3);
        Window d = edit(w, "DELETE");
        pressDialog(d, true);
        await("deleted row gone", () -> {
            try { return shown(w).size() == 2; } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertEquals(null, sum(3));
        assertEquals("10", sum(1));
    }

    @Test void aLineTickedAsADeductionIsListedAsOne() throws Exception {
        Window w = main();
        await("the session's lines", () -> table(w).getItems().size() == 3);
        select(w, 2);
        Window u = edit(w, "UPDATE");
        // the user ticks «Вычет» with Space on it
        tick(fx(() -> node(u, "CVYCHET")));
        pressDialog(u, true);
        await("saved", () -> {
            // Waits for any non-zero value, then checks that it is exactly '1' and that the listed
            // row reports itself as a deduction.
            try { return !session("SELECT 1 FROM TAR_CALC_COMMS WHERE IRECNUM = 2 AND CCOMMACC = '70601810200009000000' AND CVYCHET <> '0'").isEmpty(); }
            catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertEquals(List.of(List.of("1")), session("SELECT CVYCHET FROM TAR_CALC_COMMS WHERE IRECNUM = 2 AND CCOMMACC = '70601810200009000000'"));
        assertTrue(fx(() -> table(w).getItems().stream().filter(r -> r.getIRECNUM() == 2).findFirst().orElseThrow().isVychet()));
    }

    /** Opens the review from a parent form as the payment forms do, and returns what it hands back. */
    private CompletableFuture<PEditCommsResult> launch(Window main) throws Exception {
        JInvFXFormController<?> parent = fx(() -> controller(main));
        // Snapshot read by dialogForm, so a review left open or closing from the previous launch
        // is not taken for the new one.
        beforeLaunch = fx(() -> new java.util.HashSet<>(Window.getWindows()));
        CompletableFuture<PEditCommsResult> res = new CompletableFuture<>();
        // The callback completes the future with the review's result, and the caller waits on it
        // with a timeout.
        later(() -> PDocUtl.launchEditComms(parent, res::complete));
        return res;
    }

    /**
     * Walks up from the list to the first ancestor that carries a JInvFXFormController in its
     * properties under the class key. Such an ancestor must exist, because a null n fails on the
     * last line.
     */
    private static JInvFXFormController<?> controller(Window w) {
        javafx.scene.Node n = w.getScene().getRoot().lookup("#TAR_CALC_COMMS");
        while (n != null && !(n.getProperties().get(JInvFXFormController.class) instanceof JInvFXFormController))
            n = n.getParent();
        return (JInvFXFormController<?>) n.getProperties().get(JInvFXFormController.class);
    }

    /**
     * Set by launch and read by dialogForm, so dialogForm is only meaningful after a launch.
     */
    private java.util.Set<Window> beforeLaunch;

    /** The review that the last launch opened (one still closing is not it). */
    private Window dialogForm(Window main) throws Exception {
        return await("commissions dialog", () -> Window.getWindows().stream()
                .filter(x -> x != main && !beforeLaunch.contains(x) && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#TAR_CALC_COMMS") != null)
                .findFirst().orElse(null));
    }

    /**
     * Three reviews in a row. A plain confirm succeeds and keeps the sums. A confirm with a
     * negative sum fails and names the line. A cancel fails with its own message and drops this
     * session's lines.
     */
    @Test void confirmingChecksTheLinesAndCancellingDropsThem() throws Exception {
        Window w = main();
        CompletableFuture<PEditCommsResult> ok = launch(w);
        Window d = dialogForm(w);
        await("lines in the dialog", () -> table(d).getItems().size() == 3);
        pressDialog(d, true);
        PEditCommsResult r = ok.get(10, TimeUnit.SECONDS);
        assertTrue(r.isSuccess(), r.getMessage());
        assertEquals("10", sum(1));

        // a line with a negative sum is refused on confirming, with the line named
        update("UPDATE TAR_CALC_COMMS SET MCOMMSUMM = -1 WHERE IRECNUM = 3 AND CCOMMACC = '70601810300009000000'");
        CompletableFuture<PEditCommsResult> bad = launch(w);
        pressDialog(dialogForm(w), true);
        r = bad.get(10, TimeUnit.SECONDS);
        assertFalse(r.isSuccess());
        assertTrue(r.getMessage().contains("№ 3"), r.getMessage());

        CompletableFuture<PEditCommsResult> cancel = launch(w);
        pressDialog(dialogForm(w), false);
        r = cancel.get(10, TimeUnit.SECONDS);
        assertFalse(r.isSuccess());
        assertEquals("Редактирование комиссий отменено", r.getMessage());
        assertEquals(null, sum(1));
        assertEquals(List.of(List.of(1L)), session("SELECT COUNT(*) FROM TAR_CALC_COMMS WHERE CSESSIONID = '-1'"));
    }

    private static void type(Window w, String id, String text) throws Exception {
        fx(() -> {
            TextInputControl f = (TextInputControl) node(w, id);
            f.requestFocus();
            f.setText(text);
            return null;
        });
    }

    /** The commission line's accounts picked or typed through the account list (debit and credit access). */
    @Test void anAccountIsTypedOrPickedFromTheListWithItsCurrency() throws Exception {
        Window w = main();
        await("the session's lines", () -> table(w).getItems().size() == 3);
        select(w, 1);
        Window u = edit(w, "UPDATE");

        // a typed account that no list offers is refused and the form stays open
        type(u, "CCOMMACC", "70601810900009999999");
        pressDialog(u, true);
        // The refusal dialog is found by the typed account in its text; after OK the line form
        // must still be showing.
        press(dialog("70601810900009999999"), ButtonType.OK);
        assertTrue(fx(u::isShowing), "the form stays open");

        // the one account that matches typed text is taken with its currency
        type(u, "CCOMMACC", "70601810400009000000");
        pressDialog(u, true);
        await("saved", () -> {
            try { return session("SELECT CCOMMCUR FROM TAR_CALC_COMMS WHERE IRECNUM = 1 AND CCOMMACC = '70601810400009000000'").size() == 1; }
            catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        // The currency comes from account 4's XACC row, the only USD account seeded.
        assertEquals(List.of(List.of("USD")), session("SELECT CCOMMCUR FROM TAR_CALC_COMMS WHERE IRECNUM = 1 AND CCOMMACC = '70601810400009000000'"));

        // F9 on the profit account lists the accounts open for credit; the row chosen fills the
        // account and its currency
        select(w, 2);
        Window e = edit(w, "UPDATE");
        type(e, "CPROFITACC", "");
        // F9 on the emptied field is fired through later, since it opens the account list window
        // that is awaited next by its title.
        later(() -> Event.fireEvent(node(e, "CPROFITACC"), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F9, false, false, false, false)));
        Window list = window("Выбор счета (зачисление)");
        @SuppressWarnings("unchecked")
        TableView<ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline> t = (TableView<ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline>) node(list, "tbV_ACC_ONLINE");
        await("accounts listed", () -> t.getItems().stream().anyMatch(a -> a.getCACCACC().equals("70601810400009000000")));
        fx(() -> {
            t.getItems().stream().filter(a -> a.getCACCACC().equals("70601810400009000000")).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        pressDialog(list, true);
        await("account chosen", () -> "70601810400009000000".equals(((TextInputControl) node(e, "CPROFITACC")).getText()));
        assertEquals("USD", text(e, "CPROFITCUR"));
        pressDialog(e, true);
        await("saved", () -> {
            try { return session("SELECT 1 FROM TAR_CALC_COMMS WHERE IRECNUM = 2 AND CPROFITACC = '70601810400009000000' AND CPROFITCUR = 'USD'").size() == 1; }
            catch (Exception ex) { throw new IllegalStateException(ex); }
        });
    }
}
