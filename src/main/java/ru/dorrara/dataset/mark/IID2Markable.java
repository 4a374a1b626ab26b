package ru.dorrara.dataset.mark;

/**
 * A row ticked by two numeric keys, kept in {@code MRK_ID2 (IDMarker, IDRow, IDARow)}.
 */
public interface IID2Markable extends IMarkable {

    Long getMarkLongID1();

    Long getMarkLongID2();

    /**
     * The generic ids pass the numeric keys through, so a null key stays null.
     */
    @Override default Object getMarkID1() {
        return getMarkLongID1();
    }

    @Override default Object getMarkID2() {
        return getMarkLongID2();
    }
}
