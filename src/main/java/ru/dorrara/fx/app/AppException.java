package ru.dorrara.fx.app;

/**
 * An error of a program's own logic whose message is meant for the user.
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString(), which unwrap() passes through to the cause.
     */
    public AppException(Throwable cause) {
        super(cause);
    }
}
