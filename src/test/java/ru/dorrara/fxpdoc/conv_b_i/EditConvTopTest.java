package ru.dorrara.fxpdoc.conv_b_i;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;

/**
 * The conversion order's kind of operation: checked once the form is set up (AfterInitValidator),
 * which shows the first kind's name and default VO; a kind the form does not own is refused.
 */
class EditConvTopTest extends FxTest {

    /**
     * Only the kind-20 VO row inserted by a test is removed.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM XTOP_VO WHERE ITOPNUM = 20");
    }

    /**
     * Opens the registration form. The start is wrapped so its checked exception can leave a
     * Runnable.
     */
    private static Window open() throws Exception {
        // not waited for: the order opens as a dialog that waits for the user
        later(() -> {
            try { new PConvMain().start(new Stage()); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        return window("Конверсионный ордер — регистрация");
    }

    private static String text(Window w, String id) throws Exception {
        return fx(() -> ((TextInputControl) node(w, id)).getText());
    }

    @Test void theFirstKindIsCheckedOnOpeningWithItsNameAndVo() throws Exception {
        // The '01' given here is shown as the kind's default VO on opening.
        update("INSERT INTO XTOP_VO (ITOPNUM, CVO) VALUES (20, '01')");
        Window w = open();
        await("kind checked", () -> "Конверсия безналичной валюты".equals(((TextInputControl) node(w, "TOP_NAME")).getText()));
        assertEquals("20", text(w, "TOP"));
        assertEquals("01", text(w, "VO"));
    }

    @Test void aKindTheFormDoesNotOwnIsRefused() throws Exception {
        Window w = open();
        await("kind checked", () -> "Конверсия безналичной валюты".equals(((TextInputControl) node(w, "TOP_NAME")).getText()));
        fx(() -> {
            ((TextInputControl) node(w, "TOP")).requestFocus();
            ((TextInputControl) node(w, "TOP")).setText("6");
            return null;
        });
        // OK checks the changed kind first
        pressDialog(w, true);
        // Kind 6 is not among the form's kinds; after the refusal the form stays open.
        press(dialog("«6» не найдено в списке"), ButtonType.OK);
        assertTrue(fx(w::isShowing));
    }
}
