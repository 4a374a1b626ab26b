/*
 * Runs the off-balance order form in registration and control modes against test accounts, and
 * checks what it writes to TRN, NBALANCE_CTRL, TAMPL_NB_T and V_XPDOC. Before each test, rows
 * creates a debit account and a transit account of category 3/44. clear runs both first and
 * afterwards and deletes everything tied to those accounts. open starts the application with its
 * main window replaced by the registration or control form. order keys a kind-7 order and fires OK
 * without waiting, so each test then presses the alert that answers it. fromRegister reaches the
 * same form from the documents register instead, through an inserted V_XPDOC row.
 */
package ru.dorrara.fxpdoc.nborder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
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
 * Off-balance orders: an order is registered as a transaction and then passes the post-control
 * keyed again; an order dated after the current day, and a control with another sum, are refused.
 */
class PVboMainTest extends FxTest {

    /**
     * ACC is the order's debit account and TR the transit account it posts against; clear finds
     * every test row through one or the other.
     */
    static final String ACC = "91202810900000000971", TR = "99999810900000000972";

    @BeforeEach void rows() throws Exception {
        // Clearing first removes any rows left by a run that stopped before its own clean-up.
        clear();
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN, CACCAP) VALUES ('1', ?, 'RUR', 'test: бланки', 'О', 'А'), ('1', ?, 'RUR', 'test: контрсчет', 'О', 'П')", ACC, TR);
        // the transit account is one of the category 3/44 that the one-sided orders post to
        update("INSERT INTO GAC_MF (CGACACC, CGACCUR, IDSMR, IGACCAT, IGACNUM) VALUES (?, 'RUR', '1', 3, 44)", TR);
    }

    /**
     * NBALANCE_CTRL rows are found through a subquery on TRN, so they must be deleted while the
     * TRN rows still exist. The accounts are deleted last.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM TAMPL_NB_T WHERE CTAMPLDESCRIP LIKE 'test:%'");
        update("DELETE FROM NBALANCE_CTRL WHERE ITRNNUM IN (SELECT ITRNNUM FROM TRN WHERE CTRNACCD = ?)", ACC);
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", ACC);
        // Removes the two print preferences that printsTheRegisteredOrder sets for user XXI.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME IN ('NBORDER.REG_PRINT_OPTION', 'NBORDER.USE_ALTPRINT')");
        update("DELETE FROM TRN WHERE CTRNACCD = ?", ACC);
        update("DELETE FROM GAC_MF WHERE CGACACC = ?", TR);
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", ACC, TR);
    }

    /**
     * Overrides showMainWindow so the application opens the control form when control is true, and
     * the registration form otherwise. Either form is opened with null and an empty map.
     */
    static Window open(boolean control) throws Exception {
        BaseApp app = new PVboMain() {
            @Override protected void showMainWindow() {
                if (control)
                    PVboMain.showEditVboControl(getPrimaryViewContext(), null, new HashMap<>());
                else
                    PVboMain.showEditVboRegister(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        // start is queued with later and not awaited. The window is then found by the title of the
        // chosen mode.
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window(control ? "Внебалансовый ордер — контроль" : "Внебалансовый ордер — регистрация");
        // Waits until the kind field holds its first value, 6, before returning, so order keys its
        // fields only after the form has filled it.
        await("the first kind", () -> Long.valueOf(6).equals(((JInvLongField) node(w, "IVBOTYPE")).getValue()));
        return w;
    }

    /** Keys an order of kind 7 (receipt) and presses the form's OK. */
    static void order(Window w, LocalDate date, String sum) throws Exception {
        // The sum is a decimal string, for example '1500', made into a BigDecimal. The document
        // number is always 71, which is why the control test's TRN row also carries 71.
        fx(() -> {
            ((JInvLongField) node(w, "IVBOTYPE")).setValue(7L);
            ((DatePicker) node(w, "DVBODATE")).setValue(date);
            ((JInvLongField) node(w, "IVBODOCNUM")).setValue(71L);
            ((TextInputControl) node(w, "CVBOACC")).setText(ACC);
            ((TextInputControl) node(w, "CVBOACC_TR")).setText(TR);
            ((JInvMoneyField) node(w, "MVBOSUM")).setValue(new BigDecimal(sum));
            ((TextInputControl) node(w, "CVBOBASE")).setText("test: приход бланков");
            return null;
        });
        // OK is fired with later and not awaited because it answers with an alert that waits for
        // the user; the caller presses that alert.
        later(() -> ((Button) node(w, "btOK")).fire());
    }

    /**
     * The first order is dated tomorrow: it is refused as outside the open period and no TRN row
     * is written. The same form is then keyed again for today and registered.
     */
    @Test void registersAnOrderAndRefusesOneAfterTheCurrentDay() throws Exception {
        Window w = open(false);
        order(w, today().plusDays(1), "1500");
        press(alert("вне открытого периода"), ButtonType.OK);
        assertEquals(List.of(), query("SELECT ITRNNUM FROM TRN WHERE CTRNACCD = ?", ACC));
        order(w, today(), "1500");
        press(alert("Ордер зарегистрирован"), ButtonType.OK);
        // The sum is checked with compareTo, so 1500 and 1500.00 both give 0. The row must show
        // document 71, ACC debited, TR credited, RUR and the base text.
        assertEquals(List.of(List.of(71L, ACC, TR, "RUR", 0, "test: приход бланков")),
                query("SELECT ITRNDOCNUM, CTRNACCD, CTRNACCC, CTRNCUR, MTRNSUM, CTRNPURP FROM TRN WHERE CTRNACCD = ?", ACC).stream()
                        .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), r.get(2), r.get(3), new BigDecimal("1500").compareTo((BigDecimal) r.get(4)), r.get(5))).toList());
    }

    /**
     * TRN row 97101, for 1500 today with document 71, stands for the registered order. A control
     * keyed at 1600 finds no match and is refused; one keyed at 1500 passes and records 97101 in
     * NBALANCE_CTRL.
     */
    @Test void thePostControlFindsTheRegisteredOrderAndRefusesAnotherSum() throws Exception {
        update("INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM) VALUES (97101, 0, '1', ?, 71, ?, 'RUR', ?, 'RUR', 1500)",
                today(), ACC, TR);
        Window w = open(true);
        order(w, today(), "1600");
        press(alert("не найден"), ButtonType.OK);
        order(w, today(), "1500");
        press(alert("Последующий контроль пройден"), ButtonType.OK);
        // The id goes through Number.longValue, so the check holds whichever numeric type the
        // query returns for ITRNNUM.
        assertEquals(List.of(List.of(97101L)), query("SELECT ITRNNUM FROM NBALANCE_CTRL WHERE ITRNNUM = 97101").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue())).toList());
    }

    /** The order keyed (kind 7, its accounts) is saved as the user's template and loaded back into a cleared form. */
    @SuppressWarnings("unchecked")
    @Test void savesTheOrderAsATemplateAndLoadsItBack() throws Exception {
        Window w = open(false);
        fx(() -> {
            ((JInvLongField) node(w, "IVBOTYPE")).setValue(7L);
            ((TextInputControl) node(w, "CVBOACC")).setText(ACC);
            ((TextInputControl) node(w, "CVBOACC_TR")).setText(TR);
            ((TextInputControl) node(w, "CVBOBASE")).setText("test: приход бланков");
            return null;
        });
        // The toolbar item named 'Сохранить шаблон' is triggered through PConvMainTest.tool, and
        // its window is confirmed with OK.
        ru.dorrara.fxpdoc.conv_b_i.PConvMainTest.tool(w, "Сохранить шаблон");
        pressDialog(window("Сохранить шаблон"), true);
        // The confirmation is found by the template's description, which equals the base text; the
        // TAMPL_NB_T query below selects on that same text.
        press(dialog("test: приход бланков"), ButtonType.OK);
        assertEquals(List.of(List.of(7L, ACC, TR)), query("SELECT ITAMPLTYPE, CTAMPLACC, CTAMPLACC_TR FROM TAMPL_NB_T WHERE CTAMPLDESCRIP = 'test: приход бланков'").stream()
                .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), r.get(2))).toList());
        // The account and base are cleared, so the checks that follow pass only if loading the
        // template puts them back.
        fx(() -> { ((TextInputControl) node(w, "CVBOACC")).setText(null); ((TextInputControl) node(w, "CVBOBASE")).setText(null); return null; });
        ru.dorrara.fxpdoc.conv_b_i.PConvMainTest.tool(w, "Загрузить шаблон");
        Window load = window("Загрузить шаблон");
        javafx.scene.control.TableView<PTamplNb> t = (javafx.scene.control.TableView<PTamplNb>) node(load, "TAMPL");
        // An ActionEvent is fired at the text field inside LOV_SEARCH, and then the template row
        // is awaited in the table.
        later(() -> ((javafx.scene.control.TextField) load.getScene().getRoot().lookup("#LOV_SEARCH").lookup(".text-field")).fireEvent(new javafx.event.ActionEvent()));
        await("the template", () -> t.getItems().stream().anyMatch(r -> "test: приход бланков".equals(r.getCTAMPLDESCRIP())));
        fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> "test: приход бланков".equals(r.getCTAMPLDESCRIP())).findFirst().orElseThrow()); return null; });
        pressDialog(load, true);
        await("loaded", () -> ACC.equals(((TextInputControl) node(w, "CVBOACC")).getText()));
        assertEquals("test: приход бланков", fx(() -> ((TextInputControl) node(w, "CVBOBASE")).getText()));
    }

    /** With the print option "always" and the alternative print the registered order is handed to the print forms with its operation. */
    @Test void printsTheRegisteredOrder(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        // Points the report stub at the temporary directory, where handedOver then looks for the
        // file that the print hands over.
        System.setProperty(ru.dorrara.stub.report.ReportHost.DIR_PROPERTY, dir.toString());
        // For user XXI, sets print option 'A' and the alternative print to 'Y'; the Javadoc above
        // reads these as 'always' and alternative print.
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('NBORDER.REG_PRINT_OPTION', 'XXI', 'A'), ('NBORDER.USE_ALTPRINT', 'XXI', 'Y')");
        Window w = open(false);
        order(w, today(), "500");
        press(alert("Ордер зарегистрирован"), ButtonType.OK);
        java.nio.file.Path f = handedOver(dir);
        List<String> lines = java.nio.file.Files.readAllLines(f);
        // The handed-over file must contain a NAME=100007 line and a P1 line carrying the new
        // order's TRN id, which is read back with query.
        assertEquals(List.of(true, true), List.of(lines.contains("NAME=100007"),
                lines.contains("P1=" + query("SELECT ITRNNUM FROM TRN WHERE CTRNACCD = ?", ACC).get(0).get(0))));
    }

    /** An off-balance order of the register of documents is opened for viewing from the register, its fields filled. */
    @Test void showsARegisteredOrderFromTheRegister() throws Exception {
        // CURDATE () fills DTRNTRAN_T, so the register row is an order executed today, and it is
        // opened for viewing.
        Window v = fromRegister("CURDATE ()", ru.dorrara.fx.form.ActionFactory.ActionTypeEnum.VIEW, "просмотр");
        assertEquals(List.of(TR, "test: приход бланков", 0), fx(() -> List.of(((TextInputControl) node(v, "CVBOACC_TR")).getText(),
                ((TextInputControl) node(v, "CVBOBASE")).getText(), new BigDecimal("1500").compareTo((BigDecimal) ((JInvMoneyField) node(v, "MVBOSUM")).getValue()))));
    }

    /** An order of the register not yet executed is edited from the register: its sum saved in place. */
    @Test void editsAnOrderOfTheRegister() throws Exception {
        // NULL leaves DTRNTRAN_T empty, so the order is not yet executed, and it is opened with
        // the UPDATE action.
        Window v = fromRegister("NULL", ru.dorrara.fx.form.ActionFactory.ActionTypeEnum.UPDATE, "редактирование");
        fx(() -> { ((JInvMoneyField) node(v, "MVBOSUM")).setValue(new BigDecimal("1700")); return null; });
        later(() -> ((Button) node(v, "btOK")).fire());
        press(alert("Ордер изменен"), ButtonType.OK);
        // The sum is read back from V_XPDOC row 97201 itself, so the edit must have changed that
        // row in place.
        assertEquals(0, new BigDecimal("1700").compareTo((BigDecimal) query("SELECT MTRNSUM FROM V_XPDOC WHERE ITRNNUM = 97201").get(0).get(0)));
    }

    /** Opens the register, and its order 97201 (executed at the date given) by the action given. */
    @SuppressWarnings("unchecked")
    static Window fromRegister(String tran, ru.dorrara.fx.form.ActionFactory.ActionTypeEnum action, String stage) throws Exception {
        // tran is pasted into the SQL text rather than bound as a parameter, so it can be an
        // expression such as CURDATE () or NULL.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, DTRNTRAN_T, DTRNCREATE, CTRNPURP)"
                + " VALUES (97201, 0, '1', 7, 72, ?, 'RUR', ?, 'RUR', 1500, " + tran + ", CURDATE (), 'test: приход бланков')", ACC, TR);
        start(new ru.dorrara.fxpdoc.operlist.PTrnMain());
        ru.dorrara.fx.form.controls.JInvTable<ru.dorrara.fxpdoc.operlist.PTable> t = node(window("Реестр платежных документов"), "TABLE");
        // F5 is fired at the register table; after that, row 97201 is awaited and selected.
        later(() -> t.fireEvent(new javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.F5, false, false, false, false)));
        await("the order", () -> t.getItems().stream().anyMatch(r -> Long.valueOf(97201).equals(r.getITRNNUM())));
        fx(() -> { t.getSelectionModel().select(t.getItems().stream().filter(r -> Long.valueOf(97201).equals(r.getITRNNUM())).findFirst().orElseThrow()); return null; });
        // Runs the action as if from the keyboard. It is queued with later because the form it
        // opens waits for the user.
        later(() -> t.runAction(action, ru.dorrara.fx.form.action.JInvEvent.PlaceType.KEYBOARD, null));
        Window v = window("Внебалансовый ордер — " + stage);
        await("its fields", () -> ACC.equals(((TextInputControl) node(v, "CVBOACC")).getText()));
        return v;
    }
}
