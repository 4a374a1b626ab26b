/*
 * Drives the register's delete action from the user's side and checks the database afterwards.
 * Each test seeds documents numbered 990031–990039 in V_XPDOC, then runs delete, which opens the
 * register, refreshes it with F5, selects the first number or marks all of them, fires the toolbar
 * DELETE button and fills the delete form. The test then answers the result dialog and reads back
 * V_XPDOC and the audit table V_AU_ACTION. clear runs after every test and again at the start of
 * delete.
 */
package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.operlist.PTable;
import ru.dorrara.fxpdoc.operlist.PTrnMain;

/** A document deleted from the register (operlist.PTrnMain) through the delete form (EditDeleteArgument, OPERLIST.Delete_Logical). */
class RegisterDeleteTest extends FxTest {

    @AfterEach void clear() throws Exception {
        // The range covers every number the tests insert; V_AU_ACTION holds the number as text in
        // ID_NUM, so its bounds are quoted.
        update("DELETE FROM V_XPDOC WHERE ITRNNUM BETWEEN 990031 AND 990039");
        update("DELETE FROM V_AU_ACTION WHERE CTABLE = 'TRN' AND ID_NUM BETWEEN '990031' AND '990039'");
        fx(() -> {
            // Register windows still open are recognised by their #trnLowerPane node and closed.
            // The window list is copied first because closing a stage changes Window.getWindows()
            // while the stream walks it.
            List.copyOf(Window.getWindows()).stream().filter(w -> w instanceof Stage && w.getScene() != null && w.getScene().getRoot().lookup("#trnLowerPane") != null)
                    .forEach(w -> ((Stage) w).close());
            return null;
        });
    }

    /** The register read with the documents nums (executed the one so said), the first the current row or, given a count, all marked, and the delete form with the reason (and count) typed. */
    @SuppressWarnings("unchecked")
    private void delete(long executed, Long cnt, long... nums) throws Exception {
        // Emptying the range first lets the row count awaited after the refresh equal nums.length
        // exactly.
        clear();
        // A number equal to executed gets CTRNSTATE4 "1", every other one gets null; passing 0 as
        // executed leaves every document not executed.
        for (long num : nums)
            update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNTRAN_T, CTRNSTATE1, CTRNSTATE4) "
                    + "VALUES (?, 0, '1', 1, 31, '40702810900009900031', 'RUR', 10, 10, CURDATE (), '1', ?)", num, num == executed ? "1" : null);
        start(new PTrnMain());
        JInvTable<PTable> t = (JInvTable<PTable>) node(window("Реестр платежных документов"), "TABLE");
        // F5 on the table reloads it, so the rows inserted above become visible.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("rows", () -> t.getItems().stream().filter(r -> r.getITRNNUM() != null && r.getITRNNUM() > 990030 && r.getITRNNUM() < 990040).count() == nums.length);
        // Rows are marked only when a count is given, and only those in the test range; the loop
        // walks a copy of the items, so any change to the list during marking does not affect it.
        fx(() -> {
            for (PTable r : List.copyOf(t.getItems()))
                if (cnt != null && r.getITRNNUM() != null && r.getITRNNUM() > 990030 && r.getITRNNUM() < 990040)
                    mark(t, r, true);
            return null;
        });
        later(() -> {
            // nums[0] becomes the current row before DELETE fires; orElseThrow fails the step if
            // no toolbar item has the id DELETE.
            t.getItems().stream().filter(r -> Long.valueOf(nums[0]).equals(r.getITRNNUM())).findFirst().ifPresent(t.getSelectionModel()::select);
            t.getScene().getRoot().lookupAll(".tool-bar").stream().flatMap(b -> ((ToolBar) b).getItems().stream())
                    .filter(b -> "DELETE".equals(b.getId())).map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire();
        });
        Window d = window("Удалить документ(ы)");
        fx(() -> {
            ((TextInputControl) node(d, "DEL_ARG")).setText("test: ошибочный");
            // The count is typed only for a marked delete: two marked documents give cnt 2.
            if (cnt != null)
                ((ru.dorrara.fx.form.controls.JInvLongField) node(d, "DELCNT")).setValue(cnt);
            return null;
        });
        pressDialog(d, true);
    }

    @Test void deletesTheCurrentDocumentWithItsReason() throws Exception {
        // Executed is 0, so 990031 is not executed and is deleted as the current row; the audit
        // row holds operation D and the prefixed reason.
        delete(0, null, 990031);
        press(dialog("Удалено документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of(0L)), query("SELECT COUNT(*) FROM V_XPDOC WHERE ITRNNUM = 990031"));
        assertEquals(List.of(List.of("D", "Удаление: test: ошибочный")), query("SELECT CAUDOPERATION, CAUDACTION FROM V_AU_ACTION WHERE CTABLE = 'TRN' AND ID_NUM = '990031'"));
    }

    /** Both marked, the count 2 typed: OPERLIST.DeleteMarkedDoc2 deletes the one not executed. */
    @Test void deletesTheMarkedDocumentsButAnExecutedOne() throws Exception {
        // Both documents are marked and the count 2 typed, but 990034 is executed: the dialog
        // reports 1, only 990034 remains and only 990033 is audited.
        delete(990034, 2L, 990033, 990034);
        press(dialog("Удалено документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of("990034")), query("SELECT CAST (ITRNNUM AS CHAR) FROM V_XPDOC WHERE ITRNNUM IN (990033, 990034)"));
        assertEquals(List.of(List.of("990033", "Удаление: test: ошибочный")), query("SELECT ID_NUM, CAUDACTION FROM V_AU_ACTION WHERE CTABLE = 'TRN' AND ID_NUM IN ('990033', '990034')"));
    }

    @Test void anExecutedDocumentIsNotDeleted() throws Exception {
        // The only document is executed, so an error dialog appears instead of the count, and the
        // row is still there afterwards.
        delete(990032, null, 990032);
        DialogPane e = dialog("Ошибка удаления документа");
        assertEquals("Документ исполнен, удалить нельзя", fx(e::getHeaderText));
        press(e, ButtonType.OK);
        assertEquals(List.of(List.of(1L)), query("SELECT COUNT(*) FROM V_XPDOC WHERE ITRNNUM = 990032"));
    }
}
