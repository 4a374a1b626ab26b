package ru.dorrara.fx.form.controls.filter;

import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import ru.dorrara.fx.form.controls.JInvTable;

/**
 * The filter toolbar over a table: hidden (and taking no room) until shown, or until a form puts
 * its buttons on it. By default it holds one button that asks the table for its filter, as F7 in
 * the table does.
 */
public class JInvFilterToolBar extends ToolBar {

    public JInvFilterToolBar() {
        setVisible(false);
        managedProperty().bind(visibleProperty());
        // a form that puts its buttons on the bar has it shown
        getItems().addListener((javafx.collections.ListChangeListener<javafx.scene.Node>) c -> setVisible(true));
    }

    public JInvFilterToolBar(JInvTable<?> table) {
        this();
        Button filter = new Button("Фильтр (F7)");
        filter.setFocusTraversable(false);
        filter.setOnAction(e -> {
            table.requestFocus();
            table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F7, false, false, false, false));
        });
        getItems().add(filter);
        // its own button alone shows it not
        setVisible(false);
    }
}
