/*
 * Marks rows of an XTRC data set and checks what the marks do. KostRepUtil reads the single print
 * type of the marked rows. The ticks survive a requery, are committed to MRK_ID2 under the data
 * set's marker, and are removed when the data set closes. The setup inserts three rows with
 * two-part keys, of types 1, 1 and 6, and selects them through a filter with two positional binds.
 */
package ru.dorrara.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.document.PXTrc;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.tc.TaskContext;

/**
 * Ticks of a card file's rows (two keys, MRK_ID2) written by the data set in its session and read
 * back by the first commit's own SQL (the print type of the marked rows, KostRepUtil).
 */
class MarksTest extends FxTest {

    private TaskContext tc;
    private XXIDataSet<PXTrc> ds;

    @BeforeEach void rows() throws Exception {
        update("DELETE FROM XTRC WHERE ITRCNUM BETWEEN 990001 AND 990099");
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, ITRCTYPE, CTRCACCD, MTRCSUM) VALUES (990001, 1, 1, '40702810000000000001', 100),"
                + " (990002, 1, 1, '40702810000000000002', 200), (990002, 2, 6, '40702810000000000003', 300)");
        tc = TaskContext.connect();
        ds = new XXIDataSet<>(tc, PXTrc.class);
        ds.setSQL("SELECT ITRCNUM, ITRCANUM, ITRCTYPE, CTRCACCD, MTRCSUM FROM XTRC");
        ds.setFilter("ITRCNUM BETWEEN ? AND ?", true, true);
        ds.setParameter(0, 990001L);
        ds.setParameter(1, 990099L);
        ds.setOrderBy("ITRCNUM, ITRCANUM");
        ds.executeQuery();
    }

    @AfterEach void clear() throws Exception {
        ds.close();
        tc.commit();
        tc.getConnection().close();
        update("DELETE FROM XTRC WHERE ITRCNUM BETWEEN 990001 AND 990099");
    }

    private PXTrc row(long num, long anum) {
        // Finds a loaded row by both keys; an absent row makes orElseThrow fail the test.
        return ds.getRows().stream().filter(r -> r.getITRCNUM() == num && r.getITRCANUM() == anum).findFirst().orElseThrow();
    }

    @Test void theMarkedRowsPrintTypeIsReadBackByTheirKeys() throws Exception {
        ds.markRow(row(990001, 1), true);
        ds.markRow(row(990002, 1), true);
        // Both marked rows are of type 1.
        assertEquals(1L, KostRepUtil.getDistinctMarkedType(ds));

        ds.markRow(row(990002, 2), true);
        // Adding the type-6 row mixes two types, which stops the action.
        assertThrows(StopExecuteActionBiCompException.class, () -> KostRepUtil.getDistinctMarkedType(ds), "two print types marked");

        ds.markRow(row(990001, 1), false);
        ds.markRow(row(990002, 1), false);
        // Unmarking removes rows from the marker, so only the type-6 row is left.
        assertEquals(6L, KostRepUtil.getDistinctMarkedType(ds), "the unticked rows are gone from the marker");

        ds.unMarkAllRows();
        assertThrows(StopExecuteActionBiCompException.class, () -> KostRepUtil.getDistinctMarkedType(ds), "nothing marked");
    }

    @Test void ticksSurviveAQueryAndGoWithTheDataSet() throws Exception {
        ds.markRow(row(990002, 2), true);
        ds.executeQuery();
        // The requery keeps the tick on the third row in key order.
        assertEquals(List.of(false, false, true), ds.getRows().stream().map(PXTrc::isMark).toList());
        assertEquals(1L, ds.getMarkedRowCount());
        assertTrue(ds.hasMarkedRows());

        Long marker = ds.getMarkerID();
        tc.commit();
        // The test's query runs in another session, so it sees the tick only after the commit.
        // Values are turned into long whatever numeric type the driver returns.
        assertEquals(List.of(List.of(990002L, 2L)), query("SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = ?", marker).stream()
                .map(r -> r.stream().map(v -> ((Number) v).longValue()).toList()).toList(), "another session sees the committed tick");
        ds.close();
        tc.commit();
        // Once committed, the close has removed every tick of this marker.
        assertEquals(List.of(), query("SELECT IDRow FROM MRK_ID2 WHERE IDMarker = ?", marker));
    }
}
