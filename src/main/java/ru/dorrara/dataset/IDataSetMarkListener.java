package ru.dorrara.dataset;

/**
 * Gets the ticks set or taken off in a data set.
 */
@FunctionalInterface
public interface IDataSetMarkListener<T> {
    /**
     * Called for each tick change; the row is null where all rows change.
     */
    void markAction(DataSetMarkEvent<T> event);
}
