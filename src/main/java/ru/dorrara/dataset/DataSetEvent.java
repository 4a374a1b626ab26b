/*
 * Describes one operation of a data set, sent twice to its listeners: before it, with after false,
 * and after it.
 */
package ru.dorrara.dataset;

/**
 * Something a data set does, told to its listeners before and after it.
 */
public class DataSetEvent {

    /**
     * CLEAR names emptying the loaded rows, EXECUTE a query.
     */
    public enum DataSetEventType { EXECUTE, INSERT, UPDATE, DELETE, CLEAR }

    private final SQLDataSet<?> source;
    private final DataSetEventType eventType;
    private final boolean after;

    public DataSetEvent(SQLDataSet<?> source, DataSetEventType eventType, boolean after) {
        this.source = source;
        this.eventType = eventType;
        this.after = after;
    }

    public SQLDataSet<?> getSource() {
        return source;
    }

    public DataSetEventType getEventType() {
        return eventType;
    }

    public boolean isAfter() {
        return after;
    }

    public boolean isBefore() {
        return !after;
    }
}
