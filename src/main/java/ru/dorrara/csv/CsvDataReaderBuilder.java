/*
 * Reads a CSV text lazily into row objects. build() wraps the reader in a BufferedReader, peeks at
 * the first line to choose the separator, then parses the first record and either keeps it as the
 * column names or numbers the columns and holds the record back as the first data row. The
 * returned reader's iterators share that BufferedReader and separator, parse one record per
 * hasNext, and fill a new row through the entity's properties, else through a setter of the
 * column's name. Each new iterator serves the held-back record again, then goes on from wherever
 * the shared reader stands.
 */
package ru.dorrara.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.utils.converter.TypeConverter;

/**
 * Builds a reader of a CSV text into row objects: each field goes to the row class's
 * {@code @Column} property of its column's name (property or column name, without case).
 * Fields are separated by {@code ;} where the first record has one, else by {@code ,}; a field
 * in double quotes may hold separators, line breaks and doubled quotes.
 */
public class CsvDataReaderBuilder {

    /** What the first record is. */
    public enum FirstRecordModeEnum { HEADER, DATA }

    private Reader reader;
    private Class<?> rowClass;
    private FirstRecordModeEnum firstRecordMode = FirstRecordModeEnum.HEADER;

    public CsvDataReaderBuilder reader(Reader reader) {
        this.reader = reader;
        return this;
    }

    public CsvDataReaderBuilder rowClass(Class<?> rowClass) {
        this.rowClass = rowClass;
        return this;
    }

    public CsvDataReaderBuilder firstRecordMode(FirstRecordModeEnum mode) {
        this.firstRecordMode = mode;
        return this;
    }

    /** Reads the first record (the header, where it is one) and gives the reader of the rest. */
    @SuppressWarnings("unchecked")
    public <T> ICsvDataReader<T> build() throws CsvException {
        BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        List<String> first;
        char sep;
        try {
            // The peek at the first line must fit in 65,536 characters, or reset fails and build
            // throws CsvException.
            in.mark(1 << 16);
            String line = in.readLine();
            // Only the first physical line decides: "a;b,c" gives ';' for the whole text, and an
            // empty text gives ','.
            sep = line != null && line.indexOf(';') >= 0 ? ';' : ',';
            in.reset();
            // The first record is parsed again from the start, so a quoted field spanning lines is
            // read whole.
            first = record(in, sep);
        } catch (IOException ex) {
            throw new CsvException(ex.getMessage(), ex);
        }
        // An empty text has no header and no columns, and its iterator yields no rows.
        boolean header = firstRecordMode == FirstRecordModeEnum.HEADER && first != null;
        List<String> columns = new ArrayList<>();
        if (header)
            columns.addAll(first);
        else if (first != null)
            for (int i = 1; i <= first.size(); i++)
                columns.add(String.valueOf(i));
        // Without a header the first record is not lost but becomes the first row served.
        List<String> pending = header ? null : first;
        Map<String, EntitySelectBuilder.Property> props = EntitySelectBuilder.properties(rowClass);
        Class<T> cls = (Class<T>) rowClass;
        ICsvMetaData md = new ICsvMetaData() {
            @Override public boolean hasColumnNames() {
                return header;
            }

            @Override public List<String> getColumns() {
                return Collections.unmodifiableList(columns);
            }
        };
        return new ICsvDataReader<T>() {
            @Override public ICsvMetaData getMetaData() {
                return md;
            }

            @Override public Iterable<T> data() {
                return () -> new Iterator<T>() {
                    private List<String> next = pending;
                    // When read is true, next already holds the record to serve, and hasNext reads
                    // nothing.
                    private boolean read = pending != null;

                    @Override public boolean hasNext() {
                        if (!read) {
                            try {
                                next = record(in, sep);
                            } catch (IOException ex) {
                                // Iterator methods can't throw checked exceptions, so a read error
                                // surfaces as UncheckedIOException.
                                throw new UncheckedIOException(ex);
                            }
                            read = true;
                        }
                        return next != null;
                    }

                    @Override public T next() {
                        if (!hasNext())
                            throw new NoSuchElementException();
                        // Clearing the flag makes the following hasNext read a new record.
                        read = false;
                        T row = EntitySelectBuilder.newRow(cls);
                        // Fields past the known columns are dropped, and properties of missing
                        // trailing fields are left unset.
                        for (int i = 0; i < next.size() && i < columns.size(); i++) {
                            String c = columns.get(i);
                            // The property is looked up first by the upper-cased column name, then
                            // by its column name without case.
                            EntitySelectBuilder.Property p = props.get(c.toUpperCase());
                            if (p == null)
                                p = props.values().stream().filter(x -> x.getColumnName().equalsIgnoreCase(c)).findFirst().orElse(null);
                            // An empty field is set as null. A column with neither a property nor
                            // a matching setter is skipped.
                            if (p != null)
                                p.set(row, next.get(i).isEmpty() ? null : next.get(i));
                            else
                                setBean(row, c, next.get(i).isEmpty() ? null : next.get(i));
                        }
                        return row;
                    }
                };
            }
        };
    }

    /** A column naming no {@code @Column} property goes to the row's setter of its name (without case), e.g. a transient alias. */
    private static void setBean(Object row, String name, String value) {
        // The first public one-argument method named "set" plus the column, without case, gets the
        // value converted to its parameter type.
        for (Method m : row.getClass().getMethods())
            if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + name)) {
                try {
                    m.invoke(row, TypeConverter.convert(value, m.getParameterTypes()[0]));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
                return;
            }
    }

    /** The fields of the next record; null at the end of the text. */
    private static List<String> record(BufferedReader in, char sep) throws IOException {
        int c = in.read();
        // Any run of CR and LF before a record is skipped, so blank lines and the LF of a CRLF
        // give no records.
        while (c == '\r' || c == '\n')
            c = in.read();
        if (c < 0)
            return null;
        List<String> fields = new ArrayList<>();
        StringBuilder f = new StringBuilder();
        boolean quoted = false;
        while (c >= 0) {
            if (quoted) {
                // Inside quotes the next character is peeked: a second quote adds one quote,
                // anything else closes the field and is pushed back to be read unquoted, e.g. the
                // separator after "a".
                if (c == '"') {
                    in.mark(1);
                    int d = in.read();
                    if (d == '"')
                        f.append('"');
                    else {
                        quoted = false;
                        if (d >= 0)
                            in.reset();
                    }
                } else
                    f.append((char) c);
            } else if (c == '"' && f.length() == 0)
                quoted = true;
            else if (c == sep) {
                fields.add(f.toString());
                f.setLength(0);
            } else if (c == '\n' || c == '\r')
                break;
            else
                f.append((char) c);
            c = in.read();
        }
        // The last field is always added, so "a," gives the two fields "a" and "".
        fields.add(f.toString());
        return fields;
    }
}
