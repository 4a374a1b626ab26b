package ru.dorrara.fx.app.es;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javafx.application.Platform;
import javafx.scene.control.Alert.AlertType;

import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.Alerts;

/**
 * Shows an exception to the user. The exception that stands for the failure is found by
 * unwrapping reflection and wrapper exceptions; an {@link AlertException} is shown as a warning
 * with its text alone, any other as an error with its message and, folded, its stack trace.
 * Called off the FX thread, the message is shown on it.
 */
public final class JInvErrorService {

    private JInvErrorService() {
    }

    /** Shows the exception over the owner (a view context, a form, a window, or null). */
    public static void handleException(Object owner, Throwable th) {
        if (!Platform.isFxApplicationThread()) {
            // Alerts must be built on the FX thread.
            Platform.runLater(() -> handleException(owner, th));
            return;
        }
        // Unwrapped before the check, so an AlertException inside an InvocationTargetException
        // still shows as a warning.
        Throwable t = unwrap(th);
        if (t instanceof AlertException) {
            Alerts.showAlert(owner, AlertType.WARNING, null, null, t.getMessage(), null);
            return;
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        Alerts.showAlert(owner, AlertType.ERROR, null, null, messageOf(t), sw.toString());
    }

    /** The exception that stands for the failure: the cause of a wrapper with no message of its own. */
    public static Throwable unwrap(Throwable th) {
        Throwable t = th;
        // Steps into the cause of a reflection wrapper, of an exception with no message, or of one
        // whose message is its cause's toString(). new AppException(new SQLException("x")) unwraps
        // to the SQLException. A cause that is itself stops the loop.
        while (t.getCause() != null && t.getCause() != t
                && (t instanceof InvocationTargetException || t.getMessage() == null || t.getMessage().equals(t.getCause().toString())))
            t = t.getCause();
        return t;
    }

    /** The text a user is shown for the exception: its message, else its kind. */
    public static String messageOf(Throwable th) {
        // toString() names the class when there is no message.
        return th.getMessage() != null ? th.getMessage() : th.toString();
    }
}
