package ru.dorrara.datacall;

/**
 * Follows the steps of a batch.
 */
@FunctionalInterface
public interface IBatchListener<T> {
    /**
     * Runs on the thread of execute. An exception it throws ends the batch.
     */
    void batchOperation(BatchEvent<T> e);
}
