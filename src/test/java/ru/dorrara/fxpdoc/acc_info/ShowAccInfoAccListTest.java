/*
 * Drives the account information form down two paths: picking an account with F9 from the list
 * window, and typing an account the list lacks. Each test calls open(), which inserts the test
 * account, starts the form without waiting and clears ACC_CUR. The picked or typed value is then
 * the only account the form acts on. clear() deletes ACC after each test because the insert in
 * open() is a plain INSERT that a leftover row would make fail.
 */
package ru.dorrara.fxpdoc.acc_info;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.event.Event;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.get_acc_lov.PAbstractXAcc;

/**
 * The account information's account picked from the list of the branch's accounts in its currency
 * (PXAccLov), which shows that account; a typed account the list lacks is refused.
 */
class ShowAccInfoAccListTest extends FxTest {

    /**
     * Inserted by open() and deleted by clear(); the pick test finds its row in the list by this
     * number.
     */
    private static final String ACC = "40817810000009000021";

    @AfterEach void clear() throws Exception {
        update("DELETE FROM XACC WHERE CACCACC = ?", ACC);
    }

    private static Window open() throws Exception {
        // the account the program starts with
        update("INSERT IGNORE INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', '40702810900000002138', 'RUR', 'ООО Ромашка')");
        // Unlike the INSERT IGNORE above, this fails if ACC is already there, so it relies on
        // clear() having removed it.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, IACCBS2, CACCAP, CACCNAME) VALUES ('1', ?, 'RUR', 40817, 'П', 'test: Иванов')", ACC);
        // not waited for: the form opens as a dialog that waits for the user
        later(() -> {
            try { new PAccInfoMain().start(new Stage()); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        // The form is found by its title, since start ran without being waited for.
        Window w = window("Информация о счете");
        fx(() -> {
            w.requestFocus();
            ((TextInputControl) node(w, "ACC_CUR")).requestFocus();
            ((TextInputControl) node(w, "ACC_CUR")).setText("");
            return null;
        });
        return w;
    }

    @SuppressWarnings("unchecked")
    @Test void anAccountIsPickedFromTheList() throws Exception {
        Window w = open();
        // F9 goes to ACC_CUR as a KEY_PRESSED event through later, because the list it opens waits
        // for the user and a waited call would block here.
        later(() -> Event.fireEvent(node(w, "ACC_CUR"), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F9, false, false, false, false)));
        // The list is told from other windows by holding a node with id tbV_ACC_ONLINE; await
        // retries until such a window is showing.
        Window list = await("account list", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#tbV_ACC_ONLINE") != null).findFirst().orElse(null));
        TableView<PAbstractXAcc> t = (TableView<PAbstractXAcc>) node(list, "tbV_ACC_ONLINE");
        // Rows load after the window shows, so the test waits for ACC to be among them before
        // selecting it.
        await("accounts listed", () -> t.getItems().stream().anyMatch(a -> a.getCACCACC().equals(ACC)));
        fx(() -> {
            t.getItems().stream().filter(a -> a.getCACCACC().equals(ACC)).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        pressDialog(list, true);
        // The short type text, expected from the IACCBS2 and CACCAP inserted in open(), is the
        // sign that the picked account reached the form; only then is ACC_CUR read.
        await("account shown", () -> "40817 Пассивный".equals(((TextInputControl) node(w, "ACCOUNT_SHORT_TYPE")).getText()));
        assertEquals(ACC, fx(() -> ((TextInputControl) node(w, "ACC_CUR")).getText()));
    }

    @Test void aTypedAccountTheListLacksIsRefused() throws Exception {
        Window w = open();
        fx(() -> {
            ((TextInputControl) node(w, "ACC_CUR")).setText("40817810000009999999");
            return null;
        });
        // leaving the field checks it
        later(() -> node(w, "POSDATE").requestFocus());
        // The refusal is checked only by a dialog whose text contains the typed number appearing
        // and being closed with OK.
        press(dialog("40817810000009999999"), ButtonType.OK);
    }
}
