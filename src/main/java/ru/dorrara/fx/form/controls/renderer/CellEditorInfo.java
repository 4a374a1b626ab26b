package ru.dorrara.fx.form.controls.renderer;

import ru.dorrara.fx.form.controls.JInvTableColumn;

/**
 * A value the user changed in a table cell: the row, its column, the value before and after.
 * The row already holds the new value.
 */
public class CellEditorInfo<S, T> {

    private final S entity;
    private final JInvTableColumn<S, T> column;
    private final T oldValue;
    private final T newValue;

    /**
     * All four are kept as given. Old and new values may be null or equal; nothing is checked.
     */
    public CellEditorInfo(S entity, JInvTableColumn<S, T> column, T oldValue, T newValue) {
        this.entity = entity;
        this.column = column;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public S getEntity() {
        return entity;
    }

    public JInvTableColumn<S, T> getColumn() {
        return column;
    }

    public T getOldValue() {
        return oldValue;
    }

    public T getNewValue() {
        return newValue;
    }
}
