/*
 * Drives the region directory window end to end against the database. rows() seeds region 96 and
 * an ODB_ACTION_USER row for the connected user, and main() opens the directory through
 * PFogMain.showViewRgn. form() fires one of the CREATE, VIEW, UPDATE or DELETE buttons and returns
 * the form window it opens, type() and select() act on that form and the directory inside fx(),
 * and each change is checked twice: in the table through shown() and in RGN through query().
 */
package ru.dorrara.fxpdoc.fog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.FxTest;

/** The region directory of the bank program (PFogMain.showViewRgn): list, create, view, edit, delete. */
class PFogRegionsTest extends FxTest {

    /**
     * clear() runs first so rows with the same keys that were left in the tables are removed
     * before inserting.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        // The user name is USER() cut at the first '@' and upper-cased, so the row is written for
        // the account the test connects as.
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES (UPPER (SUBSTRING_INDEX (USER (), '@', 1)), 538)");
        update("INSERT INTO RGN (IRGNID, CRGNNAME, CRGNCENTER) VALUES (96, 'test: Край', 'Город')");
    }

    @AfterEach void clear() throws Exception {
        // Region 97 is the one the lifecycle test creates; removing it here also covers a test
        // that stopped half-way.
        update("DELETE FROM RGN WHERE IRGNID IN (96, 97)");
        update("DELETE FROM ODB_ACTION_USER WHERE IACTNUM = 538");
    }

    /**
     * Windows already open are recorded first, so the search finds the newly shown directory
     * window, identified by its #tbRGN table, and not an earlier one.
     */
    private Window main() throws Exception {
        start(new PFogMain());
        Set<Window> before = Set.copyOf(fx(Window::getWindows));
        later(() -> PFogMain.showViewRgn(new ViewContext(null), null, new HashMap<>()));
        return await("regions", () -> Window.getWindows().stream()
                .filter(x -> !before.contains(x) && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#tbRGN") != null).findFirst().orElse(null));
    }

    @SuppressWarnings("unchecked")
    private static List<String> shown(Window w) throws Exception {
        // Only names starting with 'test:' are kept, then sorted, so rows already present in RGN
        // do not affect the equality checks.
        return fx(() -> ((TableView<PRgn>) node(w, "tbRGN")).getItems().stream()
                .map(PRgn::getCRGNNAME).filter(s -> s != null && s.startsWith("test:")).sorted().collect(Collectors.toList()));
    }

    /**
     * The form is the first showing window other than the directory whose root holds a #CRGNCENTER
     * text field; the same lookup serves every action button.
     */
    private static Window form(Window main, String action) throws Exception {
        later(() -> ((Button) node(main, action)).fire());
        return await("region form", () -> Window.getWindows().stream()
                .filter(x -> x != main && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#CRGNCENTER") instanceof TextInputControl).findFirst().orElse(null));
    }

    private static void type(Window f, String field, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(f, field)).setText(text);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static void select(Window w, long id) throws Exception {
        fx(() -> {
            TableView<PRgn> t = (TableView<PRgn>) node(w, "tbRGN");
            // If no row has this id, nothing is selected and no error is raised, so the selection
            // stays as it was.
            t.getItems().stream().filter(r -> r.getIRGNID() == id).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
    }

    /**
     * shown() and query() declare Exception, so the Callable is called inside the await condition
     * and any exception it throws is rethrown as IllegalStateException.
     */
    private static void until(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
        await(what, () -> {
            try {
                return c.call();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    @Test void aRegionWithAnExistingCodeIsRefusedAndTheUserToldWhy() throws Exception {
        Window w = main();
        Window f = form(w, "CREATE");
        // Code 96 already exists from rows(), so saving this form must be refused.
        type(f, "IRGNID", "96");
        type(f, "CRGNNAME", "test: Двойник");
        pressDialog(f, true);
        // The error dialog is found by the text it contains and dismissed with OK; afterwards the
        // form is still open and stored row 96 keeps its name.
        press(dialog("Duplicate entry"), javafx.scene.control.ButtonType.OK);
        assertTrue(fx(f::isShowing), "the form stays open");
        assertEquals(List.of(List.of("test: Край")), query("SELECT CRGNNAME FROM RGN WHERE IRGNID = 96"));
    }

    @Test void listsCreatesViewsEditsAndDeletesARegion() throws Exception {
        Window w = main();
        assertEquals(List.of("test: Край"), shown(w));

        Window f = form(w, "CREATE");
        type(f, "IRGNID", "97");
        type(f, "CRGNNAME", "test: Область");
        type(f, "CRGNCENTER", "Центр");
        pressDialog(f, true);
        // The table is polled with until rather than checked once, since the new row need not be
        // there the moment the form is confirmed.
        until("new region shown", () -> shown(w).contains("test: Область"));
        assertEquals(List.of(List.of("test: Область", "Центр")), query("SELECT CRGNNAME, CRGNCENTER FROM RGN WHERE IRGNID = 97"));

        // Row 97 is selected again before each action so that VIEW, UPDATE and DELETE work on the
        // region just created.
        select(w, 97);
        Window v = form(w, "VIEW");
        assertEquals("test: Область", fx(() -> ((TextInputControl) node(v, "CRGNNAME")).getText()));
        pressDialog(v, true);
        until("view closed", () -> !v.isShowing());

        select(w, 97);
        Window u = form(w, "UPDATE");
        type(u, "CRGNNAME", "test: Область-2");
        pressDialog(u, true);
        until("edited region shown", () -> shown(w).contains("test: Область-2"));
        assertEquals(List.of(List.of("test: Область-2")), query("SELECT CRGNNAME FROM RGN WHERE IRGNID = 97"));

        select(w, 97);
        // The DELETE form is confirmed at once; the region must then vanish from both the table
        // and RGN.
        pressDialog(form(w, "DELETE"), true);
        until("region gone", () -> !shown(w).contains("test: Область-2"));
        assertTrue(query("SELECT 1 FROM RGN WHERE IRGNID = 97").isEmpty());
    }
}
