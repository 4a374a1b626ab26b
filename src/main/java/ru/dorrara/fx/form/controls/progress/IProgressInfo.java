package ru.dorrara.fx.form.controls.progress;

/**
 * What a task running under a {@link ProgressTaskExecutor} tells its user.
 */
public interface IProgressInfo {

    /** Shows the message of the step now running. */
    void updateMessage(String message);

    /** Shows the final message: the work is done. */
    void end(String message);
}
