package ru.dorrara.fxpdoc.man_rout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fxpdoc.FxTest;

/** The routing list shows the payments waiting in DRR. */
class PDrrMainTest extends FxTest {

    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO DRR (ITRNNUM, ITRNANUM, ITRNTYPE, CTRNMFOA, CTRNACCA, MTRNSUM, CTRNCUR, CTRNACCD, DTRNDOC, IDSMR)"
                + " VALUES (91001, 0, 1, '044525225', '40702810900000000001', 150.00, 'RUR', '40702810500000009001', DATE '2020-01-01', '1'),"
                + " (91002, 0, 1, '044525593', '40702810900000000002', 75.25, 'RUR', '40702810500000009001', DATE '2020-01-01', '1')");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM DRR WHERE ITRNNUM BETWEEN 91001 AND 91099");
    }

    @SuppressWarnings("unchecked")
    @Test void listsThePaymentsWaitingForRouting() throws Exception {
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
        List<List<Object>> rows = fx(() -> t.getItems().stream().filter(r -> r.getITRNNUM() >= 91001L && r.getITRNNUM() <= 91099L)
                .map(r -> List.<Object>of(r.getITRNNUM(), r.getCTRNMFOA(), r.getMTRNSUM())).sorted((a, b) -> ((Long) a.get(0)).compareTo((Long) b.get(0))).toList());
        assertEquals(List.of(List.of(91001L, "044525225", new BigDecimal("150.00")), List.of(91002L, "044525593", new BigDecimal("75.25"))), rows);
    }
}
