package ru.dorrara.fx.form.controls.progress;

/**
 * The work a {@link ProgressTaskExecutor} runs away from the screen's thread: it reports through
 * the progress info and returns its result.
 */
@FunctionalInterface
public interface ProgressCallback<R, P> {

    /**
     * Runs off the screen's thread; an exception thrown here is shown to the user.
     */
    R call(IProgressInfo progressInfo, P parameter) throws Exception;
}
