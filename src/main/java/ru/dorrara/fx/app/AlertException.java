package ru.dorrara.fx.app;

/**
 * Stops what the user started with a message that is shown as a warning, not as a failure: the
 * error service shows its text alone, without the details of an error.
 */
public class AlertException extends AppException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is all the user is shown.
     */
    public AlertException(String message) {
        super(message);
    }
}
