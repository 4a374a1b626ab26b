/*
 * Opens the VBO order edit form as a modal dialog for a PVboDataObject. The stage of the object
 * picks the view or edit mode, and any validator that was set is attached. The post-callback goes
 * to the form as a property, and the form's own close callback only runs the finally callback
 * inherited from ActionEditOrder.
 */
package ru.dorrara.fxpdoc.action;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.nborder.EditVboController;
import ru.dorrara.fxpdoc.nborder.PVboDataObject;

public class ActionEditNbOrder extends ActionEditOrder<PVboDataObject>
{
    public ActionEditNbOrder()
    {
        //<editor-fold defaultstate="collapsed" desc="public ActionEditNbOrder() - конструктор по умолчанию">
        super(ActionBundle.getString("ActionEditNbOrder"),
                new PVboDataObject());
        // The private defaultHandler is installed as the base action's default handler through
        // this lambda.
        super.setDefaultHandler(event -> this.defaultHandler(event));
        //</editor-fold>
    }

    public ActionEditNbOrder(Consumer<PVboDataObject> preCallback)
    {
        this();
        setActionPreCallback(preCallback);
    }

    // Вызов default-обработчика action-а (он можен быть переопределен через конструктор)
    private void defaultHandler(Event event)
    {
        //<editor-fold defaultstate="collapsed" desc="private void defaultHandler(Event event) - default-обработчик action-а (он можен быть переопределен через конструктор)">

        Map<String, Object> prop = new HashMap<>();
        // The form, not this action, gets the post-callback under PROPERTY_CALLBACK_REGISTER and
        // decides when to call it. launchResult never calls it.
        prop.put(EditVboController.PROPERTY_CALLBACK_REGISTER, clbPost);
        FXFormLauncher<PVboDataObject> fl = new FXFormLauncher(tc, vc, EditVboController.class);
        // Stage SHOW opens the form read-only with VM_SHOW; any other stage, including null, gives
        // VM_EDIT.
        fl.dialogMode((actObj.getStage() == RegisterStageEnum.SHOW ? AbstractBaseController.FormModeEnum.VM_SHOW : AbstractBaseController.FormModeEnum.VM_EDIT))
                .dataObject(actObj)
                .initProperties(prop)
                .callback(this::launchResult);
        // Validators are attached only when one was set through setFormValidator.
        if (validator != null)
        {
            fl.formValidators(validator);
        }
        fl.doModal();
        //</editor-fold>
    }
}
