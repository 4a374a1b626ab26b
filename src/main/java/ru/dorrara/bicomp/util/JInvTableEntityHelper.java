package ru.dorrara.bicomp.util;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.collections.ListChangeListener;

import ru.dorrara.dataset.ArrayDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Shows a list property of a form's entity as the rows of a table: the rows the user adds or
 * takes out become the property's new list at once.
 */
public class JInvTableEntityHelper<T> {

    private final JInvTable<T> table;
    private final Class<T> rowClass;

    public JInvTableEntityHelper(JInvTable<T> table, Class<T> rowClass) {
        this.table = table;
        this.rowClass = rowClass;
    }

    /** Binds the table to the property (by name) of the form's entity; no list is an empty one. */
    public void init(JInvFXFormController<?> controller, String property) {
        Property<List<T>> p = controller.getFXEntity().getProperty(property);
        // A null list is replaced by a new empty one. The property itself gets a list only at the
        // first change of the rows.
        ArrayDataSet<T> ds = new ArrayDataSet<>(rowClass, p.getValue() == null ? new ArrayList<>() : p.getValue(), true);
        ds.setTaskContext(controller.getTaskContext());
        DSFXAdapter.bind(ds, table);
        // Each change gives the property a new list rather than the same one, so its listeners
        // always see a change.
        ds.getRows().addListener((ListChangeListener<T>) c -> p.setValue(new ArrayList<>(ds.getRows())));
    }
}
