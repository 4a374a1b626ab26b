/*
 * Drives the off-balance order form's pick lists and account check through its real windows,
 * against test rows in the database. Each test inserts its rows with update and opens the form
 * with open. It then keys a field with set or opens a list with f9, and waits for the dialog or
 * window that should follow. list finds a pick list by the class of the rows it holds, and choose
 * confirms a row in it. clear runs after every test and removes every row that any test inserts,
 * found by the fixed account, customer 900011, kind 8, subtype 908 and the 'test:' prefix.
 */
package ru.dorrara.fxpdoc.nborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.event.Event;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/**
 * The off-balance order's choice lists and account check: the kind of operation and its subtype
 * picked (PDocLov.forTop with the kind's default VO, forSop), a value order's payer and value
 * owner picked through the three lists in turn, the customer with its main document
 * (PCustomerAttrLov, GetCusDocum), the account checked as it is typed
 * (InternAccountValidator): a wrong one refused; a blocked one, and each warning on it, confirmed;
 * the customer's notes shown.
 */
class EditVboListsTest extends FxTest {

    /**
     * The off-balance account shared by the tests; clear removes its XACC, ACH and ACC_OVER_SUM
     * rows. aWrongAccountIsRefused keys a number of the same length that has no row.
     */
    private static final String ACC = "91202810000009000011";

    /**
     * A delete that finds no rows does nothing, so one clean-up fits each test whatever it
     * inserted. The customer's notes, documents and attributes are removed before the CUS row
     * itself.
     */
    @AfterEach void clear() throws Exception {
        // The second number is the on-balance account that
        // theAccountListOfKind6OffersOffBalanceAccountsOnly adds and then expects the list to
        // leave out.
        update("DELETE FROM XACC WHERE CACCACC IN (?, '40702810000009000011')", ACC);
        update("DELETE FROM ACH WHERE CACHACC = ?", ACC);
        update("DELETE FROM ACC_OVER_SUM WHERE CAOSACC = ?", ACC);
        update("DELETE FROM CUS_NOTE WHERE ICUSNUM = 900011");
        update("DELETE FROM CUS_DOCUM WHERE ICUSNUM = 900011");
        update("DELETE FROM CUS_ATR_VAL WHERE ICUSNUM = 900011");
        update("DELETE FROM CUS WHERE ICUSNUM = 900011");
        update("DELETE FROM XTOP_VO WHERE ITOPNUM = 8");
        update("DELETE FROM SOP WHERE ISOPID = 908");
        // Every person row the tests add has a name starting with 'test:', so this pattern removes
        // only those rows.
        update("DELETE FROM FUC WHERE CFUCNAME LIKE 'test:%'");
        update("DELETE FROM INCASS_LIST WHERE IINCID = 900011");
        // Removes the preference that the payer test sets for all users ('*'), so it does not
        // carry over into the other tests.
        update("DELETE FROM PREF_VAL WHERE CPREFNAME = 'NBORDER.ENABLE_CLIENT2'");
    }

    /**
     * Starts the order application on a new stage and returns its window once it shows. The window
     * is looked up by the exact registration title, so the form must open in registration mode for
     * the lookup to succeed.
     */
    private static Window open() throws Exception {
        // not waited for: the order opens as a dialog that waits for the user
        later(() -> {
            // The lambda cannot throw a checked exception, so a failure of start is wrapped in
            // IllegalStateException.
            try { new PVboMain().start(new Stage()); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        return window("Внебалансовый ордер — регистрация");
    }

    /**
     * Focuses the field before setting its text, as a user typing would. The change is then seen
     * as an edit of that field, and the OK check in aWrongAccountIsRefused relies on this.
     */
    private static void set(Window w, String id, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) node(w, id)).requestFocus();
            ((TextInputControl) node(w, id)).setText(text);
            return null;
        });
    }

    /**
     * Reads the field's text through fx and hands the value back to the test.
     */
    private static String text(Window w, String id) throws Exception {
        return fx(() -> ((TextInputControl) node(w, id)).getText());
    }

    /**
     * Focuses the field and fires an F9 press at it to open its pick list. The call is queued with
     * later and not waited for because the list it opens waits for the user, in the same way as
     * open.
     */
    private static void f9(Window w, String id) {
        later(() -> {
            node(w, id).requestFocus();
            Event.fireEvent(node(w, id), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F9, false, false, false, false));
        });
    }

    /** The choice list showing rows of the class, once the row that the test looks for is in it. */
    @SuppressWarnings("unchecked")
    private static <T> DialogPane list(Class<T> rows, java.util.function.Predicate<T> row) throws Exception {
        // Polls until some showing window has a DialogPane root whose content is a TableView
        // holding a row of the given class that passes the test, and returns the first such pane.
        // The search goes by row, not by title, so the lists that open one after another in the
        // payer test can be told apart.
        return await("list of " + rows.getSimpleName(), () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot())
                .filter(d -> d.getContent() instanceof TableView && ((TableView<Object>) d.getContent()).getItems().stream()
                        .anyMatch(r -> rows.isInstance(r) && row.test((T) r)))
                .findFirst().orElse(null));
    }

    /**
     * Selects the first row that passes the test and then presses OK on the same dialog. If no row
     * passes, nothing is selected and OK is still pressed.
     */
    @SuppressWarnings("unchecked")
    private static <T> void choose(DialogPane d, java.util.function.Predicate<T> row) throws Exception {
        fx(() -> {
            TableView<T> t = (TableView<T>) d.getContent();
            t.getItems().stream().filter(row).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        press(d, ButtonType.OK);
    }

    /**
     * The number has the length of ACC but no XACC row. OK answers with a 'не найден' dialog, and
     * once that dialog is closed the order window must still be showing.
     */
    @Test void aWrongAccountIsRefused() throws Exception {
        Window w = open();
        set(w, "CVBOACC", "91202810000009999999");
        // OK checks the changed account first
        pressDialog(w, true);
        press(dialog("не найден"), ButtonType.OK);
        assertTrue(fx(w::isShowing));
    }

    /**
     * Both accounts are inserted in branch '1' and differ in CACCPRIZN-independent CACCBVB value.
     * The list opened from the account field must not contain the second, on-balance one.
     */
    @Test void theAccountListOfKind6OffersOffBalanceAccountsOnly() throws Exception {
        // a user of two branches chooses from every branch's accounts (ALLOW_ALL_ACC)
        secondBranch();
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCBVB) VALUES ('1', ?, 'RUR', 'О', 'В'), ('1', '40702810000009000011', 'RUR', 'О', 'А')", ACC);
        TableView<ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline> t = accountList(node(open(), "CVBOACC"), ACC);
        assertTrue(fx(() -> t.getItems().stream().noneMatch(r -> "40702810000009000011".equals(r.getCACCACC()))));
    }

    /**
     * Sets up a customer with a note, an account of that customer, a block dated three days back
     * with its reason, and one held sum of 70. OK then raises, one after another, the block
     * dialog, the held-sums warning and the customer's notes window, each confirmed before the
     * next appears. The account's name is filled only after the notes window closes, as the last
     * await checks.
     */
    @Test void aBlockedAccountAndItsWarningsAreConfirmedAndTheNotesShown() throws Exception {
        update("INSERT INTO CUS (ICUSNUM, CCUSNAME) VALUES (900011, 'test: ООО Ромашка')");
        update("INSERT INTO CUS_NOTE (ICUSNUM, DNOTE, CNOTE) VALUES (900011, CURDATE (), 'test: звонить бухгалтеру')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCPRIZN, CACCNAME, IACCCUS) VALUES ('1', ?, 'RUR', 'О', 'test: ценности', 900011)", ACC);
        update("INSERT INTO ACH (CACHACC, CACHCUR, IDSMR, DACHDATE, CACHFLAG, CACHBASE) VALUES (?, 'RUR', '1', CURDATE () - INTERVAL 3 DAY, 'З', 'test: решение банка')", ACC);
        // One row of 70 gives the text 'удерживаются суммы: 1 на 70', which is how the second
        // dialog below is found.
        update("INSERT INTO ACC_OVER_SUM (IAOSINT_ID, CAOSACC, CAOSCUR, IDSMR, CAOSSTAT, MAOSSUMMA) VALUES (900011, ?, 'RUR', '1', '1', 70)", ACC);
        Window w = open();
        set(w, "CVBOACC", ACC);
        pressDialog(w, true);
        // The block dialog is found by the reason stored in CACHBASE, and its header must say the
        // account is blocked.
        DialogPane d = dialog("test: решение банка");
        assertTrue(d.getHeaderText().contains("заблокирован"), d.getHeaderText());
        press(d, ButtonType.YES);
        press(dialog("удерживаются суммы: 1 на 70"), ButtonType.YES);
        // The notes window's title carries the account number followed by its currency.
        Window notes = window("Примечания к клиенту счета " + ACC + " RUR");
        JInvTable<?> t = node(notes, "CUS_NOTE");
        // The note count is awaited rather than read at once, so the check holds even if the rows
        // fill after the window shows.
        await("note listed", () -> t.getItems().size() == 1);
        pressDialog(notes, true);
        await("name filled", () -> "test: ценности".equals(((TextInputControl) node(w, "CVBOACC_NAME")).getText()));
    }

    /**
     * Kind 8 gets VO '99' in XTOP_VO. Choosing the kind fills its name and copies that VO into
     * CVBOVO. The subtype list must then hold 908, whose ISOPTOP is 8. Only ids above 900 are kept
     * in the check, so other subtypes in the list do not count, and 908 must be the only one left.
     */
    @Test void theKindIsPickedWithItsVoAndThenItsSubtype() throws Exception {
        update("INSERT INTO XTOP_VO (ITOPNUM, CVO) VALUES (8, '99')");
        update("INSERT INTO SOP (ISOPID, CSOPNAME, ISOPTOP) VALUES (908, 'test: списание ценностей', 8)");
        Window w = open();
        f9(w, "IVBOTYPE");
        // The same ITOPNUM test is used both to wait for the list and to pick the row.
        choose(list(ru.dorrara.fxpdoc.lov.PXTop.class, r -> r.getITOPNUM() == 8), (ru.dorrara.fxpdoc.lov.PXTop r) -> r.getITOPNUM() == 8);
        await("kind chosen", () -> "Внебалансовый ордер (тип 8)".equals(((TextInputControl) node(w, "IVBOTYPE_NAME")).getText()));
        assertEquals("99", text(w, "CVBOVO"));
        f9(w, "SUBTYPE");
        DialogPane sop = list(ru.dorrara.fxpdoc.lov.PSop.class, r -> r.getISOPID() == 908);
        assertEquals(List.of(908L), fx(() -> ((TableView<?>) sop.getContent()).getItems().stream()
                .map(r -> ((ru.dorrara.fxpdoc.lov.PSop) r).getISOPID()).filter(n -> n > 900).toList()));
        choose(sop, (ru.dorrara.fxpdoc.lov.PSop r) -> r.getISOPID() == 908);
        await("subtype chosen", () -> "test: списание ценностей".equals(((TextInputControl) node(w, "SUBTYPE_NAME")).getText()));
    }

    /**
     * Adds one row for each of the three payer lists: a person in FUC, a collector in INCASS_LIST,
     * and customer 900011 with attribute 358 set and a main passport. It also adds the
     * ENABLE_CLIENT2 preference set for all users ('*').
     */
    @Test void thePayerIsPickedFromThePersonsOrThroughTheListsInTurnFromTheCustomers() throws Exception {
        update("INSERT INTO PREF_VAL (CPREFNAME, CPREFUSER, CPREFVALUE) VALUES ('NBORDER.ENABLE_CLIENT2', '*', 'Y')");
        update("INSERT INTO FUC (CFUCNAME, CFUCDOC) VALUES ('test: Петров П.П.', 'Паспорт')");
        update("INSERT INTO INCASS_LIST (IINCID, CTYPE, CINCFAMILY, CINCNAME) VALUES (900011, 'I', 'test: Сидоров', 'Иван')");
        update("INSERT INTO CUS (ICUSNUM, CCUSNAME, CCUSFLAG) VALUES (900011, 'test: Иванов Иван', '4')");
        update("INSERT INTO CUS_ATR_VAL (ICUSNUM, IATR, CVALUE) VALUES (900011, 358, 'Y')");
        update("INSERT INTO CUS_DOCUM (ICUSNUM, CDOCNAME, CDOCSER, CDOCNUM, CDOCPOLICE, DDOCDATE, CDOCMAIN) VALUES (900011, 'Паспорт', '4500', '123456', 'ОВД 1', DATE '2010-03-05', 'Y')");
        Window w = open();
        // a value order has a payer
        f9(w, "IVBOTYPE");
        // Kind 46 is not inserted here, so its row must already be in the database.
        choose(list(ru.dorrara.fxpdoc.lov.PXTop.class, r -> r.getITOPNUM() == 46), (ru.dorrara.fxpdoc.lov.PXTop r) -> r.getITOPNUM() == 46);
        // leaving the kind's field checks it, which lays the form out for it
        fx(() -> { w.requestFocus(); return null; });
        await("form focused", w::isFocused);
        // Moving focus to the sum field takes focus away from the kind field. The payer field is
        // then awaited because node returns null until the form's new layout adds it.
        later(() -> node(w, "MVBOSUM").requestFocus());
        await("payer field", () -> node(w, "CVBOFROM") != null);
        f9(w, "CVBOFROM");
        choose(list(ru.dorrara.fxpdoc.lov.PFuc.class, r -> r.getCFUCNAME().startsWith("test:")), (ru.dorrara.fxpdoc.lov.PFuc r) -> r.getCFUCNAME().startsWith("test:"));
        await("person chosen", () -> "test: Петров П.П.".equals(((TextInputControl) node(w, "CVBOFROM")).getText()));

        // cancelled, a list gives way to the next: the persons, the collectors, the customers;
        // the customer's main document comes with the customer (the value owner's fields)
        f9(w, "NAME");
        press(list(ru.dorrara.fxpdoc.lov.PFuc.class, r -> r.getCFUCNAME().startsWith("test:")), ButtonType.CANCEL);
        press(list(ru.dorrara.fxpdoc.lov.PIncassList.class, r -> r.getIINCID() == 900011), ButtonType.CANCEL);
        // The third step is a full customer window rather than a DialogPane list, so its VCUS
        // table is reached by id and confirmed with pressDialog.
        Window cus = window("Выбор клиента");
        @SuppressWarnings("unchecked")
        TableView<ru.dorrara.fxcus.cusugrp.PCusUGrp> t = (TableView<ru.dorrara.fxcus.cusugrp.PCusUGrp>) node(cus, "VCUS");
        await("customer listed", () -> t.getItems().stream().anyMatch(r -> r.getICUSNUM() == 900011));
        fx(() -> {
            t.getItems().stream().filter(r -> r.getICUSNUM() == 900011).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        pressDialog(cus, true);
        await("customer chosen", () -> "test: Иванов Иван".equals(((TextInputControl) node(w, "NAME")).getText()));
        // The main document is spread over three fields: the DOC value holds the document name,
        // the series and number are joined by a space, and the issuing office is followed by the
        // issue date in day.month.year form.
        assertEquals(List.of("Паспорт", "4500 123456", "ОВД 1 05.03.2010"), fx(() -> List.of(
                ru.dorrara.fx.form.controls.Controls.getValue((Object) node(w, "DOC")), text(w, "DOC_SERNUM"), text(w, "DOC_POLICE"))));
    }
}
