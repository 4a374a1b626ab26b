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
        update("DELETE FROM V_XPDOC WHERE ITRNNUM = 990021");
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
        tool(t.getScene().getWindow(), "Отвергнуть отмеченные");
        dialog("Отметьте документы");
        assertEquals(1, query("SELECT 1 FROM V_XTRR WHERE ID = 960001 AND CTRRSTATE IS NULL").size());
    }

    /** Fires the register's toolbar button with the tooltip. */
    private static void tool(Window w, String tooltip) {
        later(() -> w.getScene().getRoot().lookupAll(".button").stream().map(n -> (javafx.scene.control.Button) n)
                .filter(b -> b.getTooltip() != null && tooltip.equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
    }

    /** Two marked: one entered, rejected with a cause; one executed (its recipient paid), its execution rolled back. */
    @Test void markedRejectedAndRolledBack() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, CTRRSTATE) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '0'), "
                + "(960002, 22, '40702810900009600001', 'RUR', CURDATE (), '1')");
        update("INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC, ITRRNUM, ITRRANUM) VALUES (960101, 960002, 1, 100, 990021, 0)");
        update("INSERT INTO V_XPDOC (ITRNNUM, ITRNANUM, IDSMR, ITRNTYPE, CTRNACCD, CTRNCUR, MTRNSUM, DTRNTRAN_T) VALUES (990021, 0, '1', 1, '40702810900009600001', 'RUR', 100, NOW ())");
        JInvTable<PVXtrr> t = open(2);
        Window w = t.getScene().getWindow();
        fx(() -> {
            for (PVXtrr r : t.getItems())
                if (r.getID() > 960000 && r.getID() < 960010)
                    t.getDataSetAdapter().getDataSet().markRow(r, true);
            return null;
        });
        tool(w, "Отвергнуть отмеченные");
        javafx.scene.control.DialogPane d = alert("Отвергнуть отмеченные массовые платежи");
        fx(() -> {
            ((javafx.scene.control.TextArea) d.lookup(".text-area")).setText("test: нет средств");
            return null;
        });
        press(d, javafx.scene.control.ButtonType.OK);
        press(alert("Отвергнуто документов: 1"), javafx.scene.control.ButtonType.OK);
        assertEquals(List.of(List.of("2", "test: нет средств")), query("SELECT CTRRSTATE, CTRRREJECT FROM V_XTRR WHERE ID = 960001"));
        tool(w, "Откатить исполнение отмеченных");
        press(alert("Откатить исполнение"), javafx.scene.control.ButtonType.YES);
        press(alert("Откачено документов: 1"), javafx.scene.control.ButtonType.OK);
        assertEquals(List.of(List.of("0")), query("SELECT CTRRSTATE FROM V_XTRR WHERE ID = 960002"));
        assertEquals(List.of(), query("SELECT 1 FROM V_XPDOC WHERE ITRNNUM = 990021 UNION ALL SELECT 1 FROM TRR_DETAIL WHERE ID = 960101 AND ITRRNUM IS NOT NULL"));
    }

    /** The current register deleted with its recipients. */
    @Test void deleted() throws Exception {
        clear();
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, CTRRSTATE) VALUES (960001, 21, '40702810900009600001', 'RUR', CURDATE (), '0')");
        update("INSERT INTO TRR_DETAIL (ID, ID_TRR, ITRRDOCNUM, MTRRSUMC) VALUES (960101, 960001, 1, 100)");
        JInvTable<PVXtrr> t = open(1);
        Window w = t.getScene().getWindow();
        fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getID() == 960001L).findFirst().orElseThrow());
            t.requestFocus(); // the toolbar serves the focused of its tables
            return null;
        });
        later(() -> t.getToolBar().getItems().stream().filter(b -> "DELETE".equals(b.getId())).map(b -> (javafx.scene.control.Button) b).findFirst().orElseThrow().fire());
        pressDialog(await("delete form", () -> Window.getWindows().stream().filter(x -> x != w && x.isShowing() && x.getScene() != null
                && x.getScene().getRoot().lookup("#DEL_ARG") != null).findFirst().orElse(null)), true);
        press(dialog("21"), javafx.scene.control.ButtonType.OK);
        assertEquals(List.of(), query("SELECT 1 FROM V_XTRR WHERE ID = 960001 UNION ALL SELECT 1 FROM TRR_DETAIL WHERE ID_TRR = 960001"));
    }
}
