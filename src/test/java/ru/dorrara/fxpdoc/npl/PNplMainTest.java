/*
 * Tests the payment-purpose window, a table of NPL rows with a tab listing their NPL_PARAM
 * conditions, and the edit forms opened from its toolbar. rows empties both tables before each
 * test, and purposes adds purpose 101 with two conditions and 102 with one. The helpers select a
 * purpose, switch tabs, fire a toolbar button and find the form it opens by a field id, key text
 * into that form and close it with OK. Results are then read from the database with query and from
 * the window's tables with column.
 */
package ru.dorrara.fxpdoc.npl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;

class PNplMainTest extends FxTest {

    /**
     * Empties both tables outright, the conditions before the purposes, so every test sees only
     * the rows it inserts itself.
     */
    @BeforeEach void rows() throws Exception {
        update("DELETE FROM NPL_PARAM");
        update("DELETE FROM NPL");
    }

    private static void purposes() throws Exception {
        // Purpose 101 gets the conditions CTRNPURP and MTRNSUM, and 102 only CTRNPURP; the tests
        // compare the parameter tab against these lists.
        update("INSERT INTO NPL (ID, CNPLNAME, CNPLUSER, CNPLFORM) VALUES (101, 'Оплата по договору', 'IVANOV', 'PLAT'), (102, 'Возврат займа', 'PETROV', 'TREB')");
        update("INSERT INTO NPL_PARAM (ID, CFIELD, COPER, CVALUE) VALUES (101, 'CTRNPURP', 'LIKE', '%договор%'), (101, 'MTRNSUM', '>', '1000'), (102, 'CTRNPURP', 'LIKE', '%займ%')");
    }

    private static Window main() throws Exception {
        start(new PNplMain());
        return window("Назначения платежа");
    }

    @SuppressWarnings("unchecked")
    private static <T> TableView<T> table(Window w, String id) {
        return (TableView<T>) node(w, id);
    }

    private static List<String> params(Window w) throws Exception {
        // Returns the CFIELD values of the parameter table in the order the table shows them.
        return fx(() -> column(table(w, "tbNPL_PARAM"), PNplParam::getCFIELD));
    }

    private static void tab(Window w, int i) throws Exception {
        fx(() -> {
            ((TabPane) node(w, "tabPaneNPL")).getSelectionModel().select(i);
            return null;
        });
    }

    private static void selectNpl(Window w, long id) throws Exception {
        fx(() -> {
            TableView<PNpl> t = table(w, "tbNPL");
            t.getItems().stream().filter(r -> r.getID() == id).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
    }

    /**
     * Fires the named toolbar button and waits for a window, other than main, whose scene holds a
     * node with the given id. DELETE opens such a form too, and the tests confirm it with OK.
     */
    private static Window edit(Window main, String action, String field) throws Exception {
        later(() -> ((Button) node(main, action)).fire());
        return await("edit form", () -> Window.getWindows().stream()
                .filter(x -> x != main && x.getScene() != null && x.getScene().getRoot().lookup("#" + field) != null).findFirst().orElse(null));
    }

    private static String text(Window f, String id) throws Exception {
        return fx(() -> ((TextInputControl) node(f, id)).getText());
    }

    private static void type(Window f, String id, String value) throws Exception {
        fx(() -> {
            ((TextInputControl) node(f, id)).setText(value);
            return null;
        });
    }

    /**
     * Presses OK and waits until the form is gone, so the next step sees the table and the
     * database after the save.
     */
    private static void ok(Window f) throws Exception {
        pressDialog(f, true);
        await("form closed", () -> !f.isShowing());
    }

    /**
     * Each switch to tab 1 after a selection must show that purpose's conditions. The await allows
     * for them to load after the switch.
     */
    @Test void listsPurposesWithTheirFormAndTheCurrentOnesParameters() throws Exception {
        purposes();
        Window w = main();
        selectNpl(w, 102);
        assertEquals("TREB", text(w, "CNPLFORM"));
        tab(w, 1);
        // params throws a checked exception, so it is rethrown unchecked inside the await
        // condition.
        await("parameters of 102", () -> {
            try { return params(w).equals(List.of("CTRNPURP")); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        tab(w, 0);
        selectNpl(w, 101);
        assertEquals("PLAT", text(w, "CNPLFORM"));
        tab(w, 1);
        await("parameters of 101", () -> {
            try { return params(w).equals(List.of("CTRNPURP", "MTRNSUM")); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
    }

    /**
     * With no purpose in the table, selecting the parameters tab is undone and the first tab
     * becomes selected again.
     */
    @Test void withNoPurposeTheParametersTabFallsBack() throws Exception {
        Window w = main();
        tab(w, 1);
        await("first tab again", () -> ((TabPane) node(w, "tabPaneNPL")).getSelectionModel().getSelectedIndex() == 0);
    }

    /**
     * Creates a purpose, which becomes the selected row, and then copies it: the copy's form keeps
     * the name but has an empty ID, and saving it adds a second row. The copy is the higher of the
     * two ids. The update and the delete then act on the copy, and only the first purpose is left
     * in the table.
     */
    @Test void createsCopiesViewsEditsAndDeletesAPurpose() throws Exception {
        Window w = main();
        Window f = edit(w, "CREATE", "CNPLNAME");
        type(f, "CNPLNAME", "Налоговый платёж");
        type(f, "CNPLFORM", "NAL");
        ok(f);
        List<List<Object>> stored = query("SELECT ID FROM NPL WHERE CNPLNAME = 'Налоговый платёж' AND CNPLFORM = 'NAL'");
        assertEquals(1, stored.size());
        long id = ((Number) stored.get(0).get(0)).longValue();
        assertEquals(id, fx(() -> PNplMainTest.<PNpl>table(w, "tbNPL").getSelectionModel().getSelectedItem().getID()));

        Window c = edit(w, "CREATE_BY", "CNPLNAME");
        assertEquals("Налоговый платёж", text(c, "CNPLNAME"));
        assertEquals("", text(c, "ID"));
        ok(c);
        List<List<Object>> both = query("SELECT ID FROM NPL WHERE CNPLNAME = 'Налоговый платёж' ORDER BY ID");
        assertEquals(2, both.size());
        long copy = ((Number) both.get(1).get(0)).longValue();
        assertNotEquals(id, copy);

        Window v = edit(w, "VIEW", "CNPLNAME");
        assertFalse(fx(() -> ((TextInputControl) node(v, "CNPLNAME")).isEditable()));
        ok(v);

        Window u = edit(w, "UPDATE", "CNPLNAME");
        assertFalse(fx(() -> ((TextInputControl) node(u, "ID")).isEditable()), "the key is not edited");
        type(u, "CNPLNAME", "Налоговый платёж (копия)");
        ok(u);
        assertEquals(List.of(List.of("Налоговый платёж (копия)")), query("SELECT CNPLNAME FROM NPL WHERE ID = ?", copy));

        ok(edit(w, "DELETE", "CNPLNAME"));
        assertTrue(query("SELECT 1 FROM NPL WHERE ID = ?", copy).isEmpty());
        assertEquals(List.of(id), fx(() -> column(table(w, "tbNPL"), PNpl::getID)));
    }

    /**
     * The new condition's form takes ID 102 from the selected purpose. The copy keeps '500' and
     * changes only CFIELD. The update changes the copy's value, and the delete removes the copy.
     * This leaves 102 with CTRNPURP and MTRNSUM, and 101 still with its two conditions.
     */
    @Test void createsCopiesEditsAndDeletesAParameterOfTheCurrentPurpose() throws Exception {
        purposes();
        Window w = main();
        selectNpl(w, 102);
        tab(w, 1);
        await("parameters shown", () -> {
            try { return params(w).equals(List.of("CTRNPURP")); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        // The toolbar is used only after the parameter table has focus. CREATE then opens a
        // condition form, which is found by CFIELD.
        await("parameter table active", () -> node(w, "tbNPL_PARAM").isFocused());

        Window f = edit(w, "CREATE", "CFIELD");
        assertEquals("102", text(f, "ID"));
        type(f, "CFIELD", "MTRNSUM");
        type(f, "COPER", "<");
        type(f, "CVALUE", "500");
        ok(f);
        assertEquals(List.of(List.of("<", "500")), query("SELECT COPER, CVALUE FROM NPL_PARAM WHERE ID = 102 AND CFIELD = 'MTRNSUM'"));

        Window c = edit(w, "CREATE_BY", "CFIELD");
        assertEquals("MTRNSUM", text(c, "CFIELD"));
        type(c, "CFIELD", "CTRNCLIENT_NAME");
        ok(c);
        // get(0) throws on an empty result, so this check fails unless the copy carried CVALUE
        // '500' over.
        assertNotNull(query("SELECT 1 FROM NPL_PARAM WHERE ID = 102 AND CFIELD = 'CTRNCLIENT_NAME' AND CVALUE = '500'").get(0));

        Window u = edit(w, "UPDATE", "CFIELD");
        // On update, CFIELD cannot be edited; only the condition's value is changed.
        assertFalse(fx(() -> ((TextInputControl) node(u, "CFIELD")).isEditable()));
        type(u, "CVALUE", "ООО Ромашка");
        ok(u);
        assertEquals(List.of(List.of("ООО Ромашка")), query("SELECT CVALUE FROM NPL_PARAM WHERE ID = 102 AND CFIELD = 'CTRNCLIENT_NAME'"));

        ok(edit(w, "DELETE", "CFIELD"));
        assertEquals(List.of(List.of("CTRNPURP"), List.of("MTRNSUM")), query("SELECT CFIELD FROM NPL_PARAM WHERE ID = 102 ORDER BY CFIELD"));
        assertEquals(List.of(List.of(2L)), query("SELECT COUNT(*) FROM NPL_PARAM WHERE ID = 101"));
    }
}
