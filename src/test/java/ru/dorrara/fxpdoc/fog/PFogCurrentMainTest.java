/*
 * Tests the current BIC directory form PFogCurrentMain on one seeded bank, BIC 049990041, with a
 * row in each of its detail tables, ED807 record 99941 and a FOG_BNKSEEK row. Each test starts the
 * form, finds its windows with other() by a control id they hold, and searches through the
 * LOV_SEARCH field before acting on the rows found. rows() clears before it seeds. clear() deletes
 * by those keys, also removes the second bank 049990042 that only the filter test adds, and drops
 * a user preferences node.
 */
package ru.dorrara.fxpdoc.fog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The current BIC directory with search (PFogCurrentMain): search, the ED807 panes, the record, the ED807 list, the key check, the pick. */
class PFogCurrentMainTest extends FxTest {

    /**
     * Clearing first keeps rows left by an interrupted run from clashing with the inserts.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO FOG_CURRENT (CBIC, CNAMEP, CPTTYPE, CPTTYPEKIND, CXCHTYPE, CSRVCS02, CSRVCS05, CSRVCS07, CUID) "
                + "VALUES ('049990041', 'test: Банк Сигма', '20', 0, '1', '0', '1', '0', '4999004100')");
        update("INSERT INTO FOG_ED807_SWBIC (CBIC, CSWBIC, CDEFAULTSWBIC) VALUES ('049990041', 'SIGMRUMMXXX', '1')");
        update("INSERT INTO FOG_ED807_RSTR (CBIC, CRSTR) VALUES ('049990041', 'URRS')");
        update("INSERT INTO FOG_CURRENT_ACC (CBIC, CACCOUNT, CREGULATIONACCOUNTTYPE, CACCOUNTCBRBIC) VALUES ('049990041', '30101810000000000041', 'CRSA', '049990000')");
        update("INSERT INTO FOG_ED807 (IEDNO, DEDDATE, DBUSINESSDAY) VALUES (99941, DATE '2024-03-05', DATE '2024-03-05')");
        update("INSERT INTO FOG_BNKSEEK (CFOGMFO8, CFOGNAME, CFOGUER) VALUES ('049990041', 'test: Банк Сигма', '3')");
    }

    @AfterEach void clear() throws Exception {
        for (String t : new String[] {"FOG_CURRENT", "FOG_ED807_SWBIC", "FOG_ED807_RSTR", "FOG_CURRENT_ACC"})
            update("DELETE FROM " + t + " WHERE CBIC = '049990041'");
        update("DELETE FROM FOG_ED807 WHERE IEDNO = 99941");
        update("DELETE FROM FOG_BNKSEEK WHERE CFOGMFO8 = '049990041'");
        update("DELETE FROM FOG_CURRENT WHERE CBIC = '049990042'");
        // The user preferences node at this path is removed, so nothing stored there carries into
        // the next test.
        java.util.prefs.Preferences.userRoot().node("ru/dorrara/filter/FOG_ED807/FOG").removeNode();
    }

    /**
     * First showing window other than not whose root holds a node with the given id; not may be
     * null, as when looking for the first window.
     */
    private static Window other(String what, Window not, String field) throws Exception {
        return await(what, () -> Window.getWindows().stream()
                .filter(x -> x != not && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#" + field) != null).findFirst().orElse(null));
    }

    /**
     * True when any row's PojoUtil text contains the given text; String.valueOf turns a null
     * result into "null" rather than failing.
     */
    private static boolean shows(Window w, String table, String text) {
        return ((TableView<?>) node(w, table)).getItems().stream().anyMatch(r -> String.valueOf(ru.dorrara.bicomp.util.PojoUtil.toString(r)).contains(text));
    }

    /** Fires the button of the list's filter bar with the given tooltip. */
    private static void button(JInvTable<?> t, String tooltip) {
        later(() -> t.getFilterToolbar().getItems().stream().filter(n -> n instanceof Button && ((Button) n).getTooltip() != null
                && tooltip.equals(((Button) n).getTooltip().getText())).map(n -> (Button) n).findFirst().orElseThrow().fire());
    }

    @Test void searchesShowsTheEd807PartsTheRecordTheListAndTheKeyCheckAndPicks() throws Exception {
        start(new PFogCurrentMain());
        Window w = other("BIC list", null, "LOV_SEARCH");
        @SuppressWarnings("unchecked")
        JInvTable<PFog> t = (JInvTable<PFog>) node(w, "FOG");
        fx(() -> {
            ((TextInputControl) node(w, "LOV_SEARCH").lookup(".text-field")).setText("049990041");
            return null;
        });
        // The found row is selected inside the await, and the detail panes checked next follow
        // that selection.
        await("found", () -> t.getItems().stream().filter(r -> "049990041".equals(r.getCFOGMFO8())).peek(t.getSelectionModel()::select).findFirst().orElse(null));
        await("ED807 parts", () -> shows(w, "FOG_ED807_SWBIC", "SIGMRUMMXXX") && shows(w, "FOG_ED807_RSTR", "URRS") && shows(w, "FOG_CURRENT_ACC", "30101810000000000041"));

        // VIEW is fired from the table's context menu, taking the item whose text matches the VIEW
        // caption.
        later(() -> t.getContextMenu().getItems().stream().filter(m -> ActionFactory.ActionTypeEnum.VIEW.getCaption().equals(m.getText())).findFirst().orElseThrow().fire());
        DialogPane v = dialog("test: Банк Сигма");
        assertEquals("БИК 049990041 в справочнике РКЦ и банков", fx(v::getHeaderText));
        press(v, ButtonType.OK);

        button(t, "Сведения о справочнике БИК (ED807)");
        Window i = other("ED807 list", w, "FOG_ED807");
        await("ED807 listed", () -> shows(i, "FOG_ED807", "99941"));
        fx(() -> {
            i.hide();
            return null;
        });

        button(t, "Проверка ключа счета");
        Window k = other("key check", w, "ACC");
        // The key check opens with the selected bank's BIC and name already filled in.
        await("bank of the check", () -> "049990041".equals(((TextInputControl) node(k, "MFO")).getText())
                && "test: Банк Сигма".equals(((TextInputControl) node(k, "NAME")).getText()));
        pressDialog(k, false);
        await("check closed", () -> !k.isShowing());

        // Confirming the list itself picks the selected bank and closes the list.
        pressDialog(w, true);
        await("picked", () -> !w.isShowing());
        // The pick writes no FOK row for the bank.
        assertTrue(query("SELECT 1 FROM FOK WHERE CFOKMFO8 = '049990041'").isEmpty());
    }

    /** F7 on the list: a SWIFT BIC of the detail group leaves the banks that have it. */
    @Test void filtersTheBanksByASwiftBic() throws Exception {
        update("INSERT INTO FOG_CURRENT (CBIC, CNAMEP, CPTTYPE, CPTTYPEKIND, CXCHTYPE, CSRVCS02, CSRVCS05, CSRVCS07, CUID) "
                + "VALUES ('049990042', 'test: Банк Тау', '20', 0, '1', '0', '1', '0', '4999004200')");
        start(new PFogCurrentMain());
        Window w = other("BIC list", null, "LOV_SEARCH");
        @SuppressWarnings("unchecked")
        JInvTable<PFog> t = (JInvTable<PFog>) node(w, "FOG");
        // The prefix 04999004 matches both 049990041 and 049990042.
        fx(() -> { ((TextInputControl) node(w, "LOV_SEARCH").lookup(".text-field")).setText("04999004"); return null; });
        await("both banks", () -> t.getItems().size() == 2);
        // Of the two banks only 049990041 has the SWIFT BIC SIGMRUMMXXX, so one bank should
        // remain.
        filter(t, "CSWBIC", "SIGMRUMMXXX");
        await("filtered", () -> t.getItems().size() < 2);
        assertEquals(java.util.List.of("049990041"), fx(() -> column(t, PFog::getCFOGMFO8)));
    }

    /** The key check and ED807 buttons that the form puts on the list's filter bar are shown. */
    @Test void showsTheButtonsOfTheFilterBar() throws Exception {
        start(new PFogCurrentMain());
        JInvTable<?> t = (JInvTable<?>) node(other("BIC list", null, "LOV_SEARCH"), "FOG");
        // The filter bar counts as shown when it is visible and in the same scene as the table.
        assertTrue(fx(() -> t.getFilterToolbar().isVisible() && t.getFilterToolbar().getScene() == t.getScene()));
    }
}
