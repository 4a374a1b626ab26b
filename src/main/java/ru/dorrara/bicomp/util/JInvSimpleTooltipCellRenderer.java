package ru.dorrara.bicomp.util;

import java.util.function.BiConsumer;

import javafx.scene.control.Tooltip;
import javafx.util.StringConverter;

import ru.dorrara.fx.form.controls.renderer.JInvTableCell;

/** Keeps a cell's text and shows the converter's text of the cell's row as its tooltip. */
public class JInvSimpleTooltipCellRenderer<S, T> implements BiConsumer<JInvTableCell<S, T>, T> {

    private final StringConverter<S> converter;

    public JInvSimpleTooltipCellRenderer(StringConverter<S> converter) {
        this.converter = converter;
    }

    @Override
    public void accept(JInvTableCell<S, T> cell, T value) {
        // The tooltip comes from the row, not the cell's value. With no row or no text, the
        // tooltip is removed, so a reused cell does not keep an old one.
        String text = cell.getPojo() == null ? null : converter.toString(cell.getPojo());
        cell.setTooltip(text == null ? null : new Tooltip(text));
    }
}
