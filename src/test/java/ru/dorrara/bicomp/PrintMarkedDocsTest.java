/*
 * Inserts three XTRC rows, opens a data set over them and runs ActionPrint with a trc document
 * consumer, once for the marked rows and once for a single row. The report host writes what it
 * received as KEY=VALUE lines into a directory named by a system property. print reads that file
 * back into a map. Two rows are of type 6 and one is of type 1, so which rows are marked decides
 * the report name.
 */
package ru.dorrara.bicomp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.fxreport.ApReportResult;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.document.PXTrc;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrcDocConsumer;
import ru.dorrara.stub.report.ReportHost;
import ru.dorrara.tc.TaskContext;

/**
 * The print action of the card file (ActionPrint with the first commit's consumer) run against
 * the marked rows and against one row: the report stand-in gets the report type and the
 * parameters the consumer computed.
 */
class PrintMarkedDocsTest extends FxTest {

    /**
     * Static, so the property set in each setup names one directory for the whole class.
     */
    @TempDir static Path reports;

    private TaskContext tc;
    private XXIDataSet<PXTrc> ds;

    @BeforeEach void rows() throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, reports.toString());
        update("DELETE FROM XTRC WHERE ITRCNUM BETWEEN 990101 AND 990199");
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, ITRCTYPE) VALUES (990101, 1, 6), (990102, 3, 6), (990103, 1, 1)");
        tc = TaskContext.connect();
        ds = new XXIDataSet<>(tc, PXTrc.class);
        ds.setSQL("SELECT ITRCNUM, ITRCANUM, ITRCTYPE FROM XTRC WHERE ITRCNUM BETWEEN 990101 AND 990199");
        // The order is expected to reach the report as its SORT parameter.
        ds.setOrderBy("ITRCNUM DESC");
        ds.executeQuery();
    }

    @AfterEach void clear() throws Exception {
        ds.close();
        // Committing after the data set closes makes the removal of its ticks final before the
        // connection goes.
        tc.commit();
        tc.getConnection().close();
        update("DELETE FROM XTRC WHERE ITRCNUM BETWEEN 990101 AND 990199");
    }

    /** Runs the action as the card file's print menu does and gives what the stand-in wrote. */
    private Map<String, String> print(ActionPrintTrcDocConsumer consumer) throws Exception {
        ActionPrint act = new ActionPrint();
        act.setActionContext(null, tc);
        act.setActionConsumer(consumer);
        // A one-element array lets the callback hand the result out of the lambda. It stays empty
        // if the action never calls back, which the next assertion reports.
        ApReportResult[] res = new ApReportResult[1];
        act.setActionPostCallback(r -> res[0] = r);
        act.handle();
        assertNotNull(res[0], "the report was handed over");
        List<String> lines = Files.readAllLines(res[0].getOutput(), StandardCharsets.UTF_8);
        // Splits each line at its first '=' only, so values may contain '='. A line without '='
        // maps to an empty value, and a repeated key makes toMap throw.
        return lines.stream().map(l -> l.split("=", 2)).collect(Collectors.toMap(a -> a[0], a -> a.length > 1 ? a[1] : ""));
    }

    @Test void printingTheMarkedRowsHandsTheirTypeAndMarkerOver() throws Exception {
        // Marks both type-6 rows, so the marked rows carry a single print type.
        ds.getRows().stream().filter(r -> r.getITRCTYPE() == 6).forEach(r -> {
            try {
                ds.markRow(r, true);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Map<String, String> rep = print(new ActionPrintTrcDocConsumer(ds));
        assertEquals("AP_REPORT", rep.get("KIND"));
        assertEquals("101006", rep.get("NAME"));
        // Marked rows reach the report through the data set's marker, not through their keys.
        assertEquals(ds.getMarkerID().toString(), rep.get("P3"));
        assertEquals("ITRCNUM DESC", rep.get("SORT"));
    }

    @Test void printingOneRowHandsItsKeysOver() throws Exception {
        PXTrc row = ds.getRows().stream().filter(r -> r.getITRCNUM() == 990103).findFirst().orElseThrow();
        Map<String, String> rep = print(new ActionPrintTrcDocConsumer(row));
        assertEquals("101001", rep.get("NAME"));
        // A single row is handed over by its two keys instead of by a marker.
        assertEquals(List.of("990103", "1"), List.of(rep.get("P2_1"), rep.get("P2_2")));
    }
}
