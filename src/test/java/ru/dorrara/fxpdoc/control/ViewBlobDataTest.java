/*
 * Checks how the audit viewer presents a BLOB field's old value. It seeds action 990011 with a
 * data row whose old value reads "(BLOB)" and the matching bytes in AU_BLOB_DATA. The test then
 * opens the audit window, refreshes and selects the action, and fires the "(BLOB)" button in the
 * data table. It reads the viewer's text and hex panes, saves the bytes through the toolbar to a
 * temporary file and compares them with the seeded ones. clear runs before and after the test.
 */
package ru.dorrara.fxpdoc.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.auview.PAuAction;
import ru.dorrara.fxpdoc.auview.PAuActionMain;

/** The old value of an audited BLOB field (auview.PAuActionMain, cell «(BLOB)»): shown as text and as a hex dump, and saved to a file. */
class ViewBlobDataTest extends FxTest {

    @BeforeEach @AfterEach void clear() throws Exception {
        update("DELETE FROM V_AU_DATA WHERE IACTION_ID = 990011");
        // The bytes and the data row are deleted before the action row they refer to.
        update("DELETE FROM AU_BLOB_DATA WHERE IACTION_ID = 990011");
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID = 990011");
    }

    @SuppressWarnings("unchecked")
    @Test void showsTheOldBlobValueAsTextAndHex() throws Exception {
        update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES (990011, SYSDATE, 'U', 'XXI', 'TRN', '1')");
        update("INSERT INTO V_AU_DATA (IACTION_ID, CFIELD, COLDDATA, CNEWDATA) VALUES (990011, 'BIMAGE', '(BLOB)', 'новое')");
        // Five bytes: 41 42 43 0A 7A. As text they read "ABC\nz", and the viewer's title counts "5
        // байт".
        update("INSERT INTO AU_BLOB_DATA (IACTION_ID, CFIELD, BOLDDATA) VALUES (990011, 'BIMAGE', UNHEX ('4142430A7A'))");
        start(new PAuActionMain());
        Window w = window("Аудит");
        TableView<PAuAction> t = (TableView<PAuAction>) node(w, "AU_ACTION");
        later(() -> Event.fireEvent(t, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        // IACTION_ID is compared with the long 990011L.
        PAuAction a = await("the action", () -> t.getItems().stream().filter(r -> r.getIACTION_ID() == 990011L).findFirst().orElse(null));
        fx(() -> { t.getSelectionModel().select(a); return null; });
        // The old-value cell is a button labelled "(BLOB)" inside the V_AU_DATA table.
        Button blob = await("the BLOB cell", () -> node(w, "V_AU_DATA").lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> "(BLOB)".equals(b.getText())).findFirst().orElse(null));
        later(blob::fire);
        Window v = window("Двоичные данные (5 байт)");
        assertEquals("ABC\nz", fx(() -> ((TextInputControl) node(v, "BlobDataText")).getText()));
        // The hex pane starts with offset 0000, then the five bytes, 34 padding spaces and "| ABC
        // z", where the 0A byte is shown as a space.
        assertEquals("0000: 41 42 43 0A 7A" + " ".repeat(34) + "| ABC z", fx(() -> ((TextInputControl) node(v, "BlobDataHex")).getText()));
        Path f = Files.createTempDirectory("blob").resolve("old.bin");
        // The file chooser takes its answer from this property instead of asking. It is cleared in
        // finally, so no later chooser picks it up.
        System.setProperty(JInvFileChooser.ANSWER_PROPERTY, f.toString());
        try {
            // fx returns the first button of the viewer's toolbar, which is then fired.
            later(fx(() -> (Button) node(v, "ToolBar").lookup(".button"))::fire);
            press(alert("Файл сохранён"), ButtonType.OK);
        } finally {
            System.clearProperty(JInvFileChooser.ANSWER_PROPERTY);
        }
        // The saved file must hold exactly the seeded bytes.
        assertArrayEquals(new byte[] {0x41, 0x42, 0x43, 0x0A, 0x7A}, Files.readAllBytes(f));
    }
}
