package ru.dorrara.bicomp.util;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;

/**
 * One step of a chain of steps of a form (checks, questions to the user, database calls in the
 * background): a step does its work in {@link #run()} and, when the chain is to go on, calls
 * {@link #runNext()}, possibly later from a callback. A step that does not call it ends the chain.
 * An unchecked exception of a step goes to the form's {@code handleException} and ends the chain.
 */
public abstract class RelayRunner<T extends JInvFXFormController<?>> implements Runnable {

    private T controller;
    private RelayRunner<?> next;

    /** The step running now on this thread: a chain it starts goes on with the step after it. */
    private static final ThreadLocal<RelayRunner<?>> RUNNING = new ThreadLocal<>();

    @Override
    public abstract void run();

    /** The form the chain runs for. */
    public T getController() {
        return controller;
    }

    /** Runs the next step of the chain; after the last step nothing. */
    public void runNext() {
        if (next != null)
            next.runStep();
    }

    /** Ends the chain at this step: the steps after it are not run, a later {@link #runNext()} does nothing. */
    public void cancel() {
        next = null;
    }

    /** The PL/SQL file of the step's class (else of its outer class, else of its superclass). */
    public URL getPlsqlUrl() {
        return ParamMap.getPlsqlUrl(getClass());
    }

    /** The string of the step's bundle ({@code <package>/res/<StepClass>}, else its outer class's or superclass's). */
    public String getBundleString(String key) {
        return AbstractBaseController.getResourceBundle(getClass()).getString(key);
    }

    /** The step's bundle string with its places filled with the arguments ({@link String#format}). */
    public String getBundleString(String key, Object... args) {
        return String.format(getBundleString(key), args);
    }

    private void runStep() {
        // Saving and restoring the previous step lets a chain started inside run() find this step
        // as its starter. The outer step is current again once it returns.
        RelayRunner<?> was = RUNNING.get();
        RUNNING.set(this);
        try {
            run();
        } catch (RuntimeException ex) {
            // The chain stops here unless the step called runNext before it threw.
            controller.handleException(ex);
        } finally {
            RUNNING.set(was);
        }
    }

    /** Links the steps for the form and runs the first. */
    public static void start(AbstractBaseController<?> controller, RelayRunner<?>... runners) {
        start(controller, Arrays.asList(runners));
    }

    /**
     * Links the steps for the form and runs the first. Started by a running step of the same form
     * (its own sub-chain), the chain's last step goes on with the step after that one.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void start(AbstractBaseController<?> controller, List<? extends RelayRunner<?>> runners) {
        // Only a running step of the same form is taken as the starter; a chain for another form
        // starts on its own.
        RelayRunner<?> starter = RUNNING.get() != null && RUNNING.get().controller == controller ? RUNNING.get() : null;
        for (int i = 0; i < runners.size(); i++) {
            RelayRunner r = runners.get(i);
            r.controller = (JInvFXFormController<?>) controller;
            // The last step goes on with what followed the starter, so a sub-chain resumes the
            // outer chain. Without a starter, the chain ends with it.
            r.next = i + 1 < runners.size() ? runners.get(i + 1) : starter != null && starter != r ? starter.next : null;
        }
        // An empty list links nothing and runs nothing.
        if (!runners.isEmpty())
            ((RelayRunner) runners.get(0)).runStep();
    }
}
