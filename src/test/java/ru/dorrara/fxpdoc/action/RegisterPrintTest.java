/*
 * Prints documents from the register of payment documents, with report files collected in a JUnit
 * temporary directory set through ReportHost.DIR_PROPERTY. register(...) inserts the documents
 * into V_XPDOC, opens the register and refreshes it with F5 until all of them are listed;
 * print(...) then fires an item of the print menu button. PRINT_REPORT rows link a document's
 * ITRNTYPE to a report name, an orientation and whether a signatures form comes first. The tests
 * cover a kind with a report, a kind without one, a cash document and marked documents of two
 * kinds. clear() runs before and after each test and deletes the documents, report rows, users and
 * saved signatures the tests insert.
 */
package ru.dorrara.fxpdoc.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.operlist.PTable;
import ru.dorrara.fxpdoc.action.internal.PCashsignLov;
import ru.dorrara.fxpdoc.operlist.PTrnMain;
import ru.dorrara.stub.report.ReportHost;

/** The print actions of the register of payment documents (operlist.PTrnMain): a document printed through the report stand-in. */
class RegisterPrintTest extends FxTest {

    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XPDOC WHERE ITRNNUM BETWEEN 991001 AND 991009");
        update("DELETE FROM PRINT_REPORT WHERE CKIND = 'TRN' AND ITYPE IN (91, 92)");
        update("DELETE FROM USR WHERE CUSRLOGNAME IN ('TEST_OP', 'TEST_AF', 'TEST_CS', 'TEST_FR', 'XXI')");
        update("DELETE FROM CASHSIGN_SET WHERE BO1 = 91");
    }

    @SuppressWarnings("unchecked")
    static JInvTable<PTable> register(long... nums) throws Exception {
        // Document 991002 gets ITRNTYPE 92 and any other number gets 91; each is opened by TEST_OP
        // and affirmed by TEST_AF, users whose USR rows the cash test adds.
        for (long n : nums)
            update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNTRAN_T, CTRNPURP, CTRNIDOPEN, CTRNIDAFFIRM) "
                    + "VALUES (?, 0, '1', ?, 7, '40702810900009910001', 'RUR', 10, 10, CURDATE (), 'test: печать', 'TEST_OP', 'TEST_AF')", n, n == 991002 ? 92 : 91);
        start(new PTrnMain());
        Window w = window("Реестр платежных документов");
        JInvTable<PTable> t = (JInvTable<PTable>) node(w, "TABLE");
        // F5 reloads the table; the await counts rows numbered 991001 to 991009 until it equals
        // the number of documents inserted.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("test rows", () -> t.getItems().stream().filter(r -> r.getITRNNUM() != null && r.getITRNNUM() > 991000 && r.getITRNNUM() < 991010).count() == nums.length);
        return t;
    }

    static void select(JInvTable<PTable> t, long num) throws Exception {
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> Long.valueOf(num).equals(r.getITRNNUM())).findFirst().orElseThrow());
            return null;
        });
    }

    static void print(JInvTable<PTable> t, int item) throws Exception {
        // The register's print menu is the menu button with more than four items whose fifth
        // (index 4) is a separator; item picks which entry fires, 0 in every test here.
        MenuButton mb = fx(() -> (MenuButton) t.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof MenuButton && ((MenuButton) n).getItems().size() > 4 && ((MenuButton) n).getItems().get(4) instanceof javafx.scene.control.SeparatorMenuItem).findFirst().orElseThrow());
        later(() -> {
            mb.show();
            mb.getItems().get(item).fire();
            mb.hide();
        });
    }

    @Test void printsTheCurrentDocumentByTheReportOfItsKindAndRefusesAKindWithoutOne(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        // CORIENTATION 'L' is expected to show up as "landscape" in the report file; CCASHSIGN is
        // 'N' here, whereas with 'Y' in the cash test the signatures form comes first.
        update("INSERT INTO PRINT_REPORT (CKIND, ITYPE, CREPORT, CORIENTATION, CCASHSIGN) VALUES ('TRN', 91, 'pp_91', 'L', 'N')");
        JInvTable<PTable> t = register(991001, 991002);
        select(t, 991001);
        Set<Path> before = files(dir);
        print(t, 0);
        Map<String, String> r = report(dir, before);
        assertEquals("ORACLE_REPORT", r.get("KIND"));
        // P_TRNnum and P_TRNanum carry the document's ITRNNUM and ITRNANUM, the latter 0 as
        // inserted; P_Count is 1 for one document.
        assertEquals("991001", r.get("P_TRNnum"));
        assertEquals("0", r.get("P_TRNanum"));
        assertEquals("1", r.get("P_Count"));
        assertEquals("pp_91", r.get("NAME"));
        assertEquals("landscape", r.get("ORIENTATION"));

        // a document of a kind with no report: the user is told, nothing is printed
        select(t, 991002);
        print(t, 0);
        press(dialog("Не задан отчет для документов вида 92"), ButtonType.OK);
        // Still one file, so the kind 92 document printed nothing.
        assertEquals(1, files(dir).size());
    }

    /** A cash document (its kind's report asks for signatures): the signatures form first, then the report; the signatures are kept. */
    @Test void asksACashDocumentsSignaturesBeforePrintingAndKeepsThem(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        update("INSERT INTO PRINT_REPORT (CKIND, ITYPE, CREPORT, CORIENTATION, CCASHSIGN) VALUES ('TRN', 91, 'ko_91', 'P', 'Y')");
        // These names are what the signatures form is expected to show as executor and controller.
        update("INSERT INTO USR (CUSRLOGNAME, CUSRNAME, CUSRPOSITION) VALUES ('TEST_OP', 'test: Петров П.П.', 'test: операционист'), ('TEST_AF', 'test: Сидоров С.С.', 'test: контролер')");
        JInvTable<PTable> t = register(991001);
        select(t, 991001);
        Set<Path> before = files(dir);
        print(t, 0);
        Window f = window("Подписи кассового документа");
        // the document's executor and controller sign; the user says the controller does not, and types the cashier
        assertEquals(List.of("test: Петров П.П.", "test: Сидоров С.С."), fx(() -> List.of(((TextInputControl) node(f, "OPER_FIO")).getText(), ((TextInputControl) node(f, "AFFIRM_FIO")).getText())));
        // the cashier is chosen (F9) among the users of the user's branch and bank still working
        update("INSERT INTO USR (CUSRLOGNAME, CUSRNAME, CUSRPOSITION, IUSRBRANCH, IDSMR, DUSRFIRE) VALUES ('XXI', 'test: Иванов И.И.', 'test: бухгалтер', 7, '1', NULL), "
                + "('TEST_CS', 'test: Кассирова К.К.', 'test: кассир', 7, '1', NULL), ('TEST_FR', 'test: Уволенный', 'test: кассир', 7, '1', CURDATE ())");
        // Through later, because the list it opens is a dialog that waits for the user.
        later(() -> ((javafx.scene.control.ButtonBase) node(f, "F9_CASHIER_POST")).fire());
        @SuppressWarnings("unchecked")
        javafx.scene.control.TableView<PCashsignLov> l = await("the signer list", () -> Window.getWindows().stream().filter(x -> x != f && x.getScene().getRoot() instanceof javafx.scene.control.DialogPane)
                .map(x -> (javafx.scene.control.TableView<PCashsignLov>) x.getScene().getRoot().lookup(".table-view")).filter(x -> x != null && !x.getItems().isEmpty()).findFirst().orElse(null));
        // Rows with a null login are left out before comparing.
        assertEquals(List.of("XXI", "TEST_CS"), fx(() -> l.getItems().stream().map(PCashsignLov::getCUSRLOGNAME).filter(java.util.Objects::nonNull).collect(Collectors.toList())));
        fx(() -> {
            l.getSelectionModel().select(l.getItems().stream().filter(r -> "TEST_CS".equals(r.getCUSRLOGNAME())).findFirst().orElseThrow());
            return null;
        });
        // Confirming with TEST_CS selected is expected to fill CASHIER_FIO and CASHIER_POST from
        // that user's USR row.
        pressDialog(l.getScene().getWindow(), true);
        await("the cashier", () -> "test: Кассирова К.К.".equals(((TextInputControl) node(f, "CASHIER_FIO")).getText()));
        assertEquals("test: кассир", fx(() -> ((TextInputControl) node(f, "CASHIER_POST")).getText()));
        fx(() -> {
            ((CheckBox) node(f, "AFFIRM")).setSelected(false);
            return null;
        });
        // Unchecking AFFIRM is expected to both disable and empty AFFIRM_FIO.
        await("no controller", () -> node(f, "AFFIRM_FIO").isDisabled() && ((TextInputControl) node(f, "AFFIRM_FIO")).getText().isEmpty());
        // Confirming the form starts the print, so the report file appears only after this.
        pressDialog(f, true);
        assertEquals("ko_91", report(dir, before).get("NAME"));
        // The kept row, keyed by BO1 91 and user XXI, holds AFFIRM 'N', the executor, no
        // controller and the cashier; Arrays.asList is used because List.of rejects the null.
        assertEquals(List.of(java.util.Arrays.asList("N", "test: Петров П.П.", null, "test: Кассирова К.К.")),
                query("SELECT AFFIRM, OPER_FIO, AFFIRM_FIO, CASHIER_FIO FROM CASHSIGN_SET WHERE BO1 = 91 AND CUSER = 'XXI'"));
    }

    /** Marked documents of two kinds (kostrep PTrnReportType/PTrnDifferentType): each one printed by its own kind's report. */
    @Test void printsTheMarkedDocumentsEachByTheReportOfItsKind(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        // Both kinds get a report this time, so each marked document can be printed by its own.
        update("INSERT INTO PRINT_REPORT (CKIND, ITYPE, CREPORT) VALUES ('TRN', 91, 'pp_91'), ('TRN', 92, 'pp_92')");
        JInvTable<PTable> t = register(991001, 991002);
        fx(() -> {
            for (PTable r : List.copyOf(t.getItems()))
                if (r.getITRNNUM() > 991000 && r.getITRNNUM() < 991010)
                    mark(t, r, true);
            return null;
        });
        select(t, 991001);
        // The current row is 991001, but the marked ones are chosen in the dialog that follows.
        print(t, 0);
        javafx.scene.control.DialogPane d = alert("все отмеченные");
        press(d, fx(() -> d.getButtonTypes().stream().filter(b -> "Отмеченные документы".equals(b.getText())).findFirst().orElseThrow()));
        // Marked printing ends with this alert, closed before the files are read.
        press(alert("Документы отправлены на печать"), ButtonType.OK);
        assertEquals(Set.of("pp_91 991001", "pp_92 991002"), files(dir).stream().map(f -> {
            try {
                // Each file is read by passing every other file as already present, so report
                // returns just that one.
                Map<String, String> r = report(dir, files(dir).stream().filter(x -> !x.equals(f)).collect(Collectors.toSet()));
                // NAME paired with P_TrnNum ties each report to its document; the set must be
                // exactly pp_91 for 991001 and pp_92 for 991002.
                return r.get("NAME") + " " + r.get("P_TrnNum");
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }).collect(Collectors.toSet()));
    }
}
