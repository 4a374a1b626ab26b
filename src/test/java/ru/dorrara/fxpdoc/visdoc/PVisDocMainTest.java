package ru.dorrara.fxpdoc.visdoc;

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

/** The visa list: the documents put into the user's visa group, unchecked ones only. */
class PVisDocMainTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM TRN_VISDOC WHERE INUM BETWEEN 9911 AND 9913");
        update("DELETE FROM V_VISDOC WHERE ITRNNUM BETWEEN 9911 AND 9913");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PVisDoc> table(Window w) {
        return (TableView<PVisDoc>) node(w, "VISDOC");
    }

    @Test void listsTheGroupsUncheckedDocuments() throws Exception {
        for (int i = 1; i <= 3; i++)
            update("INSERT INTO V_VISDOC (ITRNNUM, ITRNANUM, CTRNCUR, MTRNSUM, CTRNPURP, IDSMR) VALUES (?, 0, 'RUR', ?, 'test: виза', '1')",
                    9910 + i, i * 100);
        // 9911 waits in group 1, 9912 was checked already, 9913 waits in another group
        update("INSERT INTO TRN_VISDOC (INUM, IANUM, IDGROUP) VALUES (9911, 0, 1)");
        update("INSERT INTO TRN_VISDOC (INUM, IANUM, IDGROUP, DTCHECK) VALUES (9912, 0, 1, SYSDATE)");
        update("INSERT INTO TRN_VISDOC (INUM, IANUM, IDGROUP) VALUES (9913, 0, 2)");
        start(new PVisDocMain());
        Window w = window("Визирование платежных документов");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the group's document", () -> table(w).getItems().stream().anyMatch(d -> d.getITRNNUM() == 9911L));
        List<Long> shown = fx(() -> column(table(w), PVisDoc::getITRNNUM).stream().filter(n -> n > 9910 && n < 9914).collect(Collectors.toList()));
        assertEquals(List.of(9911L), shown);
    }
}
