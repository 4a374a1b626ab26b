package ru.dorrara.fx.form;

/**
 * A form that lists rows and opens editors for them; it has no data object of its own.
 */
public abstract class JInvFXBrowserController extends JInvFXFormController<Object> {
}
