package ru.dorrara.dataset;

/**
 * Listens to what a data set does ({@link DataSetEvent}).
 */
@FunctionalInterface
public interface IDataSetListener {
    /**
     * Called before and after each action; see DataSetEvent.isAfter().
     */
    void dataSetChanged(DataSetEvent event);
}
