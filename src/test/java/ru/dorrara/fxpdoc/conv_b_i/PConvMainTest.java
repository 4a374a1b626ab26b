/*
 * Drives the conversion-order forms end to end through the FX screens, database rows and the
 * alerts they bring up. Each test starts from rows(), which first runs clear() and then inserts a
 * dollar rate and two accounts, one per currency; clear() runs again after every test. Tests open
 * a form with open() or fromRegister(), fill it with key(), and then press each alert in the order
 * the form raises it, since a test stalls when it waits for an alert that never comes. Results are
 * checked by querying the tables the forms write to.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fxpdoc.FxTest;

/**
 * Conversion orders: an order (dollars sold for roubles) is registered as a transaction and then
 * passes the post-control keyed again; an order dated after the current day, and a control with
 * another sum, are refused.
 */
public class PConvMainTest extends FxTest {

    /**
     * Every row a test inserts uses these two account numbers, so clear() can find and delete them
     * by account alone.
     */
    static final String USD = "40702840900000000981", RUR = "40702810900000000982";

    /**
     * clear() runs first so the inserts below never meet rows of these accounts that a broken
     * earlier run left behind.
     */
    @BeforeEach void rows() throws Exception {
        clear();
        // the dollar's official rate: 90 roubles
        update("INSERT INTO CUR_RATE (CCUR, DRATE, MRATE, IMEASURE) VALUES ('USD', DATE '2000-01-03', 90, 1)");
        // The two ? marks are bound in order: the dollar account first, then the rouble account.
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN, CACCAP) VALUES ('1', ?, 'USD', 'test: ООО Конверт (USD)', 'О', 'П'), ('1', ?, 'RUR', 'test: ООО Конверт', 'О', 'П')", USD, RUR);
    }

    /**
     * Deletes run in order: CONV_CTRL is found through TRN, so it goes before the TRN delete.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM TAMPL_CNV_T WHERE CTAMPLDESCRIP LIKE 'test:%'");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'CONV_B_I.%'");
        update("DELETE FROM GAC_MF WHERE CGACACC = ?", RUR);
        // The subquery finds the control rows by the TRN numbers of the dollar account; once TRN
        // is emptied at the delete below, it would find none.
        update("DELETE FROM CONV_CTRL WHERE ITRNNUM IN (SELECT ITRNNUM FROM TRN WHERE CTRNACCD = ?)", USD);
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", USD);
        update("DELETE FROM PRINT_REPORT WHERE CREPORT = 'test_conv'");
        update("DELETE FROM TRN WHERE CTRNACCD = ?", USD);
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", USD, RUR);
        // Only the rate this fixture inserted is removed; other dollar rates stay.
        update("DELETE FROM CUR_RATE WHERE CCUR = 'USD' AND DRATE = DATE '2000-01-03'");
    }

    /**
     * A subclass of the application opens the wanted form instead of its usual main window;
     * control true gives the post-control form, false the registration form.
     */
    static Window open(boolean control) throws Exception {
        BaseApp app = new PConvMain() {
            @Override protected void showMainWindow() {
                if (control)
                    PConvMain.showEditConvControl(getPrimaryViewContext(), null, new HashMap<>());
                else
                    PConvMain.showEditConvRegister(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        later(() -> {
            try {
                // start throws a checked Exception, so it is rethrown unchecked from inside the
                // lambda.
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // The window is found by its title, which matches the form chosen by the flag.
        Window w = window(control ? "Конверсионный ордер — контроль" : "Конверсионный ордер — регистрация");
        // TOP holding 20 shows that the form has put in its starting values, so any keying done
        // after this is not overwritten.
        await("the first kind", () -> Long.valueOf(20).equals(((JInvLongField) node(w, "TOP")).getValue()));
        return w;
    }

    /** Keys 100 dollars sold for the roubles given and presses the form's OK. */
    static void order(Window w, LocalDate date, String roubles) throws Exception {
        // 100 dollars at the rate of 90 gives 9000 roubles, the sum most tests key.
        key(w, date, roubles);
        // neither account has an operation before: the user is told so, for each
        press(alert("Первая операция по счету " + USD), ButtonType.OK);
        press(alert("Первая операция по счету " + RUR), ButtonType.OK);
    }

    /**
     * All fields are set in one fx call, so the form checks a complete order when OK is pressed.
     */
    static void key(Window w, LocalDate date, String roubles) throws Exception {
        fx(() -> {
            ((DatePicker) node(w, "DATE_REG")).setValue(date);
            ((JInvLongField) node(w, "DOC_NUM")).setValue(81L);
            ((TextInputControl) node(w, "ACC_DEB")).setText(USD);
            ((JInvMoneyField) node(w, "SUMMA_DEB")).setValue(new BigDecimal("100"));
            ((TextInputControl) node(w, "ACC_CRED")).setText(RUR);
            ((JInvMoneyField) node(w, "SUMMA_CRED")).setValue(new BigDecimal(roubles));
            ((TextInputControl) node(w, "NPL")).setText("test: продажа валюты");
            return null;
        });
        // OK is fired through later and not awaited: the caller then answers the alerts it brings
        // up.
        later(() -> ((Button) node(w, "btOK")).fire());
    }

    @Test void registersAConversionAndRefusesOneAfterTheCurrentDay() throws Exception {
        Window w = open(false);
        // A date one day ahead has to be refused with the out-of-period alert and no transaction
        // written.
        order(w, today().plusDays(1), "9000");
        press(alert("вне открытого периода"), ButtonType.OK);
        assertEquals(List.of(), query("SELECT ITRNNUM FROM TRN WHERE CTRNACCD = ?", USD));
        // The same window is reused; after the refusal the form still takes a new order.
        order(w, today(), "9000");
        press(alert("Конверсия зарегистрирована"), ButtonType.OK);
        // compareTo gives 0 for equal values of any scale (100.00 against 100), where equals would
        // give false, so each sum column becomes 0 when it matches.
        assertEquals(List.of(List.of(81L, "USD", RUR, "RUR", 0, 0)),
                query("SELECT ITRNDOCNUM, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC FROM TRN WHERE CTRNACCD = ?", USD).stream()
                        .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), r.get(2), r.get(3),
                                new BigDecimal("100").compareTo((BigDecimal) r.get(4)), new BigDecimal("9000").compareTo((BigDecimal) r.get(5)))).toList());
    }

    /** A user of two branches: the debit account list offers the accounts of the kind's chapter of every branch (ALLOW_ALL_ACC), the other branch's too. */
    @Test void theDebitAccountListOffersEveryBranchsAccounts() throws Exception {
        // The user gets a second branch, and the dollar account is moved into it.
        secondBranch();
        update("UPDATE XACC SET IDSMR = '2', CACCBVB = 'Б' WHERE CACCACC = ?", USD);
        // The debit list opened on ACC_DEB must still offer the dollar account although it now
        // belongs to branch 2.
        accountList(node(open(false), "ACC_DEB"), USD);
    }

    /** With «calculate credit account» on and the debit account typed, the credit account's list offers first the customer's accounts in another currency (ACC, GAC). */
    @Test void theCreditAccountListOffersTheCustomersOtherCurrencyAccounts() throws Exception {
        // Turns on the option to calculate the credit account for user XXI.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('CONV_B_I.BLK_CONFIG.CALC_CREDIT_ACC', 'XXI', 'Y')");
        // Both accounts are given the same customer, so the rouble account is that customer's
        // account in another currency.
        update("UPDATE XACC SET IACCCUS = 95081, CACCBVB = 'Б' WHERE CACCACC IN (?, ?)", USD, RUR);
        update("INSERT INTO GAC_MF (CGACACC, CGACCUR, IDSMR, IGACCAT, IGACNUM) VALUES (?, 'RUR', '1', 3, 2)", RUR);
        Window w = open(false);
        // Focus moves into the debit field, the account is typed there, and focus then leaves for
        // the credit field; leaving the debit field is what fills its currency, which the next
        // line waits for.
        fx(() -> { node(w, "ACC_DEB").requestFocus(); ((TextInputControl) node(w, "ACC_DEB")).setText(USD); node(w, "ACC_CRED").requestFocus(); return null; });
        await("the debit's currency", () -> "USD".equals(((TextInputControl) node(w, "CUR_DEB")).getText()));
        TableView<ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline> list = accountList(node(w, "ACC_CRED"), RUR);
        // The credit list holds the rouble account and nothing else.
        assertEquals(List.of(RUR), fx(() -> list.getItems().stream().map(r -> r.getCACCACC()).toList()));
    }

    @Test void thePostControlFindsTheRegisteredConversionAndRefusesAnotherSum() throws Exception {
        // A registered transaction, number 98101, for 100 dollars and 9000 roubles, which the
        // control form has to find.
        update("INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC)"
                + " VALUES (98101, 0, '1', ?, 81, ?, 'USD', ?, 'RUR', 100, 9000)", today(), USD, RUR);
        Window w = open(true);
        // 9100 roubles differs from the 9000 registered, so no transaction matches.
        key(w, today(), "9100");
        press(alert("не найдена"), ButtonType.OK);
        key(w, today(), "9000");
        // With the matching sum the post-control goes through and writes a CONV_CTRL row for
        // 98101.
        press(alert("Последующий контроль"), ButtonType.OK);
        assertEquals(List.of(List.of(98101L)), query("SELECT ITRNNUM FROM CONV_CTRL WHERE ITRNNUM = 98101").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue())).toList());
    }

    /** The form's options: the credit account's choice checked and the transit account made compulsory are kept as the user's settings. */
    @Test void keepsTheFormsOptions() throws Exception {
        Window w = open(false);
        later(() -> ((Button) node(w, "SETTINGS")).fire());
        // The options window is the other window whose scene holds a CALC_CREDIT_ACC node.
        Window o = await("options", () -> Window.getWindows().stream().filter(x -> x != w && x.getScene() != null
                && x.getScene().getRoot().lookup("#CALC_CREDIT_ACC") != null).findFirst().orElse(null));
        fx(() -> {
            ((javafx.scene.control.CheckBox) node(o, "CALC_CREDIT_ACC")).setSelected(true);
            // The transit-account choice is the radio button labelled as compulsory; orElseThrow
            // fails the test when no such button exists.
            o.getScene().getRoot().lookupAll(".radio-button").stream().map(n -> (javafx.scene.control.RadioButton) n)
                    .filter(r -> "Обязательно".equals(r.getText())).findFirst().orElseThrow().setSelected(true);
            return null;
        });
        pressDialog(o, true);
        await("options closed", () -> !o.isShowing());
        // The expected preference rows come sorted by name, the same order as ORDER BY 1.
        assertEquals(List.of(List.of("CONV_B_I.BLK_CONFIG.CALC_CREDIT_ACC", "Y"), List.of("CONV_B_I.BLK_CONFIG.USE_TRANSIT_ACC", "H")),
                query("SELECT CPREFNAME, CPREFVALUE FROM PREF_VAL WHERE CPREFNAME IN ('CONV_B_I.BLK_CONFIG.CALC_CREDIT_ACC', 'CONV_B_I.BLK_CONFIG.USE_TRANSIT_ACC') ORDER BY 1"));
    }

    /** Presses the toolbar button of the tooltip. */
    public static void tool(Window w, String tooltip) {
        // Takes the first button whose tooltip text equals the one given; buttons without a
        // tooltip are skipped.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }

    /** The order keyed is saved as the user's template, the form cleared, and the template loaded back. */
    @SuppressWarnings("unchecked")
    @Test void savesTheOrderAsATemplateAndLoadsItBack() throws Exception {
        Window w = open(false);
        fx(() -> {
            ((TextInputControl) node(w, "ACC_DEB")).setText(USD);
            ((TextInputControl) node(w, "ACC_CRED")).setText(RUR);
            ((TextInputControl) node(w, "NPL")).setText("test: продажа валюты");
            return null;
        });
        tool(w, "Сохранить шаблон");
        Window save = window("Сохранить шаблон");
        fx(() -> { ((TextInputControl) node(save, "CTAMPLDESCRIP")).setText("test: продажа"); return null; });
        pressDialog(save, true);
        // The confirmation that names the saved template is answered with OK.
        press(dialog("test: продажа"), ButtonType.OK);
        assertEquals(List.of(List.of(USD, RUR, "test: продажа валюты")), query("SELECT CTAMPLACC_D, CTAMPLACC_C, CTAMPLNPL FROM TAMPL_CNV_T WHERE CTAMPLDESCRIP = 'test: продажа'"));
        // The debit account and the purpose are cleared while the credit account stays, so the
        // template load that follows must fill them in again.
        fx(() -> {
            ((TextInputControl) node(w, "ACC_DEB")).setText(null);
            ((TextInputControl) node(w, "NPL")).setText(null);
            return null;
        });
        tool(w, "Загрузить шаблон");
        Window load = window("Загрузить шаблон");
        TableView<PTamplCnv> t = (TableView<PTamplCnv>) node(load, "TAMPL");
        // An action event on the search field of the list is what loads the templates into the
        // table.
        later(() -> ((javafx.scene.control.TextField) load.getScene().getRoot().lookup("#LOV_SEARCH").lookup(".text-field")).fireEvent(new javafx.event.ActionEvent()));
        await("the template", () -> t.getItems().stream().anyMatch(r -> "test: продажа".equals(r.getCTAMPLDESCRIP())));
        fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> "test: продажа".equals(r.getCTAMPLDESCRIP())).findFirst().orElseThrow()); return null; });
        // Confirms the selected template; the form is then expected to fill its debit account from
        // it.
        pressDialog(load, true);
        await("loaded", () -> USD.equals(((TextInputControl) node(w, "ACC_DEB")).getText()));
        assertEquals("test: продажа валюты", fx(() -> ((TextInputControl) node(w, "NPL")).getText()));
    }

    /** With the print option "always" the registered order is handed to the report of its kind. */
    @Test void printsTheRegisteredOrder(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // The report host writes what it is handed into the test's temporary directory.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('CONV_B_I.REG_PRINT_OPTION', 'XXI', 'A')");
        // Makes the report test_conv the one for transactions of kind 20.
        update("INSERT INTO PRINT_REPORT (CKIND, ITYPE, CREPORT) VALUES ('TRN', 20, 'test_conv')");
        Window w = open(false);
        order(w, today(), "9000");
        press(alert("Конверсия зарегистрирована"), ButtonType.OK);
        java.nio.file.Path f = handedOver(dir);
        List<String> lines = java.nio.file.Files.readAllLines(f);
        // The handed-over file must name the report and carry the number of the transaction just
        // registered.
        assertEquals(List.of(true, true), List.of(lines.contains("NAME=test_conv"),
                lines.contains("P_TRNnum=" + query("SELECT ITRNNUM FROM TRN WHERE CTRNACCD = ?", USD).get(0).get(0))));
    }

    /** A conversion order of the register of documents is opened for viewing from the register, its fields filled. */
    @Test void showsARegisteredOrderFromTheRegister() throws Exception {
        // CURDATE () marks order 98201 as executed today; it is opened for viewing.
        Window v = fromRegister("CURDATE ()", ru.dorrara.fx.form.ActionFactory.ActionTypeEnum.VIEW, "просмотр");
        assertEquals(List.of(RUR, "test: продажа валюты", 0), fx(() -> List.of(((TextInputControl) node(v, "ACC_CRED")).getText(),
                ((TextInputControl) node(v, "NPL")).getText(), new BigDecimal("9000").compareTo((BigDecimal) ((JInvMoneyField) node(v, "SUMMA_CRED")).getValue()))));
    }

    /** An order of the register not yet executed is edited from the register: its purpose saved in place. */
    @Test void editsAnOrderOfTheRegister() throws Exception {
        // NULL leaves order 98201 not yet executed, so the register lets it be edited.
        Window v = fromRegister("NULL", ru.dorrara.fx.form.ActionFactory.ActionTypeEnum.UPDATE, "редактирование");
        fx(() -> { ((TextInputControl) node(v, "NPL")).setText("test: продажа валюты по договору"); return null; });
        later(() -> ((Button) node(v, "btOK")).fire());
        press(alert("Первая операция по счету " + USD), ButtonType.OK);
        press(alert("Первая операция по счету " + RUR), ButtonType.OK);
        press(alert("Конверсия изменена"), ButtonType.OK);
        assertEquals(List.of(List.of("test: продажа валюты по договору")), query("SELECT CTRNPURP FROM V_XPDOC WHERE ITRNNUM = 98201"));
    }

    /** An order given as a map (ActionEditConvOrder.showCreateConvOrder, as callers create one) opens filled, is registered, and the caller gets OK. */
    @Test void registersAnOrderCreatedFromAMap() throws Exception {
        // Map.of takes at most ten key-value pairs, and this map has exactly ten; it is copied
        // into a HashMap so the order handed to the form can be changed.
        java.util.Map<String, Object> map = new HashMap<>(java.util.Map.of("TOP", 20L, "DATE_REG", today(), "DOC_NUM", 83L, "ACC_DEB", USD, "CUR_DEB", "USD",
                "SUMMA_DEB", new BigDecimal("100"), "ACC_CRED", RUR, "CUR_CRED", "RUR", "SUMMA_CRED", new BigDecimal("9000"), "NPL", "test: продажа валюты"));
        // Completed by the form's callback with the form's return; the test waits for it below,
        // for at most 30 seconds.
        java.util.concurrent.CompletableFuture<Object> ret = new java.util.concurrent.CompletableFuture<>();
        BaseApp app = new PConvMain() {
            @Override protected void showMainWindow() {
                ru.dorrara.fxpdoc.action.ActionEditConvOrder.showCreateConvOrder(getPrimaryViewContext(), null, map, r -> ret.complete(r.getFormReturn()));
            }
        };
        later(() -> { try { app.start(new javafx.stage.Stage()); } catch (Exception ex) { throw new IllegalStateException(ex); } });
        Window w = window("Конверсионный ордер — регистрация");
        await("its fields", () -> USD.equals(((TextInputControl) node(w, "ACC_DEB")).getText()));
        later(() -> ((Button) node(w, "btOK")).fire());
        press(alert("Первая операция по счету " + USD), ButtonType.OK);
        press(alert("Первая операция по счету " + RUR), ButtonType.OK);
        press(alert("Конверсия зарегистрирована"), ButtonType.OK);
        assertEquals(ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum.RET_OK, ret.get(30, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(List.of(List.of("test: продажа валюты")), query("SELECT CTRNPURP FROM TRN WHERE CTRNACCD = ? AND ITRNDOCNUM = 83", USD));
    }

    /** A deferred payment of the conversion kind (20) is viewed from the deferred payments' list as its conversion order. */
    @Test void showsADeferredConversionAsItsOrder() throws Exception {
        // A deferred payment of kind 20, dated today, between the same two accounts.
        update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, CRECIPACC, CCURC, IDSMR, CPURP, DCREATE)"
                + " VALUES (990081, 20, 81, 2, 100, 'USD', ?, 'USD', ?, 'RUR', '1', 'test: продажа валюты', CURDATE ())", USD, RUR);
        // clear() does not touch DP_XDOC, so this row is removed in finally, whether the test
        // passes or fails.
        try {
            later(() -> { try { new ru.dorrara.fxpdoc.dp_doc.PDpXdocMain().start(new javafx.stage.Stage()); } catch (Exception ex) { throw new IllegalStateException(ex); } });
            // The list window is the one holding a DP_XDOC node.
            Window w = await("the list", () -> Window.getWindows().stream().filter(x -> node(x, "DP_XDOC") != null).findFirst().orElse(null));
            TableView<ru.dorrara.fxpdoc.dp_doc.PDpXdoc> t = node(w, "DP_XDOC");
            await("the payment", () -> t.getItems().stream().anyMatch(d -> Long.valueOf(990081).equals(d.getID())));
            fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(d -> Long.valueOf(990081).equals(d.getID())).findFirst().orElseThrow()); return null; });
            later(() -> ((Button) node(w, "VIEW")).fire());
            Window v = window("Конверсионный ордер — просмотр");
            await("its fields", () -> USD.equals(((TextInputControl) node(v, "ACC_DEB")).getText()));
            assertEquals(List.of(RUR, "test: продажа валюты", 0), fx(() -> List.of(((TextInputControl) node(v, "ACC_CRED")).getText(),
                    ((TextInputControl) node(v, "NPL")).getText(), new BigDecimal("100").compareTo((BigDecimal) ((JInvMoneyField) node(v, "SUMMA_DEB")).getValue()))));
        } finally {
            update("DELETE FROM DP_XDOC WHERE ID = 990081");
        }
    }

    /** Opens the register, and its order 98201 (executed at the date given) by the action given. */
    @SuppressWarnings("unchecked")
    static Window fromRegister(String tran, ru.dorrara.fx.form.ActionFactory.ActionTypeEnum action, String stage) throws Exception {
        // tran is concatenated into the statement, not bound, because it is an SQL expression
        // (CURDATE () or NULL) rather than a value.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, MTRNSUMC, DTRNTRAN_T, DTRNCREATE, CTRNPURP)"
                + " VALUES (98201, 0, '1', 20, 82, ?, 'USD', ?, 'RUR', 100, 9000, " + tran + ", CURDATE (), 'test: продажа валюты')", USD, RUR);
        start(new ru.dorrara.fxpdoc.operlist.PTrnMain());
        ru.dorrara.fx.form.controls.JInvTable<ru.dorrara.fxpdoc.operlist.PTable> t = node(window("Реестр платежных документов"), "TABLE");
        // F5 is sent to the table, and the test then waits until row 98201 shows in it.
        later(() -> t.fireEvent(new javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.F5, false, false, false, false)));
        await("the order", () -> t.getItems().stream().anyMatch(r -> Long.valueOf(98201).equals(r.getITRNNUM())));
        fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> Long.valueOf(98201).equals(r.getITRNNUM())).findFirst().orElseThrow()); return null; });
        // The action is run as if it came from the keyboard, on the row selected above.
        later(() -> t.runAction(action, ru.dorrara.fx.form.action.JInvEvent.PlaceType.KEYBOARD, null));
        // The title of the opened form ends in the stage the action gives.
        Window v = window("Конверсионный ордер — " + stage);
        await("its fields", () -> USD.equals(((TextInputControl) node(v, "ACC_DEB")).getText()));
        return v;
    }

    /** Cash currency expense (kind 33): a credit sum keyed with a second credit account and no debit sum shows no error. */
    @Test void aCreditSumWithASecondCreditAccountAndNoDebitSumShowsNoError() throws Exception {
        Window w = open(false);
        // Each field is focused before its text is set, so the form reacts as it does to typing,
        // and the fields are set in the order listed, starting with kind 33.
        for (String[] f : new String[][]{{"TOP", "33"}, {"ACC_CRED", USD}, {"ACC_CRED2", RUR}, {"SUMMA_CRED", "50"}, {"NPL", "test: расход"}})
            later(() -> { TextInputControl t = node(w, f[0]); t.requestFocus(); t.setText(f[1]); });
        // The second credit account's currency being filled shows that the form has checked that
        // account.
        await("the second credit account checked", () -> "RUR".equals(((TextInputControl) node(w, "CUR_CRED2")).getText()));
        // No dialog pane may be showing; the texts of any that are showing are collected, so a
        // failure shows the unexpected message.
        assertEquals(List.of(), fx(() -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof javafx.scene.control.DialogPane)
                .map(x -> ((javafx.scene.control.DialogPane) x.getScene().getRoot()).getContentText()).toList()));
    }
}
