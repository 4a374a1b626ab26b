package ru.dorrara.bicomp.control;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;

import ru.dorrara.bicomp.util.TableViewContextMenuHelper;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * The context menu of a table: subclasses put their items in {@link #initContextMenu}; the
 * table's own actions come first. Each time the menu is asked for, {@link #afterContextMenuRequest}
 * may adjust it to the row and cell clicked. Items and texts come from the bundle of the subclass
 * ({@code <package>/res/<Name>}).
 */
public abstract class AbstractJInvTableContextMenuController<T> {

    private final JInvTable<T> table;
    private final ContextMenu menu = new ContextMenu();
    private final List<MenuItem> actionItems = new ArrayList<>();
    private final TableViewContextMenuHelper<T> helper;

    protected AbstractJInvTableContextMenuController(JInvTable<T> table) {
        this.table = table;
        this.helper = new TableViewContextMenuHelper<>(table);
    }

    /**
     * Makes the context menu of the table by the controller class (its constructor takes the
     * table) and fills it.
     */
    public static <T, C extends AbstractJInvTableContextMenuController<T>> C createContextMenuController(JInvTable<T> table, Class<C> controllerClass) {
        C c;
        try {
            // The constructor must take exactly a JInvTable; setAccessible lets a private or
            // protected one be used.
            Constructor<C> k = controllerClass.getDeclaredConstructor(JInvTable.class);
            k.setAccessible(true);
            c = k.newInstance(table);
        } catch (ReflectiveOperationException ex) {
            // Any reflective failure, including an exception thrown by the constructor, comes out
            // as IllegalArgumentException.
            throw new IllegalArgumentException(controllerClass.getName() + " can't be made for the table", ex);
        }
        ((AbstractJInvTableContextMenuController<T>) c).install();
        return c;
    }

    /** Fills the menu and hangs it on the table, before the table shows a menu of its own. */
    private void install() {
        ContextMenu view = table.getContextMenu();
        initContextMenu(menu);
        // items of a menu the view gave the table (found by id in initContextMenu) stay
        if (view != null && view != menu) {
            // The items are copied before the view's list is cleared, so they can move into this
            // menu.
            List<MenuItem> items = new ArrayList<>(view.getItems());
            view.getItems().clear();
            menu.getItems().addAll(items);
        }
        table.setContextMenu(menu);
        // An event filter, so the menu is put together before the table handles the request and
        // shows it.
        table.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, e -> {
            ContextMenu current = table.getContextMenu();
            if (current != menu) {
                // the table made a new menu of its actions (setAction): they go first
                menu.getItems().removeAll(actionItems);
                actionItems.clear();
                if (current != null && !current.getItems().isEmpty()) {
                    actionItems.addAll(current.getItems());
                    // A separator follows the actions only when there are some.
                    actionItems.add(new SeparatorMenuItem());
                }
                menu.getItems().addAll(0, actionItems);
                // Set back, so the next request rebuilds only if the table has replaced the menu
                // again.
                table.setContextMenu(menu);
            }
            afterContextMenuRequest(helper);
        });
    }

    /** Puts the controller's items into the menu. */
    protected abstract void initContextMenu(ContextMenu cmTable);

    /** Adjusts the menu each time it is asked for (the row and cell are the helper's); nothing by default. */
    protected void afterContextMenuRequest(TableViewContextMenuHelper<T> hlp) {
        // the menu stays as initContextMenu made it
    }

    /**
     * An item, its text the bundle's {@code key}, that hands the current row to the handler; off
     * while the table has no current row.
     */
    protected MenuItem createTableRowMenuItem(String key, Consumer<T> handler) {
        MenuItem mi = new MenuItem(getBundleString(key));
        mi.disableProperty().bind(table.getSelectionModel().selectedItemProperty().isNull());
        mi.setOnAction(e -> {
            T row = table.getSelectionModel().getSelectedItem();
            // If no row is selected when the action runs, the handler is not called.
            if (row != null)
                handler.accept(row);
        });
        return mi;
    }

    /**
     * An item with a graphic (an icon), its text the bundle's {@code key}, that runs the handler
     * (which works on the current row); off while the table has no current row.
     */
    protected MenuItem createTableRowMenuItem(String key, Node graphic, EventHandler<ActionEvent> handler) {
        MenuItem mi = new MenuItem(getBundleString(key), graphic);
        mi.disableProperty().bind(table.getSelectionModel().selectedItemProperty().isNull());
        // This handler gets the event, not the row; it reads the selection itself.
        mi.setOnAction(handler);
        return mi;
    }

    /** The helper that knows the row and cell the menu was asked for on. */
    public TableViewContextMenuHelper<T> getHelper() {
        return helper;
    }

    public JInvTable<T> getTableView() {
        return table;
    }

    /** The table's data set (the bank's tables: an {@link XXIDataSet}). */
    @SuppressWarnings("unchecked")
    public XXIDataSet<T> getDataSet() {
        // A data set that isn't an XXIDataSet fails here with ClassCastException.
        return (XXIDataSet<T>) table.getDataSetAdapter().getDataSet();
    }

    /** The form that shows the table. */
    public JInvFXFormController<?> getController() {
        return table.getController();
    }

    /** The bundle of the controller class. */
    public ResourceBundle getResourceBundle() {
        return AbstractBaseController.getResourceBundle(getClass());
    }

    public String getBundleString(String key) {
        // A missing key throws MissingResourceException.
        return getResourceBundle().getString(key);
    }
}
