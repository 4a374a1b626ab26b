package ru.dorrara.fxpdoc.operlist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.FxTest;

/** The register of payment documents (operlist.PTrnMain): the list, refreshed; marked rows counted and summed; a filter. */
class PTrnMainTest extends FxTest {

    private static final String ACC = "40702810900009900001";

    private static void doc(long num, String accd, String sum) throws Exception {
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNTRAN_T, CTRNPURP) "
                + "VALUES (?, 0, '1', 1, ?, ?, 'RUR', ?, ?, CURDATE (), 'test: операция')", num, num - 990000, accd, new BigDecimal(sum), new BigDecimal(sum));
    }

    @BeforeEach void rows() throws Exception {
        clear();
        doc(990001, ACC, "100.50");
        doc(990002, "40702810900009900002", "200.25");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XPDOC WHERE ITRNNUM BETWEEN 990001 AND 990009");
        Preferences p = Preferences.userRoot().node("ru/dorrara/filter/OPERLIST/TABLE");
        p.removeNode();
        fx(() -> {
            Window.getWindows().stream().filter(w -> w instanceof Stage && w.getScene() != null && w.getScene().getRoot().lookup("#trnLowerPane") != null)
                    .collect(Collectors.toList()).forEach(w -> ((Stage) w).close());
            return null;
        });
    }

    private static List<Long> shown(JInvTable<PTable> t) throws Exception {
        return fx(() -> column(t, PTable::getITRNNUM).stream().filter(n -> n != null && n > 990000 && n < 990010).sorted().collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    @Test void listedRefreshedMarkedAndFiltered() throws Exception {
        start(new PTrnMain());
        Window w = window("Реестр платежных документов");
        JInvTable<PTable> t = (JInvTable<PTable>) node(w, "TABLE");
        // the register opens empty (no query asked for); F5 reads it, and again after a document is entered
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("test rows", () -> t.getItems().stream().filter(r -> r.getITRNNUM() != null && r.getITRNNUM() > 990000).count() == 2);
        doc(990003, "40702810900009900003", "1000");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("refreshed", () -> t.getItems().stream().anyMatch(r -> Long.valueOf(990003).equals(r.getITRNNUM())));
        assertEquals(List.of(990001L, 990002L, 990003L), shown(t));

        // the totals bar counts the marked rows and sums their MTRNRSUM
        DSInfoBar bar = fx(() -> (DSInfoBar) w.getScene().getRoot().lookupAll("*").stream().filter(n -> n instanceof DSInfoBar).findFirst().orElseThrow());
        fx(() -> {
            for (PTable r : List.copyOf(t.getItems()))
                if (r.getITRNNUM() != null && (r.getITRNNUM() == 990001L || r.getITRNNUM() == 990003L))
                    t.getDataSetAdapter().getDataSet().markRow(r, true);
            return null;
        });
        assertEquals(2L, fx(() -> bar.getAggregatorValue(AggregatorType.MARK, "1")));
        assertEquals(0, new BigDecimal("1100.50").compareTo((BigDecimal) fx(() -> bar.getAggregatorValue(AggregatorType.MARK, "MTRNRSUM"))));

        // F7: the debit account filter leaves its one document
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F7, false, false, false, false)));
        DialogPane d = dialog("Фильтр");
        fx(() -> {
            GridPane g = (GridPane) d.getContent();
            Label l = g.getChildren().stream().filter(n -> n instanceof Label && "Счет дебета".equals(((Label) n).getText())).map(n -> (Label) n).findFirst().orElseThrow();
            g.getChildren().stream().filter(n -> n instanceof TextField && GridPane.getRowIndex(n).equals(GridPane.getRowIndex(l)))
                    .map(n -> (TextField) n).findFirst().orElseThrow().setText(ACC);
            return null;
        });
        press(d, ButtonType.OK);
        await("filtered", () -> t.getItems().stream().noneMatch(r -> Long.valueOf(990002).equals(r.getITRNNUM())));
        assertEquals(List.of(990001L), shown(t));
    }
}
