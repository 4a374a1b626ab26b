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
        update("DELETE FROM TRR_DETAIL WHERE ID_TRR BETWEEN 960001 AND 960009");
        java.util.prefs.Preferences.userRoot().node("ru/dorrara/filter/TRRLIST/TRR").removeNode();
    }

    /** Opens the register and reads it (F5) until the test rows show. */
    @SuppressWarnings("unchecked")
    private static JInvTable<PVXtrr> open(int rows) throws Exception {
        start(new PVXtrrMain());
        Window w = window("Реестр массовых платежей");
        JInvTable<PVXtrr> t = (JInvTable<PVXtrr>) node(w, "V_XTRR");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("test rows", () -> t.getItems().stream().filter(r -> r.getID() != null && r.getID() > 960000 && r.getID() < 960010).count() == rows);
        return t;
    }

    @SuppressWarnings("unchecked")
    @Test void detailsAndDeptInfo() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, ITRRCUS, CBUDCODE) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), 7, '18210102010011000110')");
        update("INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC, CTRRACCA, CTRROWNA, CTRRPURP) VALUES (960101, 960001, 1, 100, '40817810900009600001', 'test: Иванов', 'test: зарплата'), "
                + "(960102, 960001, 2, 200, '40817810900009600002', 'test: Петров', 'test: зарплата')");
        JInvTable<PVXtrr> t = open(1);
        Window w = t.getScene().getWindow();
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> Long.valueOf(960001).equals(r.getID())).findFirst().orElseThrow());
            return null;
        });
        // the register's budget fields (dept info) and, the row having a customer, its recipients
        await("dept info", () -> w.getScene().getRoot().lookupAll("#CBUDCODE").stream().anyMatch(n -> n instanceof javafx.scene.control.TextInputControl
                && "18210102010011000110".equals(((javafx.scene.control.TextInputControl) n).getText())));
        javafx.scene.control.TabPane p = node(w, "mainPane");
        await("details tab", () -> p.getTabs().stream().anyMatch(x -> "pageDetail".equals(x.getId())));
        fx(() -> {
            p.getSelectionModel().select(p.getTabs().stream().filter(x -> "pageDetail".equals(x.getId())).findFirst().orElseThrow());
            return null;
        });
        JInvTable<PTrrDetail> d = (JInvTable<PTrrDetail>) node(w, "TRR_DETAIL");
        await("details", () -> d.getItems().size() == 2);
        assertEquals(List.of("test: Иванов", "test: Петров"), fx(() -> d.getItems().stream().map(PTrrDetail::getCTRROWNA).sorted().toList()));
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

    @Test void rejectingWithNothingMarkedIsRefused() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE ())");
        JInvTable<PVXtrr> t = open(1);
        later(() -> t.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                .filter(b -> b.getTooltip() != null && "Отвергнуть отмеченные".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        dialog("Отметьте документы");
        assertEquals(1, query("SELECT 1 FROM V_XTRR WHERE ID = 960001 AND CTRRSTATE IS NULL").size());
    }
}
