/*
 * Drives the account-information program for one account. Each test seeds rows in number ranges
 * kept for these tests, opens the form and waits until a field shows loaded data. It then reads
 * the form's fields, or presses a button and checks the rows of the list it opens. rows() calls
 * clear() before inserting the account, and clear() runs again after each test, so rows left by an
 * interrupted run cannot clash with the next inserts. Field texts are compared through text0,
 * which strips spaces and no-break spaces and turns a decimal comma into a point, so "1 234,50"
 * becomes "1234.50".
 */
package ru.dorrara.fxpdoc.acc_info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;

class PAccInfoMainTest extends FxTest {

    /** The account the program shows. */
    static final String ACC = "40702810900000002138";

    @BeforeEach void rows() throws Exception {
        // Clearing first avoids a duplicate-key failure on the account insert when an earlier run
        // stopped before its AfterEach.
        clear();
        // The account points to customer 503, the one listsTheAccountsCustomer expects to see.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, IACCCUS, CACCPRIZN) VALUES ('1', ?, 'RUR', 'ООО Гамма', 503, 'О')", ACC);
    }

    @AfterEach void clear() throws Exception {
        // Rows are removed by the account or by the number ranges that the tests insert, so rows
        // from other tests stay.
        update("DELETE FROM DP_XDOC WHERE CPAYERACC = ? OR ID BETWEEN 990201 AND 990299", ACC);
        update("DELETE FROM V_XPDOC WHERE ITRNNUM BETWEEN 90201 AND 90299");
        update("DELETE FROM XTRC WHERE ITRCNUM BETWEEN 90201 AND 90299");
        update("DELETE FROM XACC WHERE CACCACC = ?", ACC);
        update("DELETE FROM CUS WHERE ICUSNUM IN (503, 504)");
        update("DELETE FROM PCOM5286Y_INFO WHERE CACCACC = ?", ACC);
        update("DELETE FROM TRN WHERE ITRNNUM BETWEEN 90201 AND 90299");
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", ACC);
        // today() is the database's operating day, not the machine's date. This removes the closed
        // day inserted by the last-closed-day test.
        update("DELETE FROM ODB_DAY WHERE CODBSTATE = 'C' AND DODBDAY = ?", today().minusDays(1));
    }

    /**
     * window waits until a stage with exactly this title is showing.
     */
    static Window open() throws Exception {
        start(new PAccInfoMain());
        return window("Информация о счете");
    }

    static String text(Window w, String id) throws Exception {
        return fx(() -> text0(w, id));
    }

    @Test void sumsTheDaysTurnoverByKindOfDocument() throws Exception {
        // the position day (yesterday): inter-bank credits of types 5 and 52, a cash receipt, a cash expense, an inner debit
        LocalDate d = LocalDate.now().minusDays(1);
        // The placeholders alternate date and account. The last two rows have the account on the
        // debit side, while the others credit it.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC) VALUES"
                + " (90201, 0, '1', ?, 5, '30102810000000000001', 'RUR', ?, 'RUR', 100.00, 100.00),"
                + " (90202, 0, '1', ?, 52, '30102810000000000001', 'RUR', ?, 'RUR', 500.00, 500.00),"
                + " (90203, 0, '1', ?, 10, '20202810000000000001', 'RUR', ?, 'RUR', 30.00, 30.00),"
                + " (90204, 0, '1', ?, 9, ?, 'RUR', '20202810000000000001', 'RUR', 20.00, 20.00),"
                + " (90205, 0, '1', ?, 1, ?, 'RUR', '40702810000000000009', 'RUR', 7.00, 7.00)", d, ACC, d, ACC, d, ACC, d, ACC, d, ACC);
        Window w = open();
        // Waiting on one sum ensures the day's figures are loaded before all four are read.
        await("the day's sums", () -> !String.valueOf(((TextInputControl) node(w, "INTERBANK_CREDIT_SUM")).getText()).isEmpty());
        // The inter-bank credit sum joins types 5 and 52: 100.00 + 500.00 = 600.00.
        assertEquals(List.of("600.00", "30.00", "20.00", "7.00"),
                List.of(text(w, "INTERBANK_CREDIT_SUM"), text(w, "CASH_RECEIPTS_SUM"), text(w, "CASH_EXPENSES_SUM"), text(w, "INNERBANK_DEBIT_SUM")));
    }

    @Test void listsTheAccountsDocumentsOnCardFileOne() throws Exception {
        // The two documents differ only in state ('1' and '2') and number, so the list for card
        // file 1 must hold just one of them.
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCVAL, DTRCCREATE, ITRCDOCNUM, DTRCDOC)"
                + " VALUES (90201, 0, ?, 'RUR', '1', '1', '0', 15.00, 15.00, 1, DATE '2020-01-01', DATE '2020-01-01', 31, DATE '2020-01-01'),"
                + " (90202, 0, ?, 'RUR', '1', '2', '0', 25.00, 25.00, 1, DATE '2020-01-01', DATE '2020-01-01', 32, DATE '2020-01-01')", ACC, ACC);
        Window w = open();
        later(() -> ((Button) node(w, "BTN_ACC_ON_FILE1")).fire());
        Window d = window("Документы картотеки №1 по счету " + ACC + "/RUR");
        @SuppressWarnings("unchecked")
        TableView<ru.dorrara.fxpdoc.document.PXTrc> t = (TableView<ru.dorrara.fxpdoc.document.PXTrc>) node(d, "XTRC");
        await("the account's documents", () -> t.getItems().size() == 1);
        assertEquals(90201L, fx(() -> t.getItems().get(0).getITRCNUM()));
    }

    @Test void countsTheAccountsDocumentsOnTheCardFiles() throws Exception {
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, MTRCLEFT) VALUES (90201, 0, ?, 'RUR', '1', '1', 5),"
                + " (90202, 0, ?, 'RUR', '1', '2', 5), (90203, 0, ?, 'RUR', '1', '2', 5)", ACC, ACC, ACC);
        Window w = open();
        // States '2' and '1' give counts 2 and 1. File 2 is awaited first, so file 1 is read only
        // after the counts have loaded.
        await("the card files' documents", () -> "2".equals(text0(w, "ACC_ON_FILE2")));
        assertEquals("1", text(w, "ACC_ON_FILE1"));
    }

    @Test void refusesAnAccountThatIsNotOpen() throws Exception {
        Window w = open();
        await("the account shown", () -> !String.valueOf(((TextInputControl) node(w, "ACCOUNT_SHORT_TYPE")).getText()).isEmpty());
        // This account number is not seeded in XACC, so confirming the form must be refused.
        fx(() -> { ((TextInputControl) node(w, "ACC_CUR")).setText("40702810000000009999"); return null; });
        pressDialog(w, true);
        // The message must be dismissed before checking that the form stayed open.
        press(dialog("не найдено в списке"), ButtonType.OK);
        assertTrue(fx(w::isShowing), "the form stays open");
    }

    @Test void listsTheInterBankCreditsBehindTheirSum() throws Exception {
        // today's operations (after the last closed day): credits of types 52 and 5, a cash receipt, a debit of type 4
        LocalDate d = LocalDate.now();
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN_T, ITRNTYPE, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC) VALUES"
                + " (90211, 0, '1', ?, 52, '30102810000000000001', 'RUR', ?, 'RUR', 500.00, 500.00),"
                + " (90212, 0, '1', ?, 5, '30102810000000000001', 'RUR', ?, 'RUR', 100.00, 100.00),"
                + " (90213, 0, '1', ?, 10, '20202810000000000001', 'RUR', ?, 'RUR', 30.00, 30.00),"
                + " (90214, 0, '1', ?, 4, ?, 'RUR', '30102810000000000001', 'RUR', 20.00, 20.00)", d, ACC, d, ACC, d, ACC, d, ACC);
        Window w = open();
        await("the account shown", () -> !String.valueOf(((TextInputControl) node(w, "ACCOUNT_SHORT_TYPE")).getText()).isEmpty());
        later(() -> ((Button) node(w, "BTN_INTERBANK_CREDIT_SUM")).fire());
        // The title is matched by its prefix by hand, since it continues with text this test does
        // not fix.
        Window l = await("the operations", () -> Window.getWindows().stream().filter(x -> x instanceof javafx.stage.Stage
                && String.valueOf(((javafx.stage.Stage) x).getTitle()).startsWith("Межбанковские документы по кредиту счета")).findFirst().orElse(null));
        @SuppressWarnings("unchecked")
        TableView<ru.dorrara.fxpdoc.operlist.PTable> t = (TableView<ru.dorrara.fxpdoc.operlist.PTable>) node(l, "TABLE");
        await("listed", () -> t.getItems().size() == 2);
        // Sorting makes the check independent of the list's order. Of the four rows, only the
        // credits of types 52 and 5 are listed.
        assertEquals(List.of(90211L, 90212L), fx(() -> t.getItems().stream().map(r -> r.getITRNNUM()).sorted().toList()));
    }

    @Test void listsTheAccountsDeferredPayments() throws Exception {
        update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, CPAYERACC, CCUR, CPAYERCUR, MSUMM, CPURP, IDSMR, DCREATE) VALUES"
                + " (990201, 1, 41, ?, 'RUR', 'RUR', 12.00, 'Отложен 1', '1', SYSDATE), (990202, 1, 42, '40702810000000000009', 'RUR', 'RUR', 13.00, 'Чужой', '1', SYSDATE)", ACC);
        Window w = open();
        await("the account shown", () -> !String.valueOf(((TextInputControl) node(w, "ACCOUNT_SHORT_TYPE")).getText()).isEmpty());
        // The button is found by its position on the toolbar, so reordering the toolbar changes
        // what this presses.
        later(() -> ((Button) ((javafx.scene.control.ToolBar) node(w, "TOOLBAR")).getItems().get(3)).fire());
        Window d = window("Отложенные платежи по счету " + ACC + "/RUR");
        TableView<?> t = (TableView<?>) node(d, "DP_XDOC");
        await("the account's deferred payments", () -> t.getItems().size() == 1);
        assertEquals(990201L, fx(() -> ((ru.dorrara.fxpdoc.dp_doc.PDpXdoc) t.getItems().get(0)).getID()));
    }

    /** Opens the account information and presses its toolbar's n-th button. */
    static Window tool(int n, String title) throws Exception {
        Window w = open();
        // Buttons are pressed only after the account is shown, so the opened list is built for
        // this account.
        await("the account shown", () -> !String.valueOf(((TextInputControl) node(w, "ACCOUNT_SHORT_TYPE")).getText()).isEmpty());
        later(() -> ((Button) ((javafx.scene.control.ToolBar) node(w, "TOOLBAR")).getItems().get(n)).fire());
        return window(title);
    }

    @Test void listsTheAccount() throws Exception {
        TableView<?> t = (TableView<?>) node(tool(0, "Список счетов"), "XACC");
        await("the account", () -> t.getItems().size() == 1);
        assertEquals(ACC, fx(() -> ((ru.dorrara.fxacc.acc_ack.PAck) t.getItems().get(0)).getCACCACC()));
    }

    @Test void listsTheAccountsCustomer() throws Exception {
        // Only customer 503 is linked to the account, so 504 must not appear.
        update("INSERT INTO CUS (ICUSNUM, CCUSNAME) VALUES (503, 'ООО Гамма'), (504, 'ООО Другой')");
        TableView<?> t = (TableView<?>) node(tool(1, "Клиенты"), "VCUS");
        await("the customer", () -> t.getItems().size() == 1);
        assertEquals(503L, fx(() -> ((ru.dorrara.fxcus.cusugrp.PCusUGrp) t.getItems().get(0)).getICUSNUM()));
    }

    @Test void showsTheAccountsCard() throws Exception {
        Window c = tool(2, "Карточка счета " + ACC + " RUR");
        await("the card", () -> "ООО Гамма".equals(((TextInputControl) node(c, "CACCNAME")).getText()));
    }

    @Test void shows5286YInformationUpToThePositionDay() throws Exception {
        // The first row is dated before the position day and the second five days after the
        // database's current date, so only the first is shown.
        update("INSERT INTO PCOM5286Y_INFO (CACCACC, CACCCUR, DDATE, CCODE, CINFO) VALUES (?, 'RUR', DATE '2020-01-10', '01', 'Сведения 1'),"
                + " (?, 'RUR', DATE_ADD (CURDATE (), INTERVAL 5 DAY), '02', 'Сведения 2')", ACC, ACC);
        TableView<?> t = (TableView<?>) node(tool(4, "Сведения по 5286-У: счет " + ACC + " RUR"), "PCOM5286Y_INFO");
        await("the information", () -> t.getItems().size() == 1);
        assertEquals("01", fx(() -> ((ru.dorrara.fxmidi.pcom5286Y.PCom5286YRow) t.getItems().get(0)).getCCODE()));
    }

    @SuppressWarnings("unchecked")
    @Test void listsTheTransactionsOfTheLastClosedDayBehindTheMorningBalance() throws Exception {
        LocalDate d = today().minusDays(1);
        // Marking yesterday's operating day closed ('C') makes it the last closed day.
        update("INSERT INTO ODB_DAY (DODBDAY, CODBSTATE) VALUES (?, 'C')", d);
        // One transaction falls on that day and one on the day before. The statement covers that
        // day to the next, so only 90221 must be listed.
        update("INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, CTRNPURP) VALUES"
                + " (90221, 0, '1', ?, 3, ?, 'RUR', '30102810000000000001', 'RUR', 150, 'Оплата 1'), (90222, 0, '1', ?, 4, ?, 'RUR', '30102810000000000001', 'RUR', 70, 'Оплата 2')",
                d, ACC, d.minusDays(1), ACC);
        Window w = open();
        await("the account shown", () -> !String.valueOf(((TextInputControl) node(w, "ACCOUNT_SHORT_TYPE")).getText()).isEmpty());
        later(() -> ((Button) node(w, "BTN_MORNING_REAL_BALANCE")).fire());
        TableView<ru.dorrara.fxacc.gab.PGab> t = (TableView<ru.dorrara.fxacc.gab.PGab>) node(window("Выписка по счету " + ACC + " RUR с " + d + " по " + d.plusDays(1)), "TRN");
        await("the day's transaction", () -> t.getItems().stream().map(r -> r.getITRNNUM()).toList().equals(List.of(90221L)));
    }

    @Test void recountsTheAccessibleRestAtTheDayChosen() throws Exception {
        LocalDate d = today();
        // Rests dated 10 and 1 days back: on the position day the newer 400.00 applies.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', ?, 100.00), (?, 'RUR', '1', ?, 400.00)",
                ACC, d.minusDays(10), ACC, d.minusDays(1));
        Window w = open();
        await("the rest on the position day", () -> "400.00".equals(text0(w, "ACC_ACCESSIBLE_REST")));
        // With the date moved five days back, only the rest from ten days back lies on or before
        // it, so 100.00 is expected.
        fx(() -> { ((ru.dorrara.fx.form.controls.JInvCalendar) node(w, "POSDATE")).setValue(d.minusDays(5)); return null; });
        await("the rest five days ago", () -> "100.00".equals(text0(w, "ACC_ACCESSIBLE_REST")));
    }

    /** The daily rests (first tab) are read as the user comes back to their tab from another. */
    @Test void listsTheDailyRestsAsTheirTabIsSelected() throws Exception {
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST, MACRRESTEQ, MACRRESTCB) VALUES (?, 'RUR', '1', ?, 100.00, 100.00, 100.00)", ACC, today().minusDays(1));
        Window w = open();
        await("the account shown", () -> !String.valueOf(((TextInputControl) node(w, "ACCOUNT_SHORT_TYPE")).getText()).isEmpty());
        // Selecting the second tab and then the first makes the first tab's selection change
        // again, which is when its rests are read.
        for (int tab : new int[] {1, 0})
            fx(() -> { ((javafx.scene.control.TabPane) node(w, "CNV_PAGE")).getSelectionModel().select(tab); return null; });
        assertEquals(List.of(today().minusDays(1)), fx(() -> column((TableView<PVAcrAccInfo>) node(w, "ACR"), PVAcrAccInfo::getDACRDATE)));
    }

    static String text0(Window w, String id) {
        // This must run on the FX thread. A null text becomes "null", and whitespace and U+00A0
        // are removed before a comma becomes a point.
        return String.valueOf(((TextInputControl) node(w, id)).getText()).replaceAll("[\\s\u00a0]", "").replace(',', '.');
    }
}
