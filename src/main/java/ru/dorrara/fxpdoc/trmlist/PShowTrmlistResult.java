/*
 * Result of the document list form: it copies every base parameter from the controller's data
 * object and adds how the form was closed.
 */
package ru.dorrara.fxpdoc.trmlist;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;

public class PShowTrmlistResult extends PShowTrmlistBase {

    private final AbstractBaseController.FormReturnEnum FormReturn;
    
    public PShowTrmlistResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowTrmlist> ctrl) {
        FormReturn = ok;
        // The parameters are copied once here, so later changes to the controller's data object
        // are not reflected.
        initFrom(ctrl.getDataObject());
    }

    @Column(name = "FormReturn")
    public AbstractBaseController.FormReturnEnum getFormReturn() {
        return FormReturn;
    }

}
