package ru.dorrara.dataset;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import ru.dorrara.fx.form.Alerts;

/**
 * Links a detail data set to a master: the detail's filter binds its key columns to the master's
 * current row's values.
 */
public final class DataLinkBuilder {

    private DataLinkBuilder() {
    }

    public static <M, D> IDataSetLink<M> linkDataSet(SQLDataSet<M> master, SQLDataSet<D> detail, Function<M, ?> key, String column, boolean autoRequery) {
        return new Link<>(master, detail, List.of(key), List.of(column), autoRequery);
    }

    public static <M, D> IDataSetLink<M> linkDataSet(SQLDataSet<M> master, SQLDataSet<D> detail, Function<M, ?> key1, Function<M, ?> key2,
            String column1, String column2, boolean autoRequery) {
        return new Link<>(master, detail, List.of(key1, key2), List.of(column1, column2), autoRequery);
    }

    private static class Link<M, D> implements IDataSetLink<M> {
        private final SQLDataSet<D> detail;
        private final List<Function<M, ?>> keys;
        private boolean autoRequery;

        Link(SQLDataSet<M> master, SQLDataSet<D> detail, List<Function<M, ?>> keys, List<String> columns, boolean autoRequery) {
            this.detail = detail;
            this.keys = keys;
            this.autoRequery = autoRequery;
            List<String> w = new ArrayList<>();
            columns.forEach(c -> w.add(c + " = ?"));
            detail.setFilter(String.join(" AND ", w), true, true);
            bind(master.getCurrentRow());
            master.currentRowProperty().addListener((o, was, row) -> {
                bind(row);
                if (this.autoRequery)
                    try {
                        detail.executeQuery();
                    } catch (DataSetException ex) {
                        Alerts.error((javafx.stage.Window) null, ex.getMessage());
                    }
            });
        }

        /** The detail's parameters from the master row; none (no detail rows) without one. */
        private void bind(M row) {
            for (int i = 0; i < keys.size(); i++)
                detail.setParameter(i, row == null ? null : keys.get(i).apply(row));
        }

        @Override public void setAutoRequery(boolean autoRequery) {
            this.autoRequery = autoRequery;
        }
    }
}
