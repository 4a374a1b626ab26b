/*
 * Tests the list of institution types that PFogMain.showViewFoa opens, checking every step against
 * FOA. rows() grants right 538 to the current database user and seeds type Q1. The test then
 * creates Q2 and views, edits and deletes it, while clear() removes both ids and the grant.
 */
package ru.dorrara.fxpdoc.fog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.FxTest;

/** The types of financial institutions of the bank program (PFogMain.showViewFoa): list, create, view, edit, delete. */
class PFogFoaTest extends FxTest {

    @BeforeEach void rows() throws Exception {
        clear();
        // The user is the upper-cased part of USER() before '@', so 'tester@localhost' is stored
        // as 'TESTER'.
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES (UPPER (SUBSTRING_INDEX (USER (), '@', 1)), 538)");
        update("INSERT INTO FOA (CFOAID, CFOASHORT_NAME, CFOANAME) VALUES ('Q1', 'ТБ', 'test: Тестовый банк')");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM FOA WHERE CFOAID IN ('Q1', 'Q2')");
        update("DELETE FROM ODB_ACTION_USER WHERE IACTNUM = 538");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PFoa> table(Window w) {
        return (TableView<PFoa>) node(w, "FOA");
    }

    /**
     * Fires the action through later and returns the new showing window with a #CFOANAME field,
     * other than the list itself.
     */
    private static Window form(Window w, String action) throws Exception {
        later(() -> ((Button) node(w, action)).fire());
        return await("type form", () -> Window.getWindows().stream()
                .filter(x -> x != w && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#CFOANAME") != null).findFirst().orElse(null));
    }

    private static void select(Window w, String id) throws Exception {
        // Waits until the row with that id is listed and selects it inside the await, so the call
        // also serves as the wait for a created row to appear.
        await("row " + id, () -> table(w).getItems().stream().filter(r -> id.equals(r.getCFOAID())).peek(table(w).getSelectionModel()::select).findFirst().orElse(null));
    }

    private static void type(Window f, String field, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(f, field)).setText(text);
            return null;
        });
    }

    @Test void listsCreatesViewsEditsAndDeletesAType() throws Exception {
        start(new PFogMain());
        // Windows open before the call, so only the new list window is taken.
        Set<Window> before = Set.copyOf(fx(Window::getWindows));
        later(() -> PFogMain.showViewFoa(new ViewContext(null), null, new HashMap<>()));
        Window w = await("types", () -> Window.getWindows().stream()
                .filter(x -> !before.contains(x) && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#FOA") != null).findFirst().orElse(null));
        select(w, "Q1");

        Window f = form(w, "CREATE");
        // The id can be typed when creating, while the update form below must show it read-only.
        assertTrue(fx(() -> ((TextInputControl) node(f, "CFOAID")).isEditable()));
        type(f, "CFOAID", "Q2");
        type(f, "CFOASHORT_NAME", "НКО");
        type(f, "CFOANAME", "test: Небанковская");
        pressDialog(f, true);
        select(w, "Q2");
        assertEquals(List.of(List.of("НКО", "test: Небанковская")), query("SELECT CFOASHORT_NAME, CFOANAME FROM FOA WHERE CFOAID = 'Q2'"));

        Window v = form(w, "VIEW");
        assertEquals("test: Небанковская", fx(() -> ((TextInputControl) node(v, "CFOANAME")).getText()));
        pressDialog(v, true);
        await("view closed", () -> !v.isShowing());

        select(w, "Q2");
        Window u = form(w, "UPDATE");
        assertFalse(fx(() -> ((TextInputControl) node(u, "CFOAID")).isEditable()));
        type(u, "CFOANAME", "test: Небанковская-2");
        pressDialog(u, true);
        await("edited", () -> !u.isShowing());
        assertEquals(List.of(List.of("test: Небанковская-2")), query("SELECT CFOANAME FROM FOA WHERE CFOAID = 'Q2'"));

        select(w, "Q2");
        pressDialog(form(w, "DELETE"), true);
        await("deleted", () -> table(w).getItems().stream().noneMatch(r -> "Q2".equals(r.getCFOAID())));
        assertTrue(query("SELECT 1 FROM FOA WHERE CFOAID = 'Q2'").isEmpty());
    }
}
