/*
 * Drives the correspondent-account settlement form end to end, through its JavaFX windows, against
 * a live database. Before each test rows() seeds account ACC with portion 95001 dated 2020-04-01
 * and five documents, and clear() deletes what the tests can create, by fixed ids and accounts.
 * clear() runs after each test and also at the start of rows(), so rows left by an aborted run
 * never double the seed. Tests reach the form through firstList and open, act through the helpers
 * delete, print, button, rowMenu, dropPortion and byHand, and judge results by SQL through query.
 * Each action fired through later that opens a window is followed by window, alert, dialog or
 * await, which block until that window or effect appears.
 */
package ru.dorrara.fxpdoc.settleca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.bicomp.control.fxattributes.FXAttributePane;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.stub.report.ReportHost;

/**
 * Documents on the correspondent accounts: the debit documents of the account's portion are
 * listed; the marked ones are processed; an unprocessed one is deleted with a reason, and the
 * deletion of a processed one is refused; a portion is deleted, one with a processed document
 * refused; the marked credit one, and the marked loro one, are credited to the recipient's account; the marked transit one is
 * passed on; the marked ones are moved to another account's portion; the documents are confirmed;
 * the current one is printed by the report and by the alternative print form; a statement file of
 * the main account is loaded through the outside loader (its stand-in, ru.dorrara.stub.abs.AbsLoader);
 * an account with no loader is loaded by the bank's loading form.
 */
@SuppressWarnings("unchecked")
class PBnkMainTest extends FxTest {

    /**
     * ACC is the seeded correspondent account. ACC2 serves as a second correspondent account: the
     * target of a move, another branch's account, a second account of the recipient's customer,
     * and the main account of the statement load. CLI is the client account used as recipient or
     * payer. LORO is the payer of the loro document.
     */
    static final String ACC = "30102810700000000955", ACC2 = "30102810800000000956", CLI = "40702810900000000957", LORO = "30109810900000000958";

    /**
     * Calls clear first. The seed fixes the counts the tests wait for: 95011 and 95012 are
     * unprocessed debits (100, 200), 95013 is a debit already 'Y', 95014 is the only credit (400)
     * and 95015 the only transit (500). So the debit part lists 3 rows and the credit and transit
     * parts 1 each.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: корсчет', 'О')", ACC);
        // The account picked in firstList and open is matched by CMCAACC, the column this insert
        // fills.
        update("INSERT INTO XMCA (IDSMR, CMCAACC, CMCACUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: корсчет', 'О')", ACC);
        // The date 2020-04-01 and portion number 1 are what open selects by and what
        // dropPortion(w, 1, 1) names.
        update("INSERT INTO POT (IPOTID, IDSMR, CPOTCORACC, CPOTCUR, DPOTDEBARKAT, IPOTPORTION, CPOTPORTION_TYPE) VALUES (95001, '1', ?, 'RUR', DATE '2020-04-01', 1, 'A')", ACC);
        update("INSERT INTO XBNK (IBNKID, IBNKPORTIONID, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR, DBNKDOC, CBNKPROC_RESULT) VALUES"
                + " (95011, 95001, 'Д', 11, 100, 100, 'RUR', DATE '2020-04-01', NULL), (95012, 95001, 'Д', 12, 200, 200, 'RUR', DATE '2020-04-01', NULL),"
                + " (95013, 95001, 'Д', 13, 300, 300, 'RUR', DATE '2020-04-01', 'Y'), (95014, 95001, 'К', 14, 400, 400, 'RUR', DATE '2020-04-01', NULL),"
                + " (95015, 95001, 'Т', 15, 500, 500, 'RUR', DATE '2020-04-01', NULL)");
    }

    /**
     * Rows hanging off documents (registry, attributes, audit, journals, confirmations, XML) are
     * removed first, then documents, portions and accounts. Documents loaded for ACC2 in the
     * statement test are not covered here; that test removes them itself.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM BNK$CTTI WHERE ID_BNK = 95014");
        update("DELETE FROM BNK_ATTR_VAL WHERE IBNKID = 95016");
        update("DELETE FROM TRN_ATTR_TYPE WHERE ID = 95001");
        update("DELETE FROM BNK_REESTR WHERE IDBNK = 95014");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'SETTLECA.LOAD_REESTR.FILE_FOLDER'");
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID IN (995001, 995002)");
        update("DELETE FROM BNK_DEL_JOURNAL WHERE IBNKID BETWEEN 95011 AND 95016");
        update("DELETE FROM BNK_CONFIRM WHERE IBNKID BETWEEN 95011 AND 95016");
        // Postings are found by debit account: ACC for the credited and auto-settled credit
        // document, LORO for the loro one.
        update("DELETE FROM TRN WHERE CTRNACCD IN (?, ?)", ACC, LORO);
        // Orders registered by hand debit ACC (credit and loro) or CLI (nostro).
        update("DELETE FROM V_XPDOC WHERE CTRNACCD IN (?, ?)", ACC, CLI);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC IN (?, ?)", ACC, CLI);
        update("DELETE FROM LDN_T WHERE ILDNDOC = 14");
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", CLI, ACC2);
        update("DELETE FROM CUS WHERE ICUSNUM = 95057");
        update("DELETE FROM BNK_XML WHERE IDBNK = 95012");
        update("DELETE FROM XBNK WHERE IBNKID BETWEEN 95011 AND 95016");
        // 95017 (other branch) and 95021 (second portion) fall outside the 95011–95016 range
        // above.
        update("DELETE FROM XBNK WHERE IBNKID IN (95017, 95021)");
        // 95021 is journaled when its portion is deleted, so its journal row needs its own delete.
        update("DELETE FROM BNK_DEL_JOURNAL WHERE IBNKID = 95021");
        update("DELETE FROM POT_T WHERE IPOTID IN (95001, 95002, 95003, 95004)");
        update("DELETE FROM XMCA_T WHERE CMCAACC IN (?, ?)", ACC, ACC2);
        update("DELETE FROM XACC WHERE CACCACC = ?", ACC);
    }

    /**
     * Looks the document table up by its node id in the form window. The unchecked cast is covered
     * by the class-level SuppressWarnings.
     */
    static JInvTable<PBnk> bnk(Window w) {
        return (JInvTable<PBnk>) node(w, "V_XBNK_NEW");
    }

    /** Starts the form; gives the list of accounts that opens first, once it offers the test's account. */
    static TableView<PCorAccNew> firstList() throws Exception {
        // The anonymous subclass replaces the main window with the settlement view, started with
        // an empty parameter map, so the app opens straight on the form.
        BaseApp app = new PBnkMain() {
            @Override protected void showMainWindow() {
                PBnkMain.showViewBnk(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        // The app is started on the FX thread. The Runnable cannot throw a checked exception, so
        // one from start is rethrown unchecked.
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        window("Разбор документов по корсчетам");
        // The account choice is taken as the first showing window whose root is a DialogPane
        // holding a TableView. It maps to null until such a window exists, so await keeps polling.
        TableView<PCorAccNew> list = await("choice list", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot() instanceof DialogPane
                        && ((DialogPane) x.getScene().getRoot()).getContent() instanceof TableView)
                .map(x -> (TableView<PCorAccNew>) ((DialogPane) x.getScene().getRoot()).getContent()).findFirst().orElse(null));
        // Waiting for the ACC row means callers never select from a list that is still empty or
        // only partly filled.
        await("the test's account", () -> list.getItems().stream().anyMatch(r -> ACC.equals(r.getCMCAACC())));
        return list;
    }

    /** Opens the form, picks the account's portion in the list that opens first, shows its debit part. */
    static Window open() throws Exception {
        TableView<PCorAccNew> list = firstList();
        Window w = window("Разбор документов по корсчетам");
        // Picks the row of ACC dated 2020-04-01, that is portion 95001. If it is missing,
        // orElseThrow fails inside the FX call.
        fx(() -> { list.getSelectionModel().select(list.getItems().stream().filter(r -> ACC.equals(r.getCMCAACC())
                && java.time.LocalDate.of(2020, 4, 1).equals(r.getDPOTDEBARKAT())).findFirst().orElseThrow()); return null; });
        press((DialogPane) list.getScene().getRoot(), ButtonType.OK);
        // After OK the table first holds one row, matching the single 'К' document 95014. Waiting
        // for it before switching the part keeps the later count of 3 from being read against
        // content that is still loading.
        await("credit part listed", () -> bnk(w).getItems().size() == 1);
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.DEBET); return null; });
        // The debit part holds 95011, 95012 and 95013, hence 3.
        await("debit part listed", () -> bnk(w).getItems().size() == 3);
        return w;
    }

    static void delete(Window w, long id) throws Exception {
        // Selects the document by id. DELETE is fired through later because it opens the reason
        // dialog.
        fx(() -> { bnk(w).getSelectionModel().select(bnk(w).getItems().stream().filter(r -> r.getIBNKID() == id).findFirst().orElseThrow()); return null; });
        later(() -> ((Button) node(w, "DELETE")).fire());
        Window d = window("Удалить документ(ы)");
        // This reason is what BNK_DEL_JOURNAL.CARG holds after a successful delete.
        fx(() -> { ((TextInputControl) node(d, "DEL_ARG")).setText("test: дубль"); return null; });
        // Only OK is pressed here; the outcome alert, a refusal or a confirmation, is left to the
        // caller.
        pressDialog(d, true);
    }

    @Test void processesTheMarkedDebitDocuments() throws Exception {
        Window w = open();
        fx(() -> {
            for (PBnk r : bnk(w).getItems())
                mark(bnk(w), r, r.getIBNKID() < 95013L);
            return null;
        });
        button(w, "Разнести отмеченные");
        press(alert("Обработать отмеченные дебетовые документы?"), ButtonType.OK);
        // The count of 2 shows that only the two marked documents were taken.
        press(alert("Обработано документов: 2"), ButtonType.OK);
        // 95013 was already 'Y' from the seed, so three 'Y' rows mean both marked documents were
        // processed and the processed one stayed as it was. The 'Д' filter leaves out 95014 and
        // 95015.
        assertEquals(List.of(List.of(95011L, "Y"), List.of(95012L, "Y"), List.of(95013L, "Y")),
                query("SELECT IBNKID, CBNKPROC_RESULT FROM XBNK WHERE CBNKDC = 'Д' AND IBNKID BETWEEN 95011 AND 95016 ORDER BY IBNKID").stream()
                        .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1))).toList());
    }

    @Test void deletesADocumentWithAReasonAndRefusesAProcessedOne() throws Exception {
        Window w = open();
        // 95013 carries 'Y', so the delete is refused and no journal row is written.
        delete(w, 95013);
        press(alert("уже обработан"), ButtonType.OK);
        delete(w, 95011);
        press(alert("Документ № 11"), ButtonType.OK);
        // Deleting 95011 takes the debit list from 3 to 2.
        await("row gone", () -> bnk(w).getItems().size() == 2);
        // The journal holds only 95011 with the given reason, which also shows that the refused
        // 95013 left no entry.
        assertEquals(List.of(List.of(95011L, "test: дубль")), query("SELECT IBNKID, CARG FROM BNK_DEL_JOURNAL WHERE IBNKID BETWEEN 95011 AND 95016")
                .stream().map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1))).toList());
        // The 5 seeded documents minus the deleted one leave 4.
        assertEquals(List.of(List.of(4L)), query("SELECT COUNT(*) FROM XBNK WHERE IBNKID BETWEEN 95011 AND 95016"));
    }

    /** Prints by the menu item of the given text; gives the parameters handed to the report host. */
    static Map<String, String> print(Window w, Path dir, String item) throws Exception {
        // The directory listing is taken before the print is fired, so it predates the report's
        // output and is handed to report with the directory.
        Set<Path> before = files(dir);
        // Searches the items of every menu button in the window by text. If no item matches,
        // ifPresent fires nothing.
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (MenuButton) n)
                .flatMap(m -> m.getItems().stream()).filter(i -> item.equals(i.getText())).findFirst().ifPresent(MenuItem::fire));
        return report(dir, before);
    }

    /** By a user of two branches (the accounts of the multi-branch path, RG_CORACCS_MF, offered first): the current document printed, then the marked ones (BNK_MF), then the marked loro one (BNK_TRN_TMP). */
    @Test void printsTheCurrentDocument(@TempDir Path dir) throws Exception {
        secondBranch();
        // This loro document has no portion id yet still appears in the loro part, as the await
        // below shows.
        update("INSERT INTO XBNK (IBNKID, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR) VALUES (95016, 'Л', 16, 600, 600, 'RUR')");
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = open();
        // 95012 becomes the current document, the one the plain print must name.
        fx(() -> { bnk(w).getSelectionModel().select(bnk(w).getItems().stream().filter(r -> r.getIBNKID() == 95012L).findFirst().orElseThrow()); return null; });
        Map<String, String> rep = print(w, dir, "Печать");
        assertEquals(List.of("bepay", "WHERE iBnkID = 95012"), List.of(rep.get("NAME"), rep.get("P_WHERE")));
        Map<String, String> alt = print(w, dir, "Альтернативная печать");
        assertEquals(List.of("AP_REPORT", "202002", "95012", "iBnkID = :p1"), List.of(alt.get("KIND"), alt.get("NAME"), alt.get("P2_1"), alt.get("P2_3")));
        // With 95011 and 95012 marked, the alternative print passes the marker id in P2_2 instead
        // of the current id.
        mark(bnk(w), r -> r.getIBNKID() < 95013L);
        Map<String, String> marked = print(w, dir, "Альтернативная печать");
        // The expected value is read from the table's data-set adapter after marking.
        String marker = String.valueOf(fx(() -> bnk(w).getDataSetAdapter().getMarkerID()));
        assertEquals(List.of("202002", marker), List.of(marked.get("NAME"), marked.get("P2_2")));
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.LORO); return null; });
        await("loro part listed", () -> bnk(w).getItems().stream().anyMatch(r -> r.getIBNKID() == 95016L));
        mark(bnk(w), r -> r.getIBNKID() == 95016L);
        Map<String, String> loro = print(w, dir, "Альтернативная печать");
        // The loro print after the part switch carries the same marker value taken earlier, so the
        // marker id is kept across parts.
        assertEquals(List.of("202004", marker), List.of(loro.get("NAME"), loro.get("P2_2")));
    }

    /** By a user of one branch in a bank of two: the list that opens first offers his branch's correspondent account, not the other branch's, nor does the list of accounts that follows it when none is chosen. */
    @Test void offersTheAccountsOfTheUsersBranchOnly() throws Exception {
        otherBranch();
        // The other branch gets the account, its mirror row, a portion (95004) and a document
        // (95017), so every level the lists could read exists for branch 2.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('2', ?, 'RUR', 'test: корсчет филиала 2', 'О')", ACC2);
        update("INSERT INTO XMCA_T (IDSMR, CMCAACC, CMCACUR, CACCNAME, CACCPRIZN) VALUES ('2', ?, 'RUR', 'test: корсчет филиала 2', 'О')", ACC2);
        update("INSERT INTO POT_T (IPOTID, IDSMR, CPOTCORACC, CPOTCUR, DPOTDEBARKAT, IPOTPORTION, CPOTPORTION_TYPE) VALUES (95004, '2', ?, 'RUR', DATE '2020-04-01', 1, 'A')", ACC2);
        update("INSERT INTO XBNK (IBNKID, IBNKPORTIONID, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR, DBNKDOC) VALUES (95017, 95004, 'Д', 17, 700, 700, 'RUR', DATE '2020-04-01')");
        TableView<PCorAccNew> list = firstList();
        // Narrowing to ACC and ACC2 keeps other accounts in the database out of the check. The set
        // must be exactly {ACC}.
        assertEquals(Set.of(ACC), fx(() -> list.getItems().stream().map(PCorAcc::getCMCAACC).filter(a -> a.equals(ACC) || a.equals(ACC2)).collect(Collectors.toSet())));
        // The first window is remembered so the search below cannot mistake it for the second
        // list.
        Window first = fx(() -> list.getScene().getWindow());
        // Cancelling the first list, with nothing chosen, leads to the general list of accounts.
        press((DialogPane) list.getScene().getRoot(), ButtonType.CANCEL);
        // The second list is a showing DialogPane table, other than the first, that contains the
        // ACC row. This also waits until its rows are filled.
        TableView<PCorAcc> accounts = await("the list of accounts", () -> Window.getWindows().stream()
                .filter(x -> x != first && x.isShowing() && x.getScene() != null && x.getScene().getRoot() instanceof DialogPane
                        && ((DialogPane) x.getScene().getRoot()).getContent() instanceof TableView)
                .map(x -> (TableView<PCorAcc>) ((DialogPane) x.getScene().getRoot()).getContent())
                .filter(t -> t.getItems().stream().anyMatch(r -> ACC.equals(r.getCMCAACC()))).findFirst().orElse(null));
        assertEquals(Set.of(ACC), fx(() -> accounts.getItems().stream().map(PCorAcc::getCMCAACC).filter(a -> a.equals(ACC) || a.equals(ACC2)).collect(Collectors.toSet())));
    }

    /** Presses the toolbar button of the tooltip. */
    static void button(Window w, String tooltip) {
        // Searches every node with the button style class. Buttons without a tooltip are skipped,
        // and a missing one throws on the FX thread.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }

    @Test void movesTheMarkedDocumentToAnotherAccountsPortion() throws Exception {
        update("INSERT INTO XMCA (IDSMR, CMCAACC, CMCACUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: другой корсчет', 'О')", ACC2);
        // The target portion 95003 has the same date and number 1, the values keyed into the move
        // dialog below.
        update("INSERT INTO POT (IPOTID, IDSMR, CPOTCORACC, CPOTCUR, DPOTDEBARKAT, IPOTPORTION, CPOTPORTION_TYPE) VALUES (95003, '1', ?, 'RUR', DATE '2020-04-01', 1, 'A')", ACC2);
        Window w = open();
        fx(() -> {
            for (PBnk r : bnk(w).getItems())
                mark(bnk(w), r, r.getIBNKID() == 95011L);
            return null;
        });
        button(w, "Перенести на другой корр. счет");
        Window d = window("Перенос документов на другой корр. счет");
        fx(() -> {
            ((TextInputControl) node(d, "NEW_CORACC")).setText(ACC2);
            ((javafx.scene.control.DatePicker) node(d, "PORTION_DATE")).setValue(java.time.LocalDate.of(2020, 4, 1));
            ((ru.dorrara.fx.form.controls.JInvLongField) node(d, "PORTION_NUM")).setValue(1L);
            return null;
        });
        pressDialog(d, true);
        press(alert("Выполнено"), ButtonType.OK);
        // With 95011 gone, the debit list is read again and holds 2 rows.
        await("list read again", () -> bnk(w).getItems().size() == 2);
        // The moved document now points at ACC2's portion 95003.
        assertEquals(List.of(List.of(95003L)), query("SELECT IBNKPORTIONID FROM XBNK WHERE IBNKID = 95011").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue())).toList());
    }

    @Test void creditsTheMarkedDocumentToTheRecipientsAccount(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        // CLI must exist as an account here for the credit to go to it.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: ООО Получатель', 'О')", CLI);
        update("UPDATE XBNK SET CBNKACCA = ?, CBNKNAMEA = 'ООО Получатель', CBNKPURP = 'test: оплата' WHERE IBNKID = 95014", CLI);
        Window w = open();
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.CREDIT); return null; });
        // The credit part holds only 95014.
        await("credit part listed", () -> bnk(w).getItems().size() == 1);
        fx(() -> { mark(bnk(w), bnk(w).getItems().get(0), true); return null; });
        button(w, "Разнести отмеченные");
        pressDialog(window("Разноска кредитовых документов"), true);
        press(alert("Обработано документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of("Y")), query("SELECT CBNKPROC_RESULT FROM XBNK WHERE IBNKID = 95014"));
        // BigDecimal.compareTo ignores scale, so 400 and 400.00 both give 0. Exactly one posting
        // debits ACC, crediting CLI with the document's purpose.
        assertEquals(List.of(List.of(CLI, 0, "test: оплата")), query("SELECT CTRNACCC, MTRNSUM, CTRNPURP FROM TRN WHERE CTRNACCD = ?", ACC).stream()
                .map(r -> List.<Object>of(r.get(0), new java.math.BigDecimal("400").compareTo((java.math.BigDecimal) r.get(1)), r.get(2))).toList());
    }

    @Test void creditsTheMarkedLoroDocumentFromTheLoroAccount(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: ООО Получатель', 'О')", CLI);
        // The loro document has payer LORO and recipient CLI, and no portion.
        update("INSERT INTO XBNK (IBNKID, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR, CBNKACCO, CBNKACCA) VALUES (95016, 'Л', 16, 600, 600, 'RUR', ?, ?)", LORO, CLI);
        Window w = open();
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.LORO); return null; });
        await("loro part listed", () -> bnk(w).getItems().stream().anyMatch(r -> r.getIBNKID() == 95016L));
        fx(() -> {
            for (PBnk r : bnk(w).getItems())
                mark(bnk(w), r, r.getIBNKID() == 95016L);
            return null;
        });
        button(w, "Разнести отмеченные");
        pressDialog(window("Разноска документов ЛОРО"), true);
        press(alert("Обработано документов: 1"), ButtonType.OK);
        // Nothing joins b to t except the WHERE clause. A single expected row therefore means
        // exactly one posting debits LORO, paired with 95016's result.
        assertEquals(List.of(List.of("Y", CLI)), query("SELECT b.CBNKPROC_RESULT, t.CTRNACCC FROM XBNK b JOIN TRN t ON t.CTRNACCD = ? WHERE b.IBNKID = 95016", LORO));
    }

    @Test void processesTheMarkedNostroDocument() throws Exception {
        // A nostro document 'Н' with no portion. Unlike credit, loro and transit, it is processed
        // after a plain confirmation, with no form.
        update("INSERT INTO XBNK (IBNKID, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR) VALUES (95016, 'Н', 16, 600, 600, 'RUR')");
        Window w = open();
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.NOSTRO); return null; });
        await("nostro part listed", () -> bnk(w).getItems().stream().anyMatch(r -> r.getIBNKID() == 95016L));
        fx(() -> {
            for (PBnk r : bnk(w).getItems())
                mark(bnk(w), r, r.getIBNKID() == 95016L);
            return null;
        });
        button(w, "Разнести отмеченные");
        press(alert("Обработать отмеченные документы НОСТРО?"), ButtonType.OK);
        press(alert("Обработано документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of("Y")), query("SELECT CBNKPROC_RESULT FROM XBNK WHERE IBNKID = 95016"));
    }

    /** Automatic settlement credits the portion's credit document whose recipient holds an account here. */
    @Test void settlesThePortionAutomatically() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: ООО Получатель', 'О')", CLI);
        // Only 95014 has a recipient with an account here, so it is the one document expected to
        // settle.
        update("UPDATE XBNK SET CBNKACCA = ? WHERE IBNKID = 95014", CLI);
        Window w = open();
        // The table shows the debit part here, yet the credit document 95014 is settled, so
        // automatic settlement works on the whole portion.
        button(w, "Авторазноска");
        press(alert("Выполнить авторазноску?"), ButtonType.OK);
        press(alert("Разнесено документов: 1"), ButtonType.OK);
        assertEquals(List.of(List.of("Y", CLI)), query("SELECT b.CBNKPROC_RESULT, t.CTRNACCC FROM XBNK b JOIN TRN t ON t.CTRNACCD = ? WHERE b.IBNKID = 95014", ACC));
    }

    /** Fires the table's context menu item of the text on the row of the id. */
    static void rowMenu(Window w, long id, String item) throws Exception {
        // Selects the row first, because the context menu item acts on the current row. A missing
        // item throws on the FX thread.
        fx(() -> { bnk(w).getSelectionModel().select(bnk(w).getItems().stream().filter(r -> r.getIBNKID() == id).findFirst().orElseThrow()); return null; });
        later(() -> bnk(w).getContextMenu().getItems().stream().filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire());
    }

    /** The credit document's recipients: its recipient's account and the other account of the same INN. */
    @Test void listsTheRecipientsOfACreditDocument() throws Exception {
        // Customer 95057 carries the INN that the document names.
        update("INSERT INTO CUS (ICUSNUM, CCUSNAME, CCUSNUMNAL) VALUES (95057, 'test: ООО Получатель', '7701000957')");
        // Both CLI and ACC2 belong to customer 95057, so ACC2 is the other account of the same
        // INN.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, IACCCUS, CACCNAME) VALUES ('1', ?, 'RUR', 95057, 'test'), ('1', ?, 'RUR', 95057, 'test')", CLI, ACC2);
        update("UPDATE XBNK SET CBNKACCA = ?, IBNKINNA = '7701000957' WHERE IBNKID = 95014", CLI);
        Window w = open();
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.CREDIT); return null; });
        await("credit part listed", () -> bnk(w).getItems().size() == 1);
        rowMenu(w, 95014, "Получатели");
        TableView<PRecip> t = (TableView<PRecip>) node(window("Получатели: Документ № …"), "RECIP");
        await("recipients", () -> t.getItems().size() == 2);
        // The recipients are listed in the order CLI, then ACC2.
        assertEquals(List.of(CLI, ACC2), fx(() -> column(t, PRecip::getCTRNACC)));
    }

    @Test void showsTheAuditOfADocument() throws Exception {
        // Audit rows exist for 95012 and 95011, so the view must filter by the selected document
        // and show only 995001.
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES"
                + " (995001, SYSDATE, 'U', 'XXI', 'bnk', '95012'), (995002, SYSDATE, 'U', 'XXI', 'bnk', '95011')");
        Window w = open();
        rowMenu(w, 95012, "Данные аудита");
        TableView<ru.dorrara.fxpdoc.auview.PAuAction> t = (TableView<ru.dorrara.fxpdoc.auview.PAuAction>) node(window("Аудит"), "AU_ACTION");
        await("the document's audit", () -> t.getItems().size() == 1);
        assertEquals(995001L, fx(() -> t.getItems().get(0).getIACTION_ID()));
    }

    @Test void showsTheInformationOfADocumentsAccount() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: ООО Плательщик', 'О')", CLI);
        // 95012's payer becomes CLI, the account the information window is expected to show.
        update("UPDATE XBNK SET CBNKACCO = ? WHERE IBNKID = 95012", CLI);
        Window w = open();
        fx(() -> { bnk(w).getSelectionModel().select(bnk(w).getItems().stream().filter(r -> r.getIBNKID() == 95012L).findFirst().orElseThrow()); return null; });
        // The item sits in a submenu that carries the same text, so the menu is matched first and
        // then its item.
        later(() -> bnk(w).getContextMenu().getItems().stream().filter(i -> i instanceof javafx.scene.control.Menu && "Информация о счете".equals(i.getText()))
                .flatMap(m -> ((javafx.scene.control.Menu) m).getItems().stream()).filter(i -> "Информация о счете".equals(i.getText())).findFirst().orElseThrow().fire());
        Window i = window("Информация о счете");
        // The window shows the payer account and its currency.
        assertEquals(List.of(CLI, "RUR"), fx(() -> List.of(((TextInputControl) node(i, "ACC_CUR")).getText(), ((TextInputControl) node(i, "ACC_CUR_CUR")).getText())));
    }

    /** The row card: the recipient's account changed is written to the document. */
    @Test void editsADocumentsCard() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: ООО Плательщик', 'О')", CLI);
        // The payer is set so the check below can show that saving the card leaves it unchanged.
        update("UPDATE XBNK SET CBNKACCO = ?, CBNKNAMEO = 'ООО Плательщик' WHERE IBNKID = 95012", CLI);
        Window w = open();
        fx(() -> { bnk(w).getSelectionModel().select(bnk(w).getItems().stream().filter(r -> r.getIBNKID() == 95012L).findFirst().orElseThrow()); return null; });
        later(() -> ((Button) node(w, "UPDATE")).fire());
        Window d = window("Строка выписки");
        fx(() -> {
            javafx.scene.Node corr = node(d, "paneCorr");
            ((TextInputControl) corr.lookup("#ACC")).setText("40702810900000000959");
            return null;
        });
        pressDialog(d, true);
        // Waiting for the card to close ensures the save has finished before the query.
        await("card closed", () -> !d.isShowing());
        // The account keyed into the correspondent pane is written to CBNKACCA of this debit
        // document, while CBNKACCO keeps CLI.
        assertEquals(List.of(List.of("40702810900000000959", CLI)), query("SELECT CBNKACCA, CBNKACCO FROM XBNK WHERE IBNKID = 95012"));
    }

    /** A dBase III file (code page 866) of ED108 registry lines: NUM, ACC, NAME, SUMMA. */
    static Path ed108(Path dir, String[]... lines) throws Exception {
        // Each field gives its name, dBase type and width. The widths 6+20+40+12 total 78 bytes
        // per record.
        Object[][] f = {{"NUM", 'N', 6}, {"ACC", 'C', 20}, {"NAME", 'C', 40}, {"SUMMA", 'N', 12}};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The buffer is 32 + 32*4 + 1 = 161 bytes: the fixed header, one 32-byte descriptor per
        // field, and the terminator byte.
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(32 + 32 * f.length + 1).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Writes the record count from lines.length, the header length 33 + 32*4 = 161 (the buffer
        // size), and the record length 79, which is the leading flag byte plus the 78 field bytes.
        h.put(new byte[] {3, 126, 12, 1}).putInt(lines.length).putShort((short) (33 + 32 * f.length)).putShort((short) 79).position(29);
        h.put((byte) 0x65).position(32);
        // Each descriptor puts the name at its start, padded with the zeroes of the freshly
        // allocated buffer to 11 bytes. The type goes at +11, the width at +16 and the decimal
        // count right after it (2 for SUMMA, 0 otherwise); then the position moves to the next
        // 32-byte slot.
        for (Object[] d : f) {
            int p = h.position();
            h.put(((String) d[0]).getBytes(StandardCharsets.US_ASCII)).position(p + 11);
            h.put((byte) (char) d[1]).position(p + 16);
            h.put((byte) (int) d[2]).put((byte) ("SUMMA".equals(d[0]) ? 2 : 0)).position(p + 32);
        }
        // 0x0D ends the field descriptors as the last header byte, and the whole header is written
        // in one piece.
        out.write(h.put((byte) 0x0D).array());
        for (String[] l : lines) {
            // A space as a record's first byte marks it as not deleted in dBase.
            out.write(' ');
            for (int i = 0; i < f.length; i++)
                out.write(String.format(f[i][1].equals('N') ? "%" + f[i][2] + "s" : "%-" + f[i][2] + "s", l[i]).getBytes(java.nio.charset.Charset.forName("IBM866")));
        }
        // 0x1A is the dBase end-of-file mark.
        out.write(0x1A);
        return Files.write(dir.resolve("ed108.dbf"), out.toByteArray());
    }

    /** The ED108 registry of a credit document is loaded from its file (twice refused), shown against the document, and deleted. */
    @Test void loadsShowsAndDeletesTheEd108RegistryOfADocument(@TempDir Path dir) throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: ООО Получатель', 'О')", CLI);
        // The chooser answer property hands the generated file to the form's file chooser. The two
        // lines total 150.00 + 250.00 = 400.00, the sum of document 95014; only CLI of the two
        // accounts exists in XACC.
        System.setProperty(ru.dorrara.fx.form.JInvFileChooser.ANSWER_PROPERTY, ed108(dir, new String[] {"1", CLI, "ООО Получатель", "150.00"},
                new String[] {"2", "40702810900000000959", "Иванов И.И.", "250.00"}).toString());
        try {
            Window w = open();
            fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.CREDIT); return null; });
            await("credit part listed", () -> bnk(w).getItems().size() == 1);
            // The first message adds up the two records (400.00), the one statement document
            // (400.00), and the one record whose account exists here (CLI, 150.00).
            List<String> said = List.of("Записей в реестре: 2 на сумму 400.00; документ выписки: 1 на сумму 400.00; на счета банка: 1 на сумму 150.00",
                    "Реестр уже загружен", "Реестр удален");
            // Pass 0 loads, pass 1 loads again and is refused, pass 2 deletes.
            for (int k = 0; k < 3; k++) {
                String item = k < 2 ? "Загрузить реестр" : "Удалить реестр";
                // Row 0 is 95014, the only credit document.
                fx(() -> { bnk(w).getSelectionModel().select(0); return null; });
                later(() -> bnk(w).getContextMenu().getItems().stream().filter(i -> i instanceof javafx.scene.control.Menu && "Реестр ED108".equals(i.getText()))
                        .flatMap(m -> ((javafx.scene.control.Menu) m).getItems().stream()).filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire());
                if (item.startsWith("Удалить"))
                    press(alert("Удалить реестр"), ButtonType.YES);
                press(alert(said.get(k)), ButtonType.OK);
                // After the refused second load the table still holds the same two rows, so a
                // repeat load adds nothing.
                if (item.startsWith("Загрузить"))
                    assertEquals(List.of(List.of(1, CLI, "150.00"), List.of(2, "40702810900000000959", "250.00")), query("SELECT NUM, ACC, SUMMA FROM BNK$CTTI WHERE ID_BNK = 95014 ORDER BY IRECNO")
                            .stream().map(r -> List.<Object>of(((Number) r.get(0)).intValue(), r.get(1), r.get(2).toString())).toList());
            }
            // After the delete no registry line of 95014 remains.
            assertEquals(List.of(), query("SELECT NUM FROM BNK$CTTI WHERE ID_BNK = 95014"));
        } finally {
            // Cleared even on failure, so later file choosers in the same JVM get no canned
            // answer.
            System.clearProperty(ru.dorrara.fx.form.JInvFileChooser.ANSWER_PROPERTY);
        }
    }

    @Test void showsTheStatementXmlOfADocument() throws Exception {
        update("INSERT INTO BNK_XML (IDBNK, XMLBODY) VALUES (95012, '<ED101 EDNo=\"12\"/>')");
        Window w = open();
        rowMenu(w, 95012, "Показать XML выписки");
        Window x = window("Просмотр XML");
        // The viewer text must contain the attribute of the stored body.
        assertEquals(true, fx(() -> ((ru.dorrara.fx.form.controls.JInvXMLViewer) node(x, "ClobData")).getText().contains("EDNo=\"12\"")));
    }

    @Test void passesOnTheMarkedTransitDocument(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        pressDialog(passOnTransit(), true);
        press(alert("Обработано документов: 1"), ButtonType.OK);
        // DBNKREG is compared with the current date as the database returns it through
        // UTIL."Current_Date", not the JVM clock.
        assertEquals(List.of(List.of("Y", query("SELECT UTIL.\"Current_Date\" () FROM DUAL").get(0).get(0))),
                query("SELECT CBNKPROC_RESULT, DBNKREG FROM XBNK WHERE IBNKID = 95015"));
    }

    /** The transit part's one document marked, «Разнести отмеченные»: its form. */
    private static Window passOnTransit() throws Exception {
        Window w = open();
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.TRANSIT); return null; });
        // The transit part holds only 95015.
        await("transit part listed", () -> bnk(w).getItems().size() == 1);
        fx(() -> { mark(bnk(w), bnk(w).getItems().get(0), true); return null; });
        button(w, "Разнести отмеченные");
        return window("Разноска транзитных документов");
    }

    @Test void passesOnTheMarkedTransitDocumentAsAnUnaffiliatedPayment(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window f = passOnTransit();
        // the user ticks «unaffiliated» with Space on it
        tick(fx(() -> node(f, "UNAFFPAYMENT")));
        pressDialog(f, true);
        press(alert("Обработано документов: 1"), ButtonType.OK);
        // As an unaffiliated payment the result is 'U' instead of 'Y'.
        assertEquals(List.of(List.of("U")), query("SELECT CBNKPROC_RESULT FROM XBNK WHERE IBNKID = 95015"));
    }

    @Test void handsAnAccountWithNoLoaderToTheLoadingForm(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = open();
        // ACC has no SETTLE_ABS_LOADER row, so the load goes to the bank's loading form.
        button(w, "Загрузить данные выписки");
        Path f = handedOver(dir);
        List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8);
        // The handed-over file must name the loading form and the correspondent account.
        assertEquals(List.of(true, true), List.of(lines.contains("NAME=LOAD_ABS"), lines.contains("CORACC=" + ACC)));
    }

    @Test void confirmsTheDocumentsOfThePortion(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = open();
        button(w, "Подтвердить документы");
        pressDialog(window("Подтверждение документов"), true);
        // The three documents confirmed are those of the debit part shown.
        press(alert("Подтверждено документов: 3"), ButtonType.OK);
        // Waits for the printed file to appear in the report directory. An IOException yields
        // false so polling continues, and try-with-resources closes each listing.
        await("printed", () -> {
            try (Stream<Path> l = Files.list(dir)) {
                return l.anyMatch(f -> f.getFileName().toString().contains("202014"));
            } catch (java.io.IOException ex) {
                return false;
            }
        });
        // Each confirmation is dated with the portion date 2020-04-01 and carries the same field
        // list.
        assertEquals(List.of(List.of(95011L, "UNIQUE_ID,DOC_NUM,DOC_DATE,CORR_RBIC,CORR_CORACC"), List.of(95012L, "UNIQUE_ID,DOC_NUM,DOC_DATE,CORR_RBIC,CORR_CORACC"),
                List.of(95013L, "UNIQUE_ID,DOC_NUM,DOC_DATE,CORR_RBIC,CORR_CORACC")),
                query("SELECT IBNKID, CFIELDS FROM BNK_CONFIRM WHERE IBNKID BETWEEN 95011 AND 95016 AND DCONFIRM = DATE '2020-04-01' ORDER BY IBNKID").stream()
                        .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1))).toList());
    }

    /** Opens the portion deletion from the toolbar, keys the portion's date and number, presses OK. */
    static Window dropPortion(Window w, int day, long num) throws Exception {
        // Returns the dialog so that a caller facing a refusal can close it.
        button(w, "Удалить порцию");
        Window d = window("Удаление порции");
        fx(() -> {
            ((javafx.scene.control.DatePicker) node(d, "PORTION_DATE")).setValue(java.time.LocalDate.of(2020, 4, day));
            ((ru.dorrara.fx.form.controls.JInvLongField) node(d, "PORTION_NUM")).setValue(num);
            return null;
        });
        pressDialog(d, true);
        return d;
    }

    @Test void deletesAPortionAndRefusesOneWithAProcessedDocument() throws Exception {
        // Portion 95002 is dated 2020-04-02, number 2, and holds only the unprocessed 95021.
        update("INSERT INTO POT (IPOTID, IDSMR, CPOTCORACC, CPOTCUR, DPOTDEBARKAT, IPOTPORTION, CPOTPORTION_TYPE) VALUES (95002, '1', ?, 'RUR', DATE '2020-04-02', 2, 'A')", ACC);
        update("INSERT INTO XBNK (IBNKID, IBNKPORTIONID, CBNKDC, IBNKDOCNUM, MBNKSUM, CBNKCUR) VALUES (95021, 95002, 'К', 21, 50, 'RUR')");
        Window w = open();
        // Portion 95001 holds the processed 95013, so its deletion is refused with a count of 1.
        Window d = dropPortion(w, 1, 1);
        press(alert("обработанных документов: 1"), ButtonType.OK);
        // The dialog stays open after the refusal and is closed by cancelling.
        pressDialog(d, false);
        dropPortion(w, 2, 2);
        press(alert("удалена"), ButtonType.OK);
        // Only 95001 remains of the two portions.
        assertEquals(List.of(List.of(95001L)), query("SELECT IPOTID FROM POT WHERE IPOTID IN (95001, 95002)").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue())).toList());
        // Documents of a deleted portion are journaled with the reason «Удаление порции».
        assertEquals(List.of(List.of(95021L, "Удаление порции")), query("SELECT IBNKID, CARG FROM BNK_DEL_JOURNAL WHERE IBNKID = 95021").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1))).toList());
    }

    @Test void loadsAStatementFileOfTheMainAccount(@TempDir Path dir) throws Exception {
        // The first line gives account, currency and date; each following line gives side, number,
        // sum, account, name and purpose.
        Files.write(dir.resolve("stmt.txt"), List.of(ACC2 + ";RUR;2020-04-03", "К;31;700.00;40702810900000000031;ООО Гамма;test: оплата",
                "Д;32;50.00;40702810900000000032;ООО Дельта;test: возврат"), StandardCharsets.UTF_8);
        // a file the pre-processor refuses (exit 1) is no loaded file
        Files.write(dir.resolve("bad.txt"), List.of(ACC2 + ";RUR"), StandardCharsets.UTF_8);
        // Builds a class path from where the two classes were loaded, so the separate JVM running
        // the loader finds it and the JDBC driver.
        String cp = Stream.of(ru.dorrara.stub.abs.AbsLoader.class, org.mariadb.jdbc.Driver.class)
                .map(c -> c.getProtectionDomain().getCodeSource().getLocation().getPath())
                .collect(Collectors.joining(java.io.File.pathSeparator));
        // The '*' user makes ACC2 the main correspondent account for every user.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('ROUTING.INT_RKC_CORACC', '*', ?)", ACC2);
        // The pre-processor command runs java from java.home. Files are read from dir, all files
        // are taken ('Y'), and no confirmation file is written ('N').
        update("INSERT INTO SETTLE_ABS_LOADER (CCORACC, CCORCUR, CPREINPROCESS, CFILEPATH, CALLFILES, CCONFIRMFILE) VALUES (?, 'RUR', ?, ?, 'Y', 'N')",
                ACC2, Path.of(System.getProperty("java.home"), "bin", "java") + " -cp " + cp + " ru.dorrara.stub.abs.AbsLoader", dir.toString());
        try {
            BaseApp app = new PBnkMain() {
                @Override protected void showMainWindow() {
                    // The app opens straight on the main-account statement load instead of the
                    // settlement view.
                    PBnkMain.showConvertAbs(getPrimaryViewContext(), null, new HashMap<>());
                }
            };
            later(() -> {
                try {
                    app.start(new javafx.stage.Stage());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            pressDialog(window("Загрузка документов по основному корсчету"), true);
            DialogPane info = alert("Загружено файлов: 1");
            // The result alert is closed through whichever of its buttons carries cancel data.
            later(() -> info.getButtonTypes().stream().filter(b -> b.getButtonData().isCancelButton()).map(b -> (Button) info.lookupButton(b)).findFirst().orElseThrow().fire());
            // Both lines of stmt.txt land in one portion dated 2020-04-03 by the file's first
            // line, of type 'A', recording the file name.
            assertEquals(List.of(List.of("К", 31L, "ООО Гамма", "A", "stmt.txt"), List.of("Д", 32L, "ООО Дельта", "A", "stmt.txt")),
                    query("SELECT b.CBNKDC, b.IBNKDOCNUM, b.CBNKNAMEO, p.CPOTPORTION_TYPE, p.CPOTFILENAME FROM XBNK b JOIN POT p ON p.IPOTID = b.IBNKPORTIONID"
                            + " WHERE p.CPOTCORACC = ? AND p.DPOTDEBARKAT = DATE '2020-04-03' ORDER BY b.IBNKDOCNUM", ACC2).stream()
                            .map(r -> List.<Object>of(r.get(0), ((Number) r.get(1)).longValue(), r.get(2), r.get(3), r.get(4))).toList());
        } finally {
            // clear() does not know the ids of loaded documents and portions, so they are removed
            // here by ACC2, whether or not the checks passed.
            update("DELETE FROM XBNK WHERE IBNKPORTIONID IN (SELECT IPOTID FROM POT WHERE CPOTCORACC = ?)", ACC2);
            update("DELETE FROM POT WHERE CPOTCORACC = ?", ACC2);
            update("DELETE FROM SETTLE_ABS_LOADER WHERE CCORACC = ?", ACC2);
            update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'ROUTING.INT_RKC_CORACC' AND CPREFUSER = '*'");
        }
    }

    /** The credit document processed by hand: the order editor opens on it (corr account to the client's), its order registered settles it. */
    @Test void processesACreditDocumentByHand() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: ООО Получатель')", CLI);
        // ACC gets a balance of 1000 dated yesterday, so the 400 order debiting it can be
        // registered.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", ACC);
        // The payer is CLI and the document is dated today, the date the order editor picks up.
        update("UPDATE XBNK SET CBNKACCO = ?, CBNKPURP = 'test: оплата по счету 14', DBNKDOC = CURDATE () WHERE IBNKID = 95014", CLI);
        Window w = open();
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(PartEnum.CREDIT); return null; });
        await("credit part listed", () -> bnk(w).getItems().size() == 1);
        rowMenu(w, 95014, "Обработать вручную");
        Window e = window("Регистрация платежного документа");
        later(() -> ((Button) node(e, "btOK")).fire());
        press(dialog("зарегистрирован"), ButtonType.OK);
        // Once registered, the document leaves the credit part, which then shows no rows.
        await("settled", () -> bnk(w).getItems().isEmpty());
        // The registered order debits ACC and credits CLI; MTRNSUM - 400 = 0 shows the full 400.
        assertEquals(List.of(List.of("Y", CLI, 0)), query("SELECT b.CBNKPROC_RESULT, x.CTRNACCC, x.MTRNSUM - 400 FROM XBNK b, V_XPDOC x WHERE b.IBNKID = 95014 AND x.CTRNACCD = ?", ACC).stream()
                .map(r -> List.<Object>of(r.get(0), r.get(1), ((Number) r.get(2)).intValue())).toList());
    }

    /** A loro document processed by hand: the order (the form's date, the document's attributes) from the corr account to the document's account settles it. */
    @Test void processesALoroDocumentByHand() throws Exception {
        // The balance of ACC is dated 2020-03-31, before the portion date the order will take.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', DATE '2020-03-31', 1000)", ACC);
        // An attribute type and its value for 95016, which the editor must show as "[test:
        // УИН=0016]".
        update("INSERT INTO TRN_ATTR_TYPE (ID, CNAME) VALUES (95001, 'test: УИН')");
        update("INSERT INTO BNK_ATTR_VAL (IBNKID, ID_ATTR, VALUE_CHAR) VALUES (95016, 95001, '0016')");
        // With a null date the document carries no dates, and the order is dated 2020-04-01, the
        // portion date.
        assertEquals("[test: УИН=0016]", byHand(PartEnum.LORO, "Л", null));
        assertEquals(List.of(List.of("Y " + CLI + " 600.00 2020-04-01 2020-04-01")), query("SELECT CONCAT_WS (' ', b.CBNKPROC_RESULT, x.CTRNACCC, x.MTRNSUM, DATE (x.DTRNDOC), DATE (x.DTRNVAL))"
                + " FROM XBNK b, V_XPDOC x WHERE b.IBNKID = 95016 AND x.CTRNACCD = ?", ACC));
    }

    /** A nostro document processed by hand: the order (the document's dates) from the document's account to the corr account settles it. */
    @Test void processesANostroDocumentByHand() throws Exception {
        // The nostro order debits CLI, so CLI gets the balance.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', DATE '2020-03-31', 1000)", CLI);
        // The nostro document carries no attributes, hence "[]", and its order takes the
        // document's date 2020-04-02.
        assertEquals("[]", byHand(PartEnum.NOSTRO, "Н", java.time.LocalDate.of(2020, 4, 2)));
        assertEquals(List.of(List.of("Y " + ACC + " 600.00 2020-04-02 2020-04-02")), query("SELECT CONCAT_WS (' ', b.CBNKPROC_RESULT, x.CTRNACCC, x.MTRNSUM, DATE (x.DTRNDOC), DATE (x.DTRNVAL))"
                + " FROM XBNK b, V_XPDOC x WHERE b.IBNKID = 95016 AND x.CTRNACCD = ?", CLI));
    }

    /** Document 95016 of the part (600 on the client's account, dated so) processed by hand and its order registered; the attributes the editor showed. */
    static String byHand(PartEnum part, String dc, java.time.LocalDate date) throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: ООО Получатель')", CLI);
        // dc chooses the part. The document has no portion, and all four of its dates equal date,
        // or are null when date is null.
        update("INSERT INTO XBNK (IBNKID, IBNKTYPE, CBNKDC, IBNKDOCNUM, MBNKSUM, MBNKSUMREST, CBNKCUR, CBNKACCO, CBNKNAMEA, CBNKPURP, DBNKDOC, DBNKREG, DBNKLOAD, DBNKVAL)"
                + " VALUES (95016, 1, ?, 16, 600, 600, 'RUR', ?, 'test: Банк А', 'test: вручную', ?, ?, ?, ?)", dc, CLI, date, date, date, date);
        Window w = open();
        fx(() -> { ((ComboBox<PartEnum>) node(w, "PART")).setValue(part); return null; });
        // Waits for 95016 itself, since the part may list other documents too.
        await("part listed", () -> bnk(w).getItems().stream().anyMatch(r -> r.getIBNKID() == 95016L));
        rowMenu(w, 95016, "Обработать вручную");
        Window e = window("Регистрация платежного документа");
        // The attribute pane is read while the editor is still open, before OK is fired.
        String attr = fx(() -> ((FXAttributePane) node(e, "attrPane")).getListItem().toString());
        later(() -> ((Button) node(e, "btOK")).fire());
        press(dialog("зарегистрирован"), ButtonType.OK);
        // After registration 95016 no longer appears in the part.
        await("settled", () -> bnk(w).getItems().stream().noneMatch(r -> r.getIBNKID() == 95016L));
        return attr;
    }
}
