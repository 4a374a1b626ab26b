package ru.dorrara.csv;

/**
 * The records of a CSV text as row objects.
 */
public interface ICsvDataReader<T> {

    /**
     * Whether the first record was a header, and the columns' names or numbers.
     */
    ICsvMetaData getMetaData();

    /** The records after the header, each as a new row object; read as they are iterated. */
    Iterable<T> data();
}
