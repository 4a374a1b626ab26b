package ru.dorrara.dataset.mark;

/**
 * A row the user can tick. Its ticks are kept by the data set under a marker id in the database
 * ({@link MarkModeEnum}), keyed by the row's mark id.
 */
public interface IMarkable {

    /** The (first) key the row's tick is kept under. */
    Object getMarkID1();

    /** The second key, for rows ticked by two; null for others. */
    default Object getMarkID2() {
        // Rows ticked by one key or by ROWID leave this null; IID2Markable overrides it.
        return null;
    }

    boolean isMark();

    void setMark(boolean mark);
}
