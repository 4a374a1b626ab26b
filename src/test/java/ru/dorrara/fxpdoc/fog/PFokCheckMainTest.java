/*
 * Opens the recipient check form and checks that it fills the bank from FOG_BNKSEEK and stores an
 * account in FOK only when its key passes. rows() seeds one bank with BIC 044525225, and the test
 * waits for NAME to show it. The form is then confirmed first with an account that is refused and
 * then with one that is kept.
 */
package ru.dorrara.fxpdoc.fog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;

/** The check of a recipient's bank and account (PFokCheckMain): the BIC from the directory, the account's key against it. */
class PFokCheckMainTest extends FxTest {

    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO FOG_BNKSEEK (CFOGMFO8, CFOGNAME, CFOGUER, IFOGCORACC_NEW) VALUES ('044525225', 'test: ПАО Тестбанк', '3', '30101810400000000225')");
    }

    /**
     * Rows keyed by the test BIC are removed from FOK and FOG_BNKSEEK; rows() calls this first to
     * drop leftovers.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM FOK WHERE CFOKMFO8 = '044525225'");
        update("DELETE FROM FOG_BNKSEEK WHERE CFOGMFO8 = '044525225'");
    }

    private static String text(Window f, String field) {
        return ((TextInputControl) node(f, field)).getText();
    }

    @Test void anAccountWithAWrongKeyIsRefusedAndOneWithTheRightKeyKept() throws Exception {
        start(new PFokCheckMain());
        Window f = await("check form", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#ACC") != null).findFirst().orElse(null));
        // The bank's name is waited for because the form fills it after it is shown; the
        // correspondent account must then match the seeded IFOGCORACC_NEW.
        await("bank found", () -> "test: ПАО Тестбанк".equals(text(f, "NAME")));
        assertEquals("30101810400000000225", fx(() -> text(f, "CORACC")));

        // The two account numbers differ only in the ninth digit; the first must raise the
        // wrong-key dialog, leave the form open and write nothing to FOK.
        fx(() -> {
            ((TextInputControl) node(f, "ACC")).setText("30231810100000000063");
            return null;
        });
        pressDialog(f, true);
        press(dialog("неверный ключ"), ButtonType.OK);
        assertTrue(fx(f::isShowing), "the form stays open");
        assertTrue(query("SELECT 1 FROM FOK WHERE CFOKMFO8 = '044525225'").isEmpty());

        fx(() -> {
            ((TextInputControl) node(f, "ACC")).setText("30231810800000000063");
            return null;
        });
        // With the right digit the form closes and exactly this account is stored under the bank's
        // BIC.
        pressDialog(f, true);
        await("checked", () -> !f.isShowing());
        assertEquals(List.of(List.of("30231810800000000063")), query("SELECT CFOKACC FROM FOK WHERE CFOKMFO8 = '044525225'"));
    }
}
