package ru.dorrara.bicomp.control.fxtask;

import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import ru.dorrara.fx.form.JInvFXFormController;

/**
 * The form a background task (its data object) runs under: it shows the task's title, message
 * and progress, its button cancels the task. The task starts once the form shows; the form closes
 * with OK when the task has done its work, else as cancelled (a failure is shown to the user first).
 */
public class ViewTaskController extends JInvFXFormController<Task<?>> {

    @FXML private Label message;
    @FXML private ProgressBar progress;
    @FXML private Button cancel;

    @Override
    protected void init() throws Exception {
        Task<?> task = getDataObject();
        // Only a BiCompTask is told its controller; any other Task runs without it.
        if (task instanceof BiCompTask)
            ((BiCompTask<?>) task).setViewTaskController(this);
        titleProperty().bind(task.titleProperty());
        message.textProperty().bind(task.messageProperty());
        progress.progressProperty().bind(task.progressProperty());
        cancel.setOnAction(e -> task.cancel());
        // The button is enabled only while RUNNING, because before the thread starts and after the
        // task ends there is nothing to cancel.
        cancel.disableProperty().bind(task.stateProperty().isNotEqualTo(Worker.State.RUNNING));
        task.setOnSucceeded(e -> closeNow(FormReturnEnum.RET_OK));
        task.setOnCancelled(e -> closeNow(FormReturnEnum.RET_CANCEL));
        task.setOnFailed(e -> {
            // The failure is reported before the close, while the form is still up.
            handleException(task.getException());
            closeNow(FormReturnEnum.RET_CANCEL);
        });
        // The thread starts after init, so the bindings and handlers are in place before the task
        // runs. A daemon thread does not keep the JVM alive.
        addOnAfterInitRunnable(() -> {
            Thread t = new Thread(task, "task " + getName());
            t.setDaemon(true);
            t.start();
        });
    }

    /** The window's close box cancels a task still running. */
    @Override
    protected void onCloseWindow() {
        titleProperty().unbind();
        if (getDataObject().isRunning())
            getDataObject().cancel();
        super.onCloseWindow();
    }
}
