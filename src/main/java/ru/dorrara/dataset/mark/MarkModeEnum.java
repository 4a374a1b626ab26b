package ru.dorrara.dataset.mark;

/**
 * Where the ticks of a row class are kept.
 */
public enum MarkModeEnum {
    /** Not markable. */
    NONE,
    /** {@code MRK_ID (IDMarker, IDRow)}: one numeric key. */
    MRK_ID,
    /** {@code MRK_ID2 (IDMarker, IDRow, IDARow)}: two numeric keys. */
    MRK_ID2,
    /** {@code MRK (iMrkMarkerID, rMrkRowID)}: the row's ROWID. */
    MRK;

    /** The mode of a row class, by the mark interface it implements. */
    public static MarkModeEnum of(Class<?> rowClass) {
        if (rowClass == null) return NONE;
        // The two-key check comes first, so a class implementing both mark interfaces is MRK_ID2.
        if (IID2Markable.class.isAssignableFrom(rowClass)) return MRK_ID2;
        if (IIDMarkable.class.isAssignableFrom(rowClass)) return MRK_ID;
        // RowIDMarkable is a class, so only its subclasses get MRK.
        if (RowIDMarkable.class.isAssignableFrom(rowClass)) return MRK;
        return NONE;
    }
}
