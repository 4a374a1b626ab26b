/*
 * Exercises the PDpcMain pre-check list against a database seeded by list(). Three documents are
 * added, and TRN_PRE_CHECK rows leave only 9901 unchecked in group 1. The tests reach buttons by
 * tooltip, context-menu and menu items by text, and forms by title. They then assert on database
 * rows for posting, messages, taking a check back, printing and moving to DP, the extremist-list
 * search, and the order editor. setCheck, onMarked and order all build on list(), which also
 * starts the application. That is why every test seeds and starts inside itself, and why clear
 * restores the same empty state afterwards.
 */
package ru.dorrara.fxpdoc.precheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxec.cus_extr.PExtr;
import ru.dorrara.fxpdoc.FxTest;

/** The pre-check list: the documents put into the user's control group, unchecked ones only; the marked ones posted by hand. */
class PDpcMainTest extends FxTest {

    /**
     * Windows must be hidden before the PREF_VAL delete below. Otherwise the preference written on
     * close would survive into the next test.
     */
    @AfterEach void clear() throws Exception {
        // the list keeps its "hide checked" setting as it closes
        fx(() -> { new java.util.ArrayList<>(Window.getWindows()).forEach(Window::hide); return null; });
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'PRECHECK.HIDE_CHECKED'");
        update("DELETE FROM TRN_PRE_CHECK WHERE INUM BETWEEN 9901 AND 9903");
        update("DELETE FROM V_DPC WHERE ITRNNUM BETWEEN 9901 AND 9903");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'PRECHECK.BLK_AUTH.%' OR CPREFNAME LIKE 'PRECHECK.MOVE_TO_DP.%'");
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9901 AND 9903");
        update("DELETE FROM EC_EXTREMIST WHERE ID = 9901");
        update("DELETE FROM V_XPDOC WHERE ITRNNUM = 9901");
        update("DELETE FROM XACC WHERE CACCACC IN ('40702810900009909901', '40702810900009909902')");
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = '40702810900009909901'");
        // Removes the role that opensTheComplianceConditionsToAComplianceUser grants.
        update("DELETE FROM ODB_ROLE_USER WHERE CROLE = 'COMPLIANCE'");
    }

    @Test void opensTheComplianceConditionsToAComplianceUser() throws Exception {
        // Grants the role to the current connection's user. USER() returns "name@host", and
        // SUBSTRING_INDEX keeps the part before '@', so "abc@localhost" becomes "ABC".
        update("INSERT INTO ODB_ROLE_USER (CUSER, CROLE) VALUES (UPPER (SUBSTRING_INDEX (USER (), '@', 1)), 'COMPLIANCE')");
        start(new PDpcMain());
        Window w = window("Предварительный контроль платежных документов");
        // The button is picked by its tooltip. The test passes only if the conditions list window
        // then appears.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Условия комплаенс контроля".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        window("Список условий комплаенс контроля");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PDpc> table(Window w) {
        return (TableView<PDpc>) node(w, "DPC");
    }

    @Test void listsTheGroupsUncheckedDocuments() throws Exception {
        Window w = list();
        // Keeping only 9901–9903 ignores other documents in the shared database. The expected
        // result shows that 9902, already checked, and 9903, in group 2, are left out.
        List<Long> shown = fx(() -> column(table(w), PDpc::getITRNNUM).stream().filter(n -> n > 9900 && n < 9904).collect(Collectors.toList()));
        assertEquals(List.of(9901L), shown);
    }

    @Test void findsTheDocumentsPurposeInTheExtremistList() throws Exception {
        // The entry's name equals the CTRNPURP that list() gives every seeded document, so
        // checking 9901's purpose finds it.
        update("INSERT INTO EC_EXTREMIST (ID, CLIST, CNAME) VALUES (9901, 'OWN', 'test: контроль')");
        Window w = list();
        later(() -> {
            table(w).getSelectionModel().select(table(w).getItems().stream().filter(d -> d.getITRNNUM() == 9901L).findFirst().orElseThrow());
            // Requests the context menu as a right click would, then hides it and fires the item
            // directly.
            table(w).fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, true, null));
            table(w).getContextMenu().hide();
            table(w).getContextMenu().getItems().stream().filter(i -> "Проверить по перечню экстремистов".equals(i.getText())).findFirst().orElseThrow().fire();
        });
        Window r = window("Результаты проверки операции по перечням");
        assertEquals(List.of("test: контроль", true, false), fx(() -> List.of(((TextInputControl) node(r, "STR")).getText(),
                ((CheckBox) node(r, "EXTREMIST")).isIndeterminate(), ((CheckBox) node(r, "UN")).isIndeterminate())));
        // the first «Просмотр перечня...» opens the extremist list filtered by the string checked
        later(() -> r.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> "Просмотр перечня...".equals(b.getText())).findFirst().orElseThrow().fire());
        Window l = window("Список экстремистов");
        TableView<PExtr> e = node(l, "EC_EXTREMIST");
        // The extremist list is polled until its rows are exactly the one entry inserted above.
        await("the list", () -> column(e, PExtr::getCNAME).equals(List.of("test: контроль")));
        fx(() -> { ((Stage) l).close(); return null; });
        pressDialog(r, true);
        press(dialog("Совпадений с перечнем экстремистов не найдено"), ButtonType.OK);
    }

    /** Marks 9901 in the list and opens the posting form. */
    @SuppressWarnings("unchecked")
    private static Window setCheck() throws Exception {
        Window w = list();
        // mark sets the row's marker in the JInvTable. The posting acts on marked rows, not on the
        // selection.
        fx(() -> { mark(((JInvTable<PDpc>) table(w)), table(w).getItems().stream().filter(d -> d.getITRNNUM() == 9901L).findFirst().orElseThrow(), true); return null; });
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Провести отмеченные".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        return window("Проведение документов");
    }

    private static List<List<Object>> posted() throws Exception {
        // A posted row is one with DSETDATE set. 9902 has only DTCHECK, so it never shows here.
        return query("SELECT CAST(INUM AS CHAR), DSETDATE, CINSPECTOR FROM TRN_PRE_CHECK WHERE INUM BETWEEN 9901 AND 9903 AND DSETDATE IS NOT NULL");
    }

    @Test void postsTheMarkedOnTheirRegisterDate() throws Exception {
        Window a = setCheck();
        // Moving 9903 into group 1 after the form opened puts it in the group without a mark. The
        // count of 1 therefore shows that only the marked 9901 is posted.
        update("UPDATE TRN_PRE_CHECK SET IDGROUP = 1 WHERE INUM = 9903");
        // With the register-date option, the expected DSETDATE is the DTRNCREATE that list() seeds
        // for 9901, at midnight.
        fx(() -> { ((RadioButton) node(a, "DATE_TYPE$REGISTER")).setSelected(true); return null; });
        pressDialog(a, true);
        // The result dialog is matched by its header text, because other dialog windows may be
        // showing.
        DialogPane done = await("result", () -> Window.getWindows().stream().filter(x -> x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(d -> "Проведено документов: 1".equals(d.getHeaderText())).findFirst().orElse(null));
        press(done, ButtonType.OK);
        assertEquals(List.of(List.of("9901", java.sql.Timestamp.valueOf("2026-12-01 00:00:00"), "XXI")), posted());
        // 9901, posted, left the list unmarked: the message on the marked, 9903 marked, goes to 9903 alone
        onMarked(window("Предварительный контроль платежных документов"), 9903L, "Задать сообщение", "test: 9903");
        assertEquals(List.of(List.of("9903")), query("SELECT CAST(INUM AS CHAR) FROM TRN_PRE_CHECK WHERE INUM BETWEEN 9901 AND 9903 AND CMESSAGE IS NOT NULL"));
    }

    @Test void refusesAPostingDateAfterTheOperatingDay() throws Exception {
        Window a = setCheck();
        fx(() -> {
            ((RadioButton) node(a, "DATE_TYPE$EXPLICITLY")).setSelected(true);
            ((JInvCalendar) node(a, "DATE_EXPLICITLY")).setValue(LocalDate.of(2099, 1, 1));
            return null;
        });
        pressDialog(a, true);
        press(dialog("вне открытого операционного дня"), ButtonType.OK);
        assertEquals(List.of(), posted());
    }

    /** Marks the document given and runs the action of the tooltip given with the text given. */
    @SuppressWarnings("unchecked")
    private static void onMarked(Window w, long num, String tooltip, String text) throws Exception {
        // Waits for the row, since the list may still be reloading after an earlier action.
        PDpc d = await("the document", () -> table(w).getItems().stream().filter(x -> x.getITRNNUM() == num).findFirst().orElse(null));
        fx(() -> { mark(((JInvTable<PDpc>) table(w)), d, true); return null; });
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window a = window("Обработка документов");
        // PROC_ARG carries the action's argument: the message text, or the reason when a check is
        // taken back.
        fx(() -> { ((javafx.scene.control.TextInputControl) node(a, "PROC_ARG")).setText(text); return null; });
        pressDialog(a, true);
        press(dialog("Обработано сообщений: 1"), ButtonType.OK);
    }

    @Test void takesTheCheckBackFromTheMarked() throws Exception {
        // Turns "hide checked" off so that 9902, already checked, is listed and can be marked.
        // Otherwise the wait in onMarked would time out.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('PRECHECK.HIDE_CHECKED', 'XXI', 'N')");
        onMarked(list(), 9902L, "Снять отметку о проверке", "test: ошибка в реквизитах");
        assertEquals(List.of(List.of("9902", "test: ошибка в реквизитах")),
                query("SELECT CAST(INUM AS CHAR), CREASON FROM TRN_PRE_CHECK WHERE INUM BETWEEN 9901 AND 9903 AND IDGROUP = 1 AND DTCHECK IS NULL AND CREASON IS NOT NULL"));
    }

    @Test void keepsTheControllersMessageOnTheMarked() throws Exception {
        onMarked(list(), 9901L, "Задать сообщение", "test: уточнить назначение");
        assertEquals(List.of(List.of("9901", "test: уточнить назначение", "XXI")),
                query("SELECT CAST(INUM AS CHAR), CMESSAGE, CINSPECTOR FROM TRN_PRE_CHECK WHERE INUM BETWEEN 9901 AND 9903 AND CMESSAGE IS NOT NULL"));
    }

    @SuppressWarnings("unchecked")
    @Test void printsTheMarkedListThenMovesThemToDp(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // The report host writes its output under the temporary directory, and report() reads the
        // parameters back from there.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        Window w = list();
        fx(() -> { mark(((JInvTable<PDpc>) table(w)), table(w).getItems().stream().filter(d -> d.getITRNNUM() == 9901L).findFirst().orElseThrow(), true); return null; });
        // Takes the first menu button with four items and fires its fourth item, which starts the
        // report.
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(b -> (javafx.scene.control.MenuButton) b).filter(b -> b.getItems().size() == 4)
                .findFirst().ifPresent(b -> { b.show(); b.getItems().get(3).fire(); b.hide(); }));
        java.util.Map<String, String> r = report(dir, java.util.Set.of());
        // The data set's marker id must reach the report as P2_1; it is what ties the report to
        // the marked rows.
        Object marker = fx(() -> ((JInvTable<PDpc>) table(w)).getDataSetAdapter().getDataSet().getMarkerID());
        assertEquals(List.of("218001", String.valueOf(marker)), List.of(r.get("NAME"), r.get("P2_1")));
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Перенести в ДПУ".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window f = window("Перенос документов в ДПУ");
        fx(() -> { ((TextInputControl) node(f, "MOVE_ARG")).setText("test: в ДПУ"); return null; });
        pressDialog(f, true);
        press(dialog("Перенесено в ДПУ документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of(9901L, "PRECHECK", "MOVE_TO_DP", "test: в ДПУ")),
                query("SELECT CAST(ITRNNUM AS SIGNED), CBUNCH, CACTION, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 9901 AND 9903"));
        // Moving to DP takes 9901 out of V_DPC.
        assertEquals(List.of(), query("SELECT 1 FROM V_DPC WHERE ITRNNUM = 9901"));
    }

    /** VIEW: 9901 shown in the order editor; full edit (UPDATE): saved in place in the register. */
    @Test void viewsThenEditsTheDocumentInTheOrderEditor() throws Exception {
        Window w = order();
        action(w, ru.dorrara.fx.form.ActionFactory.ActionTypeEnum.VIEW);
        Window v = window("Просмотр платежного документа");
        // compareTo is used because BigDecimal.equals also compares scale, and 100 with scale 0
        // does not equal 100.00.
        await("the order", () -> new java.math.BigDecimal("100.00").compareTo((java.math.BigDecimal) ru.dorrara.fx.form.controls.Controls.getValue(node(v, "MTRNSUM"))) == 0);
        assertEquals("test: контроль", fx(() -> ru.dorrara.fx.form.controls.Controls.getValue(node(v, "CTRNPURP"))));
        fx(() -> { v.hide(); return null; });
        // The view window is hidden first, so window() finds the edit form rather than the view.
        action(w, ru.dorrara.fx.form.ActionFactory.ActionTypeEnum.UPDATE);
        Window e = window("Изменение платежного документа");
        await("the order", () -> new java.math.BigDecimal("100.00").compareTo((java.math.BigDecimal) ru.dorrara.fx.form.controls.Controls.getValue(node(e, "MTRNSUM"))) == 0);
        fx(() -> { ru.dorrara.fx.form.controls.Controls.setValue(node(e, "CTRNPURP"), "test: изменено"); return null; });
        later(() -> ((Button) node(e, "btOK")).fire());
        press(dialog("изменен"), ButtonType.OK);
        assertEquals(List.of(List.of("test: изменено")), query("SELECT CTRNPURP FROM V_XPDOC WHERE ITRNNUM = 9901"));
    }

    /** Partial edit (the edit button's menu): the purpose written, the list's row read again with it. */
    @Test void editsTheDocumentInPart() throws Exception {
        Window w = order();
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().flatMap(b -> ((javafx.scene.control.MenuButton) b).getItems().stream())
                .filter(i -> "Частичное редактирование".equals(i.getText())).findFirst().orElseThrow().fire());
        Window e = window("Частичное редактирование: Документ № …");
        await("the document", () -> "test: контроль".equals(((TextInputControl) node(e, "CTRNPURP")).getText()));
        fx(() -> { ((TextInputControl) node(e, "CTRNPURP")).setText("test: уточнено"); return null; });
        pressDialog(e, true);
        // Waits until the list's row carries the new purpose, which shows the row was read again
        // after saving.
        await("the row read again", () -> table(w).getItems().stream().anyMatch(d -> d.getITRNNUM() == 9901L && "test: уточнено".equals(d.getCTRNPURP())));
        assertEquals(List.of(List.of("test: уточнено")), query("SELECT CTRNPURP FROM V_XPDOC WHERE ITRNNUM = 9901"));
    }

    /** The list with 9901 in the register, its accounts known, and chosen. */
    @SuppressWarnings("unchecked")
    private static Window order() throws Exception {
        // Puts 9901 in the register with a debit and a credit account. The XACC rows name both
        // accounts, and V_ACR_ACC_INFO gives the debit account a balance dated the day before.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNACCC, CTRNCUR, MTRNSUM, MTRNRSUM, CTRNPURP, CPAY_NAME, CREC_NAME) "
                + "VALUES (9901, 0, '1', 1, 9901, '40702810900009909901', '40702810900009909902', 'RUR', 100, 100, 'test: контроль', 'ООО Лютик', 'ООО Ромашка')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', '40702810900009909901', 'RUR', 'test: ООО Лютик'), ('1', '40702810900009909902', 'RUR', 'test: ООО Ромашка')");
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES ('40702810900009909901', 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)");
        Window w = list();
        fx(() -> {
            JInvTable<PDpc> t = (JInvTable<PDpc>) table(w);
            t.getSelectionModel().select(t.getItems().stream().filter(d -> d.getITRNNUM() == 9901L).findFirst().orElseThrow());
            return null;
        });
        return w;
    }

    @SuppressWarnings("unchecked")
    private static void action(Window w, ru.dorrara.fx.form.ActionFactory.ActionTypeEnum type) {
        // Calls the table's action directly with an event carrying nulls, bypassing the toolbar.
        later(() -> ((JInvTable<PDpc>) table(w)).getAction(type).handle(new ru.dorrara.fx.form.action.JInvEvent<>(table(w), null, null)));
    }

    /** The list of group 1 read with 9901 waiting, 9902 checked and 9903 in another group. */
    private static Window list() throws Exception {
        // For i from 1 to 3 this inserts ITRNNUM 9901, 9902 and 9903, with MTRNSUM 100, 200 and
        // 300.
        for (int i = 1; i <= 3; i++)
            update("INSERT INTO V_DPC (ITRNNUM, ITRNANUM, ITRNTYPE, CTRNCUR, MTRNSUM, CTRNPURP, IDSMR, DTRNCREATE) VALUES (?, 0, 1, 'RUR', ?, 'test: контроль', '1', DATE '2026-12-01')",
                    9900 + i, i * 100);
        // 9901 waits in group 1, 9902 was checked already, 9903 waits in another group
        update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP) VALUES (9901, 0, 1)");
        update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP, DTCHECK) VALUES (9902, 0, 1, SYSDATE)");
        update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP) VALUES (9903, 0, 2)");
        start(new PDpcMain());
        Window w = window("Предварительный контроль платежных документов");
        // F5 on the table makes it reread the list, and the wait then holds until the seeded 9901
        // appears.
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the group's document", () -> table(w).getItems().stream().anyMatch(d -> d.getITRNNUM() == 9901L));
        return w;
    }
}
