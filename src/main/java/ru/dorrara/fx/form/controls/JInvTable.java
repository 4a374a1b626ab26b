package ru.dorrara.fx.form.controls;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.layout.Pane;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.action.JInvAction;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.filter.JInvFilterToolBar;

/**
 * A table showing a data set through its {@link DSFXAdapter}, with the standard actions that its
 * toolbar, its context menu and its keys run (Insert: create, Delete: delete, F5: refresh,
 * Enter or a double click: update, else view; in a form opened to choose, they choose the row). An action gets a {@link JInvEvent} whose control
 * is the table. Above the table a filter toolbar, below it a status bar of aggregates, each made
 * when first asked for.
 */
public class JInvTable<T> extends TableView<T> implements IJInvControl {

    /**
     * An EnumMap keeps the actions in the enum's declared order, so the context menu lists them in
     * that order, whatever order they were set in.
     */
    private final Map<ActionTypeEnum, JInvAction<ActionEvent>> actions = new EnumMap<>(ActionTypeEnum.class);
    private JInvToolBar toolBar;
    private DSFXAdapter<T> dataSetAdapter;
    private DSInfoBar statusToolbar;
    private JInvFilterToolBar filterToolbar;
    private String fieldName;

    public JInvTable() {
        // A handler, not a filter: a key the table's own handling consumed first does not get
        // here.
        addEventHandler(KeyEvent.KEY_PRESSED, e -> {
            // In a form opened to choose, Enter on a selected row picks it and nothing else runs;
            // elsewhere Enter falls through to update or view.
            if (e.getCode() == KeyCode.ENTER && isSelected() && choose()) {
                e.consume();
                return;
            }
            ActionTypeEnum t = e.getCode() == KeyCode.INSERT ? ActionTypeEnum.CREATE
                    : e.getCode() == KeyCode.DELETE ? ActionTypeEnum.DELETE
                    : e.getCode() == KeyCode.F5 ? ActionTypeEnum.REFRESH
                    : e.getCode() == KeyCode.ENTER ? editOrView() : null;
            // The key is consumed only where the table has an action for it, so other keys pass on
            // to the table's parents.
            if (t != null && actions.get(t) != null) {
                e.consume();
                runAction(t, JInvEvent.PlaceType.KEYBOARD, e);
            }
        });
        addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            // The check order matters: choose(), which closes a choice form, runs only for a
            // primary double click on a selected row.
            if (e.getButton() != MouseButton.PRIMARY || e.getClickCount() != 2 || !isSelected() || choose())
                return;
            if (editOrView() != null)
                runAction(editOrView(), JInvEvent.PlaceType.MOUSE, e);
        });
    }

    /** In a form opened to choose a row, the current row is chosen (the form closes with OK); false elsewhere. */
    private boolean choose() {
        JInvFXFormController<?> c = getController();
        if (c == null || (c.getFormMode() != AbstractBaseController.FormModeEnum.VM_CHOICE
                && c.getFormMode() != AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED))
            return false;
        c.doOK();
        return true;
    }

    /**
     * Update wins over view where the table has both; null where it has neither.
     */
    private ActionTypeEnum editOrView() {
        return actions.get(ActionTypeEnum.UPDATE) != null ? ActionTypeEnum.UPDATE : actions.get(ActionTypeEnum.VIEW) != null ? ActionTypeEnum.VIEW : null;
    }

    /** Runs the table's action, where it has one, for an event from the place given. */
    public void runAction(ActionTypeEnum type, JInvEvent.PlaceType place, Event cause) {
        IAction a = actions.get(type);
        if (a != null)
            a.handle(new JInvEvent<>(this, place, cause));
    }

    /**
     * The toolbar must not be null; joining it makes the table the toolbar's active one, or one it
     * follows by focus.
     */
    public void setToolBar(JInvToolBar toolBar) {
        this.toolBar = toolBar;
        toolBar.addTable(this);
    }

    public JInvToolBar getToolBar() {
        return toolBar;
    }

    /** Sets (or, with null, takes away) the table's action of a type; the context menu offers the table's actions. */
    public void setAction(ActionTypeEnum type, EventHandler<ActionEvent> handler) {
        if (handler == null)
            actions.remove(type);
        else
            actions.put(type, asAction(handler));
        // The menu is rebuilt from every action on each change, so removing an action removes its
        // item too.
        ContextMenu menu = new ContextMenu();
        actions.forEach((t, h) -> {
            MenuItem mi = new MenuItem(t.getCaption());
            mi.setOnAction(e -> runAction(t, JInvEvent.PlaceType.CONTEXT_MENU, e));
            menu.getItems().add(mi);
        });
        // With no actions the table has no context menu, not an empty one.
        setContextMenu(menu.getItems().isEmpty() ? null : menu);
        if (toolBar != null)
            toolBar.actionsChanged(this);
    }

    /** The table's action of the type (its handler as set), null for none. */
    public JInvAction<ActionEvent> getAction(ActionTypeEnum type) {
        return actions.get(type);
    }

    /** The handler as an action: an action made as one stays itself, another keeps its handler (and an action's icon and title). */
    @SuppressWarnings("unchecked")
    private static JInvAction<ActionEvent> asAction(EventHandler<ActionEvent> handler) {
        if (handler instanceof JInvAction)
            return (JInvAction<ActionEvent>) handler;
        if (handler instanceof IAction)
            return new JInvAction<>(((IAction) handler).getIcon(), ((IAction) handler).getTitle(), handler);
        return new JInvAction<>(null, null, handler);
    }

    /** Loads the data set again; the user is told where it fails. */
    public void executeQuery() {
        // The data set adapter must be set first. Only a DataSetException is shown to the user; a
        // runtime exception reaches the caller.
        try {
            dataSetAdapter.getDataSet().executeQuery();
        } catch (DataSetException ex) {
            // A table not yet in a scene shows the alert with no owner window.
            Alerts.error(getScene() == null ? null : getScene().getWindow(), ex.getMessage());
        }
    }

    /**
     * Loads the data set again; the callback gets whether it worked and, where not, why. Without
     * a callback (null) the table shows the error itself, as {@link #executeQuery()}.
     */
    public void executeQuery(BiConsumer<Boolean, Throwable> after) {
        if (after == null) {
            executeQuery();
            return;
        }
        try {
            dataSetAdapter.getDataSet().executeQuery();
        } catch (DataSetException | RuntimeException ex) {
            after.accept(false, ex);
            return;
        }
        after.accept(true, null);
    }

    /**
     * As {@link #executeQuery(BiConsumer)}, asked by a form: where the callback fails, the form
     * shows the error.
     */
    public void executeQuery(BiConsumer<Boolean, Throwable> after, AbstractBaseController<?> form) {
        try {
            executeQuery(after);
        } catch (RuntimeException ex) {
            // This also catches a runtime exception of the query itself when there is no callback,
            // since executeQuery() lets it through.
            form.handleException(ex);
        }
    }

    public DSFXAdapter<T> getDataSetAdapter() {
        return dataSetAdapter;
    }

    public void setDataSetAdapter(DSFXAdapter<T> dataSetAdapter) {
        this.dataSetAdapter = dataSetAdapter;
        // A status bar made before the adapter was set gets the adapter now.
        if (statusToolbar != null)
            statusToolbar.init(dataSetAdapter);
    }

    @Override public JInvFXFormController<?> getController() {
        return Controls.getControllerFromControl(this);
    }

    /** Whether the table has a current (selected) row. */
    public boolean isSelected() {
        return getSelectionModel().getSelectedItem() != null;
    }

    /** The bar of aggregates under the table (made, and placed there, when first asked for). */
    public DSInfoBar getStatusToolbar() {
        if (statusToolbar == null) {
            statusToolbar = new DSInfoBar();
            // Without an adapter yet, the bar is set up later by setDataSetAdapter.
            if (dataSetAdapter != null)
                statusToolbar.init(dataSetAdapter);
            // This needs the table to be in its pane already. Asked for earlier, the bar is never
            // shown, and it is not placed again later.
            place(statusToolbar, false);
        }
        return statusToolbar;
    }

    /** The filter toolbar over the table (hidden until shown; made, and placed there, when first asked for). */
    public JInvFilterToolBar getFilterToolbar() {
        if (filterToolbar == null) {
            filterToolbar = new JInvFilterToolBar(this);
            place(filterToolbar, true);
        }
        return filterToolbar;
    }

    /**
     * Puts the node next to the table in the table's pane, above it or below it: into a box or
     * the border pane the table is the centre of; a table in another layout pane is put in a box
     * with it, the box taking the table's place and layout constraints. A table in no layout pane
     * (yet) keeps the node unshown.
     */
    private void place(Node node, boolean above) {
        Parent p = getParent();
        // This replaces whatever node the border pane already had at its top or bottom.
        if (p instanceof BorderPane && ((BorderPane) p).getCenter() == this) {
            if (above)
                ((BorderPane) p).setTop(node);
            else
                ((BorderPane) p).setBottom(node);
        } else if (p instanceof VBox) {
            int i = ((VBox) p).getChildren().indexOf(this);
            ((VBox) p).getChildren().add(above ? i : i + 1, node);
        } else if (p instanceof Pane && p.getClass().getPackageName().equals("javafx.scene.layout")) {
            Pane pane = (Pane) p;
            int i = pane.getChildren().indexOf(this);
            VBox box = new VBox();
            // Layout constraints (such as a grid cell or a grow priority) are kept in the node's
            // properties under String keys. Copying them makes the box take the table's place in
            // the layout.
            getProperties().forEach((k, v) -> {
                if (k instanceof String)
                    box.getProperties().put(k, v);
            });
            // The box replaces the table before the table is added to it. A node added to a new
            // parent leaves its old one, so the other order would shift index i.
            pane.getChildren().set(i, box);
            // The table takes all the height the bar leaves over.
            VBox.setVgrow(this, Priority.ALWAYS);
            box.getChildren().addAll(above ? List.of(node, this) : List.of(this, node));
        } else {
            System.getLogger(JInvTable.class.getName()).log(System.Logger.Level.WARNING, "no place for the bar of table {0} in {1}", getId(), p);
        }
    }

    @Override public String getFieldName() {
        // Without a field name set, the id is used as it stands.
        return fieldName != null ? fieldName : getId();
    }

    @Override public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** A read-only table offers no editing in its cells. */
    @Override public void setReadOnly(boolean readOnly) {
        setEditable(!readOnly);
    }

    @Override public boolean isReadOnly() {
        return !isEditable();
    }
}
