/*
 * Common base for the order-editing actions. It fixes the icon, returns PRegisterResult as the
 * result type, and keeps an optional form validator and an optional finally callback that
 * subclasses use. Subclasses pass launchResult as the form close callback.
 */
package ru.dorrara.fxpdoc.action;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.IActionBiCompFinalizable;
import ru.dorrara.bicomp.action.IActionBiCompFormValidator;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

public abstract class ActionEditOrder<T> 
        extends ActionBiComp<T, PRegisterResult> 
        implements IActionBiCompFormValidator<T>, IActionBiCompFinalizable

{
    /**
     * Set only through setFormValidator; subclasses attach it to the form launcher only when it is
     * not null.
     */
    protected Validator<? extends JInvFXFormController<? super T>> validator;
    /**
     * Runs from launchResult after the form closes; null means nothing runs.
     */
    protected IActionBiCompFinalizable.IFinallyCallback fcb;

    protected ActionEditOrder(String tooltip, T obj)
    {
        super(new IconDescriptorBuilder(FontAwesome.fa_file_o, "new").build(), tooltip, obj);
    }

    @Override
    public void setFormValidator(Validator<? extends JInvFXFormController<? super T>> validator)
    {
        this.validator = validator;
    }

    @Override
    public void setActionFinallyCallback(IActionBiCompFinalizable.IFinallyCallback fcb)
    {
        this.fcb = fcb;
    }    

    /**
     * ok and ctrl are ignored: the finally callback runs once per close, whatever the form
     * returned.
     */
    protected void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<T> ctrl)
    {
        if (fcb != null)
        {
            try
            {
                fcb.call();
            }
            catch (Exception ex)
            {
                // A failure in the finally callback is reported through JInvErrorService and is
                // not rethrown to the form's close path.
                JInvErrorService.handleException(vc, ex);
            }
        }
    }
}
