package ru.dorrara.fxpdoc.cdcc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fxpdoc.FxTest;

/** Day closing: the shown actions of the chosen day, opening the day before the current one again. */
@SuppressWarnings("unchecked")
class PCdccMainTest extends FxTest {

    private static Object today;

    @BeforeEach void rows() throws Exception {
        today = query("SELECT UTIL.\"Current_Date\" () FROM DUAL").get(0).get(0);
        // the two days before the current one are closed; 9951 and 9952 are shown, 9953 is not
        update("INSERT INTO ODB_DAY (DODBDAY, CODBSTATE) VALUES (? - INTERVAL 1 DAY, 'C'), (? - INTERVAL 2 DAY, 'C')", today, today);
        update("INSERT INTO V_EOD (IEOAID, IEOAPRIO, CEOADEFINT, CEOADISP, CEOANAME, CEOAPARTLY, CEOADYNAMIC) VALUES"
                + " (9951, 2, 'TEST_B', 'Y', 'test: второе', 'N', 'N'), (9952, 1, 'TEST_A', 'Y', 'test: первое', 'N', 'N'), (9953, 3, 'TEST_C', 'N', 'test: скрытое', 'N', 'N')");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_EOD WHERE IEOAID BETWEEN 9951 AND 9953");
        update("DELETE FROM EOA WHERE IEOAID BETWEEN 9951 AND 9953");
        update("DELETE FROM EOA_ALL_ACT WHERE IEOAID BETWEEN 9951 AND 9953");
        update("DELETE FROM ODB_ACTION_USER WHERE CUSER = 'XXI' AND IACTNUM = 36");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME IN ('CDCC_PRNNTRM', 'EOD_RESERVE_WORK_DAY')");
        update("DELETE FROM ODB_DAY WHERE DODBDAY IN (? - INTERVAL 1 DAY, ? - INTERVAL 2 DAY, ? + INTERVAL 1 DAY)", today, today, today);
        update("UPDATE ODB_DAY SET CODBSTATE = 'O' WHERE DODBDAY = ?", today);
    }

    @SuppressWarnings("unchecked")
    private static TableView<PVEod> table(Window w) {
        return (TableView<PVEod>) node(w, "V_EOD");
    }

    /** Opens the form and moves its date by the buttons given; the actions are read for the date. */
    private static Window open(String... moves) throws Exception {
        start(new PCdccMain());
        Window w = window("Закрытие дня");
        for (String m : moves) {
            // the day's information read again, then the actions (new rows)
            PVEod before = fx(() -> table(w).getItems().stream().filter(a -> a.getIEOAID() == 9951L).findFirst().orElse(null));
            later(() -> ((Button) node(w, m)).fire());
            await("the actions", () -> table(w).getItems().stream().anyMatch(a -> a.getIEOAID() == 9951L && a != before));
        }
        return w;
    }

    private static Object state(int daysBack) throws Exception {
        return query("SELECT CODBSTATE FROM ODB_DAY WHERE DODBDAY = ? - INTERVAL " + daysBack + " DAY", today).get(0).get(0);
    }

    @Test void listsTheDaysActionsByPriority() throws Exception {
        Window w = open("ACTION_DATE_BACK");
        assertEquals(List.of(9952L, 9951L), fx(() -> column(table(w), PVEod::getIEOAID).stream().filter(n -> n > 9950 && n < 9954).collect(Collectors.toList())));
    }

    @Test void opensTheDayBeforeTheCurrentOne() throws Exception {
        Window w = open("ACTION_DATE_BACK", "ACTION_DATE_FORWARD");
        later(() -> ((Button) node(w, "OPEN_DAY")).fire());
        press(dialog("Подтверждение"), ButtonType.YES);
        await("opened", () -> { try { return "O".equals(state(1)); } catch (Exception ex) { throw new IllegalStateException(ex); } });
        assertEquals("C", state(2));
    }

    @Test void closesTheCurrentDayAndOpensTheNext() throws Exception {
        Window w = open("ACTION_DATE_BACK", "ACTION_DATE_FORWARD");
        PVEod before = fx(() -> table(w).getItems().stream().filter(a -> a.getIEOAID() == 9951L).findFirst().orElse(null));
        later(() -> ((Button) node(w, "NEXT_DAY")).fire());
        press(dialog("Подтверждение"), ButtonType.YES);
        // the chain ends with the form read again
        await("refreshed", () -> table(w).getItems().stream().anyMatch(a -> a.getIEOAID() == 9951L && a != before));
        assertEquals(List.of("C", "O"), List.of(state(0), state(-1)));
    }

    @Test void refusesToOpenADayFromAnotherDate() throws Exception {
        Window w = open("ACTION_DATE_BACK");
        later(() -> ((Button) node(w, "OPEN_DAY")).fire());
        press(dialog("Подтверждение"), ButtonType.YES);
        press(dialog("Ошибка"), ButtonType.OK);
        assertEquals("C", state(1));
        assertEquals("C", state(2));
    }

    @Test void addsAndRemovesActionsOfTheList() throws Exception {
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES ('XXI', 36)");
        update("INSERT INTO EOA_ALL_ACT (IEOAID, CEOADEFINT, CEOANAME, CEOADYNAMIC) VALUES (9951, 'TEST_A', 'test: A', 'N'), (9952, 'TEST_B', 'test: B', 'N'), (9953, 'TEST_C', 'test: C', 'N')");
        update("INSERT INTO EOA (IEOAID, IEOAPRIO, IEOAFLAG, CEOADISP, CEOANAME, CEOADEFINT, CEOADYNAMIC) VALUES (9951, 1, 1, 'Y', 'test: A', 'TEST_A', 'N'), (9952, 2, 1, 'Y', 'test: B', 'TEST_B', 'N')");
        Window w = open();
        config(w, "Настройка списка процедур");
        Window e = window("Список процедур закрытия дня");
        TableView<PEoa> t = (TableView<PEoa>) node(e, "EOA");
        select(t, 9952L);
        later(() -> ((Button) node(e, "CREATE")).fire());
        DialogPane list = dialog("");
        await("the known actions", () -> list.getContent() instanceof TableView && !((TableView<?>) list.getContent()).getItems().isEmpty());
        fx(() -> { ((TableView<?>) list.getContent()).getSelectionModel().select(0); return null; });
        press(list, ButtonType.OK);
        await("added", () -> t.getItems().stream().anyMatch(a -> a.getIEOAID() == 9953L));
        select(t, 9951L);
        later(() -> ((Button) node(e, "DELETE")).fire());
        press(dialog("Удалить процедуру"), ButtonType.YES);
        await("removed", () -> t.getItems().stream().noneMatch(a -> a.getIEOAID() == 9951L) ? 1 : null);
        assertEquals(List.of(List.of("9953:1"), List.of("9952:2")), query("SELECT CONCAT (IEOAID, ':', IEOAPRIO) FROM EOA WHERE IEOAID BETWEEN 9951 AND 9953 ORDER BY IEOAPRIO"));
    }

    @Test void savesTheDayClosingPreferences() throws Exception {
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES ('XXI', 36)");
        Window w = open();
        config(w, "Настройки закрытия дня");
        Window e = window("Настройки закрытия дня");
        assertEquals(today().minusMonths(1).withDayOfMonth(today().minusMonths(1).lengthOfMonth()), fx(() -> ((JInvCalendar) node(e, "RESERVE_LAST_DAY")).getValue()));
        fx(() -> { ((CheckBox) node(e, "CDCC_PRNNTRM")).setSelected(true); ((CheckBox) node(e, "EOD_RESERVE_WORK_DAY")).setSelected(true); return null; });
        pressDialog(e, true);
        await("saved", () -> { try { return query("SELECT 1 FROM PREF_VAL WHERE CPREFNAME = 'EOD_RESERVE_WORK_DAY'").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        assertEquals(List.of(List.of("CDCC_PRNNTRM", "XXI", "Y"), List.of("EOD_RESERVE_WORK_DAY", "*", "Y")),
                query("SELECT CPREFNAME, CPREFUSER, CPREFVALUE FROM PREF_VAL WHERE CPREFNAME IN ('CDCC_PRNNTRM', 'EOD_RESERVE_WORK_DAY') ORDER BY 1"));
    }

    private static void config(Window w, String item) {
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().flatMap(b -> ((MenuButton) b).getItems().stream())
                .filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire());
    }

    private static void select(TableView<PEoa> t, long id) throws Exception {
        PEoa r = await("action " + id, () -> t.getItems().stream().filter(a -> a.getIEOAID() == id).findFirst().orElse(null));
        fx(() -> { t.getSelectionModel().select(r); return null; });
    }
}
