package ru.dorrara.bicomp.control.fxtask;

import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.tc.TaskContext;

/**
 * A long operation run in the background under a {@link ViewTaskController} form, which shows its
 * title, message and progress and lets the user cancel it. Where the work needs the user (a
 * dialog on the FX thread), the worker waits in {@link #sleepThread} until the dialog's handler
 * calls {@link #wakeupThread}.
 */
public abstract class BiCompTask<V> extends Task<V> {

    /**
     * Starts with no permits, so the first wait blocks. A release made before the wait is kept,
     * and the wait then passes at once; each release lets one wait pass.
     */
    private final Semaphore wakeup = new Semaphore(0);
    private ViewTaskController viewTaskController;

    /** The form the task runs under. */
    public ViewTaskController getViewTaskController() {
        return viewTaskController;
    }

    void setViewTaskController(ViewTaskController viewTaskController) {
        this.viewTaskController = viewTaskController;
    }

    /**
     * Runs the task under a modal {@link ViewTaskController} form opened from {@code parent};
     * once that form has closed, {@code callback} gets the task, however it ended. The callback runs
     * after the form's window has finished hiding: it may show a dialog and close {@code parent}.
     */
    public void launchModal(AbstractBaseController<?> parent, Consumer<Task<?>> callback) {
        new FXFormLauncher<Task<?>>(parent, ViewTaskController.class)
                .dataObject(this)
                .callback((ret, ctrl) -> Platform.runLater(() -> callback.accept(this)))
                .modal(true)
                .show();
    }

    /** The session of the form the task runs under. */
    public TaskContext getTaskContext() {
        return viewTaskController.getTaskContext();
    }

    /**
     * Waits until {@link #wakeupThread} is called (the reason names the wait in the message of
     * an interruption, which cancels the task).
     */
    protected void sleepThread(String reason) {
        try {
            wakeup.acquire();
        } catch (InterruptedException ex) {
            // The interrupt flag is restored for code further up.
            Thread.currentThread().interrupt();
            // Marks the task cancelled before leaving the work with the exception.
            cancel();
            throw new IllegalStateException("interrupted while waiting: " + reason, ex);
        }
    }

    /** Lets the worker waiting in {@link #sleepThread} go on. */
    protected void wakeupThread() {
        wakeup.release();
    }
}
