/*
 * Checks two lists offered from card file 2 of PXTrcMain. The first is the rate categories in the
 * write-off options. The second is the priority picker in the marked documents' attributes form,
 * together with the recipient-account check that runs when focus leaves the field. cardFile2
 * inserts document 90051, starts the program, rereads the list with F5 and makes the row current;
 * each test starts from it. There is no @BeforeEach: clear() runs only after each test and removes
 * the document, priorities 3 and 5 and categories 901 to 903.
 */
package ru.dorrara.fxpdoc.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.lov.PPri;

/**
 * The card-file documents' lists: in the change of the marked documents' attributes the priority
 * picked from the list of priorities (PDocLov.forPriority) and a recipient account that does not
 * exist refused (InternAccountValidator of the recipient); in the write-off options the rate
 * categories used in conversion (PExRateCat).
 */
class PXTrcListsTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM XTRC WHERE ITRCNUM = 90051");
        update("DELETE FROM PRI WHERE IPRIPRIORITY IN (3, 5)");
        update("DELETE FROM EX_RATE_CAT WHERE CAT_ID BETWEEN 901 AND 903");
    }

    /** Card file 2 with one document of the test, current. */
    @SuppressWarnings("unchecked")
    private static JInvTable<PXTrc> cardFile2() throws Exception {
        // State '2' is the state that card file 2 lists (compare listsCardFileOneAndTwo in
        // PXTrcMainTest). MTRCLEFT equal to MTRCSUM means nothing of it is paid yet.
        update("INSERT INTO XTRC (ITRCNUM, ITRCANUM, CTRCACCD, CTRCCUR, IDSMR, CTRCSTATE, CTRCSTATENC, MTRCLEFT, MTRCSUM, ITRCTYPE, DTRCVAL, DTRCCREATE, ITRCDOCNUM, CTRCPURP, DTRCDOC)"
                + " VALUES (90051, 0, '40702810900009005101', 'RUR', '1', '2', '0', 10.00, 10.00, 1, CURDATE (), CURDATE (), 51, 'test', CURDATE ())");
        start(new PXTrcMain());
        Window w = window("Документы картотеки №2");
        JInvTable<PXTrc> t = (JInvTable<PXTrc>) node(w, "XTRC");
        // F5 is sent as a key press on the table, so the list is reread through the same path a
        // user's key takes.
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the document", () -> t.getItems().stream().anyMatch(r -> r.getITRCNUM() == 90051));
        fx(() -> {
            // Selects the document so that it is current for the context menu and the toolbar.
            t.getItems().stream().filter(r -> r.getITRCNUM() == 90051).findFirst().ifPresent(t.getSelectionModel()::select);
            return null;
        });
        return t;
    }

    @SuppressWarnings("unchecked")
    @Test void theWriteOffOffersTheRateCategoriesUsedInConversion() throws Exception {
        // 901 and 902 are used in conversion ('1') and 903 is not ('0'); the weights are 5, 9 and
        // 7.
        update("INSERT INTO EX_RATE_CAT (CAT_ID, CNAME, CUSEINCONVERSION, NWEIGHT) VALUES (901, 'test: биржевой', '1', 5), (902, 'test: ЦБ', '1', 9), (903, 'test: внутренний', '0', 7)");
        JInvTable<PXTrc> t = cardFile2();
        later(() -> t.getContextMenu().getItems().stream().filter(i -> "Получить списание".equals(i.getText())).findFirst().orElseThrow().fire());
        Window o = window("Параметры обработки документов картотеки");
        ComboBox<Long> c = (ComboBox<Long>) node(o, "CRS_TYPE");
        // The two conversion categories sit between the fixed first and last entries, and 902
        // (weight 9) comes before 901 (weight 5). 903 is left out because CUSEINCONVERSION is '0'.
        assertEquals(List.of("Курс по справочнику", "test: ЦБ", "test: биржевой", "Курс договорной"),
                fx(() -> c.getItems().stream().map(c.getConverter()::toString).toList()));
    }

    @SuppressWarnings("unchecked")
    @Test void thePriorityIsPickedFromTheListAWrongRecipientRefused() throws Exception {
        // Two priorities with test names, so the picker's content is known exactly.
        update("INSERT INTO PRI (IPRIPRIORITY, CPRIDENOM) VALUES (3, 'test: третья'), (5, 'test: пятая')");
        JInvTable<PXTrc> t = cardFile2();
        Window w = t.getScene().getWindow();
        fx(() -> {
            // Marks only 90051; the form changes the marked documents, so at least one mark is
            // needed.
            for (PXTrc r : t.getItems())
                if (r.getITRCNUM() == 90051)
                    mark(t, r, true);
            return null;
        });
        // The button is found by its tooltip among ".button" nodes; nodes that are not Buttons are
        // filtered out before the cast.
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().filter(n -> n instanceof Button && ((Button) n).getTooltip() != null
                && "Изменить реквизиты отмеченных документов".equals(((Button) n).getTooltip().getText())).map(n -> (Button) n).findFirst().orElseThrow().fire());
        Window e = window("Изменение реквизитов отмеченных документов");
        fx(() -> {
            // Brings the form window into focus before one of its fields is asked for focus.
            e.requestFocus();
            return null;
        });

        later(() -> {
            node(e, "ITRNPRIORITY").requestFocus();
            // F9 on the priority field opens the priority list as a dialog whose content is a
            // TableView.
            Event.fireEvent(node(e, "ITRNPRIORITY"), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F9, false, false, false, false));
        });
        // The list is found as a showing window whose root is a DialogPane holding a TableView. It
        // returns null until that window is up.
        DialogPane list = await("priorities", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane && ((DialogPane) x.getScene().getRoot()).getContent() instanceof TableView)
                .map(x -> (DialogPane) x.getScene().getRoot()).findFirst().orElse(null));
        TableView<PPri> p = (TableView<PPri>) list.getContent();
        // Both inserted priorities are offered, in the order 3 then 5.
        assertEquals(List.of(3L, 5L), fx(() -> p.getItems().stream().map(PPri::getIPRIPRIORITY).toList()));
        fx(() -> {
            // Index 1 is priority 5; pressing OK below puts 5 into the field.
            p.getSelectionModel().select(1);
            return null;
        });
        press(list, ButtonType.OK);
        // Waits until the choice has been written into the field as the text "5".
        await("priority chosen", () -> "5".equals(((TextInputControl) node(e, "ITRNPRIORITY")).getText()));

        fx(() -> {
            ((TextInputControl) node(e, "ACC")).requestFocus();
            ((TextInputControl) node(e, "ACC")).setText("40702810900009005199");
            return null;
        });
        // leaving the field checks it
        later(() -> node(e, "ITRNTYPE").requestFocus());
        // The check reports the account as not found. After OK the form must still be open, so the
        // bad value does not close it.
        press(dialog("не найден"), ButtonType.OK);
        assertTrue(fx(e::isShowing));
        // the user clears it and leaves
        fx(() -> {
            ((TextInputControl) node(e, "ACC")).setText("");
            return null;
        });
        pressDialog(e, false);
        await("form closed", () -> !e.isShowing());
        // closing re-reads the current document's details below the list: an error of a detail the
        // stand-in lacks is dismissed, so that it does not outlive the test
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            fx(() -> {
                Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane).toList()
                        .forEach(x -> press((DialogPane) x.getScene().getRoot(), ButtonType.OK));
                return null;
            });
        }
    }
}
