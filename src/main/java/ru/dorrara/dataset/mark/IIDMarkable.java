package ru.dorrara.dataset.mark;

/**
 * A row ticked by one numeric key, kept in {@code MRK_ID (IDMarker, IDRow)}.
 */
public interface IIDMarkable extends IMarkable {

    Long getMarkLongID();

    /**
     * Only the first id is given; the second stays the inherited null.
     */
    @Override default Object getMarkID1() {
        return getMarkLongID();
    }
}
