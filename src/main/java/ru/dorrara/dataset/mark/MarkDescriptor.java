package ru.dorrara.dataset.mark;

/**
 * How the ticks of a row class are kept: the mode, the key columns its mark ids come from
 * ({@link MarkColumns}; by default {@code ID} or {@code ROWID}) and the table of those columns
 * ({@link MarkTable}, null for the entity's own).
 */
public class MarkDescriptor {

    private final MarkModeEnum markMode;
    private final String[] markKeyColumns;
    private final String markTable;

    public MarkDescriptor(Class<?> rowClass) {
        markMode = MarkModeEnum.of(rowClass);
        MarkColumns mc = rowClass.getAnnotation(MarkColumns.class);
        // Without @MarkColumns, ROWID-ticked classes key by ROWID and every other class, NONE
        // included, by ID.
        markKeyColumns = mc != null ? mc.columns() : markMode == MarkModeEnum.MRK ? new String[] {"ROWID"} : new String[] {"ID"};
        MarkTable mt = rowClass.getAnnotation(MarkTable.class);
        markTable = mt == null ? null : mt.name();
    }

    public MarkModeEnum getMarkMode() {
        return markMode;
    }

    public String[] getMarkKeyColumns() {
        // A copy, so a caller cannot change the descriptor's array.
        return markKeyColumns.clone();
    }

    public String getMarkTable() {
        return markTable;
    }
}
