package ru.dorrara.bicomp.control;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.persistence.Column;

import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;

/**
 * A pane that edits a list of items of a form: a table of the items with buttons that add one
 * (as the subclass asks the user for it) and remove the current one. Bound by
 * {@link #initProperty} to a list property of the form's data object, it keeps that property
 * equal to its items.
 */
public abstract class AbstractListPane<T> extends VBox {

    private final ObservableList<T> items = FXCollections.observableArrayList();
    private final TableView<T> table = new TableView<>(items);
    private final Button add = new Button("Добавить");
    private final Button remove = new Button("Удалить");

    protected AbstractListPane() {
        setSpacing(4);
        table.setPrefHeight(120);
        VBox.setVgrow(table, Priority.ALWAYS);
        add.setOnAction(e -> askItem());
        remove.setOnAction(e -> items.remove(table.getSelectionModel().getSelectedItem()));
        // Bound here; in read-only mode it is unbound, since a bound property can't be set.
        remove.disableProperty().bind(table.getSelectionModel().selectedItemProperty().isNull());
        getChildren().addAll(new HBox(4, add, remove), table);
    }

    /** Asks the user for a new item; the item given goes to {@link #addItem}. */
    protected abstract void askItem();

    /** A column of the table showing what {@code value} gives for an item. */
    protected TableColumn<T, Object> addColumn(String text, Function<T, ?> value, double width) {
        TableColumn<T, Object> c = new TableColumn<>(text);
        c.setCellValueFactory(cd -> new ReadOnlyObjectWrapper<>(value.apply(cd.getValue())));
        c.setPrefWidth(width);
        table.getColumns().add(c);
        return c;
    }

    protected TableView<T> getTable() {
        return table;
    }

    /**
     * Binds the pane to the list property of the form's data object named (by its property name
     * or its {@code @Column} name): the pane shows the list, and the property follows the pane.
     */
    @SuppressWarnings("unchecked")
    public void initProperty(String name) {
        JInvFXFormController<?> form = Controls.getControllerFromControl(this);
        IFXEntity<?> entity = form.getFXEntity();
        // The name given may be a property or a @Column name; the getter's name decides which
        // property is used.
        Property<List<T>> p = entity.getProperty(propertyName(entity.getBaseEntity().getClass(), name));
        if (p.getValue() != null)
            items.setAll(p.getValue());
        // Every change gives the property a new copy, never the pane's own list. Clearing gives an
        // empty list, not null.
        items.addListener((ListChangeListener<T>) c -> p.setValue(new ArrayList<>(items)));
        boolean readOnly = form.isReadOnlyMode();
        add.setDisable(readOnly);
        if (readOnly) {
            remove.disableProperty().unbind();
            remove.setDisable(true);
        }
    }

    /** The property whose getter has the name, else the {@code @Column} name given. */
    static String propertyName(Class<?> cls, String name) {
        for (Method g : cls.getMethods()) {
            Column c = g.getAnnotation(Column.class);
            // The part after "get" is matched ignoring case, or the @Column name is. The first
            // getter in getMethods order wins, and that order is unspecified. "cbic" finds getCBIC
            // and gives "CBIC".
            if (g.getName().startsWith("get") && (g.getName().substring(3).equalsIgnoreCase(name) || c != null && c.name().equalsIgnoreCase(name)))
                return g.getName().substring(3);
        }
        // With no match the name is used as given.
        return name;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** The items, in their order. */
    public List<T> getListItem() {
        return new ArrayList<>(items);
    }

    public void clear() {
        items.clear();
    }

    /** What {@code f} gives for the current item; none without one. */
    public <R> R getCurrentItem(Function<T, R> f) {
        T cur = table.getSelectionModel().getSelectedItem();
        return cur == null ? null : f.apply(cur);
    }
}
