/*
 * Tests the visual post-control list over DVC: rows() seeds documents 9941–9943, the first two in
 * state C and the third in V, plus a held sum of 50 on the payer account of 9941 in ACC_OVER_SUM.
 * Tests open PDvcMain, wait for rows with row(), then mark or select documents and drive
 * affirming, editing, printing, deleting and moving to DP, checking DVC, DOC_CTRL_JOURNAL, V_XPDOC
 * and TRN_DEPT_INFO. affirm() and onMarked() are the shared paths: each marks a row, fires a
 * button found by its tooltip and handles the form that opens. clear() runs before the seeding and
 * after each test and deletes every row any of the tests may add.
 */
package ru.dorrara.fxpdoc.vctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** Visual post-control: the documents on control by state, their held sums, affirming the marked ones. */
class PDvcMainTest extends FxTest {

    @BeforeEach void rows() throws Exception {
        // Clearing first removes rows an aborted run may have left under the same numbers.
        clear();
        // 9941 and 9942 are on control (the list's first state), 9941's payer account has 50 held; 9943 waits for visual control
        for (int i = 1; i <= 3; i++)
            update("INSERT INTO DVC (ITRNNUM, ITRNANUM, CTRNCUR, CTRNACCD, MTRNSUM, MTRNRSUM, DTRNCREATE, IDSMR, CTRNCTRL_TYPE, CTRNPURP)"
                    + " VALUES (?, 0, 'RUR', ?, 100, 100, DATE '2026-12-01', '1', ?, 'test: контроль')", 9940 + i, "4070281000000000994" + i, i < 3 ? "C" : "V");
        // The account and currency match the payer account of 9941, so only that document carries
        // a held sum.
        update("INSERT INTO ACC_OVER_SUM (IAOSINT_ID, CAOSACC, CAOSCUR, IDSMR, MAOSSUMMA) VALUES (9941, '40702810000000009941', 'RUR', '1', 50)");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DVC WHERE ITRNNUM BETWEEN 9941 AND 9943");
        update("DELETE FROM ACC_OVER_SUM WHERE IAOSINT_ID = 9941");
        // Removes saved affirm-date preferences, so the date choice of one test does not carry
        // into the next.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'VCTRL.AFFIRM_DATE.%'");
        update("DELETE FROM V_XPDOC WHERE ITRNNUM = 9941");
        update("DELETE FROM TRN_DEPT_INFO WHERE INUM = 9941");
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9941 AND 9943");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'VISUAL_AFFIRM.%'");
        update("DELETE FROM ODB_ACTION_USER WHERE CUSER = 'XXI' AND IACTNUM = 2027");
        // Removes the accounts added in editsTheCurrentDocumentInFull.
        update("DELETE FROM XACC WHERE CACCACC IN ('40702810000000009941', '40702810000000009942')");
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = '40702810000000009941'");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PDvc> table(Window w) {
        return (TableView<PDvc>) node(w, "DVC");
    }

    private static PDvc row(Window w, long num) {
        // Returns null while the document is not among the items, so it can serve as an await
        // condition and as a test for absence.
        return table(w).getItems().stream().filter(d -> d.getITRNNUM() == num).findFirst().orElse(null);
    }

    /** Opens the list (it reads the first state at once), marks 9941 and opens the affirm form. */
    private static Window affirm() throws Exception {
        start(new PDvcMain());
        Window w = window("Визуальный последконтроль платежных документов");
        await("9941", () -> row(w, 9941));
        fx(() -> { mark(((JInvTable<PDvc>) table(w)), row(w, 9941), true); return null; });
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Сквитовать отмеченные".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        // Returns the affirm form opened by the button, for the caller to set the date choice.
        return window("Подтверждение документов");
    }

    private static Object state(long num) throws Exception {
        // Reads the state cell of the first row; affirming clears it to null.
        return query("SELECT CTRNCTRL_TYPE FROM DVC WHERE ITRNNUM = ?", num).get(0).get(0);
    }

    @Test void listsTheFirstStateWithHeldSums() throws Exception {
        start(new PDvcMain());
        Window w = window("Визуальный последконтроль платежных документов");
        await("the documents on control", () -> row(w, 9942));
        // 9943 is in state V, so it is not in the list of the first state.
        assertEquals(null, fx(() -> row(w, 9943)));
        // compareTo is used so the scale does not matter, e.g. 50 equals 50.00; 9942 has no
        // ACC_OVER_SUM row and shows zero.
        assertEquals(0, new BigDecimal(50).compareTo(fx(() -> row(w, 9941).getHoldSum())));
        assertEquals(0, BigDecimal.ZERO.compareTo(fx(() -> row(w, 9942).getHoldSum())));
    }

    @Test void warnsAsADocumentWithAHeldSumIsMarked() throws Exception {
        start(new PDvcMain());
        Window w = window("Визуальный последконтроль платежных документов");
        await("9941", () -> row(w, 9941));
        fx(() -> { mark(((JInvTable<PDvc>) table(w)), row(w, 9941), true); return null; });
        // Marking 9941 raises an alert that names its held sum of 50.
        press(alert("На счете плательщика задержана сумма 50"), ButtonType.OK);
    }

    @Test void affirmsTheMarkedByTheirRegisterDate() throws Exception {
        Window a = affirm();
        // With the register date chosen, DTRNAFFIRM is expected to equal the DTRNCREATE set in
        // rows().
        fx(() -> { ((RadioButton) node(a, "DATE_TYPE$REGISTER")).setSelected(true); return null; });
        pressDialog(a, true);
        DialogPane done = await("result", () -> Window.getWindows().stream().filter(x -> x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(d -> "Подтверждено документов: 1".equals(d.getHeaderText())).findFirst().orElse(null));
        press(done, ButtonType.OK);
        // The affirmed document has its state cleared to null.
        await("affirmed", () -> { try { return state(9941) == null; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        assertEquals(List.of(List.of(java.sql.Timestamp.valueOf("2026-12-01 00:00:00"), "XXI")),
                query("SELECT DTRNAFFIRM, CTRNAFFIRMUSER FROM DVC WHERE ITRNNUM IN (9941, 9942) AND DTRNAFFIRM IS NOT NULL"));
        // The unmarked 9942 keeps state C.
        assertEquals("C", state(9942));
        // 9941 left the list unmarked: the delete of the marked takes 9942 alone
        onMarked(window("Визуальный последконтроль платежных документов"), 9942, "Удаление электронного документа", "Техническое удаление отмеченных документов", "Удалено документов: 1");
        // Only 9942 has a journal entry, so 9941 was not deleted along with it.
        assertEquals(List.of(List.of(9942L)), journal());
    }

    private static List<List<Object>> journal() throws Exception {
        // The cast makes the ids come back as Long, matching 9942L in the assertions.
        return query("SELECT CAST(ITRNNUM AS SIGNED) FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9941 AND 9943");
    }

    /** The header's box is ticked while every row shown is marked: as rows are marked, unmarked, all by the box, and another state read. */
    @SuppressWarnings("unchecked")
    @Test void theHeaderBoxFollowsTheMarks() throws Exception {
        // Without the held sum, marking 9941 here raises none of the alert that
        // warnsAsADocumentWithAHeldSumIsMarked expects.
        update("DELETE FROM ACC_OVER_SUM WHERE IAOSINT_ID = 9941");
        start(new PDvcMain());
        Window w = window("Визуальный последконтроль платежных документов");
        await("9942", () -> row(w, 9942));
        JInvTable<PDvc> t = (JInvTable<PDvc>) table(w);
        // The header box is the graphic of the first column.
        CheckBox all = fx(() -> (CheckBox) t.getColumns().get(0).getGraphic());
        mark(t, r -> true);
        assertEquals(true, fx(all::isSelected));
        // Marking only 9941 leaves 9942 unmarked, so the box is expected to clear.
        mark(t, r -> r.getITRNNUM() == 9941);
        assertEquals(false, fx(all::isSelected));
        fx(() -> { all.fire(); return null; });
        // Firing the box marks every row shown, and the box is ticked again.
        assertEquals(List.of(true, true), fx(() -> List.of(all.isSelected(), t.getItems().stream().allMatch(t.getDataSetAdapter().getDataSet()::isMarkedRow))));
        // Switching the state filter to V reads another list, whose row 9943 is unmarked, so the
        // box clears.
        fx(() -> { ru.dorrara.fx.form.controls.Controls.setValue(node(w, "STATE_FILTER"), "V"); return null; });
        await("9943", () -> row(w, 9943));
        assertEquals(false, fx(all::isSelected));
    }

    @Test void editsTheCurrentDocumentInPart() throws Exception {
        Window e = editInPart();
        // The titled pane is expanded before the fields are filled.
        TitledPane di = await("dept info", () -> (TitledPane) e.getScene().getRoot().lookup(".titled-pane"));
        fx(() -> { di.setExpanded(true); return null; });
        fx(() -> { ((TextInputControl) node(e, "CTRNPURP")).setText("test: уточнено"); ((TextInputControl) node(e, "CBUDCODE")).setText("18210102010011000110"); return null; });
        pressDialog(e, true);
        // Waits until TRN_DEPT_INFO holds the budget code typed.
        await("updated", () -> { try { return query("SELECT 1 FROM TRN_DEPT_INFO WHERE INUM = 9941 AND CBUDCODE = '18210102010011000110'").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // The purpose is expected changed in both V_XPDOC and DVC for 9941.
        assertEquals(List.of(List.of("test: уточнено", "test: уточнено")), query("SELECT x.CTRNPURP, d.CTRNPURP FROM V_XPDOC x JOIN DVC d ON d.ITRNNUM = x.ITRNNUM WHERE x.ITRNNUM = 9941"));
    }

    /** Document 9941 current in the list, «Частичное редактирование» from the menu: its form. */
    private static Window editInPart() throws Exception {
        // The partial edit works on this V_XPDOC row of 9941.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, ITRNTYPE, MTRNSUM, CPAY_NAME, CREC_NAME, CTRNPURP) VALUES (9941, 0, 2, 100, 'ООО А', 'ООО Б', 'test: контроль')");
        start(new PDvcMain());
        Window w = window("Визуальный последконтроль платежных документов");
        await("9941", () -> row(w, 9941));
        fx(() -> { table(w).getSelectionModel().select(row(w, 9941)); return null; });
        // Items of every menu button are searched for the item by its text.
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().flatMap(b -> ((MenuButton) b).getItems().stream())
                .filter(i -> "Частичное редактирование".equals(i.getText())).findFirst().orElseThrow().fire());
        return window("Частичное редактирование: Документ № …");
    }

    @Test void setsTheTaxFlagOfTheCurrentDocumentInPart() throws Exception {
        Window e = editInPart();
        CheckBox box = await("the tax flag", () -> (CheckBox) node(e, "CNALFLAG"));
        // the user ticks it with Space
        tick(box);
        pressDialog(e, true);
        await("updated", () -> { try { return query("SELECT 1 FROM TRN_DEPT_INFO WHERE INUM = 9941").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // The ticked tax flag is stored as '1'.
        assertEquals(List.of(List.of("1")), query("SELECT CNALFLAG FROM TRN_DEPT_INFO WHERE INUM = 9941"));
    }

    /** Full edit (UPDATE), allowed by right 2027: 9941 changed in the order editor and saved in the register. */
    @SuppressWarnings("unchecked")
    @Test void editsTheCurrentDocumentInFull() throws Exception {
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES ('XXI', 2027)");
        update("DELETE FROM ACC_OVER_SUM WHERE IAOSINT_ID = 9941");
        // Payer and payee accounts of the order, matching CTRNACCD and CTRNACCC of the V_XPDOC row
        // below.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', '40702810000000009941', 'RUR', 'test: ООО А'), ('1', '40702810000000009942', 'RUR', 'test: ООО Б')");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNACCC, CTRNCUR, MTRNSUM, MTRNRSUM, CTRNPURP) "
                + "VALUES (9941, 0, '1', 1, 9941, '40702810000000009941', '40702810000000009942', 'RUR', 100, 100, 'test: контроль')");
        // Gives the payer account a balance entry dated the day before.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES ('40702810000000009941', 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)");
        // The DVC type is set to 1, matching the ITRNTYPE of the V_XPDOC row.
        update("UPDATE DVC SET ITRNTYPE = 1 WHERE ITRNNUM = 9941");
        start(new PDvcMain());
        Window w = window("Визуальный последконтроль платежных документов");
        await("9941", () -> row(w, 9941));
        fx(() -> { table(w).getSelectionModel().select(row(w, 9941)); return null; });
        // The UPDATE action of the table is run directly with a JInvEvent rather than through a
        // button.
        later(() -> ((JInvTable<PDvc>) table(w)).getAction(ru.dorrara.fx.form.ActionFactory.ActionTypeEnum.UPDATE)
                .handle(new ru.dorrara.fx.form.action.JInvEvent<>(table(w), null, null)));
        Window e = window("Изменение платежного документа");
        // Waits until the order form has loaded its sum; compareTo makes 100 and 100.00 equal.
        await("the order", () -> new BigDecimal("100.00").compareTo((BigDecimal) ru.dorrara.fx.form.controls.Controls.getValue(node(e, "MTRNSUM"))) == 0);
        fx(() -> { ru.dorrara.fx.form.controls.Controls.setValue(node(e, "CTRNPURP"), "test: изменено"); return null; });
        later(() -> ((Button) node(e, "btOK")).fire());
        press(dialog("изменен"), ButtonType.OK);
        assertEquals(List.of(List.of("test: изменено")), query("SELECT CTRNPURP FROM V_XPDOC WHERE ITRNNUM = 9941"));
    }

    @Test void printsTheListOfTheMarked(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        start(new PDvcMain());
        Window w = window("Визуальный последконтроль платежных документов");
        await("9942", () -> row(w, 9942));
        fx(() -> { mark(((JInvTable<PDvc>) table(w)), row(w, 9942), true); return null; });
        // The print menu is the menu button with four items, and item 3 prints the list of the
        // marked; if none is found nothing fires, and the wait for the report fails.
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(b -> (MenuButton) b).filter(b -> b.getItems().size() == 4)
                .findFirst().ifPresent(b -> { b.show(); b.getItems().get(3).fire(); b.hide(); }));
        await("report", () -> reports.toFile().list().length == 1);
        String r = java.nio.file.Files.readString(reports.toFile().listFiles()[0].toPath());
        // the list's own marker (filled from TRN_MF, cleared after the print)
        Object marker = fx(() -> ((JInvTable<PDvc>) table(w)).getDataSetAdapter().getDataSet().getMarkerID());
        // The trailing newline keeps a longer value from matching, e.g. NAME=2040010 does not
        // contain "NAME=204001\n".
        assertEquals(true, r.contains("NAME=204001\n") && r.contains("P2_1=" + marker + "\n"), r);
        // the mark the user sees stays: the delete of the marked takes 9942
        press(dialog("204001"), ButtonType.OK);
        // onMarked marks 9942 again, which it already is, then deletes the marked.
        onMarked(w, 9942, "Удаление электронного документа", "Техническое удаление отмеченных документов", "Удалено документов: 1");
        assertEquals(List.of(List.of(9942L)), journal());
    }

    /** Marks the document, runs the button of the tooltip with the argument in the form of the title and confirms the result. */
    @SuppressWarnings("unchecked")
    private static void onMarked(Window w, long num, String tooltip, String title, String done) throws Exception {
        // The row is awaited inside the fx call and then marked.
        fx(() -> { mark(((JInvTable<PDvc>) table(w)), await("row", () -> row(w, num)), true); return null; });
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window f = window(title);
        // The argument carries the document number, e.g. "test: 9941", which the journal keeps in
        // CARG.
        fx(() -> { ((TextInputControl) node(f, "MOVE_ARG")).setText("test: " + num); return null; });
        pressDialog(f, true);
        press(dialog(done), ButtonType.OK);
    }

    @Test void deletesOneMarkedAndMovesTheOtherToDp() throws Exception {
        start(new PDvcMain());
        Window w = window("Визуальный последконтроль платежных документов");
        await("9942", () -> row(w, 9942));
        // 9941 is deleted first, then 9942 is moved to DP, each with its own argument.
        onMarked(w, 9941, "Удаление электронного документа", "Техническое удаление отмеченных документов", "Удалено документов: 1");
        onMarked(w, 9942, "Перенести в ДПУ", "Перенос документов в ДПУ", "Перенесено в ДПУ документов: 1");
        assertEquals(List.of(List.of(9941L, "DELETE", "test: 9941"), List.of(9942L, "MOVE_TO_DP", "test: 9942")),
                query("SELECT CAST(ITRNNUM AS SIGNED), CACTION, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9941 AND 9943 ORDER BY ITRNNUM"));
        // Only 9943 stays in DVC once the other two are deleted or moved.
        assertEquals(List.of(List.of(9943L)), query("SELECT CAST(ITRNNUM AS SIGNED) FROM DVC WHERE ITRNNUM BETWEEN 9941 AND 9943"));
    }

    @Test void refusesAnExplicitDateAfterTheOperatingDay() throws Exception {
        Window a = affirm();
        fx(() -> {
            ((RadioButton) node(a, "DATE_TYPE$EXPLICITLY")).setSelected(true);
            ((JInvCalendar) node(a, "DATE_EXPLICITLY")).setValue(LocalDate.of(2099, 1, 1));
            return null;
        });
        pressDialog(a, true);
        press(dialog("вне открытого операционного дня"), ButtonType.OK);
        // The refusal leaves 9941 in state C.
        assertEquals("C", state(9941));
    }
}
