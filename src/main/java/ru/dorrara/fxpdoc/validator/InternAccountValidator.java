/*
 * Concrete account validator: it ignores the passed string and runs the inherited validation
 * chain.
 */
package ru.dorrara.fxpdoc.validator;

import ru.dorrara.fx.form.valid.Validator;

/**
 * Проверка внутреннего счёта
 */

public class InternAccountValidator extends AbstractInternAccountValidator {
    @Override
    public Result validate(String s) {
        return validate();
    }
}
