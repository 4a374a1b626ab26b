/*
 * Tests the summary documents register against a test database. Each test seeds summary documents,
 * transactions and links, and `clear` removes them afterwards. `open` starts the register and
 * reads it with F5. `one` and `add` build the starting state for the form, link, print, export and
 * audit tests. `tool` fires toolbar buttons and returns the dialog that opens, and assertions then
 * check both the screen and the tables the actions changed.
 */
package ru.dorrara.fxpdoc.trmlist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.operlist.PTable;

/** The summary documents register (trmlist.PTrmMain): the list; the transactions linked to a summary document, added and taken out. */
class PTrmMainTest extends FxTest {

    /**
     * Begins with the prefix of the account mask used in `clear` and the tests, so documents on it
     * are also caught by the `LIKE` deletes.
     */
    private static final String ACC = "40702810900009700001";

    /**
     * Tests that seed data call this first as well, because it otherwise runs only after each
     * test.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XTRM WHERE ID BETWEEN 970001 AND 970009");
        update("DELETE FROM TRM_LINK WHERE ID_TRM BETWEEN 970001 AND 970009");
        update("DELETE FROM V_XPDOC WHERE ITRNNUM BETWEEN 990011 AND 990019");
        // Links are removed before the documents, because the subquery needs the documents to
        // still be there to find them.
        update("DELETE FROM TRM_LINK WHERE ID_TRM IN (SELECT ID FROM V_XTRM WHERE CTRMACCD LIKE '4070281090000970%')");
        update("DELETE FROM V_XTRM WHERE CTRMACCD LIKE '4070281090000970%'");
        // Attribute values are deleted only after the documents, so that those whose document is
        // gone are caught.
        update("DELETE FROM TRM_ATTR_VAL WHERE ID_TRM NOT IN (SELECT ID FROM V_XTRM)");
        update("DELETE FROM XTOP WHERE ITOPNUM = 971");
        update("DELETE FROM TRM_TYPE_TOP WHERE ID_TYPE = 971");
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID IN (970201, 970202)");
        // The saved filters of both tables are dropped, so a filter stored by one test cannot hide
        // rows in the next.
        for (String n : List.of("TRMLIST/TRM", "OPERLIST/TABLE"))
            java.util.prefs.Preferences.userRoot().node("ru/dorrara/filter/" + n).removeNode();
    }

    /** Opens the register, reads it (F5) and gives its table once the test rows show. */
    @SuppressWarnings("unchecked")
    private static JInvTable<PTrm> open() throws Exception {
        start(new PTrmMain());
        JInvTable<PTrm> t = (JInvTable<PTrm>) node(window("Реестр сводных документов"), "TRM");
        // F5 is sent as a key press to the table, the same way a user reads the register.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // Every caller has stored exactly two documents in the 970001–970009 range, so the count
        // of two shows that both were read.
        await("test rows", () -> t.getItems().stream().filter(r -> r.getID() != null && r.getID() > 970000 && r.getID() < 970010).count() == 2);
        return t;
    }

    @Test void listed() throws Exception {
        clear();
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE) VALUES (970001, 1, 11, '40702810900009700001', 'RUR', CURDATE ())");
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE) VALUES (970002, 1, 12, '40702810900009700002', 'RUR', CURDATE ())");
        JInvTable<PTrm> t = open();
        // The ids are sorted before comparing, so the check does not depend on the register's row
        // order.
        assertEquals(List.of(970001L, 970002L), fx(() -> t.getItems().stream().map(PTrm::getID).filter(n -> n != null && n > 970000 && n < 970010).sorted().toList()));
    }

    /** Another branch chosen (T12): the register reread shows that branch's summary documents only. */
    @Test void rereadForTheChosenBranch() throws Exception {
        clear();
        secondBranch();
        // 970001 belongs to branch 1 and 970002 to branch 2, both on ACC.
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE, IDSMR) VALUES (970001, 1, 11, ?, 'RUR', CURDATE (), '1'), (970002, 1, 12, ?, 'RUR', CURDATE (), '2')", ACC, ACC);
        JInvTable<PTrm> t = open();
        changeBranch(t.getScene().getWindow(), "2");
        // The wait ends when branch 1's document has gone, which shows that the register was read
        // again for the new branch.
        await("the branch's documents", () -> t.getItems().stream().noneMatch(r -> Long.valueOf(970001).equals(r.getID())));
        assertEquals(List.of(970002L), fx(() -> t.getItems().stream().map(PTrm::getID).filter(n -> n != null && n > 970000 && n < 970010).toList()));
    }

    /** The toolbar's delete: the current summary document with its links, then the marked one (count confirmed). */
    @Test void deleted() throws Exception {
        clear();
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE) VALUES (970001, 1, 11, ?, 'RUR', CURDATE ()), (970002, 1, 12, ?, 'RUR', CURDATE ())", ACC, ACC);
        // Document 970001 is linked to transaction 990011, so the delete must remove the link as
        // well.
        update("INSERT INTO TRM_LINK (ID_TRM, ITRMNUM, ITRMANUM) VALUES (970001, 990011, 0)");
        JInvTable<PTrm> t = open();
        Window w = t.getScene().getWindow();
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 970001L).findFirst().orElseThrow());
            return null;
        });
        // The delete dialog for the current document is recognised by its `DEL_ARG` field and
        // confirmed.
        pressDialog(tool(w, "DELETE", "DEL_ARG"), true);
        press(dialog("Сводный документ № 11"), ButtonType.OK);
        // Both counts are joined with `UNION ALL`, so an empty result means the document and its
        // link are both gone.
        assertEquals(0, query("SELECT 1 FROM V_XTRM WHERE ID = 970001 UNION ALL SELECT 1 FROM TRM_LINK WHERE ID_TRM = 970001").size());
        fx(() -> {
            mark(t, t.getItems().stream().filter(r -> r.getID() == 970002L).findFirst().orElseThrow(), true);
            return null;
        });
        // Deleting the marked documents asks for their count; typing 1 matches the one marked
        // document.
        Window d = tool(w, "DELETE", "DELCNT");
        fx(() -> {
            ((javafx.scene.control.TextInputControl) node(d, "DELCNT")).setText("1");
            return null;
        });
        pressDialog(d, true);
        press(dialog("Удалено документов: 1"), ButtonType.OK);
        assertEquals(0, query("SELECT 1 FROM V_XTRM WHERE ID = 970002").size());
        // the deleted one is marked no longer: the export of the marked is refused
        tool(w, "Подтвердить", null);
        press(dialog("Отметьте документы для обработки"), ButtonType.OK);
    }

    /** Fires the register's toolbar button (by id or tooltip) and gives the dialog that shows the node (none: null). */
    private static Window tool(Window w, String button, String node) throws Exception {
        // Every item of every toolbar is searched. A button matches by its id, or by a tooltip
        // that starts with the given text; because `&&` binds tighter than `||`, the null tooltip
        // check guards only the tooltip test.
        later(() -> w.getScene().getRoot().lookupAll(".tool-bar").stream().flatMap(b -> ((javafx.scene.control.ToolBar) b).getItems().stream())
                .filter(b -> b instanceof javafx.scene.control.Button).map(b -> (javafx.scene.control.Button) b).filter(b -> button.equals(b.getId()) || b.getTooltip() != null && b.getTooltip().getText().startsWith(button))
                .findFirst().orElseThrow().fire());
        // Actions that open no dialog pass `null` and get `null` back straight away.
        if (node == null)
            return null;
        // The dialog is any other showing window whose scene contains the node with the given id.
        return await("dialog " + node, () -> Window.getWindows().stream().filter(x -> x != w && x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#" + node) != null).findFirst().orElse(null));
    }

    /**
     * A summary document of today on ACC, two transactions of today (one on ACC), the register
     * open on the summary document's transactions; the choice of transactions to add is asked for.
     */
    @SuppressWarnings("unchecked")
    private JInvTable<PTable> add(Window[] w) throws Exception {
        clear();
        // 970001 is on ACC and 970002 is on another account.
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE) VALUES (970001, 1, 11, ?, 'RUR', CURDATE ()), (970002, 1, 12, '40702810900009700002', 'RUR', CURDATE ())", ACC);
        // 990011 (sum 150) is on ACC and 990012 (sum 70) is on another account; the test expects
        // only the first to be offered.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNTRAN_T) "
                + "VALUES (990011, 0, '1', 1, 11, ?, 'RUR', 150, 150, NOW ()), (990012, 0, '1', 1, 12, '40702810900009700009', 'RUR', 70, 70, NOW ())", ACC);
        JInvTable<PTrm> t = open();
        // The window is returned through the array, because the method's return value is already
        // the offered table.
        w[0] = t.getScene().getWindow();
        JInvTable<?> links = node(w[0], "V_TRM_LINK");
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 970001L).findFirst().orElseThrow());
            // Three `getParent` steps reach the `TabPane` that holds the links table. This relies
            // on the form's layout nesting.
            TabPane p = (TabPane) links.getParent().getParent().getParent();
            p.getSelectionModel().select(p.getTabs().stream().filter(x -> x.getContent().lookup("#V_TRM_LINK") != null).findFirst().orElseThrow());
            return null;
        });
        // The links table's `CREATE` action opens the choice of transactions to add.
        later(() -> links.getAction(ActionTypeEnum.CREATE).handle(null));
        JInvTable<PTable> ol = (JInvTable<PTable>) node(window("Добавление финансовых документов в сводный документ"), "TABLE");
        // Exactly one transaction is offered, so 990012 on the other account was left out.
        await("the transactions offered", () -> ol.getItems().size() == 1);
        return ol;
    }

    @SuppressWarnings("unchecked")
    @Test void transactionsAddedAndTakenOut() throws Exception {
        Window[] w = new Window[1];
        JInvTable<PTable> ol = add(w);
        assertEquals(990011L, (long) fx(() -> ol.getItems().get(0).getITRNNUM()));
        fx(() -> {
            mark(ol, ol.getItems().get(0), true);
            return null;
        });
        pressDialog(ol.getScene().getWindow(), true);
        press(dialog("Добавлено документов: 1"), ButtonType.OK);
        // After the add, the link holds 990011 and the summary document's sum reads 150.00, the
        // same as the transaction's 150.
        assertEquals(List.of(List.of(new BigDecimal("990011"), new BigDecimal("150.00"))), query("SELECT l.ITRMNUM, t.MTRMSUM FROM TRM_LINK l JOIN V_XTRM t ON t.ID = l.ID_TRM WHERE l.ID_TRM = 970001"));

        JInvTable<PVTrmLink> links = node(w[0], "V_TRM_LINK");
        // The links table is awaited until it shows the new link before it is selected.
        await("linked", () -> links.getItems().size() == 1);
        fx(() -> {
            links.getSelectionModel().select(0);
            return null;
        });
        // viewed: the register shows the linked transaction
        later(() -> links.getAction(ActionTypeEnum.VIEW).handle(null));
        Window v = window("Финансовый документ");
        JInvTable<PTable> vt = node(v, "TABLE");
        // The view window must show exactly the linked transaction, 990011.
        await("viewed", () -> vt.getItems().size() == 1 && vt.getItems().get(0).getITRNNUM() == 990011L);
        fx(() -> {
            ((javafx.stage.Stage) v).close();
            return null;
        });
        // Taking the link out is confirmed with YES; 11 in the question is the transaction's
        // document number.
        later(() -> links.getAction(ActionTypeEnum.DELETE).handle(null));
        press(dialog("Исключить документ № 11"), ButtonType.YES);
        // `query` throws a checked exception, so it is wrapped for the lambda. The wait ends once
        // the link row has been deleted.
        await("taken out", () -> {
            try {
                return query("SELECT 1 FROM TRM_LINK WHERE ID_TRM = 970001").isEmpty();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    @Test void noTransactionMarkedIsRefused() throws Exception {
        JInvTable<PTable> ol = add(new Window[1]);
        // Confirming with no transaction marked must bring up the refusal dialog and store no
        // link.
        pressDialog(ol.getScene().getWindow(), true);
        dialog("Отметьте документы");
        assertEquals(0, query("SELECT 1 FROM TRM_LINK WHERE ID_TRM = 970001").size());
    }

    /** The register open on one summary document of kind 971 on ACC, current, its window given. */
    private Window one() throws Exception {
        clear();
        // Kind 971 is given a name, so that it can be chosen on the form.
        update("INSERT INTO XTOP (ITOPNUM, CTOPNAME) VALUES (971, 'test: сводный')");
        // Both documents are of kind 971 and dated today. Only 970001 has a purpose, which the
        // update and sample tests use.
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE, CTRMPURP) VALUES (970001, 971, 11, ?, 'RUR', ?, 'за май'), "
                + "(970002, 971, 12, '40702810900009700002', 'RUR', ?, NULL)", ACC, today(), today());
        JInvTable<PTrm> t = open();
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 970001L).findFirst().orElseThrow());
            return null;
        });
        return t.getScene().getWindow();
    }

    /** Created with an account mask, then one created by sample of it (the new one is current; its purpose copied). */
    @Test void createdAndCreatedBySample() throws Exception {
        Window w = one();
        // The create form is recognised by its account field.
        Window e = tool(w, "CREATE", "CTRMACCD");
        fx(() -> {
            Controls.setValue(node(e, "ITRMTYPE"), 971L);
            // The account is entered as the mask itself, and `clear` removes documents stored with
            // that text as their account.
            Controls.setValue(node(e, "CTRMACCD"), "4070281090000970%");
            Controls.setValue(node(e, "CTRMCUR"), "RUR");
            Controls.setValue(node(e, "CTRMPURP"), "за июнь");
            return null;
        });
        pressDialog(e, true);
        press(alert("Сводный документ зарегистрирован"), ButtonType.OK);
        // NO declines the offer to add transactions, so the new document stays empty.
        press(alert("Добавить финансовые документы"), ButtonType.NO);
        // The stored row must have type 971, the entered purpose and today's date as its creation
        // date.
        assertEquals(List.of(List.of(new BigDecimal("971"), "за июнь", java.sql.Date.valueOf(today()))),
                query("SELECT ITRMTYPE, CTRMPURP, DTRMCREATE FROM V_XTRM WHERE CTRMACCD = '4070281090000970%'"));
        // Creating by sample starts from the current document, which after the save is the one
        // just created; so its purpose must be filled in.
        Window c = tool(w, "CREATE_BY", "CTRMACCD");
        assertEquals("за июнь", fx(() -> Controls.getValue(node(c, "CTRMPURP"))));
        pressDialog(c, true);
        press(alert("Сводный документ зарегистрирован"), ButtonType.OK);
        press(alert("Добавить финансовые документы"), ButtonType.NO);
        // Two documents with the mask and that purpose show that the sample was saved as a new
        // row.
        assertEquals(2, query("SELECT 1 FROM V_XTRM WHERE CTRMACCD = '4070281090000970%' AND CTRMPURP = 'за июнь'").size());
    }

    @Test void anEmptyDocumentIsRefused() throws Exception {
        Window e = tool(one(), "CREATE", "CTRMACCD");
        fx(() -> {
            Controls.setValue(node(e, "ITRMTYPE"), 971L);
            return null;
        });
        pressDialog(e, true);
        // With only the kind set, the account check refuses the form.
        alert("Ошибка проверки счета");
        // Both documents seeded by `one` match the prefix, so a count of two shows that nothing
        // was added.
        assertEquals(2, query("SELECT 1 FROM V_XTRM WHERE CTRMACCD LIKE '4070281090000970%'").size());
    }

    /** The current one viewed, then edited: its purpose changed. */
    @Test void viewedAndEdited() throws Exception {
        Window w = one();
        Window v = tool(w, "VIEW", "CTRMACCD");
        assertEquals(ACC, fx(() -> Controls.getValue(node(v, "CTRMACCD"))));
        // The view form is closed before the update form is opened.
        pressDialog(v, true);
        Window e = tool(w, "UPDATE", "CTRMACCD");
        fx(() -> {
            Controls.setValue(node(e, "CTRMPURP"), "за май и июнь");
            return null;
        });
        pressDialog(e, true);
        press(alert("Сводный документ изменен"), ButtonType.OK);
        assertEquals(List.of(List.of("за май и июнь")), query("SELECT CTRMPURP FROM V_XTRM WHERE ID = 970001"));
    }

    /** Summary documents by type 971 for today: the day's transaction of kind 971 gathered into one. */
    @Test void createdByType() throws Exception {
        Window w = one();
        // This maps summary type 971 to transaction kind 971, so the creation by type gathers
        // transactions of that kind.
        update("INSERT INTO TRM_TYPE_TOP (ID_TYPE, ID_TOPNUM) VALUES (971, 971)");
        // On account …0003 today there is 990011 of kind 971 (sum 40) and 990012 of kind 1 (sum
        // 70).
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNTRAN_T) "
                + "VALUES (990011, 0, '1', 971, 11, '40702810900009700003', 'RUR', 40, 40, ?), (990012, 0, '1', 1, 12, '40702810900009700003', 'RUR', 70, 70, ?)",
                today(), today());
        Window e = tool(w, "Создать сводные", "ID_TYPE");
        fx(() -> {
            Controls.setValue(node(e, "ID_TYPE"), 971L);
            return null;
        });
        pressDialog(e, true);
        press(alert("Создано сводных документов: 1"), ButtonType.OK);
        // One summary document of type 971 holds 40.00, linked only to 990011; the kind 1
        // transaction is left out.
        assertEquals(List.of(List.of(new BigDecimal("971"), new BigDecimal("40.00"), new BigDecimal("990011"))),
                query("SELECT t.IDTYPE, t.MTRMSUM, l.ITRMNUM FROM V_XTRM t JOIN TRM_LINK l ON l.ID_TRM = t.ID WHERE t.CTRMACCD = '40702810900009700003'"));
    }

    /** The export of the marked one confirmed, then rolled back. */
    @Test void exportConfirmedAndRolledBack() throws Exception {
        Window w = one();
        JInvTable<PTrm> t = node(w, "TRM");
        fx(() -> {
            mark(t, t.getSelectionModel().getSelectedItem(), true);
            return null;
        });
        // Confirm is run first and rollback second, each with a YES, then an OK on the count of
        // one processed document.
        for (String b : List.of("Подтвердить", "Откатить")) {
            tool(w, b, null);
            press(alert("выгрузку отмеченных документов"), ButtonType.YES);
            press(alert("Обработано документов: 1"), ButtonType.OK);
            // Confirm sets the export date to today and rollback clears it again. `singletonList`
            // is used because `List.of` does not accept null.
            assertEquals(b.equals("Подтвердить") ? List.of(java.sql.Date.valueOf(today())) : java.util.Collections.singletonList(null),
                    query("SELECT DTRMEXPORT FROM V_XTRM WHERE ID = 970001").get(0));
        }
    }

    /** Its transactions viewed (toolbar): the register of payment documents over the current one's links; closed, the row is reread. */
    @SuppressWarnings("unchecked")
    @Test void childTransactionsViewed() throws Exception {
        Window w = one();
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, MTRNSUM, MTRNRSUM, DTRNTRAN_T) "
                + "VALUES (990011, 0, '1', 971, 11, ?, 'RUR', 40, 40, NOW ()), (990012, 0, '1', 971, 12, ?, 'RUR', 70, 70, NOW ())", ACC, ACC);
        // Only 990011 is linked, so 990012 on the same account must not be listed.
        update("INSERT INTO TRM_LINK (ID_TRM, ITRMNUM, ITRMANUM) VALUES (970001, 990011, 0)");
        tool(w, "Финансовые документы сводного документа", null);
        // The register's window is found by a title that contains document number 11;
        // `String.valueOf` copes with a window that has no title.
        Window v = await("the register", () -> Window.getWindows().stream().filter(x -> x instanceof javafx.stage.Stage
                && String.valueOf(((javafx.stage.Stage) x).getTitle()).contains("Финансовые документы: Сводный документ № 11")).findFirst().orElse(null));
        JInvTable<PTable> t = node(v, "TABLE");
        await("its transaction", () -> t.getItems().size() == 1 && t.getItems().get(0).getITRNNUM() == 990011L);
        // closed, the summary document's row is read again
        update("UPDATE V_XTRM SET MTRMSUM = 40 WHERE ID = 970001");
        later(() -> ((javafx.stage.Stage) v).close());
        JInvTable<PTrm> trm = node(w, "TRM");
        await("reread", () -> trm.getItems().stream().anyMatch(r -> r.getID() == 970001L && r.getMTRMSUM() != null && r.getMTRMSUM().intValue() == 40));
    }

    /** Printed: the current one by the report of its kind (107971), then the marked list (220000) with its marker. */
    @Test void printed(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        Window w = one();
        JInvTable<PTrm> t = node(w, "TRM");
        // The print menu is taken to be the `JInvMenuButton` with exactly two items.
        javafx.scene.control.MenuButton mb = fx(() -> (javafx.scene.control.MenuButton) w.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof ru.dorrara.fx.form.controls.JInvMenuButton && ((javafx.scene.control.MenuButton) n).getItems().size() == 2).findFirst().orElseThrow());
        for (int i = 0; i < 2; i++) {
            // The loop counter is copied into `item`, because the lambdas can only capture
            // effectively final values.
            int item = i;
            // Before the second print, the document is marked and the selection cleared, so that
            // the marked list is printed instead of the current row.
            if (i == 1)
                fx(() -> {
                    mark(t, t.getSelectionModel().getSelectedItem(), true);
                    t.getSelectionModel().clearSelection();
                    return null;
                });
            later(() -> {
                // The menu is shown before its item is fired and hidden afterwards.
                mb.show();
                mb.getItems().get(item).fire();
                mb.hide();
            });
            String name = i == 0 ? "107971" : "220000";
            // The dialog titled with the report name is confirmed; the file count then rises to
            // `item + 1`.
            press(dialog(name), ButtonType.OK);
            await("report " + name, () -> reports.toFile().list().length == item + 1);
        }
        // The two files are joined because `listFiles` does not guarantee an order, so each report
        // is searched for in the joined text.
        String all = java.nio.file.Files.readString(reports.toFile().listFiles()[0].toPath()) + java.nio.file.Files.readString(reports.toFile().listFiles()[1].toPath());
        String marker = String.valueOf(fx(() -> t.getDataSetAdapter().getDataSet().getMarkerID()));
        // The row report passes the document id 970001 as `P2_1`, and the list report passes the
        // dataset's marker id.
        assertEquals(true, all.contains("NAME=107971\nUSER=xxi\nTYPE_ID=107971\nP2_1=970001") && all.contains("NAME=220000\nUSER=xxi\nTYPE_ID=220000\nP2_1=" + marker), all);
        // still marked after the print: the export of the marked takes it
        tool(w, "Подтвердить", null);
        // The "(1)" in the question shows that the one mark survived the print.
        press(alert("выгрузку отмеченных документов (1)"), ButtonType.YES);
        press(alert("Обработано документов: 1"), ButtonType.OK);
        assertEquals(List.of(java.sql.Date.valueOf(today())), query("SELECT DTRMEXPORT FROM V_XTRM WHERE ID = 970001").get(0));
    }

    /** The audit data (toolbar) of summary documents: read (F5), the actions of table trm only. */
    @Test void auditShown() throws Exception {
        Window w = one();
        // Both audit rows concern id 970001, but only 970201 belongs to table `trm`; 970202
        // belongs to `trr`.
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES"
                + " (970201, SYSDATE, 'U', 'XXI', 'trm', '970001'), (970202, SYSDATE, 'U', 'XXI', 'trr', '970001')");
        Window a = tool(w, "Данные аудита", "AU_ACTION");
        JInvTable<ru.dorrara.fxpdoc.auview.PAuAction> t = node(a, "AU_ACTION");
        // The test waits until the audit table exposes its `REFRESH` action, then fires it on the
        // FX thread.
        var refresh = await("refresh", () -> t.getAction(ActionTypeEnum.REFRESH));
        later(() -> refresh.handle(null));
        await("the audit", () -> t.getItems().stream().anyMatch(r -> r.getIACTION_ID() > 970200L));
        // Among the test audit ids, only 970201 may be listed, since the view shows table `trm`
        // only.
        assertEquals(List.of(970201L), fx(() -> t.getItems().stream().map(r -> r.getIACTION_ID()).filter(n -> n > 970200L && n < 970300L).toList()));
    }
}
