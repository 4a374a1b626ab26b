/*
 * Drives the mass payments register form end to end against the database. Each test clears the
 * fixed test ID ranges, inserts its own V_XTRR rows and related rows with SQL, and opens the form.
 * It then rereads the form with F5 and acts through its table, tabs, toolbar and dialogs. Finally
 * it checks the outcome in the grid or by querying the tables. The shared steps live in the
 * helpers open, tool and related. clear runs after each test and is also called at the start of
 * every test, so rows left by an aborted run cannot change the counts the waits depend on. Test
 * rows are told apart only by IDs 960001–960009, so other data in the same tables is filtered out
 * rather than assumed absent.
 */
package ru.dorrara.fxpdoc.trrlist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The mass payments register (trrlist.PVXtrrMain) lists the V_XTRR rows. */
class PVXtrrMainTest extends FxTest {

    /**
     * Deletes what the tests insert, using the same ID ranges and test account as the inserts.
     * This covers child rows keyed by ID_TRR, payment and card file documents found by number or
     * by the test account, column choices saved by printing, and the audit rows.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XTRR WHERE ID BETWEEN 960001 AND 960009");
        update("DELETE FROM TRR_DETAIL WHERE ID_TRR BETWEEN 960001 AND 960009");
        update("DELETE FROM TRR_CTTI WHERE ID_TRR BETWEEN 960001 AND 960009");
        update("DELETE FROM BNK_T WHERE IBNKID IN (960302, 960303)");
        update("DELETE FROM DVR WHERE IDVRBNKID IN (960302, 960303)");
        update("DELETE FROM V_XPDOC WHERE ITRNNUM = 990021 OR CTRNACCD = '40702810900009600001'");
        update("DELETE FROM XTRC WHERE ITRCNUM = 960201 OR CTRCACCD = '40702810900009600001'");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'TRR_COLUMNS.%'");
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID BETWEEN 960301 AND 960309");
        // Drops the saved register filter so a filter stored by one run cannot hide rows in the
        // next. node() creates the path when it is missing, so removeNode also works when no
        // filter was ever stored.
        java.util.prefs.Preferences.userRoot().node("ru/dorrara/filter/TRRLIST/TRR").removeNode();
    }

    /** Opens the register and reads it (F5) until the test rows show. */
    @SuppressWarnings("unchecked")
    private static JInvTable<PVXtrr> open(int rows) throws Exception {
        // The caller must have inserted exactly rows test rows. The wait counts only IDs
        // 960001–960009, so a wrong count makes it time out, while unrelated V_XTRR rows do not
        // matter.
        start(new PVXtrrMain());
        Window w = window("Реестр массовых платежей");
        JInvTable<PVXtrr> t = (JInvTable<PVXtrr>) node(w, "V_XTRR");
        // F5 is sent as a key press on the FX thread. The following wait covers the reread
        // finishing later.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // The null check comes first because a row may lack an ID. With rows = 2, the wait passes
        // only once both 960001 and 960002 are listed.
        await("test rows", () -> t.getItems().stream().filter(r -> r.getID() != null && r.getID() > 960000 && r.getID() < 960010).count() == rows);
        return t;
    }

    /** Another branch chosen (R8): the register reread shows that branch's registers only. */
    @Test void rereadForTheChosenBranch() throws Exception {
        // Two registers on the same account in branches '1' and '2' (IDSMR). Both are listed
        // before the branch changes, so any later absence of 960001 comes from the reread.
        clear();
        secondBranch();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, IDSMR) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '1'), (960002, 22, '40702810900009600001', 'RUR', CURDATE (), '2')");
        JInvTable<PVXtrr> t = open(2);
        changeBranch(t.getScene().getWindow(), "2");
        // Waits for 960001 to vanish rather than for 960002 to appear, since 960002 was already
        // listed. The assert then checks that 960002 is the only test row left.
        await("the branch's registers", () -> t.getItems().stream().noneMatch(r -> Long.valueOf(960001).equals(r.getID())));
        assertEquals(List.of(960002L), fx(() -> t.getItems().stream().map(PVXtrr::getID).filter(n -> n != null && n > 960000 && n < 960010).toList()));
    }

    /**
     * A register with a customer (ITRRCUS) and a budget code, plus two TRR_DETAIL recipients.
     * Selecting it must fill the CBUDCODE field and then list both recipients on the details tab.
     */
    @SuppressWarnings("unchecked")
    @Test void detailsAndDeptInfo() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, ITRRCUS, CBUDCODE) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), 7, '18210102010011000110')");
        update("INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC, CTRRACCA, CTRROWNA, CTRRPURP) VALUES (960101, 960001, 1, 100, '40817810900009600001', 'test: Иванов', 'test: зарплата'), "
                + "(960102, 960001, 2, 200, '40817810900009600002', 'test: Петров', 'test: зарплата')");
        JInvTable<PVXtrr> t = open(1);
        Window w = t.getScene().getWindow();
        fx(() -> {
            // Selection runs inside fx so the table is touched on the FX thread, with orElseThrow
            // failing the test if 960001 is not listed.
            t.getSelectionModel().select(t.getItems().stream().filter(r -> Long.valueOf(960001).equals(r.getID())).findFirst().orElseThrow());
            return null;
        });
        // the register's budget fields (dept info) and, the row having a customer, its recipients
        await("dept info", () -> w.getScene().getRoot().lookupAll("#CBUDCODE").stream().anyMatch(n -> n instanceof javafx.scene.control.TextInputControl
                && "18210102010011000110".equals(((javafx.scene.control.TextInputControl) n).getText())));
        javafx.scene.control.TabPane p = node(w, "mainPane");
        // The details tab is awaited rather than looked up at once, as it may not yet be present
        // right after the selection.
        await("details tab", () -> p.getTabs().stream().anyMatch(x -> "pageDetail".equals(x.getId())));
        fx(() -> {
            p.getSelectionModel().select(p.getTabs().stream().filter(x -> "pageDetail".equals(x.getId())).findFirst().orElseThrow());
            return null;
        });
        JInvTable<PTrrDetail> d = (JInvTable<PTrrDetail>) node(w, "TRR_DETAIL");
        await("details", () -> d.getItems().size() == 2);
        // Names are sorted before comparing, so the order in which the details are listed does not
        // matter.
        assertEquals(List.of("test: Иванов", "test: Петров"), fx(() -> d.getItems().stream().map(PTrrDetail::getCTRROWNA).sorted().toList()));
    }

    /** A register without a customer: its transactions' information (CTTI page), the chosen one's payee shown. */
    @Test void itsTransactionsInformationShown() throws Exception {
        clear();
        // The register has no ITRRCUS. Its two TRR_CTTI rows differ by IPAYERDOCNO and payee.
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE ())");
        update("INSERT INTO TRR_CTTI (ID_TRR, IPAYERDOCNO, MTRANSACTIONSUM, CPAYEE_ACC, CPAYEE_PERSONNAME) VALUES (960001, 1, 100, '40817810900009600001', 'test: Иванов'), "
                + "(960001, 2, 200, '40817810900009600002', 'test: Петров')");
        JInvTable<PVXtrr> t = open(1);
        Window w = t.getScene().getWindow();
        javafx.scene.control.TabPane p = node(w, "mainPane");
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 960001L).findFirst().orElseThrow());
            // The register is selected before the CTTI tab, in one FX call, so the page opens on
            // 960001.
            p.getSelectionModel().select(p.getTabs().stream().filter(x -> "pageCtti".equals(x.getId())).findFirst().orElseThrow());
            return null;
        });
        JInvTable<PCtti> c = node(w, "CTTI");
        await("its information", () -> c.getItems().size() == 2);
        fx(() -> {
            // Picking the transaction with IPAYERDOCNO 2 ties the payee field's expected value to
            // that row rather than to whichever row comes first.
            c.getSelectionModel().select(c.getItems().stream().filter(r -> r.getIPAYERDOCNO() == 2L).findFirst().orElseThrow());
            return null;
        });
        await("the payee", () -> "test: Петров".equals(((javafx.scene.control.TextInputControl) node(w, "CPAYEE_PERSONNAME")).getText()));
    }

    @SuppressWarnings("unchecked")
    @Test void listed() throws Exception {
        // Same steps as open(2), written out. IDs are sorted before comparing because the test
        // does not fix the table's order.
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE ())");
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960002, 22, '40702810900009600002', 'RUR', CURDATE ())");
        start(new PVXtrrMain());
        Window w = window("Реестр массовых платежей");
        JInvTable<PVXtrr> t = (JInvTable<PVXtrr>) node(w, "V_XTRR");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("test rows", () -> t.getItems().stream().filter(r -> r.getID() != null && r.getID() > 960000 && r.getID() < 960010).count() == 2);
        assertEquals(List.of(960001L, 960002L), fx(() -> t.getItems().stream().map(PVXtrr::getID).filter(n -> n != null && n > 960000 && n < 960010).sorted().toList()));
    }

    /**
     * With no row marked, the reject action must stop at the prompt to mark documents. The query
     * then proves CTRRSTATE is still NULL, so nothing was written.
     */
    @Test void rejectingWithNothingMarkedIsRefused() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE ())");
        JInvTable<PVXtrr> t = open(1);
        tool(t.getScene().getWindow(), "Отвергнуть отмеченные");
        dialog("Отметьте документы");
        assertEquals(1, query("SELECT 1 FROM V_XTRR WHERE ID = 960001 AND CTRRSTATE IS NULL").size());
    }

    /** The audit from the toolbar: the actions on the registers (table trr) only, read on F5. */
    @Test void auditShown() throws Exception {
        clear();
        // Two audit rows share ID_NUM '960001' but differ in CTABLE. Only the 'trr' row 960301 may
        // appear.
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE ())");
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES"
                + " (960301, SYSDATE, 'U', 'XXI', 'trr', '960001'), (960302, SYSDATE, 'U', 'XXI', 'trc', '960001')");
        Window w = open(1).getScene().getWindow();
        // The audit button is found by its action class, ActionAuDataView, not by a tooltip, and
        // is fired on the FX thread.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonBiCompAction
                && ((ru.dorrara.bicomp.action.JInvButtonBiCompAction<?>) b).getActionBiComp() instanceof ru.dorrara.fxpdoc.action.ActionAuDataView)
                .map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire());
        JInvTable<ru.dorrara.fxpdoc.auview.PAuAction> a = node(window("Аудит"), "AU_ACTION");
        // The audit list is read by calling its REFRESH action directly.
        later(() -> a.getAction(ru.dorrara.fx.form.ActionFactory.ActionTypeEnum.REFRESH).handle());
        await("the registers' audit", () -> a.getItems().stream().anyMatch(r -> r.getIACTION_ID() == 960301L));
        // Filtering to 960301–960309 and expecting exactly [960301] shows that the 'trc' row
        // 960302 was left out.
        assertEquals(List.of(960301L), fx(() -> a.getItems().stream().map(r -> r.getIACTION_ID()).filter(n -> n > 960300 && n < 960310).toList()));
    }

    /** Fires the register's toolbar button with the tooltip. */
    private static void tool(Window w, String tooltip) {
        // Casts each node with the button style class to Button and fires the first whose tooltip
        // text equals the argument. orElseThrow fails inside later when no button has that
        // tooltip.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }

    /** Two marked: one entered, rejected with a cause; one executed (its recipient paid), its execution rolled back. */
    @Test void markedRejectedAndRolledBack() throws Exception {
        clear();
        // 960001 is in state '0' and 960002 in state '1'. The one detail of 960002 points at
        // payment document 990021/0. Rejecting acts on 960001 and rolling back acts on 960002,
        // which is why each result dialog reports one document.
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, CTRRSTATE) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '0'), "
                + "(960002, 22, '40702810900009600001', 'RUR', CURDATE (), '1')");
        update("INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC, ITRRNUM, ITRRANUM) VALUES (960101, 960002, 1, 100, 990021, 0)");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, CTRNACCD, CTRNCUR, MTRNSUM, DTRNTRAN_T) VALUES (990021, 0, '1', 1, '40702810900009600001', 'RUR', 100, NOW ())");
        JInvTable<PVXtrr> t = open(2);
        Window w = t.getScene().getWindow();
        fx(() -> {
            for (PVXtrr r : t.getItems())
                if (r.getID() > 960000 && r.getID() < 960010)
                    mark(t, r, true);
            return null;
        });
        tool(w, "Отвергнуть отмеченные");
        javafx.scene.control.DialogPane d = alert("Отвергнуть отмеченные массовые платежи");
        fx(() -> {
            ((javafx.scene.control.TextArea) d.lookup(".text-area")).setText("test: нет средств");
            return null;
        });
        // OK confirms with the cause typed in the text area. The cause must land in CTRRREJECT and
        // the state must become '2'.
        press(d, javafx.scene.control.ButtonType.OK);
        press(alert("Отвергнуто документов: 1"), javafx.scene.control.ButtonType.OK);
        assertEquals(List.of(List.of("2", "test: нет средств")), query("SELECT CTRRSTATE, CTRRREJECT FROM V_XTRR WHERE ID = 960001"));
        tool(w, "Откатить исполнение отмеченных");
        // YES confirms the rollback. 960002 must then go back to state '0'.
        press(alert("Откатить исполнение"), javafx.scene.control.ButtonType.YES);
        press(alert("Откачено документов: 1"), javafx.scene.control.ButtonType.OK);
        assertEquals(List.of(List.of("0")), query("SELECT CTRRSTATE FROM V_XTRR WHERE ID = 960002"));
        // The rollback must delete payment document 990021 and clear the detail's ITRRNUM link.
        // UNION ALL returns a row for either leftover, so an empty result covers both.
        assertEquals(List.of(), query("SELECT 1 FROM V_XPDOC WHERE ITRNNUM = 990021 UNION ALL SELECT 1 FROM TRR_DETAIL WHERE ID = 960101 AND ITRRNUM IS NOT NULL"));
    }

    /** Two marked executed (original date): the entered one pays its two recipients; the one for enrolment, its account unknown, goes to card file 2 as the user chose. */
    @Test void markedExecuted() throws Exception {
        clear();
        // 960001 (state '0', sum 300) has recipients of 100 and 200. 960002 (state '5', sum 50)
        // has none.
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, DTRRDOC, MTRRSUM, CTRRSTATE) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '2026-05-04', 300, '0'), "
                + "(960002, 22, '40702810900009600001', 'RUR', CURDATE (), '2026-05-04', 50, '5')");
        update("INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC, CTRRACCA, CTRROWNA) VALUES (960101, 960001, 1, 100, '40817810900009600001', 'test: Иванов'), "
                + "(960102, 960001, 2, 200, '40817810900009600002', 'test: Петров')");
        JInvTable<PVXtrr> t = open(2);
        fx(() -> {
            for (PVXtrr r : t.getItems())
                if (r.getID() > 960000 && r.getID() < 960010)
                    mark(t, r, true);
            return null;
        });
        tool(t.getScene().getWindow(), "Исполнить отмеченные");
        // true confirms the execution form as shown, which keeps the document date.
        pressDialog(window("Исполнение массовых платежей"), true);
        javafx.scene.control.DialogPane d = alert("Счет 40702810900009600001 не найден");
        // The answer is chosen by its button text among the alert's button types, sending 960002
        // to the card file.
        press(d, d.getButtonTypes().stream().filter(b -> "В картотеку".equals(b.getText())).findFirst().orElseThrow());
        press(alert("Обработано документов: 2, исполнено: 2"), javafx.scene.control.ButtonType.OK);
        // Executed, 960001 ends in state '1'. Sent to the card file, 960002 ends in state '3'.
        assertEquals(List.of(List.of("1"), List.of("3")), query("SELECT CTRRSTATE FROM V_XTRR WHERE ID IN (960001, 960002) ORDER BY ID"));
        // Each recipient gets a payment document, linked through ITRRNUM, carrying its own account
        // and amount (100, 200) and the register's DTRRDOC date.
        assertEquals(List.of(List.of("40817810900009600001", new java.math.BigDecimal("100.00"), java.sql.Date.valueOf("2026-05-04")),
                List.of("40817810900009600002", new java.math.BigDecimal("200.00"), java.sql.Date.valueOf("2026-05-04"))),
                query("SELECT x.CTRNACCC, x.MTRNSUM, x.DTRNDOC FROM TRR_DETAIL d JOIN V_XPDOC x ON x.ITRNNUM = d.ITRRNUM WHERE d.ID_TRR = 960001 ORDER BY d.ID"));
        // 960002 is linked through ITRRNUMANC to a card file document in state '2' whose remainder
        // MTRCLEFT is the register's full sum, 50.
        assertEquals(List.of(List.of("2", new java.math.BigDecimal("50.00"))), query("SELECT c.CTRCSTATE, c.MTRCLEFT FROM XTRC c JOIN V_XTRR t ON t.ITRRNUMANC = c.ITRCNUM WHERE t.ID = 960002"));
    }

    /** The current register deleted with its recipients. */
    @Test void deleted() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, CTRRSTATE) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '0')");
        update("INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC) VALUES (960101, 960001, 1, 100)");
        JInvTable<PVXtrr> t = open(1);
        Window w = t.getScene().getWindow();
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 960001L).findFirst().orElseThrow());
            t.requestFocus(); // the toolbar serves the focused of its tables
            return null;
        });
        // The toolbar's DELETE button is fired after focus was given to this table.
        later(() -> t.getToolBar().getItems().stream().filter(b -> "DELETE".equals(b.getId())).map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire());
        // The delete form is taken as any other showing window containing #DEL_ARG. await yields
        // it once the lookup returns non-null.
        pressDialog(await("delete form", () -> Window.getWindows().stream().filter(x -> x != w && x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#DEL_ARG") != null).findFirst().orElse(null)), true);
        // The confirmation is found by the register number 21. Its OK must remove the register
        // together with its TRR_DETAIL row.
        press(dialog("21"), javafx.scene.control.ButtonType.OK);
        assertEquals(List.of(), query("SELECT 1 FROM V_XTRR WHERE ID = 960001 UNION ALL SELECT 1 FROM TRR_DETAIL WHERE ID_TRR = 960001"));
    }

    /** The marked one printed: as a register (trrlst) with the columns set (one left out, kept), then as the marked list (229000). */
    @Test void markedPrinted(@org.junit.jupiter.api.io.TempDir java.nio.file.Path reports) throws Exception {
        // The report stub writes into the JUnit temp dir, so the test can count and read the
        // produced files.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, reports.toString());
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE ())");
        JInvTable<PVXtrr> t = open(1);
        // Marks 960001 and fetches the toolbar's JInvMenuButton in one FX call, returning the
        // button for the loop.
        javafx.scene.control.MenuButton mb = fx(() -> {
            mark(t, t.getItems().stream().filter(r -> r.getID() == 960001L).findFirst().orElseThrow(), true);
            return (javafx.scene.control.MenuButton) t.getToolBar().getItems().stream().filter(n -> n instanceof ru.dorrara.fx.form.controls.JInvMenuButton).findFirst().orElseThrow();
        });
        // Item 0 opens the print form and item 1 prints the marked list. Each pass waits until the
        // folder holds item + 1 files, so the second report is never read for the first.
        for (int i = 0; i < 2; i++) {
            int item = i;
            later(() -> {
                mb.show();
                mb.getItems().get(item).fire();
                mb.hide();
            });
            if (i == 0) {
                Window f = window("Печать реестра массовых платежей");
                fx(() -> {
                    ((javafx.scene.control.CheckBox) node(f, "CUS_NUM")).setSelected(false);
                    return null;
                });
                // The form is confirmed after CUS_NUM was unchecked, so that column is left out
                // and the choice is saved.
                pressDialog(f, true);
            } else
                press(dialog("229000"), javafx.scene.control.ButtonType.OK);
            await("report", () -> reports.toFile().list().length == item + 1);
        }
        // listFiles order is not specified, so both files are joined and searched rather than read
        // by position.
        String all = java.nio.file.Files.readString(reports.toFile().listFiles()[0].toPath()) + java.nio.file.Files.readString(reports.toFile().listFiles()[1].toPath());
        // The data set's marker ID is read on the FX thread. The register report must carry it as
        // P1.
        String marker = String.valueOf(fx(() -> t.getDataSetAdapter().getDataSet().getMarkerID()));
        assertEquals(true, all.contains("NAME=trrlst") && all.contains("P1=" + marker) && all.contains("NAME=229000"), all);
        // The unchecked column must be stored as 'N' under TRR_COLUMNS.CUS_NUM.
        assertEquals(List.of(List.of("N")), query("SELECT CPREFVALUE FROM PREF_VAL WHERE CPREFNAME = 'TRR_COLUMNS.CUS_NUM'"));
    }

    /** The current register's related payments (toolbar) shown in the form with the table of that id, its row of that number; closed, the register's row is reread. */
    @SuppressWarnings("unchecked")
    private static void related(String table, java.util.function.Function<Object, Long> num, long expected) throws Exception {
        // Selects 960001 and opens its related payments, found as the stage whose title contains
        // the register-number phrase. table names the TableView id in that form, and num reads the
        // number from a row, so one helper serves both the payment documents and the card file.
        JInvTable<PVXtrr> t = open(1);
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 960001L).findFirst().orElseThrow());
            return null;
        });
        tool(t.getScene().getWindow(), "Связанные платежи");
        Window v = await("the related", () -> Window.getWindows().stream().filter(x -> x instanceof javafx.stage.Stage
                && String.valueOf(((javafx.stage.Stage) x).getTitle()).contains("массового платежа №")).findFirst().orElse(null));
        javafx.scene.control.TableView<Object> p = node(v, table);
        // Passes only when the form lists exactly one row with the expected number.
        await("its payment", () -> p.getItems().size() == 1 && num.apply(p.getItems().get(0)) == expected);
        // The sum is changed in the database while the related form is open. Closing the form must
        // reread the register row, seen as MTRRSUM 100 in the grid.
        update("UPDATE V_XTRR SET MTRRSUM = 100 WHERE ID = 960001");
        later(() -> ((javafx.stage.Stage) v).close());
        await("reread", () -> t.getItems().stream().anyMatch(r -> r.getID() == 960001L && r.getMTRRSUM() != null && r.getMTRRSUM().intValue() == 100));
    }

    /** An executed register: the register of payment documents on its payment. */
    @Test void relatedPaymentShown() throws Exception {
        clear();
        // An executed register ('1') links directly to payment document 990021/0 through ITRRNUM
        // and ITRRANUM.
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, CTRRSTATE, ITRRNUM, ITRRANUM) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '1', 990021, 0)");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, CTRNACCD, CTRNCUR, MTRNSUM, DTRNTRAN_T) VALUES (990021, 0, '1', 1, '40702810900009600001', 'RUR', 100, NOW ())");
        related("TABLE", r -> ((ru.dorrara.fxpdoc.operlist.PTable) r).getITRNNUM(), 990021L);
    }

    /** A register for enrolment by ED108 (state 6): the register of payment documents on the payment its information names. */
    @Test void enrolmentPaymentShown() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, CTRRSTATE) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '6')");
        // In state '6' the register has no ITRRNUM. Its TRR_CTTI row names payment 990021/0
        // instead.
        update("INSERT INTO TRR_CTTI (ID_TRR, IPAYERDOCNO, ITRRNUM, ITRRANUM) VALUES (960001, 1, 990021, 0)");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, CTRNACCD, CTRNCUR, MTRNSUM, DTRNTRAN_T) VALUES (990021, 0, '1', 1, '40702810900009600001', 'RUR', 100, NOW ())");
        related("TABLE", r -> ((ru.dorrara.fxpdoc.operlist.PTable) r).getITRNNUM(), 990021L);
    }

    /** A register for enrolment (state 5, no payment): the operations made from its bank document's children (UF.ChildBnkCTTI). */
    @Test void enrolmentsOfTheBankDocumentShown() throws Exception {
        clear();
        // The register points at bank document 960301.
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, CTRRSTATE, ITRRBNKID) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '5', 960301)");
        update("INSERT INTO BNK_T (IBNKID, IBNKPARENT) VALUES (960302, 960301), (960303, NULL)");
        // 960302 is a child of 960301 and 960303 is not, so only 990021, made from the child, may
        // be listed. 990022 must stay out.
        update("INSERT INTO DVR (IDVRBNKID, IDVRTRNNUM, IDVRTRNANUM) VALUES (960302, 990021, 0), (960303, 990022, 0)");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, CTRNACCD, CTRNCUR, MTRNSUM, DTRNTRAN_T) VALUES (990021, 0, '1', 1, '40702810900009600001', 'RUR', 100, NOW ()),"
                + " (990022, 0, '1', 1, '40702810900009600001', 'RUR', 100, NOW ())");
        related("TABLE", r -> ((ru.dorrara.fxpdoc.operlist.PTable) r).getITRNNUM(), 990021L);
    }

    /** A register in the card file (state 3): card file 2 on its anchor document. */
    @Test void relatedCardFileDocumentShown() throws Exception {
        clear();
        // In state '3' the register links through ITRRNUMANC to card file document 960201/0, which
        // the XTRC table must show.
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, CTRRSTATE, ITRRNUMANC, ITRRANUMANC) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '3', 960201, 0)");
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCCREATE, ITRCDOCNUM, DTRCDOC)"
                + " VALUES (960201, 0, '40702810900009600001', 'RUR', '1', '2', '0', 100, 100, 1, CURDATE (), 21, CURDATE ())");
        related("XTRC", r -> ((ru.dorrara.fxpdoc.document.PXTrc) r).getITRCNUM(), 960201L);
    }
}
