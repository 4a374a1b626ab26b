package ru.dorrara.fxpdoc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;

/** The daily commissions ledger: its statements, the unpaid ones while "show paid" is off; deleting one. */
class PDcXVedMainTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DC_XVEDACC WHERE IDVED BETWEEN 9931 AND 9932");
        update("DELETE FROM DC_XVED WHERE ID BETWEEN 9931 AND 9932");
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
        await("the statement", () -> table(w).getItems().stream().filter(d -> d.getID() == 9931L).findFirst().map(d -> { table(w).getSelectionModel().select(d); return d; }).orElse(null));
        later(() -> ((Button) node(w, "DELETE")).fire());
        press(dialog("Подтверждение"), ButtonType.YES);
        press(dialog("Удалено ведомостей: 1"), ButtonType.OK);
        assertEquals(List.of(), query("SELECT ID FROM DC_XVED WHERE ID = 9931 UNION ALL SELECT ID FROM DC_XVEDACC WHERE IDVED = 9931"));
    }

    @Test void listsTheUnpaidStatements() throws Exception {
        // 9931 is paid in part, 9932 in full
        update("INSERT INTO DC_XVED (ID, DTRAN, IDTARGROUP, NDOC, MSUMM, MOPL) VALUES (9931, SYSDATE, 1, 2, 300, 100)");
        update("INSERT INTO DC_XVED (ID, DTRAN, IDTARGROUP, NDOC, MSUMM, MOPL) VALUES (9932, SYSDATE, 1, 1, 200, 200)");
        start(new PDcXVedMain());
        Window w = window("Расчет дневных комиссий");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the unpaid statement", () -> table(w).getItems().stream().anyMatch(d -> d.getID() == 9931L));
        List<Long> shown = fx(() -> column(table(w), PDcXVed::getID).stream().filter(n -> n > 9930 && n < 9933).collect(Collectors.toList()));
        assertEquals(List.of(9931L), shown);
    }
}
