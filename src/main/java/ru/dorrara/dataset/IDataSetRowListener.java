package ru.dorrara.dataset;

/**
 * Gets each block of rows a data set loads ({@link DataSetRowEvent}), on the thread that loads them.
 */
@FunctionalInterface
public interface IDataSetRowListener<T> {
    /**
     * Called once per loaded block, so work can cover all its rows at once.
     */
    void handle(DataSetRowEvent<T> event);
}
