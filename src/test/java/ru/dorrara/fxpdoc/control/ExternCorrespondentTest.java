/*
 * Tests the outside correspondent fields of the account key check window. A typed BIC fills in the
 * bank's name, correspondent account and town from a FOG_BNKSEEK row. An account whose key does
 * not match that BIC brings up an error dialog, and a matching account brings none. All typing
 * goes through the type helper, which sets the text and moves the focus away.
 */
package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.fog.PFokCheckMain;

/** The outside correspondent (control.ExternCorrespondent) of the account-key check (fog.PFokCheckMain): the bank by its BIC, the account's key. */
class ExternCorrespondentTest extends FxTest {

    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM FOG_BNKSEEK WHERE CFOGMFO8 = '044525225'");
    }

    private static String text(Window w, String id) throws Exception {
        return fx(() -> ((TextInputControl) node(w, id)).getText());
    }

    /** The user types into the field and leaves it. */
    private static void type(Window w, String id, String text) throws Exception {
        fx(() -> {
            w.requestFocus();
            node(w, id).requestFocus();
            ((TextInputControl) node(w, id)).setText(null);
            ((TextInputControl) node(w, id)).setText(text);
            return null;
        });
        // leaving it may ask the user something: not waited for
        later(() -> node(w, "INN").requestFocus());
    }

    @Test void theBankIsFoundByItsBicAndAWrongAccountKeyRefused() throws Exception {
        update("INSERT INTO FOG_BNKSEEK (CFOGMFO8, CFOGNAME, IFOGCORACC_NEW, CFOGSET_NAME) VALUES ('044525225', 'test: ПАО Тестбанк', '30101810400000000225', 'Москва')");
        start(new PFokCheckMain());
        Window w = window("Проверка ключа счета");
        // The window opens with this BIC already in MFO, so the retype that follows depends on the
        // null step in type.
        assertEquals("044525225", text(w, "MFO"));
        type(w, "MFO", "044525225");
        await("the bank", () -> "test: ПАО Тестбанк".equals(((TextInputControl) node(w, "BNAME")).getText()));
        assertEquals(List.of("30101810400000000225", "Москва"), List.of(text(w, "CORACC"), text(w, "TOWN")));

        // an account whose key does not agree with the BIC is refused
        type(w, "ACC", "30231810900000000063");
        DialogPane d = dialog("неверный ключ");
        assertTrue(d.getContentText().contains("не соответствует БИК 044525225"), d.getContentText());
        press(d, ButtonType.OK);
        // The same account with one digit changed, which agrees with the BIC.
        type(w, "ACC", "30231810800000000063");
        // A refusal would come as a dialog some time after the field is left; the pause gives it
        // that time before the showing windows are counted and only the main one is expected.
        Thread.sleep(500);
        assertEquals(1L, (long) fx(() -> Window.getWindows().stream().filter(Window::isShowing).count()));
    }
}
