package ru.dorrara.bicomp.stringconverter;

import java.util.function.Function;

import ru.dorrara.dataset.SQLDataSet;

/**
 * Shows a key by the text that a loaded data set's row with that key gives, in the data set's
 * order; a key with no row is shown as it is.
 */
public class DataSetStringConverter<T, K> extends ListStringConverter<T, K> {

    public DataSetStringConverter(SQLDataSet<T> ds, Function<T, K> key, Function<T, String> text) {
        // Takes the rows already loaded. Nothing is queried here, and the rows are copied, so
        // later changes to the data set are not seen.
        super(ds.getRows(), key, text);
    }
}
