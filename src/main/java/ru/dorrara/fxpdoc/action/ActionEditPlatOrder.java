/*
 * Opens the PLAT order edit form as a modal dialog for a PPlatDataObject. It chooses view or edit
 * mode from the object's stage and attaches a validator if one was set. The form gets the
 * post-callback as an initial property, and the inherited launchResult on close only runs the
 * finally callback.
 */
package ru.dorrara.fxpdoc.action;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.EditPlatController;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;

public class ActionEditPlatOrder extends ActionEditOrder<PPlatDataObject>
{
    public ActionEditPlatOrder()
    {
        //<editor-fold defaultstate="collapsed" desc="public ActionEditPlatOrder() - конструктор по умолчанию">
        super(ActionBundle.getString("ActionEditPlatOrder"),
                new PPlatDataObject());
        // The lambda routes the base action's default handler to the private defaultHandler below.
        super.setDefaultHandler(event -> this.defaultHandler(event));
        //</editor-fold>
    }

    public ActionEditPlatOrder(Consumer<PPlatDataObject> preCallback)
    {
        this();
        setActionPreCallback(preCallback);
    }

    // Вызов default-обработчика action-а (он можен быть переопределен через конструктор)
    private void defaultHandler(Event event)
    {
        //<editor-fold defaultstate="collapsed" desc="private void defaultHandler(Event event) - default-обработчик action-а (он можен быть переопределен через конструктор)">
        Map<String, Object> prop = new HashMap<>();
        // This action never calls clbPost itself; the form gets it under
        // PROPERTY_CALLBACK_REGISTER and calls it.
        prop.put(EditPlatController.PROPERTY_CALLBACK_REGISTER, clbPost);
        FXFormLauncher<PPlatDataObject> fl = new FXFormLauncher(tc, vc, EditPlatController.class);
        // Only stage SHOW gives VM_SHOW; every other stage, null included, opens the form in
        // VM_EDIT.
        fl.dialogMode((actObj.getStage() == RegisterStageEnum.SHOW ? AbstractBaseController.FormModeEnum.VM_SHOW : AbstractBaseController.FormModeEnum.VM_EDIT))
                .dataObject(actObj)
                .initProperties(prop)
                .callback(this::launchResult);
        // formValidators is called only for a validator set through setFormValidator; without one
        // the form has none from this action.
        if (validator != null)
        {
            fl.formValidators(validator);
        }
        fl.doModal();
        //</editor-fold>
    }
}
