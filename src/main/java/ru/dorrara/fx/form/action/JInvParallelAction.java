package ru.dorrara.fx.form.action;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Parent;

import ru.dorrara.fx.form.AbstractBaseController;

/**
 * An action that runs its handler on a thread of its own, so the form's window stays drawn while
 * it works: meanwhile the form is disabled, shows the wait cursor and its title names the work.
 * The handler hands its results back to the FX thread itself ({@code Platform.runLater}); an
 * exception it throws is shown to the user by the form.
 */
public class JInvParallelAction implements IAction {

    private final EventHandler<ActionEvent> body;
    private final AbstractBaseController<?> controller;
    private final String title;

    public JInvParallelAction(EventHandler<ActionEvent> body, AbstractBaseController<?> controller, String title) {
        this.body = body;
        this.controller = controller;
        this.title = title;
    }

    public JInvParallelAction(EventHandler<ActionEvent> body, AbstractBaseController<?> controller) {
        this(body, controller, null);
    }

    /**
     * Must be called on the FX thread: it touches the form's nodes before the worker starts. With
     * a form titled "Accounts" and the title "Loading", the form shows "Accounts - Loading". With
     * an empty form title, it shows "Loading".
     */
    @Override public void handle(ActionEvent event) {
        Parent root = controller.getContentPane();
        // Kept before changing it, so the same title is put back when the work ends.
        String formTitle = controller.titleProperty().get();
        if (root != null) {
            root.setDisable(true);
            root.setCursor(Cursor.WAIT);
        }
        if (title != null)
            controller.setTitle(formTitle == null || formTitle.isEmpty() ? title : formTitle + " - " + title);
        // The body runs off the FX thread. Any of its nodes or properties it changes must go
        // through Platform.runLater.
        Thread t = new Thread(() -> {
            Throwable error = null;
            try {
                body.handle(event);
            } catch (Throwable th) {
                error = th;
            }
            // An effectively final copy of the error, for the lambda.
            Throwable e = error;
            // Re-enabling and restoring the title happen on the FX thread, before the error is
            // shown, whether or not the body threw.
            Platform.runLater(() -> {
                if (root != null) {
                    root.setDisable(false);
                    root.setCursor(null);
                }
                if (title != null)
                    controller.setTitle(formTitle);
                if (e != null)
                    controller.handleException(e);
            });
        }, title == null ? "JInvParallelAction" : title);
        // Daemon, so unfinished work does not keep the program alive once it is closed.
        t.setDaemon(true);
        t.start();
    }

    @Override public String getTitle() {
        return title;
    }
}
