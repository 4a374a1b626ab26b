package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.event.Event;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.precheck.PDpc;
import ru.dorrara.fxpdoc.precheck.PDpcMain;

/**
 * The pre-check list (precheck.PDpcMain): a document's notes of the check (TrnInfo page), the
 * marked documents deleted after the check that they are still in the list
 * (EditDeleteVerifiableDoc with KERNEL.PreCheck.Delete).
 */
class PrecheckActionsTest extends FxTest {

    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM TRN_PRE_CHECK WHERE INUM BETWEEN 9931 AND 9932");
        update("DELETE FROM V_DPC WHERE ITRNNUM BETWEEN 9931 AND 9932");
        update("DELETE FROM V_TRN_INFO WHERE ITRNNUM BETWEEN 9931 AND 9932");
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9931 AND 9932");
    }

    @SuppressWarnings("unchecked")
    private static JInvTable<PDpc> list() throws Exception {
        for (int i = 1; i <= 2; i++) {
            update("INSERT INTO V_DPC (ITRNNUM, ITRNANUM, CTRNCUR, MTRNSUM, CTRNPURP, IDSMR) VALUES (?, 0, 'RUR', 100, 'test: контроль', '1')", 9930 + i);
            update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP) VALUES (?, 0, 1)", 9930 + i);
        }
        start(new PDpcMain());
        Window w = window("Предварительный контроль платежных документов");
        JInvTable<PDpc> t = (JInvTable<PDpc>) node(w, "DPC");
        later(() -> Event.fireEvent(t, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the documents", () -> t.getItems().stream().filter(d -> d.getITRNNUM() > 9930 && d.getITRNNUM() < 9933).count() == 2);
        return t;
    }

    @SuppressWarnings("unchecked")
    @Test void theDocumentsNotesOfTheCheckAreShown() throws Exception {
        update("INSERT INTO V_TRN_INFO (IDACTION, CDEFINT, CDESCRIPTION, ITRNNUM, ITRNANUM, CTRNINFO) VALUES (638, 'PRECHECK', 'Предконтроль', 9931, 0, 'test: сумма выше лимита')");
        update("INSERT INTO V_TRN_INFO (IDACTION, CDEFINT, CDESCRIPTION, ITRNNUM, ITRNANUM, CTRNINFO) VALUES (639, 'OTHER', 'Другое', 9931, 0, 'test: не то')");
        JInvTable<PDpc> t = list();
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(d -> d.getITRNNUM() == 9931L).findFirst().orElseThrow());
            TabPane p = (TabPane) t.getScene().getRoot().lookupAll(".tab-pane").stream()
                    .filter(n -> ((TabPane) n).getTabs().stream().anyMatch(x -> "Информация".equals(x.getText()))).findFirst().orElseThrow();
            p.getSelectionModel().select(p.getTabs().stream().filter(x -> "Информация".equals(x.getText())).findFirst().orElseThrow());
            return null;
        });
        JInvTable<PTrnInfo> info = (JInvTable<PTrnInfo>) t.getScene().getRoot().lookup("#TRN_INFO");
        await("the notes", () -> !info.getItems().isEmpty());
        assertEquals(List.of("test: сумма выше лимита"), fx(() -> column(info, PTrnInfo::getCTRNINFO)));
    }

    @Test void theMarkedDocumentIsDeletedFromTheList() throws Exception {
        JInvTable<PDpc> t = list();
        fx(() -> {
            t.getDataSetAdapter().getDataSet().markRow(t.getItems().stream().filter(d -> d.getITRNNUM() == 9931L).findFirst().orElseThrow(), true);
            return null;
        });
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DELETE, false, false, false, false)));
        Window f = window("Техническое удаление отмеченных документов");
        fx(() -> {
            ((TextInputControl) node(f, "MOVE_ARG")).setText("test: ошибка ввода");
            return null;
        });
        pressDialog(f, true);
        press(dialog("Удалено документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of(9931L, "PRECHECK", "DELETE", "test: ошибка ввода")),
                query("SELECT CAST(ITRNNUM AS SIGNED), CBUNCH, CACTION, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9931 AND 9932"));
        assertEquals(List.of(List.of(9932L)), query("SELECT CAST(ITRNNUM AS SIGNED) FROM V_DPC WHERE ITRNNUM BETWEEN 9931 AND 9932"));

    }
}
