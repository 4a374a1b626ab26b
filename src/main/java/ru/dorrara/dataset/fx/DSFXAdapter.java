package ru.dorrara.dataset.fx;

import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.KeyCode;

import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.dataset.impl.EntitySelectBuilder.Property;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;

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
     * F7 in the table asks for a text and shows only the rows where a column's value holds it; an
     * empty text shows all rows again.
     */
    public void setEnableFilter(boolean enable) {
        table.setOnKeyPressed(!enable ? null : e -> {
            if (e.getCode() != KeyCode.F7)
                return;
            TextInputDialog d = new TextInputDialog();
            d.setHeaderText("Фильтр");
            d.initOwner(table.getScene().getWindow());
            d.showAndWait().ifPresent(txt -> filtered.setPredicate(txt.isEmpty() ? null
                    : row -> properties.values().stream().anyMatch(p -> Controls.format(p.get(row)).toLowerCase().contains(txt.toLowerCase()))));
            e.consume();
        });
    }

    public SQLDataSet<T> getDataSet() {
        return dataSet;
    }

    public T getCurRow() {
        return dataSet.getCurrentRow();
    }

    /** The controls show the values of the current row's properties that their ids name. */
    public void bindControl(Node... controls) {
        for (Node n : controls) {
            Property p = properties.get(Controls.propertyName(n).toUpperCase());
            if (p == null)
                throw new IllegalArgumentException(dataSet.getRowClass().getName() + " has no property " + n.getId());
            Controls.setValue(n, dataSet.getCurrentRow() == null ? null : p.get(dataSet.getCurrentRow()));
            dataSet.currentRowProperty().addListener((o, was, row) -> Controls.setValue(n, row == null ? null : p.get(row)));
        }
    }
}
