package ru.dorrara.fx.form.controls;

import java.util.EnumMap;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;

import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.action.JInvEvent;

/**
 * A toolbar of standard actions. Its buttons run the action of the table it serves, and are
 * disabled where that table has none; a toolbar shared by several tables (multiple use, the
 * default) serves the one that last had the focus, else the table last joined to it.
 */
public class JInvToolBar extends ToolBar {

    private final Map<ActionTypeEnum, Button> buttons = new EnumMap<>(ActionTypeEnum.class);
    private JInvTable<?> activeTable;
    private boolean multipleUse = true;

    /** Puts a button for each action, in the order given. */
    public void setStandartActions(ActionTypeEnum... types) {
        for (ActionTypeEnum t : types) {
            Button b = new Button(t.getCaption());
            b.setId(t.name());
            // The buttons take no focus, so after a click the keyboard focus stays on the table.
            b.setFocusTraversable(false);
            b.setOnAction(e -> {
                // With no table joined, the buttons do nothing.
                if (activeTable != null)
                    activeTable.runAction(t, JInvEvent.PlaceType.TOOLBAR, e);
            });
            buttons.put(t, b);
            getItems().add(b);
        }
        // With no active table, every button is disabled.
        actionsChanged(activeTable);
    }

    /** Whether the toolbar serves several tables, following the focus. */
    public void setMultipleUse(boolean multipleUse) {
        this.multipleUse = multipleUse;
    }

    public boolean isMultipleUse() {
        return multipleUse;
    }

    /** Serves the table too; the first one served is active until another takes the focus. */
    void addTable(JInvTable<?> table) {
        // When not in multiple use, each newly joined table takes over the toolbar.
        if (activeTable == null || !multipleUse)
            activate(table);
        table.focusedProperty().addListener((o, was, is) -> {
            // The flag is read when the focus comes, so changing it later applies to tables
            // already joined.
            if (is && multipleUse)
                activate(table);
        });
    }

    private void activate(JInvTable<?> table) {
        activeTable = table;
        actionsChanged(table);
    }

    /** The table's actions changed: the buttons follow where it is the active one. */
    void actionsChanged(JInvTable<?> table) {
        // Changes in tables other than the active one are ignored; the buttons catch up when such
        // a table is activated.
        if (table == activeTable)
            buttons.forEach((t, b) -> b.setDisable(activeTable == null || activeTable.getAction(t) == null));
    }
}
