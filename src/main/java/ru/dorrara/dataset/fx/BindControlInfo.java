package ru.dorrara.dataset.fx;

import javafx.util.Callback;

/**
 * A control bound to a data set: it shows the value that {@link #getClbk()} gives for the
 * current row (by default the row's property its id names), and in the F7 filter it is an item
 * of the group {@link #getGroupId()}.
 */
public class BindControlInfo<T> {

    private final Object component;
    private final String fieldName;
    private final String groupId;
    private final Callback<T, Object> clbk;
    /**
     * Controls bound only by their ids get Integer.MAX_VALUE, so they come after every control
     * given a place.
     */
    private final int order;

    /**
     * The callback is only called with a non-null row; with no current row the control is cleared
     * without calling it.
     */
    public BindControlInfo(Object component, String fieldName, String groupId, Callback<T, Object> clbk, int order) {
        this.component = component;
        this.fieldName = fieldName;
        this.groupId = groupId;
        this.clbk = clbk;
        this.order = order;
    }

    /** The place of the control among the F7 filter's items (smaller first). */
    public int getOrder() {
        return order;
    }

    public Object getComponent() {
        return component;
    }

    /** The row property the control shows. */
    public String getFieldName() {
        return fieldName;
    }

    /** The F7 filter group the control belongs to; null for the data set's own. */
    public String getGroupId() {
        return groupId;
    }

    /** The value the control shows for a row. */
    public Callback<T, Object> getClbk() {
        return clbk;
    }
}
