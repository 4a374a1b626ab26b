/*
 * Tests editing a Savings Bank settlement participant (FSB row 900011) against a one-row current
 * BIC directory. The setup seeds both tables, and clear removes them by the same keys before and
 * after each test. edit() opens the FSB list, selects the seeded row and opens its editor. Each
 * test then sets a field, presses OK, answers the refusal dialog if there is one, and checks the
 * stored column with a query.
 */
package ru.dorrara.fxpdoc.fsb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

/** A participant of the Savings Bank's settlements takes its bank's BIC from the current BIC directory. */
class PFsbMainTest extends FxTest {

    /**
     * clear runs first so that leftovers from an interrupted run cannot collide with these
     * inserts. The FSB row starts with no CFSBMFO8 and IFSBKT_TRB 1, which the assertions later
     * compare against.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO FSB (IFSBCODE, CFSBNAME, IFSBOSB_NUM, IFSBKT_TRB, IFSBKT_OSB) VALUES (900011, 'ОСБ тест БИК', 12, 1, 2)");
        // 049990011 is the BIC the first test expects to be accepted. 049990019, typed first,
        // differs only in its last digit and has no directory row.
        update("INSERT INTO FOG_CURRENT (CBIC, CNAMEP, CPTTYPE, CPTTYPEKIND, CXCHTYPE, CSRVCS02, CSRVCS05, CSRVCS07, CUID) "
                + "VALUES ('049990011', 'test: Сбербанк тест', '20', 1, '1', '1', '1', '1', '4999000011')");
    }

    /**
     * Deletes only by the two keys the setup inserts, so it works whether or not the rows exist.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM FSB WHERE IFSBCODE = 900011");
        update("DELETE FROM FOG_CURRENT WHERE CBIC = '049990011'");
    }

    @SuppressWarnings("unchecked")
    private static Window edit() throws Exception {
        start(new PFsbMain());
        Window w = await("fsb window", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#tbFSB") != null).findFirst().orElse(null));
        TableView<PFsb> t = (TableView<PFsb>) node(w, "tbFSB");
        await("test row", () -> t.getItems().stream().anyMatch(r -> r.getIFSBCODE() == 900011L));
        fx(() -> {
            t.getItems().stream().filter(r -> r.getIFSBCODE() == 900011L).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        later(() -> ((Button) node(w, "UPDATE")).fire());
        // The x != w condition keeps the list window itself from matching, in case it holds a
        // CFSBMFO8 node.
        return await("editor", () -> Window.getWindows().stream()
                .filter(x -> x != w && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#CFSBMFO8") != null).findFirst().orElse(null));
    }

    private static void type(Window f, String text) throws Exception {
        type(f, "CFSBMFO8", text);
    }

    private static void type(Window f, String field, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(f, field)).setText(text);
            return null;
        });
    }

    /**
     * A BIC missing from the directory must be refused with a message, leaving the form open and
     * the column NULL. The directory BIC must close the form and be stored.
     */
    @Test void aBicOfTheDirectoryIsSavedAndOneOutsideItRefused() throws Exception {
        Window f = edit();
        type(f, "049990019");
        pressDialog(f, true);
        press(dialog("«049990019» не найдено в списке"), ButtonType.OK);
        assertTrue(fx(f::isShowing), "the form stays open");
        // One row whose single column is NULL: the refused BIC was not written.
        assertEquals(List.of(java.util.Collections.singletonList(null)), query("SELECT CFSBMFO8 FROM FSB WHERE IFSBCODE = 900011"));

        type(f, "049990011");
        pressDialog(f, true);
        // The closing form shows that the save went through, so the table is queried only after it
        // closes.
        await("saved", () -> !f.isShowing());
        assertEquals(List.of(List.of("049990011")), query("SELECT CFSBMFO8 FROM FSB WHERE IFSBCODE = 900011"));
    }

    @Test void aTerritorialBankNumberOutOfItsRangeIsRefused() throws Exception {
        Window f = edit();
        type(f, "IFSBKT_TRB", "150");
        pressDialog(f, true);
        press(dialog("Значение должно быть от 0 до 99"), ButtonType.OK);
        assertTrue(fx(f::isShowing), "the form stays open");
        // 150 lies outside 0..99, so the value from setup, 1, must remain. The CAST makes the
        // stored number compare as the string "1".
        assertEquals(List.of(List.of("1")), query("SELECT CAST(IFSBKT_TRB AS CHAR) FROM FSB WHERE IFSBCODE = 900011"));
    }
}
