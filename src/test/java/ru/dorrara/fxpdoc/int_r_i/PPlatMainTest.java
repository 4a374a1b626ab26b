package ru.dorrara.fxpdoc.int_r_i;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/**
 * Payment orders: registered into the operations or card file 2 from the accounts, sum and purpose
 * typed, refused without a sum, and confirmed by post-control when typed again.
 */
class PPlatMainTest extends FxTest {

    private static final String PAYER = "40702810500009000014", RECIP = "40702810800009000021";

    @BeforeEach void accounts() throws Exception {
        clear();
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: ООО Лютик'), ('1', ?, 'RUR', 'test: ООО Ромашка')", PAYER, RECIP);
        // 1000 on the payer's account yesterday
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", PAYER);
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", PAYER, RECIP);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", PAYER);
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", PAYER);
        update("DELETE FROM XTRC WHERE CTRCACCD = ?", PAYER);
        update("DELETE FROM DP_XDOC WHERE CPAYERACC = ?", PAYER);
        update("DELETE FROM DP_XDOC WHERE ID = 990011");
        update("DELETE FROM LDN_T WHERE ILDNDOC = 9017");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'IDOC_REG.SAVE_RECIPIENT'");
    }

    /** Opens the editor by the start method and types an order of 150.00 (sum as given) from PAYER to RECIP. */
    private static Window order(boolean control, BigDecimal sum) throws Exception {
        // the program's main window is the register (modal, so not waited for); post-control opens beside it
        later(() -> {
            try {
                new PPlatMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Регистрация платежного документа");
        if (control) {
            later(() -> PPlatMain.showEditPlatControl(new ViewContext(null), null, Map.of()));
            w = window("Последконтроль платежного документа");
        }
        Window f = w;
        EditPlatController c = form(f);
        fx(() -> {
            Controls.setValue(c.scrollController.Debet.ACC, PAYER);
            Controls.setValue(c.scrollController.Credit.ACC, RECIP);
            Controls.setValue(c.scrollController.MTRNSUM, sum);
            Controls.setValue(c.scrollController.CTRNPURP, "test: оплата по счету 5");
            Controls.setValue(c.ITRNDOCNUM, 9017L);
            return null;
        });
        return w;
    }

    private static EditPlatController form(Window w) {
        return (EditPlatController) ((BorderPane) w.getScene().getRoot()).getCenter().getProperties().get(JInvFXFormController.class);
    }

    private static void press(Window w, String button) {
        later(() -> ((Button) node(w, button)).fire());
    }

    @Test void registersAnOrderIntoTheOperationsAndTheLastDocuments() throws Exception {
        Window w = order(false, new BigDecimal("150.00"));
        press(w, "btOK");
        String msg = dialog("зарегистрирован").getContentText();
        List<List<Object>> r = query("SELECT ITRNNUM, ITRNTYPE, CTRNACCC, MTRNSUM, CTRNPURP, ITRNDOCNUM FROM V_XPDOC WHERE CTRNACCD = ?", PAYER);
        assertEquals(1, r.size());
        assertEquals(List.of(1, RECIP, 0, "test: оплата по счету 5", 9017),
                List.of(((Number) r.get(0).get(1)).intValue(), r.get(0).get(2), new BigDecimal("150.00").compareTo((BigDecimal) r.get(0).get(3)),
                        r.get(0).get(4), ((Number) r.get(0).get(5)).intValue()));
        assertTrue(msg.endsWith("операция " + r.get(0).get(0)), msg);
        assertEquals(List.of(List.of("TRN_" + r.get(0).get(0))), query("SELECT CLDNPLACE FROM LDN_T WHERE ILDNDOC = 9017"));
        // the form stays open for the next order; its list of last documents shows this one, until cleared
        press(dialog("зарегистрирован"), ButtonType.OK);
        JInvTable<PLdn> ldn = node(w, "LDN");
        await("last documents", () -> ldn.getItems().stream().anyMatch(d -> ("TRN_" + r.get(0).get(0)).equals(d.getCLDNPLACE())));
        later(() -> ldn.getAction(ActionFactory.ActionTypeEnum.CLEAR).handle(new ActionEvent()));
        press(dialog("Очистить список"), ButtonType.YES);
        await("list cleared", () -> ldn.getItems().isEmpty());
        assertEquals(List.of(), query("SELECT 1 FROM LDN_T WHERE ILDNDOC = 9017"));
    }

    @Test void showsTheDeferredPaymentsOfTheDebitAccount() throws Exception {
        update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) "
                + "VALUES (990011, 1, 11, 1, 70, 'RUR', ?, 'RUR', '1', 'test: отложен по счету')", PAYER);
        Window w = order(false, new BigDecimal("150.00"));
        // leaving the debit account checks it; the balance panel follows it once its balance is known
        EditPlatController c = form(w);
        fx(() -> {
            c.getValidMan().validateControl(c.scrollController.Debet.ACC);
            return null;
        });
        await("balance", () -> {
            Object v = Controls.getValue((Object) node(w, "ACCESSIBLE_REST"));
            return v != null && new BigDecimal("1000").compareTo((BigDecimal) v) == 0;
        });
        later(() -> w.getScene().getRoot().lookupAll(".tool-bar").stream().flatMap(t -> ((ToolBar) t).getItems().stream())
                .filter(b -> b instanceof Button && ((Button) b).getTooltip() != null && ((Button) b).getTooltip().getText().startsWith("Отложенные платежи по счету"))
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        Window l = await("list of the account", () -> Window.getWindows().stream().filter(x -> x instanceof Stage && x.isShowing()
                && ("Отложенные платежи по счету " + PAYER + "/RUR").equals(((Stage) x).getTitle())).findFirst().orElse(null));
        TableView<?> t = node(l, "DP_XDOC");
        await("the account's payments", () -> t.getItems().size() == 1);
    }

    @Test void addsTheVatToThePurpose() throws Exception {
        Window w = order(false, new BigDecimal("1100.00"));
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(b -> "НДС...".equals(((Button) b).getText()))
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        Window v = await("VAT form", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#TAXPERC") != null).findFirst().orElse(null));
        press(v, "perc10");
        pressDialog(v, true);
        EditPlatController c = form(w);
        assertEquals("test: оплата по счету 5 В т.ч. НДС (10%) 100=", await("purpose", () -> {
            String t = c.scrollController.CTRNPURP.getText();
            return t.contains("НДС") ? t : null;
        }));
        assertEquals(0, new BigDecimal("1100").compareTo(fx(() -> c.scrollController.MTRNSUM.getValue())));
    }

    @SuppressWarnings("unchecked")
    @Test void savesTheRegistrationSettings() throws Exception {
        Window w = order(false, null);
        press(w, "SETTINGS");
        Window o = await("settings", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#SAVE_RECIPIENT") != null).findFirst().orElse(null));
        fx(() -> {
            ((ComboBox<String>) node(o, "SAVE_RECIPIENT")).setValue("ASK");
            return null;
        });
        pressDialog(o, true);
        await("saved", () -> {
            try {
                return query("SELECT 1 FROM PREF_VAL WHERE CPREFNAME = 'IDOC_REG.SAVE_RECIPIENT' AND CPREFVALUE = 'ASK'").size() == 1;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    @Test void registersAnOrderIntoCardFile2() throws Exception {
        Window w = order(false, new BigDecimal("150.00"));
        press(w, "TO_FILE");
        dialog("картотека 2");
        assertEquals(List.of(List.of("2", new BigDecimal("150.00"))), query("SELECT CTRCSTATE, MTRCLEFT FROM XTRC WHERE CTRCACCD = ?", PAYER));
        assertEquals(List.of(), query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", PAYER));
    }

    @Test void registersAnOrderAsADeferredPaymentWithItsParameters() throws Exception {
        Window w = order(false, new BigDecimal("150.00"));
        press(w, "TO_DP_DOC");
        press(dialog("отложенный платеж"), ButtonType.OK);
        Window p = window("Параметры отложенного платежа");
        fx(() -> {
            ((CheckBox) node(p, "CKART")).setSelected(true);
            return null;
        });
        pressDialog(p, true);
        await("parameters saved", () -> {
            try {
                return !query("SELECT 1 FROM DP_XDOC WHERE CPAYERACC = ? AND CEXEC = 'O' AND CKART = 'Y'", PAYER).isEmpty();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        assertEquals(List.of(List.of(RECIP, new BigDecimal("150.00"))), query("SELECT CRECIPACC, MSUMM FROM DP_XDOC WHERE CPAYERACC = ?", PAYER));
    }

    @Test void refusesAnOrderWithoutSum() throws Exception {
        Window w = order(false, null);
        press(w, "btOK");
        dialog("Не задана сумма документа");
        assertEquals(List.of(), query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", PAYER));
        assertTrue(fx(w::isShowing));
    }

    @Test void postControlConfirmsTheRegisteredOrder() throws Exception {
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, DTRNDOC, CREC_ACC, CTRNPURP) "
                + "VALUES (4990001, 0, '1', 1, 9017, ?, 'RUR', ?, 'RUR', 150, CURDATE (), ?, 'test: оплата по счету 5')", PAYER, RECIP, RECIP);
        Window w = order(true, new BigDecimal("150.00"));
        press(w, "btOK");
        dialog("Документ подтвержден");
        assertEquals(List.of(List.of("C")), query("SELECT CTRNSTATE2 FROM V_XPDOC WHERE ITRNNUM = 4990001 AND CTRNIDAFFIRM IS NOT NULL"));
    }
}
