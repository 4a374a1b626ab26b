package ru.dorrara.dataset.aggr;

/**
 * Aggregate functions over a data set's rows, by their SQL names.
 */
public enum AggrFuncEnum {
    COUNT, SUM, MIN, MAX, AVG;

    /** The function applied to the column in SQL: {@code SUM (MTRNSUM)}. */
    public String toSQL(String column) {
        // The column text goes in as given, unquoted, with a space before the bracket.
        return name() + " (" + column + ")";
    }
}
