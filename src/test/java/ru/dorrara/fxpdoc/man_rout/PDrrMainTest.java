package ru.dorrara.fxpdoc.man_rout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.FxTest;

/**
 * The routing list shows the payments waiting in DRR; the marked ones are routed through a
 * correspondent account of the bank, and an account that is none is refused.
 */
class PDrrMainTest extends FxTest {

    static final String COR = "30102810400000000225";

    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO DRR (ITRNNUM, ITRNANUM, ITRNTYPE, CTRNMFOA, CTRNACCA, MTRNSUM, CTRNCUR, CTRNACCD, DTRNDOC, IDSMR)"
                + " VALUES (91001, 0, 1, '044525225', '40702810900000000001', 150.00, 'RUR', '40702810500000009001', DATE '2020-01-01', '1'),"
                + " (91002, 0, 1, '044525593', '40702810900000000002', 75.25, 'RUR', '40702810500000009001', DATE '2020-01-01', '1')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, CACCNAME, CACCPRIZN) VALUES ('1', ?, 'RUR', 'test: корсчет в ГУ', 'О')", COR);
        update("INSERT INTO MCA (IDSMR, CMCAACC, CMCACUR) VALUES ('1', ?, 'RUR')", COR);
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 91001 AND 91099");
        update("DELETE FROM DRR WHERE ITRNNUM BETWEEN 91001 AND 91099");
        update("DELETE FROM MCA WHERE CMCAACC = ?", COR);
        update("DELETE FROM XACC WHERE CACCACC = ?", COR);
    }

    @SuppressWarnings("unchecked")
    static TableView<PDrr> open() throws Exception {
        BaseApp app = new PDrrMain() {
            @Override protected void showMainWindow() {
                PDrrMain.showViewDrr(getPrimaryViewContext(), null, new HashMap<>());
            }
        };
        later(() -> {
            try {
                app.start(new javafx.stage.Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Window w = window("Маршрутизация платежей в нац. валюте");
        TableView<PDrr> t = (TableView<PDrr>) node(w, "DRR");
        await("payments listed", () -> t.getItems().size() >= 2);
        return t;
    }

    @Test void listsThePaymentsWaitingForRouting() throws Exception {
        TableView<PDrr> t = open();
        List<List<Object>> rows = fx(() -> t.getItems().stream().filter(r -> r.getITRNNUM() >= 91001L && r.getITRNNUM() <= 91099L)
                .map(r -> List.<Object>of(r.getITRNNUM(), r.getCTRNMFOA(), r.getMTRNSUM())).sorted((a, b) -> ((Long) a.get(0)).compareTo((Long) b.get(0))).toList());
        assertEquals(List.of(List.of(91001L, "044525225", new BigDecimal("150.00")), List.of(91002L, "044525593", new BigDecimal("75.25"))), rows);
    }

    /** Marks 91001, opens the re-routing form and types the account; the form is returned. */
    @SuppressWarnings("unchecked")
    static Window reRout(TableView<PDrr> t, String acc) throws Exception {
        fx(() -> {
            for (PDrr r : t.getItems())
                ((JInvTable<PDrr>) t).getDataSetAdapter().getDataSet().markRow(r, r.getITRNNUM() == 91001L);
            return null;
        });
        later(() -> t.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getTooltip() != null && "Изменить маршрутизацию".equals(b.getTooltip().getText())).findFirst().orElseThrow().fire());
        Window f = window("Маршрутизация");
        fx(() -> { ((TextInputControl) node(f, "CORACC")).setText(acc); return null; });
        pressDialog(f, true);
        return f;
    }

    @Test void routesTheMarkedPaymentThroughACorrespondentAccount() throws Exception {
        TableView<PDrr> t = open();
        reRout(t, COR);
        press(dialog("Документы направлены по маршруту: 1"), ButtonType.OK);
        await("list read again", () -> t.getItems().stream().noneMatch(r -> r.getITRNNUM() == 91001L));
        assertEquals(List.of(List.of(91001L, "ROUTE_0", COR + " - " + query("SELECT TO_CHAR (UTIL.\"Current_Date\" (), 'DD.MM.YYYY') FROM DUAL").get(0).get(0))),
                query("SELECT ITRNNUM, CACTION, CARG FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 91001 AND 91099").stream()
                        .map(r -> List.<Object>of(((Number) r.get(0)).longValue(), r.get(1), r.get(2))).toList());
    }

    @Test void refusesAnAccountThatIsNoCorrespondentAccount() throws Exception {
        Window f = reRout(open(), "40702810900000000001");
        press(dialog("не найдено в списке"), ButtonType.OK);
        assertEquals(true, fx(f::isShowing));
        assertEquals(List.of(), query("SELECT ITRNNUM FROM DOC_CTRL_JOURNAL WHERE ITRNNUM BETWEEN 91001 AND 91099"));
    }
}
