package ru.dorrara.fxpdoc.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.layout.StackPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The DUAL test program (test.PDualMain): its form holds the nested table form, and OK keeps it open. */
class PDualMainTest extends FxTest {

    @Test void opensWithItsNestedTableAndStaysOnOk() throws Exception {
        start(new PDualMain());
        Window w = await("the DUAL form", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#stackPane") != null).findFirst().orElse(null));
        StackPane p = node(w, "stackPane");
        assertTrue(fx(() -> p.lookup("#table") instanceof JInvTable));
        pressDialog(w, true);
        Thread.sleep(300);
        assertTrue(fx(w::isShowing));
    }
}
