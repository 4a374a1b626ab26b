package ru.dorrara.dataset;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A data set whose rows come from a reader, page by page, not from a query: each query asks
 * the supplier for a new reader and reads it to its end (or to the page size set).
 */
public class ReaderDataSet<T> extends SQLDataSet<T> {

    /** Rows asked of the reader at a time. */
    private static final int READ_PAGE = 100;

    private final Function<IDataSet<T>, IDataReader<T>> supplier;

    public ReaderDataSet(Class<T> rowClass, Function<IDataSet<T>, IDataReader<T>> supplier) {
        // There is no task context here: load is overridden, so the query never asks for a
        // connection.
        super(null, rowClass);
        this.supplier = supplier;
    }

    @Override protected List<T> load(int maxRows) throws DataSetException {
        List<T> loaded = new ArrayList<>();
        // Each query gets a new reader, closed when the rows are read or when reading fails.
        try (IDataReader<T> r = supplier.apply(this)) {
            while (!r.isEOF() && (maxRows <= 0 || loaded.size() < maxRows)) {
                // Asks for no more than is still missing: with maxRows 250 the pages asked are
                // 100, 100, then 50.
                List<T> page = r.getNextPage(maxRows <= 0 ? READ_PAGE : Math.min(READ_PAGE, maxRows - loaded.size()));
                // An empty page ends the loop even where the reader has not reported its end, so
                // the loop cannot spin.
                if (page.isEmpty())
                    break;
                loaded.addAll(page);
            }
        }
        return loaded;
    }
}
