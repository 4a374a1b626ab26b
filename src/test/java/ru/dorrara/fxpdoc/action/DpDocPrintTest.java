/*
 * Prints deferred payments from their list through the first item of the print menu button, with
 * report files written to a JUnit temporary directory named through ReportHost.DIR_PROPERTY.
 * PRINT_REPORT links kind 'DP' and a payment's IDDOCTYPE to a report name. Only 91 gets one, so
 * the first test also prints a payment of kind 92 and expects a refusal. Printed reports are read
 * back from the files that appeared in the directory. clear() runs before and after each test and
 * removes the payments and report rows they insert.
 */
package ru.dorrara.fxpdoc.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.dp_doc.PDpXdoc;
import ru.dorrara.fxpdoc.dp_doc.PDpXdocMain;
import ru.dorrara.stub.report.ReportHost;

/** A deferred payment printed by the report of its kind (ActionPrintOracleReportDpDoc from dp_doc.PDpXdocMain). */
class DpDocPrintTest extends FxTest {

    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM DP_XDOC WHERE ID BETWEEN 994001 AND 994002");
        update("DELETE FROM PRINT_REPORT WHERE CKIND = 'DP' AND ITYPE IN (91, 92)");
    }

    @SuppressWarnings("unchecked")
    @Test void thePaymentIsPrintedByItsKindsReportAndAKindWithoutOneRefused(@TempDir Path dir) throws Exception {
        // Set before the form starts, so report output lands in this test's own directory.
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        update("INSERT INTO PRINT_REPORT (CKIND, ITYPE, CREPORT) VALUES ('DP', 91, 'dp_91')");
        // 994001 gets IDDOCTYPE 91, which has a report, and 994002 gets 92, which has none.
        for (long[] r : new long[][] {{994001, 91}, {994002, 92}})
            update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) "
                    + "VALUES (?, 1, 1, ?, 100, 'RUR', '40702810900000002138', 'RUR', '1', 'test: отложенный')", r[0], r[1]);
        later(() -> {
            try {
                // Started without waiting; a failure to start is rethrown unchecked because the
                // lambda cannot throw a checked exception.
                new PDpXdocMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Отложенные платежи");
        TableView<PDpXdoc> t = (TableView<PDpXdoc>) node(w, "DP_XDOC");
        // Both test payments must be listed; IDs at or below 994000 and null IDs are left out of
        // the count.
        await("the payments", () -> t.getItems().stream().filter(d -> d.getID() != null && d.getID() > 994000L).count() == 2);
        // The print button is the menu button with exactly three items; fire uses the first of
        // them.
        MenuButton print = fx(() -> (MenuButton) w.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof MenuButton && ((MenuButton) n).getItems().size() == 3).findFirst().orElseThrow());

        select(t, 994001);
        // Files already present are recorded so that report(dir, before) reads only the one this
        // print adds.
        Set<Path> before = files(dir);
        fire(print);
        Map<String, String> r = report(dir, before);
        // P1 carries the payment's ID and P_Count is 1 for a single document.
        assertEquals(List.of("ORACLE_REPORT", "dp_91", "994001", "1"), List.of(r.get("KIND"), r.get("NAME"), r.get("P1"), r.get("P_Count")));

        // the kind of the other one has no report: the user is told, nothing is printed
        select(t, 994002);
        fire(print);
        press(dialog("92"), ButtonType.OK);
        // Still one file, the earlier report, so nothing was printed for kind 92.
        assertEquals(1, files(dir).size());
    }

    @SuppressWarnings("unchecked")
    @Test void theMarkedPaymentsArePrintedByTheirKindsReport(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        update("INSERT INTO PRINT_REPORT (CKIND, ITYPE, CREPORT) VALUES ('DP', 91, 'dp_91')");
        for (long id : new long[] {994001, 994002})
            update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) "
                    + "VALUES (?, 1, 1, 91, 100, 'RUR', '40702810900000002138', 'RUR', '1', 'test: отложенный')", id);
        later(() -> {
            try {
                new PDpXdocMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Отложенные платежи");
        ru.dorrara.fx.form.controls.JInvTable<PDpXdoc> t = (ru.dorrara.fx.form.controls.JInvTable<PDpXdoc>) node(w, "DP_XDOC");
        await("the payments", () -> t.getItems().stream().filter(d -> d.getID() != null && d.getID() > 994000L).count() == 2);
        // Marks every test payment, looping over a copy of the items rather than the live list.
        fx(() -> {
            for (PDpXdoc d : List.copyOf(t.getItems()))
                if (d.getID() > 994000L)
                    mark(t, d, true);
            return null;
        });
        select(t, 994001);
        MenuButton print = fx(() -> (MenuButton) w.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof MenuButton && ((MenuButton) n).getItems().size() == 3).findFirst().orElseThrow());
        fire(print);
        // the current one or the marked ones: the marked
        javafx.scene.control.DialogPane d = alert("все отмеченные");
        press(d, fx(() -> d.getButtonTypes().stream().filter(b -> "Отмеченные документы".equals(b.getText())).findFirst().orElseThrow()));
        // The directory starts empty in this test, so an empty before-set leaves just the new
        // file.
        Map<String, String> r = report(dir, Set.of());
        // For marked printing, the data set's marker ID is expected as P2.
        Long marker = fx(() -> t.getDataSetAdapter().getDataSet().getMarkerID());
        assertEquals(List.of("dp_91", String.valueOf(marker)), List.of(r.get("NAME"), r.get("P2")));
        press(alert("Документы отправлены на печать"), ButtonType.OK);
    }

    private static void select(TableView<PDpXdoc> t, long id) throws Exception {
        fx(() -> {
            // orElseThrow fails at once if no row has this ID.
            t.getSelectionModel().select(t.getItems().stream().filter(d -> Long.valueOf(id).equals(d.getID())).findFirst().orElseThrow());
            return null;
        });
    }

    /**
     * Show, fire the first item and hide happen in one later call, so a dialog the action opens
     * does not block the test.
     */
    private static void fire(MenuButton mb) {
        later(() -> {
            mb.show();
            mb.getItems().get(0).fire();
            mb.hide();
        });
    }
}
