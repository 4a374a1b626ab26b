/*
 * Runs XXIDataSet and the entity DAO against rows that the setup inserts and the cleanup removes
 * by key range. The card-file data set combines a where predicate and an order with a filter that
 * has named and positional binds. A linked details data set re-queries when the master's current
 * row changes. The DAO writes a CTL_CC row and finds it again by the ROWID its insert returned.
 * Each test works on its own connection, which is rolled back and closed before the rows are
 * deleted.
 */
package ru.dorrara.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.card.PLoa;
import ru.dorrara.fxpdoc.card.PLoa2;
import ru.dorrara.fxpdoc.precheck.PCtlCc;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityDao;
import ru.dorrara.tc.TaskContext;

/**
 * The SQL the data layer builds from the first commit's entities: the card file's select (LOA)
 * with its conditions, binds and order, its details (LOA2) following the current row; a compliance
 * condition (CTL_CC) inserted, updated and deleted by the ROWID the database gave it.
 */
class EntityDataSetTest extends FxTest {

    private TaskContext tc;

    @BeforeEach void session() throws Exception {
        // Cleans first, while no connection exists yet, so leftover rows do not join the results.
        clearRows();
        tc = TaskContext.connect();
        long s = tc.getSessionID();
        // Four rows belong to this session and 990305 belongs to another. 990304 is on card 1, so
        // the card file of card 2 in this session holds 990301 to 990303.
        update("INSERT INTO LOA (ID_LOA, ILOASESSION, CLOACARDNUM, CLOACUR, IDSMR, CLOAACCB) VALUES"
                + " (990301, ?, '2', '810', '001', '40702810000000000003'), (990302, ?, '2', '810', '001', '40702810000000000001'),"
                + " (990303, ?, '2', '810', '002', '40702810000000000002'), (990304, ?, '1', '810', '001', '40702810000000000004'),"
                + " (990305, ?, '2', '810', '001', '40702810000000000005')", s, s, s, s, s + 100000);
        update("INSERT INTO LOA2 (ID_LOA, CLOAREQCUR, IDSMR, MLOATOTAL) VALUES (990301, '840', '001', 10), (990301, '978', '001', 20),"
                + " (990302, '840', '001', 30)");
    }

    @AfterEach void clearRows() throws Exception {
        if (tc != null) {
            tc.rollback();
            tc.getConnection().close();
            tc = null;
        }
        update("DELETE FROM LOA2 WHERE ID_LOA BETWEEN 990301 AND 990399");
        update("DELETE FROM LOA WHERE ID_LOA BETWEEN 990301 AND 990399");
        update("DELETE FROM CTL_CC WHERE CRISKOPER = 'TEST.ENTITY'");
    }

    /** The card file's rows as card/ViewLoaController selects them: its session's, of one card, by account. */
    private XXIDataSet<PLoa> cardFile() {
        XXIDataSet<PLoa> ds = new XXIDataSet<>();
        ds.setTaskContext(tc);
        ds.setRowClass(PLoa.class);
        ds.setOrderBy("cLoaAccB");
        // The card number is formatted inside quotes, giving cLoaCardNum='2' to match the text
        // column.
        ds.setWherePredicat(String.format("iLoaSession=%s AND cLoaCardNum='%s'", tc.getSessionID(), 2L));
        return ds;
    }

    @Test void selectsByItsConditionsBindsAndOrder() throws Exception {
        XXIDataSet<PLoa> ds = cardFile();
        ds.executeQuery();
        // Ordered by account: account ending 01 is 990302, ending 02 is 990303, and ending 03 is
        // 990301.
        assertEquals(List.of(990302L, 990303L, 990301L), ds.getRows().stream().map(PLoa::getID_LOA).toList());

        // The filter adds IDSMR '001' by name and currency '810' by position, which drops 990303
        // because its IDSMR is '002'.
        ds.setFilter(new SQLExpression("IDSMR = :idsmr AND CLOACUR = ?", "001"), true, false);
        ds.setParameter(0, "810");
        ds.executeQuery();
        assertEquals(List.of(990302L, 990301L), ds.getRows().stream().map(PLoa::getID_LOA).toList());
    }

    @Test void detailsFollowTheCurrentRow() throws Exception {
        XXIDataSet<PLoa> ds = cardFile();
        XXIDataSet<PLoa2> details = new XXIDataSet<>(tc, PLoa2.class);
        details.setOrderBy("CLOAREQCUR DESC");
        DataLinkBuilder.linkDataSet(ds, details, PLoa::getID_LOA, "ID_LOA");

        ds.executeQuery();
        // After the query the first row, 990302, is current, and it has one detail.
        assertEquals(List.of("840"), details.getRows().stream().map(PLoa2::getCLOAREQCUR).toList());
        // Row number 2 selects the third row, 990301, so row numbers count from zero. Its two
        // details come in descending currency order.
        ds.setCurrentRowNum(2);
        assertEquals(List.of("978", "840"), details.getRows().stream().map(PLoa2::getCLOAREQCUR).toList());

        ds.setWherePredicat("1 = 0");
        ds.executeQuery();
        assertNull(ds.getCurrentRow());
        // With no current row, the details are emptied rather than left over from the last row.
        assertEquals(List.of(), details.getRows(), "no row, no details");
    }

    @Test void writesARowByTheRowidTheDatabaseGave() throws Exception {
        IEntityDao<PCtlCc, ?> dao = EntityMetadataFactory.getEntityMetaData(PCtlCc.class).getEntityDao(tc);
        PCtlCc row = new PCtlCc();
        row.setCRISKOPER("TEST.ENTITY");
        row.setCRISKLEVEL("HIGH");
        row.setCSUMOPER(">");
        row.setMSUM(new BigDecimal("600000.00"));
        dao.insert(row);
        assertNotNull(row.getROWID(), "the ROWID comes back from the insert");
        tc.commit();
        assertEquals(List.of(List.of("HIGH")), query("SELECT CRISKLEVEL FROM CTL_CC WHERE ROWID = ?", row.getROWID()));

        // A second row with the same CRISKOPER means that an update keyed on anything but the
        // ROWID would change both rows.
        update("INSERT INTO CTL_CC (CRISKOPER, CRISKLEVEL, CSUMOPER, MSUM) VALUES ('TEST.ENTITY', 'LOW', '>', 1)");
        row.setCRISKLEVEL("MEDIUM");
        dao.update(row);
        tc.commit();
        assertEquals(List.of(List.of("LOW"), List.of("MEDIUM")), query("SELECT CRISKLEVEL FROM CTL_CC WHERE CRISKOPER = 'TEST.ENTITY' ORDER BY 1"),
                "only its own row changed");

        dao.delete(row);
        tc.commit();
        assertEquals(List.of(List.of("LOW")), query("SELECT CRISKLEVEL FROM CTL_CC WHERE CRISKOPER = 'TEST.ENTITY'"));
    }
}
