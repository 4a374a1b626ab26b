/*
 * Drives the RTGS participants form (PRtgsCiMain) against tables emptied and reseeded before each
 * test. The form is checked through its participant table, the card fields that decode its codes,
 * and the accounts, modes and payment instruction tables that follow the current row; table
 * refresh and the participant choice list are tested too. Each test opens the form through main,
 * reads and sets controls inside fx calls, and waits on table contents with awaitRows because rows
 * arrive after their queries run. The seeded rows are tied together by CUIS: participant
 * 0000000001 has one account, one mode row and two instructions, while 0000000002 has one account,
 * one mode row and no instructions.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvRadioButton;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

class PRtgsCiMainTest extends FxTest {

    /**
     * Window title by which main finds the form once it is started.
     */
    private static final String TITLE = "Участники системы БЭСП";

    /**
     * Empties every table the form reads before seeding, so each test starts from the same rows
     * whatever an earlier test inserted or updated; UF_REQ_KEY gets a single decoding row for mode
     * code 1, which the modes tab test expects as a tooltip.
     */
    @BeforeEach void rows() throws Exception {
        for (String t : List.of("RTGS_CI", "RTGS_ACC", "RTGS_CS", "RTGS_PI", "RTGS_PI_ACC", "UF_REQ_KEY"))
            update("DELETE FROM " + t);
        // The two participants differ in every decoded field: member type 1 and 2, registration
        // mode 1 and 2, execution flag 1 and 0, stoppage mode 0 and 1, so the card test sees every
        // value change when the row changes.
        update("INSERT INTO RTGS_CI (CUIS, CBIC, COURBIC, CNAME, IMEMBERTYPE, IREGISTRATIONMODE, DREGISTRATIONDATE, IEXECPAYEEPAYTS, ISTOPPAGEMODE) VALUES "
                + "('0000000001', '044525000', '044525000', 'ПАО БАНК ПЕРВЫЙ', 1, 1, DATE '2024-03-01', 1, 0), "
                + "('0000000002', '044525001', '044525000', 'АО БАНК ВТОРОЙ', 2, 2, DATE '2023-01-15', 0, 1)");
        update("INSERT INTO RTGS_ACC VALUES ('0000000001', '30101810400000000225'), ('0000000002', '30101810100000000001')");
        // The CS-1 row holds the 1 and the 2 that the modes tab test expects as the decoded cell
        // and the stoppage reason field; the CS-2 row leaves those columns NULL.
        update("INSERT INTO RTGS_CS VALUES ('CS-1', 1, DATE '2024-03-01', NULL, '044525000', '0000000001', NULL, 2, 'обычный'), "
                + "('CS-2', 3, DATE '2023-01-15', NULL, '044525001', '0000000002', NULL, NULL, NULL)");
        // Both instructions belong to 0000000001, one per payee BIC, and each payee gets one
        // account in RTGS_PI_ACC, so the instructions tab is empty for 0000000002.
        update("INSERT INTO RTGS_PI VALUES ('0000000001', '044525001', 1000000, 0, 5000000, 0), ('0000000001', '044525002', NULL, 1, NULL, 1)");
        update("INSERT INTO RTGS_PI_ACC VALUES ('0000000001', '044525001', '30101810100000000001'), ('0000000001', '044525002', '30101810200000000002')");
        update("INSERT INTO UF_REQ_KEY VALUES ('OperatingModeCode', '1', 'Работа в обычном режиме')");
    }

    /**
     * Starts the form and returns its window; every test on the main form begins here.
     */
    private static Window main() throws Exception {
        start(new PRtgsCiMain());
        return window(TITLE);
    }

    /**
     * Unchecked cast of the node found by id; the caller chooses T, which must match the row type
     * the table holds.
     */
    @SuppressWarnings("unchecked")
    private static <T> TableView<T> table(Window w, String id) {
        return (TableView<T>) node(w, id);
    }

    /**
     * Selects the first RTGS_CI row with the given CUIS; when no row matches, the selection is
     * left unchanged, so the callers wait on a dependent table to confirm the change.
     */
    private static void select(Window w, String cuis) throws Exception {
        fx(() -> {
            TableView<PRtgsCi> t = table(w, "RTGS_CI");
            t.getItems().stream().filter(r -> r.getCUIS().equals(cuis)).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
    }

    /**
     * Selects tab index i in the first tab pane found; in the tests, 1 brings up the RTGS_CS table
     * and 3 the RTGS_PI table.
     */
    private static void tab(Window w, int i) throws Exception {
        fx(() -> {
            ((TabPane) w.getScene().getRoot().lookup(".tab-pane")).getSelectionModel().select(i);
            return null;
        });
    }

    /**
     * Waits until the column read from the named table with value equals expected; expected is a
     * list given in the table's row order.
     */
    private static <T> void awaitRows(Window w, String table, java.util.function.Function<T, Object> value, List<?> expected) throws Exception {
        await(table + " " + expected, () -> column(PRtgsCiMainTest.<T>table(w, table), value).equals(expected));
    }

    private static String text(Window w, String id) throws Exception {
        return fx(() -> ((TextInputControl) node(w, id)).getText());
    }

    /**
     * Returns the combo box's displayed text: its Long value passed through the box's own
     * converter, which is how the coded values turn into names.
     */
    @SuppressWarnings("unchecked")
    private static String combo(Window w, String id) throws Exception {
        return fx(() -> {
            ComboBox<Long> c = (ComboBox<Long>) node(w, id);
            return c.getConverter().toString(c.getValue());
        });
    }

    /**
     * Returns the value of the first selected JInvRadioButton in the window, or null when none is
     * selected.
     */
    private static String radio(Window w) throws Exception {
        return fx(() -> w.getScene().getRoot().lookupAll("JInvRadioButton").stream().map(n -> (JInvRadioButton) n)
                .filter(JInvRadioButton::isSelected).map(JInvRadioButton::getValue).findFirst().orElse(null));
    }

    /** The text a tooltip shows when it opens. */
    private static String tooltip(Tooltip t) {
        // Runs the onShowing handler with a null event before reading the text, so the text
        // checked is the one present after showing handling.
        t.getOnShowing().handle(null);
        return t.getText();
    }

    /**
     * The first participant is current when the form opens, so its card and account show before
     * any selection; selecting the second participant must redecode every card field and reload
     * the accounts.
     */
    @Test void showsTheParticipantsCardDecodedAndFollowsTheCurrentRow() throws Exception {
        Window w = main();
        awaitRows(w, "RTGS_CI", PRtgsCi::getCUIS, List.of("0000000001", "0000000002"));
        assertEquals("Прямой участник", combo(w, "IMEMBERTYPE"));
        assertEquals("Исполняются в БЭСП", combo(w, "IEXECPAYEEPAYTS"));
        assertEquals("1", radio(w));
        assertEquals("01.03.2024", text(w, "DREGISTRATIONDATE"));
        awaitRows(w, "RTGS_ACC", PRtgsAcc::getCACC, List.of("30101810400000000225"));

        select(w, "0000000002");
        assertEquals("Ассоциированный участник", combo(w, "IMEMBERTYPE"));
        assertEquals("Приостановление участия", combo(w, "ISTOPPAGEMODE"));
        assertEquals("2", radio(w));
        assertEquals("15.01.2023", text(w, "DREGISTRATIONDATE"));
        awaitRows(w, "RTGS_ACC", PRtgsAcc::getCACC, List.of("30101810100000000001"));

        // the card only shows: what the user picks goes back to the row's value
        fx(() -> {
            ((ComboBox<Long>) node(w, "IMEMBERTYPE")).setValue(3L);
            // Fires the radio button whose value is 1, as a click would.
            w.getScene().getRoot().lookupAll("JInvRadioButton").stream().map(n -> (JInvRadioButton) n)
                    .filter(r -> r.getValue().equals("1")).findFirst().orElseThrow().fire();
            return null;
        });
        // Member type 3 and mode 1 were picked above, yet the current row's type 2 and mode 2 must
        // be shown.
        assertEquals("Ассоциированный участник", combo(w, "IMEMBERTYPE"));
        assertEquals("2", radio(w));
    }

    /**
     * The modes tab is brought up before its rows are awaited; the instructions tab is brought up
     * while 0000000002 is current, so it is seen empty first and then filled once 0000000001 is
     * selected.
     */
    @Test void theModesAndInstructionsTabsQueryWhileTheyShowWithDecodedTooltips() throws Exception {
        Window w = main();
        tab(w, 1);
        awaitRows(w, "RTGS_CS", PRtgsCs::getCUNIQUENUM, List.of("CS-1"));
        assertEquals("2", text(w, "RTGS_CS$ISTOPPAGEREASON"));
        assertEquals("По решению Банка России", fx(() -> tooltip(((TextField) node(w, "RTGS_CS$ISTOPPAGEREASON")).getTooltip())));
        // Looks through the rendered cells for one showing 1 that carries a tooltip and decodes
        // it; the tooltip filter skips other cells that also show 1.
        String decoded = await("mode cell", () -> node(w, "RTGS_CS").lookupAll(".table-cell").stream()
                .filter(n -> n instanceof TableCell && "1".equals(((TableCell<?, ?>) n).getText()) && ((TableCell<?, ?>) n).getTooltip() != null)
                .map(n -> tooltip(((TableCell<?, ?>) n).getTooltip())).findFirst().orElse(null));
        assertEquals("Работа в обычном режиме", decoded);

        select(w, "0000000002");
        awaitRows(w, "RTGS_CS", PRtgsCs::getCUNIQUENUM, List.of("CS-2"));

        tab(w, 3);
        awaitRows(w, "RTGS_PI", PRtgsPi::getCPAYEEBIC, List.of());
        select(w, "0000000001");
        awaitRows(w, "RTGS_PI", PRtgsPi::getCPAYEEBIC, List.of("044525001", "044525002"));
        // Selecting the second instruction, payee 044525002, must load only that payee's account.
        fx(() -> {
            TableView<PRtgsPi> pi = table(w, "RTGS_PI");
            pi.getSelectionModel().select(1);
            return null;
        });
        awaitRows(w, "RTGS_PI_ACC", PRtgsPiAcc::getCPAYEEACC, List.of("30101810200000000002"));
    }

    /**
     * Changes the database behind the open form, then fires the REFRESH action of every JInvTable;
     * both the accounts and the participants tables must show the new data.
     */
    @Test void eachTableRefreshes() throws Exception {
        Window w = main();
        awaitRows(w, "RTGS_ACC", PRtgsAcc::getCACC, List.of("30101810400000000225"));
        update("INSERT INTO RTGS_ACC VALUES ('0000000001', '30101810900000000999')");
        update("UPDATE RTGS_CI SET CNAME = 'ПАО БАНК ПЕРВЫЙ (новое)' WHERE CUIS = '0000000001'");
        fx(() -> {
            for (Node t : w.getScene().getRoot().lookupAll("JInvTable"))
                ((JInvTable<?>) t).getAction(ActionTypeEnum.REFRESH).handle(null);
            return null;
        });
        awaitRows(w, "RTGS_ACC", PRtgsAcc::getCACC, List.of("30101810400000000225", "30101810900000000999"));
        awaitRows(w, "RTGS_CI", PRtgsCi::getCNAME, List.of("ПАО БАНК ПЕРВЫЙ (новое)", "АО БАНК ВТОРОЙ"));
    }

    @Test void theChoiceListReturnsTheParticipantChosen() throws Exception {
        start(new PRtgsCiMain());
        PRtgsCiLov lov = new PRtgsCiLov();
        CompletableFuture<Boolean> chosen = new CompletableFuture<>();
        // The choice list opens with 0000000002 as its search text, so only that row shows;
        // clearing the search must bring back both rows.
        later(() -> lov.showChoiceList(new ViewContext(null), "0000000002", (ok, l) -> chosen.complete(ok)));
        Window c = await("choice form", () -> Window.getWindows().stream()
                .filter(x -> x.getScene() != null && x.getScene().getRoot().lookup("#LOV_SEARCH") != null).findFirst().orElse(null));
        awaitRows(c, "RTGS_CI", PRtgsCi::getCUIS, List.of("0000000002"));

        fx(() -> {
            ((TextInputControl) c.getScene().getRoot().lookup("#LOV_SEARCH")).setText("");
            return null;
        });
        awaitRows(c, "RTGS_CI", PRtgsCi::getCUIS, List.of("0000000001", "0000000002"));
        select(c, "0000000001");
        // OK on the selected row must complete the callback with true and set both the LOV's value
        // and its entity to that participant.
        pressDialog(c, true);
        assertEquals(true, chosen.get(10, TimeUnit.SECONDS));
        assertEquals("0000000001", lov.getValue());
        assertEquals("ПАО БАНК ПЕРВЫЙ", lov.getEntityValue().getCNAME());

        // A second LOV opened with empty text and cancelled must report false and keep a null
        // value; the window filter excludes c and needs isShowing, so the first choice form is not
        // picked again.
        CompletableFuture<Boolean> cancelled = new CompletableFuture<>();
        PRtgsCiLov other = new PRtgsCiLov();
        later(() -> other.showChoiceList(new ViewContext(null), "", (ok, l) -> cancelled.complete(ok)));
        Window d = await("choice form", () -> Window.getWindows().stream()
                .filter(x -> x != c && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#LOV_SEARCH") != null).findFirst().orElse(null));
        pressDialog(d, false);
        assertEquals(false, cancelled.get(10, TimeUnit.SECONDS));
        assertNull(other.getValue());
    }
}
