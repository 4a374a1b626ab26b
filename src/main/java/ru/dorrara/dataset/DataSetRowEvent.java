package ru.dorrara.dataset;

/**
 * A block of rows just loaded into a data set: rows {@code rowIndex} to
 * {@code rowIndex + rowCount - 1}, e.g. for filling what the query does not give.
 */
public class DataSetRowEvent<T> {

    private final SQLDataSet<T> source;
    private final int rowIndex;
    /**
     * For example, rowIndex 100 with rowCount 50 is rows 100 to 149.
     */
    private final int rowCount;

    public DataSetRowEvent(SQLDataSet<T> source, int rowIndex, int rowCount) {
        this.source = source;
        this.rowIndex = rowIndex;
        this.rowCount = rowCount;
    }

    public SQLDataSet<T> getSource() {
        return source;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getRowCount() {
        return rowCount;
    }
}
