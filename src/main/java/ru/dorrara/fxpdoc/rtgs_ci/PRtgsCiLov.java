/*
 * Lets a field pick a PRtgsCi row through a list-of-values dialog keyed by a String.
 * showChoiceList opens the RTGS participant form as a modal chooser and passes it the filter text
 * and this object. When the form closes, callFormResult stores the chosen entity if the user
 * confirmed, then reports the outcome to the callback saved at open time.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.ILov;

public class PRtgsCiLov extends AbstractEntityLovBase<PRtgsCi, String>{

    public static final String LOV_FILTER_STRING = "LOV_FILTER_STRING";
    public static final String LOV_OBJECT = "LOV_OBJECT";
    /**
     * Holds only the callback from the latest showChoiceList call. Opening again before the
     * previous dialog closes replaces it.
     */
    private BiConsumer<Boolean, ILov<String>> showChoiceListCallback;
    
    public PRtgsCiLov() {
        super(PRtgsCi.class);
    }
    
    @Override
    public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> bc) {
        showChoiceListCallback = bc;

        Map<String, Object> p = new HashMap<>();
        p.put(LOV_FILTER_STRING, filterString);
        // The form receives this lookup object under LOV_OBJECT alongside the filter string.
        p.put(LOV_OBJECT, this);
        
        new FXFormLauncher<>(getTaskContext(), vc, ViewRtgsCiController.class)
            .dialogMode(AbstractBaseController.FormModeEnum.VM_CHOICE)
            .initProperties(p)
            .callback(this::callFormResult)
            .modal(true)
            .show();
    }
    
    /**
     * The entity value changes only on RET_OK. Any other return leaves the previous value. The
     * callback still runs either way, with false for anything but RET_OK.
     */
    private void callFormResult(AbstractBaseController.FormReturnEnum ok, AbstractBaseController<PRtgsCi> ctrl){
        if(AbstractBaseController.FormReturnEnum.RET_OK == ok){
            // получение выбранного значения
            setEntityValue(ctrl.getDataObject());
        }
        if(showChoiceListCallback != null){
            showChoiceListCallback.accept(AbstractBaseController.FormReturnEnum.RET_OK == ok, this);
        }        
    }
    
}
