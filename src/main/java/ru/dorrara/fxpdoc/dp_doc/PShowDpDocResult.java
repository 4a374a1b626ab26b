/*
 * Pairs a form's return code with a copy of the base parameters, taken from the controller's data
 * object when the result is constructed.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;

public class PShowDpDocResult extends PShowDpDocBase {
    private final AbstractBaseController.FormReturnEnum FormReturn;

    public PShowDpDocResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowDpDoc> ctrl) {
        FormReturn = ok;
        initFrom(ctrl.getDataObject());
    }

    @Column(name = "FormReturn")
    public AbstractBaseController.FormReturnEnum getFormReturn() {
        return FormReturn;
    }
}
