/*
 * Exercises the daily commissions window, which works on statements in DC_XVED and their accounts
 * in DC_XVEDACC. Tests seed statements 9931 and 9932, accounts 99311 and 99312, tariff group 9931
 * and documents numbered 99311–99314. marked opens statement 9931's account window with 99311
 * marked; tool fires a button of that window by its tooltip; linked opens the payment-document
 * windows and collects the ids they list. clear runs after every test and removes what the tests
 * insert and what the actions write.
 */
package ru.dorrara.fxpdoc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The daily commissions ledger: its statements, the unpaid ones while "show paid" is off; deleting one. */
@SuppressWarnings("unchecked")
class PDcXVedMainTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DC_XVEDACC WHERE IDVED BETWEEN 9931 AND 9932");
        update("DELETE FROM DC_XVED WHERE ID BETWEEN 9931 AND 9932");
        // Statements made by the create test have ids not known beforehand, so they are found
        // through group 9931. Their accounts are deleted first, while the subquery can still find
        // the statements.
        update("DELETE FROM DC_XVEDACC WHERE IDVED IN (SELECT ID FROM DC_XVED WHERE IDTARGROUP = 9931)");
        update("DELETE FROM DC_XVED WHERE IDTARGROUP = 9931");
        update("DELETE FROM DC_TARIF WHERE IDTARGROUP = 9931");
        update("DELETE FROM DC_TARIF_GROUP WHERE ID = 9931");
        update("DELETE FROM TRN WHERE ITRNNUM BETWEEN 99311 AND 99314");
        // The second condition removes documents linked to accounts 99311–99312 through
        // DC_VEDACCTRN, the operations that paying records. It must run before DC_VEDACCTRN is
        // emptied below, because its subquery reads that table.
        update("DELETE FROM V_XPDOC WHERE ITRNNUM IN (99311, 99312, 99314) OR (ITRNNUM, ITRNANUM) IN (SELECT INUM, IANUM FROM DC_VEDACCTRN WHERE IDVEDACC BETWEEN 99311 AND 99312)");
        update("DELETE FROM DC_VEDACCTARTRN WHERE IDVEDACC BETWEEN 99311 AND 99312 OR INUM BETWEEN 99311 AND 99313");
        for (String l : List.of("DC_VEDACCTRN", "DC_VEDACCTRC", "DC_VEDACCDP"))
            update("DELETE FROM " + l + " WHERE IDVEDACC BETWEEN 99311 AND 99312");
        update("DELETE FROM DP_XDOC WHERE ID = 99312");
        update("DELETE FROM GAC_MF WHERE CGACACC = '70601810000000099314'");
        // Without SHOW_PAID the list hides paid statements; without CALC_METHOD the default method
        // applies.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME IN ('DC_VED.BLK_CONFIG.SHOW_PAID', 'DC_VED.BLK_CONFIG.CALC_METHOD')");
        update("DELETE FROM RCA WHERE CACCACC = '40702810000000099311'");
        update("DELETE FROM XACC WHERE CACCACC IN ('40702810000000099313', '70601810000000099314')");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PDcXVed> table(Window w) {
        return (TableView<PDcXVed>) node(w, "DC_XVED");
    }

    @Test void deletesAStatementWithItsAccounts() throws Exception {
        update("INSERT INTO DC_XVED (ID, DTRAN, IDTARGROUP, NDOC, MSUMM, MOPL) VALUES (9931, SYSDATE, 1, 1, 300, 0)");
        update("INSERT INTO DC_XVEDACC (ID, IDVED, CACC, CCUR, MSUMM, MOPL) VALUES (99311, 9931, '40702810000000099311', 'RUR', 300, 0)");
        start(new PDcXVedMain());
        Window w = window("Расчет дневных комиссий");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // The lambda selects the statement as soon as it is found and returns it, which ends the
        // wait.
        await("the statement", () -> table(w).getItems().stream().filter(d -> d.getID() == 9931L).findFirst().map(d -> { table(w).getSelectionModel().select(d); return d; }).orElse(null));
        later(() -> ((Button) node(w, "DELETE")).fire());
        // Deleting asks for confirmation first; the result dialog then reports one statement.
        press(dialog("Подтверждение"), ButtonType.YES);
        press(dialog("Удалено ведомостей: 1"), ButtonType.OK);
        assertEquals(List.of(), query("SELECT ID FROM DC_XVED WHERE ID = 9931 UNION ALL SELECT ID FROM DC_XVEDACC WHERE IDVED = 9931"));
    }

    @Test void createsAStatementFromTheTariffs() throws Exception {
        // RCA is emptied, so create(true) expects the question about calculating over all
        // accounts.
        update("DELETE FROM RCA");
        create(true);
    }

    @Test void makesTheDaysStatementAnewByTheSecondMethod() throws Exception {
        // CALC_METHOD '1' for every user ('*') makes create run without the question.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('DC_VED.BLK_CONFIG.CALC_METHOD', '*', '1')");
        // the account group is left aside, the unpaid statement of the day is replaced
        update("INSERT INTO RCA VALUES ('40702810000000099311', 'RUR', '1')");
        // The unpaid statement of today for group 9931 must be gone after the second method runs.
        update("INSERT INTO DC_XVED (ID, DTRAN, IDTARGROUP, NDOC, MSUMM, MOPL) VALUES (9932, ?, 9931, 1, 15, 0)", today());
        create(false);
        assertEquals(List.of(), query("SELECT ID FROM DC_XVED WHERE ID = 9932"));
    }

    /** Group 9931 (two accounts, tariffs 15 and 20), three debits today; a statement of the group made (the method may ask first). */
    private static void create(boolean asked) throws Exception {
        update("INSERT INTO DC_TARIF_GROUP (ID, CNAME) VALUES (9931, 'test')");
        // Tariff 15 on account ...99311 and 20 on ...99312.
        update("INSERT INTO DC_TARIF VALUES (9931, '40702810000000099311', 'RUR', 15, NULL), (9931, '40702810000000099312', 'RUR', 20, NULL)");
        // Two debits on ...99311 and one on ...99312: 2 × 15 = 30 and 1 × 20 = 20, so 2 accounts,
        // 3 documents, 50.00, as the dialog and the query expect.
        update("INSERT INTO TRN (ITRNNUM, ITRNANUM, DTRNTRAN, CTRNACCD, CTRNCUR) VALUES (99311, 0, ?, '40702810000000099311', 'RUR'),"
                + " (99312, 0, ?, '40702810000000099311', 'RUR'), (99313, 0, ?, '40702810000000099312', 'RUR')", today(), today(), today());
        start(new PDcXVedMain());
        Window w = window("Расчет дневных комиссий");
        later(() -> ((Button) node(w, "CREATE")).fire());
        Window e = window("Новая ведомость");
        // The group is chosen by setting the combo box value directly.
        fx(() -> { ((ComboBox<Long>) node(e, "IDGROUP")).setValue(9931L); return null; });
        pressDialog(e, true);
        if (asked)
            press(dialog("Рассчитать по всем счетам?"), ButtonType.YES);
        // The dialog text with the counts and the total is what the test waits for.
        press(dialog("счетов 2, документов 3 на сумму 50.00"), ButtonType.OK);
        assertEquals(List.of(List.of("40702810000000099311", new java.math.BigDecimal("30.00")), List.of("40702810000000099312", new java.math.BigDecimal("20.00"))),
                query("SELECT a.CACC, a.MSUMM FROM DC_XVEDACC a JOIN DC_XVED v ON v.ID = a.IDVED WHERE v.IDTARGROUP = 9931 AND v.NDOC = 3 ORDER BY a.CACC"));
    }

    @Test void showsThePaidOnesOnceTheOptionIsSaved() throws Exception {
        update("INSERT INTO DC_XVED (ID, DTRAN, IDTARGROUP, NDOC, MSUMM, MOPL) VALUES (9932, SYSDATE, 1, 1, 200, 200)");
        start(new PDcXVedMain());
        Window w = window("Расчет дневных комиссий");
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Настройки".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        // The options form is found as the showing window that holds SHOWPAID.
        Window o = await("the options", () -> Window.getWindows().stream().filter(x -> x.isShowing() && node(x, "SHOWPAID") != null).findFirst().orElse(null));
        // not an administrator: the bank-wide calculation options are locked
        await("locked", () -> node(o, "CALC_METHOD").isDisabled());
        fx(() -> { ((CheckBox) node(o, "SHOWPAID")).setSelected(true); return null; });
        pressDialog(o, true);
        await("the paid statement", () -> table(w).getItems().stream().anyMatch(d -> d.getID() == 9932L));
        // Statement 9932 is fully paid (200 of 200), so it is listed only after the option is
        // saved, stored for user XXI as Y.
        assertEquals(List.of(List.of("XXI", "Y")), query("SELECT CPREFUSER, CPREFVALUE FROM PREF_VAL WHERE CPREFNAME = 'DC_VED.BLK_CONFIG.SHOW_PAID'"));
    }

    /** Statement 9931's accounts (99311 owes 200, paid {@code paid}; 99312 owes 100) opened from the list, 99311 marked. */
    private static Window marked(int paid) throws Exception {
        // paid sets both the statement's and account 99311's paid amount, so marked(200) gives a
        // fully paid account to roll back.
        update("INSERT INTO DC_XVED (ID, DBEGIN, DTRAN, IDTARGROUP, COPER, NDOC, MSUMM, MOPL) VALUES (9931, ?, ?, 1, 'XXI', 3, 300, ?)", today(), today(), paid);
        update("INSERT INTO DC_XVEDACC (ID, IDVED, CACC, CCUR, MSUMM, MOPL) VALUES (99311, 9931, '40702810000000099311', 'RUR', 200, ?), (99312, 9931, '40702810000000099312', 'RUR', 100, 0)", paid);
        start(new PDcXVedMain());
        Window w = window("Расчет дневных комиссий");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the statement", () -> table(w).getItems().stream().filter(d -> d.getID() == 9931L).findFirst().map(d -> { table(w).getSelectionModel().select(d); return d; }).orElse(null));
        later(() -> ((Button) node(w, "UPDATE")).fire());
        // The accounts window is found as the showing window that holds DC_XVEDACC.
        Window a = await("its accounts", () -> Window.getWindows().stream().filter(x -> x.isShowing() && node(x, "DC_XVEDACC") != null).findFirst().orElse(null));
        JInvTable<PDcXVedAcc> t = (JInvTable<PDcXVedAcc>) node(a, "DC_XVEDACC");
        PDcXVedAcc acc = await("99311", () -> t.getItems().stream().filter(x -> x.getID() == 99311L).findFirst().orElse(null));
        fx(() -> { mark(t, acc, true); return null; });
        return a;
    }

    private static void tool(Window a, String tip) {
        later(() -> a.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }

    @Test void paysTheMarkedAccountsOfAStatement() throws Exception {
        // Only 99311 is marked, so it is paid 200.00, 99312 stays at 0.00 and the statement shows
        // 200.00.
        tool(marked(0), "Оплатить отмеченные");
        pressDialog(window("Оплата ведомости"), true);
        press(dialog("Оплата выполнена"), ButtonType.OK);
        assertEquals(List.of(List.of("200.00 0.00 200.00")), query("SELECT CONCAT_WS (' ', (SELECT MOPL FROM DC_XVEDACC WHERE ID = 99311),"
                + " (SELECT MOPL FROM DC_XVEDACC WHERE ID = 99312), (SELECT MOPL FROM DC_XVED WHERE ID = 9931))"));
    }

    @Test void changesTheAccountOfAStatementsRow() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', '40702810000000099313', 'RUR', 'О', 'test')");
        Window a = marked(0);
        // The second row is selected; the final assertion expects it to be account 99312.
        fx(() -> { ((JInvTable<PDcXVedAcc>) node(a, "DC_XVEDACC")).getSelectionModel().select(1); return null; });
        later(() -> ((Button) node(a, "UPDATE")).fire());
        Window e = await("the account", () -> Window.getWindows().stream().filter(x -> x.isShowing() && node(x, "CPROFITACC") != null).findFirst().orElse(null));
        // Focus goes to CACC before typing, and then to CTAXACC, so that leaving CACC runs its
        // check.
        fx(() -> { node(e, "CACC").requestFocus(); ((javafx.scene.control.TextInputControl) node(e, "CACC")).setText("40702810000000099313"); return null; });
        later(() -> node(e, "CTAXACC").requestFocus());
        // The check is finished once CCUR is filled with RUR; await treats the returned window as
        // done and null as not yet.
        await("checked", () -> "RUR".equals(((javafx.scene.control.TextInputControl) node(e, "CCUR")).getText()) ? e : null);
        pressDialog(e, true);
        // The wait ends once the editor has closed after saving.
        await("saved", () -> e.isShowing() ? null : e);
        assertEquals(List.of(List.of("40702810000000099313")), query("SELECT CACC FROM DC_XVEDACC WHERE ID = 99312"));
    }

    /** Types an account into the editor's field and leaves it, till its list fills the currency. */
    private static void account(Window e, String field, String acc, String cur) throws Exception {
        // Same pattern: type, leave the field, then wait for the currency field named by cur.
        fx(() -> { node(e, field).requestFocus(); ((javafx.scene.control.TextInputControl) node(e, field)).setText(acc); return null; });
        later(() -> node(e, "CTAXACC").requestFocus());
        await(cur + " checked", () -> "RUR".equals(((javafx.scene.control.TextInputControl) node(e, cur)).getText()) ? e : null);
    }

    @Test void addsAnAccountToAStatement() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', '40702810000000099313', 'RUR', 'О', 'test'),"
                + " ('1', '70601810000000099314', 'RUR', 'О', 'income')");
        // The income account also needs a GAC_MF row.
        update("INSERT INTO GAC_MF (CGACACC, CGACCUR, IDSMR, IGACCAT, IGACNUM) VALUES ('70601810000000099314', 'RUR', '1', 3, 7)");
        Window a = marked(0);
        later(() -> ((Button) node(a, "CREATE")).fire());
        Window e = await("the editor", () -> Window.getWindows().stream().filter(x -> x.isShowing() && node(x, "CPROFITACC") != null).findFirst().orElse(null));
        account(e, "CACC", "40702810000000099313", "CCUR");
        account(e, "CPROFITACC", "70601810000000099314", "CPROFITCUR");
        pressDialog(e, true);
        JInvTable<PDcXVedAcc> t = node(a, "DC_XVEDACC");
        await("listed", () -> t.getItems().stream().anyMatch(x -> "40702810000000099313".equals(x.getCACC())));
        // The new row's id is not known, so it is found by excluding the two seeded accounts.
        assertEquals(List.of(List.of("40702810000000099313 RUR 70601810000000099314 RUR test")),
                query("SELECT CONCAT_WS (' ', CACC, CCUR, CPROFITACC, CPROFITCUR, CNAME) FROM DC_XVEDACC WHERE IDVED = 9931 AND ID NOT IN (99311, 99312)"));
    }

    /** Opens the payment documents of the accounts: the ids the register lists (and the deferred payments' list after it, if {@code dp}), each closed in turn. */
    private static List<List<Long>> linked(Window a, boolean dp) throws Exception {
        // One list of ids is collected per window: the register window "TABLE", then "DP_XDOC"
        // when dp is true.
        List<List<Long>> shown = new java.util.ArrayList<>();
        tool(a, "Документы оплаты");
        for (String id : dp ? List.of("TABLE", "DP_XDOC") : List.of("TABLE")) {
            // The window must be a Stage titled with "Документы оплаты ведомости" that holds the
            // awaited id.
            Window v = await(id, () -> Window.getWindows().stream().filter(x -> x instanceof javafx.stage.Stage && node(x, id) != null
                    && String.valueOf(((javafx.stage.Stage) x).getTitle()).contains("Документы оплаты ведомости")).findFirst().orElse(null));
            JInvTable<Object> t = node(v, id);
            later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
            await("its rows", () -> !t.getItems().isEmpty());
            // Register rows give ITRNNUM and deferred-payment rows give ID; the ids are sorted, so
            // comparison ignores row order.
            shown.add(fx(() -> column(t, r -> r instanceof ru.dorrara.fxpdoc.operlist.PTable ? ((ru.dorrara.fxpdoc.operlist.PTable) r).getITRNNUM()
                    : ((ru.dorrara.fxpdoc.dp_doc.PDpXdoc) r).getID()).stream().sorted().collect(Collectors.toList())));
            later(() -> ((javafx.stage.Stage) v).close());
            // Each window is closed and awaited before the next lookup, so the next lookup cannot
            // find it again.
            await("closed", () -> v.isShowing() ? null : v);
        }
        return shown;
    }

    @Test void showsThePaymentDocumentsOfTheMarkedAndOfTheCurrentAccount() throws Exception {
        Window a = marked(0);
        tool(a, "Оплатить отмеченные");
        pressDialog(window("Оплата ведомости"), true);
        press(dialog("Оплата выполнена"), ButtonType.OK);
        // Paying records the new operation for 99311 in DC_VEDACCTRN; op is its number.
        Long op = ((Number) query("SELECT INUM FROM DC_VEDACCTRN WHERE IDVEDACC = 99311").get(0).get(0)).longValue();
        // 99312: its card-file document 99313 written off by operation 99314, and a deferred payment
        update("INSERT INTO DC_VEDACCTRC VALUES (99312, 99313, 0)");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, ITRNNUMANC, ITRNANUMANC, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, CTRNIDOPEN, DTRNCREATE) "
                + "VALUES (99314, 0, 99313, 0, '1', 1, 1, '40702810000000099312', 'RUR', 100, 100, 'XXI', (SELECT DSMRLASTDAY + INTERVAL 1 DAY FROM SMR))");
        update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR) VALUES (99312, 1, 1, 10, 100, 'RUR', '40702810000000099312', 'RUR', '1')");
        update("INSERT INTO DC_VEDACCDP VALUES (99312, 99312)");
        JInvTable<PDcXVedAcc> t = node(a, "DC_XVEDACC");
        // Both accounts are now marked. The register lists 99314 and op, in ascending order, and
        // the deferred payments list 99312.
        fx(() -> { mark(t, t.getItems().stream().filter(x -> x.getID() == 99312L).findFirst().orElseThrow(), true); return null; });
        assertEquals(List.of(List.of(99314L, op), List.of(99312L)), linked(a, true));
        // With the marks cleared and 99311 current, only that account's operation is listed and no
        // deferred-payment window opens.
        fx(() -> { t.getDataSetAdapter().clearMark(); t.getSelectionModel().select(t.getItems().stream().filter(x -> x.getID() == 99311L).findFirst().orElseThrow()); return null; });
        assertEquals(List.of(List.of(op)), linked(a, false));
    }

    @Test void deletesAnAccountOfAStatement() throws Exception {
        Window a = marked(0);
        fx(() -> { ((JInvTable<PDcXVedAcc>) node(a, "DC_XVEDACC")).getSelectionModel().select(1); return null; });
        later(() -> ((Button) node(a, "DELETE")).fire());
        // Deleting opens the account form, and confirming it removes the row.
        pressDialog(await("the account", () -> Window.getWindows().stream().filter(x -> x.isShowing() && node(x, "CPROFITACC") != null).findFirst().orElse(null)), true);
        // The wait ends once the table holds a single row, after which only 99311 must remain.
        await("deleted", () -> ((JInvTable<PDcXVedAcc>) node(a, "DC_XVEDACC")).getItems().size() == 1 ? a : null);
        assertEquals(List.of(List.of("99311")), query("SELECT CAST(ID AS CHAR) FROM DC_XVEDACC WHERE IDVED = 9931"));
    }

    @Test void showsTheDocumentsIncludedInTheMarkedAccount() throws Exception {
        // Account 99311 includes document 99311 and account 99312 includes 99312; with 99311
        // marked, only 99311 must be listed.
        update("INSERT INTO DC_VEDACCTARTRN VALUES (99311, 99311, 0), (99312, 99312, 0)");
        for (int n = 99311; n <= 99312; n++)
            update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, CTRNIDOPEN, DTRNCREATE) "
                    + "VALUES (?, 0, '1', 1, 1, '40702810000000099311', 'RUR', 1, 1, 'XXI', (SELECT DSMRLASTDAY + INTERVAL 1 DAY FROM SMR))", n);
        tool(marked(0), "Включенные документы");
        JInvTable<ru.dorrara.fxpdoc.operlist.PTable> t = (JInvTable<ru.dorrara.fxpdoc.operlist.PTable>) node(window("Документы, включенные в ведомость"), "TABLE");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the document", () -> t.getItems().stream().anyMatch(r -> r.getITRNNUM() != null && r.getITRNNUM() == 99311L) ? t : null);
        assertEquals(List.of(99311L), fx(() -> column(t, ru.dorrara.fxpdoc.operlist.PTable::getITRNNUM)));
    }

    @Test void rollsBackAndPrintsTheMarkedAccounts(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        // marked(200) starts with 99311 paid, so after the rollback the account and the statement
        // both show 0.00.
        Window a = marked(200);
        tool(a, "Откатить отмеченные");
        press(dialog("Откатить отмеченные счета?"), ButtonType.YES);
        press(dialog("Откат выполнен"), ButtonType.OK);
        assertEquals(List.of(List.of("0.00 0.00")), query("SELECT CONCAT_WS (' ', (SELECT MOPL FROM DC_XVEDACC WHERE ID = 99311), (SELECT MOPL FROM DC_XVED WHERE ID = 9931))"));
        // The print button is found by its class, not by an id.
        later(() -> a.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonPrint)
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        java.util.Map<String, String> r = report(dir, java.util.Set.of());
        Object marker = fx(() -> ((JInvTable<?>) node(a, "DC_XVEDACC")).getDataSetAdapter().getMarkerID());
        // The report 210001 gets the table's marker id as P2_1.
        assertEquals(List.of("210001", String.valueOf(marker)), List.of(r.get("NAME"), r.get("P2_1")));
    }

    @Test void printsTheCurrentStatement(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        update("INSERT INTO DC_XVED (ID, DTRAN, IDTARGROUP, NDOC, MSUMM, MOPL) VALUES (9931, SYSDATE, 1, 2, 300, 100)");
        start(new PDcXVedMain());
        Window w = window("Расчет дневных комиссий");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        PDcXVed d = await("the statement", () -> table(w).getItems().stream().filter(x -> x.getID() == 9931L).findFirst().orElse(null));
        fx(() -> { table(w).getSelectionModel().select(d); return null; });
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonPrint)
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        // The wait ends once exactly one request file is in the directory; it must name 210002
        // with statement 9931 as P2_1.
        await("report", () -> reports.toFile().list().length == 1);
        String r = java.nio.file.Files.readString(reports.toFile().listFiles()[0].toPath());
        assertEquals(true, r.contains("NAME=210002\n") && r.contains("P2_1=9931\n"), r);
    }

    @Test void listsTheUnpaidStatements() throws Exception {
        // 9931 is paid in part, 9932 in full
        update("INSERT INTO DC_XVED (ID, DTRAN, IDTARGROUP, NDOC, MSUMM, MOPL) VALUES (9931, SYSDATE, 1, 2, 300, 100)");
        update("INSERT INTO DC_XVED (ID, DTRAN, IDTARGROUP, NDOC, MSUMM, MOPL) VALUES (9932, SYSDATE, 1, 1, 200, 200)");
        start(new PDcXVedMain());
        Window w = window("Расчет дневных комиссий");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the unpaid statement", () -> table(w).getItems().stream().anyMatch(d -> d.getID() == 9931L));
        // Only 9931, paid in part, is listed from the seeded pair; 9932, paid in full, is not.
        List<Long> shown = fx(() -> column(table(w), PDcXVed::getID).stream().filter(n -> n > 9930 && n < 9933).collect(Collectors.toList()));
        assertEquals(List.of(9931L), shown);
    }
}
