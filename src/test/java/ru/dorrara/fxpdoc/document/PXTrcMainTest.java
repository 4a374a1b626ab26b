/*
 * Tests the card file document lists of PXTrcMain end to end: listing, archive, statuses, options,
 * printing, analysis, editing, registering and processing of documents. rows() first calls
 * clear(), then inserts account ACC of customer 504 and documents 90101 to 90104 in states '1',
 * '2', '2' and '3'. open starts an anonymous PXTrcMain whose main window is the start method
 * given, refreshes the list and waits for the test rows. The helpers select rows, fire menu items
 * or toolbar buttons and read private form fields. Results are checked in the tables and in the
 * files handed to the report host, whose directory is set through ReportHost.DIR_PROPERTY. clear()
 * runs before and after each test and deletes dependent rows before XTRC and XACC.
 */
package ru.dorrara.fxpdoc.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.auview.PAuAction;
import ru.dorrara.fxpdoc.control.InternCorrespondent;
import ru.dorrara.fxpdoc.int_r_i.EditPlatController;
import ru.dorrara.stub.report.ReportHost;

class PXTrcMainTest extends FxTest {

    /**
     * ACC is the payer of every test document. RECIP is inserted only by the tests that need a
     * second account, and clear() removes it.
     */
    static final String ACC = "40702810500000003333", RECIP = "40702810800000003334";

    @BeforeEach void rows() throws Exception {
        // Cleans first, so leftovers from a run that stopped early cannot clash with the inserts.
        clear();
        // The customer number 504 matters to
        // changesTheDocumentsPayAccountsToTheCustomersAccountsChosen, which offers that customer's
        // accounts.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, IACCCUS, CACCPRIZN) VALUES ('1', ?, 'RUR', 'ООО Дельта', 504, 'О')", ACC);
        // card file 1: 90101; card file 2: 90102, 90103; archive of card file 1: 90104
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCVAL, DTRCCREATE, ITRCDOCNUM, CTRCPURP, DTRCDOC, DTRCARCHIVE)"
                + " VALUES (90101, 0, ?, 'RUR', '1', '1', '0', 10.00, 10.00, 1, DATE '2020-01-01', DATE '2020-01-01', 21, 'Оплата 1', DATE '2020-01-01', NULL),"
                + " (90102, 0, ?, 'RUR', '1', '2', '0', 20.00, 20.00, 1, DATE '2020-01-01', DATE '2020-01-01', 22, 'Оплата 2', DATE '2020-01-01', NULL),"
                + " (90103, 0, ?, 'RUR', '1', '2', '0', 30.00, 30.00, 1, DATE '2020-01-01', DATE '2020-01-01', 23, 'Оплата 3', DATE '2020-01-01', NULL),"
                + " (90104, 0, ?, 'RUR', '1', '3', '0', 0.00, 40.00, 1, DATE '2020-01-01', DATE '2020-01-01', 24, 'Оплата 4', DATE '2020-01-01', DATE '2020-01-02')",
                ACC, ACC, ACC, ACC);
    }

    @AfterEach void clear() throws Exception {
        // Rows that refer to ACC or to its operations go before XTRC and XACC. TRC_LASTDOC_T is
        // deleted before V_XPDOC because its subquery reads V_XPDOC.
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", ACC);
        update("DELETE FROM DP_XDOC WHERE CPAYERACC = ?", ACC);
        update("DELETE FROM TRC_LASTDOC_T WHERE ITRNNUM IN (SELECT ITRNNUM FROM V_XPDOC WHERE CTRNACCD = ?)", ACC);
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", ACC);
        update("DELETE FROM NI_PBNP WHERE ITRCNUM BETWEEN 90101 AND 90199");
        // Removes the incoming mail of the recall test and the ED274 answer that processing
        // creates for its EDNO 55.
        update("DELETE FROM UF_MAIL WHERE ID = 990103 OR CEDTYPE = 'ED274' AND REF_EDNO = 55");
        update("DELETE FROM UF_MAIL_DOC WHERE ID_MAIL = 990103");
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID BETWEEN 990101 AND 990199");
        // Removes every preference that a test sets for card files 1 and 2.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'CARD1.%' OR CPREFNAME IN ('CARD2.MARKED_ONLY', 'CARD2.WRITEOFF_EDIT', 'CARD2.CHAIN_PART_SPIS')");
        update("DELETE FROM TRC_STAT WHERE INUM BETWEEN 90101 AND 90199");
        // Documents are deleted twice. This range covers the fixed numbers, and the delete by
        // account catches documents registered or copied by the tests, which get numbers above
        // 90199.
        update("DELETE FROM XTRC WHERE ITRCNUM BETWEEN 90101 AND 90199");
        update("DELETE FROM TRC_PAYACC WHERE INUM BETWEEN 90101 AND 90199");
        update("DELETE FROM XTRC WHERE CTRCACCD = ?", ACC);
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", ACC, RECIP);
    }

    @SuppressWarnings("unchecked")
    static JInvTable<PXTrc> xtrc(Window w) {
        return (JInvTable<PXTrc>) (TableView<PXTrc>) node(w, "XTRC");
    }

    /** Starts the program at one of its start methods and lists the card file's documents (F5). */
    static Window open(String title, java.util.function.BiConsumer<BaseApp, HashMap<String, Object>> start) throws Exception {
        BaseApp app = new PXTrcMain() {
            @Override protected void showMainWindow() {
                start.accept(this, new HashMap<>());
            }
        };
        // start throws checked exceptions that the lambda cannot declare, so they are rethrown
        // wrapped in IllegalStateException.
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window(title);
        // The table's REFRESH action is the reread that F5 triggers.
        later(() -> xtrc(w).getAction(ActionFactory.ActionTypeEnum.REFRESH).handle());
        // Ends once any test document (number above 90100) is listed. Every view opened here must
        // therefore show at least one test document.
        await("documents of " + title, () -> xtrc(w).getItems().stream().anyMatch(r -> r.getITRCNUM() > 90100));
        return w;
    }

    static List<Long> nums(Window w) throws Exception {
        // Keeps only test documents, sorted ascending, so rows already in the database do not
        // affect the comparisons.
        return fx(() -> xtrc(w).getItems().stream().map(PXTrc::getITRCNUM).filter(n -> n > 90100).sorted().toList());
    }

    static void select(Window w, long num) throws Exception {
        // orElseThrow fails if the document is not in the list.
        fx(() -> { xtrc(w).getSelectionModel().select(xtrc(w).getItems().stream().filter(r -> r.getITRCNUM() == num).findFirst().orElseThrow()); return null; });
    }

    static void menu(Window w, String text) {
        later(() -> xtrc(w).getContextMenu().getItems().stream().filter(i -> text.equals(i.getText())).findFirst().map(MenuItem.class::cast).orElseThrow().fire());
    }

    static Object one(String sql, Object... args) throws Exception {
        // First column of the first row; an empty result throws instead of returning null.
        return query(sql, args).get(0).get(0);
    }

    @Test void listsCardFileOneAndTwo() throws Exception {
        // Card file 1 shows state '1' only and card file 2 shows state '2' only; the archived
        // 90104 (state '3') is in neither.
        assertEquals(List.of(90101L), nums(open("Документы картотеки №1", (a, m) -> PXTrcMain.showViewXTrc1(a.getPrimaryViewContext(), null, m))));
        assertEquals(List.of(90102L, 90103L), nums(open("Документы картотеки №2", (a, m) -> PXTrcMain.showViewXTrc2(a.getPrimaryViewContext(), null, m))));
        // the archive of card file 2: 90103 recalled (state 4)
        update("UPDATE XTRC SET CTRCSTATE = '4', DTRCARCHIVE = DATE '2020-01-03' WHERE ITRCNUM = 90103");
        // 90104 is not listed because it is in card file 1's archive, not card file 2's.
        assertEquals(List.of(90103L), nums(open("Архив документов картотеки №2", (a, m) -> PXTrcMain.showViewXTrc4(a.getPrimaryViewContext(), null, m))));
    }

    /** Another branch chosen (D25): the card file reread shows that branch's documents only. */
    @Test void listsTheChosenBranchsDocuments() throws Exception {
        secondBranch();
        // Moves 90103 to branch '2' while 90102 stays in branch '1'.
        update("UPDATE XTRC SET IDSMR = '2' WHERE ITRCNUM = 90103");
        Window w = open("Документы картотеки №2", (a, m) -> PXTrcMain.showViewXTrc2(a.getPrimaryViewContext(), null, m));
        changeBranch(w, "2");
        // Waits until 90102, of the old branch, has left the list before the remaining numbers are
        // read.
        await("the branch's documents", () -> xtrc(w).getItems().stream().noneMatch(r -> r.getITRCNUM() == 90102L));
        assertEquals(List.of(90103L), nums(w));
    }

    @Test void listsTheDocumentsOfAnAccountForACaller() throws Exception {
        Window w = open("Документы картотеки №2 по счету " + ACC + "/RUR", (a, m) -> {
            // With account, currency, branch and State 2 as parameters, the view lists that
            // account's documents in card file 2; the window title carries the account and
            // currency.
            m.putAll(java.util.Map.of("Account", ACC, "Cur", "RUR", "IDSmr", "1", "State", 2));
            PXTrcMain.showViewXTrcByAcc(a.getPrimaryViewContext(), null, m);
        });
        assertEquals(List.of(90102L, 90103L), nums(w));
    }

    @Test void rollsADocumentBackFromTheArchive() throws Exception {
        Window w = open("Архив документов картотеки №1", (a, m) -> PXTrcMain.showViewXTrc3(a.getPrimaryViewContext(), null, m));
        assertEquals(List.of(90104L), nums(w));
        select(w, 90104);
        menu(w, "Вернуть из архива");
        pressDialog(window("Обработка документов"), true);
        press(dialog("возвращен в картотеку №1"), ButtonType.OK);
        // Returning sets the state back to '1' and clears DTRCARCHIVE.
        assertEquals(Arrays.asList("1", null), query("SELECT CTRCSTATE, DTRCARCHIVE FROM XTRC WHERE ITRCNUM = 90104").get(0));
        await("row gone from the archive", () -> xtrc(w).getItems().stream().noneMatch(r -> r.getITRCNUM() == 90104L));
    }

    static Window card2() throws Exception {
        return open("Документы картотеки №2", (a, m) -> PXTrcMain.showViewXTrc2(a.getPrimaryViewContext(), null, m));
    }

    @Test void addsAStatusToTheHistoryThenMovesTheSuspendedDocumentToCardFileOne() throws Exception {
        // A status row for 90103, so its history is not empty and can be extended.
        update("INSERT INTO TRC_STAT (INUM, IANUM, DACTION, CACTDESC, CSTATENC) VALUES (90103, 0, DATE '2020-01-05', 'Приостановлен', '2')");
        Window w = card2();
        select(w, 90103);
        menu(w, "История статусов");
        Window h = window("История статусов документа");
        await("the history", () -> ((TableView<?>) node(h, "TRC_STAT")).getItems().size() == 1);
        // The history table's CREATE action opens the status form for a new row.
        later(() -> ((JInvTable<?>) node(h, "TRC_STAT")).getAction(ActionFactory.ActionTypeEnum.CREATE).handle());
        Window e = window("Статус документа");
        fx(() -> { ((TextInputControl) node(e, "CACTDESC")).setText("Решение суда"); return null; });
        pressDialog(e, true);
        await("the new status", () -> ((TableView<?>) node(h, "TRC_STAT")).getItems().size() == 2);
        // The new row is told apart from the inserted one by a date after 2020-01-05; it keeps the
        // state '2'.
        assertEquals(List.of(List.of("Решение суда", "2")), query("SELECT CACTDESC, CSTATENC FROM TRC_STAT WHERE INUM = 90103 AND DACTION > DATE '2020-01-05'"));
        // Closing the history brings up the move to card file 1; confirming it changes 90103's
        // state to '1'.
        fx(() -> { h.hide(); return null; });
        pressDialog(window("Перенос документа в картотеку №1"), true);
        press(dialog("перенесен в картотеку №1"), ButtonType.OK);
        assertEquals("1", one("SELECT CTRCSTATE FROM XTRC WHERE ITRCNUM = 90103"));
    }

    @Test void refusesTheStatusHistoryOfADocumentWithoutStatus() throws Exception {
        Window w = card2();
        select(w, 90102);
        menu(w, "История статусов");
        // 90102 has no TRC_STAT row, so its history is refused, and nothing is written.
        press(dialog("документ не имеет статуса"), ButtonType.OK);
        assertEquals(List.of(), query("SELECT 1 FROM TRC_STAT WHERE INUM = 90102"));
    }

    /** Presses the toolbar button with the tooltip. */
    static void tool(Window w, String tip) {
        // Nodes styled ".button" are cast to ButtonBase and matched on tooltip text; with no
        // match, orElseThrow fails.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(ButtonBase.class::cast)
                .filter(b -> b.getTooltip() != null && tip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }

    @Test void savesTheOptionsAndShowsOnlyDocumentsWithStatus() throws Exception {
        // 90103 moves to card file 1 with status '2'. Card file 1 then holds 90101 without a
        // status ('0') and 90103 with one.
        update("UPDATE XTRC SET CTRCSTATE = '1', CTRCSTATENC = '2' WHERE ITRCNUM = 90103");
        Window w = open("Документы картотеки №1", (a, m) -> PXTrcMain.showViewXTrc1(a.getPrimaryViewContext(), null, m));
        assertEquals(List.of(90101L, 90103L), nums(w));
        tool(w, "Настройки картотеки");
        Window o = window("Настройки картотеки");
        fx(() -> {
            ((CheckBox) node(o, "MarkedOnly")).setSelected(true);
            o.getScene().getRoot().lookupAll(".radio-button").stream().map(RadioButton.class::cast)
                    .filter(r -> r.getText().equals("Со статусом")).findFirst().orElseThrow().setSelected(true);
            return null;
        });
        pressDialog(o, true);
        await("only documents with status", () -> xtrc(w).getItems().stream().map(PXTrc::getITRCNUM).toList().equals(List.of(90103L)));
        // Both options are stored with the value "1"; ORDER BY 1 sorts the rows by name.
        assertEquals(List.of(List.of("CARD1.PROC_MARKED_ONLY", "1"), List.of("CARD1.VIEW_MODE", "1")),
                query("SELECT CPREFNAME, CPREFVALUE FROM PREF_VAL WHERE CPREFNAME IN ('CARD1.PROC_MARKED_ONLY', 'CARD1.VIEW_MODE') ORDER BY 1"));
    }

    @Test void printsTheCurrentDocumentsAdviceThroughOracleReports(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = card2();
        select(w, 90103);
        // The print menu is the MenuButton with exactly three items. Item 0 prints advice for
        // documents and item 2 prints the list of marked ones.
        MenuButton print = fx(() -> (MenuButton) w.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof MenuButton && ((MenuButton) n).getItems().size() == 3).findFirst().orElseThrow());
        // The menu is shown before its item fires and hidden afterwards.
        later(() -> { print.show(); print.getItems().get(0).fire(); print.hide(); });
        DialogPane ask = dialog("Печать документов");
        // The dialog's button is looked up through its ButtonType text, because the type itself is
        // not available here.
        later(() -> ask.getButtonTypes().stream().filter(b -> b.getText().equals("Текущий документ"))
                .map(b -> (Button) ask.lookupButton(b)).findFirst().orElseThrow().fire());
        // handedOver(dir) gives the file passed to the report host. Its first two lines are the
        // report kind and name.
        Path f = handedOver(dir);
        List<String> lines = Files.readAllLines(f);
        assertEquals(List.of("KIND=ORACLE_REPORT", "NAME=izv_1"), lines.subList(0, 2));
        // For the current document, its number 90103 is passed in P_TRCANUM.
        assertEquals(true, lines.contains("P_TRCANUM=90103"), lines.toString());
    }

    @Test void printsTheMarkedDocumentsThroughOracleReports(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = card2();
        // Marks every listed row; card file 2 lists 90102 and 90103.
        fx(() -> { for (PXTrc r : xtrc(w).getItems()) mark(xtrc(w), r, true); return null; });
        MenuButton print = fx(() -> (MenuButton) w.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof MenuButton && ((MenuButton) n).getItems().size() == 3).findFirst().orElseThrow());
        later(() -> { print.show(); print.getItems().get(0).fire(); print.hide(); });
        DialogPane ask = dialog("Печать документов");
        later(() -> ask.getButtonTypes().stream().filter(b -> b.getText().equals("Отмеченные документы"))
                .map(b -> (Button) ask.lookupButton(b)).findFirst().orElseThrow().fire());
        List<String> lines = Files.readAllLines(handedOver(dir));
        assertEquals(List.of("KIND=ORACLE_REPORT", "NAME=izv_1"), lines.subList(0, 2));
        // the marker handed over holds both marked documents, committed for the report's session
        Long marker = fx(() -> xtrc(w).getDataSetAdapter().getMarkerID());
        assertTrue(lines.contains("P_TRCANUM=" + marker), lines.toString());
        // Both marked documents are stored under the marker, which MRK_ID2 shows as two rows.
        assertEquals(List.of(List.of(90102L), List.of(90103L)), query("SELECT IDRow FROM MRK_ID2 WHERE IDMarker = ? AND IDRow > 90100 ORDER BY 1", marker));
    }

    @Test void analysesCardFileOneMarkingWhatTheRestPays() throws Exception {
        // on card file 1: 90101 (10.00) and 90102 (20.00, later); the account holds 25.00
        update("UPDATE XTRC SET CTRCSTATE = '1', DTRCCREATE = DATE '2020-01-02' WHERE ITRCNUM = 90102");
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', DATE '2020-01-01', 25.00)", ACC);
        Window w = open("Документы картотеки №1", (a, m) -> PXTrcMain.showViewXTrc1(a.getPrimaryViewContext(), null, m));
        tool(w, "Анализ картотеки");
        press(dialog("Отмечено документов: 1"), ButtonType.OK);
        Long marker = fx(() -> xtrc(w).getDataSetAdapter().getMarkerID());
        // Only 90101 is stored under the list's marker.
        assertEquals(List.of(List.of(90101L)), query("SELECT IDRow FROM MRK_ID2 WHERE IDMarker = ? AND IDRow > 90100", marker));
    }

    @Test void editsADocumentsPurposeAndPriority() throws Exception {
        Window w = open("Документы картотеки №1", (a, m) -> PXTrcMain.showViewXTrc1(a.getPrimaryViewContext(), null, m));
        select(w, 90101);
        // The UPDATE action opens the document form for the current row.
        later(() -> xtrc(w).getAction(ActionFactory.ActionTypeEnum.UPDATE).handle());
        Window e = window("Документ картотеки");
        // Waits until the form has loaded the document before editing it, so the loaded value
        // cannot overwrite the edit.
        await("the document's purpose", () -> "Оплата 1".equals(((TextInputControl) node(e, "CTRCPURP")).getText()));
        fx(() -> { ((TextInputControl) node(e, "CTRCPURP")).setText("Оплата по счету 5"); return null; });
        pressDialog(e, true);
        await("saved", () -> !e.isShowing());
        assertEquals("Оплата по счету 5", one("SELECT CTRCPURP FROM XTRC WHERE ITRCNUM = 90101"));
        // After saving, the list row is reread and shows the new purpose.
        await("the row re-read", () -> xtrc(w).getItems().stream().anyMatch(r -> "Оплата по счету 5".equals(r.getCTRCPURP())));
    }

    @Test void takesTheTaxFlagOffADocument() throws Exception {
        update("UPDATE XTRC SET CNALFLAG = '1' WHERE ITRCNUM = 90101");
        Window w = open("Документы картотеки №1", (a, m) -> PXTrcMain.showViewXTrc1(a.getPrimaryViewContext(), null, m));
        select(w, 90101);
        later(() -> xtrc(w).getAction(ActionFactory.ActionTypeEnum.UPDATE).handle());
        Window e = window("Документ картотеки");
        // Returns the checkbox only after the purpose has loaded, so its state is read from the
        // loaded document.
        CheckBox box = await("the document's purpose", () -> "Оплата 1".equals(((TextInputControl) node(e, "CTRCPURP")).getText()) ? (CheckBox) node(e, "CNALFLAG") : null);
        // The stored '1' shows as ticked and not indeterminate.
        assertEquals(List.of(true, false), fx(() -> List.of(box.isSelected(), box.isIndeterminate())));
        // the user unticks it with Space
        tick(box);
        pressDialog(e, true);
        await("saved", () -> !e.isShowing());
        // Unticking stores NULL in CNALFLAG, not a value of its own.
        assertEquals(null, one("SELECT CNALFLAG FROM XTRC WHERE ITRCNUM = 90101"));
    }

    @Test void showsTheAuditTrailOfTheCurrentDocument() throws Exception {
        // Two audit rows for table 'trc': one for 90101 and one for 90103.
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM, ID_ANUM) VALUES"
                + " (990101, SYSDATE, 'U', 'XXI', 'trc', '90101', '0'), (990102, SYSDATE, 'U', 'XXI', 'trc', '90103', '0')");
        Window w = open("Документы картотеки №1", (a, m) -> PXTrcMain.showViewXTrc1(a.getPrimaryViewContext(), null, m));
        select(w, 90101);
        // The audit entry is the first context menu item of type JInvMenuItemBiCompAction.
        later(() -> xtrc(w).getContextMenu().getItems().stream().filter(i -> i instanceof JInvMenuItemBiCompAction)
                .findFirst().orElseThrow().fire());
        Window a = window("Аудит");
        TableView<?> t = fx(() -> (TableView<?>) node(a, "AU_ACTION"));
        await("the document's audit", () -> t.getItems().size() == 1);
        // Only the current document's row, 990101, is listed; 90103's row is left out.
        assertEquals(990101L, fx(() -> ((PAuAction) t.getItems().get(0)).getIACTION_ID()));
    }

    @Test void givesTheMarkedDocumentsANewStatusMovingThemToCardFileOneWhereAsked() throws Exception {
        Window w = card2();
        // 90102 marked, given the state «2» and moved to card file 1: asked whether to show the operations made
        mark(xtrc(w), r -> r.getITRCNUM() == 90102);
        newStatus(w, "Решение суда", true);
        DialogPane moved = dialog("Статус установлен документам: 1");
        // Moving to card file 1 creates operations, so the message asks whether to show them.
        assertEquals("Показать операции, созданные при переносе?", moved.getHeaderText());
        press(moved, ButtonType.NO);
        // 90102 is moved out of card file 2, leaving 90103 as the only test document.
        await("90102 gone", () -> xtrc(w).getItems().stream().map(PXTrc::getITRCNUM).filter(n -> n > 90100).toList().equals(List.of(90103L)));
        // 90103 marked, given the state alone: no question, it stays
        mark(xtrc(w), r -> r.getITRCNUM() == 90103);
        newStatus(w, "Арест", false);
        DialogPane info = dialog("Статус установлен документам: 1");
        // Without a move there is nothing to show, so the message offers OK alone.
        assertEquals(List.of(ButtonType.OK), info.getButtonTypes());
        press(info, ButtonType.OK);
        // The join reads each document's status: 90102 now has state '1' with its description, and
        // 90103 keeps state '2'.
        assertEquals(List.of(List.of("90102", "Решение суда", "1"), List.of("90103", "Арест", "2")),
                query("SELECT CONCAT (t.ITRCNUM, ''), s.CACTDESC, t.CTRCSTATE FROM XTRC t JOIN TRC_STAT s ON s.INUM = t.ITRCNUM AND s.IANUM = t.ITRCANUM WHERE t.ITRCNUM > 90101 ORDER BY 1"));
        // the moved one unmarked, the other still marked
        assertEquals(List.of(List.of("90103")), query("SELECT CONCAT (IDRow, '') FROM MRK_ID2 WHERE IDMarker = ?",
                fx(() -> xtrc(w).getDataSetAdapter().getDataSet().getMarkerID())));
    }

    /** The new status «2» with the description given for the marked documents, moved to card file 1 or not. */
    @SuppressWarnings("unchecked")
    private static void newStatus(Window w, String desc, boolean toCard1) throws Exception {
        tool(w, "Новый статус отмеченных документов");
        Window f = window("Новый статус отмеченных документов");
        // the choice shows the state's text as it opens
        javafx.scene.control.ComboBox<String> state = node(f, "CSTATENC");
        // The combo box's cell shows the single text «Приостановлен» as soon as the form opens,
        // before any choice is made.
        assertEquals(List.of("Приостановлен"), fx(() -> state.getChildrenUnmodifiable().stream().filter(n -> n instanceof javafx.scene.control.ListCell)
                .map(n -> ((javafx.scene.control.ListCell<?>) n).getText()).toList()));
        fx(() -> {
            state.getSelectionModel().select("2");
            ((TextInputControl) node(f, "STAT_DESC")).setText(desc);
            if (toCard1)
                ((CheckBox) node(f, "TO_CARD1")).fire();
            return null;
        });
        pressDialog(f, true);
    }

    @Test void affirmsTheMarkedDocumentsOfTheVisualControlAndPrintsTheirList(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        // Type 'V' places the three documents under visual control, and view 5 lists them across
        // both card files.
        update("UPDATE XTRC SET CTRCCTRL_TYPE = 'V' WHERE ITRCNUM IN (90101, 90102, 90103)");
        Window w = open("Визуальный последконтроль документов на картотеках", (a, m) -> PXTrcMain.showViewXTrc5(a.getPrimaryViewContext(), null, m));
        assertEquals(List.of(90101L, 90102L, 90103L), nums(w));
        // Marks every document except 90102; 90101 and 90103 are affirmed.
        fx(() -> { for (PXTrc r : xtrc(w).getItems()) mark(xtrc(w), r, r.getITRCNUM() != 90102); return null; });
        tool(w, "Подтвердить отмеченные документы");
        Window f = window("Визуальный последконтроль: подтверждение документов");
        fx(() -> {
            ((JInvLongField) node(f, "BatNum")).setText("7");
            ((CheckBox) node(f, "PrintSuccess")).setSelected(true);
            return null;
        });
        pressDialog(f, true);
        press(dialog("Подтверждено документов: 2"), ButtonType.OK);
        // An affirmed document has its control type cleared, an affirm date set and batch 7.
        assertEquals(List.of(List.of("90101", "7"), List.of("90103", "7")),
                query("SELECT CONCAT (ITRCNUM, ''), CONCAT (ITRCAFFIRMBAT, '') FROM XTRC WHERE ITRCNUM > 90100 AND CTRCCTRL_TYPE IS NULL AND DTRCAFFIRM IS NOT NULL ORDER BY 1"));
        Path r = handedOver(dir);
        List<String> lines = Files.readAllLines(r);
        assertEquals("NAME=201006", lines.get(1));
        // P1 carries a number that is generated while affirming, so only its form is checked.
        assertEquals(true, lines.stream().anyMatch(x -> x.matches("P1=\\d+")), lines.toString());
        // the affirmed left the list unmarked: 90102 marked, the send to NI PBNP counts it alone
        press(dialog("201006"), ButtonType.OK);
        await("the one left", () -> xtrc(w).getItems().stream().map(PXTrc::getITRCNUM).filter(n -> n > 90100).toList().equals(List.of(90102L)));
        assertEquals("Отмечено документов: 1", niPbnpCount(w, 90102));
    }

    /** Marks the document given, opens the send of the marked to NI PBNP and gives the count its form shows. */
    static String niPbnpCount(Window w, long num) throws Exception {
        // Marks the document and opens the send form, leaving the form open; only its count label
        // is read.
        fx(() -> { mark(xtrc(w), xtrc(w).getItems().stream().filter(r -> r.getITRCNUM() == num).findFirst().orElseThrow(), true); return null; });
        tool(w, "Отправить отмеченные документы в НИ ПБНП");
        Window f = window("Передача документов в НИ ПБНП");
        return fx(() -> ((Label) node(f, "COUNT")).getText());
    }

    @Test void changesTheKindOfTheMarkedDocuments() throws Exception {
        // 90102 and 90103 are given kind 6 so that the change to 1 is visible.
        update("UPDATE XTRC SET ITRCTYPE = 6 WHERE ITRCNUM IN (90102, 90103)");
        Window w = card2();
        fx(() -> { for (PXTrc r : xtrc(w).getItems()) mark(xtrc(w), r, true); return null; });
        tool(w, "Изменить реквизиты отмеченных документов");
        Window f = window("Изменение реквизитов отмеченных документов");
        // Only ITRNTYPE is filled; the other attributes are left empty.
        fx(() -> { ((JInvLongField) node(f, "ITRNTYPE")).setText("1"); return null; });
        pressDialog(f, true);
        // Both marked documents are changed, as the count of 2 shows.
        press(dialog("Изменено документов: 2"), ButtonType.OK);
        assertEquals(List.of(List.of("90102", "1"), List.of("90103", "1")),
                query("SELECT CONCAT (ITRCNUM, ''), CONCAT (ITRCTYPE, '') FROM XTRC WHERE ITRCNUM IN (90102, 90103) ORDER BY 1"));
    }

    @Test void printsTheListOfTheMarkedDocuments(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = card2();
        fx(() -> { for (PXTrc r : xtrc(w).getItems()) mark(xtrc(w), r, true); return null; });
        MenuButton print = fx(() -> (MenuButton) w.getScene().getRoot().lookupAll(".menu-button").stream()
                .filter(n -> n instanceof MenuButton && ((MenuButton) n).getItems().size() == 3).findFirst().orElseThrow());
        // Item 2 of the three-item print menu prints the list of marked documents.
        later(() -> { print.show(); print.getItems().get(2).fire(); print.hide(); });
        Path f = handedOver(dir);
        List<String> lines = Files.readAllLines(f);
        // The list print is handed over as AP_REPORT 201002, unlike the advice print.
        assertEquals(List.of("KIND=AP_REPORT", "NAME=201002"), lines.subList(0, 2));
        // the marks copied by ROWID into MRK for the report, under the marker handed over
        assertEquals(true, lines.stream().anyMatch(x -> x.matches("P2_1=\\d+")), lines.toString());
    }

    @Test void copiesTheMarkedDocumentsToTheDeferredPayments() throws Exception {
        Window w = card2();
        fx(() -> { for (PXTrc r : xtrc(w).getItems()) mark(xtrc(w), r, true); return null; });
        tool(w, "Копировать отмеченные документы в ДП");
        press(dialog("Копировать отмеченные документы в ДП?"), ButtonType.YES);
        press(dialog("Скопировано документов: 2"), ButtonType.OK);
        // One deferred payment per marked document, each with its purpose and sum, in
        // document-number order.
        assertEquals(List.of(List.of("Оплата 2", "20.00"), List.of("Оплата 3", "30.00")),
                query("SELECT CPURP, CONCAT (MSUMM, '') FROM DP_XDOC WHERE CPAYERACC = ? ORDER BY IDOCNUM", ACC));
    }

    @Test void sendsTheMarkedDocumentsToNiPbnp() throws Exception {
        Window w = card2();
        fx(() -> { for (PXTrc r : xtrc(w).getItems()) mark(xtrc(w), r, true); return null; });
        tool(w, "Отправить отмеченные документы в НИ ПБНП");
        Window f = window("Передача документов в НИ ПБНП");
        // The form counts the two marked documents before anything is sent.
        assertEquals("Отмечено документов: 2", fx(() -> ((Label) node(f, "COUNT")).getText()));
        fx(() -> { ((TextInputControl) node(f, "CCOMMENT")).setText("Запрос 12"); return null; });
        pressDialog(f, true);
        await("sent", () -> !f.isShowing());
        // Each marked document gets an NI_PBNP row carrying the comment entered.
        assertEquals(List.of(List.of("90102", "Запрос 12"), List.of("90103", "Запрос 12")),
                query("SELECT CONCAT (ITRCNUM, ''), CCOMMENT FROM NI_PBNP WHERE ITRCNUM > 90100 ORDER BY 1"));
    }

    static Object form(Window w) {
        // The form's controller is kept in the centre node's properties under the
        // JInvFXFormController class key.
        return ((BorderPane) w.getScene().getRoot()).getCenter().getProperties().get(JInvFXFormController.class);
    }

    /** A form's field the test can't reach otherwise (the editor's correspondents are made in code). */
    static Object field(Class<?> c, Object o, String name) throws Exception {
        // getDeclaredField sees only the fields declared on that exact class, not inherited ones,
        // so callers pass the class that declares the field.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test void registersANewDocumentIntoCardFileTwo() throws Exception {
        // The recipient must exist in XACC; it is inserted without a customer.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'ООО Омега')", RECIP);
        Window w = card2();
        later(() -> ((Button) node(w, "CREATE")).fire());
        Window e = window("Регистрация документа в картотеку");
        Object sc = field(EditPlatController.class, form(e), "scrollController");
        fx(() -> {
            // The debit and credit correspondents are reached through the scroll controller's
            // Debet and Credit fields, and their ACC controls are set directly.
            Controls.setValue(((InternCorrespondent) field(sc.getClass(), sc, "Debet")).ACC, ACC);
            Controls.setValue(((InternCorrespondent) field(sc.getClass(), sc, "Credit")).ACC, RECIP);
            Controls.setValue(node(e, "MTRNSUM"), new BigDecimal("55.00"));
            Controls.setValue(node(e, "CTRNPURP"), "Оплата 5");
            Controls.setValue(node(e, "ITRNDOCNUM"), 25L);
            return null;
        });
        later(() -> ((Button) node(e, "btOK")).fire());
        // The save is confirmed by a message that mentions card file 2.
        press(dialog("картотека 2"), ButtonType.OK);
        // The new document's number is not known in advance, so it is found by account, purpose,
        // state '2' and the 55 left.
        Long num = ((Number) one("SELECT ITRCNUM FROM XTRC WHERE CTRCACCD = ? AND CTRCPURP = 'Оплата 5' AND CTRCSTATE = '2' AND MTRCLEFT = 55", ACC)).longValue();
        await("the new document listed", () -> xtrc(w).getItems().stream().anyMatch(r -> num.equals(r.getITRCNUM()) && "Оплата 5".equals(r.getCTRCPURP())));
    }

    @Test void copiesADocumentIntoANewOneOfCardFileTwo() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'ООО Омега')", RECIP);
        // A recipient account on 90102, so the copy has one to carry.
        update("UPDATE XTRC SET CTRCACCA = ? WHERE ITRCNUM = 90102", RECIP);
        Window w = card2();
        select(w, 90102);
        later(() -> ((Button) node(w, "CREATE_BY")).fire());
        Window e = window("Регистрация документа в картотеку");
        // Waits until the copy has filled the form before saving it unchanged.
        await("the copied purpose", () -> "Оплата 2".equals(((TextInputControl) node(e, "CTRNPURP")).getText()));
        later(() -> ((Button) node(e, "btOK")).fire());
        press(dialog("картотека 2"), ButtonType.OK);
        // The copy gets a new number above 90199; it carries RECIP and the full 20.00 as the sum
        // left.
        assertEquals(List.of(List.of(RECIP, new BigDecimal("20.00"))), query("SELECT CTRCACCA, MTRCLEFT FROM XTRC WHERE CTRCACCD = ? AND CTRCPURP = 'Оплата 2' AND ITRCNUM > 90199", ACC));
    }

    @Test void changesTheDocumentsPayAccountsToTheCustomersAccountsChosen() throws Exception {
        // the customer 504 holds ACC and a dollar account; another customer's account is not offered
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, IACCCUS) VALUES ('1', ?, 'USD', 'ООО Дельта', 504), ('1', ?, 'RUR', 'ООО Омега', 505)", RECIP, RECIP);
        Window w = card2();
        select(w, 90102);
        menu(w, "Изменить счет оплаты");
        Window g = window("Группа счетов");
        TableView<?> accs = node(g, "XACC");
        await("the customer's accounts", () -> accs.getItems().size() == 2);
        pressDialog(g, true);
        // query throws checked exceptions, which the wait's lambda cannot declare, so they are
        // rethrown wrapped.
        await("pay accounts saved", () -> {
            try { return query("SELECT CACC, CCUR FROM TRC_PAYACC WHERE INUM = 90102 ORDER BY CCUR").equals(List.of(List.of(ACC, "RUR"), List.of(RECIP, "USD"))); }
            catch (Exception ex) { throw new IllegalStateException(ex); }
        });
    }

    @Test void showsTheCardOfThePayAccountChosenForADocumentKeptInXxx() throws Exception {
        // The document's account is replaced with its form under CARD.ToAsteriskAccountNum in
        // currency 'XXX', and its real account is kept as a pay account in TRC_PAYACC.
        update("UPDATE XTRC SET CTRCACCD = CARD.ToAsteriskAccountNum (CTRCACCD, 'XXX'), CTRCCUR = 'XXX' WHERE ITRCNUM = 90102");
        update("INSERT INTO TRC_PAYACC (INUM, IANUM, CACC, CCUR, IDSMR) VALUES (90102, 0, ?, 'RUR', '1')", ACC);
        Window w = card2();
        select(w, 90102);
        // "Информация о счете" is a submenu; its first item is fired.
        later(() -> ((javafx.scene.control.Menu) xtrc(w).getContextMenu().getItems().stream().filter(i -> "Информация о счете".equals(i.getText()))
                .findFirst().orElseThrow()).getItems().get(0).fire());
        DialogPane d = await("the pay accounts", () -> Window.getWindows().stream().map(x -> x.getScene().getRoot())
                .filter(r -> r instanceof DialogPane && ((DialogPane) r).getContent() instanceof TableView).map(DialogPane.class::cast).findFirst().orElse(null));
        TableView<?> t = (TableView<?>) d.getContent();
        await("the pay account with its name", () -> t.getItems().size() == 1 && "ООО Дельта".equals(((ru.dorrara.fxpdoc.card.PPayAcc) t.getItems().get(0)).getCACCNAME()));
        fx(() -> { t.getSelectionModel().select(0); return null; });
        // OK on the chosen pay account opens that account's card, titled with ACC and RUR.
        press(d, ButtonType.OK);
        Window c = window("Карточка счета " + ACC + " RUR");
        await("the card", () -> "ООО Дельта".equals(((TextInputControl) node(c, "CACCNAME")).getText()));
    }

    /** A document processed from the toolbar, its options dialog taken as it is. */
    static void process(Window w, long num, String tip) throws Exception {
        select(w, num);
        tool(w, tip);
        // The options dialog is confirmed with its defaults.
        pressDialog(window("Параметры обработки документов картотеки"), true);
    }

    @Test void recallsADocumentOfCardFileTwoToItsArchiveAnsweringItsEd() throws Exception {
        // 90103 is a collection order (type 15) that came with ED 55
        update("UPDATE XTRC SET ITRCTYPE = 15 WHERE ITRCNUM = 90103");
        // The parameter is inserted only if absent; clear() leaves it in place.
        update("INSERT INTO UF_PARAM (CPARAM, CVALUE) SELECT 'EDAuthor', '4525990000' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM UF_PARAM WHERE CPARAM = 'EDAuthor')");
        // Incoming ED104 number 55; it is linked to 90103 on the next line, and the recall answers
        // it.
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR) VALUES (990103, '1', 'ED104', 'I', 55, DATE '2020-01-01', '4525990003')");
        update("INSERT INTO UF_MAIL_DOC (ID_MAIL, ITRNNUM, ITRNANUM) VALUES (990103, 90103, 0)");
        process(card2(), 90103, "Отозвать");
        press(alert("Обработано на общую сумму 30"), ButtonType.NO);
        // DTRCARCHIVE IS NOT NULL arrives as a number, so numbers are turned into int before
        // comparing with 1.
        assertEquals(List.of("4", 1), query("SELECT CTRCSTATE, DTRCARCHIVE IS NOT NULL FROM XTRC WHERE ITRCNUM = 90103").get(0).stream()
                .map(v -> v instanceof Number ? ((Number) v).intValue() : v).toList());
        // the recall answered by ED274: code 3, the document's whole sum
        String xml = String.valueOf(one("SELECT XMLBODY FROM UF_MAIL WHERE CEDTYPE = 'ED274' AND REF_EDNO = 55"));
        // SumPT 3000 is the document's 30.00 counted in hundredths.
        assertTrue(xml.contains("InfoCode=\"3\"") && xml.contains("SumPT=\"3000\""), xml);
    }

    @Test void writesOffWhatTheAccountHoldsOfADocumentOfCardFileTwo() throws Exception {
        // The account holds 15.00, less than 90102's 20.00, so only part of it can be written off.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', DATE '2020-01-01', 15.00)", ACC);
        Window w = card2();
        process(w, 90102, "Получить списание");
        press(alert("Обработано на общую сумму 15"), ButtonType.NO);
        assertEquals(List.of(List.of(new BigDecimal("15.00"), "Оплата 2")), query("SELECT MTRNSUM, CTRNPURP FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
        // 20.00 - 15.00 = 5.00 is left, and the document stays in card file 2 (state '2').
        assertEquals(List.of(List.of("2", new BigDecimal("5.00"))), query("SELECT CTRCSTATE, MTRCLEFT FROM XTRC WHERE ITRCNUM = 90102"));
        // the operation made shows in the document's operation history and among its child operations
        Long op = ((Number) one("SELECT ITRNNUM FROM V_XPDOC WHERE CTRNACCD = ?", ACC)).longValue();
        for (String item : List.of("История операций", "Дочерние операции")) {
            select(w, 90102);
            menu(w, item);
            // The window is found by a title starting with the menu item's text; String.valueOf
            // allows for a null title.
            Window h = await(item, () -> Window.getWindows().stream().filter(x -> x instanceof javafx.stage.Stage
                    && String.valueOf(((javafx.stage.Stage) x).getTitle()).startsWith(item)).findFirst().orElse(null));
            TableView<ru.dorrara.fxpdoc.operlist.PTable> t = node(h, "TABLE");
            // The list of operations must hold exactly the write-off operation and nothing else.
            await("the write-off operation", () -> t.getItems().stream().map(r -> r.getITRNNUM()).toList().equals(List.of(op)));
            fx(() -> { h.hide(); return null; });
        }
    }

    @Test void acceptsADocumentOfCardFileOneTheAccountCannotPayIntoCardFileTwo() throws Exception {
        // There is no account rest for ACC, so 90101 cannot be paid and the program asks where to
        // put it.
        process(open("Документы картотеки №1", (a, m) -> PXTrcMain.showViewXTrc1(a.getPrimaryViewContext(), null, m)), 90101, "Авизовать");
        DialogPane place = dialog("Куда поместить документ");
        later(() -> place.getButtonTypes().stream().filter(b -> b.getText().equals("В картотеку №2"))
                .map(b -> (Button) place.lookupButton(b)).findFirst().orElseThrow().fire());
        press(alert("Обработано на общую сумму 10"), ButtonType.NO);
        assertEquals("2", one("SELECT CTRCSTATE FROM XTRC WHERE ITRCNUM = 90101"));
        // Moving the document to card file 2 creates no operation.
        assertEquals(List.of(), query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
    }

    @Test void recallsTheMarkedDocumentsOfCardFileTwo() throws Exception {
        // With MARKED_ONLY set, processing takes only the marked documents, not the current one.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('CARD2.MARKED_ONLY', 'XXI', '1')");
        Window w = card2();
        fx(() -> { for (PXTrc r : xtrc(w).getItems()) mark(xtrc(w), r, r.getITRCNUM() == 90102); return null; });
        tool(w, "Отозвать");
        pressDialog(window("Параметры обработки документов картотеки"), true);
        press(alert("Обработано на общую сумму 20"), ButtonType.NO);
        // Only 90102 is recalled (state '4'); 90103 stays in card file 2.
        assertEquals(List.of(List.of("90102", "4"), List.of("90103", "2")),
                query("SELECT CONCAT (ITRCNUM, ''), CTRCSTATE FROM XTRC WHERE ITRCNUM IN (90102, 90103) ORDER BY 1"));
        // 90102 left card file 2 unmarked: 90103 marked, the send to NI PBNP counts it alone
        assertEquals("Отмечено документов: 1", niPbnpCount(w, 90103));
    }

    @Test void printsTheDocumentFromItsMenuThroughOracleReports(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = card2();
        select(w, 90103);
        menu(w, "Печать документа");
        List<String> lines = Files.readAllLines(handedOver(dir));
        assertEquals(List.of("KIND=ORACLE_REPORT", "NAME=pdocc"), lines.subList(0, 2));
        // The document is identified by number 90103 and ANUM 0, with a count of 1.
        assertEquals(true, lines.containsAll(List.of("P_TRCNUM=90103", "P_TRCANUM=0", "P_COUNT=1")), lines.toString());
    }

    @Test void cancelsADocumentOfCardFileOneIntoItsArchive() throws Exception {
        process(open("Документы картотеки №1", (a, m) -> PXTrcMain.showViewXTrc1(a.getPrimaryViewContext(), null, m)), 90101, "Отменить");
        press(alert("Обработано на общую сумму 10"), ButtonType.NO);
        // Cancelling puts 90101 into state '3' and sets an archive date, the same as the archived
        // 90104 of rows().
        assertEquals(List.of("3", 1), query("SELECT CTRCSTATE, DTRCARCHIVE IS NOT NULL FROM XTRC WHERE ITRCNUM = 90101").get(0).stream()
                .map(v -> v instanceof Number ? ((Number) v).intValue() : v).toList());
        assertEquals(List.of(), query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
    }

    @Test void writesOffInPartADocumentOfCardFileTwoAsEditedInItsWriteOffForm() throws Exception {
        // With WRITEOFF_EDIT set, the write-off opens an editable form before posting.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('CARD2.WRITEOFF_EDIT', 'XXI', '1')");
        update("UPDATE XTRC SET CTRCSUMCUR = 'RUR' WHERE ITRCNUM = 90102");
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', DATE '2020-01-01', 15.00)", ACC);
        process(card2(), 90102, "Получить списание");
        Window e = window("Списание документа картотеки");
        // paid in part, the document is written off as a payment order (28: to the bank's own customer); waited for till the form is set up
        await("the document", () -> "Оплата 2".equals(((TextInputControl) node(e, "CTRCPURP")).getText())
                && Long.valueOf(28).equals(((JInvLongField) node(e, "ITRCTYPE")).getValue()) && ((JInvFXFormController<?>) form(e)).getLifeCycleState() == LifeCycleStateEnum.RUNTIME);
        fx(() -> { ((TextInputControl) node(e, "CTRCPURP")).setText("Оплата 2 по решению суда"); return null; });
        pressDialog(e, true);
        press(alert("Обработано на общую сумму 15"), ButtonType.NO);
        assertEquals(List.of(List.of(new BigDecimal("15.00"), "Оплата 2 по решению суда")), query("SELECT MTRNSUM, CTRNPURP FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
        // 15.00 of 20.00 is paid under the edited purpose, leaving 5.00.
        assertEquals(new BigDecimal("5.00"), one("SELECT MTRCLEFT FROM XTRC WHERE ITRCNUM = 90102"));
    }

    @Test void writesOffAPartOfADocumentOfCardFileTwoAsAChainPayment() throws Exception {
        // With CHAIN_PART_SPIS set, the write-off asks for the sum. The account holds 25.00, so
        // the document's full 20.00 is proposed.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('CARD2.CHAIN_PART_SPIS', 'XXI', '1')");
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', DATE '2020-01-01', 25.00)", ACC);
        process(card2(), 90102, "Получить списание");
        Window e = window("Списание документа: сумма");
        await("the sum", () -> new BigDecimal("20.00").equals(((ru.dorrara.fx.form.controls.JInvMoneyField) node(e, "SUMMA")).getValue()));
        // Writes off 12.00 instead of the 20.00 proposed, with WRITEOFF set to 1.
        fx(() -> { Controls.setValue(node(e, "SUMMA"), new BigDecimal("12.00")); Controls.setValue(node(e, "WRITEOFF"), 1L); return null; });
        pressDialog(e, true);
        press(alert("Обработано на общую сумму 12"), ButtonType.NO);
        assertEquals(List.of(List.of(new BigDecimal("12.00"))), query("SELECT MTRNSUM FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
        // 20.00 - 12.00 = 8.00 is left, the document stays in state '2', and ITRCWRITEOFF becomes
        // 1.
        assertEquals(List.of(List.of("2", new BigDecimal("8.00"), "1")), query("SELECT CTRCSTATE, MTRCLEFT, CONCAT (ITRCWRITEOFF, '') FROM XTRC WHERE ITRCNUM = 90102"));
    }
}
