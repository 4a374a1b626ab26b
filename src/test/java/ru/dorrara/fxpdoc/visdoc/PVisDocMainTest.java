/*
 * Drives the visa form through its JavaFX windows against a live database. Each test seeds
 * documents 9911 to 9913 through rows(), starts PVisDocMain, finds windows by title and controls
 * by id or tooltip, then checks both the table and the rows the form writes. The helpers chain:
 * marked() seeds, refreshes and marks 9911, and affirm() builds on it to open the visa form.
 * Screen actions run through later() or fx(), and their effects are polled with await() rather
 * than read at once.
 */
package ru.dorrara.fxpdoc.visdoc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The visa list: the documents put into the user's visa group, unchecked ones only; the visa on the marked ones. */
class PVisDocMainTest extends FxTest {

    /**
     * Removes the rows that the tests seed or cause, keyed on document numbers 9911 to 9913, so
     * each test starts from the same data; DOC_CTRL_JOURNAL gets its row from the delete step.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM TRN_VISDOC WHERE INUM BETWEEN 9911 AND 9913");
        update("DELETE FROM V_VISDOC WHERE ITRNNUM BETWEEN 9911 AND 9913");
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9911 AND 9913");
    }

    /**
     * Resets the saved visa-date and checked-document options, so the test that turns the hide
     * option off does not change what the other tests list.
     */
    @AfterEach void clearPrefs() throws Exception {
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'VISDOC.AFFIRM_DATE.%' OR CPREFNAME = 'VISDOC.STATE_FILTER.HIDE_CHECKEDDOC'");
    }

    /**
     * Looks the table up by the node id VISDOC; the cast is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static TableView<PVisDoc> table(Window w) {
        return (TableView<PVisDoc>) node(w, "VISDOC");
    }

    @Test void listsTheGroupsUncheckedDocuments() throws Exception {
        rows();
        start(new PVisDocMain());
        Window w = window("Визирование платежных документов");
        // The tests rely on an F5 press on the table to make the list load the seeded rows; the
        // await below polls until 9911 shows up.
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the group's document", () -> table(w).getItems().stream().anyMatch(d -> d.getITRNNUM() == 9911L));
        // Only the seeded numbers are kept, so other rows in the database do not matter; of the
        // three, 9912 should be hidden as already checked and 9913 as waiting in group 2.
        List<Long> shown = fx(() -> column(table(w), PVisDoc::getITRNNUM).stream().filter(n -> n > 9910 && n < 9914).collect(Collectors.toList()));
        assertEquals(List.of(9911L), shown);
    }

    @Test void showsTheCheckedOnesOnceTheOptionIsSaved() throws Exception {
        rows();
        start(new PVisDocMain());
        Window w = window("Визирование платежных документов");
        // The options button is found by its tooltip text; orElseThrow fails the test if no such
        // button exists.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Настройки".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        // The options window is taken to be the showing window that holds a HIDE_CHECKEDDOC
        // control.
        Window o = await("the options", () -> Window.getWindows().stream().filter(x -> x.isShowing() && node(x, "HIDE_CHECKEDDOC") != null).findFirst().orElse(null));
        fx(() -> { ((javafx.scene.control.CheckBox) node(o, "HIDE_CHECKEDDOC")).setSelected(false); return null; });
        pressDialog(o, true);
        // Clearing the option and confirming must bring 9912 into the list and must store the
        // option as N in PREF_VAL.
        await("the checked one", () -> table(w).getItems().stream().anyMatch(d -> d.getITRNNUM() == 9912L));
        assertEquals(List.of(List.of("N")), query("SELECT CPREFVALUE FROM PREF_VAL WHERE CPREFNAME = 'VISDOC.STATE_FILTER.HIDE_CHECKEDDOC'"));
    }

    /** Lists the group's documents, marks 9911 and opens the visa form. */
    private static Window affirm() throws Exception {
        Window w = marked();
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Сквитовать отмеченные".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        return window("Визирование документов");
    }

    /** Lists the group's documents and marks 9911. */
    @SuppressWarnings("unchecked")
    private static Window marked() throws Exception {
        rows();
        start(new PVisDocMain());
        Window w = window("Визирование платежных документов");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        PVisDoc d = await("the group's document", () -> table(w).getItems().stream().filter(r -> r.getITRNNUM() == 9911L).findFirst().orElse(null));
        // Marking runs through fx() because it changes the table's state.
        fx(() -> { mark(((JInvTable<PVisDoc>) table(w)), d, true); return null; });
        return w;
    }

    @SuppressWarnings("unchecked")
    @Test void printsTheListOfTheMarked(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // Points the report stub at the JUnit temporary directory, which report() then reads to
        // get the printed report's parameters.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        Window w = marked();
        // The print menu is taken to be the menu button with exactly four items, and its fourth
        // item is fired; if no such button exists, nothing is fired.
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(b -> (javafx.scene.control.MenuButton) b).filter(b -> b.getItems().size() == 4)
                .findFirst().ifPresent(b -> { b.show(); b.getItems().get(3).fire(); b.hide(); }));
        java.util.Map<String, String> r = report(dir, java.util.Set.of());
        Object marker = fx(() -> ((JInvTable<PVisDoc>) table(w)).getDataSetAdapter().getDataSet().getMarkerID());
        // The report must carry the name 211001 and, as P2_1, the marker id of the table's data
        // set, which ties the printed list to the marked rows.
        assertEquals(List.of("211001", String.valueOf(marker)), List.of(r.get("NAME"), r.get("P2_1")));
    }

    private static List<List<Object>> visa() throws Exception {
        // INUM is cast to text so that rows compare equal to lists of strings; only rows that have
        // a visa date count.
        return query("SELECT CAST(INUM AS CHAR), DVISDATE, CINSPECTOR FROM TRN_VISDOC WHERE INUM BETWEEN 9911 AND 9913 AND DVISDATE IS NOT NULL");
    }

    @SuppressWarnings("unchecked")
    @Test void visasTheMarkedByTheirRegisterDate() throws Exception {
        Window a = affirm();
        // Moving 9913 into group 1 lets it be listed and marked in the delete step below.
        update("UPDATE TRN_VISDOC SET IDGROUP = 1 WHERE INUM = 9913");
        // the form starts from the current date, given explicitly
        assertEquals(List.of(true, today()), fx(() -> java.util.Arrays.asList(((javafx.scene.control.RadioButton) node(a, "DATE_TYPE$EXPLICITLY")).isSelected(),
                ((javafx.scene.control.DatePicker) node(a, "DATE_EXPLICITLY")).getValue())));
        // Switching to the register date takes the visa date from DTRNCREATE, which rows() sets to
        // 2026-12-01, so the expected value below is that date at midnight, with XXI as the
        // inspector.
        click(node(a, "DATE_TYPE$REGISTER"));
        pressDialog(a, true);
        press(dialog("Обработано документов: 1"), ButtonType.OK);
        // visa() throws checked exceptions, so the polling lambda wraps them in an unchecked one.
        await("visa", () -> { try { return !visa().isEmpty(); } catch (Exception ex) { throw new IllegalStateException(ex); } });
        assertEquals(List.of(List.of("9911", java.sql.Timestamp.valueOf("2026-12-01 00:00:00"), "XXI")), visa());
        // 9911 left the list unmarked: the delete of the marked, 9913 marked, takes 9913 alone
        Window w = window("Визирование платежных документов");
        PVisDoc d = await("9913", () -> table(w).getItems().stream().filter(r -> r.getITRNNUM() == 9913L).findFirst().orElse(null));
        fx(() -> { mark(((JInvTable<PVisDoc>) table(w)), d, true); return null; });
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Удаление электронного документа".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window f = window("Техническое удаление отмеченных документов");
        // Fills MOVE_ARG before confirming the delete form, whose result dialog must then report
        // exactly one deleted document.
        fx(() -> { ((javafx.scene.control.TextInputControl) node(f, "MOVE_ARG")).setText("test: дубль"); return null; });
        pressDialog(f, true);
        press(dialog("Удалено документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of(9913L)), query("SELECT CAST(ITRNNUM AS SIGNED) FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9911 AND 9913"));
    }

    @Test void refusesAVisaDateAfterTheOperatingDay() throws Exception {
        Window a = affirm();
        // Picks the explicit date 2099-01-01, far past the current date; the form must refuse it
        // with an error dialog, and no visa row may appear.
        fx(() -> {
            ((RadioButton) node(a, "DATE_TYPE$EXPLICITLY")).setSelected(true);
            ((JInvCalendar) node(a, "DATE_EXPLICITLY")).setValue(LocalDate.of(2099, 1, 1));
            return null;
        });
        pressDialog(a, true);
        press(dialog("вне открытого операционного дня"), ButtonType.OK);
        assertEquals(List.of(), visa());
    }

    private static void rows() throws Exception {
        // Seeds 9911, 9912 and 9913 with sums of i * 100, that is 100, 200 and 300.
        for (int i = 1; i <= 3; i++)
            update("INSERT INTO V_VISDOC (ITRNNUM, ITRNANUM, CTRNCUR, MTRNSUM, CTRNPURP, IDSMR) VALUES (?, 0, 'RUR', ?, 'test: виза', '1')",
                    9910 + i, i * 100);
        // 9911 waits in group 1, 9912 was checked already, 9913 waits in another group
        update("INSERT INTO TRN_VISDOC (INUM, IANUM, IDGROUP) VALUES (9911, 0, 1)");
        update("INSERT INTO TRN_VISDOC (INUM, IANUM, IDGROUP, DTCHECK) VALUES (9912, 0, 1, SYSDATE)");
        update("INSERT INTO TRN_VISDOC (INUM, IANUM, IDGROUP) VALUES (9913, 0, 2)");
        // Gives all three documents one creation date, so the register-date visa has a fixed
        // expected value.
        update("UPDATE V_VISDOC SET DTRNCREATE = DATE '2026-12-01' WHERE ITRNNUM BETWEEN 9911 AND 9913");
    }
}
