package ru.dorrara.fxpdoc.precheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.fxpdoc.FxTest;

/** The pre-check list: the documents put into the user's control group, unchecked ones only. */
class PDpcMainTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM TRN_PRE_CHECK WHERE INUM BETWEEN 9901 AND 9903");
        update("DELETE FROM V_DPC WHERE ITRNNUM BETWEEN 9901 AND 9903");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PDpc> table(Window w) {
        return (TableView<PDpc>) node(w, "DPC");
    }

    @Test void listsTheGroupsUncheckedDocuments() throws Exception {
        for (int i = 1; i <= 3; i++)
            update("INSERT INTO V_DPC (ITRNNUM, ITRNANUM, CTRNCUR, MTRNSUM, CTRNPURP, IDSMR) VALUES (?, 0, 'RUR', ?, 'test: контроль', '1')",
                    9900 + i, i * 100);
        // 9901 waits in group 1, 9902 was checked already, 9903 waits in another group
        update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP) VALUES (9901, 0, 1)");
        update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP, DTCHECK) VALUES (9902, 0, 1, SYSDATE)");
        update("INSERT INTO TRN_PRE_CHECK (INUM, IANUM, IDGROUP) VALUES (9903, 0, 2)");
        start(new PDpcMain());
        Window w = window("Предварительный контроль платежных документов");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the group's document", () -> table(w).getItems().stream().anyMatch(d -> d.getITRNNUM() == 9901L));
        List<Long> shown = fx(() -> column(table(w), PDpc::getITRNNUM).stream().filter(n -> n > 9900 && n < 9904).collect(Collectors.toList()));
        assertEquals(List.of(9901L), shown);
    }
}
