/*
 * Exercises three actions of the visa list on marked documents. list seeds documents 9921–9923,
 * each with a visa row, opens and refreshes the list, and marks the first marked ones. click fires
 * a toolbar button chosen by its tooltip, and the test fills the form and confirms. journal and
 * left then read the action journal and the documents that remain. clear runs before and after
 * each test and also drops the saved VISUAL_AFFIRM preferences, so no stored argument or print
 * choice carries into the next test.
 */
package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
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
import ru.dorrara.fxpdoc.visdoc.PVisDoc;
import ru.dorrara.fxpdoc.visdoc.PVisDocMain;
import ru.dorrara.stub.report.ReportHost;

/**
 * The visa list's actions on its marked documents (visdoc.PVisDocMain): returned to the register
 * (ActionReturnToRegister, EditReturnToRegister), moved to the processing (ActionMoveToDp,
 * EditMoveToDp), deleted (ActionDeleteVerifiableDoc, EditDeleteVerifiableDoc).
 */
class VisDocActionsTest extends FxTest {

    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM TRN_VISDOC WHERE INUM BETWEEN 9921 AND 9923");
        update("DELETE FROM V_VISDOC WHERE ITRNNUM BETWEEN 9921 AND 9923");
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9921 AND 9923");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'VISUAL_AFFIRM.%'");
    }

    @SuppressWarnings("unchecked")
    private static JInvTable<PVisDoc> list(int marked) throws Exception {
        for (int i = 1; i <= 3; i++) {
            // The sums are 100, 200 and 300 for documents 9921, 9922 and 9923.
            update("INSERT INTO V_VISDOC (ITRNNUM, ITRNANUM, CTRNCUR, MTRNSUM, CTRNPURP, IDSMR) VALUES (?, 0, 'RUR', ?, 'test: виза', '1')", 9920 + i, i * 100);
            update("INSERT INTO TRN_VISDOC (INUM, IANUM, IDGROUP) VALUES (?, 0, 1)", 9920 + i);
        }
        start(new PVisDocMain());
        Window w = window("Визирование платежных документов");
        JInvTable<PVisDoc> t = (JInvTable<PVisDoc>) node(w, "VISDOC");
        later(() -> Event.fireEvent(t, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // The wait ends once all three seeded documents are listed.
        await("the documents", () -> t.getItems().stream().filter(d -> d.getITRNNUM() > 9920 && d.getITRNNUM() < 9924).count() == 3);
        fx(() -> {
            for (PVisDoc d : List.copyOf(t.getItems()))
                if (d.getITRNNUM() > 9920 && d.getITRNNUM() <= 9920 + marked)
                    mark(t, d, true);
            return null;
        });
        return t;
    }

    /**
     * The tooltip text must match exactly; orElseThrow fails inside later if no button has that
     * tooltip.
     */
    private static void click(JInvTable<?> t, String tooltip) {
        later(() -> t.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> ((Button) n).getTooltip() != null && tooltip.equals(((Button) n).getTooltip().getText()))
                .map(n -> (Button) n).findFirst().orElseThrow().fire());
    }

    private static void set(Window w, String id, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(w, id)).setText(text);
            return null;
        });
    }

    private static List<List<Object>> journal() throws Exception {
        // CAST AS SIGNED makes the number come back as a Long, matching 9921L in the assertions.
        return query("SELECT CAST(ITRNNUM AS SIGNED), CBUNCH, CACTION, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9921 AND 9923 ORDER BY ITRNNUM");
    }

    private static List<List<Object>> left() throws Exception {
        return query("SELECT CAST(ITRNNUM AS SIGNED) FROM V_VISDOC WHERE ITRNNUM BETWEEN 9921 AND 9923 ORDER BY ITRNNUM");
    }

    @Test void theMarkedDocumentsGoBackToTheRegisterOnceTheirCountIsConfirmed() throws Exception {
        JInvTable<PVisDoc> t = list(2);
        click(t, "Возврат документа в реестр");
        Window f = window("Возврат документов в реестр");
        // two documents: the user types their count; a wrong one is refused
        assertEquals("", fx(() -> ((TextInputControl) node(f, "MOVE_CNT")).getText()));
        set(f, "MOVE_CNT", "3");
        set(f, "MOVE_ARG", "test: не та группа");
        pressDialog(f, true);
        // After the pause the form must still be open and the journal empty, because count 3 does
        // not match the two marked documents.
        Thread.sleep(500);
        assertEquals(true, fx(f::isShowing));
        assertEquals(List.of(), journal());
        set(f, "MOVE_CNT", "2");
        pressDialog(f, true);
        press(dialog("Возвращено в реестр документов: 2"), ButtonType.OK);
        assertEquals(List.of(List.of(9921L, "VISUAL_AFFIRM", "RETURN_TO_STAGE_V", "test: не та группа"),
                List.of(9922L, "VISUAL_AFFIRM", "RETURN_TO_STAGE_V", "test: не та группа")), journal());
        // Only the unmarked 9923 remains in the list.
        assertEquals(List.of(List.of(9923L)), left());
        // the argument is kept for the next time
        assertEquals(List.of(List.of("test: не та группа")),
                query("SELECT CPREFVALUE FROM PREF_VAL WHERE CPREFNAME = 'VISUAL_AFFIRM.RETURN_TO_REGISTER.MOVE_ARG' AND CPREFUSER = 'XXI'"));
    }

    @Test void theMarkedDocumentIsMovedToTheProcessingAndItsListPrinted(@TempDir Path dir) throws Exception {
        // The printed report's request is read back from this directory at the end of the test.
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        // the user chose last time to print the list of the moved documents
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('VISUAL_AFFIRM.MOVE_TO_DP.PRINT_OK', 'XXI', 'Y')");
        JInvTable<PVisDoc> t = list(1);
        click(t, "Перенести в ДПУ");
        Window f = window("Перенос документов в ДПУ");
        // one document: its count is filled in
        assertEquals("1", fx(() -> ((TextInputControl) node(f, "MOVE_CNT")).getText()));
        set(f, "MOVE_ARG", "test: в ДПУ");
        pressDialog(f, true);
        press(dialog("Перенесено в ДПУ документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of(9921L, "VISUAL_AFFIRM", "MOVE_TO_DP", "test: в ДПУ")), journal());
        assertEquals(List.of(List.of(9922L), List.of(9923L)), left());
        // the list of the moved ones (the batch's marks) handed to the report stand-in
        press(dialog("216001"), ButtonType.OK);
        // The first file in the directory is taken as the report request; its lines must include
        // the kind and the name 216001.
        try (Stream<Path> l = Files.list(dir)) {
            List<String> lines = Files.readAllLines(l.findFirst().orElseThrow());
            assertTrue(lines.contains("KIND=AP_REPORT") && lines.contains("NAME=216001"), lines.toString());
        }
    }

    @Test void theMarkedDocumentIsDeletedFromTheList() throws Exception {
        JInvTable<PVisDoc> t = list(1);
        click(t, "Удаление электронного документа");
        Window f = window("Техническое удаление отмеченных документов");
        set(f, "MOVE_ARG", "test: дубль");
        pressDialog(f, true);
        press(dialog("Удалено документов: 1"), ButtonType.OK);
        // Deleting logs the action DELETE in the journal, and 9921 leaves the list.
        assertEquals(List.of(List.of(9921L, "VISUAL_AFFIRM", "DELETE", "test: дубль")), journal());
        assertEquals(List.of(List.of(9922L), List.of(9923L)), left());
    }
}
