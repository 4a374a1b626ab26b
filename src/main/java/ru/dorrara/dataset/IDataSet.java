package ru.dorrara.dataset;

import java.util.List;

import javafx.beans.property.ObjectProperty;

/**
 * Rows of one entity class loaded by a query, with a current row that forms and tables follow.
 */
public interface IDataSet<T> {

    /** Where {@link #insertRow} puts a row. */
    enum InsertRowModeEnum { AFTER_CURRENT, FIRST, LAST }

    void executeQuery() throws DataSetException;

    List<T> getRows();

    T getCurrentRow();

    ObjectProperty<T> currentRowProperty();

    /** Puts a row that is already stored into the loaded rows; {@code makeCurrent} selects it. */
    void insertRow(T row, InsertRowModeEnum mode, boolean makeCurrent);

    /** Replaces the current row by its changed copy. */
    void updateCurrentRow(T row);

    /** Drops the current row from the loaded rows; the next row, else the previous, becomes current. */
    void removeCurrentRow();
}
