package ru.dorrara.bicomp.dbf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * A DBF (dBase III/IV, FoxPro) table file: its fields (numbered from 1) and its records, read one
 * by one as {@link dbfRecord}s, deleted records left out. The text of character fields is decoded
 * by the code page the file names in its header (866 where it names none or one not known here).
 */
public class dbfTable implements Iterable<dbfRecord>, AutoCloseable {

    /** The mode that opens a file for reading only. */
    public static final int READ_ONLY = 0;

    private final RandomAccessFile file;
    private final int recordCount;
    private final int headerLength;
    private final int recordLength;
    private final Charset charset;
    private final List<Field> fields = new ArrayList<>();

    /** A field of the table: name, type letter, length in bytes and its offset within a record. */
    static final class Field {
        final String name;
        final char type;
        final int length;
        final int offset;

        Field(String name, char type, int length, int offset) {
            this.name = name;
            this.type = type;
            this.length = length;
            this.offset = offset;
        }
    }

    /** Opens the file: {@link #READ_ONLY}, or any other mode for reading and writing. */
    public dbfTable(String path, int mode) throws IOException {
        // Any mode but READ_ONLY opens "rw", which creates a missing file; the empty header of
        // such a file then fails the read below.
        file = new RandomAccessFile(path, mode == READ_ONLY ? "r" : "rw");
        try {
            byte[] head = new byte[32];
            file.readFully(head);
            // The header holds the record count at bytes 4–7, the header length at 8–9 and the
            // record length at 10–11 (both unsigned), and the language driver at byte 29.
            ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            recordCount = bb.getInt(4);
            headerLength = Short.toUnsignedInt(bb.getShort(8));
            recordLength = Short.toUnsignedInt(bb.getShort(10));
            charset = charsetOf(head[29] & 0xFF);
            // Starting at offset 1 leaves byte 0 of each record for the deletion flag.
            int offset = 1;
            byte[] desc = new byte[32];
            // Field descriptors are 32 bytes each and end at 0x0D or at the header's end,
            // whichever comes first.
            while (file.getFilePointer() + 32 <= headerLength) {
                // One byte is read first to spot the 0x0D terminator before the other 31 are
                // taken.
                file.readFully(desc, 0, 1);
                if (desc[0] == 0x0D)
                    break;
                file.readFully(desc, 1, 31);
                // The name is up to 11 bytes and ends at a NUL; the type is at byte 11 and the
                // length (unsigned) at byte 16.
                int end = 0;
                while (end < 11 && desc[end] != 0)
                    end++;
                String name = new String(desc, 0, end, Charset.forName("US-ASCII")).trim().toUpperCase(Locale.ROOT);
                int length = desc[16] & 0xFF;
                fields.add(new Field(name, (char) desc[11], length, offset));
                offset += length;
            }
        } catch (IOException | RuntimeException ex) {
            // On failure the object is never handed out, so the file is closed here.
            file.close();
            throw ex;
        }
    }

    private static Charset charsetOf(int languageDriver) {
        switch (languageDriver) {
            case 0x57:
            case 0xC9:
                return Charset.forName("windows-1251");
            case 0x03:
                return Charset.forName("windows-1252");
            default:
                return Charset.forName("IBM866");
        }
    }

    /** The number of fields. */
    public int fcount() {
        return fields.size();
    }

    /** The name of field {@code n} (from 1). */
    public String fieldname(int n) {
        return fields.get(n - 1).name;
    }

    /** The type letter of field {@code n} (from 1): C, N, F, D, L, I… */
    public char fieldtype(int n) {
        return fields.get(n - 1).type;
    }

    /** The number of records, deleted ones included. */
    public int reccount() {
        return recordCount;
    }

    /**
     * This is the list itself, not a copy.
     */
    List<Field> getFields() {
        return fields;
    }

    Charset getCharset() {
        return charset;
    }

    /** Record {@code recno} (from 1), deleted or not. */
    public dbfRecord record(int recno) throws IOException {
        if (recno < 1 || recno > recordCount)
            throw new NoSuchElementException("No record " + recno);
        byte[] data = new byte[recordLength];
        // The long cast keeps the offset from overflowing int: 100,000 records of 30,000 bytes
        // reach 3,000,000,000.
        file.seek(headerLength + (long) (recno - 1) * recordLength);
        file.readFully(data);
        return new dbfRecord(this, recno, data);
    }

    /** The records that are not deleted, in the file's order. */
    @Override
    public Iterator<dbfRecord> iterator() {
        return new Iterator<>() {
            private int next = 1;
            // The iterator reads one record ahead, so hasNext knows whether an undeleted record is
            // left.
            private dbfRecord ahead = advance();

            private dbfRecord advance() {
                try {
                    while (next <= recordCount) {
                        dbfRecord r = record(next++);
                        if (!r.isDeleted())
                            return r;
                    }
                    return null;
                } catch (IOException ex) {
                    // Iterator methods cannot throw IOException, so read errors come out
                    // unchecked.
                    throw new IllegalStateException(ex);
                }
            }

            @Override
            public boolean hasNext() {
                return ahead != null;
            }

            @Override
            public dbfRecord next() {
                if (ahead == null)
                    throw new NoSuchElementException();
                dbfRecord r = ahead;
                ahead = advance();
                return r;
            }
        };
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
