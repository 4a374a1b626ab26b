/*
 * Runs the compliance-condition list end to end: it creates a condition through the CREATE form,
 * checks the stored row, selects it, changes its risk level through UPDATE and then removes it
 * through DELETE. Every database check goes through rows(). That query and the cleanup both match
 * only descriptions starting with "test:", so other conditions stay untouched. Forms are found by
 * edit(), which compares the open windows before and after the toolbar button fires.
 */
package ru.dorrara.fxpdoc.precheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fxpdoc.FxTest;

/** The compliance conditions: one created, edited and deleted through the list (CTL_CC). */
class PCtlCcTest extends FxTest {

    @AfterEach void clear() throws Exception {
        // Removes rows left behind by a run that failed midway. The "test:%" pattern matches the
        // description typed into the form.
        update("DELETE FROM CTL_CC WHERE CDESCRIP LIKE 'test:%'");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PCtlCc> table(Window w) {
        return (TableView<PCtlCc>) node(w, "CTL_CC");
    }

    /** The condition's form that the toolbar action opens. */
    private static Window edit(Window main, String action) throws Exception {
        // Takes the snapshot on the FX thread before the button fires, so the form can be told
        // apart from windows that were already open. A new window counts as the form once its
        // scene holds a node with id CRISKLEVEL.
        Set<Window> before = fx(() -> new HashSet<>(Window.getWindows()));
        later(() -> ((Button) node(main, action)).fire());
        return await("edit form", () -> Window.getWindows().stream()
                .filter(x -> !before.contains(x) && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#CRISKLEVEL") != null)
                .findFirst().orElse(null));
    }

    private static List<List<Object>> rows() throws Exception {
        // Casting MSUM to CHAR makes the check compare the database's decimal text, so an entered
        // 1000 comes back as "1000.00".
        return query("SELECT CRISKOPER, CRISKLEVEL, CSUMOPER, CAST(MSUM AS CHAR), CDESCRIP FROM CTL_CC WHERE CDESCRIP LIKE 'test:%'");
    }

    @SuppressWarnings("unchecked")
    @Test void createsEditsAndDeletesACondition() throws Exception {
        // Overrides showMainWindow so the application opens straight onto the condition list
        // instead of its usual main window.
        BaseApp app = new PDpcMain() {
            @Override protected void showMainWindow() {
                PDpcMain.showViewCtlCc(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        start(app);
        Window w = window("Список условий комплаенс контроля");

        Window c = edit(w, "CREATE");
        fx(() -> {
            ((ComboBox<String>) node(c, "CRISKOPER")).setValue(">=");
            ((ComboBox<String>) node(c, "CSUMOPER")).setValue(">");
            ((TextInputControl) node(c, "CRISKLEVEL")).setText("HIGH");
            ((TextInputControl) node(c, "MSUM")).setText("1000");
            ((TextInputControl) node(c, "CDESCRIP")).setText("test: условие");
            return null;
        });
        pressDialog(c, true);
        await("created", () -> {
            // await polls this until it is true. The checked exception from query is wrapped
            // because the lambda cannot throw it.
            try { return rows().size() == 1; } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertEquals(List.of(List.of(">=", "HIGH", ">", "1000.00", "test: условие")), rows());
        await("listed", () -> table(w).getItems().stream().anyMatch(p -> "test: условие".equals(p.getCDESCRIP())));

        fx(() -> {
            // The created row must be selected before UPDATE. DELETE also relies on the selection
            // still being on it.
            table(w).getItems().stream().filter(p -> "test: условие".equals(p.getCDESCRIP())).findFirst().ifPresent(table(w).getSelectionModel()::select);
            return null;
        });
        Window u = edit(w, "UPDATE");
        fx(() -> {
            ((TextInputControl) node(u, "CRISKLEVEL")).setText("LOW");
            return null;
        });
        pressDialog(u, true);
        await("edited", () -> {
            try { return rows().size() == 1 && "LOW".equals(rows().get(0).get(1)); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });

        // Reuses edit(), so the delete step must also show a window containing CRISKLEVEL, or the
        // wait fails.
        Window d = edit(w, "DELETE");
        pressDialog(d, true);
        await("deleted", () -> {
            try { return rows().isEmpty(); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
    }
}
