package ru.dorrara.csv;

import java.util.List;

/**
 * The columns of a CSV text.
 */
public interface ICsvMetaData {

    /** Whether the first record named the columns. */
    boolean hasColumnNames();

    /** The columns' names (by the header), else their numbers from 1. */
    List<String> getColumns();
}
