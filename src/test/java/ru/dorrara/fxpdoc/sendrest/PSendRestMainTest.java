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
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** Sending account rests (PSendRestMain): the documents made for a list, the accounts' rests shown, a wrong account refused. */
class PSendRestMainTest extends FxTest {

    private static final String ACC = "40702810900009500001";

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DNV_SR_LIST_DETAILS WHERE ID = 950001");
        update("DELETE FROM DNV_SR_LIST WHERE ID = 950001");
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", ACC);
        update("DELETE FROM V_AU_ACTION WHERE CTABLE = 'IDOC_SR.GenerateErrors'");
        update("DELETE FROM XACC WHERE CACCACC = ?", ACC);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", ACC);
    }

    /** A list of the account ACC (rest 700 yesterday) to be sent to the given account. */
    private void list(String acc) throws Exception {
        clear();
        update("INSERT INTO DNV_SR_LIST (ID, CDESCRIPTION) VALUES (950001, 'test: список')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR, CRECACC, CDOCPURP) VALUES (950001, ?, 'RUR', '40702810900009500009', 'test: остаток')", acc);
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR) VALUES ('1', ?, 'RUR')", ACC);
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 700)", ACC);
    }

    /** Sends the list 950001 from the send form: OK, yes; gives the send form. */
    @SuppressWarnings("unchecked")
    private static Window send() throws Exception {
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
        press(dialog("Сформировано документов: 1"), ButtonType.YES);
        Window ol = window("Документы пересылки остатков");
        later(() -> ((javafx.stage.Stage) ol).close());
        press(dialog("без ошибок"), ButtonType.OK);
        assertEquals(List.of(List.of("40702810900009500009", new BigDecimal("700.00"), "test: остаток")),
                query("SELECT CTRNACCC, MTRNSUM, CTRNPURP FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
    }

    @Test void aWrongAccountIsRefused() throws Exception {
        list("40702810900009599999");
        send();
        press(dialog("Ни одного документа"), ButtonType.OK);
        press(dialog("Ошибок: 1"), ButtonType.NO);
        assertEquals(List.of(List.of("Счет не найден", "950001")), query("SELECT CAUDACTION, ID_NUM FROM V_AU_ACTION WHERE CTABLE = 'IDOC_SR.GenerateErrors'"));
        assertEquals(0, query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", ACC).size());
    }

    @SuppressWarnings("unchecked")
    @Test void listAndAccounts() throws Exception {
        clear();
        update("INSERT INTO DNV_SR_LIST (ID, CDESCRIPTION) VALUES (950001, 'test: список')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR) VALUES (950001, '40702810900009500002', 'RUR')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR) VALUES (950001, '40702810900009500001', 'RUR')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR) VALUES ('1', ?, 'RUR')", ACC);
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 700)", ACC);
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
        PDnvSrList row = await("list", () -> l.getItems().stream().filter(r -> Long.valueOf(950001).equals(r.getID())).findFirst().orElse(null));
        fx(() -> {
            l.getSelectionModel().select(row);
            return null;
        });
        await("accounts", () -> d.getItems().size() == 2);
        assertEquals(List.of("40702810900009500001", "40702810900009500002"), fx(() -> d.getItems().stream().map(PDnvSrListDetails::getCSENDACC).toList()));
        // the rest column shows each account's rest on the operating day (IDOC_SR.Calc_AccMargin)
        await("rest", () -> d.getItems().get(0).getRest() != null);
        assertEquals(0, new BigDecimal("700").compareTo(fx(() -> d.getItems().get(0).getRest())));
    }
}
