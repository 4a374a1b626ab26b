package ru.dorrara.fxpdoc.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.inb_c_i.PTrnMain;
import ru.dorrara.fxpdoc.operlist.PTable;

/** «Книга учета операций» and «Мои операции» (ActionShowOperlist.OpenOperList/OpenOperListUser) from an order's toolbar (inb_c_i.PTrnMain). */
class OperationsBookTest extends FxTest {

    /**
     * Runs before and after each test; the test documents use ITRNNUM 992011 to 992019.
     */
    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XPDOC WHERE ITRNNUM BETWEEN 992011 AND 992019");
    }

    /** Presses the order's toolbar button with the tooltip, reads the register it opens and gives the test documents listed. */
    @SuppressWarnings("unchecked")
    private static List<Long> listed(Window order, String tooltip) throws Exception {
        later(() -> order.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window w = window("Реестр платежных документов");
        JInvTable<PTable> t = (JInvTable<PTable>) node(w, "TABLE");
        // F5 loads the register; it holds no rows until then.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the book", () -> t.getItems().stream().anyMatch(r -> r.getITRNNUM() != null && r.getITRNNUM() > 992010));
        return fx(() -> {
            // Only the test numbers are kept and sorted, so the table's own order does not matter.
            // The window is closed so that the next call finds the newly opened register by its
            // title, not this one.
            List<Long> l = column(t, PTable::getITRNNUM).stream().filter(n -> n != null && n > 992010 && n < 992020).sorted().collect(Collectors.toList());
            ((Stage) w).close();
            return l;
        });
    }

    /** By a user of two branches: the last closed day is the session's branch's (SMR, one row). */
    @Test void theBookListsTheCurrentOperationsAndMineOnlyMine() throws Exception {
        secondBranch();
        // after the last closed day: one by the user, one by another; one from before that day
        Object[][] docs = {{992011, "XXI", 1}, {992012, "TEST2", 1}, {992013, "XXI", -1}};
        for (Object[] d : docs)
            update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, CTRNIDOPEN, DTRNCREATE) "
                    + "VALUES (?, 0, '1', 1, 1, '40702810900009920011', 'RUR', 1, 1, ?, (SELECT DSMRLASTDAY + INTERVAL ? DAY FROM SMR_T WHERE IDSMR = '1'))", d);
        start(new PTrnMain());
        Window order = window("Специальный мемориальный ордер");
        // 992013, created before the last closed day, must be left out of both lists.
        assertEquals(List.of(992011L, 992012L), listed(order, "Операции"));
        // Only the user's own document remains; 992012 by TEST2 is dropped.
        assertEquals(List.of(992011L), listed(order, "Операции исполнителя"));
    }
}
