package ru.dorrara.bicomp.action;

import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.valid.Validator;

/**
 * An action that opens a form and hands it a validator checked before the form accepts its data.
 */
public interface IActionBiCompFormValidator<T> {

    /**
     * The validator's controller type must accept the action's object type.
     */
    void setFormValidator(Validator<? extends JInvFXFormController<? super T>> validator);
}
