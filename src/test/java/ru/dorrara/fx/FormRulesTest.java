/*
 * Drives the participants browser and three edit forms through their windows, and checks what the
 * controls show and what reaches the FSB and BSE tables. Each test starts a program with start and
 * waits with await for a window recognised by a node id looked up in its scene. It changes
 * controls inside fx or later lambdas, confirms with pressDialog and reads the database back with
 * query. The FSB row with code 900001 is recreated before each test and removed after it; the BSE
 * rows of the choice-list test are removed in its own finally block instead.
 */
package ru.dorrara.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.AbstractBaseController.FormModeEnum;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fxpdoc.bases.PBse;
import ru.dorrara.fxpdoc.document.EditOptionsWriteOffController;
import ru.dorrara.fxpdoc.document.EditStatNewController;
import ru.dorrara.fxpdoc.document.POptionsWriteOff;
import ru.dorrara.fxpdoc.document.WriteOffModeEnum;
import ru.dorrara.fxpdoc.document.PShowFileBase;
import ru.dorrara.fxpdoc.document.PStatNew;
import ru.dorrara.fxpdoc.fsb.PFsb;
import ru.dorrara.fxpdoc.fsb.PFsbMain;

/**
 * The rules forms rest on, worked through first-commit forms: the participants of the Savings
 * Bank's settlements (fsb: a browser whose standard actions open its editor, range validators),
 * the write-off options (a choice list of bases on a field) and the new-state form of documents
 * (a calculator).
 */
class FormRulesTest extends FxTest {

    /**
     * Deletes the whole test code range before inserting, so a row left by an interrupted run
     * can't make the insert fail on a duplicate code; the range also covers 900002, which the
     * create test adds.
     */
    @BeforeEach void rows() throws Exception {
        update("DELETE FROM FSB WHERE IFSBCODE BETWEEN 900001 AND 900009");
        update("INSERT INTO FSB (IFSBCODE, CFSBNAME, CFSBMFO8, IFSBOSB_NUM, IFSBKT_TRB, IFSBKT_OSB) VALUES "
                + "(900001, 'ОСБ тест первый', NULL, 1234, 10, 20)");
    }

    /**
     * Also removes 900002 when a test stops between creating and deleting it.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM FSB WHERE IFSBCODE BETWEEN 900001 AND 900009");
    }

    /**
     * Opens the browser and leaves the test row selected, the row that the VIEW, UPDATE and DELETE
     * actions then work on.
     */
    private static Window main() throws Exception {
        start(new PFsbMain());
        Window w = await("fsb window", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#tbFSB") != null).findFirst().orElse(null));
        // Needed before selecting: if the table had not loaded yet, the filter would find no row
        // with code 900001 and ifPresent would select nothing.
        await("test row", () -> PFsbTable(w).getItems().stream().anyMatch(r -> r.getIFSBCODE() == 900001L));
        fx(() -> {
            TableView<PFsb> t = PFsbTable(w);
            t.getItems().stream().filter(r -> r.getIFSBCODE() == 900001L).findFirst().ifPresent(t.getSelectionModel()::select);
            // The lambda given to fx returns a value, hence the null.
            return null;
        });
        return w;
    }

    @SuppressWarnings("unchecked")
    private static TableView<PFsb> PFsbTable(Window w) {
        // The table is the node with id tbFSB, the same id main uses to recognise the browser
        // window.
        return (TableView<PFsb>) node(w, "tbFSB");
    }

    /** Fires a toolbar action and returns the editor it opens. */
    private static Window action(Window main, String action) throws Exception {
        // The toolbar button's id is the action's name (VIEW, UPDATE, CREATE, DELETE); the editor
        // is any other showing window holding an IFSBKT_TRB field, and the browser is excluded
        // explicitly.
        later(() -> ((Button) node(main, action)).fire());
        return await("editor of " + action, () -> Window.getWindows().stream()
                .filter(x -> x != main && x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#IFSBKT_TRB") != null)
                .findFirst().orElse(null));
    }

    private static JInvFXFormController<?> controller(Window f) {
        // The controller is kept in the properties of the root BorderPane's center node, keyed by
        // the controller class; the cast fails if the window's root is not a BorderPane.
        return (JInvFXFormController<?>) ((javafx.scene.layout.BorderPane) f.getScene().getRoot()).getCenter()
                .getProperties().get(JInvFXFormController.class);
    }

    private static String text(Window f, String id) throws Exception {
        return fx(() -> ((TextInputControl) node(f, id)).getText());
    }

    private static boolean editable(Window f, String id) throws Exception {
        return fx(() -> ((TextInputControl) node(f, id)).isEditable());
    }

    private static void type(Window f, String id, String value) throws Exception {
        fx(() -> {
            ((TextInputControl) node(f, id)).setText(value);
            return null;
        });
    }

    private static void ok(Window f) throws Exception {
        // A form kept open by a refusal never satisfies the wait below, so a passing ok also means
        // the save was accepted.
        pressDialog(f, true);
        await("form closed", () -> !f.isShowing());
    }

    private static List<List<Object>> fsb(long code) throws Exception {
        // The number column is cast to text so that a row equals a list of strings: a stored 10
        // reads back as "10".
        return query("SELECT CFSBNAME, CAST(IFSBKT_TRB AS CHAR) FROM FSB WHERE IFSBCODE = ?", code);
    }

    @Test void theBrowsersStandardActionsOpenTheEditorInTheirMode() throws Exception {
        Window w = main();

        Window v = action(w, "VIEW");
        // View mode loads the selected row's values but leaves both the name and the number field
        // non-editable.
        assertEquals(FormModeEnum.VM_SHOW, fx(() -> controller(v).getFormMode()));
        assertEquals("ОСБ тест первый", text(v, "CFSBNAME"));
        assertFalse(editable(v, "CFSBNAME"));
        assertFalse(editable(v, "IFSBKT_TRB"));
        ok(v);

        // The update saves the changed name and leaves IFSBKT_TRB at the 10 inserted by rows().
        Window u = action(w, "UPDATE");
        assertEquals(FormModeEnum.VM_EDIT, fx(() -> controller(u).getFormMode()));
        assertTrue(editable(u, "CFSBNAME"));
        type(u, "CFSBNAME", "ОСБ тест изменён");
        ok(u);
        assertEquals(List.of(List.of("ОСБ тест изменён", "10")), fsb(900001));

        Window c = action(w, "CREATE");
        // Create mode starts blank with the code editable.
        assertEquals(FormModeEnum.VM_INS, fx(() -> controller(c).getFormMode()));
        assertEquals("", text(c, "CFSBNAME"));
        assertTrue(editable(c, "IFSBCODE"));
        type(c, "IFSBCODE", "900002");
        type(c, "CFSBNAME", "ОСБ тест новый");
        type(c, "IFSBKT_TRB", "5");
        ok(c);
        assertEquals(List.of(List.of("ОСБ тест новый", "5")), fsb(900002));
        // After saving, the browser selects the new row, which is why the delete below removes
        // 900002 and not the row main selected.
        assertEquals(900002L, fx(() -> PFsbTable(w).getSelectionModel().getSelectedItem().getIFSBCODE()));

        // Delete shows the row read-only and, once confirmed, removes it both from FSB and from
        // the browser's items.
        Window d = action(w, "DELETE");
        assertEquals(FormModeEnum.VM_DEL, fx(() -> controller(d).getFormMode()));
        assertFalse(editable(d, "CFSBNAME"));
        ok(d);
        assertTrue(fsb(900002).isEmpty());
        assertFalse(fx(() -> PFsbTable(w).getItems().stream().anyMatch(r -> r.getIFSBCODE() == 900002L)));
    }

    @Test void aRefusedValueKeepsTheFormOpenWithTheValidatorsMessage() throws Exception {
        Window w = main();
        Window u = action(w, "UPDATE");
        // 100 is refused: the refusal dialog is looked up by the text 99, and after it is
        // dismissed the form is still open and the stored value is still 10.
        type(u, "IFSBKT_TRB", "100");
        pressDialog(u, true);
        DialogPane again = dialog("99");
        press(again, ButtonType.OK);
        await("refusal closed", () -> again.getScene() == null || !again.getScene().getWindow().isShowing());
        assertTrue(u.isShowing(), "the form stays open");
        assertEquals(List.of(List.of("ОСБ тест первый", "10")), fsb(900001));

        // 99 itself is accepted and saved, so the limit lies between these two values.
        type(u, "IFSBKT_TRB", "99");
        ok(u);
        assertEquals(List.of(List.of("ОСБ тест первый", "99")), fsb(900001));
    }

    @Test void aBaseChosenFromTheListOfItsTypeIsReturnedIntoTheField() throws Exception {
        // Clears leftover test bases first, so they can't change the count of two awaited below.
        update("DELETE FROM BSE WHERE CBSEBASE LIKE 'test:%'");
        // Two bases of type 2, inserted with Б before А, and one of type 1 that the list must
        // leave out.
        update("INSERT INTO BSE (CBSETYPE, CBSEBASE) VALUES ('2', 'test: списание Б'), ('2', 'test: списание А'), ('1', 'test: приём')");
        try {
            start(new PFsbMain());
            // The options object is set to write-off mode, and the ON_INIT consumer sets the
            // form's header text.
            POptionsWriteOff opt = new POptionsWriteOff();
            opt.setMode(WriteOffModeEnum.WRITEOFF);
            // opened as the documents' write-off action opens it
            later(() -> new FXFormLauncher<>(null, new ViewContext(null), EditOptionsWriteOffController.class)
                    .dialogMode(FormModeEnum.VM_EDIT)
                    .dataObject(opt)
                    .initProperties(Map.of(EditOptionsWriteOffController.ParametersEnum.ON_INIT,
                            (java.util.function.Consumer<EditOptionsWriteOffController>) c -> c.getHeader().setText("Списание")))
                    .modal(true)
                    .show());
            // Accepts either the form or an error dialog, so a failed open ends at once with the
            // error's text rather than waiting in vain.
            Window f = await("write-off options", () -> Window.getWindows().stream()
                    .filter(x -> x.isShowing() && x.getScene() != null && (x.getScene().getRoot().lookup("#PROC_CAUSE") != null
                            || x.getScene().getRoot().getStyleClass().contains("error"))).findFirst().orElse(null));
            if (f.getScene().getRoot() instanceof DialogPane)
                fail("the form did not open: " + ((DialogPane) f.getScene().getRoot()).getContentText());
            // showLOV opens the field's choice list; the list window is told apart by a DialogPane
            // root whose content is a TableView.
            later(() -> ((JInvTextArea) node(f, "PROC_CAUSE")).showLOV());
            TableView<PBse> list = await("choice list", () -> Window.getWindows().stream()
                    .filter(x -> x != f && x.isShowing() && x.getScene() != null && x.getScene().getRoot() instanceof DialogPane
                            && ((DialogPane) x.getScene().getRoot()).getContent() instanceof TableView)
                    .map(x -> (TableView<PBse>) ((DialogPane) x.getScene().getRoot()).getContent()).findFirst().orElse(null));
            // Only the two type 2 test bases appear, and in the order А then Б, which is not their
            // insertion order.
            await("bases of type 2", () -> column(list, PBse::getCBSEBASE).stream().filter(t -> t.startsWith("test:")).count() == 2);
            assertEquals(List.of("test: списание А", "test: списание Б"),
                    fx(() -> column(list, PBse::getCBSEBASE).stream().filter(t -> t.startsWith("test:")).collect(java.util.stream.Collectors.toList())));
            fx(() -> {
                list.getItems().stream().filter(r -> r.getCBSEBASE().equals("test: списание Б")).findFirst().ifPresent(list.getSelectionModel()::select);
                return null;
            });
            // OK on the list writes the chosen base's text back into PROC_CAUSE, as the await
            // below checks.
            press((DialogPane) list.getScene().getRoot(), ButtonType.OK);
            await("base returned", () -> "test: списание Б".equals(((TextInputControl) node(f, "PROC_CAUSE")).getText()));
        } finally {
            // Runs even when an assertion fails, since the clear method does not touch BSE.
            update("DELETE FROM BSE WHERE CBSEBASE LIKE 'test:%'");
        }
    }

    /** The new-state form of documents, opened as the documents' list opens it. */
    private static Window statNew(PShowFileBase.StateEnum from) throws Exception {
        start(new PFsbMain());
        // A new-state object for marker 1 with state "2" already chosen; the state the documents
        // come from is passed separately as the STATE property, and the test below shows it
        // changes which flags open.
        PStatNew p = new PStatNew();
        p.setMarkerId(1L);
        p.setD_STAT(java.time.LocalDate.of(2024, 3, 1));
        p.setCSTATENC("2");
        later(() -> new FXFormLauncher<>(null, new ViewContext(null), EditStatNewController.class)
                .dataObject(p)
                .initProperties(Map.of(EditStatNewController.Parameters.STATE.name(), from))
                .dialogMode(FormModeEnum.VM_INS)
                .modal(true)
                .show());
        // The form is recognised by its TO_CARD2 flag.
        return await("new state form", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#TO_CARD2") != null).findFirst().orElse(null));
    }

    private static boolean readOnly(Window f, String id) throws Exception {
        // The card flags are string check boxes, and their read-only state is what the calculator
        // toggles.
        return fx(() -> ((JInvCheckBoxString) node(f, id)).isReadOnly());
    }

    /**
     * Setting the CSTATENC value is what makes the flags change in the test below.
     */
    @SuppressWarnings("unchecked")
    private static void state(Window f, String value) throws Exception {
        fx(() -> {
            ((JInvComboBoxSimple<String>) node(f, "CSTATENC")).setValue(value);
            return null;
        });
    }

    @Test void theStateCalculatorUnlocksTheCardFlagsTheNewStateAllows() throws Exception {
        Window f = statNew(PShowFileBase.StateEnum.CARD1);
        // run as the form opens, on the state "2" given
        assertFalse(readOnly(f, "TO_CARD1"));
        assertTrue(readOnly(f, "TO_CARD2"));

        // TO_CARD1 is checked first, so the test can show that locking it also clears it.
        fx(() -> {
            ((JInvCheckBoxString) node(f, "TO_CARD1")).setValue("1");
            return null;
        });
        // State "1" from the first card file locks TO_CARD1, drops its value to null and opens
        // TO_CARD2.
        state(f, "1");
        assertTrue(readOnly(f, "TO_CARD1"));
        assertNull(fx(() -> ((JInvCheckBoxString) node(f, "TO_CARD1")).getValue()));
        assertFalse(readOnly(f, "TO_CARD2"), "opened from the first card file, the second is allowed");

        // Returning to "2" gives the opening pair of flags again.
        state(f, "2");
        assertFalse(readOnly(f, "TO_CARD1"));
        assertTrue(readOnly(f, "TO_CARD2"));
        // Closes the form with pressDialog and false, so the second opening starts from a fresh
        // form.
        pressDialog(f, false);
        await("closed", () -> !f.isShowing());

        // The same state "1" from ALL: both flags stay locked.
        Window g = statNew(PShowFileBase.StateEnum.ALL);
        state(g, "1");
        assertTrue(readOnly(g, "TO_CARD1"));
        assertTrue(readOnly(g, "TO_CARD2"), "from any other state the second card file stays locked");
    }
}
