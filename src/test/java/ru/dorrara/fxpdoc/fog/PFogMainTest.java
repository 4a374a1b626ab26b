/*
 * Tests the bank directory form PFogMain against FOG_BNKSEEK, with banks 049990001 and 049990002
 * seeded before each test. Rights 538, 539 and 540 are granted per test through grant(); without
 * them, opening, loading and changing are each refused with a dialog that names the right. main()
 * starts the form on a new Stage and returns its window once #tbFOG shows, and the helpers select
 * rows, open forms from its buttons, type and wait. clear() removes rows with BICs starting 04999
 * from the bank tables, ED807 99977, two PREF_VAL entries and the file chooser answer property.
 */
package ru.dorrara.fxpdoc.fog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.stub.report.ReportHost;

/** The bank directory (PFogMain): list, filter, the record's actions, all under the rights 538/540. */
class PFogMainTest extends FxTest {

    /**
     * SQL for the current database user without its host part, upper-cased, as the rights rows are
     * keyed.
     */
    private static final String USER = "UPPER (SUBSTRING_INDEX (USER (), '@', 1))";

    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO FOG_BNKSEEK (CFOGMFO8, CFOGNAME, CFOGUER) VALUES ('049990001', 'test: Банк Альфа', '3'), ('049990002', 'test: Банк Бета', '3')");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM FOG_BNKSEEK WHERE CFOGMFO8 LIKE '04999%'");
        update("DELETE FROM ODB_ACTION_USER WHERE IACTNUM IN (538, 539, 540)");
        update("DELETE FROM FOK WHERE CFOKMFO8 LIKE '04999%'");
        update("DELETE FROM FOG_CURRENT WHERE CBIC LIKE '04999%'");
        update("DELETE FROM FOG_CURRENT_ACC WHERE CBIC LIKE '04999%'");
        update("DELETE FROM FOG_ED807_SWBIC WHERE CBIC LIKE '04999%'");
        update("DELETE FROM FOG_ED807 WHERE IEDNO = 99977");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME IN ('CONV.INFO', 'BNKSEEK_DBF_PATH')");
        System.clearProperty(JInvFileChooser.ANSWER_PROPERTY);
    }

    /**
     * Adds one rights row for the current user; clear() removes the rows for 538 to 540.
     */
    private static void grant(int action) throws Exception {
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES (" + USER + ", ?)", action);
    }

    private Window main() throws Exception {
        Set<Window> before = Set.copyOf(fx(Window::getWindows));
        // The form is started on the FX thread through later, and a checked exception from start
        // is rethrown unchecked.
        later(() -> {
            try {
                new PFogMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        return await("bank directory", () -> Window.getWindows().stream()
                .filter(x -> !before.contains(x) && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#tbFOG") != null).findFirst().orElse(null));
    }

    @SuppressWarnings("unchecked")
    private static List<String> shown(Window w) throws Exception {
        // Names starting with 'test:' in sorted order, so other directory rows and the table's own
        // order do not matter.
        return fx(() -> ((TableView<PFog>) node(w, "tbFOG")).getItems().stream()
                .map(PFog::getCFOGNAME).filter(s -> s != null && s.startsWith("test:")).sorted().collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    private static void select(Window w, String bic) throws Exception {
        fx(() -> {
            TableView<PFog> t = (TableView<PFog>) node(w, "tbFOG");
            t.getItems().stream().filter(r -> bic.equals(r.getCFOGMFO8())).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
    }

    private static Window form(Window main, String action, String field) throws Exception {
        later(() -> ((Button) node(main, action)).fire());
        return await("form with " + field, () -> Window.getWindows().stream()
                .filter(x -> x != main && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#" + field) != null).findFirst().orElse(null));
    }

    private static void type(Window f, String field, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(f, field)).setText(text);
            return null;
        });
    }

    /**
     * Like await, but for a condition that throws checked exceptions; those are rethrown
     * unchecked.
     */
    private static void until(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
        await(what, () -> {
            try {
                return c.call();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    /** Types the text into the F7 filter's field of the column with the given heading and applies it. */
    private static void filter(Window w, String heading, String text) throws Exception {
        // F7 on the table opens the filter dialog, which is found next by its title.
        later(() -> node(w, "tbFOG").fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F7, false, false, false, false)));
        DialogPane d = dialog("Фильтр");
        fx(() -> {
            GridPane g = (GridPane) d.getContent();
            // Every field is emptied first, so a value from an earlier filter does not stay in
            // force.
            g.getChildren().stream().filter(n -> n instanceof TextField).map(n -> (TextField) n).forEach(tf -> tf.setText(""));
            Label l = g.getChildren().stream().filter(n -> n instanceof Label && heading.equals(((Label) n).getText())).map(n -> (Label) n).findFirst().orElseThrow();
            // The field for the heading is the text field in the same grid row as its label.
            g.getChildren().stream().filter(n -> n instanceof TextField && GridPane.getRowIndex(n).equals(GridPane.getRowIndex(l)))
                    .map(n -> (TextField) n).findFirst().orElseThrow().setText(text);
            return null;
        });
        press(d, ButtonType.OK);
    }

    /**
     * No right is granted, so only the refusal naming 538 appears and no directory window opens.
     */
    @Test void withoutRight538TheDirectoryIsRefused() throws Exception {
        later(() -> {
            try {
                new PFogMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        DialogPane d = dialog("538");
        press(d, ButtonType.OK);
        assertTrue(fx(() -> Window.getWindows().stream().noneMatch(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#tbFOG") != null)));
    }

    @Test void listsAndFiltersTheBanks() throws Exception {
        grant(538);
        Window w = main();
        assertEquals(List.of("test: Банк Альфа", "test: Банк Бета"), shown(w));
        filter(w, "Наименование", "%Бета%");
        until("filtered", () -> shown(w).equals(List.of("test: Банк Бета")));
        // An empty name clears the filter again.
        filter(w, "Наименование", "");
        until("unfiltered", () -> shown(w).size() == 2);
    }

    /**
     * The view opens with 538 alone, but UPDATE is refused naming 540 and the stored name stays
     * unchanged.
     */
    @Test void withoutRight540ABankIsOnlyViewed() throws Exception {
        grant(538);
        Window w = main();
        select(w, "049990001");
        Window v = form(w, "VIEW", "CFOGNAME");
        assertEquals("test: Банк Альфа", fx(() -> ((TextInputControl) node(v, "CFOGNAME")).getText()));
        pressDialog(v, true);
        until("view closed", () -> !v.isShowing());

        select(w, "049990001");
        later(() -> ((Button) node(w, "UPDATE")).fire());
        press(dialog("540"), ButtonType.OK);
        assertEquals(List.of(List.of("test: Банк Альфа")), query("SELECT CFOGNAME FROM FOG_BNKSEEK WHERE CFOGMFO8 = '049990001'"));
    }

    @Test void createsEditsAndDeletesABankWithRight540() throws Exception {
        grant(538);
        grant(540);
        Window w = main();

        Window f = form(w, "CREATE", "CFOGNAME");
        type(f, "CFOGMFO8", "049990003");
        type(f, "CFOGNAME", "test: Банк Гамма");
        pressDialog(f, true);
        until("new row shown", () -> shown(w).contains("test: Банк Гамма"));
        assertEquals(List.of(List.of("test: Банк Гамма")), query("SELECT CFOGNAME FROM FOG_BNKSEEK WHERE CFOGMFO8 = '049990003'"));

        select(w, "049990003");
        Window u = form(w, "UPDATE", "CFOGNAME");
        type(u, "CFOGNAME", "test: Банк Гамма-2");
        pressDialog(u, true);
        until("edited row shown", () -> shown(w).contains("test: Банк Гамма-2"));
        assertEquals(List.of(List.of("test: Банк Гамма-2")), query("SELECT CFOGNAME FROM FOG_BNKSEEK WHERE CFOGMFO8 = '049990003'"));

        select(w, "049990003");
        pressDialog(form(w, "DELETE", "CFOGNAME"), true);
        until("deleted row gone", () -> !shown(w).contains("test: Банк Гамма-2"));
        assertTrue(query("SELECT 1 FROM FOG_BNKSEEK WHERE CFOGMFO8 = '049990003'").isEmpty());
        // The seeded banks are still listed after the delete.
        assertFalse(shown(w).isEmpty());
    }

    /**
     * Date part of the bank's closing date and its inheritor.
     */
    private static List<List<Object>> closed(String bic) throws Exception {
        return query("SELECT CAST(DFOGDEL_DATE AS DATE), CFOGINHERITOR FROM FOG_BNKSEEK WHERE CFOGMFO8 = ?", bic);
    }

    /**
     * Like form's search, but every window in not is skipped, so nested forms can be told apart.
     */
    private static Window other(String what, Set<Window> not, String field) throws Exception {
        return await(what, () -> Window.getWindows().stream()
                .filter(x -> !not.contains(x) && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#" + field) != null).findFirst().orElse(null));
    }

    @Test void closesABicWithItsInheritorChosenFromTheListAndReopensIt() throws Exception {
        grant(538);
        grant(540);
        // Bank 049990002 also gets a current-directory row, which the inheritor list searched
        // below shows.
        update("INSERT INTO FOG_CURRENT (CBIC, CNAMEP, CPTTYPE, CPTTYPEKIND, CXCHTYPE, CSRVCS02, CSRVCS05, CSRVCS07, CUID) "
                + "VALUES ('049990002', 'test: Банк Бета', '20', 1, '1', '1', '1', '1', '4999000002')");
        Window w = main();
        select(w, "049990001");
        Window e = form(w, "UPDATE", "CFOGNAME");
        // btClose on the edit form opens the closing form, the new window with #CFOGINHERITOR.
        later(() -> ((Button) node(e, "btClose")).fire());
        Window c = other("close form", Set.of(w, e), "CFOGINHERITOR");
        fx(() -> {
            ((DatePicker) node(c, "DFOGDEL_DATE")).setValue(LocalDate.of(2024, 3, 1));
            return null;
        });
        // showLOV opens the bank list for the inheritor field, which is then searched by the
        // prefix 04999000.
        later(() -> ((JInvTextField) node(c, "CFOGINHERITOR")).showLOV());
        Window l = other("bank list", Set.of(w, e, c), "FOG");
        @SuppressWarnings("unchecked")
        TableView<PFog> t = (TableView<PFog>) node(l, "FOG");
        fx(() -> {
            ((TextInputControl) node(l, "LOV_SEARCH").lookup(".text-field")).setText("04999000");
            return null;
        });
        until("bank listed", () -> t.getItems().stream().anyMatch(r -> "049990002".equals(r.getCFOGMFO8())));
        fx(() -> {
            t.getItems().stream().filter(r -> "049990002".equals(r.getCFOGMFO8())).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        pressDialog(l, true);
        until("inheritor chosen", () -> "049990002".equals(((JInvTextField) node(c, "CFOGINHERITOR")).getText()));
        pressDialog(c, true);
        // Confirming the closing form hands its values to the edit form, and they reach the
        // database only when that form is saved.
        until("close copied", () -> "049990002".equals(((TextInputControl) node(e, "CFOGINHERITOR")).getText()));
        pressDialog(e, true);
        until("saved", () -> !e.isShowing());
        assertEquals(List.of(List.of(java.sql.Date.valueOf("2024-03-01"), "049990002")), closed("049990001"));

        select(w, "049990001");
        Window r = form(w, "UPDATE", "CFOGNAME");
        // A closed bank's edit form disables btClose, and btOpen asks about the closing date
        // before reopening.
        assertTrue(fx(() -> ((Button) node(r, "btClose")).isDisable()));
        later(() -> ((Button) node(r, "btOpen")).fire());
        press(dialog("Дата закрытия"), ButtonType.YES);
        until("reopened", () -> ((TextInputControl) node(r, "CFOGINHERITOR")).getText() == null || ((TextInputControl) node(r, "CFOGINHERITOR")).getText().isEmpty());
        pressDialog(r, true);
        until("saved", () -> !r.isShowing());
        // Reopening clears both the closing date and the inheritor.
        assertEquals(List.of(java.util.Arrays.asList(null, null)), closed("049990001"));
    }

    @Test void keepsTheBankAccountsWithTheKeyCheck() throws Exception {
        grant(538);
        grant(540);
        Window w = main();
        select(w, "049990001");
        Window e = form(w, "UPDATE", "CFOGNAME");
        // The account form opens from the bank's edit form and takes the bank's BIC.
        Window f = form(e, "CREATE", "CFOKACC");
        assertEquals("049990001", fx(() -> ((TextInputControl) node(f, "CFOKMFO8")).getText()));
        type(f, "CFOKACC", "40702810000000000001");
        // The two account numbers differ only in the ninth digit. The form marks the first with a
        // pseudo class whose name contains 'key' and leaves the second unmarked.
        assertTrue(fx(() -> node(f, "CFOKACC").getPseudoClassStates().stream().anyMatch(pc -> pc.getPseudoClassName().toLowerCase().contains("key"))), "a wrong key is shown");
        type(f, "CFOKACC", "40702810800000000001");
        assertTrue(fx(() -> node(f, "CFOKACC").getPseudoClassStates().stream().noneMatch(pc -> pc.getPseudoClassName().toLowerCase().contains("key"))), "the right key is not");
        type(f, "CFOKNAME", "test: ООО Счёт");
        pressDialog(f, true);
        @SuppressWarnings("unchecked")
        TableView<PFok> t = (TableView<PFok>) node(e, "tbFok");
        until("account listed", () -> t.getItems().stream().anyMatch(r -> "40702810800000000001".equals(r.getCFOKACC())));
        assertEquals(List.of(List.of("test: ООО Счёт")), query("SELECT CFOKNAME FROM FOK WHERE CFOKMFO8 = '049990001' AND CFOKACC = '40702810800000000001'"));

        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> "40702810800000000001".equals(r.getCFOKACC())).findFirst().orElseThrow());
            return null;
        });
        Window u = form(e, "UPDATE", "CFOKACC");
        type(u, "CFOKNAME", "test: ООО Счёт-2");
        pressDialog(u, true);
        until("account edited", () -> !u.isShowing());
        // The bank has only this account, so no account condition is needed.
        assertEquals(List.of(List.of("test: ООО Счёт-2")), query("SELECT CFOKNAME FROM FOK WHERE CFOKMFO8 = '049990001'"));

        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> "40702810800000000001".equals(r.getCFOKACC())).findFirst().orElseThrow());
            return null;
        });
        pressDialog(form(e, "DELETE", "CFOKACC"), true);
        until("account gone", () -> t.getItems().isEmpty());
        assertTrue(query("SELECT 1 FROM FOK WHERE CFOKMFO8 = '049990001'").isEmpty());
    }

    @Test void printsTheListAsReport6300(@TempDir Path reports) throws Exception {
        // Report output goes to the temporary directory, where handedOver finds the file.
        System.setProperty(ReportHost.DIR_PROPERTY, reports.toString());
        grant(538);
        Window w = main();
        select(w, "049990002");
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(n -> n instanceof JInvButtonPrint)
                .map(n -> (Button) n).findFirst().orElseThrow().fire());
        Path out = handedOver(reports);
        Thread.sleep(200);
        // Each line is split at its first '=' only, so a value may itself contain '='. A line
        // without '=' maps to an empty value, and a repeated key keeps its first value.
        Map<String, String> rep = Files.readAllLines(out, StandardCharsets.UTF_8).stream().map(x -> x.split("=", 2))
                .collect(Collectors.toMap(a -> a[0], a -> a.length > 1 ? a[1] : "", (a, b) -> a));
        assertEquals("AP_REPORT", rep.get("KIND"));
        assertEquals("6300", rep.get("NAME"));
        // P1 carries the BIC selected before printing.
        assertEquals("049990002", rep.get("P1"));
        assertEquals("CFOGMFO8", rep.get("SORT"));
    }

    @Test void loadsTheBicDirectoryFileThroughTheLoaderWithRight539(@TempDir Path dir) throws Exception {
        grant(538);
        // The archive holds a single ED807 entry with one bank, 049990031, its SWIFT BIC and its
        // account.
        Path zip = dir.resolve("bik_db_05032024.zip");
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("20240305_ED807_full.xml"));
            z.write(("<ED807 xmlns=\"urn:cbr-ru:ed:v2.0\" EDNo=\"99977\" EDDate=\"2024-03-05\" BusinessDay=\"2024-03-05\">"
                    + "<BICDirectoryEntry BIC=\"049990031\"><ParticipantInfo NameP=\"test: Банк Омега\" Nnp=\"Москва\" PtType=\"20\" Srvcs=\"5\" XchType=\"1\" UID=\"4999003100\"/>"
                    + "<SWBICS SWBIC=\"TESTRUMMXXX\"/><Accounts Account=\"30101810400000000031\" RegulationAccountType=\"CRSA\" AccountCBRBIC=\"049990000\"/>"
                    + "</BICDirectoryEntry></ED807>").getBytes(StandardCharsets.UTF_8));
        }
        // The chooser's answer is set to the archive path before btLoad is used.
        System.setProperty(JInvFileChooser.ANSWER_PROPERTY, zip.toString());
        Window n = main();
        // With only 538 the load is refused naming 539; the window is hidden and a new one is
        // started after the grant.
        later(() -> ((Button) node(n, "btLoad")).fire());
        press(dialog("539"), ButtonType.OK);
        fx(() -> {
            n.hide();
            return null;
        });

        grant(539);
        Window w = main();
        later(() -> ((Button) node(w, "btLoad")).fire());
        DialogPane d = dialog("Загрузка справочника БИК");
        // The load dialog's button labelled Загрузить is looked up by its text and fired.
        later(() -> ((Button) d.lookupButton(d.getButtonTypes().stream().filter(b -> "Загрузить".equals(b.getText())).findFirst().orElseThrow())).fire());
        // Success is a dialog whose header starts with the loaded message for ED807 99977; every
        // window is polled until it shows.
        DialogPane ok = await("loaded", () -> Window.getWindows().stream().filter(x -> x.getScene() != null && x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(p -> String.valueOf(p.getHeaderText()).startsWith("Справочник загружен: ЭС ED807 № 99977")).findFirst().orElse(null));
        press(ok, ButtonType.OK);
        assertTrue(fx(() -> ((Stage) w).getTitle().contains("ED807 № 99977")));
        // The bank's name, account, account CBR BIC and SWIFT BIC come from the XML into
        // FOG_BNKSEEK.
        assertEquals(List.of(List.of("test: Банк Омега", "30101810400000000031", "049990000", "TESTRUMMXXX")),
                query("SELECT CFOGNAME, IFOGCORACC_NEW, CFOGRKC, CFOGSWIFT FROM FOG_BNKSEEK WHERE CFOGMFO8 = '049990031'"));
        assertEquals(List.of(List.of("test: Банк Омега", "CRSA")),
                query("SELECT c.CNAMEP, a.CREGULATIONACCOUNTTYPE FROM FOG_CURRENT c JOIN FOG_CURRENT_ACC a ON a.CBIC = c.CBIC WHERE c.CBIC = '049990031'"));
        // The archive's directory is kept upper-cased as BNKSEEK_DBF_PATH.
        assertEquals(List.of(List.of(dir.toString().toUpperCase())), query("SELECT CPREFVALUE FROM PREF_VAL WHERE CPREFNAME = 'BNKSEEK_DBF_PATH'"));
    }
}
