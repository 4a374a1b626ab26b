package ru.dorrara.fx.form.controls;

import java.util.EnumMap;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.Alerts;

/**
 * A table showing a data set through its {@link DSFXAdapter}, with the standard actions that its
 * toolbar and its context menu run.
 */
public class JInvTable<T> extends TableView<T> {

    private final Map<ActionTypeEnum, EventHandler<ActionEvent>> actions = new EnumMap<>(ActionTypeEnum.class);
    private JInvToolBar toolBar;
    private DSFXAdapter<T> dataSetAdapter;

    public void setToolBar(JInvToolBar toolBar) {
        this.toolBar = toolBar;
        toolBar.addTable(this);
    }

    public void setAction(ActionTypeEnum type, EventHandler<ActionEvent> handler) {
        actions.put(type, handler);
        ContextMenu menu = new ContextMenu();
        actions.forEach((t, h) -> {
            MenuItem mi = new MenuItem(t.getCaption());
            mi.setOnAction(h);
            menu.getItems().add(mi);
        });
        setContextMenu(menu);
        if (toolBar != null)
            toolBar.actionsChanged(this);
    }

    public EventHandler<ActionEvent> getAction(ActionTypeEnum type) {
        return actions.get(type);
    }

    /** Loads the data set again; the user is told where it fails. */
    public void executeQuery() {
        try {
            dataSetAdapter.getDataSet().executeQuery();
        } catch (DataSetException ex) {
            Alerts.error(getScene() == null ? null : getScene().getWindow(), ex.getMessage());
        }
    }

    public DSFXAdapter<T> getDataSetAdapter() {
        return dataSetAdapter;
    }

    public void setDataSetAdapter(DSFXAdapter<T> dataSetAdapter) {
        this.dataSetAdapter = dataSetAdapter;
    }
}
