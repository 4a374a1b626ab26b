package ru.dorrara.fx.form.controls.renderer;

import java.util.function.BiConsumer;

import javafx.scene.control.TableCell;

import ru.dorrara.fx.form.controls.Controls;

/**
 * A table cell showing its value's text and dressed by its column's renderer.
 */
public class JInvTableCell<S, T> extends TableCell<S, T> {

    private final BiConsumer<JInvTableCell<S, T>, T> renderer;

    public JInvTableCell(BiConsumer<JInvTableCell<S, T>, T> renderer) {
        this.renderer = renderer;
    }

    @Override protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty ? null : Controls.format(item));
        setTooltip(null);
        if (!empty && item != null)
            renderer.accept(this, item);
    }
}
