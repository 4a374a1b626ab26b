/*
 * Opens the customer attribute form as a modal dialog for the customer held in the action's
 * parameter object and always in edit mode. When the form closes, it hands that same parameter
 * object to the post-callback. The input and output types are both ActionCusAttrValParam, so the
 * post-callback gets the object itself, not a copy.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fxcus.catr_val.ViewCusAtrController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

public class ActionCusAttrVal extends ActionBiComp<ActionCusAttrValParam, ActionCusAttrValParam>
{
    public ActionCusAttrVal()
    {
        super(new IconDescriptorBuilder(FontAwesome.fa_cubes, "dm2_adda").build(),
                ActionBundle.getString("ActionCusAttrVal"), 
                new ActionCusAttrValParam());
        // The lambda lets the private defaultHandler serve as the base action's default handler.
        super.setDefaultHandler(event -> this.defaultHandler(event));
    }

    public ActionCusAttrVal(Consumer<ActionCusAttrValParam> preCallback)
    {
        this();
        // This constructor takes only a pre-callback; a post-callback has to be set separately
        // through setActionPostCallback.
        setActionPreCallback(preCallback);
    }

    // Вызов default-обработчика action-а (он можен быть переопределен через конструктор)
    private void defaultHandler(Event event)
    {
        //<editor-fold defaultstate="collapsed" desc="private void defaultHandler(Event event) - вызов default-обработчика action-а (он можен быть переопределен через конструктор)">
        ParamMap pm = new ParamMap();
        pm.putPojo(actObj);
        // p_mode is added after the pojo fields, so the form opens in edit mode on every call.
        pm.add("p_mode", "edit");
        
        new FXFormLauncher(tc, vc, ViewCusAtrController.class)
            .initProperties(pm)
            .closeCallback(
                rf -> 
                {
                    // The form result rf is ignored, so the post-callback runs on every close,
                    // whether the form was confirmed or cancelled.
                    if (clbPost != null)
                        clbPost.accept(actObj);
                })
            .doModal();
    
        //</editor-fold>
    }
}
