/*
 * Drives the TOFK accounts window. rows() seeds TOFK code 9901 and account 990001, main() waits
 * for the window holding the #FOG_ROSKAZNA table, and form() fires an action button and returns
 * the form identified by its #CCBRBIC field. The first test takes an account through create, copy,
 * view, edit and delete, checking FOG_ROSKAZNA after each form closes. The second feeds an Excel
 * and a CSV file through importFile() and checks the loaded rows and their audit records. clear()
 * empties FOG_ROSKAZNA and LD_ROSKAZNA completely, so the import checks can compare whole tables.
 */
package ru.dorrara.fxpdoc.fog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fxpdoc.FxTest;

/** The TOFK accounts (PFogRoskaznaMain): list with the TOFK's name, the record's actions, the import of a file. */
class PFogRoskaznaMainTest extends FxTest {

    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO TOFK (CCODE, CDESCRIPTION) VALUES ('9901', 'test: УФК по Тестовой области')");
        update("INSERT INTO FOG_ROSKAZNA (ID, CCODE, CBIC, CCBRBIC, CTRSA, CBUDNAME) VALUES (990001, '9901', '049990001', '049990001', '03100643000000019900', 'test: бюджет')");
    }

    @AfterEach void clear() throws Exception {
        // The file chooser answer set by importFile is cleared so that it does not carry over into
        // the next test.
        System.clearProperty(JInvFileChooser.ANSWER_PROPERTY);
        update("DELETE FROM FOG_ROSKAZNA");
        update("DELETE FROM LD_ROSKAZNA");
        update("DELETE FROM TOFK WHERE CCODE = '9901'");
        // The '04999%' pattern covers the BICs these tests use, including the current-account row
        // inserted by the import test.
        update("DELETE FROM FOG_CURRENT_ACC WHERE CBIC LIKE '04999%'");
        // Audit data is deleted before its actions because the subquery finds the data rows
        // through V_AU_ACTION; in the reverse order it would find nothing and the data rows would
        // remain.
        update("DELETE FROM V_AU_DATA WHERE IACTION_ID IN (SELECT IACTION_ID FROM V_AU_ACTION WHERE CTABLE = 'FOG_ROSKAZNA')");
        update("DELETE FROM V_AU_ACTION WHERE CTABLE = 'FOG_ROSKAZNA'");
    }

    private static Window main() throws Exception {
        start(new PFogRoskaznaMain());
        return await("TOFK accounts", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#FOG_ROSKAZNA") != null).findFirst().orElse(null));
    }

    @SuppressWarnings("unchecked")
    private static TableView<PFogRoskazna> table(Window w) {
        return (TableView<PFogRoskazna>) node(w, "FOG_ROSKAZNA");
    }

    private static void select(Window w, long id) throws Exception {
        // await retries until the row is loaded; peek selects only the first matching row, and
        // findFirst returns it, which ends the wait.
        await("row " + id, () -> table(w).getItems().stream().filter(r -> r.getID() == id).peek(table(w).getSelectionModel()::select).findFirst().orElse(null));
    }

    private static Window form(Window w, String action) throws Exception {
        later(() -> ((Button) node(w, action)).fire());
        return await("account form", () -> Window.getWindows().stream()
                .filter(x -> x != w && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#CCBRBIC") != null).findFirst().orElse(null));
    }

    private static void type(Window f, String field, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(f, field)).setText(text);
            return null;
        });
    }

    private static String text(Window f, String field) throws Exception {
        return fx(() -> txt(f, field));
    }

    private static boolean keyError(Window f) throws Exception {
        // An error in CTRSA is read from the field's pseudo-classes: any whose name contains
        // 'key', ignoring case, counts as the mark.
        return fx(() -> node(f, "CTRSA").getPseudoClassStates().stream().anyMatch(pc -> pc.getPseudoClassName().toLowerCase().contains("key")));
    }

    /**
     * txt reads the field without fx(); text() wraps it in fx(), while the await conditions call
     * it as it is.
     */
    private static String txt(Window f, String field) {
        return ((TextInputControl) node(f, field)).getText();
    }

    @Test void listsCreatesCopiesViewsEditsAndDeletesAnAccount() throws Exception {
        Window w = main();
        select(w, 990001);
        // The TOFK name is waited for rather than asserted at once; it belongs to the TOFK row
        // with code 9901 that the selected account refers to.
        await("TOFK name", () -> "test: УФК по Тестовой области".equals(txt(w, "CTOFKNAME")));
        assertEquals("test: бюджет", text(w, "CBUDNAME"));

        Window f = form(w, "CREATE");
        type(f, "ID", "990002");
        type(f, "CCODE", "9901");
        type(f, "CBIC", "049990002");
        type(f, "CCBRBIC", "049990002");
        type(f, "CBUDNAME", "test: новый");
        // The two CTRSA values differ only in the ninth digit, and only the first draws the mark.
        type(f, "CTRSA", "03100643000000019900");
        assertTrue(keyError(f), "a key that does not fit the BIC of the Bank of Russia's division is shown");
        type(f, "CTRSA", "03100643200000019900");
        assertFalse(keyError(f));
        pressDialog(f, true);
        await("created", () -> !f.isShowing());
        assertEquals(List.of(List.of("9901", "049990002", "test: новый", "03100643200000019900")), query("SELECT CCODE, CBIC, CBUDNAME, CTRSA FROM FOG_ROSKAZNA WHERE ID = 990002"));

        select(w, 990001);
        // CREATE_BY opens a form filled from the selected account 990001; only the ID is changed,
        // so the copy must keep its BIC, CTRSA and budget name.
        Window c = form(w, "CREATE_BY");
        assertEquals("test: бюджет", text(c, "CBUDNAME"));
        type(c, "ID", "990003");
        pressDialog(c, true);
        await("copied", () -> !c.isShowing());
        assertEquals(List.of(List.of("049990001", "03100643000000019900", "test: бюджет")), query("SELECT CBIC, CTRSA, CBUDNAME FROM FOG_ROSKAZNA WHERE ID = 990003"));

        select(w, 990003);
        Window v = form(w, "VIEW");
        assertEquals("049990001", text(v, "CBIC"));
        pressDialog(v, true);
        await("view closed", () -> !v.isShowing());

        select(w, 990003);
        Window u = form(w, "UPDATE");
        type(u, "CBUDNAME", "test: изменен");
        pressDialog(u, true);
        await("edited", () -> !u.isShowing());
        assertEquals(List.of(List.of("test: изменен")), query("SELECT CBUDNAME FROM FOG_ROSKAZNA WHERE ID = 990003"));

        select(w, 990003);
        // The DELETE form is confirmed straight away; the wait ends when 990003 has left the
        // table.
        pressDialog(form(w, "DELETE"), true);
        await("deleted", () -> table(w).getItems().stream().noneMatch(r -> r.getID() == 990003));
        assertTrue(query("SELECT 1 FROM FOG_ROSKAZNA WHERE ID = 990003").isEmpty());
    }

    /** Imports the file through the IMPORT button and waits for the progress window's last word. */
    private static void importFile(Window w, Path file) throws Exception {
        // The file chooser's answer is supplied through this system property, and the confirmation
        // dialog naming the path is answered YES.
        System.setProperty(JInvFileChooser.ANSWER_PROPERTY, file.toString());
        later(() -> ((Button) node(w, "IMPORT")).fire());
        press(dialog(file.toString()), ButtonType.YES);
        Window p = await("import over", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookupAll(".label").stream().anyMatch(n -> "Загрузка завершена".equals(((Label) n).getText()))
                // the last word comes before the work is over, and the button waits for that
                && !x.getScene().getRoot().lookup(".button").isDisabled()).findFirst().orElse(null));
        // The first .button in the progress window closes it, and waiting for it to close keeps
        // the next import or assertion from starting while it is still open.
        later(() -> ((Button) p.getScene().getRoot().lookup(".button")).fire());
        await("progress closed", () -> !p.isShowing());
    }

    @Test void importsAnExcelAndACsvFileWithTheirAuditRecords(@TempDir Path dir) throws Exception {
        // 049990000 appears nowhere in the file, yet it is expected as CCBRBIC of the imported
        // row; it comes only from this row, whose CBIC and CACCOUNT equal the file's columns 7 and
        // 5.
        update("INSERT INTO FOG_CURRENT_ACC (CBIC, CACCOUNT, CACCOUNTCBRBIC) VALUES ('049990005', '03100643000000015500', '049990000')");
        Path xlsx = dir.resolve("tofk.xlsx");
        try (Workbook b = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
            // Only the header cell ID is written; the data row fills columns 0, 1, 5, 6 and 7, and
            // columns 6 and 7 are expected back as CACCOUNT and CBIC.
            Row h = b.createSheet().createRow(0);
            h.createCell(0).setCellValue("ID");
            Row r = b.getSheetAt(0).createRow(1);
            r.createCell(0).setCellValue(77);
            r.createCell(1).setCellValue("9901");
            r.createCell(5).setCellValue("03100643000000015500");
            r.createCell(6).setCellValue("40102810545370000003");
            r.createCell(7).setCellValue("049990005");
            b.write(out);
        }
        Window w = main();
        importFile(w, xlsx);
        // ID is cast to CHAR so that the whole row compares as strings.
        assertEquals(List.of(List.of("77", "9901", "40102810545370000003", "049990005", "049990000")),
                query("SELECT CAST(ID AS CHAR), CCODE, CACCOUNT, CBIC, CCBRBIC FROM FOG_ROSKAZNA"));

        Path csv = dir.resolve("tofk.csv");
        // A semicolon-separated file with a header line; its day-first date is expected back as a
        // java.sql.Date in TAOPEN.
        Files.writeString(csv, "TA;TSA;TBIC;TAOpenDate;TAHolder;LSScheme\n40102810545370000003;03100643000000015500;049990005;01.02.2024;test: УФК;01\n", StandardCharsets.UTF_8);
        importFile(w, csv);
        assertEquals(List.of(List.of("40102810545370000003", "049990005", java.sql.Date.valueOf("2024-02-01"), "test: УФК")),
                query("SELECT TA, TBIC, TAOPEN, TAHOLDER FROM LD_ROSKAZNA"));
        // Each import leaves one audit action named by the file's path with an INFO value of
        // success, in the order the files were imported.
        assertEquals(List.of(List.of(xlsx.toString(), "success"), List.of(csv.toString(), "success")),
                query("SELECT a.CAUDACTION, d.CNEWDATA FROM V_AU_ACTION a JOIN V_AU_DATA d ON d.IACTION_ID = a.IACTION_ID AND d.CFIELD = 'INFO' WHERE a.CTABLE = 'FOG_ROSKAZNA' ORDER BY a.IACTION_ID"));
    }
}
