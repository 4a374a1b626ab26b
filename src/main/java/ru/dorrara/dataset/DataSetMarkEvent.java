package ru.dorrara.dataset;

/**
 * A tick set or taken off in a data set: one row's, or all rows'.
 */
public class DataSetMarkEvent<T> {

    public enum MarkActionEnum { MARK_ROW, UNMARK_ROW, MARK_ALL, UNMARK_ALL }

    private final SQLDataSet<T> source;
    private final MarkActionEnum markAction;
    private final T row;

    /**
     * row is null for MARK_ALL and UNMARK_ALL, and the one row for MARK_ROW and UNMARK_ROW.
     */
    public DataSetMarkEvent(SQLDataSet<T> source, MarkActionEnum markAction, T row) {
        this.source = source;
        this.markAction = markAction;
        this.row = row;
    }

    public SQLDataSet<T> getSource() {
        return source;
    }

    public MarkActionEnum getMarkAction() {
        return markAction;
    }

    /** The row ticked or unticked; null for all rows. */
    public T getRow() {
        return row;
    }
}
