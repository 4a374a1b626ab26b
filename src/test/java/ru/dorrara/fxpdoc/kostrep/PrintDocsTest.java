/*
 * Tests the alternative print started from two lists' print menus: a deferred payment (single and
 * marked) and a UFEBS mail document. Each test starts a form, waits for its window, refreshes and
 * selects a row with choose, then print fires a menu item and returns the report's parameters as a
 * map. ReportHost's directory property points at the per-test temporary directory. Each report
 * handed over shows up there as a file of key=value lines. The file count taken before firing
 * tells the new report apart from earlier ones.
 */
package ru.dorrara.fxpdoc.kostrep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.dp_doc.PDpXdoc;
import ru.dorrara.fxpdoc.dp_doc.PDpXdocMain;
import ru.dorrara.fxpdoc.uf.PVUfXMail;
import ru.dorrara.fxpdoc.uf.PVUfXMailMain;
import ru.dorrara.stub.report.ReportHost;

/** The alternative print (AP) of deferred payments (106) and of UFEBS mail (121), from their lists' print menus. */
class PrintDocsTest extends FxTest {

    @TempDir Path dir;

    /**
     * Calling clear first removes rows with the same fixed IDs left by an interrupted earlier run,
     * so the inserts below do not clash with them.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        // Set before any form starts, so every report of this test lands in dir.
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) VALUES"
                + " (990301, 1, 301, 1, 100, 'RUR', '40702810900000002138', 'RUR', '1', 'Отложен 1'),"
                + " (990302, 1, 302, 1, 200, 'RUR', '40702810900000002138', 'RUR', '1', 'Отложен 2')");
        update("INSERT INTO UF_FOLDER_EDTYPE (CFOLDER, CEDTYPE) VALUES ('I', 'ED997')");
        // The mail row is dated the database's current day and shares the ED997 type with the
        // folder row above.
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE) VALUES (99511, '1', 'ED997', 'I', 11, UTIL.\"Current_Date\" ())");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DP_XDOC WHERE ID IN (990301, 990302)");
        update("DELETE FROM UF_MAIL WHERE ID = 99511");
        update("DELETE FROM UF_FOLDER_EDTYPE WHERE CEDTYPE = 'ED997'");
    }

    /** Refreshes the list (F5) until the row shows and chooses it. */
    @SuppressWarnings("unchecked")
    static void choose(TableView<?> t, java.util.function.Predicate<Object> row) throws Exception {
        later(() -> Event.fireEvent(t, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // The supplier yields null until a row matches, so await keeps going until the refreshed
        // list contains the wanted row; the first match is returned.
        Object r = await("the row", () -> t.getItems().stream().filter(row).findFirst().orElse(null));
        // The cast to TableView<Object> lets the wildcard table's selection model accept the found
        // row.
        fx(() -> { ((TableView<Object>) t).getSelectionModel().select(r); return null; });
    }

    /** Fires the print menu's item (answering "one or all" with the button named, if given) and gives what the report stand-in got. */
    Map<String, String> print(Window w, int item, String answer) throws Exception {
        long before;
        // Counting the files before firing lets the wait below spot the newly written report by
        // the count growing.
        try (var l = Files.list(dir)) { before = l.count(); }
        // The first MenuButton in the scene with more than one item is taken as the print menu;
        // orElseThrow fails the test when none exists.
        MenuButton m = fx(() -> (MenuButton) w.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof MenuButton && ((MenuButton) n).getItems().size() > 1).findFirst().orElseThrow());
        later(() -> { m.show(); m.getItems().get(item).fire(); m.hide(); });
        if (answer != null) {
            DialogPane ask = await("one or all", () -> Window.getWindows().stream().filter(x -> x.getScene() != null && x.getScene().getRoot() instanceof DialogPane)
                    .map(x -> (DialogPane) x.getScene().getRoot()).filter(p -> p.getButtonTypes().stream().anyMatch(b -> b.getText().equals(answer))).findFirst().orElse(null));
            // lookupButton maps the dialog's ButtonType to its Button node, whose fire presses it.
            later(() -> ask.getButtonTypes().stream().filter(b -> b.getText().equals(answer)).map(b -> (Button) ask.lookupButton(b)).findFirst().orElseThrow().fire());
        }
        Path f = await("a report handed over", () -> {
            try (var l = Files.list(dir)) {
                // The file list is sorted by path and its last entry is taken once the count
                // exceeds before; with before = 0 and one new file, size 1 > 0 returns that file.
                List<Path> all = l.sorted().toList();
                return all.size() > before ? all.get(all.size() - 1) : null;
            } catch (java.io.IOException ex) { return null; }
        });
        // The split limit of 2 keeps any '=' inside a value, a line without '=' maps to "", and a
        // repeated key makes toMap throw IllegalStateException.
        return Files.readAllLines(f).stream().map(l -> l.split("=", 2)).collect(Collectors.toMap(a -> a[0], a -> a.length > 1 ? a[1] : ""));
    }

    @SuppressWarnings("unchecked")
    @Test void printsADeferredPaymentAndTheMarkedOnes() throws Exception {
        start(new PDpXdocMain());
        Window w = await("the list", () -> Window.getWindows().stream().filter(x -> x.getScene() != null && x.getScene().getRoot().lookup("#DP_XDOC") != null).findFirst().orElse(null));
        JInvTable<PDpXdoc> t = (JInvTable<PDpXdoc>) (TableView<?>) node(w, "DP_XDOC");
        choose(t, r -> ((PDpXdoc) r).getID() == 990301L);
        // With no rows marked, item 1 needs no answer and prints the current row, whose ID arrives
        // as P2_1.
        Map<String, String> one = print(w, 1, null);
        assertEquals(List.of("AP_REPORT", "106001", "990301"), List.of(one.get("KIND"), one.get("NAME"), one.get("P2_1")));
        // Only the two inserted rows are marked: IDs strictly between 990300 and 990303, that is
        // 990301 and 990302.
        fx(() -> { for (PDpXdoc r : t.getItems()) if (r.getID() > 990300L && r.getID() < 990303L) mark(t, r, true); return null; });
        Long marker = fx(() -> t.getDataSetAdapter().getMarkerID());
        // With rows marked, the same item 1 asks one or all, and the marked-documents button is
        // chosen.
        Map<String, String> all = print(w, 1, "Отмеченные документы");
        // The marked print passes the marker ID as P2, not the single document's P2_1.
        assertEquals(List.of("106001", marker.toString()), List.of(all.get("NAME"), all.get("P2")));
    }

    @Test void printsAMailDocument() throws Exception {
        start(new PVUfXMailMain());
        Window w = window("УФЭБС переписка");
        choose(node(w, "V_UF_XMAIL"), r -> ((PVUfXMail) r).getID() == 99511L);
        // The mail list's print is item 0, not the deferred list's item 1.
        Map<String, String> one = print(w, 0, null);
        assertEquals(List.of("AP_REPORT", "121997", "99511"), List.of(one.get("KIND"), one.get("NAME"), one.get("P2_1")));
    }
}
