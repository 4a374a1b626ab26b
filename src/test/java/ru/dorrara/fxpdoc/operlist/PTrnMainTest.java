/*
 * Drives the payment document register (PTrnMain) end to end through its JavaFX windows against a
 * test database. Each test seeds documents numbered from 990001 into V_XPDOC and opens the
 * register, usually through register. It reads the list with synthetic F5 key events, then marks
 * rows, fires toolbar buttons and menu items, and fills in the forms and dialogs that open. It
 * then checks the table items, the totals bar, database rows, or the report files written to a
 * per-test temporary directory. Tests share the database and stored filter preferences: rows seeds
 * two documents before each test, and clear deletes the test number ranges and closes register
 * windows after it.
 */
package ru.dorrara.fxpdoc.operlist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.FxTest;

/** The register of payment documents (operlist.PTrnMain): the list, refreshed; marked rows counted and summed; a filter. */
class PTrnMainTest extends FxTest {

    /**
     * Debit account of document 990001. The filter test, editor and clear all key on it, while
     * 990002 uses the account ending in ...002, so a debit filter on ACC can tell the two
     * documents apart.
     */
    private static final String ACC = "40702810900009900001";

    /**
     * Inserts one document numbered num with document number num - 990000 (990003 gets 3), the
     * same amount in MTRNSUM and MTRNRSUM, currency RUR, today's transaction date and a purpose
     * with the test: prefix. The sum is parsed into a BigDecimal, so "100.50" keeps its two
     * decimal places.
     */
    private static void doc(long num, String accd, String sum) throws Exception {
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNTRAN_T, CTRNPURP) "
                + "VALUES (?, 0, '1', 1, ?, ?, 'RUR', ?, ?, CURDATE (), 'test: операция')", num, num - 990000, accd, new BigDecimal(sum), new BigDecimal(sum));
    }

    /**
     * Calls clear first, so leftovers from an aborted earlier run can neither collide with these
     * inserts nor add extra test rows. It then seeds 990001 on ACC with 100.50 and 990002 on the
     * ...002 account with 200.25.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        doc(990001, ACC, "100.50");
        doc(990002, "40702810900009900002", "200.25");
    }

    /**
     * Runs after every test and removes whatever any test here may have written: documents
     * 990001–990009 and their signatures, invoices and audit rows, ids 990001 and 990011, category
     * 99, group 80/6001 bindings, UF mail rows, and test accounts.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM TRN_T WHERE ITRNNUM BETWEEN 990001 AND 990009");
        update("DELETE FROM SG_SIGN WHERE ITRNNUM BETWEEN 990001 AND 990009");
        update("DELETE FROM BFAK WHERE ITRNNUM BETWEEN 990001 AND 990009");
        // Audit rows are matched in either table-name case, and ID_NUM is compared as text;
        // BETWEEN on strings works here because every test id has the same six digits.
        update("DELETE FROM V_AU_ACTION WHERE CTABLE IN ('TRN', 'trn') AND ID_NUM BETWEEN '990001' AND '990009'");
        update("DELETE FROM AC_DATA WHERE IDACTION = 990001");
        update("DELETE FROM AC_ACTION WHERE ID = 990001");
        update("DELETE FROM GTR WHERE IGTRCAT = 99");
        update("DELETE FROM TRN_ATTR_VAL WHERE ID_ATTR = 990001");
        update("DELETE FROM TRN_ATTR_TYPE WHERE ID = 990001");
        update("DELETE FROM OBG WHERE IOBGCAT = 99");
        update("DELETE FROM OBC WHERE IOBCNUM = 99");
        // Category 80 and group 6001 may already exist outside the tests
        // (markedBoundWithAnAttribute inserts them with INSERT IGNORE), so only bindings of test
        // documents and names with the test: prefix are removed.
        update("DELETE FROM GTR WHERE IGTRCAT = 80 AND IGTRNUM = 6001 AND IGTRTRNNUM BETWEEN 990001 AND 990009");
        update("DELETE FROM OBG WHERE IOBGCAT = 80 AND COBGNAME LIKE 'test:%'");
        update("DELETE FROM OBC WHERE IOBCNUM = 80 AND COBCNAME LIKE 'test:%'");
        update("DELETE FROM TRM_LINK WHERE ID_TRM = 990011");
        // AND binds tighter than OR, so this deletes mail ids 990031–990033 and also any ED243
        // that refers to ED number 27, which is the draft ufebsRequestMade writes.
        update("DELETE FROM UF_MAIL WHERE ID BETWEEN 990031 AND 990033 OR CEDTYPE = 'ED243' AND REF_EDNO = 27");
        update("DELETE FROM UF_MAIL_DOC WHERE ID_MAIL = 990031");
        update("DELETE FROM UF_CODE WHERE CNAME = 'test: уточнение'");
        // Removes only the EDAuthor row carrying the value ufebsRequestMade inserts when no
        // EDAuthor existed, leaving any pre-existing setting alone.
        update("DELETE FROM UF_PARAM WHERE CPARAM = 'EDAuthor' AND CVALUE = '4525990031'");
        update("DELETE FROM V_XTRM WHERE ID = 990011");
        // A document registered through the editor gets a number outside the test range, so it is
        // found by its debit account ACC and document number 9019 instead.
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ? AND ITRNDOCNUM = 9019", ACC);
        update("DELETE FROM XACC WHERE CACCACC IN (?, '40702810900009900002')", ACC);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", ACC);
        // This Preferences node holds the register table's stored filter settings; removing it
        // keeps the F7 debit filter from shaping the next test's F5 read.
        Preferences p = Preferences.userRoot().node("ru/dorrara/filter/OPERLIST/TABLE");
        p.removeNode();
        // Closes every Stage whose scene contains the #trnLowerPane node, i.e. every open
        // register. The matches are collected into a list first because closing a window changes
        // Window.getWindows while it is being streamed.
        fx(() -> {
            Window.getWindows().stream().filter(w -> w instanceof Stage && w.getScene() != null && w.getScene().getRoot().lookup("#trnLowerPane") != null)
                    .collect(Collectors.toList()).forEach(w -> ((Stage) w).close());
            return null;
        });
    }

    /**
     * Returns the table's test document numbers (strictly between 990000 and 990010), sorted, with
     * nulls and other documents in the database skipped. After the third document and F5 this
     * gives [990001, 990002, 990003].
     */
    private static List<Long> shown(JInvTable<PTable> t) throws Exception {
        return fx(() -> column(t, PTable::getITRNNUM).stream().filter(n -> n != null && n > 990000 && n < 990010).sorted().collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    @Test void listedRefreshedMarkedAndFiltered() throws Exception {
        // The register starts with no rows; the F5 events below are what make it query.
        start(new PTrnMain());
        Window w = window("Реестр платежных документов");
        // The table is looked up by its id TABLE in the window found by title.
        JInvTable<PTable> t = (JInvTable<PTable>) node(w, "TABLE");
        // the register opens empty (no query asked for); F5 reads it, and again after a document is entered
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // Counts only rows above 990000, so any other documents in the database don't change the
        // expected count of two.
        await("test rows", () -> t.getItems().stream().filter(r -> r.getITRNNUM() != null && r.getITRNNUM() > 990000).count() == 2);
        // The third document is inserted after the first read, so it appears only after the next
        // F5.
        doc(990003, "40702810900009900003", "1000");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("refreshed", () -> t.getItems().stream().anyMatch(r -> Long.valueOf(990003).equals(r.getITRNNUM())));
        // The refreshed list now holds all three test documents in number order.
        assertEquals(List.of(990001L, 990002L, 990003L), shown(t));

        // the totals bar counts the marked rows and sums their MTRNRSUM
        DSInfoBar bar = fx(() -> (DSInfoBar) w.getScene().getRoot().lookupAll("*").stream().filter(n -> n instanceof DSInfoBar).findFirst().orElseThrow());
        // Marks 990001 (100.50) and 990003 (1000) only. The == tests unbox the Long number because
        // the other side is a long literal, and the null check guards that unboxing.
        fx(() -> {
            for (PTable r : List.copyOf(t.getItems()))
                if (r.getITRNNUM() != null && (r.getITRNNUM() == 990001L || r.getITRNNUM() == 990003L))
                    mark(t, r, true);
            return null;
        });
        // The MARK aggregator on column "1" yields the number of marked rows: 2.
        assertEquals(2L, fx(() -> bar.getAggregatorValue(AggregatorType.MARK, "1")));
        // Marked MTRNRSUM is 100.50 + 1000 = 1100.50. compareTo is used because BigDecimal.equals
        // would fail on a different scale such as 1100.5.
        assertEquals(0, new BigDecimal("1100.50").compareTo((BigDecimal) fx(() -> bar.getAggregatorValue(AggregatorType.MARK, "MTRNRSUM"))));

        // by the mouse: a click on a row's box in the mark column marks it, Ctrl+A marks all, Ctrl+Shift+A none; each is the marker's rows
        fx(() -> {
            // Picks the check box whose parent table cell belongs to the row holding 990002,
            // compared by identity with the item from row, and fires it as a click would.
            t.lookupAll(".check-box").stream().map(n -> (javafx.scene.control.CheckBox) n)
                    .filter(b -> b.getParent() instanceof javafx.scene.control.TableCell
                            && row(t, 990002) == ((javafx.scene.control.TableCell<?, ?>) b.getParent()).getTableRow().getItem())
                    .findFirst().orElseThrow().fire();
            return null;
        });
        // The click adds 990002 to the two already marked, so the count becomes 3.
        assertEquals(3L, fx(() -> bar.getAggregatorValue(AggregatorType.MARK, "1")));
        assertEquals(List.of(true, true, true), fx(() -> List.of(row(t, 990001).isMark(), row(t, 990002).isMark(), row(t, 990003).isMark())));
        // The KeyEvent flags are shift, control, alt and meta, so this is Ctrl+Shift+A, which
        // unmarks every row.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.A, true, true, false, false)));
        await("none marked", () -> Long.valueOf(0).equals(bar.getAggregatorValue(AggregatorType.MARK, "1")));
        // The data set's own marked count must agree with the bar's aggregator.
        assertEquals(0L, fx(() -> t.getDataSetAdapter().getDataSet().getMarkedRowCount()));
        // Only control is down here: Ctrl+A marks every row, including any non-test documents in
        // the list.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.A, false, true, false, false)));
        // The expected count is the full item count, not 3, because Ctrl+A also marks documents
        // outside the test range.
        await("all marked", () -> Long.valueOf(t.getItems().size()).equals(bar.getAggregatorValue(AggregatorType.MARK, "1")));
        assertEquals((long) t.getItems().size(), fx(() -> t.getDataSetAdapter().getDataSet().getMarkedRowCount()));
        fx(() -> {
            // Unmarking a single row after Ctrl+A leaves size − 1 marked, so marking by hand and
            // marking all update the same marked set.
            mark(t, row(t, 990001), false);
            return null;
        });
        assertEquals(t.getItems().size() - 1L, fx(() -> t.getDataSetAdapter().getDataSet().getMarkedRowCount()));

        // F7: the debit account filter leaves its one document
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F7, false, false, false, false)));
        // F7 opens the filter dialog, found by its title.
        DialogPane d = dialog("Фильтр");
        fx(() -> {
            // The debit account field has no id used here, so it is found as the TextField in the
            // same grid row as the label with the debit account text.
            GridPane g = (GridPane) d.getContent();
            Label l = g.getChildren().stream().filter(n -> n instanceof Label && "Счет дебета".equals(((Label) n).getText())).map(n -> (Label) n).findFirst().orElseThrow();
            g.getChildren().stream().filter(n -> n instanceof TextField && GridPane.getRowIndex(n).equals(GridPane.getRowIndex(l)))
                    .map(n -> (TextField) n).findFirst().orElseThrow().setText(ACC);
            return null;
        });
        // Confirming the dialog rereads the register under the filter, which the await below waits
        // for.
        press(d, ButtonType.OK);
        // Waits until 990002, whose debit account differs, has left the list.
        await("filtered", () -> t.getItems().stream().noneMatch(r -> Long.valueOf(990002).equals(r.getITRNNUM())));
        // Only the document on ACC remains among the test rows.
        assertEquals(List.of(990001L), shown(t));
    }

    /** The register read (F5) with the test rows, 990001 in control and sending, 990002 executed. */
    @SuppressWarnings("unchecked")
    private static JInvTable<PTable> register() throws Exception {
        // Sets flags 1–3 on 990001 but not flag 4, and flags 1 and 4 on 990002. The return,
        // state-info and executed-document tests rely on these flags, with flag 4 treated as
        // executed.
        update("UPDATE V_XPDOC SET CTRNSTATE1 = '1', CTRNSTATE2 = '1', CTRNSTATE3 = '1' WHERE ITRNNUM = 990001");
        update("UPDATE V_XPDOC SET CTRNSTATE1 = '1', CTRNSTATE4 = '1' WHERE ITRNNUM = 990002");
        start(new PTrnMain());
        JInvTable<PTable> t = (JInvTable<PTable>) node(window("Реестр платежных документов"), "TABLE");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // Waits for exactly the two seeded documents, bounded below 990003 so tests that add a
        // third later are unaffected.
        await("test rows", () -> t.getItems().stream().filter(r -> r.getITRNNUM() != null && r.getITRNNUM() > 990000 && r.getITRNNUM() < 990003).count() == 2);
        return t;
    }

    /** Presses the toolbar's "return to register" and gives the form asking for the cause, the cause typed. */
    private static Window returnToRegister(JInvTable<PTable> t) throws Exception {
        // The button is matched by its tooltip text; orElseThrow fails the test if no button
        // carries it.
        later(() -> t.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                .filter(b -> b.getTooltip() != null && "Вернуть на регистрацию".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        // The processing form opened by the button, found by title.
        Window f = window("Обработка документов");
        fx(() -> {
            ((javafx.scene.control.TextInputControl) node(f, "PROC_ARG")).setText("test: ошибка в реквизитах");
            return null;
        });
        return f;
    }

    /**
     * Finds the first item with that number. Long.valueOf(num).equals tolerates rows whose number
     * is null, and orElseThrow throws NoSuchElementException when the document isn't listed.
     */
    private static PTable row(JInvTable<PTable> t, long num) {
        return t.getItems().stream().filter(r -> Long.valueOf(num).equals(r.getITRNNUM())).findFirst().orElseThrow();
    }

    @Test void markedReturnedToRegisterAndPrinted(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        // Points report output at this test's temporary directory, so report files can be counted
        // and read without seeing other tests' output.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        JInvTable<PTable> t = register();
        fx(() -> {
            // Both documents are marked, but only 990001 lacks the executed flag set in register.
            mark(t, row(t, 990001), true);
            mark(t, row(t, 990002), true);
            return null;
        });
        Window f = returnToRegister(t);
        fx(() -> {
            ((ru.dorrara.fx.form.controls.JInvLongField) node(f, "PROC_CNT")).setValue(2L);
            ((javafx.scene.control.CheckBox) node(f, "PRINT_SUCCESS")).setSelected(true);
            return null;
        });
        pressDialog(f, true);
        // the executed one stays; the other leaves control and sending, and the list of it is printed
        press(dialog("Возвращено на регистрацию документов: 1"), ButtonType.OK);
        // Waits until exactly one report file exists, the printed list.
        await("report", () -> reports.toFile().list().length == 1);
        // The printed list is report 200001.
        assertEquals(true, java.nio.file.Files.readString(reports.toFile().listFiles()[0].toPath()).contains("NAME=200001"));
        // 990001 keeps only flag 1, with flags 2 and 3 cleared; 990002 keeps flags 1 and 4.
        // Arrays.asList is used because List.of rejects nulls.
        assertEquals(List.of(java.util.Arrays.asList("1", null, null, null), java.util.Arrays.asList("1", null, null, "1")),
                query("SELECT CTRNSTATE1, CTRNSTATE2, CTRNSTATE3, CTRNSTATE4 FROM V_XPDOC WHERE ITRNNUM IN (990001, 990002) ORDER BY ITRNNUM"));
    }

    @Test void anExecutedDocumentIsNotReturned() throws Exception {
        JInvTable<PTable> t = register();
        fx(() -> {
            // With nothing marked, the action works on the selected row, 990002, which is
            // executed.
            t.getSelectionModel().select(row(t, 990002));
            return null;
        });
        pressDialog(returnToRegister(t), true);
        // The dialog saying the document is executed must appear instead of a result count.
        dialog("Документ исполнен");
        // 990002's flag 4 is unchanged, so nothing was returned.
        assertEquals(List.of(List.of("1")), query("SELECT CTRNSTATE4 FROM V_XPDOC WHERE ITRNNUM = 990002"));
    }

    /** The register with both test rows marked; gives the items of its print menu. */
    private static List<javafx.scene.control.MenuItem> printMenu(JInvTable<PTable> t) throws Exception {
        // Marks both rows before opening the menu, so every print item has marked rows to work on.
        return fx(() -> {
            mark(t, row(t, 990001), true);
            mark(t, row(t, 990002), true);
            // The print menu is taken to be the first menu button with more than four items.
            // Callers index its items (1, 2, 3 and the last one), so they depend on this order.
            javafx.scene.control.MenuButton mb = t.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (javafx.scene.control.MenuButton) n)
                    .filter(b -> b.getItems().size() > 4).findFirst().orElseThrow();
            mb.show();
            return mb.getItems();
        });
    }

    /** The one file the report stand-in wrote, as its lines. */
    private static List<String> report(java.nio.file.Path dir) throws Exception {
        // Expects exactly one file, so a test printing twice deletes the first file before calling
        // this again.
        await("report", () -> dir.toFile().list().length == 1);
        return java.nio.file.Files.readAllLines(dir.toFile().listFiles()[0].toPath());
    }

    @SuppressWarnings("unchecked")
    @Test void markedPrintedAsARegisterWithItsSettings(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        // Stores one sort option under the print-list key group. Its key is selected in SORT
        // below, and its value MTRNSUM DESC must reach the report.
        update("INSERT INTO AC_ACTION (ID, CMULTIDEFINT) VALUES (990001, 'OPERLIST.PrintList.OrderBy')");
        update("INSERT INTO AC_DATA (IDACTION, CDEFINT, CDESCRIPTION, CVALUE) VALUES (990001, 'OPERLIST.PrintList.OrderBy.SUM', 'test: по сумме', 'MTRNSUM DESC')");
        JInvTable<PTable> t = register();
        List<javafx.scene.control.MenuItem> items = printMenu(t);
        // Item 1 of the print menu is the register print, which opens its settings form.
        later(() -> items.get(1).fire());
        Window f = window("Печать реестра отмеченных операций");
        fx(() -> {
            ((javafx.scene.control.TextInputControl) node(f, "P_TITLE")).setText("test: реестр");
            ((javafx.scene.control.ComboBox<String>) node(f, "SORT")).setValue("OPERLIST.PrintList.OrderBy.SUM");
            return null;
        });
        pressDialog(f, true);
        press(dialog("передан на печать"), ButtonType.OK);
        List<String> rep = report(reports);
        // The marker id of the table's data set, which the report must receive to identify the
        // marked rows.
        String marker = String.valueOf(fx(() -> t.getDataSetAdapter().getDataSet().getMarkerID()));
        // The report's lines are given as the assertion message, so a failure shows what was
        // actually written.
        assertEquals(true, rep.containsAll(List.of("NAME=trnlist", "P_MARKER=" + marker, "P_TITLE=test: реестр", "ORDERBY_STR=MTRNSUM DESC")), rep.toString());
        // no stored orders: the sort offers the register's columns by their comments (TRN's in ALL_COL_COMMENTS)
        update("DELETE FROM AC_DATA WHERE IDACTION = 990001");
        // Removes the first report so the second report() call again finds exactly one file.
        java.nio.file.Files.delete(reports.toFile().listFiles()[0].toPath());
        List<javafx.scene.control.MenuItem> again = printMenu(t);
        later(() -> again.get(1).fire());
        Window g = window("Печать реестра отмеченных операций");
        fx(() -> {
            javafx.scene.control.ComboBox<String> sort = node(g, "SORT");
            // Items are column values, not labels, so the option is found by the converter's
            // display text (the column comment followed by the quoted column name).
            sort.getSelectionModel().select(sort.getItems().stream().filter(v -> "Номер документа \"ITRNDOCNUM\"".equals(sort.getConverter().toString(v))).findFirst().orElseThrow());
            return null;
        });
        pressDialog(g, true);
        press(dialog("передан на печать"), ButtonType.OK);
        // Choosing the document number column sends ITRNDOCNUM as the sort.
        assertEquals(true, report(reports).contains("ORDERBY_STR=ITRNDOCNUM"));
    }

    @Test void markedListPrinted(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        JInvTable<PTable> t = register();
        List<javafx.scene.control.MenuItem> items = printMenu(t);
        // Item 3 prints the marked list, which the dialog names as report 200000.
        later(() -> items.get(3).fire());
        press(dialog("200000"), ButtonType.OK);
        String marker = String.valueOf(fx(() -> t.getDataSetAdapter().getDataSet().getMarkerID()));
        // P2_1 carries the marker id that identifies the marked documents.
        assertEquals(true, report(reports).containsAll(List.of("NAME=200000", "P2_1=" + marker)));
    }

    /** The AP form of a document (100001 for kind 1): the current one by its numbers, then (asked: all marked) the two marked by their marker. */
    @Test void documentsPrintedByTheirKindsForm(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        JInvTable<PTable> t = register();
        fx(() -> {
            // Only the current row is set here; nothing is marked yet.
            t.getSelectionModel().select(row(t, 990001));
            return null;
        });
        // The print menu button is found first, so one later block can show it and fire its item 2
        // while the menu is open.
        javafx.scene.control.MenuButton mb = fx(() -> t.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (javafx.scene.control.MenuButton) n)
                .filter(b -> b.getItems().size() > 4).findFirst().orElseThrow());
        later(() -> {
            mb.show();
            mb.getItems().get(2).fire();
        });
        // Kind 1 documents print through form 100001.
        press(dialog("100001"), ButtonType.OK);
        // For the current document the report gets its number 990001 and second number 0, as
        // seeded by doc.
        assertEquals(true, report(reports).containsAll(List.of("NAME=100001", "P1=990001", "P2=0")));
        List<javafx.scene.control.MenuItem> items = printMenu(t);
        // With rows now marked, the same item first asks what to print.
        later(() -> items.get(2).fire());
        DialogPane d = alert("все отмеченные");
        // The second button chooses all marked documents, per this test's description.
        press(d, d.getButtonTypes().get(1));
        press(dialog("100001"), ButtonType.OK);
        String marker = String.valueOf(fx(() -> t.getDataSetAdapter().getDataSet().getMarkerID()));
        // Two files are expected: the single-document report and the marked one.
        await("reports", () -> reports.toFile().list().length == 2);
        // Each file is read because the order of listFiles is unspecified. The IOException is
        // wrapped because the lambda cannot throw a checked exception.
        assertEquals(true, java.util.Arrays.stream(reports.toFile().listFiles()).anyMatch(f -> {
            try {
                return java.nio.file.Files.readAllLines(f.toPath()).contains("P3=" + marker);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }));
    }

    @Test void otherDocumentsPrinted(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        List<javafx.scene.control.MenuItem> items = printMenu(register());
        // The print menu's last item is a sub-menu; its first entry prints report 200999.
        later(() -> ((javafx.scene.control.Menu) items.get(items.size() - 1)).getItems().get(0).fire());
        press(dialog("200999"), ButtonType.OK);
        assertEquals(true, report(reports).contains("NAME=200999"));
    }

    @SuppressWarnings("unchecked")
    @Test void stateInfoShown() throws Exception {
        JInvTable<PTable> t = register();
        fx(() -> {
            t.getSelectionModel().select(row(t, 990001));
            return null;
        });
        // STATES1 opens the state list of the current document.
        later(() -> ((javafx.scene.control.Button) node(t.getScene().getWindow(), "STATES1")).fire());
        javafx.scene.control.ListView<PStateInfo> l = (javafx.scene.control.ListView<PStateInfo>) node(window("Состояния документа"), "STATE_INFO");
        // Matches the register flags for 990001: registration, control and sending passed at state
        // 1, and execution not passed because flag 4 is unset. limit(4) ignores any further lines.
        assertEquals(List.of("Регистрация: пройдена, состояние 1", "Контроль: пройдена, состояние 1", "Отправка: пройдена, состояние 1", "Исполнение: не пройдена"),
                fx(() -> l.getItems().stream().map(PStateInfo::getCINFO).limit(4).toList()));
    }

    /** Fires the Options menu's item of that text and picks the test group 99/901 from the list of categories and groups; gives the alert with that text. */
    @SuppressWarnings("unchecked")
    private static DialogPane catGrp(JInvTable<PTable> t, String item, String result) throws Exception {
        // The item is searched across the items of every menu button, so its menu's position
        // doesn't matter.
        later(() -> t.getScene().getRoot().lookupAll(".menu-button").stream().flatMap(n -> ((javafx.scene.control.MenuButton) n).getItems().stream())
                .filter(m -> item.equals(m.getText())).findFirst().orElseThrow().fire());
        DialogPane d = dialog("Категории и группы");
        // The groups load after the dialog appears, so selection waits until the table has rows.
        await("groups", () -> !((javafx.scene.control.TableView<?>) d.getContent()).getItems().isEmpty());
        fx(() -> {
            javafx.scene.control.TableView<ru.dorrara.bicomp.control.fxcglistpane.Pcg> l = (javafx.scene.control.TableView<ru.dorrara.bicomp.control.fxcglistpane.Pcg>) d.getContent();
            l.getSelectionModel().select(l.getItems().stream().filter(r -> r.getIOBGNUM() == 901L).findFirst().orElseThrow());
            return null;
        });
        press(d, ButtonType.OK);
        // Returns the result dialog, found by its text, so the caller can confirm it.
        return dialog(result);
    }

    /**
     * Category 99 with group 901, which catGrp selects; clear deletes both.
     */
    private static void group() throws Exception {
        update("INSERT INTO OBC (IOBCNUM, COBCNAME) VALUES (99, 'test: категория')");
        update("INSERT INTO OBG (IOBGCAT, IOBGNUM, COBGNAME) VALUES (99, 901, 'test: группа')");
    }

    @Test void markedBoundToAGroupAndUnbound() throws Exception {
        group();
        JInvTable<PTable> t = register();
        fx(() -> {
            mark(t, row(t, 990001), true);
            mark(t, row(t, 990002), true);
            return null;
        });
        // Binding the two marked documents reports 2.
        press(catGrp(t, "Привязать отмеченные к категории/группе", "Привязано документов: 2"), ButtonType.OK);
        // Both documents now have a GTR row in group 99/901. CAST to CHAR lets the numbers compare
        // as strings.
        assertEquals(List.of(List.of("990001"), List.of("990002")), query("SELECT CAST(IGTRTRNNUM AS CHAR) FROM GTR WHERE IGTRCAT = 99 AND IGTRNUM = 901 ORDER BY 1"));
        fx(() -> {
            // Only 990001 stays marked, so unbinding should remove just its binding.
            mark(t, row(t, 990002), false);
            return null;
        });
        press(catGrp(t, "Отвязать отмеченные от категории/группы", "Отвязано документов: 1"), ButtonType.OK);
        // 990002's binding survives because it was unmarked.
        assertEquals(List.of(List.of("990002")), query("SELECT CAST(IGTRTRNNUM AS CHAR) FROM GTR WHERE IGTRCAT = 99 AND IGTRNUM = 901"));
    }

    @Test void markedAndUnmarkedByGroup() throws Exception {
        group();
        // 990002 is bound to group 99/901 before the register is read, while 990001 stays unbound.
        update("INSERT INTO GTR (IGTRTRNNUM, IGTRTRNANUM, IGTRCAT, IGTRNUM) VALUES (990002, 0, 99, 901)");
        JInvTable<PTable> t = register();
        press(catGrp(t, "Отметить по категории/группе", "Отмечено документов: 1"), ButtonType.OK);
        // Marking by group marks only the bound document.
        await("marked", () -> row(t, 990002).isMark() && !row(t, 990001).isMark());
        // Removing the marks by the same group clears 990002 again.
        press(catGrp(t, "Снять отметку по категории/группе", "Снята отметка с документов: 1"), ButtonType.OK);
        await("unmarked", () -> !row(t, 990002).isMark());
    }

    @Test void markedGivenABatchAndAnAttribute() throws Exception {
        // Attribute type 990001, which the form finds by its name.
        update("INSERT INTO TRN_ATTR_TYPE (ID, CNAME) VALUES (990001, 'test: атрибут')");
        JInvTable<PTable> t = register();
        fx(() -> {
            mark(t, row(t, 990001), true);
            mark(t, row(t, 990002), true);
            return null;
        });
        later(() -> t.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                .filter(b -> b.getTooltip() != null && "Групповое изменение реквизитов".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window f = window("Групповое изменение реквизитов");
        fx(() -> {
            ((ru.dorrara.fx.form.controls.JInvLongField) node(f, "BATNUM")).setValue(77L);
            ((ru.dorrara.fx.form.controls.JInvTextField) node(f, "ATTR_NAME")).setValue("test: атрибут");
            ((ru.dorrara.fx.form.controls.JInvTextField) node(f, "ATTR_VALUE")).setValue("test: значение");
            return null;
        });
        pressDialog(f, true);
        press(dialog("Изменено документов: 2"), ButtonType.OK);
        // Both documents get batch 77 and the attribute value, joined through TRN_ATTR_VAL on
        // their number pair.
        assertEquals(List.of(List.of("990001", "77", "test: значение"), List.of("990002", "77", "test: значение")),
                query("SELECT CAST(x.ITRNNUM AS CHAR), CAST(x.ITRNBATNUM AS CHAR), v.VALUE_CHAR FROM V_XPDOC x JOIN TRN_ATTR_VAL v ON v.INUM = x.ITRNNUM AND v.IANUM = x.ITRNANUM "
                        + "WHERE v.ID_ATTR = 990001 ORDER BY 1"));
    }

    /** ACC and ...002 accounts of the bank, 1000 on ACC; the register read, its toolbar button pressed: the order editor of that title. */
    private static Window editor(String button, String title) throws Exception {
        // Both accounts exist in branch 1, so the editor can resolve the debit and credit accounts
        // it loads or is given.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: ООО Лютик'), ('1', '40702810900009900002', 'RUR', 'test: ООО Ромашка')", ACC);
        // A rest of 1000 on ACC as of yesterday.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", ACC);
        // Gives 990001 the ...002 credit account, which VIEW, UPDATE and CREATE_BY read back.
        update("UPDATE V_XPDOC SET CTRNACCC = '40702810900009900002' WHERE ITRNNUM = 990001");
        JInvTable<PTable> t = register();
        fx(() -> {
            t.getSelectionModel().select(row(t, 990001));
            return null;
        });
        // Toolbar buttons are matched by id (CREATE, VIEW, UPDATE, CREATE_BY) and must be Buttons.
        later(() -> t.getToolBar().getItems().stream().filter(b -> button.equals(b.getId())).map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire());
        return window(title);
    }

    /** CREATE: the payment order editor opened from the register; the order typed and registered becomes the register's new row. */
    @Test void createdThroughTheOrderEditor() throws Exception {
        Window e = editor("CREATE", "Регистрация платежного документа");
        JInvTable<PTable> t = node(window("Реестр платежных документов"), "TABLE");
        fx(() -> {
            // The editor has two #ACC fields; the debit account is first and the credit account
            // second, the same order viewedInTheOrderEditor checks.
            List<javafx.scene.Node> acc = List.copyOf(e.getScene().getRoot().lookupAll("#ACC"));
            ru.dorrara.fx.form.controls.Controls.setValue(acc.get(0), ACC);
            ru.dorrara.fx.form.controls.Controls.setValue(acc.get(1), "40702810900009900002");
            ru.dorrara.fx.form.controls.Controls.setValue(node(e, "MTRNSUM"), new BigDecimal("75.00"));
            ru.dorrara.fx.form.controls.Controls.setValue(node(e, "CTRNPURP"), "test: из реестра");
            // Document number 9019 makes the new document findable, and clear deletes it by this
            // number.
            ru.dorrara.fx.form.controls.Controls.setValue(node(e, "ITRNDOCNUM"), 9019L);
            return null;
        });
        later(() -> ((javafx.scene.control.Button) node(e, "btOK")).fire());
        press(dialog("зарегистрирован"), ButtonType.OK);
        List<List<Object>> r = query("SELECT ITRNNUM FROM V_XPDOC WHERE CTRNACCD = ? AND ITRNDOCNUM = 9019", ACC);
        // Exactly one new document on ACC with number 9019.
        assertEquals(1, r.size());
        fx(() -> {
            ((Stage) e).close();
            return null;
        });
        // == unboxes getITRNNUM against the long from the query. The purpose check makes sure it
        // is the row just registered.
        await("the new row", () -> t.getItems().stream().anyMatch(x -> ((Number) r.get(0).get(0)).longValue() == x.getITRNNUM() && "test: из реестра".equals(x.getCTRNPURP())));
    }

    /** Group 80/6001 picked: its form (initBind) asks for an attribute, chosen and typed; both marked are bound with it. */
    @SuppressWarnings("unchecked")
    @Test void markedBoundWithAnAttribute() throws Exception {
        // INSERT IGNORE because category 80 and group 6001 may already exist; clear then removes
        // only the test-named ones.
        update("INSERT IGNORE INTO OBC (IOBCNUM, COBCNAME) VALUES (80, 'test: категория 80')");
        update("INSERT IGNORE INTO OBG (IOBGCAT, IOBGNUM, COBGNAME) VALUES (80, 6001, 'test: группа 6001')");
        update("INSERT INTO TRN_ATTR_TYPE (ID, CNAME) VALUES (990001, 'test: атрибут')");
        JInvTable<PTable> t = register();
        fx(() -> {
            mark(t, row(t, 990001), true);
            mark(t, row(t, 990002), true);
            return null;
        });
        later(() -> t.getScene().getRoot().lookupAll(".menu-button").stream().flatMap(n -> ((javafx.scene.control.MenuButton) n).getItems().stream())
                .filter(m -> "Привязать отмеченные к категории/группе".equals(m.getText())).findFirst().orElseThrow().fire());
        DialogPane d = dialog("Категории и группы");
        // Waits until group 6001 is listed, not merely until any group appears.
        await("groups", () -> ((javafx.scene.control.TableView<ru.dorrara.bicomp.control.fxcglistpane.Pcg>) d.getContent()).getItems().stream().anyMatch(r -> r.getIOBGNUM() == 6001L));
        fx(() -> {
            javafx.scene.control.TableView<ru.dorrara.bicomp.control.fxcglistpane.Pcg> l = (javafx.scene.control.TableView<ru.dorrara.bicomp.control.fxcglistpane.Pcg>) d.getContent();
            l.getSelectionModel().select(l.getItems().stream().filter(r -> r.getIOBGNUM() == 6001L).findFirst().orElseThrow());
            return null;
        });
        press(d, ButtonType.OK);
        Window f = window("Привязка к категории и группе");
        // The binding form opens with the chosen group already filled in.
        assertEquals(6001L, (long) fx(() -> ru.dorrara.fx.form.controls.Controls.getValue(node(f, "IOBGNUM"))));
        // The add button has no id used here, so it is matched by its text.
        later(() -> f.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                .filter(b -> "Добавить".equals(b.getText())).findFirst().orElseThrow().fire());
        DialogPane a = dialog("Атрибуты документов");
        await("attributes", () -> !((javafx.scene.control.TableView<?>) a.getContent()).getItems().isEmpty());
        fx(() -> {
            javafx.scene.control.TableView<ru.dorrara.bicomp.control.fxattributes.PAttrType> l = (javafx.scene.control.TableView<ru.dorrara.bicomp.control.fxattributes.PAttrType>) a.getContent();
            // Selects the test attribute type 990001 among all attribute types.
            l.getSelectionModel().select(l.getItems().stream().filter(r -> r.getID() == 990001L).findFirst().orElseThrow());
            return null;
        });
        press(a, ButtonType.OK);
        // A dialog titled with the attribute's name asks for its value.
        DialogPane v = alert("test: атрибут");
        fx(() -> {
            ((javafx.scene.control.TextField) v.lookup(".text-field")).setText("test: 6001");
            return null;
        });
        press(v, ButtonType.OK);
        // Confirms the binding form after the attribute value is given.
        pressDialog(f, true);
        press(dialog("Привязано документов: 2"), ButtonType.OK);
        // Each bound document has both the GTR row in 80/6001 and the attribute value typed.
        assertEquals(List.of(List.of("990001", "test: 6001"), List.of("990002", "test: 6001")), query("SELECT CAST(g.IGTRTRNNUM AS CHAR), a.VALUE_CHAR FROM GTR g "
                + "JOIN TRN_ATTR_VAL a ON a.INUM = g.IGTRTRNNUM AND a.ID_ATTR = 990001 WHERE g.IGTRCAT = 80 AND g.IGTRNUM = 6001 ORDER BY 1"));
    }

    /** The toolbar's button of the action of the class pressed. */
    private static void tool(JInvTable<PTable> t, Class<?> action) {
        // The button is matched by the class of its action; isInstance means subclasses of that
        // class match too.
        later(() -> t.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonBiCompAction
                && action.isInstance(((ru.dorrara.bicomp.action.JInvButtonBiCompAction<?>) b).getActionBiComp())).map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire());
    }

    /** A document of the register, marked, signed (fxjarc reads it as TRN); its signature then checked from the context menu. */
    @Test void markedSignedAndItsSignatureChecked() throws Exception {
        JInvTable<PTable> t = register();
        // Only 990001 is marked, so one document is signed.
        fx(() -> { mark(t, row(t, 990001), true); return null; });
        tool(t, ru.dorrara.fxpdoc.action.ActionSignTrn.class);
        // The signing window has no fixed title used here, so it is found as the showing window
        // with a COUNT node.
        Window s = await("signing", () -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null && node(w, "COUNT") != null).findFirst().orElse(null));
        // The count line reports one document to sign.
        assertEquals("Будет подписано проводок: 1", fx(() -> ((Label) node(s, "COUNT")).getText()));
        pressDialog(s, true);
        // The signing window closes when signing finishes.
        await("signed", () -> !s.isShowing());
        // One signature row now exists for 990001.
        assertEquals(1, query("SELECT 1 FROM SG_SIGN WHERE ITRNNUM = 990001").size());
        contextItem(t, "Контроль подлинности подписей"::equals);
        // The check window's title names the document by number and second number, 990001/0.
        Label r = node(window("Контроль подлинности подписей проводки 990001/0"), "RESULT");
        await("checked", () -> "Все подписи верны".equals(r.getText()));
    }

    /** Marked documents of the register invoiced (fxsf reads them as TRN). */
    @Test void markedInvoiced() throws Exception {
        JInvTable<PTable> t = register();
        fx(() -> { mark(t, row(t, 990001), true); mark(t, row(t, 990002), true); return null; });
        tool(t, ru.dorrara.fxsf.bfaktinp.ActionMakeBfak.class);
        // One invoice per marked document: 2.
        press(dialog("Сформировано счетов-фактур: 2"), ButtonType.OK);
        // The invoice copies the document's debit account and purpose.
        assertEquals(List.of(List.of(ACC, "test: операция")), query("SELECT CACC, CPURP FROM BFAK WHERE ITRNNUM = 990001"));
    }

    /** A branch chosen (the toolbar's «Выбрать подразделения»): the register reread shows that branch's documents only. */
    @Test void rereadForTheChosenBranch() throws Exception {
        secondBranch();
        // Moves 990002 into branch 2, leaving 990001 in branch 1.
        update("UPDATE V_XPDOC SET IDSMR = '2' WHERE ITRNNUM = 990002");
        JInvTable<PTable> t = register();
        changeBranch(t.getScene().getWindow(), "2");
        // Changing the branch asks whether to refresh, and YES rereads the list.
        press(dialog("Обновить список?"), ButtonType.YES);
        // Waits for branch 1's document to leave the list.
        await("the branch's documents", () -> t.getItems().stream().noneMatch(r -> Long.valueOf(990001).equals(r.getITRNNUM())));
        assertEquals(List.of(990002L), shown(t));
    }

    /** A one-branch user's register before he chooses a branch: his branch's documents, not those of another. */
    @Test void listsTheUsersBranchOnly() throws Exception {
        otherBranch();
        doc(990003, "40702810900009900003", "1000");
        // Moves 990003 into branch 2 in TRN_T directly, after doc inserted it into branch 1.
        update("UPDATE TRN_T SET IDSMR = '2' WHERE ITRNNUM = 990003");
        // Without choosing a branch, only branch 1's documents are read.
        assertEquals(List.of(990001L, 990002L), shown(register()));
    }

    /** 990001 made current, the item of the context menu (or of its sub-menus) whose text passes fired. */
    private static void contextItem(JInvTable<PTable> t, java.util.function.Predicate<String> text) throws Exception {
        fx(() -> {
            // Makes 990001 current, since the context menu acts on the current row.
            t.getSelectionModel().select(row(t, 990001));
            return null;
        });
        // Flattens one level of sub-menus. String.valueOf turns a null item text into "null", so
        // predicates such as endsWith don't throw on unlabelled items.
        later(() -> t.getContextMenu().getItems().stream().flatMap(m -> m instanceof javafx.scene.control.Menu ? ((javafx.scene.control.Menu) m).getItems().stream() : java.util.stream.Stream.of(m))
                .filter(m -> text.test(String.valueOf(m.getText()))).findFirst().orElseThrow().fire());
    }

    /** The context menu's summary document of the current one: the register of summary documents on it, titled by OPERLIST.Get_TrmInfo. */
    @SuppressWarnings("unchecked")
    @Test void itsSummaryDocumentShown() throws Exception {
        // Summary document 990011, document number 31, on ACC.
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE) VALUES (990011, 1, 31, ?, 'RUR', '2026-05-04')", ACC);
        // Links the summary document to document 990001/0.
        update("INSERT INTO TRM_LINK (ID_TRM, ITRMNUM, ITRMANUM) VALUES (990011, 990001, 0)");
        JInvTable<PTable> t = register();
        fx(() -> {
            t.getSelectionModel().select(row(t, 990001));
            return null;
        });
        // The row's summary document id is filled in after selection, so the menu is used only
        // once it is known.
        await("its summary document", () -> row(t, 990001).getTrmId() != null);
        contextItem(t, "Сводный документ"::equals);
        // The register's title carries the summary document's number and creation date.
        JInvTable<ru.dorrara.fxpdoc.trmlist.PTrm> m = node(window("Реестр сводных документов (Сводный документ № 31 от 04.05.2026)"), "TRM");
        // The summary register lists just that one document.
        await("it", () -> m.getItems().size() == 1 && m.getItems().get(0).getID() == 990011L);
    }

    /** VIEW: the current order read back into the editor (TRN_LOAD), shown as it was registered, its debit and credit panes too. */
    @Test void viewedInTheOrderEditor() throws Exception {
        Window e = editor("VIEW", "Просмотр платежного документа");
        // Waits for the loaded sum, 100.50 from doc.
        await("the order", () -> new BigDecimal("100.50").equals(ru.dorrara.fx.form.controls.Controls.getValue(node(e, "MTRNSUM"))));
        // TYPE 1 matches the ITRNTYPE doc inserts.
        assertEquals(List.of(1L, "test: операция"), fx(() -> List.of(ru.dorrara.fx.form.controls.Controls.getValue(node(e, "TYPE")),
                ru.dorrara.fx.form.controls.Controls.getValue(node(e, "CTRNPURP")))));
        // Both #ACC fields read back, debit first and credit second.
        assertEquals(List.of(ACC, "40702810900009900002"), fx(() -> e.getScene().getRoot().lookupAll("#ACC").stream().map(ru.dorrara.fx.form.controls.Controls::getValue).collect(Collectors.toList())));
    }

    /** UPDATE: the order changed in the editor is saved in place (IDOC_REG.UpdateDocR2), no new document; once executed, editing is refused (IDOC_REG.IsEditAllowed). */
    @Test void editedInTheOrderEditor() throws Exception {
        // Clears the transaction date so the document counts as not executed and can be edited.
        // Restoring the date below makes editing refused.
        update("UPDATE V_XPDOC SET DTRNTRAN_T = NULL WHERE ITRNNUM = 990001");
        Window e = editor("UPDATE", "Изменение платежного документа");
        await("the order", () -> new BigDecimal("100.50").equals(ru.dorrara.fx.form.controls.Controls.getValue(node(e, "MTRNSUM"))));
        fx(() -> {
            ru.dorrara.fx.form.controls.Controls.setValue(node(e, "MTRNSUM"), new BigDecimal("90.00"));
            ru.dorrara.fx.form.controls.Controls.setValue(node(e, "CTRNPURP"), "test: изменено");
            return null;
        });
        later(() -> ((javafx.scene.control.Button) node(e, "btOK")).fire());
        press(dialog("изменен"), ButtonType.OK);
        // Still one document on ACC and still numbered 990001, so the change was saved in place.
        // CREC_ACC shows the credit account set in editor.
        assertEquals(List.of(List.of("990001", new BigDecimal("90.00"), "test: изменено", "40702810900009900002")),
                query("SELECT CAST(ITRNNUM AS CHAR), MTRNSUM, CTRNPURP, CREC_ACC FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
        // Setting the transaction date again makes 990001 count as executed.
        update("UPDATE V_XPDOC SET DTRNTRAN_T = CURDATE () WHERE ITRNNUM = 990001");
        JInvTable<PTable> t = node(window("Реестр платежных документов"), "TABLE");
        fx(() -> {
            t.getSelectionModel().select(row(t, 990001));
            return null;
        });
        later(() -> t.getToolBar().getItems().stream().filter(b -> "UPDATE".equals(b.getId())).map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire());
        // UPDATE on an executed document shows an alert instead of the editor.
        press(alert("уже исполнен"), ButtonType.OK);
    }

    /** CREATE_BY: an order copied from the current one, given another number, registered as a new document of the same accounts and sum. */
    @Test void createdBySample() throws Exception {
        Window e = editor("CREATE_BY", "Регистрация платежного документа");
        // The copy is loaded once the sum 100.50 has arrived from the sample.
        await("copied", () -> new BigDecimal("100.50").equals(ru.dorrara.fx.form.controls.Controls.getValue(node(e, "MTRNSUM"))));
        fx(() -> {
            // A new document number, 9019, so the copy can be found and cleared and does not
            // duplicate the sample's number.
            ru.dorrara.fx.form.controls.Controls.setValue(node(e, "ITRNDOCNUM"), 9019L);
            return null;
        });
        later(() -> ((javafx.scene.control.Button) node(e, "btOK")).fire());
        press(dialog("зарегистрирован"), ButtonType.OK);
        // The copy keeps the sample's credit account, sum and purpose.
        assertEquals(List.of(List.of("40702810900009900002", new BigDecimal("100.50"), "test: операция")),
                query("SELECT CTRNACCC, MTRNSUM, CTRNPURP FROM V_XPDOC WHERE CTRNACCD = ? AND ITRNDOCNUM = 9019", ACC));
    }

    /** The context menu's information on the account of the current document: its debit account's (ACC) information with its rest. */
    @Test void itsAccountInformationShown() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: ООО Лютик')", ACC);
        // The rest 1000 that the account information should show as accessible.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", ACC);
        JInvTable<PTable> t = register();
        contextItem(t, "Информация о счете"::equals);
        Window info = window("Информация о счете");
        // requireNonNullElse treats an empty rest field as zero, so the await keeps polling
        // instead of throwing while the form loads.
        await("its rest", () -> ACC.equals(((TextField) node(info, "ACC_CUR")).getText())
                && new BigDecimal("1000").compareTo(java.util.Objects.requireNonNullElse(((ru.dorrara.fx.form.controls.JInvMoneyField) node(info, "ACC_ACCESSIBLE_REST")).getValue(), BigDecimal.ZERO)) == 0);
    }

    /** The context menu's UFEBS requests of the current document: the mail about its ED (ED101 No 27), not the one about another. */
    @Test void ufebsRequestsListed() throws Exception {
        // 990031 is ED101 number 27, sent from this branch. 990032 is an incoming ED243 referring
        // to 27, and 990033 refers to 28 and must not be listed.
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, REF_EDNO) VALUES (990031, '1', 'ED101', 'O', 27, '2026-03-01', '4525000000', NULL),"
                + " (990032, '1', 'ED243', 'I', 5, '2026-03-02', '4525000000', 27), (990033, '1', 'ED243', 'I', 6, '2026-03-02', '4525000000', 28)");
        // Ties ED101 990031 to document 990001/0.
        update("INSERT INTO UF_MAIL_DOC (ID_MAIL, ITRNNUM, ITRNANUM) VALUES (990031, 990001, 0)");
        JInvTable<PTable> t = register();
        contextItem(t, "Запросы УФЭБС"::equals);
        // The request list window is found by the start of its title.
        Window w = await("the requests", () -> Window.getWindows().stream().filter(x -> x instanceof Stage && String.valueOf(((Stage) x).getTitle()).startsWith("Документы с исходным УИН")).findFirst().orElse(null));
        javafx.scene.control.TableView<ru.dorrara.fxpdoc.uf.PVUfXMail> m = node(w, "V_UF_XMAIL");
        await("the request", () -> m.getItems().stream().anyMatch(x -> x.getID() == 990032L));
        // Among test ids only the request about ED 27 is listed.
        assertEquals(List.of(990032L), fx(() -> m.getItems().stream().map(x -> x.getID()).filter(x -> x > 990000).toList()));
    }

    /** The context menu's UFEBS request ED243 on the current document: its ED (ED101 No 27, GetUfUniqNum) referred to, the request's draft written. */
    @Test void ufebsRequestMade() throws Exception {
        // The document's ED101 number 27 that the request will refer to.
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR) VALUES (990031, '1', 'ED101', 'O', 27, '2026-03-01', '4525000000')");
        update("INSERT INTO UF_MAIL_DOC (ID_MAIL, ITRNNUM, ITRNANUM) VALUES (990031, 990001, 0)");
        // Inserts an EDAuthor only when none exists, so an existing setting is kept; clear removes
        // only this inserted value.
        update("INSERT INTO UF_PARAM (CPARAM, CVALUE) SELECT 'EDAuthor', '4525990031' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM UF_PARAM WHERE CPARAM = 'EDAuthor')");
        // Request code 01, added only when the code type has no 01 yet.
        update("INSERT INTO UF_CODE (CTYPE, CCODE, CNAME) SELECT 'EDDefineRequestCode', '01', 'test: уточнение' FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM UF_CODE WHERE CTYPE = 'EDDefineRequestCode' AND CCODE = '01')");
        JInvTable<PTable> t = register();
        // The request item is matched by the ED type at the end of its text.
        contextItem(t, x -> x.endsWith("(ED243)"));
        // The request form is found as the window containing CCODE.
        Window r = await("ED243", () -> Window.getWindows().stream().filter(x -> x.getScene() != null && x.getScene().getRoot().lookup("#CCODE") != null).findFirst().orElse(null));
        // REF shows the referred ED's number, date and author joined by slashes.
        assertEquals(true, fx(() -> ((Label) node(r, "REF")).getText().contains("27/2026-03-01/4525000000")));
        fx(() -> {
            ((javafx.scene.control.TextInputControl) node(r, "CCODE")).setText("01");
            ((javafx.scene.control.TextInputControl) node(r, "CTEXT")).setText("test: уточните назначение");
            return null;
        });
        pressDialog(r, true);
        // The request is saved as a draft ED243 referring to 27. The checked exception from query
        // is wrapped because the await lambda cannot throw it.
        await("the draft", () -> {
            try {
                return !query("SELECT 1 FROM UF_MAIL WHERE CEDTYPE = 'ED243' AND REF_EDNO = 27 AND CMAILDRAFT = '1'").isEmpty();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    /** The context menu's audit of the current document: the audit of table trn read at once for its numbers only. */
    @SuppressWarnings("unchecked")
    @Test void itsAuditShown() throws Exception {
        // Audit rows 990201 for 990001 and 990202 for 990002, both of table trn.
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM, ID_ANUM) VALUES"
                + " (990201, SYSDATE, 'U', 'XXI', 'trn', '990001', '0'), (990202, SYSDATE, 'U', 'XXI', 'trn', '990002', '0')");
        JInvTable<PTable> t = register();
        contextItem(t, "Аудит документа"::equals);
        // The document's audit opens already read and holds only the current document's row.
        assertEquals(List.of(990201L), audit(false));
        // the toolbar's «Аудит проводок»: the audit of every operation, read by F5
        later(() -> t.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                .filter(b -> b.getTooltip() != null && "Аудит проводок".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        // The audit of all operations holds both rows once read by F5.
        assertEquals(List.of(990201L, 990202L), audit(true));
    }

    /** The audit journal's test rows, once shown (read by F5 where asked); its window closed. */
    @SuppressWarnings("unchecked")
    private static List<Long> audit(boolean f5) throws Exception {
        // Scans every window with a scene for an AU_ACTION table; windows without one yield null
        // and are filtered out.
        JInvTable<ru.dorrara.fxpdoc.auview.PAuAction> a = await("the audit", () -> Window.getWindows().stream().filter(x -> x.getScene() != null)
                .map(x -> (JInvTable<ru.dorrara.fxpdoc.auview.PAuAction>) node(x, "AU_ACTION")).filter(java.util.Objects::nonNull).findFirst().orElse(null));
        // The all-operations audit opens without rows, so it needs F5; the document audit is read
        // on opening.
        if (f5)
            later(() -> a.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // Waits until at least one test audit row is shown.
        await("its audit", () -> a.getItems().stream().anyMatch(r -> r.getIACTION_ID() > 990200L));
        return fx(() -> {
            // Keeps only test ids 990201–990299, sorted.
            List<Long> l = a.getItems().stream().map(r -> r.getIACTION_ID()).filter(n -> n > 990200L && n < 990300L).sorted().toList();
            ((Stage) a.getScene().getWindow()).close();
            return l;
        });
    }
}
