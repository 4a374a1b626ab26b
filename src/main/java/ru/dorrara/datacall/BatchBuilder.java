/*
 * Inserts the items of an iterator through one JDBC prepared statement. valueClass fixes the item
 * class and build gives a Batch holding the listeners and the iterator. execute builds an INSERT
 * of the insertable @Column properties, binds each item's values in that column order and sends
 * the batch every 500 items and once more for any rest. Listeners hear each item before and after
 * it is bound and each send before and after it. The statement is closed, but the connection is
 * neither committed nor closed here.
 */
package ru.dorrara.datacall;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.tc.TaskContext;

/**
 * Builds a batch that inserts the items of an iterator into the table of their entity class
 * ({@code @Table}, the insertable {@code @Column}s), sent in blocks, in the session's
 * transaction: {@code new BatchBuilder(tc).valueClass(X.class).build().iterator(it).execute()}.
 */
public class BatchBuilder {

    /** Items sent to the database at a time. */
    private static final int BLOCK = 500;

    private final TaskContext tc;

    public BatchBuilder(TaskContext tc) {
        this.tc = tc;
    }

    public <T> Typed<T> valueClass(Class<T> valueClass) {
        return new Typed<>(tc, valueClass);
    }

    /** The builder with the class of the items. */
    public static final class Typed<T> {
        private final TaskContext tc;
        private final Class<T> valueClass;

        Typed(TaskContext tc, Class<T> valueClass) {
            this.tc = tc;
            this.valueClass = valueClass;
        }

        public Batch<T> build() {
            return new Batch<>(tc, valueClass);
        }
    }

    /** The inserts of the items. */
    public static final class Batch<T> {
        private final TaskContext tc;
        private final Class<T> valueClass;
        private final List<IBatchListener<T>> listeners = new ArrayList<>();
        /**
         * With no iterator given, execute inserts nothing and returns 0.
         */
        private Iterator<T> iterator = Collections.emptyIterator();

        Batch(TaskContext tc, Class<T> valueClass) {
            this.tc = tc;
            this.valueClass = valueClass;
        }

        public Batch<T> addBatchListener(IBatchListener<T> l) {
            listeners.add(l);
            return this;
        }

        public Batch<T> iterator(Iterator<T> iterator) {
            this.iterator = iterator;
            return this;
        }

        /** Inserts every item; returns how many. */
        public long execute() throws CallException {
            List<EntitySelectBuilder.Property> cols = new ArrayList<>();
            // One list fixes the column order, both for the names in the SQL and for binding, so
            // each value meets its placeholder.
            EntitySelectBuilder.properties(valueClass).values().stream().filter(p -> p.getColumn().insertable()).forEach(cols::add);
            List<String> names = new ArrayList<>();
            cols.forEach(p -> names.add(p.getColumnName()));
            // E.g. columns A and B of table T give "INSERT INTO T (A, B) VALUES (?, ?)".
            String sql = "INSERT INTO " + EntitySelectBuilder.tableName(valueClass) + " (" + String.join(", ", names) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
            long n = 0;
            try (PreparedStatement st = tc.getConnection().prepareStatement(sql)) {
                while (iterator.hasNext()) {
                    T item = iterator.next();
                    // The before-event comes before the item's values are read, so a listener can
                    // still change them.
                    fire(BatchEvent.Type.PREPARE_ITEM, false, item);
                    for (int i = 0; i < cols.size(); i++)
                        st.setObject(i + 1, cols.get(i).get(item));
                    st.addBatch();
                    fire(BatchEvent.Type.PREPARE_ITEM, true, item);
                    // E.g. 1,203 items are sent at 500 and 1,000, and the last 203 below. For
                    // exactly 1,000, no empty batch is sent.
                    if (++n % BLOCK == 0)
                        send(st);
                }
                if (n % BLOCK != 0)
                    send(st);
            } catch (SQLException ex) {
                // Blocks already sent before the failure are not undone here.
                throw new CallException(ex.getMessage(), ex);
            }
            // The count is of items added to the batch, not of rows the database reports.
            return n;
        }

        private void send(PreparedStatement st) throws SQLException {
            fire(BatchEvent.Type.EXECUTE_BATCH, false, null);
            st.executeBatch();
            fire(BatchEvent.Type.EXECUTE_BATCH, true, null);
        }

        private void fire(BatchEvent.Type type, boolean after, T item) {
            // All listeners get the same event object.
            BatchEvent<T> e = new BatchEvent<>(type, after, item);
            listeners.forEach(l -> l.batchOperation(e));
        }
    }
}
