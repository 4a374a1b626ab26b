package ru.dorrara.bicomp.stringconverter;

import java.util.function.Supplier;

import javafx.util.StringConverter;

/**
 * A converter made only when a value is first shown (e.g. one that reads the database), by the
 * supplier given; {@code keep}: the converter made is used from then on, else one is made for
 * each value.
 */
public class DefferedStringConverter<T> extends StringConverter<T> {

    private final Supplier<? extends StringConverter<T>> supplier;
    private final boolean keep;
    private StringConverter<T> converter;

    public DefferedStringConverter(Supplier<? extends StringConverter<T>> supplier, boolean keep) {
        this.supplier = supplier;
        this.keep = keep;
    }

    /** The converter, made now where it is not yet (or not kept). */
    public StringConverter<T> getConverter() {
        // Without keep, a new converter is made on every call, so toString and fromString each get
        // their own.
        StringConverter<T> c = converter != null ? converter : supplier.get();
        // Once kept, the supplier is never called again.
        if (keep)
            converter = c;
        return c;
    }

    @Override public String toString(T value) {
        return getConverter().toString(value);
    }

    @Override public T fromString(String text) {
        return getConverter().fromString(text);
    }
}
