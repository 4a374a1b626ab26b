package ru.dorrara.dataset;

import ru.dorrara.tc.TaskContext;

/**
 * The data set of the bank's own tables and views.
 */
public class XXIDataSet<T> extends SQLDataSet<T> {

    public XXIDataSet() {
    }

    /** A data set of the class whose session is set later ({@link #setTaskContext}). */
    public XXIDataSet(Class<T> rowClass) {
        // The session stays null until setTaskContext is called, so the set cannot query before
        // that.
        super(null, rowClass);
    }

    public XXIDataSet(TaskContext taskContext, Class<T> rowClass) {
        super(taskContext, rowClass);
    }

    /**
     * These overrides return this type, so a chain of calls keeps the XXIDataSet type.
     */
    @Override public XXIDataSet<T> queryAlias(String queryAlias) {
        super.queryAlias(queryAlias);
        return this;
    }

    @Override public XXIDataSet<T> wherePredicat(String where) {
        super.wherePredicat(where);
        return this;
    }

    @Override public XXIDataSet<T> orderBy(String orderBy) {
        super.orderBy(orderBy);
        return this;
    }
}
