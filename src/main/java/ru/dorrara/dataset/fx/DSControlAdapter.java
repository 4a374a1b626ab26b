package ru.dorrara.dataset.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import javafx.scene.Node;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.tc.TaskContext;

/**
 * Joins a data set to controls: each bound control shows the current row's value of the
 * property its id names, again whenever the current row changes.
 */
public class DSControlAdapter<T> {

    /** The text shown where the current row is gone from the database. */
    static final String ROW_NOT_FOUND = "Текущая запись не найдена в базе данных (удалена или изменена другим пользователем)";

    private SQLDataSet<T> dataSet;
    private final List<BindControlInfo<T>> bindedControls = new ArrayList<>();

    protected DSControlAdapter() {
    }

    public DSControlAdapter(SQLDataSet<T> dataSet) {
        setDataSet(dataSet);
    }

    /** Puts another data set under the adapter; bound controls follow its current row. */
    protected void setDataSet(SQLDataSet<T> dataSet) {
        this.dataSet = dataSet;
        // A listener stays on every data set ever set. The check lets only the present one repaint
        // the controls, and a replaced one's changes do nothing.
        dataSet.currentRowProperty().addListener((o, was, row) -> {
            if (this.dataSet == dataSet)
                bindedControls.forEach(b -> show(b));
        });
    }

    public SQLDataSet<T> getDataSet() {
        return dataSet;
    }

    public TaskContext getTaskContext() {
        return dataSet.getTaskContext();
    }

    public T getCurRow() {
        return dataSet.getCurrentRow();
    }

    /** The controls (nodes, radio groups) show the current row's values of the properties their ids name; a null control is skipped. */
    public void bindControl(Object... controls) {
        // The cast picks the overload with a group; a bare null could be taken for the varargs
        // array.
        bindControl((String) null, controls);
    }

    /** As {@link #bindControl(Object...)}; in the F7 filter the controls are items of the group. */
    public void bindControl(String groupId, Object... controls) {
        for (Object n : controls) {
            if (n == null)
                continue; // a control the view does not have
            String name = Controls.propertyName(n);
            // The name must be a column property or a public getter of the row class, or the call
            // fails. With no row class, any control with a name is accepted.
            if (name == null || dataSet.getRowClass() != null && !EntitySelectBuilder.properties(dataSet.getRowClass()).containsKey(name.toUpperCase())
                    && getter(dataSet.getRowClass(), name) == null)
                throw new IllegalArgumentException(dataSet.getRowClass().getName() + " has no property " + name);
            (n instanceof Node ? ((Node) n).getProperties() : ((JInvRadioGroup) n).getProperties())
                    .put(this instanceof DSFXAdapter ? DSFXAdapter.class : DSControlAdapter.class, this);
            // The control now holds this adapter in its properties, keyed by the adapter's class.
            // Controls bound by id come last in the F7 filter, and their property is read by name
            // at each show.
            bind(new BindControlInfo<>(n, name, groupId, row -> value(row, name), Integer.MAX_VALUE));
        }
    }

    /**
     * Binds a control that shows what {@code getter} gives for the current row; in the F7 filter
     * it is the item of the property {@code fieldName}, at the place {@code order}.
     */
    public void bindControl(Object control, String fieldName, javafx.util.Callback<T, Object> getter, int order) {
        (control instanceof Node ? ((Node) control).getProperties() : ((JInvRadioGroup) control).getProperties())
                .put(this instanceof DSFXAdapter ? DSFXAdapter.class : DSControlAdapter.class, this);
        // This item has no group, so it sits in the data set's own group.
        bind(new BindControlInfo<>(control, Controls.idProperty(fieldName), null, getter, order));
    }

    private void bind(BindControlInfo<T> b) {
        bindedControls.add(b);
        // The control shows the current row at once, not only at the next row change.
        show(b);
    }

    private static Object value(Object row, String name) {
        // Column properties are keyed upper-case. A name with neither a column nor a getter shows
        // null.
        EntitySelectBuilder.Property p = EntitySelectBuilder.properties(row.getClass()).get(name.toUpperCase());
        if (p != null)
            return p.get(row);
        java.lang.reflect.Method g = getter(row.getClass(), name);
        try {
            return g == null ? null : g.invoke(row);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A public getter of the row class that is no column (e.g. a {@code @Transient} one): a control may show what it gives. */
    private static java.lang.reflect.Method getter(Class<?> rowClass, String name) {
        // Getter names match without case, after "get" or "is". Where both exist, getMethods gives
        // no set order, so either may be taken.
        for (java.lang.reflect.Method m : rowClass.getMethods())
            if (m.getParameterCount() == 0 && (m.getName().equalsIgnoreCase("get" + name) || m.getName().equalsIgnoreCase("is" + name)))
                return m;
        return null;
    }

    public List<BindControlInfo<T>> getBindedControls() {
        return bindedControls;
    }

    private void show(BindControlInfo<T> b) {
        T row = dataSet.getCurrentRow();
        Controls.setValue(b.getComponent(), row == null ? null : b.getClbk().call(row));
    }

    /** The control shows the current row's value again, whatever was done to it. */
    public void showCurrent(Object control) {
        // Controls are matched by identity; a control that was never bound is left as it is.
        bindedControls.stream().filter(b -> b.getComponent() == control).forEach(this::show);
    }

    /** Queries the data set again; a failure is shown to the user. */
    public void executeQuery() {
        try {
            dataSet.executeQuery();
        } catch (DataSetException ex) {
            Alerts.error(null, ex.getMessage());
        }
    }

    /** Reads the current row again from the database; a row that is gone is dropped and the user told. */
    public void refreshCurrentRowFromDB() {
        refreshCurrentRowFromDB(false);
    }

    /** As {@link #refreshCurrentRowFromDB()}; {@code refreshDependent}: the linked details are queried again too. */
    public void refreshCurrentRowFromDB(boolean refreshDependent) {
        refreshCurrentRowFromDB(refreshDependent, a -> {
            // The row is dropped first, so the controls are already cleared when the alert shows.
            a.removeCurrentRow();
            Alerts.error(null, ROW_NOT_FOUND);
        });
    }

    /** As {@link #refreshCurrentRowFromDB(boolean)}; where the row is gone, {@code notFound} gets the adapter. */
    public void refreshCurrentRowFromDB(boolean refreshDependent, Consumer<? super DSControlAdapter<T>> notFound) {
        if (dataSet.getCurrentRow() == null)
            return;
        try {
            // True means the row was read again and stays; nothing more is done.
            if (dataSet.refreshCurrentRowFromDB(refreshDependent))
                return;
            if (dataSet.isCurrentRowInDB()) // no longer within the data set's conditions: it leaves the list, no error
                removeCurrentRow();
            else
                notFound.accept(this);
        } catch (DataSetException ex) {
            Alerts.error(null, ex.getMessage());
        }
    }

    /** Drops the current row from the loaded rows. */
    public void removeCurrentRow() {
        dataSet.removeCurrentRow();
    }

    /** Makes the first row the test holds for current; false where there is none. */
    public <V> boolean findRow(BiPredicate<? super T, V> test, V value) {
        return dataSet.findRow(test, value);
    }

    public Long getMarkerID() {
        return dataSet.getMarkerID();
    }

    public boolean hasMarkedRows() {
        return dataSet.hasMarkedRows();
    }

    /** Takes every tick off. */
    public void clearMark() {
        try {
            dataSet.unMarkAllRows();
        } catch (DataSetException ex) {
            Alerts.error(null, ex.getMessage());
        }
    }

    /** How many rows are ticked (loaded or not). */
    public Long computeNumberMarkedRows() {
        return dataSet.getMarkedRowCount();
    }
}
