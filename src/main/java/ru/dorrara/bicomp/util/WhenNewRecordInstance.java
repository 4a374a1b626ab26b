package ru.dorrara.bicomp.util;

import java.util.function.BiConsumer;

import ru.dorrara.dataset.IDataSet;

/**
 * Runs a handler whenever another row of a data set becomes current, as a form's trigger on a new
 * record: it gets whether the data set holds no rows and the current row (null where none).
 */
public final class WhenNewRecordInstance {

    private WhenNewRecordInstance() {
    }

    /** Attaches the handler and runs it at once for the row current now. */
    public static <T> void create(IDataSet<T> ds, BiConsumer<Boolean, ? super T> handler) {
        // A change listener runs only when the current row changes, so setting an equal row again
        // does not run the handler.
        ds.currentRowProperty().addListener((o, was, now) -> handler.accept(ds.isEmpty(), now));
        // The listener is never called for the row already current, so it is handled here.
        handler.accept(ds.isEmpty(), ds.getCurrentRow());
    }
}
