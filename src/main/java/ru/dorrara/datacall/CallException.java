package ru.dorrara.datacall;

/**
 * A call or a batch failed; the cause is the database's error.
 */
public class CallException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Its message is the cause's own message, as both callers pass it.
     */
    public CallException(String message, Throwable cause) {
        super(message, cause);
    }
}
