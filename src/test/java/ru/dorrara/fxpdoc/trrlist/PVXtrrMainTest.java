package ru.dorrara.fxpdoc.trrlist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/** The mass payments register (trrlist.PVXtrrMain) lists the V_XTRR rows. */
class PVXtrrMainTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XTRR WHERE ID BETWEEN 960001 AND 960009");
    }

    @SuppressWarnings("unchecked")
    @Test void listed() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE ())");
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960002, 22, '40702810900009600002', 'RUR', CURDATE ())");
        start(new PVXtrrMain());
        Window w = window("Реестр массовых платежей");
        JInvTable<PVXtrr> t = (JInvTable<PVXtrr>) node(w, "V_XTRR");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("test rows", () -> t.getItems().stream().filter(r -> r.getID() != null && r.getID() > 960000 && r.getID() < 960010).count() == 2);
        assertEquals(List.of(960001L, 960002L), fx(() -> t.getItems().stream().map(PVXtrr::getID).filter(n -> n != null && n > 960000 && n < 960010).sorted().toList()));
    }
}
