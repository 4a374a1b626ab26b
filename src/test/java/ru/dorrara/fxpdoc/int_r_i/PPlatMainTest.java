/*
 * Drives the payment-order registration form end to end against the database. order() opens the
 * register, or the post-control form beside it, and sets payer, recipient, sum, purpose and
 * document number 9017 through the form's controller. The tests then press buttons, answer dialogs
 * and check rows in V_XPDOC, XTRC, DP_XDOC, LDN_T, LC, FOK, TAMPL_T and PREF_VAL. accounts calls
 * clear before seeding, and clear also runs after each test, so the seeded keys are removed on
 * both sides. The post-control tests pre-insert operations or card-file documents that match the
 * typed order, and expect the chosen one to be confirmed.
 */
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

    /**
     * Both accounts key the setup, the cleanup and almost every query: PAYER is the debit side and
     * RECIP the credit side of the typed order.
     */
    private static final String PAYER = "40702810500009000014", RECIP = "40702810800009000021";

    /**
     * Both accounts are in branch '1' and in RUR. The balance row dated yesterday is the 1000 that
     * the balance test waits for.
     */
    @BeforeEach void accounts() throws Exception {
        clear();
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: ООО Лютик'), ('1', ?, 'RUR', 'test: ООО Ромашка')", PAYER, RECIP);
        // 1000 on the payer's account yesterday
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", PAYER);
    }

    /**
     * Deletes by the payer account or by the fixed ids the tests insert. The LIKE 'test:%'
     * conditions limit the XTOP and SOP deletes to rows named as the tests name them. The PREF_VAL
     * delete removes that setting for all users.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", PAYER, RECIP);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", PAYER);
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", PAYER);
        update("DELETE FROM XTRC WHERE CTRCACCD = ?", PAYER);
        update("DELETE FROM DP_XDOC WHERE CPAYERACC = ?", PAYER);
        // DP_XDOC 990011 is deleted by id as well as by payer account.
        update("DELETE FROM DP_XDOC WHERE ID = 990011");
        // LDN_T is keyed by document number 9017, the ITRNDOCNUM that order() sets.
        update("DELETE FROM LDN_T WHERE ILDNDOC = 9017");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'IDOC_REG.SAVE_RECIPIENT'");
        update("DELETE FROM LC WHERE CVNEBALACC = '90907810000009000001'");
        update("DELETE FROM XACC WHERE CACCACC = '90907810000009000001'");
        update("DELETE FROM XTOP WHERE ITOPNUM = 2 AND CTOPNAME LIKE 'test:%'");
        update("DELETE FROM SOP WHERE ISOPID = -3 AND CSOPNAME LIKE 'test:%'");
        update("DELETE FROM XTOP WHERE ITOPNUM = 4 AND CTOPNAME LIKE 'test:%'");
        update("DELETE FROM FOG_BNKSEEK WHERE CFOGMFO8 = '044599901'");
        update("DELETE FROM FOG_CURRENT_ACC WHERE CBIC = '044599901'");
        update("DELETE FROM FOK WHERE CFOKMFO8 = '044599901'");
        update("DELETE FROM TAMPL_T WHERE CTAMPLDESCRIP = 'test: ромашке'");
        update("DELETE FROM CUS WHERE ICUSNUM = 990014");
    }

    /** Opens the editor by the start method and types an order of 150.00 (sum as given) from PAYER to RECIP. */
    private static Window order(boolean control, BigDecimal sum) throws Exception {
        // the program's main window is the register (modal, so not waited for); post-control opens beside it
        later(() -> {
            // The lambda cannot throw the checked exception that start declares, so it is rethrown
            // unchecked.
            try {
                new PPlatMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Регистрация платежного документа");
        // With control, the post-control form is opened through the static showEditPlatControl
        // with an empty parameter map. That form becomes the one filled and returned, while the
        // register stays open.
        if (control) {
            later(() -> PPlatMain.showEditPlatControl(new ViewContext(null), null, Map.of()));
            w = window("Последконтроль платежного документа");
        }
        Window f = w;
        EditPlatController c = form(f);
        // Values are set on the controls directly, with no focus or key events. Checks that run
        // when a field is left therefore do not run here; tests that need them move the focus or
        // call validateControl themselves.
        fx(() -> {
            Controls.setValue(c.scrollController.Debet.ACC, PAYER);
            Controls.setValue(c.scrollController.Credit.ACC, RECIP);
            // A null sum leaves the sum empty, which refusesAnOrderWithoutSum and
            // savesTheRegistrationSettings use.
            Controls.setValue(c.scrollController.MTRNSUM, sum);
            Controls.setValue(c.scrollController.CTRNPURP, "test: оплата по счету 5");
            Controls.setValue(c.ITRNDOCNUM, 9017L);
            return null;
        });
        return w;
    }

    /**
     * The controller is stored in the properties of the center node of the window's root
     * BorderPane, under the key JInvFXFormController.class. The cast fails if the root is not a
     * BorderPane.
     */
    private static EditPlatController form(Window w) {
        return (EditPlatController) ((BorderPane) w.getScene().getRoot()).getCenter().getProperties().get(JInvFXFormController.class);
    }

    /**
     * Fires without waiting, because the button may open a dialog that the test must answer next.
     */
    private static void press(Window w, String button) {
        later(() -> ((Button) node(w, button)).fire());
    }

    /** A1 and A10: the order registered into the operations; its last document shown (the register on it) and the list cleared. */
    @Test void registersAnOrderIntoTheOperationsAndTheLastDocuments() throws Exception {
        Window w = order(false, new BigDecimal("150.00"));
        press(w, "btOK");
        String msg = dialog("зарегистрирован").getContentText();
        List<List<Object>> r = query("SELECT ITRNNUM, ITRNTYPE, CTRNACCC, MTRNSUM, CTRNPURP, ITRNDOCNUM FROM V_XPDOC WHERE CTRNACCD = ?", PAYER);
        assertEquals(1, r.size());
        // Five fields are checked at once: type 1, the recipient, a sum compareTo of 0 (so 150.0
        // and 150.00 both pass), the purpose and document number 9017. The numbers go through
        // intValue, so the column's numeric type does not matter.
        assertEquals(List.of(1, RECIP, 0, "test: оплата по счету 5", 9017),
                List.of(((Number) r.get(0).get(1)).intValue(), r.get(0).get(2), new BigDecimal("150.00").compareTo((BigDecimal) r.get(0).get(3)),
                        r.get(0).get(4), ((Number) r.get(0).get(5)).intValue()));
        // The message ends with the new operation number: an ITRNNUM of 123 gives a text ending
        // "операция 123".
        assertTrue(msg.endsWith("операция " + r.get(0).get(0)), msg);
        // LDN_T records the place as "TRN_" plus the operation number, for example TRN_123.
        assertEquals(List.of(List.of("TRN_" + r.get(0).get(0))), query("SELECT CLDNPLACE FROM LDN_T WHERE ILDNDOC = 9017"));
        // the form stays open for the next order; its list of last documents shows this one, until cleared
        press(dialog("зарегистрирован"), ButtonType.OK);
        JInvTable<PLdn> ldn = node(w, "LDN");
        await("last documents", () -> ldn.getItems().stream().anyMatch(d -> ("TRN_" + r.get(0).get(0)).equals(d.getCLDNPLACE())));
        // its context menu shows the document where it was registered: the register on that operation
        fx(() -> {
            ldn.getSelectionModel().select(ldn.getItems().stream().filter(d -> ("TRN_" + r.get(0).get(0)).equals(d.getCLDNPLACE())).findFirst().orElseThrow());
            return null;
        });
        later(() -> ldn.getContextMenu().getItems().stream().filter(m -> "Показать документ".equals(m.getText())).findFirst().orElseThrow().fire());
        // The register window is found by a title prefix holding document number 9017 and sum 150.
        // String.valueOf turns null titles into "null", so the prefix check cannot throw.
        Window reg = await("its register", () -> Window.getWindows().stream().filter(x -> x instanceof Stage && String.valueOf(((Stage) x).getTitle()).startsWith("Документ № 9017 на сумму 150")).findFirst().orElse(null));
        JInvTable<ru.dorrara.fxpdoc.operlist.PTable> op = node(reg, "TABLE");
        // The register must show exactly one operation: the one just registered.
        await("the operation", () -> op.getItems().size() == 1 && ((Number) r.get(0).get(0)).longValue() == op.getItems().get(0).getITRNNUM());
        fx(() -> {
            ((Stage) reg).close();
            return null;
        });
        // The CLEAR action is taken from the table and run with a new ActionEvent, and its
        // confirmation is answered YES.
        later(() -> ldn.getAction(ActionFactory.ActionTypeEnum.CLEAR).handle(new ActionEvent()));
        press(dialog("Очистить список"), ButtonType.YES);
        await("list cleared", () -> ldn.getItems().isEmpty());
        // Clearing the list also removes the LDN_T row.
        assertEquals(List.of(), query("SELECT 1 FROM LDN_T WHERE ILDNDOC = 9017"));
    }

    /** A user of two branches: the payer's account list offers every branch's accounts (ALLOW_ALL_ACC), the other branch's too. */
    @Test void thePayersAccountListOffersEveryBranchsAccounts() throws Exception {
        secondBranch();
        // The payer account is moved to branch '2' and given CACCPRIZN 'О'. The debit account's
        // list must still offer it.
        update("UPDATE XACC SET IDSMR = '2', CACCPRIZN = 'О' WHERE CACCACC = ?", PAYER);
        later(() -> {
            try { new PPlatMain().start(new Stage()); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        accountList(form(window("Регистрация платежного документа")).scrollController.Debet.ACC, PAYER);
    }

    @Test void fillsThePayersKppFromTheAccountsCustomer() throws Exception {
        // Customer 990014 carries KPP 770101001 and is linked to the payer account through
        // IACCCUS.
        update("INSERT INTO CUS (ICUSNUM, CCUSNAME, CCUSNUMNAL, CCUSKPP) VALUES (990014, 'test: ООО Лютик', '7701000014', '770101001')");
        update("UPDATE XACC SET IACCCUS = 990014 WHERE CACCACC = ?", PAYER);
        EditPlatController c = form(order(false, new BigDecimal("150.00")));
        // the payer's account checked as the user leaves it
        fx(() -> { c.scrollController.Debet.ACC.requestFocus(); c.scrollController.Credit.ACC.requestFocus(); return null; });
        await("the payer's KPP", () -> "770101001".equals(c.scrollController.Debet.KPP.getValue()));
    }

    /** A11: the balance panel follows the debit account; its deferred payments (Alt+3) and its card file 1 (Alt+1) listed. */
    @Test void showsTheDeferredPaymentsOfTheDebitAccount() throws Exception {
        // One deferred payment of 70 on the payer account. The list opened later must show exactly
        // this one.
        update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) "
                + "VALUES (990011, 1, 11, 1, 70, 'RUR', ?, 'RUR', '1', 'test: отложен по счету')", PAYER);
        Window w = order(false, new BigDecimal("150.00"));
        // leaving the debit account checks it; the balance panel follows it once its balance is known
        EditPlatController c = form(w);
        fx(() -> {
            // Runs the check that leaving the debit field would run, because order() set the
            // account without any focus change.
            c.getValidMan().validateControl(c.scrollController.Debet.ACC);
            return null;
        });
        // 1000 is yesterday's rest from accounts. Nothing is held and no limit is seeded here, so
        // nothing is added or subtracted.
        await("balance", () -> {
            Object v = Controls.getValue((Object) node(w, "ACCESSIBLE_REST"));
            return v != null && new BigDecimal("1000").compareTo((BigDecimal) v) == 0;
        });
        // Toolbar buttons are found by tooltip prefix, because the tooltip text goes on after the
        // matched words.
        later(() -> w.getScene().getRoot().lookupAll(".tool-bar").stream().flatMap(t -> ((ToolBar) t).getItems().stream())
                .filter(b -> b instanceof Button && ((Button) b).getTooltip() != null && ((Button) b).getTooltip().getText().startsWith("Отложенные платежи по счету"))
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        // The title must match exactly: the text, the payer account, then "/RUR".
        Window l = await("list of the account", () -> Window.getWindows().stream().filter(x -> x instanceof Stage && x.isShowing()
                && ("Отложенные платежи по счету " + PAYER + "/RUR").equals(((Stage) x).getTitle())).findFirst().orElse(null));
        TableView<?> t = node(l, "DP_XDOC");
        await("the account's payments", () -> t.getItems().size() == 1);
        // and its card file 1 (Alt+1): the document waiting there
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, MTRCLEFT, MTRCSUM, ITRCTYPE, CTRCPURP) "
                + "VALUES (990021, 0, ?, 'RUR', '1', '1', 70, 70, 1, 'test: в картотеке')", PAYER);
        // The card-file document (state '1', 70 left) is inserted only now, after the deferred
        // list has opened, so it is shown only in the card file.
        later(() -> w.getScene().getRoot().lookupAll(".tool-bar").stream().flatMap(b -> ((ToolBar) b).getItems().stream())
                .filter(b -> b instanceof Button && ((Button) b).getTooltip() != null && ((Button) b).getTooltip().getText().startsWith("Картотека 1 по счету"))
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        // The x != l condition is needed because the deferred list's title also ends with "по
        // счету PAYER/RUR".
        Window f = await("card file 1 of the account", () -> Window.getWindows().stream().filter(x -> x instanceof Stage && x.isShowing()
                && String.valueOf(((Stage) x).getTitle()).endsWith("по счету " + PAYER + "/RUR") && x != l).findFirst().orElse(null));
        JInvTable<ru.dorrara.fxpdoc.document.PXTrc> c1 = node(f, "XTRC");
        await("its document", () -> c1.getItems().size() == 1 && c1.getItems().get(0).getITRCNUM() == 990021L);
    }

    /**
     * With 1100 including 10% VAT, the tax is 1100 × 10 / 110 = 100. It is appended to the purpose
     * as "В т.ч. НДС (10%) 100=", and the sum stays 1100.
     */
    @Test void addsTheVatToThePurpose() throws Exception {
        Window w = order(false, new BigDecimal("1100.00"));
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(b -> "НДС...".equals(((Button) b).getText()))
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
        Window v = await("VAT form", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#TAXPERC") != null).findFirst().orElse(null));
        press(v, "perc10");
        pressDialog(v, true);
        EditPlatController c = form(w);
        // The supplier returns null until the purpose contains the VAT text, then returns the
        // whole purpose for comparison.
        assertEquals("test: оплата по счету 5 В т.ч. НДС (10%) 100=", await("purpose", () -> {
            String t = c.scrollController.CTRNPURP.getText();
            return t.contains("НДС") ? t : null;
        }));
        assertEquals(0, new BigDecimal("1100").compareTo(fx(() -> c.scrollController.MTRNSUM.getValue())));
    }

    @SuppressWarnings("unchecked")
    @Test void savesTheRegistrationSettings() throws Exception {
        // No sum is needed, because only the settings are saved here.
        Window w = order(false, null);
        press(w, "SETTINGS");
        Window o = await("settings", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#SAVE_RECIPIENT") != null).findFirst().orElse(null));
        fx(() -> {
            ((ComboBox<String>) node(o, "SAVE_RECIPIENT")).setValue("ASK");
            return null;
        });
        pressDialog(o, true);
        // query throws checked exceptions, which the await supplier cannot throw, so they are
        // rethrown unchecked. The same pattern recurs below.
        await("saved", () -> {
            try {
                // The query does not restrict by user, so any user's row with value ASK satisfies
                // it.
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
        // TO_FILE writes the order into XTRC with state '2' and the whole 150 left, and writes no
        // operation.
        assertEquals(List.of(List.of("2", new BigDecimal("150.00"))), query("SELECT CTRCSTATE, MTRCLEFT FROM XTRC WHERE CTRCACCD = ?", PAYER));
        assertEquals(List.of(), query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", PAYER));
    }

    @Test void registersAnOrderWithTheTaxFlagIntoCardFile2() throws Exception {
        Window w = order(false, new BigDecimal("150.00"));
        // the user ticks the tax flag with Space
        tick(fx(() -> node(w, "CNALFLAG")));
        press(w, "TO_FILE");
        dialog("картотека 2");
        // A ticked tax flag is stored in XTRC as '1'.
        assertEquals(List.of(List.of("1")), query("SELECT CNALFLAG FROM XTRC WHERE CTRCACCD = ?", PAYER));
    }

    @Test void registersAnOrderAsADeferredPaymentWithItsParameters() throws Exception {
        Window w = order(false, new BigDecimal("150.00"));
        // After the deferred-payment message is acknowledged, the parameters window opens, and
        // there CKART is ticked.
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
                // The saved row must have CEXEC 'O' and CKART 'Y'.
                return !query("SELECT 1 FROM DP_XDOC WHERE CPAYERACC = ? AND CEXEC = 'O' AND CKART = 'Y'", PAYER).isEmpty();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // The deferred payment also keeps the recipient and the sum of 150.
        assertEquals(List.of(List.of(RECIP, new BigDecimal("150.00"))), query("SELECT CRECIPACC, MSUMM FROM DP_XDOC WHERE CPAYERACC = ?", PAYER));
    }

    @Test void entersTheLetterOfCreditOfARegisteredOrder() throws Exception {
        // Operation type 2, operation kind -3 pointing to type 2, and an off-balance account
        // 9090781… with IACCBS2 90907. CVNEBALACC is set to that account later.
        update("INSERT INTO XTOP (ITOPNUM, CTOPNAME) VALUES (2, 'test: платежное поручение (аккредитив)')");
        update("INSERT INTO SOP (ISOPID, CSOPNAME, ISOPTOP) VALUES (-3, 'test: на аккредитив', 2)");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, IACCBS2, CACCNAME) VALUES ('1', '90907810000009000001', 'RUR', 90907, 'test: аккредитивы')");
        Window w = order(false, new BigDecimal("150.00"));
        EditPlatController c = form(w);
        // The accounts are set again after TYPE and ITRNSOP are changed, so they hold PAYER and
        // RECIP when OK is pressed.
        fx(() -> {
            Controls.setValue(c.TYPE, 2L);
            Controls.setValue(c.ITRNSOP, -3L);
            Controls.setValue(c.scrollController.Debet.ACC, PAYER);
            Controls.setValue(c.scrollController.Credit.ACC, RECIP);
            return null;
        });
        press(w, "btOK");
        // registered, the letter of credit is entered: its supplier and the off-balance account
        Window l = window("Ввод аккредитива");
        // The letter-of-credit form opens with MTOTALSUM already set to the order's 150.
        assertEquals(0, new BigDecimal("150").compareTo(fx(() -> ((ru.dorrara.fx.form.controls.JInvMoneyField) node(l, "MTOTALSUM")).getValue())));
        fx(() -> {
            Controls.setValue((Object) node(l, "CSUPPLIERMFO"), "044525225");
            Controls.setValue((Object) node(l, "CSUPPLIERACC"), "40702810400000000001");
            Controls.setValue((Object) node(l, "CVNEBALACC"), "90907810000009000001");
            return null;
        });
        pressDialog(l, true);
        await("letter of credit", () -> {
            try {
                // LC is joined to the operation by ITRNNUM, restricted to the payer's operation.
                // CACCREDACC must equal the order's recipient.
                return query("SELECT l.MTOTALSUM, l.CACCREDACC, l.CSUPPLIERACC FROM LC l JOIN V_XPDOC t ON t.ITRNNUM = l.ITRNNUM AND t.CTRNACCD = ?", PAYER)
                        .equals(List.of(List.of(new BigDecimal("150.00"), RECIP, "40702810400000000001")));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    @Test void savesTheRecipientInAnotherBank() throws Exception {
        // Seeds type 4, the bank 044599901 with its correspondent account, and SAVE_RECIPIENT =
        // ASK. The user is the current database user name before '@', upper-cased.
        update("INSERT INTO XTOP (ITOPNUM, CTOPNAME) VALUES (4, 'test: платежное поручение в другой банк')");
        update("INSERT INTO FOG_BNKSEEK (CFOGMFO8, CFOGNAME, IFOGCORACC_NEW) VALUES ('044599901', 'test: Банк', '30101810000000000901')");
        update("INSERT INTO FOG_CURRENT_ACC (CBIC, CACCOUNT, CACCOUNTCBRBIC) VALUES ('044599901', '30101810000000000901', '044525000')");
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('IDOC_REG.SAVE_RECIPIENT', UPPER (SUBSTRING_INDEX (USER (), '@', 1)), 'ASK')");
        Window w = order(false, new BigDecimal("150.00"));
        EditPlatController c = form(w);
        fx(() -> {
            Controls.setValue(c.TYPE, 4L);
            // For type 4 the payer goes into OurCor.ACC, and the recipient's bank and account go
            // into the ExtCor fields.
            Controls.setValue(c.scrollController.OurCor.ACC, PAYER);
            Controls.setValue(c.scrollController.ExtCor.MFO, "044599901");
            Controls.setValue(c.scrollController.ExtCor.CORACC, "30101810000000000901");
            Controls.setValue(c.scrollController.ExtCor.ACC, "40702810580009000031");
            Controls.setValue(c.scrollController.ExtCor.OWN, "test: ИП Сидоров");
            Controls.setValue(c.scrollController.ExtCor.INN, "770100000001");
            return null;
        });
        press(w, "btOK");
        // registered; the recipient, typed by hand, goes into the directory when asked
        press(dialog("зарегистрирован"), ButtonType.OK);
        // With the ASK setting, the save question follows the registration message. YES writes the
        // FOK row.
        press(alert("Сохранить реквизиты получателя в справочнике?"), ButtonType.YES);
        await("recipient saved", () -> {
            try {
                return query("SELECT CFOKACC, CFOKNAME FROM FOK WHERE CFOKMFO8 = '044599901'").equals(List.of(List.of("40702810580009000031", "test: ИП Сидоров")));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // The operation keeps the typed recipient account in CREC_ACC.
        assertEquals(1, query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ? AND CREC_ACC = '40702810580009000031'", PAYER).size());
    }

    /** Presses the toolbar button with the tooltip. */
    private static void tool(Window w, String tooltip) {
        // Matches the exact tooltip text among all .button nodes. If none matches, orElseThrow
        // throws inside the deferred call.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> ((Button) n).getTooltip() != null && tooltip.equals(((Button) n).getTooltip().getText()))
                .map(n -> (Button) n).findFirst().orElseThrow().fire());
    }

    @SuppressWarnings("unchecked")
    @Test void savesTheOrderAsATemplateAndLoadsItBack() throws Exception {
        Window w = order(false, new BigDecimal("150.00"));
        EditPlatController c = form(w);
        tool(w, "Сохранить шаблон");
        Window save = window("Сохранить шаблон");
        fx(() -> {
            ((javafx.scene.control.TextInputControl) node(save, "CTAMPLDESCRIP")).setText("test: ромашке");
            return null;
        });
        pressDialog(save, true);
        press(dialog("test: ромашке"), ButtonType.OK);
        // The template stores the payer, the recipient and the purpose under the name typed into
        // CTAMPLDESCRIP.
        assertEquals(List.of(List.of(PAYER, RECIP, "test: оплата по счету 5")),
                query("SELECT CTAMPLPAYACC, CTAMPLRECACC, CTAMPLPURP FROM TAMPL_T WHERE CTAMPLDESCRIP = 'test: ромашке'"));
        // a new order from the template
        fx(() -> {
            // Clearing the credit account and the purpose means the template load must restore
            // them.
            Controls.setValue(c.scrollController.Credit.ACC, null);
            Controls.setValue(c.scrollController.CTRNPURP, null);
            return null;
        });
        tool(w, "Загрузить шаблон");
        Window load = window("Загрузить шаблон");
        TableView<ru.dorrara.fxpdoc.action.PTamplBase> t = (TableView<ru.dorrara.fxpdoc.action.PTamplBase>) node(load, "TAMPL");
        // The search field is the .text-field inside #LOV_SEARCH. Firing an ActionEvent on it runs
        // the search that fills the template list.
        javafx.scene.control.TextField f = await("the search field", () -> (javafx.scene.control.TextField) load.getScene().getRoot().lookup("#LOV_SEARCH").lookup(".text-field"));
        later(() -> f.fireEvent(new ActionEvent()));
        await("the template", () -> t.getItems().stream().anyMatch(r -> "test: ромашке".equals(r.getCTAMPLDESCRIP())));
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> "test: ромашке".equals(r.getCTAMPLDESCRIP())).findFirst().orElseThrow());
            return null;
        });
        pressDialog(load, true);
        assertEquals(RECIP, await("loaded", () -> (String) Controls.getValue(c.scrollController.Credit.ACC)));
        assertEquals("test: оплата по счету 5", fx(() -> c.scrollController.CTRNPURP.getText()));
    }

    @Test void refusesAnOrderWithoutSum() throws Exception {
        Window w = order(false, null);
        press(w, "btOK");
        // The missing sum is reported, nothing reaches V_XPDOC, and the form stays open.
        dialog("Не задана сумма документа");
        assertEquals(List.of(), query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", PAYER));
        assertTrue(fx(w::isShowing));
    }

    @SuppressWarnings("unchecked")
    @Test void postControlConfirmsTheOrderChosenAmongSeveral() throws Exception {
        // Two identical operations, 4990001 and 4990002, each match the typed order: document
        // 9017, 150, the same accounts and today's date.
        for (long n : new long[] {4990001, 4990002})
            update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, DTRNDOC, CREC_ACC, CTRNPURP) "
                    + "VALUES (?, 0, '1', 1, 9017, ?, 'RUR', ?, 'RUR', 150, CURDATE (), ?, 'test: оплата по счету 5')", n, PAYER, RECIP, RECIP);
        // With two matches, post-control OK shows the list window that holds #TABLE.
        press(order(true, new BigDecimal("150.00")), "btOK");
        // both match: the controller chooses the second among them
        Window l = await("the matching operations", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#TABLE") != null).findFirst().orElse(null));
        TableView<ru.dorrara.fxpdoc.operlist.PTable> t = (TableView<ru.dorrara.fxpdoc.operlist.PTable>) node(l, "TABLE");
        await("both", () -> t.getItems().size() == 2);
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getITRNNUM() == 4990002L).findFirst().orElseThrow());
            return null;
        });
        pressDialog(l, true);
        dialog("Документ подтвержден в операциях");
        // Only the chosen 4990002 has CTRNSTATE2 'C' and an affirming id, so the result prints as
        // [[4990002]].
        assertEquals("[[4990002]]", query("SELECT ITRNNUM FROM V_XPDOC WHERE CTRNACCD = ? AND CTRNSTATE2 = 'C' AND CTRNIDAFFIRM IS NOT NULL", PAYER).toString());
    }

    /** A5, none in the operations, two in card file 2: the controller chooses the second in the card file's list; only it is affirmed. */
    @SuppressWarnings("unchecked")
    @Test void postControlConfirmsTheCardFileDocumentChosenAmongSeveral() throws Exception {
        // Two card-file 2 documents, state '2' with all 150 left, and no operation in V_XPDOC, so
        // post-control searches the card file.
        for (long n : new long[] {4990011, 4990012})
            update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, IDSMR, ITRCTYPE, ITRCDOCNUM, CTRCACCD, CTRCCUR, CTRCACCA, MTRCSUM, MTRCLEFT, DTRCDOC, CTRCSTATE, CTRCSTATENC, CTRCPURP) "
                    + "VALUES (?, 0, '1', 1, 9017, ?, 'RUR', ?, 150, 150, CURDATE (), '2', '0', 'test: оплата по счету 5')", n, PAYER, RECIP);
        press(order(true, new BigDecimal("150.00")), "btOK");
        Window l = await("the matching documents", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#XTRC") != null).findFirst().orElse(null));
        TableView<ru.dorrara.fxpdoc.document.PXTrc> t = (TableView<ru.dorrara.fxpdoc.document.PXTrc>) node(l, "XTRC");
        await("both", () -> t.getItems().size() == 2);
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getITRCNUM() == 4990012L).findFirst().orElseThrow());
            return null;
        });
        pressDialog(l, true);
        dialog("Документ подтвержден в картотеке 2");
        // Only the chosen 4990012 has DTRCAFFIRM set.
        assertEquals("[[4990012]]", query("SELECT ITRCNUM FROM XTRC WHERE CTRCACCD = ? AND DTRCAFFIRM IS NOT NULL", PAYER).toString());
    }

    @Test void postControlConfirmsTheRegisteredOrder() throws Exception {
        // A single matching operation: it is confirmed straight away, with no list shown.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, DTRNDOC, CREC_ACC, CTRNPURP) "
                + "VALUES (4990001, 0, '1', 1, 9017, ?, 'RUR', ?, 'RUR', 150, CURDATE (), ?, 'test: оплата по счету 5')", PAYER, RECIP, RECIP);
        Window w = order(true, new BigDecimal("150.00"));
        press(w, "btOK");
        dialog("Документ подтвержден");
        // Confirmation sets CTRNSTATE2 to 'C' and fills CTRNIDAFFIRM.
        assertEquals(List.of(List.of("C")), query("SELECT CTRNSTATE2 FROM V_XPDOC WHERE ITRNNUM = 4990001 AND CTRNIDAFFIRM IS NOT NULL"));
    }
}
