package ru.dorrara.fxpdoc.edit_com;

/**
 * The outcome of editing a document's commissions: whether it went through and the message to
 * show the user when it did not.
 */
public class PEditCommsResult {

    /**
     * Both fields are final, so a result never changes once made; the message is whatever the
     * caller passed.
     */
    private final boolean success;
    private final String message;

    public PEditCommsResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
