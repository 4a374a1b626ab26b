/*
 * Builds a small dBase III file byte by byte in a temporary directory, then reads it back through
 * dbfTable and checks the field list and the rows. write lays out the 32-byte header, one 32-byte
 * descriptor per field, the 0x0D terminator, the fixed-length records and the 0x1A end marker. It
 * uses le for little-endian numbers and text for padded field values. The expected rows show that
 * iteration skips the record flagged as deleted, while reccount still counts it.
 */
package ru.dorrara.bicomp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.bicomp.dbf.dbfRecord;
import ru.dorrara.bicomp.dbf.dbfTable;

/**
 * A DBF file of payments (text in code page 866, a number with decimals, a date, a flag, one
 * record deleted) read as util/DbfUtil loads it: the fields by number, the records left that are
 * not deleted, their values as the database takes them.
 */
class DbfFileTest {

    /**
     * A single-byte code page, so each character takes one byte and a text's byte length equals
     * its character count.
     */
    private static final Charset CP866 = Charset.forName("IBM866");

    @TempDir Path dir;

    /** Field name, type, length, decimals. */
    private static final Object[][] FIELDS = {{"NAME", 'C', 20, 0}, {"SUMMA", 'N', 12, 2}, {"DOCDATE", 'D', 8, 0}, {"PAID", 'L', 1, 0}};

    /**
     * Writes the lowest bytes of v, least significant first: 161 in two bytes gives 0xA1, 0x00.
     */
    private static void le(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write((int) (v >> (8 * i)) & 0xFF);
    }

    /**
     * Pads the value with spaces to the field length, with numbers at the right and other text at
     * the left. Text longer than the field makes arraycopy throw.
     */
    private static void text(ByteArrayOutputStream out, String s, int len, boolean right) {
        byte[] b = s.getBytes(CP866);
        byte[] f = new byte[len];
        Arrays.fill(f, (byte) ' ');
        System.arraycopy(b, 0, f, right ? len - b.length : 0, b.length);
        out.write(f, 0, len);
    }

    /** A dBase III file with the fields above, code page 866 (language driver 0x65). */
    private Path write(String[]... records) throws Exception {
        // One byte for the deletion flag plus the field lengths: 1 + 20 + 12 + 8 + 1 = 42.
        int recLen = 1 + Arrays.stream(FIELDS).mapToInt(f -> (Integer) f[2]).sum();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x03, 126, 12, 1});
        le(out, records.length, 4);
        // Header length is 32 header bytes, 32 per field and the terminator byte, which is 161 for
        // four fields.
        le(out, 32 + 32 * FIELDS.length + 1, 2);
        le(out, recLen, 2);
        // Reserved bytes that bring the language driver byte to offset 29 (4 + 4 + 2 + 2 + 17).
        out.write(new byte[17], 0, 17);
        out.write(0x65);
        out.write(new byte[2], 0, 2);
        for (Object[] f : FIELDS) {
            byte[] name = new byte[11];
            byte[] n = ((String) f[0]).getBytes(CP866);
            System.arraycopy(n, 0, name, 0, n.length);
            out.write(name, 0, 11);
            out.write((Character) f[1]);
            out.write(new byte[4], 0, 4);
            out.write((Integer) f[2]);
            out.write((Integer) f[3]);
            // Name (11 bytes), type, 4 reserved bytes, length, decimals and 14 reserved bytes make
            // up the 32-byte descriptor.
            out.write(new byte[14], 0, 14);
        }
        out.write(0x0D);
        for (String[] r : records) {
            // The first string of each record is its deletion flag: a space for a live record, '*'
            // for a deleted one.
            out.write(r[0].charAt(0));
            for (int i = 0; i < FIELDS.length; i++)
                text(out, r[i + 1], (Integer) FIELDS[i][2], FIELDS[i][1].equals('N'));
        }
        out.write(0x1A);
        Path p = dir.resolve("pay.dbf");
        Files.write(p, out.toByteArray());
        return p;
    }

    @Test void readsTheFieldsAndTheRecordsNotDeleted() throws Exception {
        Path p = write(new String[] {" ", "Иванов И.И.", "1234.50", "20261201", "T"},
                new String[] {"*", "Удалённый", "1.00", "20261202", "T"},
                new String[] {" ", "ООО Ромашка", "7.00", "", "F"});
        List<List<Object>> rows = new ArrayList<>();
        try (dbfTable db = new dbfTable(p.toString(), dbfTable.READ_ONLY)) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < db.fcount(); i++)
                names.add(db.fieldname(i + 1) + ":" + db.fieldtype(i + 1));
            assertEquals(List.of("NAME:C", "SUMMA:N", "DOCDATE:D", "PAID:L"), names);
            // reccount includes the deleted record, but the loop below does not return it, so the
            // rows keep record numbers 1 and 3.
            assertEquals(3, db.reccount());
            for (dbfRecord r : db) {
                List<Object> row = new ArrayList<>(List.of(r.recno()));
                for (int i = 1; i <= db.fcount(); i++)
                    row.add(r.fieldget(i));
                rows.add(row);
            }
        }
        // The third record's blank date reads as null, the number keeps its two decimals, and the
        // logical flags read as booleans.
        assertEquals(List.of(
                Arrays.asList(1, "Иванов И.И.", new BigDecimal("1234.50"), java.sql.Date.valueOf("2026-12-01"), true),
                Arrays.asList(3, "ООО Ромашка", new BigDecimal("7.00"), null, false)), rows);
    }
}
