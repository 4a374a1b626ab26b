package ru.dorrara.fxpdoc.int_r_i;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fxpdoc.FxTest;

/**
 * The payment order's date checked against its registration date (DateDocValidator): a date after
 * it is refused when the user says no, one more than ten days before it is taken when the user
 * says yes.
 */
class EditPlatDateTest extends FxTest {

    @Test void aDocumentDateAfterRegistrationIsRefusedAnOldOneConfirmed() throws Exception {
        // not waited for: the order opens as a dialog that waits for the user
        later(() -> {
            try { new PPlatMain().start(new Stage()); } catch (Exception ex) { throw new IllegalStateException(ex); }
        });
        Window w = window("Регистрация платежного документа");
        JInvCalendar doc = node(w, "DTRNDOC");
        LocalDate reg = await("registration date", () -> ((JInvCalendar) node(w, "DTRNCREATE")).getValue());
        // One day after registration.
        later(() -> doc.setValue(reg.plusDays(1)));
        press(dialog("больше даты регистрации"), ButtonType.NO);
        // the refusal is shown
        press(await("refusal", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(d -> d.getButtonTypes().contains(ButtonType.OK)
                        && d.getContentText().contains("больше даты регистрации")).findFirst().orElse(null)), ButtonType.OK);
        // The refused date leaves the control not validated.
        assertFalse(fx(() -> Controls.isControlValidated(doc)));

        // Eleven days before registration is more than the ten days the question names.
        later(() -> doc.setValue(reg.minusDays(11)));
        press(dialog("более чем на 10 дней"), ButtonType.YES);
        await("date taken", () -> Controls.isControlValidated(doc));
        assertTrue(fx(w::isShowing));
        // the registration date again: closing the form asks nothing
        later(() -> doc.setValue(reg));
    }
}
