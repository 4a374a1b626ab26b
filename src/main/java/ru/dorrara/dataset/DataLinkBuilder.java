package ru.dorrara.dataset;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import ru.dorrara.fx.form.Alerts;

/**
 * Links a detail data set to a master: the detail's filter binds its key columns to the master's
 * current row's values. Either by the static {@code linkDataSet} methods, or built:
 * {@code new DataLinkBuilder<M, D>().source(m).joinColumn(M::getKey, "COL").destination(d).build()}.
 */
public final class DataLinkBuilder<M, D> {

    private SQLDataSet<M> source;
    private SQLDataSet<D> destination;
    private final List<Function<M, ?>> keys = new ArrayList<>();
    /**
     * Paired with keys by position: the i-th column is compared with the i-th key's value.
     */
    private final List<String> columns = new ArrayList<>();
    private boolean autoRequery = true;

    public DataLinkBuilder() {
    }

    /** The master. */
    public DataLinkBuilder<M, D> source(SQLDataSet<M> source) {
        this.source = source;
        return this;
    }

    /** The detail. */
    public DataLinkBuilder<M, D> destination(SQLDataSet<D> destination) {
        this.destination = destination;
        return this;
    }

    /** A key: the detail's column equals what {@code key} gives for the master's current row. */
    public DataLinkBuilder<M, D> joinColumn(Function<M, ?> key, String column) {
        keys.add(key);
        columns.add(column);
        return this;
    }

    /** Whether the detail is queried again whenever the master's current row changes (the default). */
    public DataLinkBuilder<M, D> autoRequery(boolean autoRequery) {
        this.autoRequery = autoRequery;
        return this;
    }

    public IDataSetLink<M> build() {
        // Copies, so joinColumn calls after build don't change a built link.
        return new Link<>(source, destination, new ArrayList<>(keys), new ArrayList<>(columns), autoRequery);
    }

    /** A link that queries the detail again whenever the master's current row changes. */
    public static <M, D> IDataSetLink<M> linkDataSet(SQLDataSet<M> master, SQLDataSet<D> detail, Function<M, ?> key, String column) {
        return linkDataSet(master, detail, key, column, true);
    }

    public static <M, D> IDataSetLink<M> linkDataSet(SQLDataSet<M> master, SQLDataSet<D> detail, Function<M, ?> key, String column, boolean autoRequery) {
        return new Link<>(master, detail, List.of(key), List.of(column), autoRequery);
    }

    public static <M, D> IDataSetLink<M> linkDataSet(SQLDataSet<M> master, SQLDataSet<D> detail, Function<M, ?> key1, Function<M, ?> key2,
            String column1, String column2, boolean autoRequery) {
        return new Link<>(master, detail, List.of(key1, key2), List.of(column1, column2), autoRequery);
    }

    private static class Link<M, D> implements IDataSetLink<M> {
        private final SQLDataSet<M> master;
        private final SQLDataSet<D> detail;
        private final List<Function<M, ?>> keys;
        /**
         * Not final, since setAutoRequery changes it. The listener reads it at each change.
         */
        private boolean autoRequery;

        Link(SQLDataSet<M> master, SQLDataSet<D> detail, List<Function<M, ?>> keys, List<String> columns, boolean autoRequery) {
            this.master = master;
            this.detail = detail;
            this.keys = keys;
            master.addDetail(detail);
            this.autoRequery = autoRequery;
            List<String> w = new ArrayList<>();
            // For example, columns A and B give "A = ? AND B = ?". Parameter i then carries the
            // i-th key.
            columns.forEach(c -> w.add(c + " = ?"));
            detail.setFilter(String.join(" AND ", w), true, false);
            // Binds the master row current now; no query is run here.
            bind(master.getCurrentRow());
            master.currentRowProperty().addListener((o, was, row) -> {
                // Binds even with autoRequery off, so a later query of the detail by hand follows
                // the master's row.
                bind(row);
                if (this.autoRequery)
                    try {
                        detail.executeQuery();
                    } catch (DataSetException ex) {
                        // A listener can't throw checked exceptions, so the error is shown and the
                        // master's new row stays.
                        Alerts.error((javafx.stage.Window) null, ex.getMessage());
                    }
            });
        }

        /** The detail's parameters from the master row; none (no detail rows) without one. */
        private void bind(M row) {
            // With no master row every key is NULL, and "col = NULL" matches no row in SQL.
            for (int i = 0; i < keys.size(); i++)
                detail.setParameter(i, row == null ? null : keys.get(i).apply(row));
        }

        @Override public void setAutoRequery(boolean autoRequery) {
            this.autoRequery = autoRequery;
        }

        @Override public boolean isAutoRequery() {
            return autoRequery;
        }

        @Override public SQLDataSet<M> getSource() {
            return master;
        }

        @Override public SQLDataSet<?> getDestination() {
            return detail;
        }
    }
}
