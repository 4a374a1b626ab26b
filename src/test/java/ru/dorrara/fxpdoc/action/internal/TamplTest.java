/*
 * Drives the special memorial order window through its template actions against the database. One
 * test fills the order and saves it as a template under a new description. It then checks the
 * stored row and loads the template back into emptied fields. The other test deletes a template
 * from the load list with the Delete key. Both tests touch only rows whose description starts with
 * "test:", and clear removes those before and after each test.
 */
package ru.dorrara.fxpdoc.action.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.action.PTamplBase;
import ru.dorrara.fxpdoc.inb_c_i.PTrnMain;

/** Document templates (ActionTamplSave/ActionTamplLoad) of the special memorial order (inb_c_i.PTrnMain). */
class TamplTest extends FxTest {

    /**
     * Payer and recipient accounts: the saved row must hold them in CTAMPLPAYACC and CTAMPLRECACC,
     * and loading must put them back into the order.
     */
    private static final String ACCD = "40702810500009000071", ACCC = "40702810500009000072";

    /**
     * Runs both before and after each test, and the LIKE pattern limits the delete to the rows the
     * tests create.
     */
    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM TAMPL_T WHERE CTAMPLDESCRIP LIKE 'test:%'");
    }

    /**
     * Sets the text of the input with the given id on the FX thread; the load test passes null
     * here to empty the order's fields.
     */
    static void set(Window w, String id, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(w, id)).setText(text);
            return null;
        });
    }

    /**
     * Fires the first button whose tooltip text equals the given one; buttons without a tooltip
     * are skipped, and orElseThrow fails the test when none matches.
     */
    static void click(Window w, String tooltip) {
        later(() -> w.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> ((Button) n).getTooltip() != null && tooltip.equals(((Button) n).getTooltip().getText()))
                .map(n -> (Button) n).findFirst().orElseThrow().fire());
    }

    /** Enter in the search field asks for the list. */
    static void search(Window load) throws Exception {
        // Waits until the LOV_SEARCH node holds a text field, then fires an action event on it,
        // which stands for pressing Enter in the search.
        TextField f = await("the search field", () -> (TextField) load.getScene().getRoot().lookup("#LOV_SEARCH").lookup(".text-field"));
        later(() -> f.fireEvent(new ActionEvent()));
    }

    @SuppressWarnings("unchecked")
    @Test void savesTheOrderAsTheUsersTemplateAndLoadsItBack() throws Exception {
        // The order window is started fresh, and the lookup below waits for it by its title.
        start(new PTrnMain());
        Window w = window("Специальный мемориальный ордер");
        set(w, "CTRNACCD", ACCD);
        set(w, "CTRNACCC", ACCC);
        set(w, "CTRNPURP", "test: аренда за март");
        set(w, "CTRNVO", "01");
        // The save dialog starts with the order's purpose as its description, which is checked
        // before it is replaced.
        click(w, "Сохранить шаблон");
        Window save = window("Сохранить шаблон");
        assertEquals("test: аренда за март", fx(() -> ((TextInputControl) node(save, "CTAMPLDESCRIP")).getText()));
        set(save, "CTAMPLDESCRIP", "test: аренда");
        // Confirms the save, then acknowledges with OK the message that names the new description.
        pressDialog(save, true);
        press(dialog("test: аренда"), ButtonType.OK);
        // The stored row is owned by XXI and keeps the order's purpose in CTAMPLPURP, not the
        // description given on saving.
        assertEquals(List.of(List.of("XXI", ACCD, ACCC, "test: аренда за март", "01")),
                query("SELECT CTAMPLOWNER, CTAMPLPAYACC, CTAMPLRECACC, CTAMPLPURP, CTAMPLVO FROM TAMPL_T WHERE CTAMPLDESCRIP = 'test: аренда'"));

        // another user's template is not offered
        update("INSERT INTO TAMPL_T (CTAMPLDESCRIP, CTAMPLOWNER, CTAMPLPAYACC) VALUES ('test: чужой', 'OTHER', '40702810500009000079')");
        set(w, "CTRNACCD", null);
        set(w, "CTRNACCC", null);
        set(w, "CTRNPURP", null);
        set(w, "CTRNVO", null);
        // The order's fields were emptied first, so the values checked after loading can only come
        // from the template.
        click(w, "Загрузить шаблон");
        Window load = window("Загрузить шаблон");
        TableView<PTamplBase> t = (TableView<PTamplBase>) node(load, "TAMPL");
        search(load);
        // Waits for the list to fill, then requires that among test rows only this template is
        // offered, so the OTHER row is left out.
        await("the user's templates", () -> t.getItems().stream().anyMatch(r -> "test: аренда".equals(r.getCTAMPLDESCRIP())));
        assertEquals(List.of("test: аренда"), fx(() -> column(t, PTamplBase::getCTAMPLDESCRIP).stream().filter(d -> d.startsWith("test:")).toList()));
        fx(() -> {
            t.getSelectionModel().select(0);
            return null;
        });
        pressDialog(load, true);
        // Loading is detected through the payer field, after which the other fields are read once
        // each.
        await("loaded", () -> ACCD.equals(((TextInputControl) node(w, "CTRNACCD")).getText()));
        assertEquals(ACCC, fx(() -> ((TextInputControl) node(w, "CTRNACCC")).getText()));
        assertEquals("test: аренда за март", fx(() -> ((TextInputControl) node(w, "CTRNPURP")).getText()));
        assertEquals("01", fx(() -> ((TextInputControl) node(w, "CTRNVO")).getText()));
    }

    @SuppressWarnings("unchecked")
    @Test void theUserDeletesHisTemplate() throws Exception {
        // The template is inserted before the window starts, with owner XXI and ITAMPLTYPE 1, and
        // the search is expected to list it.
        update("INSERT INTO TAMPL_T (CTAMPLDESCRIP, CTAMPLOWNER, ITAMPLTYPE, CTAMPLPAYACC) VALUES ('test: старый', 'XXI', 1, ?)", ACCD);
        start(new PTrnMain());
        Window w = window("Специальный мемориальный ордер");
        click(w, "Загрузить шаблон");
        Window load = window("Загрузить шаблон");
        TableView<PTamplBase> t = (TableView<PTamplBase>) node(load, "TAMPL");
        search(load);
        await("the template", () -> t.getItems().stream().anyMatch(r -> "test: старый".equals(r.getCTAMPLDESCRIP())));
        fx(() -> {
            // Selects the row by its description rather than by index, since other templates may
            // be listed too.
            t.getSelectionModel().select(t.getItems().stream().filter(r -> "test: старый".equals(r.getCTAMPLDESCRIP())).findFirst().orElseThrow());
            return null;
        });
        // A Delete key press on the table asks for confirmation in a dialog that names the
        // template, and YES confirms it.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DELETE, false, false, false, false)));
        press(dialog("test: старый"), ButtonType.YES);
        // Checks both sides: the row leaves the list, and no row with that description remains in
        // TAMPL_T.
        await("deleted", () -> t.getItems().stream().noneMatch(r -> "test: старый".equals(r.getCTAMPLDESCRIP())));
        assertEquals(List.of(), query("SELECT ID FROM TAMPL_T WHERE CTAMPLDESCRIP = 'test: старый'"));
    }
}
