package ru.dorrara.dataset.fx;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.prefs.Preferences;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.dataset.impl.EntitySelectBuilder.Property;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.lov.ILov;

/**
 * Joins a data set to a table: the table shows the data set's rows, its columns the properties
 * their ids name ({@code NAME} or {@code TABLE$NAME}), and its selection and the data set's
 * current row follow each other; bound controls show the current row's values.
 */
public class DSFXAdapter<T> {

    private final SQLDataSet<T> dataSet;
    private final JInvTable<T> table;
    private final FilteredList<T> filtered;
    private final Map<String, Property> properties;

    private DSFXAdapter(SQLDataSet<T> dataSet, JInvTable<T> table) {
        this.dataSet = dataSet;
        this.table = table;
        this.properties = EntitySelectBuilder.properties(dataSet.getRowClass());
        this.filtered = new FilteredList<>(dataSet.getRows());
        table.setItems(filtered);
        table.getSelectionModel().selectedItemProperty().addListener((o, was, row) -> {
            if (row != null && row != dataSet.getCurrentRow())
                dataSet.setCurrentRow(row);
        });
        dataSet.currentRowProperty().addListener((o, was, row) -> {
            if (row == null)
                table.getSelectionModel().clearSelection();
            else if (table.getSelectionModel().getSelectedItem() != row) {
                table.getSelectionModel().select(row);
                table.scrollTo(row);
            }
        });
    }

    /**
     * Binds the table to the data set; {@code colDefs}, when given, are added to the table's own
     * columns, and {@code addToColDefs} adds a column for every property that has none.
     */
    public static <T> DSFXAdapter<T> bind(SQLDataSet<T> ds, JInvTable<T> table, List<TableColumn<T, ?>> colDefs, boolean addToColDefs) {
        DSFXAdapter<T> a = new DSFXAdapter<>(ds, table);
        if (colDefs != null)
            table.getColumns().addAll(colDefs);
        for (TableColumn<T, ?> c : table.getColumns())
            a.bindColumn(c);
        if (addToColDefs)
            a.properties.values().stream()
                    .filter(p -> table.getColumns().stream().noneMatch(c -> p.getName().equalsIgnoreCase(columnProperty(c))))
                    .forEach(p -> {
                        TableColumn<T, Object> c = new TableColumn<>(p.getName());
                        c.setId(p.getName());
                        a.bindColumn(c);
                        table.getColumns().add(c);
                    });
        table.setDataSetAdapter(a);
        return a;
    }

    public static <T> DSFXAdapter<T> bind(SQLDataSet<T> ds, JInvTable<T> table) {
        return bind(ds, table, null, false);
    }

    private static String columnProperty(TableColumn<?, ?> c) {
        return c.getId() == null ? null : c.getId().substring(c.getId().indexOf('$') + 1);
    }

    @SuppressWarnings("unchecked")
    private void bindColumn(TableColumn<T, ?> column) {
        Property p = columnProperty(column) == null ? null : properties.get(columnProperty(column).toUpperCase());
        if (p == null)
            return;
        ((TableColumn<T, Object>) column).setCellValueFactory(cd -> new ReadOnlyObjectWrapper<>(p.get(cd.getValue())));
    }

    /**
     * F7 in the table filters its rows: on a column that names a choice list, the rows with the
     * value chosen from it; elsewhere, the rows where a column's value holds the text asked for
     * (an empty text shows all rows again).
     */
    public void setEnableFilter(boolean enable) {
        setEnableFilter(enable, null, null);
    }

    /** As {@link #setEnableFilter(boolean)}; the text is kept for the form's table and applied when it opens again. */
    public void setEnableFilter(boolean enable, String formName, String tableName) {
        Preferences saved = formName == null ? null : Preferences.userRoot().node("ru/dorrara/filter/" + formName + "/" + tableName);
        if (enable && saved != null)
            filterText(saved.get("text", ""));
        table.setOnKeyPressed(!enable ? null : e -> {
            if (e.getCode() != KeyCode.F7)
                return;
            e.consume();
            TableColumn<T, ?> col = table.getFocusModel().getFocusedCell() == null ? null : table.getFocusModel().getFocusedCell().getTableColumn();
            if (col instanceof JInvTableColumn && ((JInvTableColumn<T, ?>) col).getLovClassName() != null) {
                try {
                    ILov<?> lov = (ILov<?>) Class.forName(((JInvTableColumn<T, ?>) col).getLovClassName()).getDeclaredConstructor().newInstance();
                    lov.showChoiceList(new ViewContext((Stage) table.getScene().getWindow()), "", (ok, l) -> {
                        if (ok)
                            filtered.setPredicate(row -> Objects.equals(l.getValue(), col.getCellObservableValue(row).getValue()));
                    });
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
                return;
            }
            TextInputDialog d = new TextInputDialog(saved == null ? "" : saved.get("text", ""));
            d.setHeaderText("Фильтр");
            d.initOwner(table.getScene().getWindow());
            d.showAndWait().ifPresent(txt -> {
                filterText(txt);
                if (saved != null)
                    saved.put("text", txt);
            });
        });
    }

    private void filterText(String txt) {
        filtered.setPredicate(txt.isEmpty() ? null
                : row -> properties.values().stream().anyMatch(p -> Controls.format(p.get(row)).toLowerCase().contains(txt.toLowerCase())));
    }

    public SQLDataSet<T> getDataSet() {
        return dataSet;
    }

    public T getCurRow() {
        return dataSet.getCurrentRow();
    }

    /**
     * The controls (nodes, radio groups) show the values of the current row's properties that
     * their ids name.
     */
    public void bindControl(Object... controls) {
        for (Object n : controls) {
            if (Controls.propertyName(n) == null || !properties.containsKey(Controls.propertyName(n).toUpperCase()))
                throw new IllegalArgumentException(dataSet.getRowClass().getName() + " has no property " + Controls.propertyName(n));
            (n instanceof Node ? ((Node) n).getProperties() : ((JInvRadioGroup) n).getProperties()).put(DSFXAdapter.class, this);
            showCurrent(n);
            dataSet.currentRowProperty().addListener((o, was, row) -> showCurrent(n));
        }
    }

    /** The control shows the current row's value again, whatever was done to it. */
    public void showCurrent(Object control) {
        Property p = properties.get(Controls.propertyName(control).toUpperCase());
        Controls.setValue(control, dataSet.getCurrentRow() == null ? null : p.get(dataSet.getCurrentRow()));
    }
}
