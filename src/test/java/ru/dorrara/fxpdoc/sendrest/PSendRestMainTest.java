/*
 * Drives the account rest sending application (PSendRestMain) through database rows. List 950001
 * is seeded with its lines, along with one account in XACC and its rest of 700 for the previous
 * day. The list is then sent from the send form, and the test checks the documents posted or the
 * error audit row. The list's lines are also edited through the settings form. clear runs after
 * each test and again at the start of each test. The send tests answer a fixed sequence of dialogs
 * found by their titles. config opens the settings form on list 950001 and waits until its lines
 * table holds the requested count.
 */
package ru.dorrara.fxpdoc.sendrest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** Sending account rests (PSendRestMain): the documents made for a list, the accounts' rests shown, a wrong account refused. */
class PSendRestMainTest extends FxTest {

    /**
     * The only sending account present in XACC with a rest; the lines' account masks and the
     * cleanup both refer to it.
     */
    private static final String ACC = "40702810900009500001";

    /**
     * Deletes by the fixed list id 950001, by ACC and by the generation error audit tag; the
     * recipient account ending 0009 is removed as well because accountsEdited inserts it.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM DNV_SR_LIST_DETAILS WHERE ID = 950001");
        update("DELETE FROM DNV_SR_LIST WHERE ID = 950001");
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", ACC);
        update("DELETE FROM V_AU_ACTION WHERE CTABLE = 'IDOC_SR.GenerateErrors'");
        update("DELETE FROM XACC WHERE CACCACC IN (?, '40702810900009500009')", ACC);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", ACC);
    }

    /** A list of the account ACC (rest 700 yesterday) to be sent to the given account. */
    private void list(String acc) throws Exception {
        // The line's sending account acts as a pattern: the mask ending 0000% is expected to yield
        // a document for ACC, while an exact account that exists nowhere yields none.
        clear();
        update("INSERT INTO DNV_SR_LIST (ID, CDESCRIPTION) VALUES (950001, 'test: список')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR, CRECACC, CDOCPURP) VALUES (950001, ?, 'RUR', '40702810900009500009', 'test: остаток')", acc);
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR) VALUES ('1', ?, 'RUR')", ACC);
        // The document sum restsSent expects, 700.00, is this rest.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 700)", ACC);
    }

    /** Sends the list 950001 from the send form: OK, yes; gives the send form. */
    @SuppressWarnings("unchecked")
    private static Window send() throws Exception {
        // ListID is set straight to the seeded list; the result dialogs are left to the caller
        // because they differ between success and failure.
        start(new PSendRestMain());
        Window w = window("Пересылка остатков на счетах");
        fx(() -> {
            ((javafx.scene.control.ComboBox<Long>) node(w, "ListID")).setValue(950001L);
            return null;
        });
        pressDialog(w, true);
        press(dialog("Сформировать документы"), ButtonType.YES);
        return w;
    }

    @Test void restsSent() throws Exception {
        list("4070281090000950000%");
        send();
        // After the count dialog, the documents window opens and is closed before the final
        // no-errors dialog is answered; then V_XPDOC must hold exactly one document from ACC to
        // the recipient for 700.00 with the line's purpose.
        press(dialog("Сформировано документов: 1"), ButtonType.YES);
        Window ol = window("Документы пересылки остатков");
        later(() -> ((javafx.stage.Stage) ol).close());
        press(dialog("без ошибок"), ButtonType.OK);
        assertEquals(List.of(List.of("40702810900009500009", new BigDecimal("700.00"), "test: остаток")),
                query("SELECT CTRNACCC, MTRNSUM, CTRNPURP FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
    }

    @Test void aWrongAccountIsRefused() throws Exception {
        // An account that matches nothing yields no documents and one error, answered with NO; the
        // error must be audited against list 950001 and nothing posted from ACC.
        list("40702810900009599999");
        send();
        press(dialog("Ни одного документа"), ButtonType.OK);
        press(dialog("Ошибок: 1"), ButtonType.NO);
        assertEquals(List.of(List.of("Счет не найден", "950001")), query("SELECT CAUDACTION, ID_NUM FROM V_AU_ACTION WHERE CTABLE = 'IDOC_SR.GenerateErrors'"));
        assertEquals(0, query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", ACC).size());
    }

    /** Opens the list settings on the list 950001 and gives its accounts' table once it shows n rows. */
    @SuppressWarnings("unchecked")
    private static JInvTable<PDnvSrListDetails> config(int n) throws Exception {
        // Overrides showMainWindow so the app opens the list settings view, then starts it on a
        // new Stage via later; a checked failure from start is rethrown unchecked because the
        // lambda cannot throw it.
        BaseApp app = new PSendRestMain() {
            @Override protected void showMainWindow() {
                PSendRestMain.viewDnvSrListRest(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Настройка списков счетов");
        JInvTable<PDnvSrList> l = (JInvTable<PDnvSrList>) node(w, "DNV_SR_LIST");
        JInvTable<PDnvSrListDetails> d = (JInvTable<PDnvSrListDetails>) node(w, "DNV_SR_LIST_DETAILS");
        // The list row is awaited by id before it is selected, and the lines table is awaited to
        // hold n rows, so the caller gets a loaded table.
        PDnvSrList row = await("list", () -> l.getItems().stream().filter(r -> Long.valueOf(950001).equals(r.getID())).findFirst().orElse(null));
        fx(() -> {
            l.getSelectionModel().select(row);
            return null;
        });
        await("accounts", () -> d.getItems().size() == n);
        return d;
    }

    /**
     * Account 0002 is inserted before 0001, yet the table must list 0001 first; only 0001 is ACC
     * with a rest, and compareTo makes the check ignore the scale of the returned rest.
     */
    @Test void listAndAccounts() throws Exception {
        clear();
        update("INSERT INTO DNV_SR_LIST (ID, CDESCRIPTION) VALUES (950001, 'test: список')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR) VALUES (950001, '40702810900009500002', 'RUR')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR) VALUES (950001, '40702810900009500001', 'RUR')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR) VALUES ('1', ?, 'RUR')", ACC);
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 700)", ACC);
        JInvTable<PDnvSrListDetails> d = config(2);
        assertEquals(List.of("40702810900009500001", "40702810900009500002"), fx(() -> d.getItems().stream().map(PDnvSrListDetails::getCSENDACC).toList()));
        // the rest column shows each account's rest on the operating day (IDOC_SR.Calc_AccMargin)
        await("rest", () -> d.getItems().get(0).getRest() != null);
        assertEquals(0, new BigDecimal("700").compareTo(fx(() -> d.getItems().get(0).getRest())));
    }

    /** The list's accounts through their editor: one's purpose changed, one added after it for a mask, the first deleted. */
    @Test void accountsEdited() throws Exception {
        clear();
        update("INSERT INTO DNV_SR_LIST (ID, CDESCRIPTION) VALUES (950001, 'test: список')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR, CRECACC, CDOCPURP) VALUES (950001, ?, 'RUR', '40702810900009500009', 'test: было')", ACC);
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN) VALUES ('1', ?, 'RUR', 'О'), ('1', '40702810900009500009', 'RUR', 'О')", ACC);
        JInvTable<PDnvSrListDetails> d = config(1);
        fx(() -> {
            d.getSelectionModel().select(0);
            return null;
        });
        Window e = editor(d, ActionTypeEnum.UPDATE);
        fx(() -> {
            ((javafx.scene.control.TextInputControl) node(e, "CDOCPURP")).setText("test: стало");
            return null;
        });
        pressDialog(e, true);
        await("updated", () -> dbHas("SELECT 1 FROM DNV_SR_LIST_DETAILS WHERE ID = 950001 AND CDOCPURP = 'test: стало'"));
        // CREATE_BY copies the selected line, so only the account mask is typed; the recipient and
        // the purpose just changed must carry over into the new row.
        Window c = editor(d, ActionTypeEnum.CREATE_BY);
        fx(() -> {
            ((javafx.scene.control.TextInputControl) node(c, "CSENDACC")).setText("4070281090000950001%");
            return null;
        });
        pressDialog(c, true);
        await("added", () -> dbHas("SELECT 1 FROM DNV_SR_LIST_DETAILS WHERE ID = 950001 AND CSENDACC = '4070281090000950001%' AND CRECACC = '40702810900009500009' AND CDOCPURP = 'test: стало'"));
        fx(() -> {
            // The original line is found by its account because the added mask line now sits in
            // the table too.
            d.getSelectionModel().select(d.getItems().stream().filter(r -> ACC.equals(r.getCSENDACC())).findFirst().orElseThrow());
            return null;
        });
        pressDialog(editor(d, ActionTypeEnum.DELETE), true);
        await("deleted", () -> !dbHas("SELECT 1 FROM DNV_SR_LIST_DETAILS WHERE CSENDACC = '" + ACC + "'"));
    }

    /** An account mask added with its purpose and no recipient (the recipient pane left empty). */
    @Test void anAccountWithoutARecipientAdded() throws Exception {
        clear();
        update("INSERT INTO DNV_SR_LIST (ID, CDESCRIPTION) VALUES (950001, 'test: список')");
        // config(0) waits for an empty lines table; CREATE opens a blank editor, so account,
        // currency and purpose are all typed and the recipient stays empty.
        Window c = editor(config(0), ActionTypeEnum.CREATE);
        fx(() -> {
            ((javafx.scene.control.TextInputControl) node(c, "CSENDACC")).setText("4070281090000950002%");
            ((javafx.scene.control.TextInputControl) node(c, "CSENDCUR")).setText("RUR");
            ((javafx.scene.control.TextInputControl) node(c, "CDOCPURP")).setText("test: без получателя");
            return null;
        });
        pressDialog(c, true);
        await("added", () -> dbHas("SELECT 1 FROM DNV_SR_LIST_DETAILS WHERE ID = 950001 AND CSENDACC = '4070281090000950002%' AND CRECACC IS NULL AND CDOCPURP = 'test: без получателя'"));
    }

    /** Runs the accounts table's action and gives the editor it opens. */
    private static Window editor(JInvTable<PDnvSrListDetails> d, ActionTypeEnum a) throws Exception {
        // The action runs via later so the wait can begin while the editor opens; the editor is
        // recognised as a showing window containing the EXTBANK_DOC node.
        later(() -> d.getAction(a).handle(null));
        return await("editor", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#EXTBANK_DOC") != null).findFirst().orElse(null));
    }

    /**
     * Turns query's checked exception into an unchecked one so dbHas can be called from lambdas
     * that declare no checked exceptions.
     */
    private static boolean dbHas(String sql) {
        try {
            return !query(sql).isEmpty();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
