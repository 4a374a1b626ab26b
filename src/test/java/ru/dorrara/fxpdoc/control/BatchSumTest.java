/*
 * Tests the batch count and sum shown beside an order and the list of the batch's documents, using
 * rows inserted straight into V_XPDOC. Of the four documents inserted, only two share both the
 * batch number and today's creation date. The test types that batch number, waits for the count,
 * checks the sum, then opens the list window with its button and reads the rows after F5.
 */
package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.inb_c_i.PTrnMain;
import ru.dorrara.fxpdoc.operlist.PTable;
import ru.dorrara.utils.converter.TypeConverter;

/** The batch's count and sum beside an order (control.BatchSum in inb_c_i.PTrnMain), and the batch's documents listed. */
class BatchSumTest extends FxTest {

    /**
     * Runs before and after the test, so rows left by a failed run cannot change the count or the
     * sum.
     */
    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XPDOC WHERE ITRNNUM BETWEEN 992001 AND 992009");
    }

    @SuppressWarnings("unchecked")
    @Test void theBatchIsCountedSummedAndListed() throws Exception {
        // two documents of batch 77 today, one of it yesterday, one of batch 78
        Object[][] docs = {{992001, 77, 0, "150.00"}, {992002, 77, 0, "250.50"}, {992003, 77, 1, "1000"}, {992004, 78, 0, "5"}};
        // Each row holds the document number, the batch, the days back from today and the sum; the
        // sum goes into both MTRNSUM and MTRNRSUM.
        for (Object[] d : docs)
            update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNBATNUM, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNCREATE, CTRNPURP) "
                    + "VALUES (?, 0, '1', 1, ?, 1, '40702810900009920001', 'RUR', ?, ?, CURDATE () - INTERVAL ? DAY, 'test: пачка')",
                    d[0], d[1], new BigDecimal((String) d[3]), new BigDecimal((String) d[3]), d[2]);
        start(new PTrnMain());
        Window w = window("Специальный мемориальный ордер");
        fx(() -> {
            // the user types the batch number and leaves the field
            w.requestFocus();
            node(w, "ITRNBATNUM").requestFocus();
            return null;
        });
        // The text is set only once the field has the focus, and the focus then moves on; that
        // move is the leaving the count waits for.
        fx(() -> {
            ((TextInputControl) node(w, "ITRNBATNUM")).setText("77");
            node(w, "CTRNPURP").requestFocus();
            return null;
        });
        await("counted", () -> "2".equals(((TextInputControl) node(w, "BAT$CNT")).getText()));
        // Only 992001 and 992002 count, so 150.00 + 250.50 = 400.50; 992003 is from yesterday and
        // 992004 is in batch 78. compareTo ignores scale, so 400.5 would match too.
        assertEquals(0, new BigDecimal("400.50").compareTo(fx(() -> ((JInvMoneyField) node(w, "BAT$SUM")).getValue())));

        // Fired with later and not awaited, since it opens another window, which is then found by
        // its title.
        later(() -> ((Button) node(w, "BAT$VIEW")).fire());
        // The list's title holds the order's date in the form TypeConverter gives it as a String.
        String today = TypeConverter.convert(fx(() -> ((JInvCalendar) node(w, "DTRNCREATE")).getValue()), String.class);
        Window list = window("Документы за " + today + ", пачка № 77");
        JInvTable<PTable> t = (JInvTable<PTable>) node(list, "TABLE");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // The list may hold other documents, so only this test's numbers above 992000 are awaited
        // here and kept below.
        await("the batch", () -> t.getItems().stream().anyMatch(r -> r.getITRNNUM() != null && r.getITRNNUM() > 992000));
        assertEquals(List.of(992001L, 992002L), fx(() -> column(t, PTable::getITRNNUM).stream()
                .filter(n -> n != null && n > 992000 && n < 992010).sorted().collect(Collectors.toList())));
    }
}
