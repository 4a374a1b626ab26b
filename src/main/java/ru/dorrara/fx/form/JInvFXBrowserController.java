package ru.dorrara.fx.form;

/**
 * A form that lists rows and opens editors for them; it has no data object of its own.
 */
public abstract class JInvFXBrowserController extends JInvFXFormController<Object> {

    /** Closes the list form; it hands no data object back, so it closes as cancelled. */
    public void close() {
        // Not doOK: a list has no values of its own to check or save.
        closeNow();
    }
}
