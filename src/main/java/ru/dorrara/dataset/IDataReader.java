package ru.dorrara.dataset;

import java.util.List;

/**
 * Gives a data set's rows page by page, from somewhere other than a query.
 */
public interface IDataReader<T> extends AutoCloseable {

    /** Whether every row has been given. */
    boolean isEOF();

    /** The next rows, at most {@code rowCount} of them. */
    List<T> getNextPage(int rowCount);

    /**
     * Narrows AutoCloseable's Exception to DataSetException, so try-with-resources need catch only
     * that.
     */
    @Override void close() throws DataSetException;
}
