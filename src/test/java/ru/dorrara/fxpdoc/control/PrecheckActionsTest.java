/*
 * Tests three actions of the pre-check list window over documents 9931 and 9932, which list()
 * inserts and loads. The first test reads the check notes on the Информация page. The second
 * deletes a marked document with a reason. The third opens the registers of linked and dependent
 * documents from the context menu. Each test inserts its own rows and then calls list(). The
 * helpers find windows by title (titled), fire a context menu item for 9931 (menu), and read and
 * close a register (register).
 */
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

    /**
     * Runs before and after each test; the ranges cover every row the tests insert, including the
     * journal row the delete action writes.
     */
    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM TRN_PRE_CHECK WHERE INUM BETWEEN 9931 AND 9932");
        update("DELETE FROM V_DPC WHERE ITRNNUM BETWEEN 9931 AND 9932");
        update("DELETE FROM V_TRN_INFO WHERE ITRNNUM BETWEEN 9931 AND 9932");
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9931 AND 9932");
        update("DELETE FROM V_XPDOC WHERE ITRNNUM IN (9931, 9941, 9942)");
        update("DELETE FROM TRD WHERE IPARENTNUM IN (9931, 9941)");
        update("DELETE FROM TRN_DP_COMMS WHERE ITRNNUM = 9931");
        update("DELETE FROM DP_XDOC WHERE ID = 993101");
    }

    /**
     * Inserts both documents into V_DPC and TRN_PRE_CHECK, so each test may call it only once,
     * after its own inserts.
     */
    @SuppressWarnings("unchecked")
    private static JInvTable<PDpc> list() throws Exception {
        // i values of 1 and 2 give documents 9931 and 9932.
        for (int i = 1; i <= 2; i++) {
            update("INSERT INTO V_DPC (ITRNNUM, ITRNANUM, CTRNCUR, MTRNSUM, CTRNPURP, IDSMR) VALUES (?, 0, 'RUR', 100, 'test: контроль', '1')", 9930 + i);
            update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP) VALUES (?, 0, 1)", 9930 + i);
        }
        start(new PDpcMain());
        Window w = window("Предварительный контроль платежных документов");
        JInvTable<PDpc> t = (JInvTable<PDpc>) node(w, "DPC");
        // F5 reads the list; the await below waits until both inserted documents are among its
        // items, whatever else the list shows.
        later(() -> Event.fireEvent(t, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the documents", () -> t.getItems().stream().filter(d -> d.getITRNNUM() > 9930 && d.getITRNNUM() < 9933).count() == 2);
        return t;
    }

    @SuppressWarnings("unchecked")
    @Test void theDocumentsNotesOfTheCheckAreShown() throws Exception {
        // Two notes are added for 9931, one of kind PRECHECK and one of kind OTHER; only the first
        // is expected on the page.
        update("INSERT INTO V_TRN_INFO (IDACTION, CDEFINT, CDESCRIPTION, ITRNNUM, ITRNANUM, CTRNINFO) VALUES (638, 'PRECHECK', 'Предконтроль', 9931, 0, 'test: сумма выше лимита')");
        update("INSERT INTO V_TRN_INFO (IDACTION, CDEFINT, CDESCRIPTION, ITRNNUM, ITRNANUM, CTRNINFO) VALUES (639, 'OTHER', 'Другое', 9931, 0, 'test: не то')");
        JInvTable<PDpc> t = list();
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(d -> d.getITRNNUM() == 9931L).findFirst().orElseThrow());
            // The page is found by its tab's text, searching every tab pane in the scene, not by
            // an id.
            TabPane p = (TabPane) t.getScene().getRoot().lookupAll(".tab-pane").stream()
                    .filter(n -> ((TabPane) n).getTabs().stream().anyMatch(x -> "Информация".equals(x.getText()))).findFirst().orElseThrow();
            p.getSelectionModel().select(p.getTabs().stream().filter(x -> "Информация".equals(x.getText())).findFirst().orElseThrow());
            return null;
        });
        // TRN_INFO is the notes table of the selected document, filled once the page is shown.
        JInvTable<PTrnInfo> info = (JInvTable<PTrnInfo>) t.getScene().getRoot().lookup("#TRN_INFO");
        await("the notes", () -> !info.getItems().isEmpty());
        assertEquals(List.of("test: сумма выше лимита"), fx(() -> column(info, PTrnInfo::getCTRNINFO)));
    }

    @Test void theMarkedDocumentIsDeletedFromTheList() throws Exception {
        JInvTable<PDpc> t = list();
        fx(() -> {
            // mark is passed true to mark the row; the DELETE key then opens the form for the
            // marked documents.
            mark(t, t.getItems().stream().filter(d -> d.getITRNNUM() == 9931L).findFirst().orElseThrow(), true);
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
        // The CAST gives an integer that compares equal to 9931L; exactly one journal row is
        // expected, for the deleted document only.
        assertEquals(List.of(List.of(9931L, "PRECHECK", "DELETE", "test: ошибка ввода")),
                query("SELECT CAST(ITRNNUM AS SIGNED), CBUNCH, CACTION, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9931 AND 9932"));
        // 9931 is gone from V_DPC, while 9932, which was not marked, stays.
        assertEquals(List.of(List.of(9932L)), query("SELECT CAST(ITRNNUM AS SIGNED) FROM V_DPC WHERE ITRNNUM BETWEEN 9931 AND 9932"));

    }

    /** The open window whose title holds the text. */
    private static Window titled(String start) throws Exception {
        // Only Stages are checked. String.valueOf turns a null title into text, so contains does
        // not throw. The match uses contains, so a window is found by any part of its title.
        return await(start, () -> Window.getWindows().stream().filter(w -> w instanceof javafx.stage.Stage && w.isShowing()
                && String.valueOf(((javafx.stage.Stage) w).getTitle()).contains(start)).findFirst().orElse(null));
    }

    /** The context menu's item (inside its submenus too) with the text fired for document 9931. */
    private static void menu(JInvTable<PDpc> t, String text) {
        // Document 9931 is selected first so that the fired item acts on it.
        later(() -> t.getSelectionModel().select(t.getItems().stream().filter(d -> d.getITRNNUM() == 9931L).findFirst().orElseThrow()));
        // Only one level of submenus is searched: the items of a Menu are checked, but not the
        // items of menus inside it. orElseThrow fails if no item has the text.
        later(() -> t.getContextMenu().getItems().stream()
                .flatMap(i -> i instanceof javafx.scene.control.Menu ? ((javafx.scene.control.Menu) i).getItems().stream() : java.util.stream.Stream.of(i))
                .filter(i -> text.equals(i.getText())).findFirst().orElseThrow().fire());
    }

    /** The register opened with the title, read (F5): its documents, and closed. */
    @SuppressWarnings("unchecked")
    private static List<Long> register(String title) throws Exception {
        JInvTable<ru.dorrara.fxpdoc.operlist.PTable> reg = (JInvTable<ru.dorrara.fxpdoc.operlist.PTable>) node(titled(title), "TABLE");
        later(() -> reg.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the register's rows", () -> !reg.getItems().isEmpty());
        return fx(() -> {
            // The numbers are sorted so the assertion does not depend on the row order.
            List<Long> l = column(reg, ru.dorrara.fxpdoc.operlist.PTable::getITRNNUM).stream().sorted().toList();
            ((javafx.stage.Stage) reg.getScene().getWindow()).close();
            return l;
        });
    }

    @SuppressWarnings("unchecked")
    @Test void theDocumentsLinkedAndDependentDocumentsAreListed() throws Exception {
        // the document in the register, and the deposit payment it paid
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM) VALUES (9931, 0, '1', 1, 9931, '40702810900009909931', 'RUR', 100, 100)");
        update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) VALUES (993101, 1, 31, 1, 100, 'RUR', '40702810900009909931', 'RUR', '1', 'test: оплачен')");
        // This row links document 9931 to deposit payment 993101.
        update("INSERT INTO TRN_DP_COMMS (ITRNNUM, ITRNANUM, ID_DOC) VALUES (9931, 0, 993101)");
        // the documents made from it, and from them in turn
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM) VALUES (9941, 0, '1', 1, 1, '1', 'RUR', 1, 1), (9942, 0, '1', 1, 1, '1', 'RUR', 1, 1)");
        // The TRD rows chain 9931 to 9941 and 9941 to 9942, so 9942 depends on 9931 only through
        // 9941.
        update("INSERT INTO TRD (IPARENTNUM, IPARENTANUM, ICHILDNUM, ICHILDANUM) VALUES (9931, 0, 9941, 0), (9941, 0, 9942, 0)");
        JInvTable<PDpc> t = list();
        menu(t, "Связанные документы");
        // The linked documents register shows 9931 itself; the deposit payments come in a second
        // window opened by the same menu item.
        assertEquals(List.of(9931L), register("Документы, связанные с документом:"));
        Window dp = titled("Документы ДПУ, связанные с документом:");
        // The first table-view in that window's scene is taken as its list.
        JInvTable<ru.dorrara.fxpdoc.dp_doc.PDpXdoc> d = (JInvTable<ru.dorrara.fxpdoc.dp_doc.PDpXdoc>) dp.getScene().getRoot().lookup(".table-view");
        await("the deposit payment", () -> !d.getItems().isEmpty());
        assertEquals(List.of(993101L), fx(() -> column(d, ru.dorrara.fxpdoc.dp_doc.PDpXdoc::getID)));
        fx(() -> {
            ((javafx.stage.Stage) dp).close();
            return null;
        });
        menu(t, "Зависимые документы");
        // Both the child and the grandchild are listed, so the register follows the chain past one
        // level.
        assertEquals(List.of(9941L, 9942L), register("Документы, порожденные документом:"));
    }
}
