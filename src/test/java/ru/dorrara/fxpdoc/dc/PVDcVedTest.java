/*
 * Drives the statement payment-control list through its JavaFX window and checks the outcome in
 * the database tables. rows() inserts two statements, their accounts and a show-paid preference
 * for user XXI. select starts the program straight into the list and makes one statement current.
 * pay builds on select: it presses the pay button and confirms the posting, and paid reads back
 * what is paid afterwards. Every test starts the program anew through select, so each one opens
 * its own list over the same rows.
 */
package ru.dorrara.fxpdoc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;

/** Control of payment of the statements: a statement paid from the list, a paid one refused, the detail of one. */
class PVDcVedTest extends FxTest {

    @BeforeEach void rows() throws Exception {
        clear();
        // 9933 owes 300 on two accounts (one paid 50 of 200), 9934 is paid in full
        update("INSERT INTO DC_XVED (ID, DBEGIN, DTRAN, IDTARGROUP, COPER, NDOC, MSUMM, MOPL) VALUES (9933, SYSDATE, SYSDATE, 1, 'XXI', 2, 300, 50)");
        // MOPL equals MSUMM here, so 9934 is paid in full; refusesToPayAPaidStatement depends on
        // this, and so does the list showing it only while paid ones are shown.
        update("INSERT INTO DC_XVED (ID, DBEGIN, DTRAN, IDTARGROUP, COPER, NDOC, MSUMM, MOPL) VALUES (9934, SYSDATE, SYSDATE, 1, 'XXI', 1, 100, 100)");
        // 9933's accounts still owe 100 - 0 + 200 - 50 = 250. That is the 250.00 the pay message
        // reports and what its MOPL grows by. Account 99341 of 9934 is already paid in full.
        update("INSERT INTO DC_XVEDACC (ID, IDVED, CACC, CCUR, MSUMM, MOPL) VALUES (99331, 9933, '40702810000000099331', 'RUR', 100, 0), (99332, 9933, '40702810000000099332', 'RUR', 200, 50),"
                + " (99341, 9934, '40702810000000099341', 'RUR', 100, 100)");
        // Paid statements start out shown, so 9934 is in the list; tests that need them hidden set
        // the value to 'N' themselves.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('DC_VED.BLK_CONFIG.SHOW_PAID', 'XXI', 'Y')");
    }

    /**
     * Children are deleted before parents. The postings go first because their subquery reads
     * DC_VEDACCTRN, which the next statement empties.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XPDOC WHERE (ITRNNUM, ITRNANUM) IN (SELECT INUM, IANUM FROM DC_VEDACCTRN WHERE IDVEDACC BETWEEN 99331 AND 99341)");
        update("DELETE FROM DC_VEDACCTRN WHERE IDVEDACC BETWEEN 99331 AND 99341");
        update("DELETE FROM DC_XVEDACC WHERE IDVED BETWEEN 9933 AND 9934");
        // The range reaches 9937 so that it also removes the detail statements 9935 to 9937 that
        // showsTheDetailOfAnAdministrativeStatement inserts.
        update("DELETE FROM DC_XVED WHERE ID BETWEEN 9933 AND 9937");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'DC_VED.BLK_CONFIG.SHOW_PAID'");
    }

    /** Opens the list and makes the statement current. */
    @SuppressWarnings("unchecked")
    private static Window select(long id) throws Exception {
        // The main window is replaced by the statement list view, opened with no parent and an
        // empty parameter map, so the test lands directly on the list.
        start(new PDcXVedMain() {
            @Override protected void showMainWindow() {
                PDcXVedMain.showViewVDcVed(getPrimaryViewContext(), null, new HashMap<>());
            }
        });
        Window w = window("Контроль оплаты ведомостей за РКО");
        TableView<PVDcVed> t = (TableView<PVDcVed>) node(w, "V_DC_VED");
        // Returns null until the row with this id has loaded. Once it is found it is selected as a
        // side effect, so when the wait ends the statement is current.
        await("the statement", () -> t.getItems().stream().filter(v -> v.getID() == id).findFirst().map(v -> { t.getSelectionModel().select(v); return v; }).orElse(null));
        return w;
    }

    private static void pay(long id) throws Exception {
        Window w = select(id);
        // The pay button has no id to look up, so it is found among nodes styled ".button" by its
        // tooltip text. If no tooltip matches, orElseThrow fails.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Оплатить отмеченные".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        // Answers YES to the posting question, which is what actually posts the payment.
        press(dialog("Провести ведомость?"), ButtonType.YES);
    }

    private static List<List<Object>> paid() throws Exception {
        // Gives three one-column rows: MOPL of the two statements, then the sum of MOPL over
        // 9933's accounts. The values are cast to CHAR, so the tests compare strings such as
        // "300.00". Before any payment they read 50, 100 and 0 + 50 = 50.
        return query("SELECT CAST(MOPL AS CHAR) FROM DC_XVED WHERE ID BETWEEN 9933 AND 9934 UNION ALL SELECT CAST(SUM(MOPL) AS CHAR) FROM DC_XVEDACC WHERE IDVED = 9933");
    }

    @Test void paysWhatIsLeftOnTheStatementsAccounts() throws Exception {
        pay(9933);
        press(dialog("Проведено счетов: 2 на сумму 250.00"), ButtonType.OK);
        // After the payment: 9933 is paid 50 + 250 = 300, 9934 keeps 100, and 9933's accounts sum
        // to 100 + 200 = 300.
        assertEquals(List.of(List.of("300.00"), List.of("100.00"), List.of("300.00")), paid());
    }

    /** Paid ones hidden (the default): the statement paid leaves the list, with no error before the message. */
    @SuppressWarnings("unchecked")
    @Test void aStatementPaidLeavesTheListOfUnpaidOnes() throws Exception {
        // Switched off before the list opens, so the list reads 'N' and shows unpaid statements
        // only.
        update("UPDATE PREF_VAL SET CPREFVALUE = 'N' WHERE CPREFNAME = 'DC_VED.BLK_CONFIG.SHOW_PAID'");
        pay(9933);
        press(dialog("Проведено счетов: 2 на сумму 250.00"), ButtonType.OK);
        TableView<PVDcVed> t = (TableView<PVDcVed>) node(window("Контроль оплаты ведомостей за РКО"), "V_DC_VED");
        // 9933 is now paid in full and must have dropped out of the items after the message was
        // closed.
        assertEquals(false, fx(() -> t.getItems().stream().anyMatch(v -> v.getID() == 9933L)));
    }

    @SuppressWarnings("unchecked")
    @Test void showsTheDetailOfAnAdministrativeStatement() throws Exception {
        // 9935 is detailed (its own parent) into 9936 and 9937
        update("INSERT INTO DC_XVED (ID, IDPARENT, DBEGIN, DTRAN, IDTARGROUP, COPER, NDOC, MSUMM, MOPL) VALUES (9935, 9935, SYSDATE, SYSDATE, 1, 'XXI', 2, 300, 0),"
                + " (9936, 9935, SYSDATE, SYSDATE, 1, 'XXI', 1, 100, 0), (9937, 9935, SYSDATE, SYSDATE, 1, 'XXI', 1, 200, 0)");
        // 9935 is its own parent, which is what makes it the administrative statement that has a
        // detail.
        Window w = select(9935);
        later(() -> ((Button) node(w, "VIEW")).fire());
        // The detail window is found by the node with id DETAILADMINVED, not by its title. It
        // returns null until such a window exists.
        Window d = await("the detail", () -> Window.getWindows().stream().filter(x -> x.getScene() != null && x.getScene().getRoot().lookup("#DETAILADMINVED") != null).findFirst().orElse(null));
        // Only the children are expected, in the order 9936 then 9937; the parent 9935 is not
        // among them.
        assertEquals(List.of(9936L, 9937L), fx(() -> column((TableView<PVedAdminDetail>) node(d, "DETAILADMINVED"), PVedAdminDetail::getID)));
    }

    @Test void printsTheStatementAndHidesThePaidOnesByTheOptions(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // The report output is sent to the test's own directory, and report(dir, ...) reads it
        // back as name/value pairs.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        Window w = select(9933);
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonPrint)
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        java.util.Map<String, String> r = report(dir, java.util.Set.of());
        // Report 210002 receives the current statement's ID, 9933, in P2_1.
        assertEquals(List.of("210002", "9933"), List.of(r.get("NAME"), r.get("P2_1")));
        @SuppressWarnings("unchecked") TableView<PVDcVed> t = (TableView<PVDcVed>) node(w, "V_DC_VED");
        // Paid ones start out shown (the 'Y' from rows()), so 9934 must be listed before the
        // option is changed.
        await("the paid one shown", () -> t.getItems().stream().anyMatch(v -> v.getID() == 9934L) ? t : null);
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Настройки".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window o = window("Настройки");
        // Unticks SHOW_PAID in the options window; pressDialog(o, true) then confirms it.
        fx(() -> { ((javafx.scene.control.CheckBox) node(o, "SHOW_PAID")).setSelected(false); return null; });
        pressDialog(o, true);
        // Confirming the options rereads the list, and 9934, which is paid, is hidden.
        await("the paid one hidden", () -> t.getItems().stream().noneMatch(v -> v.getID() == 9934L) ? t : null);
        // The choice is stored as 'N' under the user XXI.
        assertEquals(List.of(List.of("N")), query("SELECT CPREFVALUE FROM PREF_VAL WHERE CPREFNAME = 'DC_VED.BLK_CONFIG.SHOW_PAID' AND CPREFUSER = 'XXI'"));
    }

    @Test void refusesToPayAPaidStatement() throws Exception {
        pay(9934);
        press(dialog("Ведомость оплачена полностью"), ButtonType.OK);
        // The refusal leaves every sum as rows() set it: 50, 100 and 50.
        assertEquals(List.of(List.of("50.00"), List.of("100.00"), List.of("50.00")), paid());
    }
}
