package ru.dorrara.fx.form.controls.progress;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import ru.dorrara.fx.form.Alerts;

/**
 * Runs a piece of work in a thread of its own while a small window shows what it reports: the
 * step's message and, where asked, a turning indicator. The window can be closed once the work
 * is over (its last message stays); where cancelling is allowed, a button stops the work. A
 * failure is shown to the user. The callback gets no parameter.
 */
public class ProgressTaskExecutor<R, P> {

    private boolean allowCancel = true;
    private boolean indicator = true;
    private Stage owner;
    private String title;
    private boolean modal;
    private ProgressCallback<R, P> callback;

    public ProgressTaskExecutor<R, P> allowCancel(boolean allow) {
        this.allowCancel = allow;
        return this;
    }

    /** The window the progress window belongs to, its title and whether it blocks that window. */
    public ProgressTaskExecutor<R, P> stage(Stage owner, String title, boolean modal) {
        this.owner = owner;
        this.title = title;
        this.modal = modal;
        return this;
    }

    public ProgressTaskExecutor<R, P> callback(ProgressCallback<R, P> callback) {
        this.callback = callback;
        return this;
    }

    /** Whether a turning indicator shows while the work runs. */
    public ProgressTaskExecutor<R, P> indicator(boolean indicator) {
        this.indicator = indicator;
        return this;
    }

    /** Opens the window and starts the work. */
    public void execute() {
        Label message = new Label();
        message.setWrapText(true);
        ProgressIndicator pi = new ProgressIndicator();
        pi.setVisible(indicator);
        pi.setManaged(indicator);
        Button button = new Button(allowCancel ? "Отмена" : "Закрыть");
        // Without cancelling, the button stays disabled until the work is over, when it becomes a
        // close button.
        button.setDisable(!allowCancel);
        VBox box = new VBox(10, message, pi, button);
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(15));
        box.setPrefWidth(400);
        Stage stage = new Stage();
        if (owner != null)
            stage.initOwner(owner);
        if (modal)
            stage.initModality(owner != null ? Modality.WINDOW_MODAL : Modality.APPLICATION_MODAL);
        stage.setTitle(title);
        stage.setScene(new Scene(box));

        Task<R> task = new Task<>() {
            @Override protected R call() throws Exception {
                // The parameter is always null.
                return callback.call(new IProgressInfo() {
                    @Override public void updateMessage(String m) {
                        // The callback runs on the worker thread, so label changes are posted to
                        // the screen's thread.
                        Platform.runLater(() -> message.setText(m));
                    }

                    @Override public void end(String m) {
                        Platform.runLater(() -> message.setText(m));
                    }
                }, null);
            }
        };
        button.setOnAction(e -> {
            if (task.isRunning())
                task.cancel(true);
            else
                stage.close();
        });
        stage.setOnCloseRequest(e -> {
            // The window can't be closed while the work runs.
            if (task.isRunning())
                e.consume();
        });
        // After success or failure the last message stays, and the button only closes the window.
        Runnable over = () -> {
            pi.setVisible(false);
            pi.setManaged(false);
            button.setText("Закрыть");
            button.setDisable(false);
        };
        task.setOnSucceeded(e -> over.run());
        task.setOnCancelled(e -> stage.close());
        task.setOnFailed(e -> {
            over.run();
            Throwable th = task.getException();
            // Falls back to the exception's own text when it has no message.
            Alerts.error(stage, th.getMessage() != null ? th.getMessage() : th.toString());
        });
        stage.show();
        Thread t = new Thread(task, "progress-" + (title == null ? "task" : title));
        // A daemon thread doesn't keep the application alive after its windows close.
        t.setDaemon(true);
        t.start();
    }
}
