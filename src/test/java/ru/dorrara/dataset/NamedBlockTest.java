/*
 * Writes a blocks file with two named SQL blocks and runs each one through ParamMap.exec. The
 * map's keys bind to the block's named parameters and receive its results. The setup inserts one
 * account number in two currencies and marker rows under two markers, so each test shows that only
 * the matching rows are used.
 */
package ru.dorrara.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.tc.TaskContext;

/**
 * Named blocks of a PL/SQL file run with the binds of the caller's parameter map: a function's
 * value (ACC_INFO.Get_CusNum, as util/PDocUtl.getCusNum calls it) and the rows of a list
 * (as operlist/TableViewTrnDeleteActionHelper reads its keys) come back into the map.
 */
class NamedBlockTest extends FxTest {

    @TempDir static Path dir;

    private TaskContext tc;
    private URL blocks;

    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, IACCCUS) VALUES ('001', '40817810990000000001', '810', 990401),"
                + " ('001', '40817840990000000001', '840', 990402)");
        update("INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) VALUES (-990401, 7, 2), (-990401, 5, 1), (-990402, 9, 9)");
        Path f = dir.resolve("Blocks.xml");
        Files.writeString(f, "<blocks>"
                + "<block name=\"ACC_INFO.Get_CusNum\"><![CDATA[SELECT ACC_INFO.Get_CusNum (:acc, :cur, :idsmr) AS cusnum FROM DUAL]]></block>"
                + "<block name=\"CurDocs\" list=\"cur\"><![CDATA[SELECT IDRow AS Num, IDARow AS ANum FROM MRK_ID2 WHERE IDMarker = :mrk_id ORDER BY IDRow]]></block>"
                + "</blocks>", StandardCharsets.UTF_8);
        blocks = f.toUri().toURL();
        tc = TaskContext.connect();
    }

    @AfterEach void clear() throws Exception {
        if (tc != null) {
            tc.getConnection().close();
            tc = null;
        }
        update("DELETE FROM XACC WHERE IACCCUS IN (990401, 990402)");
        update("DELETE FROM MRK_ID2 WHERE IDMarker IN (-990401, -990402)");
    }

    @Test void theFunctionsValueComesBackByItsLabel() throws Exception {
        ParamMap pm = new ParamMap();
        // The keys differ in case from the binds :acc and :cur, and getString("cur") later reads
        // what was put as "Cur", so names are matched without regard to case.
        pm.put("ACC", "40817840990000000001");
        pm.put("Cur", "840");
        pm.put("idsmr", "001");
        // This preset value is replaced by the block's cusnum column.
        pm.put("cusnum", 1L);
        pm.exec(tc, blocks, "ACC_INFO.Get_CusNum");
        // The 840 account belongs to customer 990402, so the currency bind chooses between the two
        // accounts.
        assertEquals(990402L, pm.getLong("cusnum"));
        assertEquals("840", pm.getString("cur"), "the binds stay");
    }

    @Test void theRowsOfAListComeBackUnderItsKey() throws Exception {
        ParamMap pm = new ParamMap().add("mrk_id", -990401L).exec(tc, blocks, "CurDocs");
        // Only the rows of marker -990401 come back, ordered by IDRow, so (5, 1) precedes (7, 2).
        // The list is stored under the key given by the block's list attribute.
        assertEquals(List.of(new TrnId(5, 1), new TrnId(7, 2)), pm.getList("cur", TrnId.class));
    }
}
