/*
 * Drives the deferred-payments list end to end through its JavaFX windows against a database: each
 * test seeds rows, opens the list with one payment selected, presses a toolbar button or
 * context-menu item, answers the dialogs that follow and checks both the screen and the tables.
 * Setup runs the cleanup first and then inserts three payments, and the cleanup deletes the rows
 * any test may add, including registry copies, operations, rights, preferences and audit rows.
 * Controls are touched only inside later or fx. Each wait is an await whose condition returns null
 * or false until it is met.
 */
package ru.dorrara.fxpdoc.dp_doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.auview.PAuAction;
import ru.dorrara.stub.report.ReportHost;

/**
 * Deferred payments: the list shows the payments put aside, the archive only the archived ones; a
 * payment is moved to the archive with its reason or deleted, each by the user's right.
 */
class PDpXdocMainTest extends FxTest {

    /**
     * Two accounts that tests put into payments, XACC, rests and operations; cleanup deletes rows
     * by them, so any payment a test creates with PAYER as payer is removed after it.
     */
    private static final String PAYER = "40702810500009000022", RECIP = "40702810800009000023";

    @BeforeEach void payments() throws Exception {
        // Cleanup runs first so rows left by a run stopped before its AfterEach cannot clash on
        // ID. Each row below gets ID r[0], document number r[0] - 990000 (1, 2, 3) and document
        // type r[1], with sum 100 in RUR and the same payer account, so tests differ only by what
        // they update afterwards.
        clear();
        // 990001 and 990002 wait, 990003 is archived (type 99)
        for (long[] r : new long[][] {{990001, 1}, {990002, 2}, {990003, 99}})
            update("INSERT INTO DP_XDOC (ID, ITYPE, IDOCNUM, IDDOCTYPE, MSUMM, CCUR, CPAYERACC, CPAYERCUR, IDSMR, CPURP) "
                    + "VALUES (?, 1, ?, ?, 100, 'RUR', '40702810900000002138', 'RUR', '1', 'test: отложенный')", r[0], r[0] - 990000, r[1]);
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DP_XDOC WHERE ID BETWEEN 990001 AND 990003");
        // Attribute rows hung on the three seeded payments, such as the registry links the
        // registry test adds.
        update("DELETE FROM DP_ATTR_VAL WHERE IDDOC BETWEEN 990001 AND 990003");
        // Preference values under this prefix, so values saved during one test do not carry into
        // the next.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'DP_DOC.ANALYZE.%'");
        update("DELETE FROM DP_XDOC WHERE ID IN (SELECT IDDOC FROM DP_ATTR_VAL WHERE ID_ATTR = -400 AND VALUE_CHAR = '990002')");
        update("DELETE FROM DP_ATTR_VAL WHERE ID_ATTR = -400 AND VALUE_CHAR = '990002'");
        // The registry entries of 990002 live in two tables, DP_REESTR and DP$REESTR, and both are
        // emptied.
        update("DELETE FROM DP_REESTR WHERE ID_DOC = 990002");
        update("DELETE FROM DP$REESTR WHERE ID_DOC = 990002");
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'DP_DOC.LOAD_REESTR.FILE_FOLDER'");
        // Drops the chooser's answer so a later test's file chooser is not answered with a file
        // from a deleted temporary directory.
        System.clearProperty(ru.dorrara.fx.form.JInvFileChooser.ANSWER_PROPERTY);
        update("DELETE FROM TRN_ATTR_VAL WHERE INUM = 990011");
        // Exactly the rights grant() gives in these tests, so each test starts without them; the
        // refusal test relies on 3711 being absent.
        update("DELETE FROM ODB_ACTION_USER WHERE IACTNUM IN (351, 352, 353, 686, 3711)");
        update("DELETE FROM V_XPDOC WHERE CTRNACCD = ?", PAYER);
        update("DELETE FROM V_ACR_ACC_INFO WHERE CACRACC = ?", PAYER);
        update("DELETE FROM MBUNCH_AT WHERE CPROCESS = 'DP_DOC'");
        // Catches the payments the create tests add, whose IDs are not known in advance, by their
        // payer account.
        update("DELETE FROM DP_XDOC WHERE CPAYERACC = ?", PAYER);
        update("DELETE FROM XACC WHERE CACCACC IN (?, ?)", PAYER, RECIP);
        update("DELETE FROM PRINT_REPORT WHERE CKIND = 'DP' AND ITYPE = 2");
        update("DELETE FROM EC_EXTREMIST WHERE ID = 990001");
        // Audit rows are removed by the fixed action IDs the audit test inserts.
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID IN (990201, 990202)");
    }

    /** Grants the right (an action number) to the stand-in's user. */
    private static void grant(int action) throws Exception {
        // The user name is taken from USER () up to the '@' and upper-cased, e.g.
        // 'tester@localhost' gives 'TESTER'.
        update("INSERT INTO ODB_ACTION_USER (CUSER, IACTNUM) VALUES (UPPER (SUBSTRING_INDEX (USER (), '@', 1)), ?)", action);
    }

    /** The list of payments waiting, from the program's start, with the payment chosen. */
    private static Window chosen(long id) throws Exception {
        // Starts the application on the FX thread; start declares a checked exception the runnable
        // cannot throw, hence the wrap into IllegalStateException.
        later(() -> {
            try {
                new PDpXdocMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // titled also requires the DP_XDOC table, so this is the list window and not a dialog with
        // a similar title.
        Window w = titled("Отложенные платежи");
        // Waits until the seeded rows are loaded; selecting earlier would find no row. The
        // returned IDs are not needed here.
        shown(w, false);
        fx(() -> {
            // Selects by ID; orElseThrow fails if the row is not listed, as for 990003, which is
            // archived and absent from this list.
            table(w).getSelectionModel().select(table(w).getItems().stream().filter(d -> d.getID() == id).findFirst().orElseThrow());
            return null;
        });
        return w;
    }

    /** Presses the toolbar button (by its id, else its tooltip). */
    private static void fire(Window w, String button) {
        // the toolbar's items, also those its overflow menu holds
        later(() -> w.getScene().getRoot().lookupAll(".tool-bar").stream().flatMap(t -> ((ToolBar) t).getItems().stream())
                .filter(b -> b instanceof Button && (button.equals(b.getId()) || ((Button) b).getTooltip() != null && button.equals(((Button) b).getTooltip().getText())))
                .map(b -> (Button) b).findFirst().orElseThrow().fire());
    }

    /** Presses the toolbar button (by its id, else its tooltip) and gives the dialog that shows the node. */
    private static Window dialogOf(Window w, String button, String node) throws Exception {
        fire(w, button);
        // The dialog is told apart from the list and other windows only by holding a node with
        // this id, so the id must not appear in any other open window.
        return await("dialog " + node, () -> Window.getWindows().stream().filter(x -> x != w && x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#" + node) != null).findFirst().orElse(null));
    }

    @Test void movesAPaymentToTheArchiveWithItsReason() throws Exception {
        // Right 3711 lets the archive action through; without it the refusal test shows the
        // message naming 3711.
        grant(3711);
        Window d = dialogOf(chosen(990002), "Перенести в архив", "PROC_ARG");
        fx(() -> {
            ((TextInputControl) node(d, "PROC_ARG")).setText("test: оплачен иначе");
            return null;
        });
        pressDialog(d, true);
        // Checked in the database: the row keeps its ID, gets document type 99 and the typed
        // reason in CDELARG. query's checked exception is wrapped because the condition cannot
        // throw it.
        await("payment archived", () -> {
            try {
                return query("SELECT CDELARG FROM DP_XDOC WHERE ID = 990002 AND IDDOCTYPE = 99").equals(List.of(List.of("test: оплачен иначе")));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    @Test void showsAPaymentAsItsOrder() throws Exception {
        Window w = chosen(990002);
        later(() -> ((Button) node(w, "VIEW")).fire());
        Window v = window("Просмотр платежного документа");
        // Null or empty text becomes null so await keeps waiting until the form has filled the
        // purpose, then its text is compared.
        assertEquals("test: отложенный", await("purpose shown", () -> { String t = ((TextInputControl) node(v, "CTRNPURP")).getText(); return t == null || t.isEmpty() ? null : t; }));
        // compareTo ignores scale, so 100 and 100.00 both pass.
        assertEquals(0, new BigDecimal("100").compareTo(fx(() -> ((JInvMoneyField) node(v, "MTRNSUM")).getValue())));
    }

    @Test void showsAnOffBalancePaymentAsItsOrder() throws Exception {
        // The row is changed to kind 7 with a recipient account before the list is opened, so the
        // list loads it already changed.
        update("UPDATE DP_XDOC SET ITYPE = 7, CRECIPACC = ?, DCREATE = DATE '2020-01-02' WHERE ID = 990002", RECIP);
        Window w = chosen(990002);
        later(() -> ((Button) node(w, "VIEW")).fire());
        Window v = window("Внебалансовый ордер — просмотр");
        // The off-balance account is expected to be the payer account every seeded payment has.
        await("the payer's account as the off-balance one", () -> "40702810900000002138".equals(((TextInputControl) node(v, "CVBOACC")).getText()));
        // IVBOTYPE is expected to show the payment's kind, 7, as a Long.
        assertEquals(List.of(RECIP, "test: отложенный", 7L), fx(() -> List.of(((TextInputControl) node(v, "CVBOACC_TR")).getText(),
                ((TextInputControl) node(v, "CVBOBASE")).getText(), ((ru.dorrara.fx.form.controls.JInvLongField) node(v, "IVBOTYPE")).getValue())));
        assertEquals(0, new BigDecimal("100").compareTo(fx(() -> ((JInvMoneyField) node(v, "MVBOSUM")).getValue())));
    }

    @Test void showsAConversionWithItsCreditSumAndRate() throws Exception {
        // Kind 20 with a credit currency, credit sum and rate; the view must show 1.25 and 80 in
        // its fields, compared by value so scale does not matter.
        update("UPDATE DP_XDOC SET ITYPE = 20, CCURC = 'USD', MSUMMC = 1.25, MRATE = 80 WHERE ID = 990002");
        Window w = chosen(990002);
        later(() -> ((Button) node(w, "VIEW")).fire());
        Window v = window("Конверсионный ордер — просмотр");
        await("the credit sum", () -> new BigDecimal("1.25").compareTo(((JInvMoneyField) node(v, "SUMMA_CRED")).getValue()) == 0);
        assertEquals(0, new BigDecimal("80").compareTo(fx(() -> ((ru.dorrara.fx.form.controls.JInvBigDecimalField) node(v, "RATE_REAL")).getValue())));
    }

    @Test void editsAPaymentsSum() throws Exception {
        // the payer's account known to the bank, the recipient's one of the bank's (a memorial order)
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: А'), ('1', ?, 'RUR', 'test: Б')", PAYER, RECIP);
        // Both accounts exist in XACC from the line above, so the editor knows them.
        update("UPDATE DP_XDOC SET CPAYERACC = ?, CRECIPACC = ? WHERE ID = 990002", PAYER, RECIP);
        Window w = chosen(990002);
        later(() -> ((Button) node(w, "UPDATE")).fire());
        Window e = window("Изменение платежного документа");
        // Waits until the form holds the payment's sum, so the new value is set after loading and
        // not before it.
        await("sum shown", () -> ((JInvMoneyField) node(e, "MTRNSUM")).getValue());
        fx(() -> {
            ((JInvMoneyField) node(e, "MTRNSUM")).setValue(new BigDecimal("250.00"));
            return null;
        });
        later(() -> ((Button) node(e, "btOK")).fire());
        press(dialog("изменен"), ButtonType.OK);
        // the editor closes, the list shows the row as it is now
        await("the list's row changed", () -> table(w).getItems().stream().anyMatch(d -> d.getID() == 990002L && new BigDecimal("250").compareTo(d.getMSUMM()) == 0));
        // 250 and 250.00 compare equal, so the scale the database returns does not matter.
        assertEquals(0, new BigDecimal("250").compareTo((BigDecimal) query("SELECT MSUMM FROM DP_XDOC WHERE ID = 990002").get(0).get(0)));
    }

    /** Runs the item of the list's context menu (a submenu's too) with the text, for the chosen row. */
    private static void menu(Window w, String text) {
        // Only one level of submenu is flattened: an item inside a submenu of a submenu is not
        // found, and orElseThrow then fails on the FX thread.
        later(() -> table(w).getContextMenu().getItems().stream()
                .flatMap(i -> i instanceof Menu ? ((Menu) i).getItems().stream() : Stream.of(i))
                .filter(i -> text.equals(i.getText())).findFirst().orElseThrow().fire());
    }

    @Test void changesAClaimsKind() throws Exception {
        // The menu item is expected to turn kind 3 into kind 25, checked both in the list's row
        // and in the table.
        update("UPDATE DP_XDOC SET ITYPE = 3 WHERE ID = 990001");
        Window w = chosen(990001);
        menu(w, "Изменить тип документа");
        await("kind shown", () -> table(w).getItems().stream().anyMatch(d -> d.getID() == 990001L && d.getITYPE().intValue() == 25));
        assertEquals(1, query("SELECT 1 FROM DP_XDOC WHERE ID = 990001 AND ITYPE = 25").size());
    }

    @Test void checksAPaymentAgainstTheExtremistList() throws Exception {
        // the recipient is on the list; the payer is not
        update("UPDATE DP_XDOC SET CPAYERNAME = 'test: ООО Лютик', CRECIPNAME = 'test: Иванов Злодей' WHERE ID = 990002");
        // The list holds the name without the test prefix, so the match lies inside the longer
        // recipient name; the result window shows that full name in STR.
        update("INSERT INTO EC_EXTREMIST (ID, CLIST, CNAME) VALUES (990001, 'RF', 'Иванов Злодей')");
        menu(chosen(990002), "Проверка по перечню экстремистов");
        Window r = window("Результаты проверки операции по перечням");
        assertEquals("test: Иванов Злодей", fx(() -> ((TextInputControl) node(r, "STR")).getText()));
        // going on, the purpose is checked too and nothing else is found
        pressDialog(r, true);
        dialog("Совпадений с перечнем экстремистов не найдено");
    }

    @Test void printsAPaymentByTheReportServer(@TempDir Path dir) throws Exception {
        // Report requests are written into the temporary directory, so the test can read what was
        // handed over.
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        // the bank's report for deferred payments of type 2
        update("INSERT INTO PRINT_REPORT (CKIND, ITYPE, CREPORT) VALUES ('DP', 2, 'test_dp2')");
        Window w = chosen(990002);
        menu(w, "Печать");
        Path rep = handedOver(dir);
        String text = Files.readString(rep);
        // The request must name the report and pass the payment's ID as P1.
        assertTrue(text.contains("test_dp2") && text.contains("P1=990002"), text);
        // the alternative form: the AP report 106 of the payment's kind (1), given its id
        Files.delete(rep);
        // The first request file was deleted above, so the directory holds only the alternative
        // form's request when it is looked for again.
        menu(w, "Печать (альтернативная форма)");
        String alt = Files.readString(handedOver(dir));
        assertTrue(alt.contains("KIND=AP_REPORT") && alt.contains("NAME=106001") && alt.contains("P2_1=990002"), alt);
    }

    /** B21, the print menu's list of the marked payments: their marks copied to MRK by DP_DOC_MF's ROWID, AP report 216001 given that marker. */
    @Test void printsTheListOfTheMarkedPayments(@TempDir Path dir) throws Exception {
        System.setProperty(ReportHost.DIR_PROPERTY, dir.toString());
        Window w = chosen(990002);
        mark(w);
        // Takes the only menu button with three items and fires its third item; another three-item
        // menu button in the window would make this pick ambiguous.
        later(() -> w.getScene().getRoot().lookupAll(".menu-button").stream().map(n -> (javafx.scene.control.MenuButton) n)
                .filter(b -> b.getItems().size() == 3).findFirst().orElseThrow().getItems().get(2).fire());
        String text = Files.readString(handedOver(dir));
        // P2_1 is only checked to be present, since the marker's value is not known in advance.
        assertTrue(text.contains("KIND=AP_REPORT") && text.contains("NAME=216001") && text.contains("P2_1="), text);
    }

    @Test void createsAPaymentFromTheList() throws Exception {
        // Right 686 lets the create action through; both create tests grant it.
        grant(686);
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: А'), ('1', ?, 'RUR', 'test: Б')", PAYER, RECIP);
        Window w = chosen(990001);
        later(() -> ((Button) node(w, "CREATE")).fire());
        Window e = window("Регистрация отложенного платежа");
        fx(() -> {
            // the order's debit and credit accounts (a memorial order), its sum and purpose
            List<TextInputControl> acc = e.getScene().getRoot().lookupAll("#ACC").stream().filter(Node::isVisible)
                    .map(n -> (TextInputControl) n).collect(Collectors.toList());
            // Visible #ACC fields in lookup order: the first takes the debit account, the second
            // the credit one; hidden ones are skipped.
            acc.get(0).setText(PAYER);
            acc.get(1).setText(RECIP);
            ((JInvMoneyField) node(e, "MTRNSUM")).setValue(new BigDecimal("75.00"));
            ((TextInputControl) node(e, "CTRNPURP")).setText("test: отложить");
            return null;
        });
        later(() -> ((Button) node(e, "btOK")).fire());
        // Confirms the registration message, then accepts the parameters dialog that follows as it
        // opens.
        press(dialog("отложенный платеж"), ButtonType.OK);
        pressDialog(window("Параметры отложенного платежа"), true);
        // the new payment is shown in the list
        await("new row", () -> table(w).getItems().stream().anyMatch(d -> PAYER.equals(d.getCPAYERACC()) && new BigDecimal("75").compareTo(d.getMSUMM()) == 0));
        // CEXEC 'O' is the value left when the parameters dialog is accepted as it opens, the same
        // value the parameters test expects.
        assertEquals(List.of(List.of(RECIP, "test: отложить", "O")), query("SELECT CRECIPACC, CPURP, CEXEC FROM DP_XDOC WHERE CPAYERACC = ?", PAYER));
    }

    @Test void createsAPaymentBySample() throws Exception {
        grant(686);
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: А'), ('1', ?, 'RUR', 'test: Б')", PAYER, RECIP);
        update("UPDATE DP_XDOC SET CPAYERACC = ?, CRECIPACC = ? WHERE ID = 990002", PAYER, RECIP);
        Window w = chosen(990002);
        later(() -> ((Button) node(w, "CREATE_BY")).fire());
        // the sample's accounts, sum and purpose come into the new order; its dates are today's
        Window e = window("Регистрация отложенного платежа по образцу");
        // Waiting for the purpose shows the sample's data has reached the form before OK is
        // pressed.
        assertEquals("test: отложенный", await("purpose", () -> {
            String t = ((TextInputControl) node(e, "CTRNPURP")).getText();
            return t == null || t.isEmpty() ? null : t;
        }));
        later(() -> ((Button) node(e, "btOK")).fire());
        press(dialog("отложенный платеж"), ButtonType.OK);
        pressDialog(window("Параметры отложенного платежа"), true);
        // The new row is told from the sample by its ID, since both have the same payer.
        await("new row", () -> table(w).getItems().stream().anyMatch(d -> d.getID() != 990002L && PAYER.equals(d.getCPAYERACC())));
        assertEquals(List.of(List.of(RECIP, "test: отложенный")), query("SELECT CRECIPACC, CPURP FROM DP_XDOC WHERE CPAYERACC = ? AND ID <> 990002", PAYER));
    }

    /** Marks 990001 and 990002 in the list. */
    @SuppressWarnings("unchecked")
    private static void mark(Window w) throws Exception {
        fx(() -> {
            // Marks only rows already loaded, so the list must have been opened through chosen
            // first; the cast gives the JInvTable that mark works on.
            for (PDpXdoc d : table(w).getItems())
                if (d.getID() == 990001L || d.getID() == 990002L)
                    mark(((JInvTable<PDpXdoc>) table(w)), d, true);
            return null;
        });
    }

    @Test void convertsTheMarkedPaymentsToAnotherBankIntoExternalPayments() throws Exception {
        // Only 990002 gets a CRECIPMFO value, and only it is expected to be converted: 990001
        // keeps its kind, 990002 becomes kind 11.
        update("UPDATE DP_XDOC SET CRECIPMFO = '044525225' WHERE ID = 990002");
        Window w = chosen(990001);
        mark(w);
        fire(w, "Преобразовать во внешние платежи");
        press(dialog("Преобразовать отмеченные"), ButtonType.YES);
        press(alert("Преобразовано документов: 1"), ButtonType.OK);
        // The query gives IDs as BigDecimal, hence the values compared.
        assertEquals(List.of(List.of(new BigDecimal(990002))), query("SELECT ID FROM DP_XDOC WHERE ITYPE = 11 AND ID IN (990001, 990002)"));
    }

    @Test void setsTheParametersOfTheMarkedPayments() throws Exception {
        // Right 352 lets the parameters action through.
        grant(352);
        Window w = chosen(990001);
        mark(w);
        Window p = dialogOf(w, "Параметры отложенного платежа", "CKART");
        // to the card file; the other flags are left as each payment has them
        fx(() -> {
            Controls.setValue((Object) node(p, "CKART"), "Y");
            return null;
        });
        pressDialog(p, true);
        await("parameters set", () -> {
            try {
                // CEXEC 'O' and CMANUAL null are expected on both rows although only CKART was
                // set.
                return query("SELECT ID FROM DP_XDOC WHERE CKART = 'Y' AND CEXEC = 'O' AND CMANUAL IS NULL ORDER BY ID")
                        .equals(List.of(List.of(new BigDecimal(990001)), List.of(new BigDecimal(990002))));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    @Test void changesTheRequisitesOfTheMarkedPayments() throws Exception {
        Window w = chosen(990001);
        mark(w);
        Window c = dialogOf(w, "Групповое изменение реквизитов", "VO");
        fx(() -> {
            ((TextInputControl) node(c, "VO")).setText("06");
            ((TextInputControl) node(c, "BATNUM")).setText("7");
            return null;
        });
        pressDialog(c, true);
        dialog("Изменено документов: 2");
        // Both marked rows get CVO '06' and IBATHNUM 7, so the count is 2.
        assertEquals(2, query("SELECT 1 FROM DP_XDOC WHERE CVO = '06' AND IBATHNUM = 7 AND ID IN (990001, 990002)").size());
    }

    @Test void executesAPaymentIntoTheOperations() throws Exception {
        // Right 351 lets the execution through; the rest of 1000 inserted below covers the sum of
        // 100.
        grant(351);
        // 1000 on the payer's account yesterday
        update("UPDATE DP_XDOC SET CPAYERACC = ? WHERE ID = 990002", PAYER);
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", PAYER);
        update("UPDATE DP_XDOC SET CPAYERNAME = 'test: ООО Лютик' WHERE ID = 990002");
        Window o = dialogOf(chosen(990002), "Разноска отложенных платежей", "CHECK_EXTREMIST");
        pressDialog(o, true);
        // The totals dialog is found by the start of its header, since the full text is checked
        // next; String.valueOf keeps a null header from failing the filter.
        DialogPane done = await("totals", () -> Window.getWindows().stream().filter(x -> x.getScene() != null && x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(d -> String.valueOf(d.getHeaderText()).startsWith("Обработано документов")).findFirst().orElse(null));
        assertEquals("Обработано документов: 1, зарегистрировано: 1", done.getHeaderText());
        press(done, ButtonType.OK);
        // the order is an operation now, the payment is in the archive
        assertEquals(List.of(List.of("test: ООО Лютик", new BigDecimal("100.00"))), query("SELECT CPAY_NAME, MTRNSUM FROM V_XPDOC WHERE CTRNACCD = ?", PAYER));
        assertEquals(1, query("SELECT 1 FROM DP_XDOC WHERE ID = 990002 AND IDDOCTYPE = 99").size());
    }

    @Test void executesAPaymentByHand() throws Exception {
        grant(351);
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME) VALUES ('1', ?, 'RUR', 'test: А'), ('1', ?, 'RUR', 'test: Б')", PAYER, RECIP);
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", PAYER);
        // CMANUAL 'Y' makes the execution open the registration form instead of registering the
        // order at once.
        update("UPDATE DP_XDOC SET CPAYERACC = ?, CRECIPACC = ?, CMANUAL = 'Y' WHERE ID = 990002", PAYER, RECIP);
        pressDialog(dialogOf(chosen(990002), "Разноска отложенных платежей", "CHECK_EXTREMIST"), true);
        // the order the payment holds is opened to be registered by hand
        Window e = window("Регистрация платежного документа");
        await("sum shown", () -> ((JInvMoneyField) node(e, "MTRNSUM")).getValue());
        later(() -> ((Button) node(e, "btOK")).fire());
        press(dialog("зарегистрирован"), ButtonType.OK);
        // The totals still count the payment as registered after it went through the form.
        press(alert("Обработано документов: 1, зарегистрировано: 1"), ButtonType.OK);
        assertEquals(List.of(List.of(RECIP, new BigDecimal("100.00"))), query("SELECT CTRNACCC, MTRNSUM FROM V_XPDOC WHERE CTRNACCD = ?", PAYER));
        assertEquals(1, query("SELECT 1 FROM DP_XDOC WHERE ID = 990002 AND IDDOCTYPE = 99").size());
    }

    @Test void executesTheMarkedPayments() throws Exception {
        grant(351);
        // Both payments on one account with a rest of 1000, enough for two sums of 100.
        update("UPDATE DP_XDOC SET CPAYERACC = ?, CPAYERNAME = 'test: ООО Лютик' WHERE ID IN (990001, 990002)", PAYER);
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", PAYER);
        Window w = chosen(990001);
        mark(w);
        pressDialog(dialogOf(w, "Разноска отложенных платежей", "CHECK_EXTREMIST"), true);
        // both, one by one from the marked list the stand-in gives back
        press(alert("Обработано документов: 2, зарегистрировано: 2"), ButtonType.OK);
        // Two operations on the payer account and both payments in the archive show that each
        // marked payment was executed.
        assertEquals(2, query("SELECT 1 FROM V_XPDOC WHERE CTRNACCD = ?", PAYER).size());
        assertEquals(2, query("SELECT 1 FROM DP_XDOC WHERE ID IN (990001, 990002) AND IDDOCTYPE = 99").size());
    }

    @SuppressWarnings("unchecked")
    @Test void listsARegistrysDeferredAndPaidDocuments() throws Exception {
        // 990002 is a registry: 990001 still waits from it, operation 990011 was paid from it (attribute -400)
        update("INSERT INTO DP_ATTR_VAL (IDDOC, ID_ATTR, VALUE_CHAR) VALUES (990001, -400, '990002'), (990003, -400, '990001')");
        // The operation's number 990011 is above 990000, so the later await can tell it from other
        // operations; TRN_ATTR_VAL links it to the registry by attribute -400.
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, CTRNACCD, CTRNCUR, MTRNSUM, DTRNTRAN_T) VALUES (990011, 0, '1', 1, ?, 'RUR', 5, CURDATE ())", PAYER);
        update("INSERT INTO TRN_ATTR_VAL (INUM, IANUM, ID_ATTR, VALUE_CHAR) VALUES (990011, 0, -400, '990002')");
        Window w = chosen(990002);
        menu(w, "Отложенные документы реестра");
        // Only 990001 shows, since 990003's link points at 990001 and not at the registry.
        assertEquals(List.of(990001L), shown(window("Отложенные платежи (Реестр № 990002)"), false));
        menu(w, "Оплаченные документы реестра");
        JInvTable<ru.dorrara.fxpdoc.operlist.PTable> t = (JInvTable<ru.dorrara.fxpdoc.operlist.PTable>) node(window("Реестр № 990002"), "TABLE");
        // Waits until the registry's paid list holds the test's operation, then compares its
        // number.
        assertEquals(990011L, await("paid", () -> t.getItems().stream().map(r -> r.getITRNNUM()).filter(n -> n != null && n > 990000).findFirst().orElse(null)));
    }

    /** A dBase III file of the registry's recipients: ACC, NAME, INN, SUMMA (windows-1251). */
    private static Path dbf(Path dir, String[]... rows) throws Exception {
        String[] names = {"ACC", "NAME", "INN", "SUMMA"};
        // With the delete flag the widths add up to the record length 85: 1 + 20 + 40 + 12 + 12.
        int[] len = {20, 40, 12, 12};
        // Capacity is 194 bytes for the header part, of which 161 are used, plus 85 per row; two
        // rows give 364.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(32 * 6 + 2 + rows.length * 85).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A 32-byte header: version 3, three zero date bytes, the record count, header length 161
        // (32 + 4 descriptors of 32 + 1 terminator), record length 85, 17 zero bytes, the byte
        // 0x57 and two zero bytes.
        b.put((byte) 3).put(new byte[3]).putInt(rows.length).putShort((short) (32 * 5 + 1)).putShort((short) 85).put(new byte[17]).put((byte) 0x57).put(new byte[2]);
        for (int i = 0; i < 4; i++)
            b.put(java.util.Arrays.copyOf(names[i].getBytes(), 11)).put((byte) (i == 3 ? 'N' : 'C')).put(new byte[4]).put((byte) len[i]).put((byte) (i == 3 ? 2 : 0)).put(new byte[14]);
        // Ends the descriptors; the header length 161 counts this byte.
        b.put((byte) 0x0D);
        for (String[] r : rows) {
            // Each record starts with a space, the dBase flag for a record that is not deleted.
            b.put((byte) ' ');
            for (int i = 0; i < 4; i++)
                b.put(String.format(i == 3 ? "%" + len[i] + "s" : "%-" + len[i] + "s", r[i]).getBytes("windows-1251"));
        }
        // Writes position + 1 bytes: for two rows 161 + 170 = 331 filled and 332 written, the last
        // a zero byte from the buffer.
        return Files.write(dir.resolve("reestr.dbf"), java.util.Arrays.copyOf(b.array(), b.position() + 1));
    }

    @Test void loadsShowsAndDeletesAPaymentsRegistry(@TempDir Path dir) throws Exception {
        // The file chooser is answered through this property with the generated file, which
        // cleanup clears again.
        System.setProperty(ru.dorrara.fx.form.JInvFileChooser.ANSWER_PROPERTY, dbf(dir, new String[] {RECIP, "Иванов И.И.", "", "120.50"},
                new String[] {PAYER, "Петров П.П.", "", "80.00"}).toString());
        Window w = chosen(990002);
        menu(w, "Загрузить реестр...");
        // the registry's two payments wait, copies of 990002 to its recipients
        String info = dialog("Документов: 2").getContentText();
        // 120.50 + 80.00 = 200.50; the pattern accepts a point or a comma as the decimal
        // separator.
        assertTrue(info.matches("Документов: 2, на сумму 200[.,]50"), info);
        // Sorting by sum descending puts the 120.50 row first, the same order as in the file.
        assertEquals(List.of(List.of(RECIP, "Иванов И.И.", new BigDecimal("120.50")), List.of(PAYER, "Петров П.П.", new BigDecimal("80.00"))),
                query("SELECT d.CRECIPACC, d.CRECIPNAME, d.MSUMM FROM DP_XDOC d JOIN DP_ATTR_VAL a ON a.IDDOC = d.ID AND a.ID_ATTR = -400 AND a.VALUE_CHAR = '990002' ORDER BY d.MSUMM DESC"));
        press(dialog("Документов: 2"), ButtonType.OK);
        menu(w, "Удалить реестр");
        // The deletion's confirmation names the number of records, 2.
        press(dialog("(записей: 2)?"), ButtonType.YES);
        dialog("Реестр удален");
        // No copy linked to the registry is left after the deletion.
        assertEquals(List.of(), query("SELECT 1 FROM DP_XDOC d JOIN DP_ATTR_VAL a ON a.IDDOC = d.ID AND a.ID_ATTR = -400 AND a.VALUE_CHAR = '990002'"));
    }

    @Test void showsThePayersAccountInformation() throws Exception {
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME) VALUES ('1', ?, 'RUR', 'О', 'test: А')", PAYER);
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 1000)", PAYER);
        update("UPDATE DP_XDOC SET CPAYERACC = ? WHERE ID = 990002", PAYER);
        Window w = chosen(990002);
        menu(w, "Информация о счете");
        Window info = await("the account's information", () -> Window.getWindows().stream()
                .filter(x -> x != w && x.getScene() != null && x.getScene().getRoot().lookup("#ACC_CUR") != null).findFirst().orElse(null));
        assertEquals(PAYER, fx(() -> ((TextInputControl) node(info, "ACC_CUR")).getText()));
        // requireNonNullElse turns a not yet loaded null into zero, so the comparison keeps
        // failing and waiting instead of throwing.
        await("its rest", () -> new BigDecimal("1000").compareTo(java.util.Objects.requireNonNullElse(((JInvMoneyField) node(info, "ACC_ACCESSIBLE_REST")).getValue(), BigDecimal.ZERO)) == 0);
    }

    @Test void marksThePaymentsTheRestPays() throws Exception {
        // 150 on the account: by sum, 990001 (100) is paid, 990002 (120) no longer
        update("UPDATE DP_XDOC SET CPAYERACC = ?, MSUMM = CASE ID WHEN 990002 THEN 120 ELSE 100 END WHERE ID IN (990001, 990002)", PAYER);
        update("INSERT INTO V_ACR_ACC_INFO (CACRACC, CACRCUR, IDSMR, DACRDATE, MACRREST) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 1 DAY, 150)", PAYER);
        Window w = chosen(990001);
        pressDialog(dialogOf(w, "Анализ отложенных платежей", "DATE_PROC"), true);
        press(alert("Проанализировано документов: 1"), ButtonType.OK);
        // the list's marks
        Long marker = fx(() -> ((JInvTable<?>) table(w)).getDataSetAdapter().getDataSet().getMarkerID());
        // Comparing the rows' text form checks the ID without depending on the numeric type the
        // query returns.
        assertEquals("[[990001]]", query("SELECT IDRow FROM MRK_ID WHERE IDRow IN (990001, 990002) AND IDMarker = ?", marker).toString());
    }

    @Test void showsTheAuditOfDeferredPayments() throws Exception {
        // Two audit rows for 990002, one for table dp_doc and one for trc; only the first is
        // expected in this dialog.
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM, ID_ANUM) VALUES"
                + " (990201, SYSDATE, 'U', 'XXI', 'dp_doc', '990002', '0'), (990202, SYSDATE, 'U', 'XXI', 'trc', '990002', '0')");
        Window a = dialogOf(chosen(990002), "Данные аудита", "AU_ACTION");
        // the table's actions only, after a refresh
        TableView<?> t = fx(() -> (TableView<?>) node(a, "AU_ACTION"));
        // F5 reloads the table; the filter above 990200 keeps older audit rows out of the wait and
        // the check.
        later(() -> Event.fireEvent(t, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the audit", () -> t.getItems().stream().anyMatch(r -> ((PAuAction) r).getIACTION_ID() > 990200L));
        assertEquals(List.of(990201L), fx(() -> t.getItems().stream().map(r -> ((PAuAction) r).getIACTION_ID()).filter(n -> n > 990200L).collect(Collectors.toList())));
    }

    @Test void deletesAPayment() throws Exception {
        grant(353);
        // DELETE matches the button's id; the other buttons in these tests are matched by their
        // tooltip.
        Window d = dialogOf(chosen(990001), "DELETE", "DEL_ARG");
        pressDialog(d, true);
        await("payment deleted", () -> {
            try {
                // The row is gone altogether, not moved to the archive, since the archive option
                // was left unchecked.
                return query("SELECT 1 FROM DP_XDOC WHERE ID = 990001").isEmpty();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    @Test void refusesToArchiveWhatItDeletesWithoutTheRight() throws Exception {
        // Only the delete right is given, not 3711, which the archive option needs.
        grant(353);
        Window d = dialogOf(chosen(990001), "DELETE", "DEL_ARG");
        fx(() -> {
            d.getScene().getRoot().lookupAll(".check-box").stream().map(c -> (CheckBox) c)
                    .filter(c -> "Перенести в архив".equals(c.getText())).findFirst().orElseThrow().setSelected(true);
            return null;
        });
        pressDialog(d, true);
        dialog("Нет права на действие 3711");
        // The payment stays, still of document type 1.
        assertEquals(1, query("SELECT 1 FROM DP_XDOC WHERE ID = 990001 AND IDDOCTYPE = 1").size());
    }

    @SuppressWarnings("unchecked")
    private static TableView<PDpXdoc> table(Window w) {
        return (TableView<PDpXdoc>) node(w, "DP_XDOC");
    }

    private static Window titled(String title) throws Exception {
        // String.valueOf lets a null title be checked as the text null; the DP_XDOC node keeps
        // dialogs out. A registry's list, titled with the list's title followed by the registry,
        // would match too once open.
        return await("window " + title, () -> Window.getWindows().stream()
                .filter(w -> w instanceof Stage && w.isShowing() && String.valueOf(((Stage) w).getTitle()).startsWith(title)
                        && node(w, "DP_XDOC") != null)
                .findFirst().orElse(null));
    }

    /** The test's payments the list shows, after a refresh (F5) where asked. */
    private static List<Long> shown(Window w, boolean refresh) throws Exception {
        if (refresh)
            later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // Waits until a seeded row is loaded before reading; the range 990000 < n < 990004 keeps
        // 990001 to 990003 and drops other rows the database holds.
        await("the test's payments", () -> table(w).getItems().stream().anyMatch(d -> d.getID() != null && d.getID() > 990000L && d.getID() < 990004L));
        // Sorted, so the result compares as a list whatever the table's order.
        return fx(() -> column(table(w), PDpXdoc::getID).stream().filter(n -> n != null && n > 990000L && n < 990004L)
                .sorted().collect(Collectors.toList()));
    }

    /** Another branch chosen (B24), by the button in the toolbar's overflow menu at the list's opening size: the list reread shows that branch's payments only. */
    @Test void listsTheChosenBranchsPayments() throws Exception {
        secondBranch();
        // 990002 is moved to branch '2', the branch then chosen in the list.
        update("UPDATE DP_XDOC SET IDSMR = '2' WHERE ID = 990002");
        Window w = chosen(990001);
        changeBranch(w, "2");
        // 990001 leaving the list shows the reread happened; shown then finds only 990002.
        await("the branch's payments", () -> table(w).getItems().stream().noneMatch(d -> d.getID() == 990001L));
        assertEquals(List.of(990002L), shown(w, false));
    }

    @Test void listsDeferredAndArchivedPaymentsApart() throws Exception {
        // the main window is the list (modal, so not waited for)
        later(() -> {
            try {
                new PDpXdocMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // The list shows the two waiting payments and not the archived 990003.
        assertEquals(List.of(990001L, 990002L), shown(titled("Отложенные платежи"), false));
        // the archive opens empty (no query at start) until refreshed
        later(() -> PDpXdocMain.showViewDpXdoc99(new ViewContext(null), null, Map.of()));
        // shown refreshes with F5 since the archive opens empty; only 990003 then appears.
        assertEquals(List.of(990003L), shown(titled("Архив отложенных платежей"), true));
    }
}
