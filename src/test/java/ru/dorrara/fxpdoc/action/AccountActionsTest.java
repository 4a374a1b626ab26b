/*
 * Runs account actions from two forms against rows inserted straight into the database. The order
 * tests type ACC into CTRNACCD, move focus on to CTRNPURP, and then press toolbar buttons found by
 * their tooltip. The deferred payment test fires a context submenu item, saves a customer
 * attribute in the window it opens, and checks the saved row by query. clear() runs both before
 * and after each test, so a failed run's leftovers cannot break the inserts. Every row the tests
 * write is keyed by ACC or by 994101 or 994102, which clear() deletes.
 */
package ru.dorrara.fxpdoc.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fxacc.gab.PGab;
import ru.dorrara.fxcus.catr_val.PCusAtr;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.dp_doc.PDpXdoc;
import ru.dorrara.fxpdoc.dp_doc.PDpXdocMain;
import ru.dorrara.fxpdoc.inb_c_i.PTrnMain;

/** The account actions of an order's toolbar (AbstractAccountActionHelper in inb_c_i.PTrnMain): the information on the account typed, its statement for the order's day; of a deferred payment's context menu (dp_doc): its customer's attributes. */
class AccountActionsTest extends FxTest {

    /**
     * Shared by all three tests; each inserts its own XACC row for it.
     */
    private static final String ACC = "40702810500009940001";

    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM XACC WHERE CACCACC = ?", ACC);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", ACC);
        update("DELETE FROM TRN WHERE ITRNNUM BETWEEN 994101 AND 994102");
        update("DELETE FROM DP_XDOC WHERE ID = 994101");
        update("DELETE FROM CUS_ATR_VAL WHERE ICUSNUM = 994101");
        update("DELETE FROM CUS_ATR WHERE IATR = 994101");
    }

    /**
     * Fires the first button whose tooltip text equals the given one. It goes through later so
     * that a window the action opens does not block the caller; orElseThrow throws when no such
     * button exists.
     */
    static void click(Window w, String tooltip) {
        later(() -> w.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> ((Button) n).getTooltip() != null && tooltip.equals(((Button) n).getTooltip().getText()))
                .map(n -> (Button) n).findFirst().orElseThrow().fire());
    }

    /** The user types the account and leaves the field. */
    private static void account(Window w) throws Exception {
        // Focus enters CTRNACCD before the text is set and then moves to CTRNPURP, so the field is
        // left the way a user tabbing out leaves it.
        fx(() -> {
            w.requestFocus();
            node(w, "CTRNACCD").requestFocus();
            ((TextInputControl) node(w, "CTRNACCD")).setText(ACC);
            node(w, "CTRNPURP").requestFocus();
            return null;
        });
    }

    @Test void theTypedAccountsInformationIsShown() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', ?, 'RUR', 'О', 'test: ООО Ромашка')", ACC);
        // The rest row is dated yesterday with 1000, the value later awaited in
        // ACC_ACCESSIBLE_REST.
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", ACC);
        start(new PTrnMain());
        Window w = window("Специальный мемориальный ордер");
        // with no account typed the action does nothing
        click(w, "Информация о счете");
        // With nothing to await when the action does nothing, a fixed half second passes before
        // checking that the order is still the only showing window.
        Thread.sleep(500);
        assertEquals(1L, (long) fx(() -> Window.getWindows().stream().filter(Window::isShowing).count()));
        account(w);
        click(w, "Информация о счете");
        // The information window is any window other than the order whose scene has an ACC_CUR
        // node.
        Window info = await("the account's information", () -> Window.getWindows().stream()
                .filter(x -> x != w && x.getScene() != null && x.getScene().getRoot().lookup("#ACC_CUR") != null).findFirst().orElse(null));
        assertEquals("Информация о счете", fx(() -> ((Stage) info).getTitle()));
        assertEquals(List.of(ACC, "RUR"), fx(() -> List.of(((TextInputControl) node(info, "ACC_CUR")).getText(), ((TextInputControl) node(info, "ACC_CUR_CUR")).getText())));
        // getValue may still be null while loading, so null counts as zero and the await keeps
        // retrying; compareTo also accepts 1000 at another scale, such as 1000.00.
        await("its rest", () -> new BigDecimal("1000").compareTo(Objects.requireNonNullElse(((JInvMoneyField) node(info, "ACC_ACCESSIBLE_REST")).getValue(), BigDecimal.ZERO)) == 0);
    }

    @SuppressWarnings("unchecked")
    @Test void theTypedAccountsStatementForTheDayIsShown() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', ?, 'RUR', 'О', 'test: ООО Ромашка')", ACC);
        // one entry today, one yesterday
        for (int i = 0; i < 2; i++)
            update("INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, CTRNPURP) VALUES "
                    + "(?, 0, '1', CURDATE () - INTERVAL ? DAY, 3, ?, 'RUR', '30102810000000000001', 'RUR', 150, ?)", 994101 + i, i, ACC, "test: выписка " + i);
        start(new PTrnMain());
        Window w = window("Специальный мемориальный ордер");
        account(w);
        click(w, "Выписка по счету");
        Window gab = await("the statement", () -> Window.getWindows().stream()
                .filter(x -> x != w && x.getScene() != null && x.getScene().getRoot().lookup("#TRN") != null).findFirst().orElse(null));
        TableView<PGab> t = (TableView<PGab>) node(gab, "TRN");
        await("today's entry", () -> !t.getItems().isEmpty());
        // Only numbers above 994100 are compared, so other entries in the statement are ignored;
        // just 994101, today's entry, is expected.
        assertEquals(List.of(994101L), fx(() -> t.getItems().stream().map(PGab::getITRNNUM).filter(n -> n > 994100).toList()));
    }

    @SuppressWarnings("unchecked")
    @Test void thePayersCustomerGetsAnAttributeFromADeferredPayment() throws Exception {
        // IACCCUS links the account to customer 994101, the number in the attributes window's
        // title and the ICUSNUM of the saved value.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME, IACCCUS) VALUES ('1', ?, 'RUR', 'О', 'test: ООО Ромашка', 994101)", ACC);
        update("INSERT INTO CUS_ATR (IATR, CNAME) VALUES (994101, 'test: признак')");
        update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) "
                + "VALUES (994101, 1, 1, 1, 100, 'RUR', ?, 'RUR', '1', 'test: отложенный')", ACC);
        start(new PDpXdocMain());
        Window w = window("Отложенные платежи");
        TableView<PDpXdoc> t = (TableView<PDpXdoc>) node(w, "DP_XDOC");
        // The table fills after the window shows, so the row is awaited; Long.valueOf(...).equals
        // tolerates a null ID.
        PDpXdoc d = await("the payment", () -> t.getItems().stream().filter(x -> Long.valueOf(994101).equals(x.getID())).findFirst().orElse(null));
        later(() -> {
            t.getSelectionModel().select(d);
            // Only Menu entries of the context menu are searched, their items flattened, so the
            // item is found inside a submenu.
            t.getContextMenu().getItems().stream().filter(i -> i instanceof Menu).flatMap(i -> ((Menu) i).getItems().stream())
                    .filter(i -> "Атрибуты клиента".equals(i.getText())).findFirst().orElseThrow().fire();
        });
        Window a = window("Атрибуты клиента 994101");
        TableView<PCusAtr> atr = (TableView<PCusAtr>) node(a, "CUS_ATR");
        PCusAtr r = await("the attribute", () -> atr.getItems().stream().filter(x -> x.getIATR().longValue() == 994101).findFirst().orElse(null));
        fx(() -> { atr.getSelectionModel().select(r); ((TextInputControl) node(a, "CVALUE")).setText("test: да"); return null; });
        later(() -> ((Button) node(a, "SAVE")).fire());
        // Returns null while no row exists, so await keeps polling; the checked SQL exception is
        // rethrown unchecked because the lambda cannot throw it.
        await("saved", () -> { try { return query("SELECT CVALUE FROM CUS_ATR_VAL WHERE ICUSNUM = 994101 AND IATR = 994101").isEmpty() ? null : 1; } catch (Exception ex) { throw new IllegalStateException(ex); } });
        // Exactly one saved value, the typed one, is expected for the customer.
        assertEquals(List.of(List.of("test: да")), query("SELECT CVALUE FROM CUS_ATR_VAL WHERE ICUSNUM = 994101"));
    }
}
