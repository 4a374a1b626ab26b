/*
 * Wraps the form's return code together with the filter parameters copied from the calling form's
 * data object, so the caller gets the outcome and the filter state in one object.
 */
package ru.dorrara.fxpdoc.trrlist;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;

/**
 * Параметры фильтра формы вызвавшей данные операции
 */
public class PShowTrrlistResult extends PShowTrrlistBase {
    private final AbstractBaseController.FormReturnEnum FormReturn;

    public PShowTrrlistResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowTrrlist> ctrl){
        this.FormReturn = ok;
        // The controller must be non-null, because its data object is read here to fill the
        // inherited filter fields.
        initFrom(ctrl.getDataObject());
    }

    @Column(name = "FormReturn")
    public AbstractBaseController.FormReturnEnum getFormReturn() {
        return FormReturn;
    }
}
