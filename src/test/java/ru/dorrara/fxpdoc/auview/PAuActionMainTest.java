package ru.dorrara.fxpdoc.auview;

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

/** The audit trail lists the audited actions in the stand-in. */
class PAuActionMainTest extends FxTest {

    @AfterEach void clear() throws Exception {
        update("DELETE FROM V_AU_ACTION WHERE IACTION_ID BETWEEN 990001 AND 990002");
    }

    @SuppressWarnings("unchecked")
    private static TableView<PAuAction> table(Window w) {
        return (TableView<PAuAction>) node(w, "AU_ACTION");
    }

    @Test void listsTheAuditedActions() throws Exception {
        for (int i = 1; i <= 2; i++)
            update("INSERT INTO V_AU_ACTION (IACTION_ID, DAUDDATE, CAUDOPERATION, CAUDUSER, CTABLE, ID_NUM) VALUES (?, SYSDATE, 'U', 'XXI', 'TRN', ?)",
                    990000 + i, String.valueOf(i));
        start(new PAuActionMain());
        Window w = window("Аудит");
        later(() -> Event.fireEvent(table(w), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
        await("the actions", () -> table(w).getItems().stream().filter(a -> a.getIACTION_ID() > 990000).count() == 2);
        List<Long> shown = fx(() -> column(table(w), PAuAction::getIACTION_ID).stream().filter(n -> n > 990000).sorted().collect(Collectors.toList()));
        assertEquals(List.of(990001L, 990002L), shown);
    }
}
