/*
 * Tests that a value order's sum is the total of its value rows. The test inserts an asset account
 * and a counter account and opens the registration window directly. It switches the order type to
 * the one that shows the values table and adds two rows through the row editor. After checking the
 * total, it fills in the order's other fields, registers the order and reads the sum of the TRN
 * row that debits the account.
 */
package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.nborder.PVboMain;

/** The values off the balance of a value order (control.NoBalanceValue with its row editor EditNoBalanceValue, in nborder.PVboMain). */
class NoBalanceValueTest extends FxTest {

    /**
     * ACC is the order's account and TR its counter account; both setup and cleanup use them.
     */
    static final String ACC = "91202810900000000981", TR = "99999810900000000982";

    /**
     * Runs before and after the test, removing the TRN and V_XPDOC rows of a registered order by
     * account, as well as the account rows themselves.
     */
    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM TRN WHERE CTRNACCD = ? OR CTRNACCC = ?", ACC, ACC);
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", ACC);
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", ACC, TR);
        update("DELETE FROM GAC_MF WHERE CGACACC = ?", TR);
    }

    /** Adds a row to the order's values through the row editor. */
    private static void value(Window w, String name, long quant, String sum) throws Exception {
        later(() -> ((JInvTable<?>) node(w, "valueTable")).getAction(ActionTypeEnum.CREATE).getHandler().handle(new ActionEvent()));
        // The editor is the showing window that holds a QUANT node; await returns that window once
        // the lookup is no longer null.
        Window e = await("the editor", () -> Window.getWindows().stream().filter(x -> x.isShowing() && node(x, "QUANT") != null).findFirst().orElse(null));
        fx(() -> {
            ((TextInputControl) node(e, "NAME")).setText(name);
            ((JInvLongField) node(e, "QUANT")).setValue(quant);
            ((JInvMoneyField) node(e, "MSUM")).setValue(new BigDecimal(sum));
            ((TextInputControl) node(e, "CCCY")).setText("RUR");
            return null;
        });
        pressDialog(e, true);
        // Waiting for the editor to close keeps the next call from finding this same editor again
        // by its QUANT node.
        await("closed", () -> !e.isShowing());
    }

    @Test void theOrdersSumIsItsValuesTotal() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN, CACCAP) VALUES ('1', ?, 'RUR', 'test: ценности', 'О', 'А'), ('1', ?, 'RUR', 'test: контрсчет', 'О', 'П')", ACC, TR);
        update("INSERT INTO GAC_MF (CGACACC, CGACCUR, IDSMR, IGACCAT, IGACNUM) VALUES (?, 'RUR', '1', 3, 44)", TR);
        // Starts a PVboMain subclass whose main window is the registration editor; start's checked
        // Exception is rethrown unchecked.
        later(() -> {
            try {
                new PVboMain() {
                    @Override protected void showMainWindow() {
                        PVboMain.showEditVboRegister(getPrimaryViewContext(), null, new HashMap<>());
                    }
                }.start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Внебалансовый ордер — регистрация");
        await("the first kind", () -> Long.valueOf(6).equals(((JInvLongField) node(w, "IVBOTYPE")).getValue()));
        // a receipt of values: the values' table appears
        fx(() -> {
            JInvLongField type = node(w, "IVBOTYPE");
            type.setValue(47L);
            // Validating after setValue makes the form react to the new type, as leaving the field
            // would.
            type.getController().getValidMan().validateControl(type);
            return null;
        });
        await("the values", () -> node(w, "valueTable") != null);
        value(w, "test: бланки", 10, "250");
        value(w, "test: ключи", 2, "150.50");
        // The total is the sum of the MSUM values, not quantity times sum: 250 + 150.50 = 400.50,
        // whereas 10 × 250 + 2 × 150.50 would give 2801.
        assertEquals(0, new BigDecimal("400.50").compareTo(fx(() -> ((JInvMoneyField) node(w, "MVBOSUM")).getValue())));
        fx(() -> {
            ((DatePicker) node(w, "DVBODATE")).setValue(today());
            ((JInvLongField) node(w, "IVBODOCNUM")).setValue(81L);
            ((TextInputControl) node(w, "CVBOACC")).setText(ACC);
            ((TextInputControl) node(w, "CVBOACC_TR")).setText(TR);
            ((TextInputControl) node(w, "CVBOBASE")).setText("test: прием ценностей");
            return null;
        });
        later(() -> ((Button) node(w, "btOK")).fire());
        press(alert("Ордер зарегистрирован"), ButtonType.OK);
        // The registered order's entry debits ACC with the same total.
        assertEquals(0, new BigDecimal("400.50").compareTo((BigDecimal) query("SELECT MTRNSUM FROM TRN WHERE CTRNACCD = ?", ACC).get(0).get(0)));
    }
}
