package ru.dorrara.bicomp.action;

/**
 * Thrown by a pre-callback or handler to stop an action. Without a message the action just
 * stops; with one (or with a cause) the user is shown it.
 */
public class StopExecuteActionBiCompException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * No message and no cause: the action stops without anything being shown to the user.
     */
    public StopExecuteActionBiCompException() {
        super();
    }

    public StopExecuteActionBiCompException(String message) {
        super(message);
    }

    public StopExecuteActionBiCompException(Throwable cause) {
        super(cause);
    }
}
