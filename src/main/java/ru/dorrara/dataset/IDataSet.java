package ru.dorrara.dataset;

import java.util.List;

import javafx.beans.property.ObjectProperty;

import ru.dorrara.tc.TaskContext;

/**
 * Rows of one entity class loaded by a query, with a current row that forms and tables follow.
 */
public interface IDataSet<T> {

    /** Where {@link #insertRow} puts a row. */
    enum InsertRowModeEnum { AFTER_CURRENT, FIRST, LAST }

    /** How many rows a query loads: all of them, or the first one only. */
    enum DataQueryModeEnum { ALL_ROWS, SINGLE_ROW }

    void executeQuery() throws DataSetException;

    /**
     * Only the loaded rows, which may be fewer than the query could give.
     */
    List<T> getRows();

    T getCurrentRow();

    /**
     * Forms and tables follow this property. Its listeners run only when the current row changes.
     */
    ObjectProperty<T> currentRowProperty();

    /** Puts a row that is already stored into the loaded rows; {@code makeCurrent} selects it. */
    void insertRow(T row, InsertRowModeEnum mode, boolean makeCurrent);

    /** Replaces the current row by its changed copy. */
    void updateCurrentRow(T row);

    /** Drops the current row from the loaded rows; the next row, else the previous, becomes current. */
    void removeCurrentRow();

    /** Puts stored rows into the loaded rows, in their order; {@code makeCurrent} selects the first. */
    void insertRows(List<?> rows, InsertRowModeEnum mode, boolean makeCurrent);

    /** Makes the first row the test holds for current; false (and nothing changed) where there is none. */
    boolean findRow(java.util.function.Predicate<? super T> test);

    /** As {@link #findRow(java.util.function.Predicate)}, the test taking the value. */
    <V> boolean findRow(java.util.function.BiPredicate<? super T, V> test, V value);

    Class<T> getRowClass();

    TaskContext getTaskContext();

    /** Whether no row is loaded. */
    default boolean isEmpty() {
        // True also before any query, while nothing is loaded.
        return getRows().isEmpty();
    }

    default int getLoadedRowCount() {
        return getRows().size();
    }

    /** The loaded row at the position (from 0). */
    default T getRow(int index) {
        // A position outside 0 … getLoadedRowCount() - 1 throws IndexOutOfBoundsException.
        return getRows().get(index);
    }
}
