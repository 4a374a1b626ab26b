package ru.dorrara.fx.form;

/**
 * A form: a browser, an editor or a dialog, opened by {@link FXFormLauncher}.
 */
public abstract class JInvFXFormController<T> extends AbstractBaseController<T> {
}
