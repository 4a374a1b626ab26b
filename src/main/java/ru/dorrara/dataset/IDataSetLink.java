package ru.dorrara.dataset;

/**
 * A master-detail link: the detail data set selects the rows of the master's current row.
 */
public interface IDataSetLink<M> {

    /** With it on, the detail is queried again whenever the master's current row changes. */
    void setAutoRequery(boolean autoRequery);

    /**
     * A link is built with it on unless autoRequery(false) was given.
     */
    boolean isAutoRequery();

    /** The master. */
    SQLDataSet<M> getSource();

    /** The detail. */
    SQLDataSet<?> getDestination();
}
