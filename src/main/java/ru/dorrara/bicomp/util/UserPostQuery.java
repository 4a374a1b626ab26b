package ru.dorrara.bicomp.util;

import ru.dorrara.dataset.DataSetRowEvent;
import ru.dorrara.dataset.IDataSetRowListener;

/**
 * A form's own work on rows just fetched by a data set (values the select can't give, read for a
 * block of rows at once): {@link #handle} gets each block as it arrives.
 */
public abstract class UserPostQuery<T> implements IDataSetRowListener<T> {

    /** Works on the rows {@code getRowIndex() … getRowIndex() + getRowCount() - 1} of the event's data set. */
    @Override
    public abstract void handle(DataSetRowEvent<T> event);
}
