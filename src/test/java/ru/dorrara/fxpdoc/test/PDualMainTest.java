/*
 * Tests the DUAL test program and its console checks. The first test starts the program's form,
 * finds the nested table in its stack pane, presses OK and checks that the form stays open. The
 * second test captures standard output while the two console programs run, then compares chosen
 * output lines.
 */
package ru.dorrara.fxpdoc.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javafx.scene.layout.StackPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The DUAL test program (test.PDualMain): its form holds the nested table form, and OK keeps it open; the console checks. */
class PDualMainTest extends FxTest {

    @Test void opensWithItsNestedTableAndStaysOnOk() throws Exception {
        start(new PDualMain());
        Window w = await("the DUAL form", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#stackPane") != null).findFirst().orElse(null));
        StackPane p = node(w, "stackPane");
        assertTrue(fx(() -> p.lookup("#table") instanceof JInvTable));
        pressDialog(w, true);
        // The pause gives the form time to close if OK were going to close it. The assertion after
        // it then shows that it did not.
        Thread.sleep(300);
        assertTrue(fx(w::isShowing));
    }

    /** The console checks (Test, TestEntity): rounding, the enum by name, the entity's committed change. */
    @Test void theConsoleChecksPrintTheirResults() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured as UTF-8 and restored in `finally`, so a failing program cannot leave
        // later tests printing into the buffer.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            ru.dorrara.fxpdoc.test.Test.main(new String[0]);
            TestEntity.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The ANSI red-colour escape is stripped and lines are trimmed, so only the printed text
        // is compared.
        List<String> lines = buf.toString("UTF-8").lines().map(l -> l.replace("\u001B[31m", "").trim()).toList();
        assertEquals(List.of("round=61936521.16", "l=52689740000 true", "->RET_OK", "id=PSH"),
                List.of(lines.get(2), lines.get(3), lines.get(4), lines.get(6)));
        assertTrue(lines.get(5).startsWith("diff=") && lines.get(5).contains("PSH"), lines.get(5));
    }
}
