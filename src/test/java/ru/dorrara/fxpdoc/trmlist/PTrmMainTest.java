package ru.dorrara.fxpdoc.trmlist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The summary documents register (trmlist.PTrmMain) lists the V_XTRM rows. */
class PTrmMainTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XTRM WHERE ID BETWEEN 970001 AND 970009");
    }

    @SuppressWarnings("unchecked")
    @Test void listed() throws Exception {
        clear();
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE) VALUES (970001, 1, 11, '40702810900009700001', 'RUR', CURDATE ())");
        update("INSERT INTO V_XTRM (ID, ITRMTYPE, ITRMDOCNUM, CTRMACCD, CTRMCUR, DTRMCREATE) VALUES (970002, 1, 12, '40702810900009700002', 'RUR', CURDATE ())");
        start(new PTrmMain());
        Window w = window("Реестр сводных документов");
        JInvTable<PTrm> t = (JInvTable<PTrm>) node(w, "TRM");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("test rows", () -> t.getItems().stream().filter(r -> r.getID() != null && r.getID() > 970000 && r.getID() < 970010).count() == 2);
        assertEquals(List.of(970001L, 970002L), fx(() -> t.getItems().stream().map(PTrm::getID).filter(n -> n != null && n > 970000 && n < 970010).sorted().toList()));
    }
}
