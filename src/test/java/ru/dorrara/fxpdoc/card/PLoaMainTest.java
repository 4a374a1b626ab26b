/*
 * Tests the account lists of card files 1 and 2 and the windows opened from them. The windows are
 * the documents of an account, with deletion and recount, and their printing. The tests also cover
 * account information, the option that shows other branches, a required delete reason and a change
 * of unit. They end with the account register, the archive of marked accounts and the account
 * statement. Each test starts from two accounts in XACC and four XTRC documents, three in card
 * file 1 and one in card file 2, told apart by CTRCSTATE. open starts the application on a chosen
 * card file and waits for a filled list, and documents builds on it for ACC1's documents.
 */
package ru.dorrara.fxpdoc.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.document.PXTrc;
import ru.dorrara.stub.report.ReportHost;

@SuppressWarnings("unchecked")
class PLoaMainTest extends FxTest {

    static final String ACC1 = "40702810500000001111", ACC2 = "40702810600000002222";

    @BeforeEach void rows() throws Exception {
        // Clears first, so rows left behind by an aborted run do not clash with the inserts.
        clear();
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, IACCCUS, CACCPRIZN) VALUES ('1', ?, 'RUR', 'ООО Альфа', 501, 'О'), ('1', ?, 'RUR', 'ООО Бета', 502, 'З')", ACC1, ACC2);
        // card file 1: two documents of ACC1, one of ACC2; card file 2: one of ACC2
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCVAL, DTRCCREATE, ITRCDOCNUM, CTRCPURP, DTRCDOC)"
                + " VALUES (90001, 0, ?, 'RUR', '1', '1', '0', 100.00, 100.00, 1, DATE '2020-01-01', DATE '2020-01-01', 11, 'Оплата 1', DATE '2020-01-01'),"
                + " (90002, 0, ?, 'RUR', '1', '1', '0', 250.50, 300.00, 1, DATE '2020-01-01', DATE '2020-01-01', 12, 'Оплата 2', DATE '2020-01-01'),"
                + " (90003, 0, ?, 'RUR', '1', '1', '0', 70.00, 70.00, 1, DATE '2020-01-01', DATE '2020-01-01', 13, 'Оплата 3', DATE '2020-01-01'),"
                + " (90004, 0, ?, 'RUR', '1', '2', '0', 40.00, 40.00, 1, DATE '2020-01-01', DATE '2020-01-01', 14, 'Оплата 4', DATE '2020-01-01')",
                ACC1, ACC1, ACC2, ACC2);
    }

    /** Card file 1's archive: one document of each account. */
    static void archive() throws Exception {
        // Both rows have state 3, nothing left and an archive date, one for each account, numbered
        // 90006 and 90007 for the archive test to look for.
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCVAL, DTRCCREATE, ITRCDOCNUM, DTRCDOC, DTRCARCHIVE)"
                + " VALUES (90006, 0, ?, 'RUR', '1', '3', '0', 0, 60.00, 1, DATE '2020-01-01', DATE '2020-01-01', 16, DATE '2020-01-01', DATE '2020-01-02'),"
                + " (90007, 0, ?, 'RUR', '1', '3', '0', 0, 80.00, 1, DATE '2020-01-01', DATE '2020-01-01', 17, DATE '2020-01-01', DATE '2020-01-02')", ACC1, ACC2);
    }

    @AfterEach void clear() throws Exception {
        // Rows that refer to the accounts go before the accounts. The branch's delete-reason flag
        // and the SHOW_OTHERS option are reset so they do not carry into later tests.
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC IN (?, ?)", ACC1, ACC2);
        update("DELETE FROM ACC_OVER_SUM WHERE CAOSACC IN (?, ?)", ACC1, ACC2);
        // The range 90001 to 90099 covers every document and transaction number the tests insert.
        update("DELETE FROM XTRC WHERE ITRCNUM BETWEEN 90001 AND 90099");
        update("DELETE FROM TRN WHERE ITRNNUM BETWEEN 90001 AND 90099");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'CARD1.SHOW_OTHERS'");
        update("UPDATE SMR_T SET CSMRDEL_ARGUMENT = NULL WHERE IDSMR = '1'");
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", ACC1, ACC2);
    }

    @SuppressWarnings("unchecked")
    static TableView<PLoa> loa(Window w) {
        return (TableView<PLoa>) node(w, "LOA");
    }

    /** Opens card file n's accounts as the launcher does (a fresh map per start). */
    static Window open(int n) throws Exception {
        // showMainWindow is overridden so the chosen card file's list opens directly, each time
        // with a new empty map.
        BaseApp app = new PLoaMain() {
            @Override protected void showMainWindow() {
                if (n == 1)
                    PLoaMain.showViewLoa1(getPrimaryViewContext(), null, new HashMap<>());
                else
                    PLoaMain.showViewLoa2(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        // Starts the application on a new stage, and a failing start is rethrown wrapped in
        // IllegalStateException.
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });

        // The title carries the card file's number; the wait ends once any account is listed.
        Window w = window("Счета картотеки №" + n);
        await("accounts of card " + n, () -> !loa(w).getItems().isEmpty());
        return w;
    }

    @Test void listsTheAccountsOfCardFileOneAndTwo() throws Exception {
        Window w = open(1);
        // Each account is read as its number, document count, total left and card presence flag.
        List<List<Object>> rows = fx(() -> loa(w).getItems().stream()
                .map(r -> List.<Object>of(r.getCLOAACCB(), r.getILOADOCCNT(), r.getMLOATOTAL(), r.getCLOACARDPRESENT())).toList());
        // ACC1 has two card file 1 documents leaving 100.00 + 250.50 = 350.50 (the total uses
        // MTRCLEFT, not the 300.00 sum). ACC2 has one document of 70.00, and the card file 2
        // document is not counted. The flag is "0" for ACC1 and "1" for ACC2.
        assertEquals(List.of(List.of(ACC1, 2L, new BigDecimal("350.50"), "0"), List.of(ACC2, 1L, new BigDecimal("70.00"), "1")), rows);
        Window w2 = open(2);
        // Card file 2 lists only ACC2, from its one state 2 document.
        assertEquals(List.of(ACC2), fx(() -> loa(w2).getItems().stream().map(PLoa::getCLOAACCB).toList()));
    }

    @SuppressWarnings("unchecked")
    static TableView<PXTrc> xtrc(Window w) {
        return (TableView<PXTrc>) node(w, "XTRC");
    }

    static void pressButton(Window w, String text) {
        // Matches buttons by their visible text, not by tooltip; a missing button throws.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> n instanceof Button && text.equals(((Button) n).getText())).map(n -> (Button) n).findFirst().orElseThrow().fire());
    }

    @Test void showsTheDocumentsOfAnAccountDeletesOneAndRecountsTheAccount() throws Exception {
        // Opens ACC1's documents in card file 1, and the accounts window is then looked up again
        // by its title.
        Window d = documents();
        Window w = window("Счета картотеки №1");
        assertEquals(List.of(90001L, 90002L), fx(() -> xtrc(d).getItems().stream().map(PXTrc::getITRCNUM).sorted().toList()));

        // Document 90002, which leaves 250.50, is deleted through the confirm form. The wait polls
        // the database until it is gone, while 90001 stays.
        fx(() -> { xtrc(d).getSelectionModel().select(xtrc(d).getItems().stream().filter(r -> r.getITRCNUM() == 90002L).findFirst().orElseThrow()); return null; });
        later(() -> ((Button) node(d, "DELETE")).fire());
        Window del = window("Удалить документ(ы)");
        pressDialog(del, true);
        await("document deleted", () -> {
            try { return query("SELECT 1 FROM XTRC WHERE ITRCNUM = 90002").isEmpty(); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        assertEquals(1, query("SELECT 1 FROM XTRC WHERE ITRCNUM = 90001").size());

        // Closing the documents window recounts the account: one document leaving 100.00.
        fx(() -> { d.hide(); return null; });
        await("the account recounted", () -> loa(w).getItems().get(0).getILOADOCCNT() == 1L
                && new BigDecimal("100.00").equals(loa(w).getItems().get(0).getMLOATOTAL()));
    }

    /** The documents of ACC1 in card file 1, opened from its accounts. */
    static Window documents() throws Exception {
        Window w = open(1);
        // Row 0 is ACC1, as the listing test's order shows.
        fx(() -> { loa(w).getSelectionModel().select(0); return null; });
        pressButton(w, "Документы");
        Window d = window("Документы картотеки №1 по счету " + ACC1 + "/RUR");
        // Waits for exactly ACC1's two card file 1 documents.
        await("documents of the account", () -> xtrc(d).getItems().size() == 2);
        return d;
    }

    @Test void printsTheCurrentDocumentAndTheMarkedOnes(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window d = documents();
        // The print menu is taken to be the menu button with three items; item 1 is fired in both
        // halves of the test.
        MenuButton print = fx(() -> (MenuButton) d.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof MenuButton && !((MenuButton) n).getItems().isEmpty()
                        && ((MenuButton) n).getItems().size() == 3).findFirst().orElseThrow());
        fx(() -> { xtrc(d).getSelectionModel().select(xtrc(d).getItems().stream().filter(r -> r.getITRCNUM() == 90002L).findFirst().orElseThrow()); return null; });
        // The files present before printing are noted so that report can tell the new report file
        // apart.
        Set<Path> before = files(dir);
        // The menu is shown before its item fires and hidden afterwards.
        later(() -> {
            print.show();
            print.getItems().get(1).fire();
            print.hide();
        });
        Map<String, String> one = report(dir, before);
        assertEquals("AP_REPORT", one.get("KIND"));
        assertEquals("101001", one.get("NAME"));
        // With nothing marked, the current row is printed: P2_1 and P2_2 carry 90002 and its
        // ITRCANUM 0.
        assertEquals(List.of("90002", "0"), List.of(one.get("P2_1"), one.get("P2_2")));

        // With every row marked, the same print asks whether to print the current or the marked
        // documents, and the marked ones are chosen.
        fx(() -> {
            for (PXTrc r : xtrc(d).getItems())
                mark(((JInvTable<PXTrc>) xtrc(d)), r, true);
            return null;
        });
        before = files(dir);
        later(() -> {
            print.show();
            print.getItems().get(1).fire();
            print.hide();
        });
        // The question dialog is found among the open windows by the text of its button.
        DialogPane ask = await("one or all", () -> Window.getWindows().stream()
                .filter(x -> x.getScene() != null && x.getScene().getRoot() instanceof DialogPane).map(x -> (DialogPane) x.getScene().getRoot())
                .filter(p -> p.getButtonTypes().stream().anyMatch(b -> b.getText().equals("Отмеченные документы"))).findFirst().orElse(null));
        later(() -> ask.getButtonTypes().stream().filter(b -> b.getText().equals("Отмеченные документы"))
                .map(b -> (Button) ask.lookupButton(b)).findFirst().orElseThrow().fire());
        Map<String, String> all = report(dir, before);
        assertEquals("101001", all.get("NAME"));
        // For marked documents, P3 is the table's marker id, and MRK_ID2 holds both documents
        // under that id with ITRCANUM 0.
        Long marker = fx(() -> ((JInvTable<PXTrc>) xtrc(d)).getDataSetAdapter().getMarkerID());
        assertEquals(marker.toString(), all.get("P3"));
        assertEquals(List.of(List.of(90001L, 0L), List.of(90002L, 0L)),
                query("SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = ? ORDER BY IDRow", marker));
    }

    /**
     * Reads an input's text on the FX thread.
     */
    static String text(Window w, String id) throws Exception {
        return fx(() -> ((javafx.scene.control.TextInputControl) node(w, id)).getText());
    }

    @Test void showsTheInformationOfAnAccountAtTheCardFilesDate() throws Exception {
        // ACC1 gets balance account 40702 and side 'П', which the form shows together as its short
        // type.
        update("UPDATE XACC SET IACCBS2 = 40702, CACCAP = 'П' WHERE CACCACC = ?", ACC1);
        // rests: yesterday's (the real one) and tomorrow's (the plan one); 200.00 held on the account
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', DATE_ADD (UTIL.\"Current_Date\" (), INTERVAL -1 DAY), 1000.00),"
                + " (?, 'RUR', '1', DATE_ADD (UTIL.\"Current_Date\" (), INTERVAL 1 DAY), 1500.00)", ACC1, ACC1);
        // Holds 200.00 on ACC1, so with the real rest of 1000.00 the accessible rest is 1000.00 -
        // 200.00 = 800.00.
        update("INSERT INTO ACC_OVER_SUM (IAOSINT_ID, CAOSACC, CAOSCUR, IDSMR, MAOSSUMMA) VALUES (90001, ?, 'RUR', '1', 200.00)", ACC1);
        Window w = open(1);
        fx(() -> { loa(w).getSelectionModel().select(0); return null; });
        // The toolbar's second item opens the information of the selected account, ACC1.
        later(() -> ((Button) ((javafx.scene.control.ToolBar) node(w, "toolBar")).getItems().get(1)).fire());
        Window i = window("Информация о счете");
        // Waits until the accessible rest and the plan balance are filled in.
        await("the account's figures", () -> !String.valueOf(((javafx.scene.control.TextInputControl) node(i, "ACC_ACCESSIBLE_REST")).getText()).isEmpty()
                && !String.valueOf(((javafx.scene.control.TextInputControl) node(i, "CURRENT_PLAN_BALANCE")).getText()).isEmpty());
        // Non-digits are stripped, so only the account number inside ACC_CUR is compared.
        assertTrue(text(i, "ACC_CUR").replaceAll("\\D", "").equals(ACC1));
        assertEquals("40702 Пассивный", text(i, "ACCOUNT_SHORT_TYPE"));
        // Spaces, no-break spaces and a decimal comma are normalised first. The plan balance is
        // tomorrow's rest of 1500.00, the real one is yesterday's 1000.00, and the accessible one
        // is 800.00.
        assertEquals(List.of("1500.00", "1000.00", "800.00"), List.of(text(i, "CURRENT_PLAN_BALANCE"), text(i, "CURRENT_REAL_BALANCE"), text(i, "ACC_ACCESSIBLE_REST"))
                .stream().map(t -> t.replaceAll("[\\s\u00a0]", "").replace(',', '.')).toList());
    }

    @Test void showsTheOtherBranchesAccountsOnceTheOptionSaysSo() throws Exception {
        // A card file 1 document of an account in branch 2, which the list leaves out until the
        // option is on.
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCVAL, DTRCCREATE, ITRCDOCNUM, DTRCDOC)"
                + " VALUES (90005, 0, '40702810700000004444', 'RUR', '2', '1', '0', 5.00, 5.00, 1, DATE '2020-01-01', DATE '2020-01-01', 15, DATE '2020-01-01')");
        Window w = open(1);
        assertEquals(List.of(ACC1, ACC2), fx(() -> loa(w).getItems().stream().map(PLoa::getCLOAACCB).toList()));
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(Button.class::cast)
                .filter(b -> b.getTooltip() != null && "Настройки".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window o = window("Настройки картотеки");
        // Choosing 'Да' and confirming stores ON for CARD1.SHOW_OTHERS and reloads the list with
        // the other branch's account.
        fx(() -> { o.getScene().getRoot().lookupAll(".radio-button").stream().map(javafx.scene.control.RadioButton.class::cast)
                .filter(r -> "Да".equals(r.getText())).findFirst().orElseThrow().setSelected(true); return null; });
        pressDialog(o, true);
        await("the other branch's account", () -> loa(w).getItems().stream().anyMatch(r -> "40702810700000004444".equals(r.getCLOAACCB())));
        assertEquals(List.of(List.of("ON")), query("SELECT CPREFVALUE FROM PREF_VAL WHERE CPREFNAME = 'CARD1.SHOW_OTHERS'"));
    }

    @Test void refusesToDeleteADocumentWithoutTheReasonTheBranchRequires() throws Exception {
        // Branch 1 now requires a delete reason. Confirming without one brings the message, keeps
        // the form open and deletes neither document.
        update("UPDATE SMR_T SET CSMRDEL_ARGUMENT = '1' WHERE IDSMR = '1'");
        Window d = documents();
        fx(() -> { xtrc(d).getSelectionModel().select(0); return null; });
        later(() -> ((Button) node(d, "DELETE")).fire());
        Window del = window("Удалить документ(ы)");
        pressDialog(del, true);
        press(dialog("Не заполнено обязательное поле"), javafx.scene.control.ButtonType.OK);
        assertTrue(fx(del::isShowing), "the form stays open");
        assertEquals(2, query("SELECT 1 FROM XTRC WHERE ITRCNUM IN (90001, 90002)").size());
    }

    @Test void changesTheUnitAndListsItsAccounts() throws Exception {
        secondBranch();
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCVAL, DTRCCREATE, ITRCDOCNUM, DTRCDOC)"
                + " VALUES (90005, 0, '40702810700000004444', 'RUR', '2', '1', '0', 5.00, 5.00, 1, DATE '2020-01-01', DATE '2020-01-01', 15, DATE '2020-01-01')");
        Window w = open(1);
        // After the unit is changed to 2, only that unit's account is listed and the window title
        // ends with the unit's name.
        changeBranch(w, "2");
        await("the unit's accounts", () -> loa(w).getItems().stream().map(PLoa::getCLOAACCB).toList().equals(List.of("40702810700000004444")));
        assertTrue(fx(() -> ((javafx.stage.Stage) w).getTitle()).endsWith("Филиал 2"));
    }

    @Test void printsTheAccountRegisterOfCardFileOne(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = open(1);
        // Row 1 is ACC2, whose number and currency are handed over as P2 and P3.
        fx(() -> { loa(w).getSelectionModel().select(1); return null; });
        Set<Path> before = files(dir);
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof ru.dorrara.bicomp.action.JInvButtonPrint)
                .map(Button.class::cast).findFirst().orElseThrow().fire());
        Map<String, String> r = report(dir, before);
        // The register prints as report 212001 for the selected account, ACC2 in RUR.
        assertEquals(List.of("212001", ACC2, "RUR"), List.of(r.get("NAME"), r.get("P2"), r.get("P3")));
        // the where handed over selects the card file's accounts the list shows
        assertEquals(List.of(List.of(ACC1), List.of(ACC2)), query("SELECT CLOAACCB FROM LOA WHERE " + r.get("P4") + " ORDER BY 1"));
    }

    @Test void showsTheArchiveOfTheMarkedAccounts() throws Exception {
        archive();
        Window w = open(1);
        // Both accounts are marked, so the archive covers them both: 90006 of ACC1 and 90007 of
        // ACC2.
        fx(() -> { for (PLoa r : loa(w).getItems()) mark(((JInvTable<PLoa>) loa(w)), r, true); return null; });
        pressButton(w, "Архив");
        Window a = window("Архив документов картотеки №1 (Отмеченные счета картотеки)");
        await("the marked accounts' archive", () -> xtrc(a).getItems().stream().map(PXTrc::getITRCNUM).sorted().toList().equals(List.of(90006L, 90007L)));
    }

    @Test void listsTheAccountsTransactionsOfTheCardFilesDay() throws Exception {
        // 90011 is dated d and 90012 the day before. The statement covers d to the next day, so
        // only 90011 is listed.
        java.time.LocalDate d = today();
        update("INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, CTRNPURP) VALUES"
                + " (90011, 0, '1', ?, 3, ?, 'RUR', '30102810000000000001', 'RUR', 150, 'Оплата 1'), (90012, 0, '1', ?, 4, ?, 'RUR', '30102810000000000001', 'RUR', 70, 'Оплата 2')",
                d, ACC1, d.minusDays(1), ACC1);
        Window w = open(1);
        fx(() -> { loa(w).getSelectionModel().select(0); return null; });
        // The toolbar's third item opens the statement of the selected account, ACC1.
        later(() -> ((Button) ((javafx.scene.control.ToolBar) node(w, "toolBar")).getItems().get(2)).fire());
        TableView<ru.dorrara.fxacc.gab.PGab> t = (TableView<ru.dorrara.fxacc.gab.PGab>) node(window("Выписка по счету " + ACC1 + " RUR с " + d + " по " + d.plusDays(1)), "TRN");
        await("the day's transaction", () -> t.getItems().stream().map(r -> r.getITRNNUM()).toList().equals(List.of(90011L)));
    }
}
