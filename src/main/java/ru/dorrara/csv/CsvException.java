package ru.dorrara.csv;

/**
 * A CSV text could not be read.
 */
public class CsvException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Thrown by build with the reader's IOException as cause, and with its message.
     */
    public CsvException(String message, Throwable cause) {
        super(message, cause);
    }
}
