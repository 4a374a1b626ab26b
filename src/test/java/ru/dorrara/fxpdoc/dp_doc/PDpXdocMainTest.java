package ru.dorrara.fxpdoc.dp_doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.FxTest;

/** Deferred payments: the list shows the payments put aside, the archive only the archived ones. */
class PDpXdocMainTest extends FxTest {

    @BeforeEach void payments() throws Exception {
        clear();
        // 990001 and 990002 wait, 990003 is archived (type 99)
        for (long[] r : new long[][] {{990001, 1}, {990002, 2}, {990003, 99}})
            update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) "
                    + "VALUES (?, 1, ?, ?, 100, 'RUR', '40702810900000002138', 'RUR', '1', 'test: отложенный')", r[0], r[0] - 990000, r[1]);
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DP_XDOC WHERE ID BETWEEN 990001 AND 990003");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PDpXdoc> table(Window w) {
        return (TableView<PDpXdoc>) node(w, "DP_XDOC");
    }

    private static Window titled(String title) throws Exception {
        return await("window " + title, () -> Window.getWindows().stream()
                .filter(w -> w instanceof Stage && w.isShowing() && String.valueOf(((Stage) w).getTitle()).startsWith(title)
                        && node(w, "DP_XDOC") != null)
                .findFirst().orElse(null));
    }

    /** The test's payments the list shows, after a refresh (F5) where asked. */
    private static List<Long> shown(Window w, boolean refresh) throws Exception {
        if (refresh)
            later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the test's payments", () -> table(w).getItems().stream().anyMatch(d -> d.getID() != null && d.getID() > 990000L && d.getID() < 990004L));
        return fx(() -> column(table(w), PDpXdoc::getID).stream().filter(n -> n != null && n > 990000L && n < 990004L)
                .sorted().collect(Collectors.toList()));
    }

    @Test void listsDeferredAndArchivedPaymentsApart() throws Exception {
        // the main window is the list (modal, so not waited for)
        later(() -> {
            try {
                new PDpXdocMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        assertEquals(List.of(990001L, 990002L), shown(titled("Отложенные платежи"), false));
        // the archive opens empty (no query at start) until refreshed
        later(() -> PDpXdocMain.showViewDpXdoc99(new ViewContext(null), null, Map.of()));
        assertEquals(List.of(990003L), shown(titled("Архив отложенных платежей"), true));
    }
}
