package ru.dorrara.datacall;

/**
 * A step of a batch: an item prepared (before and after), or the batch sent.
 */
public class BatchEvent<T> {

    /**
     * PREPARE_ITEM comes around each item's addBatch; EXECUTE_BATCH comes around each block sent,
     * with no item.
     */
    public enum Type { PREPARE_ITEM, EXECUTE_BATCH }

    private final Type eventType;
    private final boolean after;
    private final T item;

    public BatchEvent(Type eventType, boolean after, T item) {
        this.eventType = eventType;
        this.after = after;
        this.item = item;
    }

    public Type getEventType() {
        return eventType;
    }

    public boolean isAfter() {
        return after;
    }

    /** The item prepared; null for the batch sent. */
    public T getItem() {
        return item;
    }
}
