package ru.dorrara.fx.form;

import java.util.Collection;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

/**
 * Messages to the user, shown over the form they concern and waited for. The owner of a message
 * is whatever the caller has at hand: a form's controller, a view context, a window, a node, or
 * null. A message has a window title, a header and a text (each may be left out); the text may
 * be a node, and details (a text or a list of lines) are shown folded under it.
 */
public final class Alerts {

    private Alerts() {
    }

    public static void error(Object owner, String content) {
        error(owner, null, null, content);
    }

    public static void error(Object owner, String title, String content) {
        error(owner, title, null, content);
    }

    public static void error(Object owner, String title, String header, String content) {
        showAlert(owner, AlertType.ERROR, title, header, content, null);
    }

    public static void info(Object owner, String content) {
        info(owner, null, null, content);
    }

    public static void info(Object owner, String title, String content) {
        info(owner, title, null, content);
    }

    public static void info(Object owner, String title, String header, String content) {
        showAlert(owner, AlertType.INFORMATION, title, header, content, null);
    }

    public static void info(Object owner, String title, String header, String content, Object details) {
        showAlert(owner, AlertType.INFORMATION, title, header, content, details);
    }

    /** Asks a question; true when the user answers yes. */
    public static boolean yesNo(Object owner, String content) {
        return yesNo(owner, null, null, content);
    }

    public static boolean yesNo(Object owner, String title, String content) {
        return yesNo(owner, title, null, content);
    }

    public static boolean yesNo(Object owner, String title, String header, String content) {
        // Closing the window without an answer counts as no.
        return showAlert(owner, AlertType.CONFIRMATION, title, header, content, null, ButtonType.YES, ButtonType.NO) == ButtonType.YES;
    }

    /** Asks a question that may be left unanswered: yes, no, or empty for cancel. */
    public static Optional<Boolean> yesNoCancel(Object owner, String title, String header, String content) {
        ButtonType b = showAlert(owner, AlertType.CONFIRMATION, title, header, content, null, ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        // A closed window gives empty, the same as cancel.
        return b == ButtonType.YES ? Optional.of(true) : b == ButtonType.NO ? Optional.of(false) : Optional.empty();
    }

    /**
     * Shows a message and waits for the user.
     *
     * @param content a text or a node
     * @param details a text or a collection of lines, shown folded; null for none
     * @param buttons the buttons to offer (null ones are skipped); none: those of the type
     * @return the button pressed, null where the window was closed otherwise
     */
    public static ButtonType showAlert(Object owner, AlertType type, String title, String header, Object content, Object details,
            ButtonType... buttons) {
        Alert a = build(owner, type, title, header, content, details, buttons);
        // An empty result, as when the window is closed without a button, becomes null.
        return a.showAndWait().orElse(null);
    }

    /** The message, not yet shown. */
    static Alert build(Object owner, AlertType type, String title, String header, Object content, Object details, ButtonType... buttons) {
        Alert a = new Alert(type);
        // The type's own buttons are replaced only when some are given. An array holding only
        // nulls leaves the alert with no buttons.
        if (buttons != null && buttons.length > 0) {
            a.getButtonTypes().clear();
            for (ButtonType b : buttons)
                if (b != null)
                    a.getButtonTypes().add(b);
        }
        // An empty title counts as none, and the type's default title is used.
        a.setTitle(title != null && !title.isEmpty() ? title : defaultTitle(type));
        // An empty header is treated as none.
        a.setHeaderText(header != null && !header.isEmpty() ? header : null);
        // A node replaces the whole content area, so no content text is set.
        if (content instanceof Node)
            a.getDialogPane().setContent((Node) content);
        else
            a.setContentText(content == null ? null : content.toString());
        // Collection elements are joined one per line through String.valueOf. For example ["a",
        // null] gives "a\nnull".
        String d = details instanceof Collection ? String.join("\n", ((Collection<?>) details).stream().map(String::valueOf).toList())
                : details == null ? null : details.toString();
        // Empty details add no expandable part.
        if (d != null && !d.isEmpty()) {
            TextArea ta = new TextArea(d);
            ta.setEditable(false);
            ta.setWrapText(true);
            a.getDialogPane().setExpandableContent(ta);
        }
        // The minimum height follows the preferred height, so a long text makes the window taller
        // rather than being clipped.
        a.getDialogPane().setMinHeight(javafx.scene.layout.Region.USE_PREF_SIZE);
        a.setResizable(true);
        Window w = windowOf(owner);
        // Only a window that is showing becomes the owner. Otherwise the alert has no owner.
        if (w != null && w.isShowing())
            a.initOwner(w);
        return a;
    }

    private static String defaultTitle(AlertType type) {
        switch (type) {
            case ERROR:
                return "Ошибка";
            case WARNING:
                return "Предупреждение";
            case CONFIRMATION:
                return "Подтверждение";
            default:
                return "Информация";
        }
    }

    /** The window of whatever owns a message: a form, a view context, a window or a node. */
    public static Window windowOf(Object owner) {
        if (owner instanceof AbstractBaseController) {
            AbstractBaseController<?> c = (AbstractBaseController<?>) owner;
            // The controller's own stage comes first, then its view context's stage (or the
            // primary stage). Without either there is no window.
            return c.getStage() != null ? c.getStage() : c.getViewContext() == null ? null : c.getViewContext().getStageOrPrimaryStage();
        }
        if (owner instanceof ViewContext)
            return ((ViewContext) owner).getStageOrPrimaryStage();
        if (owner instanceof Window)
            return (Window) owner;
        // A node not yet in a scene has no window.
        if (owner instanceof Node)
            return ((Node) owner).getScene() == null ? null : ((Node) owner).getScene().getWindow();
        return null;
    }
}
