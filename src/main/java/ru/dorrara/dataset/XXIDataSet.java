package ru.dorrara.dataset;

import ru.dorrara.tc.TaskContext;

/**
 * The data set of the bank's own tables and views.
 */
public class XXIDataSet<T> extends SQLDataSet<T> {

    public XXIDataSet() {
    }

    public XXIDataSet(TaskContext taskContext, Class<T> rowClass) {
        super(taskContext, rowClass);
    }
}
