package ru.dorrara.fx.form.valid.validators;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.valid.Validator;

/**
 * Accepts only a value that the control's choice list offers; the row found becomes the list's
 * chosen one (so what is bound to the list follows). No value, or no list, is accepted.
 */
public class LovValidator implements Validator<Object> {

    private final IJInvControl control;

    public LovValidator(IJInvControl control) {
        this.control = control;
    }

    @SuppressWarnings("unchecked")
    @Override public Result validate(Object value) {
        AbstractLovBase<Object> lov = control.getLOV();
        if (value == null || lov == null)
            return null;
        try {
            // checkValue with true also makes the found row the list's chosen one. A failing
            // lookup becomes the refusal itself, so the user sees its message.
            if (lov.checkValue(value, true))
                return null;
        } catch (RuntimeException ex) {
            return new Result(ex);
        }
        // The refused value fills the placeholder of the NOT_IN_LIST message.
        return new Result(null, String.format(AbstractBaseController.getResourceBundle(LovValidator.class).getString("NOT_IN_LIST"), value));
    }
}
