package ru.dorrara.fxpdoc.inb_c_i;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline;

/**
 * The special memorial order: its debit account picked from the list of every account
 * (GetAccLov), and the account's available balance and overdraft shown beside it
 * (AccInfoProperty).
 */
class PTrnMainTest extends FxTest {

    private static final String ACC = "40702810500009000007";

    private static final String ACC2 = "40702810500009000008";

    @AfterEach void clear() throws Exception {
        // enter() inserts both accounts; every test's rows are removed here, keyed on ACC and
        // ACC2.
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", ACC);
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", ACC, ACC2);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", ACC);
        update("DELETE FROM ACC_OVER_SUM WHERE CAOSACC = ?", ACC);
        update("DELETE FROM ACL WHERE CACC = ?", ACC);
    }

    @Test void theDebitAccountIsPickedFromTheListAndItsBalanceShown() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', ?, 'RUR', 'О', 'test: ООО Лютик')", ACC);
        // rest 1000 yesterday, 100 held, a limit of 500: 1400 may be spent, 500 of it the overdraft
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", ACC);
        update("INSERT INTO ACC_OVER_SUM (IAOSINT_ID, CAOSACC, CAOSCUR, IDSMR, MAOSSUMMA) VALUES (900007, ?, 'RUR', '1', 100)", ACC);
        update("INSERT INTO ACL (CACC, CCUR, IDSMR, DBEGIN, MRESTMAX) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 10 DAY, 500)", ACC);

        start(new PTrnMain());
        Window w = window("Специальный мемориальный ордер");
        later(() -> {
            node(w, "CTRNACCD").requestFocus();
            // F9 on the debit account field opens the list of every account; the key event is
            // fired straight at the field.
            Event.fireEvent(node(w, "CTRNACCD"), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F9, false, false, false, false));
        });
        Window list = window("Выбор счета (все счета)");
        @SuppressWarnings("unchecked")
        TableView<PVAccOnline> t = (TableView<PVAccOnline>) node(list, "tbV_ACC_ONLINE");
        // The list may fill after its window shows, so the test waits for the account before
        // selecting it.
        await("accounts listed", () -> t.getItems().stream().anyMatch(a -> a.getCACCACC().equals(ACC)));
        fx(() -> {
            t.getItems().stream().filter(a -> a.getCACCACC().equals(ACC)).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        pressDialog(list, true);
        await("account chosen", () -> ACC.equals(((TextInputControl) node(w, "CTRNACCD")).getText()));
        // OK checks the changed account first (leaving the field would, but a window under the
        // test has no focus), which gives its currency and then its balance; an order with no
        // credit account and no sum is not registered
        pressDialog(w, true);
        await("balance shown", () -> ((JInvMoneyField) node(w, "ACC_INFO$ACCESSIBLE_REST")).getValue() != null);
        // compareTo ignores scale, so 1400 equals 1400.00.
        assertEquals(0, new BigDecimal("1400").compareTo(fx(() -> ((JInvMoneyField) node(w, "ACC_INFO$ACCESSIBLE_REST")).getValue())));
        assertEquals(0, new BigDecimal("500").compareTo(fx(() -> ((JInvMoneyField) node(w, "ACC_INFO$OVERDRAFT_SUM")).getValue())));
    }

    /** Enters an order from ACC to the given account for 250.50 and presses OK; gives the form. */
    private static Window enter(String accc) throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: дебет'), ('1', ?, 'RUR', 'test: кредит')", ACC, ACC2);
        start(new PTrnMain());
        Window w = window("Специальный мемориальный ордер");
        fx(() -> {
            ((TextInputControl) node(w, "CTRNACCD")).setText(ACC);
            ((TextInputControl) node(w, "CTRNACCC")).setText(accc);
            ((JInvMoneyField) node(w, "MTRNSUM")).setValue(new BigDecimal("250.50"));
            ((TextInputControl) node(w, "CTRNPURP")).setText("test: перенос");
            return null;
        });
        pressDialog(w, true);
        return w;
    }

    @Test void theOrderIsRegistered() throws Exception {
        enter(ACC2);
        press(dialog("зарегистрирован"), ButtonType.OK);
        // List equality compares MTRNSUM with BigDecimal.equals, which also compares scale: only
        // 250.50 with two decimals passes.
        assertEquals(List.of(List.of(ACC2, new BigDecimal("250.50"), "test: перенос")),
                query("SELECT CTRNACCC, MTRNSUM, CTRNPURP FROM V_XPDOC WHERE CTRNACCD = ?", ACC));
    }

    @Test void anUnknownCreditAccountIsRefused() throws Exception {
        // This credit account is not in XACC, unlike ACC and ACC2.
        enter("40702810500009000009");
        // The dialog naming the unknown account is only waited for, not answered.
        dialog("40702810500009000009");
        assertEquals(0, query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", ACC).size());
    }

    /** «Категории и группы» opened by a click on its title: the window grows, its OK stays in view. */
    @Test void anOpenedPaneKeepsOkInView() throws Exception {
        start(new PTrnMain());
        Window w = window("Специальный мемориальный ордер");
        TitledPane cg = await("the pane", () -> (TitledPane) w.getScene().getRoot().lookupAll(".titled-pane").stream()
                .filter(p -> "Категории и группы".equals(((TitledPane) p).getText())).findFirst().orElse(null));
        click(cg.lookup(".title"));
        await("the pane opened", cg::isExpanded);
        Node ok = fx(() -> w.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> ButtonBar.getButtonData(n) == ButtonBar.ButtonData.OK_DONE).findFirst().orElseThrow());
        // A height over 100 shows the pane really opened; OK's bottom edge must lie within the
        // scene's height.
        await("OK in view with the pane open", () -> cg.getHeight() > 100 && ok.localToScene(ok.getBoundsInLocal()).getMaxY() <= w.getScene().getHeight());
    }
}
