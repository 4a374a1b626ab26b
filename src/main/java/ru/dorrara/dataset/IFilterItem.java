package ru.dorrara.dataset;

/**
 * One condition of a user's filter: a column and the condition on it as SQL.
 */
public interface IFilterItem {

    /**
     * The column the predicate tests.
     */
    String getColumn();

    /** The condition as SQL (null where the item has no value). */
    String getPredicate();
}
