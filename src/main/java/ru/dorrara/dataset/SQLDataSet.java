package ru.dorrara.dataset;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.tc.TaskContext;

/**
 * A data set loaded by the select that the row class's annotations give, restricted by a filter
 * with positional ({@code ?}) parameters.
 */
public class SQLDataSet<T> implements IDataSet<T> {

    private TaskContext taskContext;
    private Class<T> rowClass;
    private String sql;
    private String filter;
    private String orderBy;
    private int queryTimeout;
    private final List<Object> parameters = new ArrayList<>();
    private final ObservableList<T> rows = FXCollections.observableArrayList();
    private final ObjectProperty<T> currentRow = new SimpleObjectProperty<>();

    public SQLDataSet() {
    }

    public SQLDataSet(TaskContext taskContext, Class<T> rowClass) {
        this.taskContext = taskContext;
        this.rowClass = rowClass;
    }

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public TaskContext getTaskContext() {
        return taskContext;
    }

    public void setRowClass(Class<T> rowClass) {
        this.rowClass = rowClass;
    }

    public Class<T> getRowClass() {
        return rowClass;
    }

    /**
     * Sets the condition the rows are selected by; {@code clearParameters}: the parameters set so
     * far are dropped, since the new condition binds its own. {@code restrict} marks a condition
     * that user filters must keep: here every condition is kept, since a user's filter (F7 in the
     * table) only narrows the rows shown.
     */
    public void setFilter(String filter, boolean restrict, boolean clearParameters) {
        this.filter = filter;
        if (clearParameters)
            parameters.clear();
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** Seconds the query may run; 0 is no limit. */
    public void setQueryTimeout(int seconds) {
        this.queryTimeout = seconds;
    }

    /** Binds the value of the {@code ?} at {@code index} (from 0) in the filter. */
    public void setParameter(int index, Object value) {
        while (parameters.size() <= index)
            parameters.add(null);
        parameters.set(index, value);
    }

    public List<Object> getParameters() {
        return parameters;
    }

    /** The select the filter restricts: the one set, else the row class's own. */
    public String getSQL() {
        return sql != null ? sql : EntitySelectBuilder.select(rowClass, null, null);
    }

    /** Replaces the row class's select; the filter and the order apply to its rows. */
    public void setSQL(String sql) {
        this.sql = sql;
    }

    /** Loads the rows again; the row at the current position stays current. */
    @Override public void executeQuery() throws DataSetException {
        List<T> loaded = new ArrayList<>();
        String sql = this.sql == null ? EntitySelectBuilder.select(rowClass, filter, orderBy) : EntitySelectBuilder.restrict(this.sql, filter, orderBy);
        try (PreparedStatement st = taskContext.getConnection().prepareStatement(sql)) {
            st.setQueryTimeout(queryTimeout);
            for (int i = 0; i < parameters.size(); i++)
                st.setObject(i + 1, parameters.get(i));
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next())
                    loaded.add(EntitySelectBuilder.read(rowClass, rs));
            }
        } catch (SQLException ex) {
            throw new DataSetException(ex.getMessage() + "\n" + sql, ex);
        }
        int pos = Math.max(rows.indexOf(currentRow.get()), 0);
        rows.setAll(loaded);
        currentRow.set(loaded.isEmpty() ? null : loaded.get(Math.min(pos, loaded.size() - 1)));
    }

    @Override public ObservableList<T> getRows() {
        return rows;
    }

    @Override public T getCurrentRow() {
        return currentRow.get();
    }

    public void setCurrentRow(T row) {
        currentRow.set(row);
    }

    @Override public ObjectProperty<T> currentRowProperty() {
        return currentRow;
    }

    @Override public void insertRow(T row, InsertRowModeEnum mode, boolean makeCurrent) {
        int cur = rows.indexOf(currentRow.get());
        int at = mode == InsertRowModeEnum.FIRST ? 0 : mode == InsertRowModeEnum.LAST || cur < 0 ? rows.size() : cur + 1;
        rows.add(at, row);
        if (makeCurrent)
            currentRow.set(row);
    }

    @Override public void updateCurrentRow(T row) {
        int cur = rows.indexOf(currentRow.get());
        if (cur >= 0) {
            rows.set(cur, row);
            currentRow.set(row);
        }
    }

    @Override public void removeCurrentRow() {
        int cur = rows.indexOf(currentRow.get());
        if (cur >= 0) {
            rows.remove(cur);
            currentRow.set(rows.isEmpty() ? null : rows.get(Math.min(cur, rows.size() - 1)));
        }
    }
}
