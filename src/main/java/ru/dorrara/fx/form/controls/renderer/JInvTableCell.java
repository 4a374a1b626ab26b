/*
 * Renders a table cell: each update sets the text by the column's format when the column is a
 * JInvTableColumn (else Controls.format), clears what an earlier item left, then lets the column
 * colorize and the optional renderer dress the cell. The IColoredCell getters give colorizers the
 * row, value and field name.
 */
package ru.dorrara.fx.form.controls.renderer;

import java.util.function.BiConsumer;

import javafx.scene.control.TableCell;

import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTableColumn;

/**
 * A table cell showing its value's text as its column formats it, dressed by its column's
 * colorizers and renderer.
 */
public class JInvTableCell<S, T> extends TableCell<S, T> implements IColoredCell<S> {

    private final BiConsumer<JInvTableCell<S, T>, T> renderer;

    public JInvTableCell() {
        this(null);
    }

    public JInvTableCell(BiConsumer<JInvTableCell<S, T>, T> renderer) {
        this.renderer = renderer;
    }

    @Override protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty ? null : getTableColumn() instanceof JInvTableColumn ? ((JInvTableColumn<S, T>) getTableColumn()).format(item) : Controls.format(item));
        // Cells are reused for other rows, so the previous row's tooltip, graphic and style are
        // cleared first.
        setTooltip(null);
        setGraphic(null);
        setStyle(null);
        // Empty cells stop here, so the colorizers and the renderer only see filled cells.
        if (empty)
            return;
        if (getTableColumn() instanceof JInvTableColumn)
            ((JInvTableColumn<S, T>) getTableColumn()).colorize(this);
        // The renderer runs after colorize, so what it sets wins over the colorizer's settings.
        if (renderer != null)
            renderer.accept(this, item);
    }

    @Override public S getPojo() {
        // Null while the cell has no row yet.
        return getTableRow() == null ? null : getTableRow().getItem();
    }

    @Override public Object getCellValue() {
        return getItem();
    }

    @Override public String getFieldName() {
        return getTableColumn() instanceof JInvTableColumn ? ((JInvTableColumn<S, T>) getTableColumn()).getFieldName() : null;
    }
}
