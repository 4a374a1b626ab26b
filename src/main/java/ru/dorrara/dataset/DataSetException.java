package ru.dorrara.dataset;

/**
 * A data set's query or change failed; the cause is the database's error.
 */
public class DataSetException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Its message is the cause's own message.
     */
    public DataSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
