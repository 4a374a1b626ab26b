/*
 * Checks the client-number field of the register's F7 filter. It inserts two registers for two
 * clients and opens the client list with the field's pick button. A number no client has must give
 * an empty list whose OK leaves it open. A picked client's number must fill the field and narrow
 * the grid to that client's register. Emptying the filter again must bring both rows back.
 */
package ru.dorrara.fxpdoc.trrlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxcus.cusugrp.PCusUGrp;
import ru.dorrara.fxpdoc.FxTest;

/**
 * The mass payments register filtered (F7) by a client number picked from the clients' list
 * (SimpleCusNumLov of the lower pane's client field); a number no client has gives an empty list
 * whose OK takes nothing.
 */
class ViewVXtrrCusFilterTest extends FxTest {

    /**
     * Deletes the two test registers and clients by their fixed numbers.
     */
    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_XTRR WHERE ID BETWEEN 960011 AND 960019");
        update("DELETE FROM CUS WHERE ICUSNUM IN (900031, 900032)");
        // the register keeps its filter for the next start (user preferences): none is left behind
        java.util.prefs.Preferences.userRoot().node("ru/dorrara/filter/TRRLIST/TRR").clear();
    }

    @SuppressWarnings("unchecked")
    @Test void filteredByAClientPickedFromTheList() throws Exception {
        update("INSERT INTO CUS (ICUSNUM, CCUSNAME) VALUES (900031, 'test: ООО Первый'), (900032, 'test: ООО Второй')");
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, ITRRCUS) VALUES (960011, 31, '40702810900009600011', 'RUR', CURDATE (), 900031)");
        update("INSERT INTO V_XTRR (ID, ITRRDOCNUM, CTRRACCD, CTRRCUR, DTRRREG, ITRRCUS) VALUES (960012, 32, '40702810900009600012', 'RUR', CURDATE (), 900032)");
        start(new PVXtrrMain());
        Window w = window("Реестр массовых платежей");
        JInvTable<PVXtrr> t = (JInvTable<PVXtrr>) node(w, "V_XTRR");
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("test rows", () -> t.getItems().stream().filter(r -> r.getID() != null && r.getID() > 960010 && r.getID() < 960020).count() == 2);

        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F7, false, false, false, false)));
        DialogPane f = dialog("Фильтр");
        GridPane g = (GridPane) f.getContent();
        // The field and its pick button are found through the GridPane row index of the label
        // 'Клиент (номер)', so their ids are not needed.
        Integer row = fx(() -> g.getChildren().stream().filter(n -> n instanceof Label && "Клиент (номер)".equals(((Label) n).getText()))
                .map(GridPane::getRowIndex).findFirst().orElseThrow());
        Node at2 = fx(() -> g.getChildren().stream().filter(n -> row.equals(GridPane.getRowIndex(n)) && n instanceof Button).findFirst().orElseThrow());
        TextField tf = fx(() -> (TextField) g.getChildren().stream().filter(n -> row.equals(GridPane.getRowIndex(n)) && n instanceof TextField).findFirst().orElseThrow());
        // a number no client has: the list is empty and its OK takes nothing
        fx(() -> {
            tf.setText("900039");
            return null;
        });
        // Fired on the FX thread through a method reference; the client list opens as a new
        // window.
        later(((Button) at2)::fire);
        Window none = window("Выбор клиента");
        await("empty list", () -> ((TableView<?>) node(none, "VCUS")).getItems().isEmpty());
        // OK on the empty list must take nothing. After a short pause the window is still showing,
        // and cancel then closes it.
        pressDialog(none, true);
        Thread.sleep(300);
        assertTrue(fx(none::isShowing));
        pressDialog(none, false);
        await("list closed", () -> !none.isShowing());
        fx(() -> {
            // Emptied so the next list opens without the unknown number.
            tf.clear();
            return null;
        });

        later(((Button) at2)::fire);
        Window cus = window("Выбор клиента");
        TableView<PCusUGrp> c = (TableView<PCusUGrp>) node(cus, "VCUS");
        await("client listed", () -> c.getItems().stream().anyMatch(r -> r.getICUSNUM() == 900031));
        fx(() -> {
            // Selects client 900031 when listed; the await above ensures it is.
            c.getItems().stream().filter(r -> r.getICUSNUM() == 900031).findFirst().ifPresent(c.getSelectionModel()::select);
            return null;
        });
        pressDialog(cus, true);
        // OK must copy the picked client's number into the filter field.
        await("number taken", () -> "900031".equals(tf.getText()));
        press(f, ButtonType.OK);
        // Waits for 960012 to vanish, then checks 960011 is the only test row.
        await("filtered", () -> t.getItems().stream().noneMatch(r -> Long.valueOf(960012).equals(r.getID())));
        assertEquals(List.of(960011L), fx(() -> t.getItems().stream().map(PVXtrr::getID).filter(n -> n != null && n > 960010 && n < 960020).toList()));

        // the filter (kept for the next start) emptied again: all rows
        later(() -> t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F7, false, false, false, false)));
        // The second filter dialog is any showing DialogPane with GridPane content, told apart
        // from f by identity.
        DialogPane f2 = await("filter again", () -> Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane)
                .map(x -> (DialogPane) x.getScene().getRoot()).filter(d -> d != f && d.getContent() instanceof GridPane).findFirst().orElse(null));
        fx(() -> {
            ((GridPane) f2.getContent()).getChildren().stream().filter(n -> n instanceof TextField).forEach(n -> ((TextField) n).clear());
            return null;
        });
        press(f2, ButtonType.OK);
        await("all rows", () -> t.getItems().stream().anyMatch(r -> Long.valueOf(960012).equals(r.getID())));
    }
}
