package ru.dorrara.fx.form.controls;

import java.util.EnumMap;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;

import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;

/**
 * A toolbar of standard actions. Its buttons run the action of the table it serves, and are
 * disabled where that table has none; a toolbar shared by several tables serves the one that
 * last had the focus.
 */
public class JInvToolBar extends ToolBar {

    private final Map<ActionTypeEnum, Button> buttons = new EnumMap<>(ActionTypeEnum.class);
    private JInvTable<?> activeTable;

    /** Puts a button for each action, in the order given. */
    public void setStandartActions(ActionTypeEnum... types) {
        for (ActionTypeEnum t : types) {
            Button b = new Button(t.getCaption());
            b.setId(t.name());
            b.setFocusTraversable(false);
            b.setOnAction(e -> {
                EventHandler<ActionEvent> h = activeTable == null ? null : activeTable.getAction(t);
                if (h != null)
                    h.handle(e);
            });
            buttons.put(t, b);
            getItems().add(b);
        }
        actionsChanged(activeTable);
    }

    /** Serves the table too; the first one served is active until another takes the focus. */
    void addTable(JInvTable<?> table) {
        if (activeTable == null)
            activate(table);
        table.focusedProperty().addListener((o, was, is) -> {
            if (is)
                activate(table);
        });
    }

    private void activate(JInvTable<?> table) {
        activeTable = table;
        actionsChanged(table);
    }

    /** The table's actions changed: the buttons follow where it is the active one. */
    void actionsChanged(JInvTable<?> table) {
        if (table == activeTable)
            buttons.forEach((t, b) -> b.setDisable(activeTable == null || activeTable.getAction(t) == null));
    }
}
