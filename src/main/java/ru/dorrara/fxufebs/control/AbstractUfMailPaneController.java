package ru.dorrara.fxufebs.control;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.util.Callback;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

/**
 * A pane of a mail list's lower part: a table of rows that follow the current mail of the list.
 * The data factory turns the list's current row into the key the rows are read by; while the
 * pane re-queries automatically (its tab is shown) each change of the current mail reads them
 * again, else they are read when it is switched on.
 */
public abstract class AbstractUfMailPaneController<T, K> implements Initializable {

    private SQLDataSet<T> dataSet;
    private DSFXAdapter<?> master;
    private Callback<Object, K> dataFactory;
    private boolean autoRequery;
    /**
     * Starts true because nothing has been read yet, so switching auto re-query on reads the rows.
     */
    private boolean stale = true;

    /** The table of the pane. */
    public abstract JInvTable<T> getTableView();

    protected abstract Class<T> getRowClass();

    /** The condition on the rows for a key: one {@code ?}, bound by {@link #bindKey}. */
    protected abstract String getFilter();

    protected abstract void bindKey(SQLDataSet<T> ds, K key);

    protected abstract String getOrderBy();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // the pane is set up by init, once its list is bound
    }

    /** Binds the pane to the list's adapter; the toolbar, when given, serves its table too. */
    public void init(DSFXAdapter<?> master, JInvToolBar toolBar, boolean autoRequery) throws Exception {
        this.master = master;
        this.autoRequery = autoRequery;
        dataSet = new XXIDataSet<>(master.getDataSet().getTaskContext(), getRowClass());
        dataSet.setFilter(getFilter(), true, true);
        dataSet.setOrderBy(getOrderBy());
        DSFXAdapter.bind(dataSet, getTableView());
        if (toolBar != null)
            getTableView().setToolBar(toolBar);
        getTableView().setAction(ActionTypeEnum.REFRESH, e -> requery());
        // Every change of the current mail marks the rows stale; the field, not the init argument,
        // decides whether to read now, so later setAutoRequery calls take effect.
        master.getDataSet().currentRowProperty().addListener((o, was, is) -> {
            stale = true;
            if (this.autoRequery)
                requery();
        });
    }

    public void setDataFactory(Callback<Object, K> dataFactory) {
        this.dataFactory = dataFactory;
        // A new factory may map rows to other keys, so the rows read so far are stale.
        stale = true;
        if (autoRequery)
            requery();
    }

    /** Switches automatic re-query on or off; switched on, rows read for an earlier mail are read again. */
    public void setAutoRequery(boolean autoRequery) {
        this.autoRequery = autoRequery;
        if (autoRequery && stale)
            requery();
    }

    /** Reads the rows of the list's current mail; none when there is no current mail or no data factory. */
    protected void requery() {
        // Before init there is no data set and nothing to read.
        if (dataSet == null)
            return;
        K key = dataFactory == null ? null : dataFactory.call(master.getDataSet().getCurrentRow());
        try {
            // With no key the parameter is bound to null, so a plain comparison in the filter
            // matches no rows and the table comes out empty.
            if (key == null)
                dataSet.setParameter(0, null);
            else
                bindKey(dataSet, key);
            dataSet.executeQuery();
            // Cleared only after a successful read; after a failure the rows stay stale and are
            // read again when auto re-query is next switched on.
            stale = false;
        } catch (DataSetException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }
}
