package ru.dorrara.fx.form.controls;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;

import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;

/**
 * A toolbar of standard actions. Its buttons run the action of the table it serves; a toolbar
 * shared by several tables serves the one that last had the focus.
 */
public class JInvToolBar extends ToolBar {

    private final List<JInvTable<?>> tables = new ArrayList<>();
    private final ObjectProperty<JInvTable<?>> activeTable = new SimpleObjectProperty<>();

    /** Puts a button for each action, in the order given. */
    public void setStandartActions(ActionTypeEnum... types) {
        for (ActionTypeEnum t : types) {
            Button b = new Button(t.getCaption());
            b.setId(t.name());
            b.setFocusTraversable(false);
            b.disableProperty().bind(javafx.beans.binding.Bindings.createBooleanBinding(
                    () -> activeTable.get() == null || activeTable.get().getAction(t) == null, activeTable));
            b.setOnAction(e -> {
                EventHandler<ActionEvent> h = activeTable.get().getAction(t);
                if (h != null)
                    h.handle(e);
            });
            getItems().add(b);
        }
    }

    /** Serves the table too; the first one served is active until another takes the focus. */
    void addTable(JInvTable<?> table) {
        tables.add(table);
        if (activeTable.get() == null)
            activeTable.set(table);
        table.focusedProperty().addListener((o, was, is) -> {
            if (is)
                activeTable.set(table);
        });
    }

    /** The table re-reads which actions it has. */
    void actionsChanged(JInvTable<?> table) {
        if (activeTable.get() == table) {
            activeTable.set(null);
            activeTable.set(table);
        }
    }
}
