package ru.dorrara.bicomp.util;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javafx.util.StringConverter;

import ru.dorrara.fx.form.controls.renderer.JInvTableCell;

/**
 * Shows a cell's value as the converter's text (a code as its name); then, where given, another
 * renderer dresses the cell. The converter may be given as a supplier: it is made on first use.
 */
public class JInvSimpleCellRenderer<S, T> implements BiConsumer<JInvTableCell<S, T>, T> {

    private final BiConsumer<JInvTableCell<S, T>, T> next;
    private final Supplier<? extends StringConverter<?>> supplier;
    private StringConverter<T> converter;

    public JInvSimpleCellRenderer(StringConverter<T> converter) {
        this(null, converter);
    }

    public JInvSimpleCellRenderer(BiConsumer<JInvTableCell<S, T>, T> next, StringConverter<T> converter) {
        this.next = next;
        this.converter = converter;
        this.supplier = null;
    }

    /**
     * The converter stays null here. It is made from the supplier at the first non-null value.
     */
    public JInvSimpleCellRenderer(Supplier<? extends StringConverter<?>> converter) {
        this.next = null;
        this.supplier = converter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(JInvTableCell<S, T> cell, T value) {
        // A null value leaves the cell's text as it is and does not call the supplier.
        if (value != null) {
            if (converter == null)
                converter = (StringConverter<T>) supplier.get();
            cell.setText(converter.toString(value));
        }
        // The next renderer runs for null values too.
        if (next != null)
            next.accept(cell, value);
    }
}
