package ru.dorrara.bicomp.dbf;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * A record of a {@link dbfTable}: its number and its field values, as the database takes them:
 * text (C) as a string, numbers (N, F) as {@link BigDecimal}, integers (I) as {@link Integer},
 * dates (D) as {@link java.sql.Date}, logicals (L) as {@link Boolean}; blank values are null.
 */
public class dbfRecord {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final dbfTable table;
    private final int recno;
    private final byte[] data;

    dbfRecord(dbfTable table, int recno, byte[] data) {
        this.table = table;
        this.recno = recno;
        this.data = data;
    }

    /** The record's number in the file (from 1). */
    public int recno() {
        return recno;
    }

    /** Whether the record is marked deleted. */
    public boolean isDeleted() {
        // Byte 0 of a record is the deletion flag, and fields start at byte 1.
        return data[0] == '*';
    }

    /** The value of field {@code n} (from 1). */
    public Object fieldget(int n) {
        dbfTable.Field f = table.getFields().get(n - 1);
        if (f.type == 'I')
            return ByteBuffer.wrap(data, f.offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        String text = new String(data, f.offset, f.length, table.getCharset());
        String trimmed = text.trim();
        // A value of only blanks is null for every text-coded type.
        if (trimmed.isEmpty())
            return null;
        switch (f.type) {
            case 'N':
            case 'F':
                return new BigDecimal(trimmed);
            case 'D':
                return java.sql.Date.valueOf(LocalDate.parse(trimmed, DATE));
            case 'L':
                // Any first letter outside TtYyFfNn, such as '?', gives null.
                return "TtYy".indexOf(trimmed.charAt(0)) >= 0 ? Boolean.TRUE : "FfNn".indexOf(trimmed.charAt(0)) >= 0 ? Boolean.FALSE : null;
            default:
                // Only trailing blanks are cut from text; leading blanks stay.
                return text.replaceAll("\\s+$", "");
        }
    }
}
