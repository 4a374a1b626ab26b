/*
 * Tests the pre-check list of UF mail against a shared database: each test seeds three messages in
 * UF_MAIL with their rows in UF_MAIL_PRE_CHECK, opens the list with list(), drives buttons and
 * dialogs, then asserts on rows read back with checks() or messages(). act() is the common path:
 * it makes a message current or marked, fires the button found by its tooltip, fills PROC_ARG in
 * the processing form and confirms it. clear() runs both before the seeding and after each test,
 * so rows left by a failed run are removed first. Every seeded id lies in 99511–99513, and the
 * deletes are limited to that range.
 */
package ru.dorrara.fxpdoc.uf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.auview.PAuAction;
import ru.dorrara.fxpdoc.FxTest;

/** The pre-check of UFEBS messages: the group's unchecked messages, the controller's message on one. */
class PVUfMpcMainTest extends FxTest {

    @BeforeEach void rows() throws Exception {
        // Clearing first removes leftovers of an aborted run that would otherwise collide with the
        // fixed ids inserted below.
        clear();
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE) VALUES (99511, '1', 'ED201', 'I', 1, SYSDATE),"
                + " (99512, '1', 'ED201', 'I', 2, SYSDATE), (99513, '1', 'ED201', 'I', 3, SYSDATE)");
        // 99511 waits in group 1, 99512 was checked already, 99513 waits in another group
        update("INSERT INTO UF_MAIL_PRE_CHECK (IDMAIL, IDGROUP, DTCHECK) VALUES (99511, 1, NULL), (99512, 1, SYSDATE), (99513, 2, NULL)");
    }

    @AfterEach void clear() throws Exception {
        // The window list is copied before hiding, because a hidden window leaves
        // Window.getWindows() and forEach would otherwise run over a list that changes under it.
        fx(() -> { new java.util.ArrayList<>(Window.getWindows()).forEach(Window::hide); return null; });
        // Drops saved preferences such as UF_PRECHECK.HIDE_CHECKED set in
        // takesTheCheckBackFromTheMarked, so one test's setting cannot change the list another
        // test sees.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'UF_PRECHECK.%' OR CPREFNAME LIKE 'UF_MAIL_PRECHECK#%'");
        update("DELETE FROM UF_MAIL_PRE_CHECK WHERE IDMAIL BETWEEN 99511 AND 99513");
        update("DELETE FROM UF_MAIL WHERE ID BETWEEN 99511 AND 99513");
        // These audit rows are inserted only by showsTheAuditTrailOfTheCurrentMessage.
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID IN (961101, 961102)");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PVUfMpc> table(Window w) {
        // The unchecked cast requires the node found under V_UF_MPC to be a table of PVUfMpc rows.
        return (TableView<PVUfMpc>) node(w, "V_UF_MPC");
    }

    private static Window list() throws Exception {
        start(new PVUfMpcMain());
        Window w = window("Предварительный контроль УФЭБС сообщений");
        // list() returns only after 99511 is among the items, so callers can look it up without
        // waiting again.
        await("the group's message", () -> table(w).getItems().stream().anyMatch(m -> m.getID() == 99511L));
        return w;
    }

    @Test void listsTheGroupsUncheckedMessages() throws Exception {
        Window w = list();
        // Only the seeded ids are compared, so other mail in the database does not matter: 99512
        // has DTCHECK set and 99513 waits in group 2, which leaves 99511 alone.
        assertEquals(List.of(99511L), fx(() -> column(table(w), PVUfMpc::getID).stream().filter(n -> n > 99510 && n < 99514).collect(Collectors.toList())));
    }

    @SuppressWarnings("unchecked")
    @Test void showsThePreChecksOfTheCurrentMessageInTheLowerPane() throws Exception {
        // A second, already checked row for 99511 in group 2 means the lower pane should show two
        // checks, groups 1 and 2, while the upper list still finds 99511 by its unchecked group-1
        // row.
        update("INSERT INTO UF_MAIL_PRE_CHECK (IDMAIL, IDGROUP, DTCHECK) VALUES (99511, 2, SYSDATE)");
        Window w = list();
        fx(() -> { table(w).getItems().stream().filter(m -> m.getID() == 99511L).findFirst().ifPresent(table(w).getSelectionModel()::select); return null; });
        // The tab with that title is selected in every tab pane found, before its table is looked
        // up by name.
        fx(() -> { w.getScene().getRoot().lookupAll(".tab-pane").stream().map(p -> (javafx.scene.control.TabPane) p).forEach(p -> p.getTabs().stream()
                .filter(t -> "Предварительный контроль".equals(t.getText())).findFirst().ifPresent(p.getSelectionModel()::select)); return null; });
        TableView<PUfMailPreCheck> t = (TableView<PUfMailPreCheck>) node(w, "UF_MAIL_PRE_CHECK");
        // The group ids are sorted, so the order the pane shows them in does not affect the
        // comparison with 1 and 2.
        await("both groups' checks", () -> column(t, PUfMailPreCheck::getIDGROUP).stream().sorted().collect(Collectors.toList()).equals(List.of(1L, 2L)));
    }

    /** Opens the message form for the current message 99511 and types the text given. */
    private static Window message(String text) throws Exception {
        // 99511 is made current by selection, not marked.
        return act(list(), 99511L, false, "Задать сообщение", text);
    }

    /** Makes the message given current (or marks it) and runs the action of the tooltip given with the text given. */
    @SuppressWarnings("unchecked")
    private static Window act(Window w, long id, boolean mark, String tooltip, String text) throws Exception {
        // await yields the row itself, which is then selected or marked.
        PVUfMpc m = await("the message", () -> table(w).getItems().stream().filter(x -> x.getID() == id).findFirst().orElse(null));
        // With mark true the row gets the table's mark; otherwise it only becomes the selected,
        // current row.
        fx(() -> { if (mark) mark(((JInvTable<PVUfMpc>) table(w)), m, true); else table(w).getSelectionModel().select(m); return null; });
        // A null text leaves PROC_ARG empty, which refusesAnEmptyMessage relies on.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window a = window("Обработка документов");
        fx(() -> { ((TextInputControl) node(a, "PROC_ARG")).setText(text); return null; });
        // The form is returned so a caller can check it is still showing after a refusal.
        pressDialog(a, true);
        return a;
    }

    private static List<List<Object>> checks() throws Exception {
        // The id and the DTCHECK IS NOT NULL flag come back as text, so rows compare with string
        // lists; ordering by id makes index 0 the row of 99511 and index 1 that of 99512.
        return query("SELECT CAST(IDMAIL AS CHAR), CAST(DTCHECK IS NOT NULL AS CHAR), CINSPECTOR, CREASON FROM UF_MAIL_PRE_CHECK WHERE IDMAIL BETWEEN 99511 AND 99512 ORDER BY IDMAIL");
    }

    @Test void showsTheAuditTrailOfTheCurrentMessage() throws Exception {
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES"
                + " (961101, SYSDATE, 'U', 'XXI', 'uf_mail', '99511'), (961102, SYSDATE, 'U', 'XXI', 'uf_mail', '99512')");
        Window w = list();
        // The audit button is found by the action it carries, ActionAuDataView, since no tooltip
        // is matched here.
        pressTool(w, b -> b instanceof JInvButtonBiCompAction && ((JInvButtonBiCompAction<?>) b).getActionBiComp() instanceof ActionAuDataView);
        TableView<?> t = fx(() -> (TableView<?>) node(window("Аудит"), "AU_ACTION"));
        // Two audit rows are seeded, one each for 99511 and 99512; one row here means the view is
        // limited to the current message, whose row is 961101.
        await("the message's audit", () -> t.getItems().size() == 1);
        assertEquals(961101L, fx(() -> ((PAuAction) t.getItems().get(0)).getIACTION_ID()));
    }

    @Test void checksTheCurrentMessage() throws Exception {
        Window w = list();
        act(w, 99511L, false, "Отметить как проверенные", null);
        // All open windows are scanned for a dialog pane with that header; await returns it once
        // one exists.
        press(await("done", () -> Window.getWindows().stream().filter(x -> x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(d -> "Сообщение обработано".equals(d.getHeaderText())).findFirst().orElse(null)), ButtonType.OK);
        // Compares id, the check flag "1" and the inspector XXI; the reason column is left out.
        assertEquals(List.of("99511", "1", "XXI"), checks().get(0).subList(0, 3));
        // With no HIDE_CHECKED preference saved, the checked message is expected to leave the
        // list.
        await("the checked message hidden", () -> table(w).getItems().stream().noneMatch(x -> x.getID() == 99511L));
    }

    /** The checked ones shown: 99511 marked and checked (unmarked so), then the check taken back from 99512 marked, alone. */
    @Test void takesTheCheckBackFromTheMarked() throws Exception {
        // Saving 'N' keeps checked messages listed, so the already checked 99512 can still be
        // found and marked.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('UF_PRECHECK.HIDE_CHECKED', 'XXI', 'N')");
        Window w = list();
        act(w, 99511L, true, "Отметить как проверенные", null);
        press(dialog("Обработано сообщений: 1"), ButtonType.OK);
        act(w, 99512L, true, "Снять отметку о проверке", "test: неверный БИК");
        press(dialog("Обработано сообщений: 1"), ButtonType.OK);
        // 99511 now has DTCHECK set.
        assertEquals(List.of("99511", "1"), checks().get(0).subList(0, 2));
        // Taking the check back clears DTCHECK on 99512, so its flag reads "0", and stores the
        // reason typed.
        assertEquals(List.of("99512", "0", "XXI", "test: неверный БИК"), checks().get(1));
    }

    private static List<List<Object>> messages() throws Exception {
        // Only rows that carry a message are read, across all three ids, so an empty result means
        // nothing was stored.
        return query("SELECT CAST(IDMAIL AS CHAR), CMESSAGE, CINSPECTOR FROM UF_MAIL_PRE_CHECK WHERE IDMAIL BETWEEN 99511 AND 99513 AND CMESSAGE IS NOT NULL");
    }

    @Test void keepsTheControllersMessage() throws Exception {
        message("test: уточнить реквизиты");
        DialogPane done = await("done", () -> Window.getWindows().stream().filter(x -> x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(d -> "Сообщение обработано".equals(d.getHeaderText())).findFirst().orElse(null));
        press(done, ButtonType.OK);
        // Exactly one row: the text on 99511, with XXI as inspector.
        assertEquals(List.of(List.of("99511", "test: уточнить реквизиты", "XXI")), messages());
    }

    @Test void refusesAnEmptyMessage() throws Exception {
        Window a = message(null);
        press(dialog("Не заполнено обязательное поле"), ButtonType.OK);
        // After the required-field refusal the processing form is still showing, and no message
        // was stored.
        assertEquals(true, fx(a::isShowing));
        assertEquals(List.of(), messages());
    }
}
