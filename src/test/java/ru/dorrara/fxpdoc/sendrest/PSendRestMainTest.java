package ru.dorrara.fxpdoc.sendrest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The account lists of sendrest (PSendRestMain.viewDnvSrListRest): a list and its accounts. */
class PSendRestMainTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DNV_SR_LIST_DETAILS WHERE ID = 950001");
        update("DELETE FROM DNV_SR_LIST WHERE ID = 950001");
    }

    @SuppressWarnings("unchecked")
    @Test void listAndAccounts() throws Exception {
        clear();
        update("INSERT INTO DNV_SR_LIST (ID, CDESCRIPTION) VALUES (950001, 'test: список')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR) VALUES (950001, '40702810900009500002', 'RUR')");
        update("INSERT INTO DNV_SR_LIST_DETAILS (ID, CSENDACC, CSENDCUR) VALUES (950001, '40702810900009500001', 'RUR')");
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
    }
}
