/*
 * UI tests of the day-closing form PCdccMain, run through FxTest helpers against a live database.
 * Before each test, rows are seeded: the two days before the database's current day are closed,
 * and three end-of-day actions are added, two shown and one hidden. Each test opens the form,
 * drives its buttons, context menu, menu buttons and dialogs, then checks either database rows or
 * the windows that open. The helpers share one pattern: act on the FX thread through later or fx,
 * then poll with await until the form has re-read its data. After each test, every seeded or
 * produced row is removed and the current day is set open again.
 */
package ru.dorrara.fxpdoc.cdcc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.PickResult;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.operlist.PTable;

/** Day closing: the shown actions of the chosen day, opening the day before the current one again. */
@SuppressWarnings("unchecked")
class PCdccMainTest extends FxTest {

    /**
     * The database's current day, read again before each test. Every SQL date in the class is
     * counted from it by INTERVAL arithmetic.
     */
    private static Object today;

    @BeforeEach void rows() throws Exception {
        // Taken from the database function, not from the JVM clock, so seeded days and the days
        // the form computes fall on the same calendar.
        today = query("SELECT UTIL.\"Current_Date\" () FROM DUAL").get(0).get(0);
        // the two days before the current one are closed; 9951 and 9952 are shown, 9953 is not
        update("INSERT INTO ODB_DAY (DODBDAY, CODBSTATE) VALUES (? - INTERVAL 1 DAY, 'C'), (? - INTERVAL 2 DAY, 'C')", today, today);
        // Priority puts 9952 (priority 1) ahead of 9951 (priority 2). CEOADISP 'N' keeps 9953 out
        // of the shown list.
        update("INSERT INTO V_EOD (IEOAID, IEOAPRIO, CEOADEFINT, CEOADISP, CEOANAME, CEOAPARTLY, CEOADYNAMIC) VALUES"
                + " (9951, 2, 'TEST_B', 'Y', 'test: второе', 'N', 'N'), (9952, 1, 'TEST_A', 'Y', 'test: первое', 'N', 'N'), (9953, 3, 'TEST_C', 'N', 'test: скрытое', 'N', 'N')");
    }

    /**
     * Removes rows that seeding or any test may have produced, including audit, log, document,
     * preference and rights rows, so each test starts from the same state.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_EOD WHERE IEOAID BETWEEN 9951 AND 9953");
        update("DELETE FROM XACC WHERE CACCACC LIKE '9952000000000000000_'");
        // RCA is emptied completely, not filtered by test ids.
        update("DELETE FROM RCA");
        update("DELETE FROM EOA WHERE IEOAID BETWEEN 9951 AND 9953");
        update("DELETE FROM EODD_LOG WHERE IEODID BETWEEN 9951 AND 9952");
        update("DELETE FROM V_AU_ACTION WHERE CTABLE = 'EOD_DYNAMIC' AND ID_NUM LIKE '995_/%'");
        update("DELETE FROM AU_EOD WHERE IEODID BETWEEN 9951 AND 9952");
        update("DELETE FROM V_XPDOC WHERE ITRNNUM IN (990777, 990778)");
        update("DELETE FROM EOD_ACC_TMP WHERE CACC = '40702810000000990778'");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'CDCC_PRNNTRM'");
        update("DELETE FROM EOA_ALL_ACT WHERE IEOAID BETWEEN 9951 AND 9953");
        update("DELETE FROM ODB_ACTION_USER WHERE CUSER = 'XXI' AND IACTNUM IN (36, 146, 147)");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'EOD_RESERVE_WORK_DAY'");
        // Drops the two seeded closed days and the next day that day-closing tests open.
        update("DELETE FROM ODB_DAY WHERE DODBDAY IN (? - INTERVAL 1 DAY, ? - INTERVAL 2 DAY, ? + INTERVAL 1 DAY)", today, today, today);
        // Day-closing tests leave the current day 'C', so it is reopened here for the next test.
        update("UPDATE ODB_DAY SET CODBSTATE = 'O' WHERE DODBDAY = ?", today);
    }

    /**
     * Looks up the action list of the form window by its node id and casts its items to PVEod.
     */
    @SuppressWarnings("unchecked")
    private static TableView<PVEod> table(Window w) {
        return (TableView<PVEod>) node(w, "V_EOD");
    }

    /** Opens the form (the actions of the current day read at once) and moves its date by the buttons given. */
    private static Window open(String... moves) throws Exception {
        // The form reads the current day's actions as soon as it starts, so no move is needed for
        // the current date.
        start(new PCdccMain());
        Window w = window("Закрытие дня");
        // The first load is complete once action 9951 appears among the rows.
        await("the day's actions", () -> table(w).getItems().stream().anyMatch(a -> a.getIEOAID() == 9951L));
        for (String m : moves) {
            // the day's information read again, then the actions (new rows)
            PVEod before = fx(() -> table(w).getItems().stream().filter(a -> a.getIEOAID() == 9951L).findFirst().orElse(null));
            later(() -> ((Button) node(w, m)).fire());
            // Waits for a 9951 row that is a different object from the one kept, meaning the
            // actions were read for the new date.
            await("the actions", () -> table(w).getItems().stream().anyMatch(a -> a.getIEOAID() == 9951L && a != before));
        }
        return w;
    }

    /**
     * Reads the state of the day daysBack days before today. A negative value looks forward:
     * state(-1) builds "? - INTERVAL -1 DAY", the next day.
     */
    private static Object state(int daysBack) throws Exception {
        return query("SELECT CODBSTATE FROM ODB_DAY WHERE DODBDAY = ? - INTERVAL " + daysBack + " DAY", today).get(0).get(0);
    }

    @Test void listsTheDaysActionsByPriority() throws Exception {
        // One move back selects the day before the current one, which seeding left closed.
        Window w = open("ACTION_DATE_BACK");
        // The filter keeps only the test ids 9951 to 9953. The expected [9952, 9951] follows
        // priority 1 before 2, and hidden 9953 is absent.
        assertEquals(List.of(9952L, 9951L), fx(() -> column(table(w), PVEod::getIEOAID).stream().filter(n -> n > 9950 && n < 9954).collect(Collectors.toList())));
    }

    @Test void listsTheActionsBeforeAnyDayIsClosed() throws Exception {
        // Opens every earlier day, so the seeded closed days no longer exist.
        update("UPDATE ODB_DAY SET CODBSTATE = 'O' WHERE DODBDAY < ?", today);
        Window w = open();
        // With no closed day, the button that runs all actions is expected to be disabled.
        assertEquals(true, fx(() -> node(w, "DO_ALL_BUTTON").isDisabled()));
    }

    @Test void opensTheDayBeforeTheCurrentOne() throws Exception {
        Window w = open();
        later(() -> ((Button) node(w, "OPEN_DAY")).fire());
        press(dialog("Подтверждение"), ButtonType.YES);
        // Polls the database, and any SQL failure becomes an unchecked exception inside the
        // lambda.
        await("opened", () -> { try { return "O".equals(state(1)); } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // Only the day just before today is reopened. The day two back keeps its 'C'.
        assertEquals("C", state(2));
    }

    @Test void closesTheCurrentDayAndOpensTheNext() throws Exception {
        Window w = open();
        // The current row object is kept so that the final reread of the form can be detected by
        // identity.
        PVEod before = fx(() -> table(w).getItems().stream().filter(a -> a.getIEOAID() == 9951L).findFirst().orElse(null));
        later(() -> ((Button) node(w, "NEXT_DAY")).fire());
        press(dialog("Подтверждение"), ButtonType.YES);
        // the chain ends with the form read again
        await("refreshed", () -> table(w).getItems().stream().anyMatch(a -> a.getIEOAID() == 9951L && a != before));
        // state(0) is today, expected closed; state(-1) is the next day, expected opened.
        assertEquals(List.of("C", "O"), List.of(state(0), state(-1)));
    }

    @Test void closesTheDayCarryingItsUnpostedDocumentsOver() throws Exception {
        // An unposted document created today. Its creation date is expected to move to the next
        // day.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, ITRNTYPE, MTRNSUM, DTRNCREATE, CTRNPURP) VALUES (990778, 0, 1, 10, ?, 'test: не проведен')", today);
        update("INSERT INTO EOD_ACC_TMP (CACC, CCCY, DDATE) VALUES ('40702810000000990778', 'RUR', ?)", today);
        // The CDCC_PRNNTRM preference for user XXI set to 'Y'. It is deleted again in clear.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('CDCC_PRNNTRM', 'XXI', 'Y')");
        Window w = open();
        later(() -> ((Button) node(w, "NEXT_DAY")).fire());
        press(dialog("Подтверждение"), ButtonType.YES);
        // The extra dialog about unconfirmed documents comes after the general confirmation and is
        // answered YES.
        press(dialog("Есть неподтвержденные документы"), ButtonType.YES);
        // the accounts with meaningless rests, then the documents left unposted by the next day
        pressDialog(window("Счета с несущественными остатками"), true);
        // Searches every open window for a TABLE node listing document 990778, and returns that
        // window so it can be closed.
        Window r = await("the unposted", () -> Window.getWindows().stream().filter(x -> node(x, "TABLE") instanceof TableView && ((TableView<?>) node(x, "TABLE")).getItems().stream()
                .anyMatch(d -> d instanceof PTable && Long.valueOf(990778).equals(((PTable) d).getITRNNUM()))).findFirst().orElse(null));
        fx(() -> { r.hide(); return null; });
        assertEquals(List.of("C", "O"), List.of(state(0), state(-1)));
        // Exactly one row shows document 990778 with its creation date moved from today to the
        // next day.
        assertEquals(1, query("SELECT 1 FROM V_XPDOC WHERE ITRNNUM = 990778 AND DTRNCREATE = ? + INTERVAL 1 DAY", today).size());
    }

    @Test void refusesToOpenADayFromAnotherDate() throws Exception {
        // The form is moved one day back, so reopening is asked for a date other than the current
        // one.
        Window w = open("ACTION_DATE_BACK");
        later(() -> ((Button) node(w, "OPEN_DAY")).fire());
        press(dialog("Подтверждение"), ButtonType.YES);
        // The error dialog is acknowledged. Both seeded days must stay closed.
        press(dialog("Ошибка"), ButtonType.OK);
        assertEquals("C", state(1));
        assertEquals("C", state(2));
    }

    @Test void addsAndRemovesActionsOfTheList() throws Exception {
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES ('XXI', 36)");
        // EOA_ALL_ACT holds the known actions the add dialog offers. EOA holds the list as
        // configured, with 9951 at priority 1 and 9952 at priority 2.
        update("INSERT INTO EOA_ALL_ACT (IEOAID, CEOADEFINT, CEOANAME, CEOADYNAMIC) VALUES (9951, 'TEST_A', 'test: A', 'N'), (9952, 'TEST_B', 'test: B', 'N'), (9953, 'TEST_C', 'test: C', 'N')");
        update("INSERT INTO EOA (IEOAID, IEOAPRIO, IEOAFLAG, CEOADISP, CEOANAME, CEOADEFINT, CEOADYNAMIC) VALUES (9951, 1, 1, 'Y', 'test: A', 'TEST_A', 'N'), (9952, 2, 1, 'Y', 'test: B', 'TEST_B', 'N')");
        Window w = open();
        config(w, "Настройка списка процедур");
        Window e = window("Список процедур закрытия дня");
        TableView<PEoa> t = (TableView<PEoa>) node(e, "EOA");
        // The new action is added relative to the selected row 9952.
        select(t, 9952L);
        later(() -> ((Button) node(e, "CREATE")).fire());
        DialogPane list = dialog("");
        // Waits until the dialog's content is a table and has rows, since the known actions arrive
        // after the dialog shows.
        await("the known actions", () -> list.getContent() instanceof TableView && !((TableView<?>) list.getContent()).getItems().isEmpty());
        // Picks the first known action offered. The assertion at 154 expects it to be 9953.
        fx(() -> { ((TableView<?>) list.getContent()).getSelectionModel().select(0); return null; });
        press(list, ButtonType.OK);
        await("added", () -> t.getItems().stream().anyMatch(a -> a.getIEOAID() == 9953L));
        select(t, 9951L);
        later(() -> ((Button) node(e, "DELETE")).fire());
        press(dialog("Удалить процедуру"), ButtonType.YES);
        // Yields 1 once 9951 is gone and null while it remains.
        await("removed", () -> t.getItems().stream().noneMatch(a -> a.getIEOAID() == 9951L) ? 1 : null);
        // After 9951 is removed, 9953 is expected at priority 1 ahead of 9952 at priority 2,
        // sorted by priority.
        assertEquals(List.of(List.of("9953:1"), List.of("9952:2")), query("SELECT CONCAT (IEOAID, ':', IEOAPRIO) FROM EOA WHERE IEOAID BETWEEN 9951 AND 9953 ORDER BY IEOAPRIO"));
    }

    /** The «Выполнять»/«Показывать» boxes show the row's flags, and a click writes the flag. */
    @Test void showsAndSetsTheFlagsOfTheListsActions() throws Exception {
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES ('XXI', 36)");
        // 9952 has a NULL flag and CEOADISP 'N', the opposite of 9951's 1 and 'Y'.
        update("INSERT INTO EOA (IEOAID, IEOAPRIO, IEOAFLAG, CEOADISP, CEOANAME, CEOADEFINT, CEOADYNAMIC) VALUES (9951, 1, 1, 'Y', 'test: A', 'TEST_A', 'N'), (9952, 2, NULL, 'N', 'test: B', 'TEST_B', 'N')");
        config(open(), "Настройка списка процедур");
        TableView<PEoa> t = (TableView<PEoa>) node(window("Список процедур закрытия дня"), "EOA");
        select(t, 9951L);
        // Scans the rendered cells of the EOAFLAG column for row 9952 and takes its CheckBox
        // graphic. It stays null until the cell is rendered, so await keeps polling.
        CheckBox box = await("the flag of 9952", () -> t.lookupAll(".table-cell").stream().map(n -> (TableCell<PEoa, ?>) n)
                .filter(c -> "EOAFLAG".equals(c.getTableColumn().getId()) && c.getTableRow().getItem() != null && c.getTableRow().getItem().getIEOAID() == 9952L)
                .map(c -> (CheckBox) c.getGraphic()).findFirst().orElse(null));
        // The first two values come from the selected row 9951, flag 1 and 'Y', both read as true.
        // The third is 9952's box, unticked for its NULL flag.
        assertEquals(List.of(true, true, false), fx(() -> java.util.Arrays.asList(t.getColumns().stream().filter(c -> "EOAFLAG".equals(c.getId())).findFirst().orElseThrow().getCellData(t.getSelectionModel().getSelectedItem()),
                t.getColumns().stream().filter(c -> "EOADISP".equals(c.getId())).findFirst().orElseThrow().getCellData(t.getSelectionModel().getSelectedItem()), box.isSelected())));
        // A click on the box writes only the flag. 9952 becomes "1N": IEOAFLAG 1, while CEOADISP
        // keeps its 'N'.
        fx(() -> { box.fire(); return null; });
        assertEquals(List.of(List.of("1N")), query("SELECT CONCAT (IEOAFLAG, CEOADISP) FROM EOA WHERE IEOAID = 9952"));
    }

    @Test void savesTheDayClosingPreferences() throws Exception {
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES ('XXI', 36)");
        Window w = open();
        config(w, "Настройки закрытия дня");
        Window e = window("Настройки закрытия дня");
        // The reserve date defaults to the last day of the month before today. For example, a day
        // in a 31-day month following a 30-day month gives day 30 of that previous month.
        assertEquals(today().minusMonths(1).withDayOfMonth(today().minusMonths(1).lengthOfMonth()), fx(() -> ((JInvCalendar) node(e, "RESERVE_LAST_DAY")).getValue()));
        fx(() -> { ((CheckBox) node(e, "CDCC_PRNNTRM")).setSelected(true); ((CheckBox) node(e, "EOD_RESERVE_WORK_DAY")).setSelected(true); return null; });
        pressDialog(e, true);
        // Waits for the second preference, since both are written by the same save.
        await("saved", () -> { try { return query("SELECT 1 FROM PREF_VAL WHERE CPREFNAME = 'EOD_RESERVE_WORK_DAY'").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // CDCC_PRNNTRM is stored for user XXI and EOD_RESERVE_WORK_DAY for '*'. ORDER BY 1 sorts
        // them by name.
        assertEquals(List.of(List.of("CDCC_PRNNTRM", "XXI", "Y"), List.of("EOD_RESERVE_WORK_DAY", "*", "Y")),
                query("SELECT CPREFNAME, CPREFUSER, CPREFVALUE FROM PREF_VAL WHERE CPREFNAME IN ('CDCC_PRNNTRM', 'EOD_RESERVE_WORK_DAY') ORDER BY 1"));
    }

    @Test void showsWhoHoldsTheDaysLock() throws Exception {
        Window w = open();
        DialogPane none = lockers(w, "никто не держит");
        // (?s) lets the pattern span lines. The group takes the text between the guillemets, which
        // is the lock's name. For example, "x «L» y" yields "L".
        String handle = none.getContentText().replaceAll("(?s).*«(.*)».*", "$1");
        press(none, ButtonType.OK);
        // MySQL GET_LOCK with timeout 0 takes the named lock on the test's own connection, which
        // is then the session the dialog should report.
        query("SELECT GET_LOCK (?, 0)", handle);
        try {
            // CONNECTION_ID returns the id of that same session, which the expected text "Сессия
            // <id>: xxi@" embeds.
            long session = ((Number) query("SELECT CONNECTION_ID ()").get(0).get(0)).longValue();
            press(lockers(w, "Сессия " + session + ": xxi@"), ButtonType.OK);
        } finally {
            // Releasing in finally keeps a failed assertion from leaving the lock held for later
            // tests.
            query("SELECT RELEASE_LOCK (?)", handle);
        }
    }

    @Test void runsAndUndoesAllActionsOfTheClosedDays() throws Exception {
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES ('XXI', 146), ('XXI', 147)");
        // Lowercase 'x' is the state before running. Running is expected to turn it to 'X', and
        // undoing to turn it back.
        update("UPDATE V_EOD SET CEOASTAT_B = 'x' WHERE IEOAID IN (9951, 9952)");
        // Two moves back select the earlier of the two closed days.
        Window w = open("ACTION_DATE_BACK", "ACTION_DATE_BACK");
        for (String b : List.of("DO_ALL_BUTTON", "UNDO_ALL_BUTTON")) {
            later(() -> ((Button) node(w, b)).fire());
            press(dialog("Подтверждение"), ButtonType.YES);
            String op = b.startsWith("DO") ? "I" : "D";
            // both shown actions, on both closed days (two and one days back)
            await("all " + op, () -> { try { return query("SELECT 1 FROM AU_EOD WHERE IEODID IN (9951, 9952) AND CAUDOPERATION = ?", op).size() == 4 ? 1 : null; } catch (Exception ex) { throw new IllegalStateException(ex); } });
            // DATEDIFF from today gives 1 or 2 days back. Each action must be audited on both
            // days, for example "9951:1" and "9951:2".
            assertEquals(List.of(List.of("9951:1"), List.of("9951:2"), List.of("9952:1"), List.of("9952:2")),
                    query("SELECT CONCAT (IEODID, ':', DATEDIFF (?, DEODDATE)) FROM AU_EOD WHERE CAUDOPERATION = ? ORDER BY 1", today, op));
            // BINARY makes the comparison case-sensitive, so 'X' after doing and 'x' after undoing
            // are told apart. Both actions must match.
            assertEquals(2, query("SELECT 1 FROM V_EOD WHERE IEOAID IN (9951, 9952) AND CEOASTAT_B = BINARY ?", op.equals("I") ? "X" : "x").size());
        }
    }

    /** Fires the print button (the one of the list's filter bar, or of the window with the text) and gives the report handed over. */
    private static java.util.Map<String, String> print(Window w, TableView<?> list, String text, java.nio.file.Path dir) throws Exception {
        // Points the report stub at dir, where the handed-over report is written.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        // Without a list, the button is found by its text anywhere in w's scene. With a list, w is
        // not used, and the JInvButtonPrint of the table's filter toolbar is fired instead.
        later(() -> (list == null ? w.getScene().getRoot().lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText()))
                : ((ru.dorrara.fx.form.controls.JInvTable<?>) list).getFilterToolbar().getItems().stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonPrint))
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        // The result is read back from dir. The tests look up its NAME and P2_n entries.
        return report(dir, java.util.Set.of());
    }

    @Test void showsTheLogOfAnActionByLevel(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // Two log rows for today, one error and one info, and one info row for the day before,
        // which must not show.
        update("INSERT INTO EODD_LOG (IEODID, DEODDATE, CEODDEFINT, CLEVEL, CMESSAGE) VALUES (9952, ?, 'TEST_A', 'E', 'test: ошибка'),"
                + " (9952, ?, 'TEST_A', 'I', 'test: сделано'), (9952, ? - INTERVAL 1 DAY, 'TEST_A', 'I', 'test: вчера')", today, today, today);
        Window w = open();
        menu(w, 9952L, null, "SHOW_LOG");
        Window l = window("Протокол «test: первое» за " + today());
        TableView<PEodLog> t = (TableView<PEodLog>) node(l, "EOD_LOG");
        // 2 counts today's rows only.
        await("the day's log", () -> t.getItems().size() == 2);
        // Level E narrows the list to the error row.
        fx(() -> { ((ComboBox<String>) node(l, "MESSAGE_LEVEL")).setValue("E"); return null; });
        await("the errors", () -> t.getItems().size() == 1 && "test: ошибка".equals(t.getItems().get(0).getCMESSAGE()));
        java.util.Map<String, String> r = print(l, t, null, dir);
        // Report 300002 receives the action id, the day and the chosen level.
        assertEquals(List.of("300002", "9952", String.valueOf(today()), "E"), List.of(r.get("NAME"), r.get("P2_1"), r.get("P2_2"), r.get("P2_3")));
    }

    @Test void runsOneActionOfTheDay() throws Exception {
        // Both chapters B and V start lowercase, not yet run.
        update("UPDATE V_EOD SET CEOASTAT_B = 'x', CEOASTAT_V = 'x' WHERE IEOAID = 9952");
        Window w = open();
        menu(w, 9952L, null, "EXEC_ACTION_CREATE");
        press(dialog("Подтверждение"), ButtonType.YES);
        // Running the action turns both chapters to 'X' and leaves CEOASTAT_S NULL.
        await("run", () -> { try { return query("SELECT 1 FROM V_EOD WHERE IEOAID = 9952 AND CEOASTAT_B = 'X' AND CEOASTAT_V = 'X' AND CEOASTAT_S IS NULL").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // One insert audit row per chapter, today, sorted by chapter.
        assertEquals(List.of(List.of("B", "I"), List.of("V", "I")), query("SELECT CEODCHAPTER, CAUDOPERATION FROM AU_EOD WHERE IEODID = 9952 AND DEODDATE = ? ORDER BY 1", today));
    }

    @Test void listsTheAuditOfTheChosenDay() throws Exception {
        // An insert audited today and a delete audited the day before. Only the first belongs to
        // the chosen day.
        update("INSERT INTO AU_EOD (IDSMR, IEODID, DEODDATE, CEODCHAPTER, CAUDOPERATION, DAUDDATE, CAUDUSER) VALUES"
                + " ('1', 9952, ?, 'B', 'I', SYSDATE, 'XXI'), ('1', 9952, ? - INTERVAL 1 DAY, 'B', 'D', SYSDATE, 'XXI')", today, today);
        Window w = open();
        // The audit button is found by its tooltip text.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Аудит закрытия дня".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        TableView<PAuEod> t = (TableView<PAuEod>) node(window("Аудит закрытия дня"), "AU_EOD");
        await("the day's audit", () -> t.getItems().stream().anyMatch(a -> a.getIEODID() == 9952L));
        // Only the 'I' row of today is expected for 9952.
        assertEquals(List.of("I"), fx(() -> t.getItems().stream().filter(a -> a.getIEODID() == 9952L).map(PAuEod::getCAUDOPERATION).collect(Collectors.toList())));
    }

    /**
     * Each print writes one file into reports, so the file count tells when each report is done.
     */
    @Test void printsTheDaysActionsAndTheRedBalances(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        Window w = open();
        config(w, "Печать процедур");
        await("report", () -> reports.toFile().list().length == 1);
        config(w, "Печать счетов с красным сальдо");
        await("reports", () -> reports.toFile().list().length == 2);
        String all = "";
        for (java.io.File f : reports.toFile().listFiles())
            all += java.nio.file.Files.readString(f.toPath());
        // The reports carry dates as dd.MM.yyyy.
        java.time.format.DateTimeFormatter d = java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy");
        // The actions report has R_DATE set to today, while the red-balance report has P_DATE set
        // to the day after. all is passed as the message so a failure shows the reports' text.
        assertEquals(true, all.contains("NAME=actions\n") && all.contains("R_DATE=" + today().format(d))
                && all.contains("NAME=acc_red\n") && all.contains("P_DATE=" + today().plusDays(1).format(d)), all);
    }

    /** Another branch chosen: the day's information is read again for it (the actions' list has no branch), and the red balances are printed for that branch. */
    @Test void changesTheBranchAndPrintsItsRedBalances(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        // secondBranch is called before the form opens, so the branch change below has a branch
        // "2" to choose.
        secondBranch();
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        Window w = open();
        PVEod before = fx(() -> table(w).getItems().stream().filter(a -> a.getIEOAID() == 9951L).findFirst().orElse(null));
        changeBranch(w, "2");
        // The reload is told apart by a new 9951 row object, as in open.
        await("the actions read again", () -> table(w).getItems().stream().anyMatch(a -> a.getIEOAID() == 9951L && a != before));
        config(w, "Печать счетов с красным сальдо");
        await("report", () -> reports.toFile().list().length == 1);
        // The red-balance report is expected to carry the chosen branch as P_IDSMR=2.
        assertEquals(true, java.nio.file.Files.readString(reports.toFile().listFiles()[0].toPath()).contains("P_IDSMR=2\n"));
    }

    /** Fires the item of the list's context menu asked on the action's row (on its cell of the column, where one is named). */
    private static void menu(Window w, long id, String column, String item) throws Exception {
        // Fails at once if the action is not in the list.
        PVEod r = fx(() -> table(w).getItems().stream().filter(a -> a.getIEOAID() == id).findFirst().orElseThrow());
        // The row is selected first so the menu item acts on that action.
        fx(() -> { table(w).getSelectionModel().select(r); return null; });
        // With a column named, waits for the rendered cell of that row in the column with that id.
        Node cell = column == null ? null : await("the cell", () -> table(w).lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .filter(c -> c.getTableRow() != null && c.getTableRow().getItem() == r && column.equals(c.getTableColumn().getId())).findFirst().orElse(null));
        later(() -> {
            // With no cell, the request is flagged as keyboard-triggered and has no pick result.
            // With a cell, a PickResult on it tells the form which column was clicked.
            table(w).fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, cell == null, cell == null ? null : new PickResult(cell, 0, 0)));
            // The popup is hidden right away and is not left open. Its items can still be fired.
            table(w).getContextMenu().hide();
            // The item is found by id after the request, so it reflects the row and cell just
            // asked on.
            table(w).getContextMenu().getItems().stream().filter(i -> item.equals(i.getId())).findFirst().orElseThrow().fire();
        });
    }

    @Test void showsTheAuditedAccountsOfADynamicStep(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // 'Y' makes 9951 dynamic. Its chapter B state holds 'X1'.
        update("UPDATE V_EOD SET CEOADYNAMIC = 'Y', CEOASTAT_B = 'X1' WHERE IEOAID = 9951");
        // ID_NUM joins action, yyyymmdd day and chapter. Only the first row is today's. The
        // second, dated the day before, must not show.
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CTABLE, ID_NUM, ID_ANUM) VALUES (990051, SYSDATE, 'EOD_DYNAMIC', CONCAT ('9951/', DATE_FORMAT (?, '%Y%m%d'), '/B'), '40702810000000099051/RUR'),"
                + " (990052, SYSDATE, 'EOD_DYNAMIC', CONCAT ('9951/', DATE_FORMAT (? - INTERVAL 1 DAY, '%Y%m%d'), '/B'), '40702810000000099052/RUR')", today, today);
        Window w = open();
        menu(w, 9951L, "CEOASTAT_B", "SHOW_LOG");
        // The title names the action, today and chapter B.
        TableView<PEodLogD> t = (TableView<PEodLogD>) node(window("Протокол «test: второе» за " + today() + ", раздел B"), "AU_ACTION");
        await("the step's accounts", () -> t.getItems().size() == 1);
        assertEquals("40702810000000099051", fx(() -> t.getItems().get(0).getCACC()));
        // The print button is taken from the table's toolbar, so no window is needed.
        java.util.Map<String, String> r = print(null, t, null, dir);
        assertEquals(List.of("300006", "9951", String.valueOf(today()), "B"), List.of(r.get("NAME"), r.get("P2_1"), r.get("P2_2"), r.get("P2_3")));
    }

    @Test void printsTheInterimBalanceOfTheWorkingDay(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        java.util.Map<String, String> r = print(open(), null, "Печать ИВР", dir);
        // Report 300003 is given today as both P2_1 and P2_2.
        assertEquals(List.of("300003", String.valueOf(today()), String.valueOf(today())), List.of(r.get("NAME"), r.get("P2_1"), r.get("P2_2")));
    }

    @Test void recalculatesTheDynamicActionOverTheChosenAccounts() throws Exception {
        update("UPDATE V_EOD SET CEOADYNAMIC = 'Y', CEOASTAT_B = 'x' WHERE IEOAID = 9951");
        // The accounts are read before the form opens, as "account/currency". Their count and
        // values are what the recalculation is expected to cover.
        List<List<Object>> accounts = query("SELECT CONCAT (CACCACC, '/', CACCCUR) FROM XACC ORDER BY 1");
        Window w = open();
        later(() -> ((Button) node(w, "RECALC")).fire());
        // the account group: every account shown is taken
        Window g = window("Группа счетов");
        await("the accounts", () -> ((TableView<?>) node(g, "XACC")).getItems().size() == accounts.size() ? 1 : null);
        pressDialog(g, true);
        // The state is expected to record the number of accounts, for example "X5" for five
        // accounts.
        await("recalculated", () -> { try { return query("SELECT 1 FROM V_EOD WHERE IEOAID = 9951 AND CEOASTAT_B = ?", "X" + accounts.size()).isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // Each account must be audited under today's chapter B key of 9951, in the same sort order
        // as the list read at the start.
        assertEquals(accounts, query("SELECT ID_ANUM FROM V_AU_ACTION WHERE ID_NUM = CONCAT ('9951/', DATE_FORMAT (?, '%Y%m%d'), '/B') ORDER BY 1", today));
    }

    @Test void runsAChapterForAnAccountGroupOfTheOpenAccounts() throws Exception {
        // CEOAPARTLY 'Y' lets chapter V run for an account group.
        update("UPDATE V_EOD SET CEOAPARTLY = 'Y', CEOASTAT_V = 'x' WHERE IEOAID = 9952");
        // Three accounts in the current branch, or '1' when no branch is set. The third closed the
        // day before.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, DACCCLOSE) SELECT NVL (XXI_CONTEXT.Get_IDSmr (), '1'), a, 'RUR', d FROM (SELECT '99520000000000000001' AS a, NULL AS d"
                + " FROM DUAL UNION ALL SELECT '99520000000000000002', NULL FROM DUAL UNION ALL SELECT '99520000000000000003', ? - INTERVAL 1 DAY FROM DUAL) x", today);
        Window w = open();
        menu(w, 9952L, "CEOASTAT_V", "EXEC_PARTLY_CHAPTER_ACTION_CREATE");
        // the group offers the open accounts only (EOD_BATCH.ForAccGrp, read through TABLE ()), all taken
        Window g = window("Группа счетов");
        // Counts accounts whose close date is missing or not before today. In the seeded set, only
        // the account closed the day before is left out.
        long open = ((Number) query("SELECT COUNT(*) FROM XACC WHERE NVL (DACCCLOSE, ?) >= ?", today, today).get(0).get(0)).longValue();
        await("the accounts", () -> ((TableView<?>) node(g, "XACC")).getItems().size() == open ? 1 : null);
        pressDialog(g, true);
        await("run", () -> { try { return query("SELECT 1 FROM V_EOD WHERE IEOAID = 9952 AND CEOASTAT_V = 'X'").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // Only the two open accounts reach RCA.
        assertEquals(List.of(List.of("99520000000000000001"), List.of("99520000000000000002")), query("SELECT CACCACC FROM RCA WHERE CACCACC LIKE '9952%' ORDER BY 1"));
        // A single insert audit row for chapter V.
        assertEquals(List.of(List.of("V", "I")), query("SELECT CEODCHAPTER, CAUDOPERATION FROM AU_EOD WHERE IEODID = 9952"));
    }

    @Test void undoesOneChapterOfAnAction() throws Exception {
        // Both chapters start as run.
        update("UPDATE V_EOD SET CEOASTAT_B = 'X', CEOASTAT_V = 'X' WHERE IEOAID = 9952");
        Window w = open();
        menu(w, 9952L, "CEOASTAT_V", "EXEC_CHAPTER_ACTION_DELETE");
        press(dialog("Подтверждение"), ButtonType.YES);
        // Undoing chapter V turns it back to 'x' and leaves B at 'X'.
        await("undone", () -> { try { return query("SELECT 1 FROM V_EOD WHERE IEOAID = 9952 AND CEOASTAT_B = 'X' AND CEOASTAT_V = 'x'").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // A single delete audit row for chapter V.
        assertEquals(List.of(List.of("V", "D")), query("SELECT CEODCHAPTER, CAUDOPERATION FROM AU_EOD WHERE IEODID = 9952"));
    }

    @Test void showsThePostingOfAStep() throws Exception {
        // Chapter B's state is 'T' followed by the number of document 990777, which the posting
        // window is expected to list.
        update("UPDATE V_EOD SET CEOASTAT_B = 'T990777' WHERE IEOAID = 9951");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, ITRNTYPE, MTRNSUM, CTRNPURP) VALUES (990777, 0, 1, 10, 'test: проводка шага')");
        Window w = open();
        menu(w, 9951L, "CEOASTAT_B", "SHOW_DOC");
        // Any window whose TABLE node lists document 990777 passes.
        await("the posting", () -> Window.getWindows().stream().map(x -> node(x, "TABLE")).filter(t -> t instanceof TableView)
                .anyMatch(t -> ((TableView<?>) t).getItems().stream().anyMatch(r -> r instanceof PTable && Long.valueOf(990777).equals(((PTable) r).getITRNNUM()))));
    }

    /**
     * Fires the button whose tooltip names the operating day and waits for the dialog with the
     * given text.
     */
    private static DialogPane lockers(Window w, String text) throws Exception {
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Операционный день".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        return dialog(text);
    }

    /** Fires the item of a menu button of the form (shown, as a user opens it). */
    private static void config(Window w, String item) {
        // Only the menu button that holds an item with that text is used. If no menu button has
        // it, ifPresent does nothing and no error is raised.
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(b -> (MenuButton) b)
                .filter(b -> b.getItems().stream().anyMatch(i -> item.equals(i.getText()))).findFirst().ifPresent(b -> {
                    // Shown first so the item fires from an open menu, then hidden again.
                    b.show();
                    b.getItems().stream().filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire();
                    b.hide();
                }));
    }

    /**
     * Waits for the row to be loaded, then selects it on the FX thread.
     */
    private static void select(TableView<PEoa> t, long id) throws Exception {
        PEoa r = await("action " + id, () -> t.getItems().stream().filter(a -> a.getIEOAID() == id).findFirst().orElse(null));
        fx(() -> { t.getSelectionModel().select(r); return null; });
    }
}
