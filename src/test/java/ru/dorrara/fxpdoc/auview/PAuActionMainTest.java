/*
 * Tests the audit window over seeded audit rows. The tests cover listing after F5, a column's
 * history for one record, search by old and new data, showing and saving LOB values, and showing
 * the audited record as it stands now. They also cover printing the list with its where clause and
 * removing old audit. Every test starts from action 990001, dated today with a CLOB old value of
 * CTEXT, and action 990002, dated a year ago. The list, select and openLob helpers build on each
 * other: list opens and refreshes the window, select picks an action, and openLob presses the LOB
 * cell in the action's data.
 */
package ru.dorrara.fxpdoc.auview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.bicomp.action.JInvButtonPrintOracleReport;
import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.stub.report.ReportHost;

/** The audit trail: its actions, a CLOB value shown and saved, the report of the list, removing old audit. */
class PAuActionMainTest extends FxTest {

    /**
     * Clears first, so rows left behind by an aborted run do not clash with the inserts.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        // 990001 is of today with a CLOB field, 990002 of a year ago
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES (990001, SYSDATE, 'U', 'XXI', 'TRN', '1'),"
                + " (990002, SYSDATE - INTERVAL 1 YEAR, 'U', 'XXI', 'TRN', '2')");
        // The '(CLOB)' marker in COLDDATA goes with the real text, which AU_CLOB_DATA keeps under
        // the same action and field.
        update("INSERT INTO V_AU_DATA (IACTION_ID, CFIELD, COLDDATA, CNEWDATA) VALUES (990001, 'CTEXT', '(CLOB)', 'новое')");
        update("INSERT INTO AU_CLOB_DATA (IACTION_ID, CFIELD, COLDDATA) VALUES (990001, 'CTEXT', 'старый текст')");
    }

    /**
     * Data rows go before the actions they belong to. The ranges also cover 990003 and the UF_MAIL
     * row that single tests add.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_AU_DATA WHERE IACTION_ID BETWEEN 990001 AND 990003");
        update("DELETE FROM AU_CLOB_DATA WHERE IACTION_ID BETWEEN 990001 AND 990002");
        update("DELETE FROM AU_BLOB_DATA WHERE IACTION_ID = 990002");
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID BETWEEN 990001 AND 990003");
        update("DELETE FROM UF_MAIL WHERE ID = 990001");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PAuAction> table(Window w) {
        return (TableView<PAuAction>) node(w, "AU_ACTION");
    }

    private static Window list() throws Exception {
        start(new PAuActionMain());
        Window w = window("Аудит");
        // F5 on the table reloads the list; the wait needs exactly the two seeded actions above
        // 990000, so an extra test action would keep it waiting.
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the actions", () -> table(w).getItems().stream().filter(a -> a.getIACTION_ID() > 990000).count() == 2);
        return w;
    }

    /**
     * Fires the first button whose tooltip equals the given text; buttons without a tooltip are
     * skipped, and a missing button throws.
     */
    private static void fire(Window w, String tooltip) {
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }

    @Test void listsTheAuditedActions() throws Exception {
        Window w = list();
        // Only ids above 990000 are compared, sorted, because other audit rows may be listed and
        // the order is not relied on.
        List<Long> shown = fx(() -> column(table(w), PAuAction::getIACTION_ID).stream().filter(n -> n > 990000).sorted().collect(Collectors.toList()));
        assertEquals(List.of(990001L, 990002L), shown);
    }

    @SuppressWarnings("unchecked")
    @Test void showsTheHistoryOfAColumnOfTheRecord() throws Exception {
        Window w = list();
        // 990003 changed the same record's CTEXT the day before; 990002 is another record
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES (990003, SYSDATE - INTERVAL 1 DAY, 'I', 'XXI', 'TRN', '1')");
        // 990003 stores '(CLOB)' for both values and 990002 changes CTEXT of record 2, so the
        // history of record 1's CTEXT must hold 990001 and 990003 and leave out 990002.
        update("INSERT INTO V_AU_DATA (IACTION_ID, CFIELD, COLDDATA, CNEWDATA) VALUES (990003, 'CTEXT', '(CLOB)', '(CLOB)'), (990002, 'CTEXT', 'a', 'b')");
        // These rows are added after the list has loaded; selecting 990001 and then the column
        // history tab is what reads them.
        fx(() -> { table(w).getSelectionModel().select(table(w).getItems().stream().filter(a -> a.getIACTION_ID() == 990001L).findFirst().orElseThrow()); return null; });
        fx(() -> { TabPane p = (TabPane) w.getScene().getRoot().lookup(".tab-pane");
            p.getSelectionModel().select(p.getTabs().stream().filter(t -> "История колонки".equals(t.getText())).findFirst().orElseThrow()); return null; });
        TableView<PTableColumns> c = (TableView<PTableColumns>) node(w, "TABLE_COLUMNS");
        // The selected action changed one column, CTEXT, and its source is expected to be reported
        // as CLOB.
        await("the columns", () -> c.getItems().size() == 1 && "CLOB".equals(c.getItems().get(0).getCFIELD_SRC()));
        fx(() -> { c.getSelectionModel().select(0); return null; });
        TableView<PVAuActionData> h = (TableView<PVAuActionData>) node(w, "V_AU_ACTION_DATA");
        // The history comes newest first: today's 990001 before yesterday's 990003.
        await("the history", () -> column(h, PVAuActionData::getIACTION_ID).equals(List.of(990001L, 990003L)));
    }

    @Test void findsTheActionsByTheirOldOrNewData() throws Exception {
        // Inserted before the list opens: 990002 gets an old CNAME value containing 'стар' and a
        // new one without 'НОВ' in any case, so it can be found through its old value only.
        update("INSERT INTO V_AU_DATA (IACTION_ID, CFIELD, COLDDATA, CNEWDATA) VALUES (990002, 'CNAME', 'старое', 'другое')");
        Window w = list();
        // 990003 changed nothing that is looked for
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES (990003, SYSDATE, 'U', 'XXI', 'TRN', '3')");
        update("INSERT INTO V_AU_DATA (IACTION_ID, CFIELD, COLDDATA, CNEWDATA) VALUES (990003, 'CNAME', 'иное', 'прочее')");
        // The row object is kept so that the wait below can tell a reloaded row from this one.
        PAuAction before = fx(() -> table(w).getItems().stream().filter(a -> a.getIACTION_ID() == 990001L).findFirst().orElseThrow());
        fire(w, "Поиск");
        Window d = window("Поиск записей аудита по старым и новым данным");
        fx(() -> { ((TextInputControl) node(d, "NEW_DATA")).setText("НОВ"); ((TextInputControl) node(d, "OLD_DATA")).setText("стар"); return null; });
        pressDialog(d, true);
        await("found", () -> table(w).getItems().stream().anyMatch(a -> a.getIACTION_ID() == 990001L && a != before));
        // After the search, the whole list holds only the two matching actions, so 990003, which
        // matches neither field, is filtered out and a match on either field is enough.
        assertEquals(List.of(990001L, 990002L), fx(() -> column(table(w), PAuAction::getIACTION_ID).stream().sorted().collect(Collectors.toList())));
        // both fields emptied again: no condition, every action
        fire(w, "Поиск");
        Window e = window("Поиск записей аудита по старым и новым данным");
        // Emptying both fields drops the condition, so all three test actions come back.
        fx(() -> { ((TextInputControl) node(e, "NEW_DATA")).setText(""); ((TextInputControl) node(e, "OLD_DATA")).setText(""); return null; });
        pressDialog(e, true);
        await("every action", () -> table(w).getItems().stream().filter(a -> a.getIACTION_ID() > 990000).count() == 3);
    }

    @Test void showsAndSavesTheOldClobValue(@TempDir Path dir) throws Exception {
        // Opens 990001's old CTEXT; the viewer's title gives its length, 12 characters for 'старый
        // текст' (6 letters, a space and 5 letters).
        openLob(990001L, "(CLOB)");
        Window v = window("Текстовые данные (12 символов)");
        // The file chooser takes its answer from this property; clearing it in finally keeps it
        // from outliving the test.
        System.setProperty(JInvFileChooser.ANSWER_PROPERTY, dir.resolve("old.txt").toString());
        try {
            fire(v, "Сохранить в файл");
            press(alert("Файл сохранён"), ButtonType.OK);
        } finally {
            System.clearProperty(JInvFileChooser.ANSWER_PROPERTY);
        }
        // The saved file must hold exactly the CLOB text, read back as UTF-8.
        assertEquals("старый текст", Files.readString(dir.resolve("old.txt"), StandardCharsets.UTF_8));
    }

    @Test void showsTheOldBlobValue() throws Exception {
        update("INSERT INTO V_AU_DATA (IACTION_ID, CFIELD, COLDDATA, CNEWDATA) VALUES (990002, 'BDATA', '(BLOB)', NULL)");
        // Three bytes stored as 990002's old BDATA, so the binary viewer's title reports 3 bytes.
        update("INSERT INTO AU_BLOB_DATA (IACTION_ID, CFIELD, BOLDDATA) VALUES (990002, 'BDATA', ?)", (Object) new byte[] {1, 2, 3});
        openLob(990002L, "(BLOB)");
        window("Двоичные данные (3 байт)");
    }

    private static void select(Window w, long action) throws Exception {
        // A missing action leaves the selection as it is instead of failing.
        fx(() -> { table(w).getItems().stream().filter(a -> a.getIACTION_ID() == action).findFirst().ifPresent(table(w).getSelectionModel()::select); return null; });
    }

    /** Opens the list and the LOB value of the action's field. */
    private static void openLob(long action, String cell) throws Exception {
        Window w = list();
        select(w, action);
        // Waits for the button in the V_AU_DATA table that is labelled with the cell's marker,
        // (CLOB) or (BLOB).
        Button lob = await("the LOB cell", () -> node(w, "V_AU_DATA").lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> cell.equals(b.getText())).findFirst().orElse(null));
        later(lob::fire);
    }

    /** The audited record as it stands now, read by its key (Oracle's dictionary and UNPIVOT): a column a row, its CLOB read on the button. */
    @SuppressWarnings("unchecked")
    @Test void showsTheAuditedRecordAsItStandsNow() throws Exception {
        // A mail row whose XMLBODY '<ED201/>' has 8 characters; the update below points 990001 at
        // this table and key.
        update("INSERT INTO UF_MAIL (ID, CEDTYPE, CMAILTYPE, DEDDATE, XMLBODY) VALUES (990001, 'ED201', 'I', TIMESTAMP '2026-12-01 10:30:00', '<ED201/>')");
        update("UPDATE V_AU_ACTION SET CTABLE = 'UF_MAIL', ID_NUM = '990001' WHERE IACTION_ID = 990001");
        Window w = list();
        select(w, 990001L);
        fire(w, "Показать запись");
        Window r = window("Запись таблицы UF_MAIL");
        TableView<PTableRecord> t = (TableView<PTableRecord>) node(r, "TABLE");
        // UF_MAIL is expected to show 20 columns, one row for each.
        await("its columns", () -> t.getItems().size() == 20);
        // Of the first 13 columns, those matching the pattern are dropped and the rest are
        // compared in order as name=value. A null shows as null, the date in day.month.year form,
        // and the CLOB as its button text.
        assertEquals(List.of("ID=990001", "IDSMR=null", "CEDTYPE=ED201", "DEDDATE=01.12.2026 10:30:00", "XMLBODY=(CLOB)"),
                fx(() -> t.getItems().stream().limit(13).filter(c -> !c.getCOLUMN_NAME().matches("CMAILTYPE|IEDNO|IEDAUTHOR|CMAILDRAFT|ID_PACKET|REF_.*"))
                        .map(c -> c.getCOLUMN_NAME() + "=" + c.getCOLUMN_VALUE()).collect(Collectors.toList())));
        Button lob = await("the CLOB's button", () -> r.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> "(CLOB)".equals(b.getText())).findFirst().orElse(null));
        later(lob::fire);
        // The CLOB opens in the text viewer, whose title gives its 8 characters.
        window("Текстовые данные (8 символов)");
    }

    @Test void printsTheListWithItsCondition(@TempDir Path reports) throws Exception {
        // The report host hands reports over into this folder, which handedOver then watches.
        System.setProperty(ReportHost.DIR_PROPERTY, reports.toString());
        // opened for the audit of one record: the list reads it at once
        start(new PAuActionMain() {
            @Override protected void showMainWindow() {
                PAuActionMain.showViewAuAction(getPrimaryViewContext(), null, Map.of("TableName", "TRN", "PrimaryKey1", "1"));
            }
        });
        Window w = window("Аудит");
        await("the record's action", () -> table(w).getItems().stream().anyMatch(a -> a.getIACTION_ID() == 990001L));
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(n -> n instanceof JInvButtonPrintOracleReport)
                .map(n -> (Button) n).findFirst().orElseThrow().fire());
        Path out = handedOver(reports);
        // Gives the file time to be written out before it is read.
        Thread.sleep(200);
        // Each line is split at its first '='. A line without one maps to an empty value, and a
        // repeated key keeps its first value.
        Map<String, String> rep = Files.readAllLines(out, StandardCharsets.UTF_8).stream().map(x -> x.split("=", 2))
                .collect(Collectors.toMap(a -> a[0], a -> a.length > 1 ? a[1] : "", (a, b) -> a));
        assertEquals("auview", rep.get("NAME"));
        // The where clause joins the list's own date condition with the table and key given at
        // start.
        assertEquals("DAUDDATE IS NOT NULL AND (cTable='TRN' AND ID_Num='1')", rep.get("P_WHERE_CLAUSE"));
    }

    /** Asks to remove the audit before the date given. */
    private static void delete(Window w, LocalDate date) throws Exception {
        fire(w, "Удалить");
        // The date dialog is found among all open windows as the one whose content holds a date
        // picker.
        DialogPane d = await("the date", () -> Window.getWindows().stream().filter(x -> x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(p -> p.getContent() != null && p.getContent().lookup(".date-picker") != null).findFirst().orElse(null));
        fx(() -> { ((JInvCalendar) d.getContent().lookup(".date-picker")).setValue(date); return null; });
        press(d, ButtonType.YES);
    }

    private static List<List<Object>> ids() throws Exception {
        // Casting to CHAR makes both ids compare as strings in the assertions.
        return query("SELECT CAST(IACTION_ID AS CHAR) FROM V_AU_ACTION WHERE IACTION_ID BETWEEN 990001 AND 990002 ORDER BY 1");
    }

    @Test void removesTheAuditBeforeADate() throws Exception {
        Window w = list();
        // A date three months back removes 990002, which is a year old, and keeps today's 990001.
        delete(w, LocalDate.now().minusMonths(3));
        press(dialog("Удалено записей аудита"), ButtonType.OK);
        assertEquals(List.of(List.of("990001")), ids());
    }

    @Test void refusesToRemoveTheAuditOfDaysToCome() throws Exception {
        Window w = list();
        // A date a year ahead is refused with a message, and both rows stay.
        delete(w, LocalDate.now().plusYears(1));
        press(dialog("только до текущего операционного дня"), ButtonType.OK);
        assertEquals(List.of(List.of("990001"), List.of("990002")), ids());
    }
}
