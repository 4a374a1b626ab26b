/*
 * Serves rows given up front instead of querying. The constructor keeps its own copy of them,
 * shows them at once with the first as current, and load gives that copy again, cut to maxRows.
 * Only load reads the copy, so rows inserted, changed or dropped through the superclass are undone
 * by the next query. Unless editable, the three change methods throw IllegalStateException before
 * reaching the superclass.
 */
package ru.dorrara.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set over rows already at hand: a query shows them again as they were given. Where it
 * is not editable, rows can't be inserted, changed or dropped.
 */
public class ArrayDataSet<T> extends SQLDataSet<T> {

    private final List<T> source;
    private final boolean editable;

    @SuppressWarnings("unchecked")
    public ArrayDataSet(List<T> rows, boolean editable) {
        // The row class is the first row's runtime class, and null for an empty list.
        this(rows.isEmpty() ? null : (Class<T>) rows.get(0).getClass(), rows, editable);
    }

    public ArrayDataSet(Class<T> rowClass, List<T> rows, boolean editable) {
        super(null, rowClass);
        // The copy keeps later changes to the caller's list out of this data set.
        this.source = new ArrayList<>(rows);
        this.editable = editable;
        getRows().setAll(source);
        setCurrentRow(source.isEmpty() ? null : source.get(0));
    }

    public boolean isEditable() {
        return editable;
    }

    @Override protected List<T> load(int maxRows) {
        // A maxRows of 0 or less gives all rows. With 10 rows, maxRows 3 gives the first three, as
        // a new list.
        return new ArrayList<>(maxRows > 0 && maxRows < source.size() ? source.subList(0, maxRows) : source);
    }

    @Override public void insertRows(List<?> inserted, InsertRowModeEnum mode, boolean makeCurrent) {
        checkEditable();
        super.insertRows(inserted, mode, makeCurrent);
    }

    @Override public void updateCurrentRow(T row) {
        checkEditable();
        super.updateCurrentRow(row);
    }

    @Override public void removeCurrentRow() {
        checkEditable();
        super.removeCurrentRow();
    }

    private void checkEditable() {
        if (!editable)
            throw new IllegalStateException("the rows of this data set can't be changed");
    }
}
