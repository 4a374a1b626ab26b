package ru.dorrara.fx.form.valid;

/**
 * A check of a value (a control's, or the form's: then the value is the form's controller).
 */
@FunctionalInterface
public interface Validator<T> {

    /** Checks the value: null when it is fine, else why it is not. */
    Result validate(T value);

    /** Why a value was refused: an error, a message for the user, or both. */
    class Result {

        private final Throwable exception;
        private final String message;

        public Result(Throwable exception) {
            this(exception, null);
        }

        public Result(Throwable exception, String message) {
            this.exception = exception;
            this.message = message;
        }

        public Throwable getException() {
            return exception;
        }

        /** The message for the user: the one given, else the error's. */
        public String getMessage() {
            // A message given wins over the error's; with neither given, the result carries null
            // as its message.
            if (message != null || exception == null)
                return message;
            // An error without a message of its own still gives text: its toString, which then
            // names only its class.
            return exception.getMessage() != null ? exception.getMessage() : exception.toString();
        }
    }
}
