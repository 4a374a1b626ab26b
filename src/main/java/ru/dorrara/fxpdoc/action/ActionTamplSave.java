/*
 * Saves a template. The default handler shows EditTamplSaveController modally on the action's own
 * PTamplSave object, which callers usually fill through a pre-callback. When the form closes with
 * OK, the controller's data object goes to the post callback; any other return code delivers
 * nothing.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ResultForm;
import ru.dorrara.fxpdoc.action.internal.EditTamplSaveController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Сохранить шаблон
 *
 */
public class ActionTamplSave extends ActionBiComp<PTamplSave, PTamplSave> {

    /**
     * Конструктор экшн
     */
    public ActionTamplSave() {
        // Starts from an empty PTamplSave, so the description, sum flag and template data all come
        // from the pre-callback or the form.
        super(new IconDescriptorBuilder(FontAwesome.fa_save, "save").build(),
                ActionBundle.getString("ActionTamplSave"), new PTamplSave());
        
        super.setDefaultHandler(evt -> defaultHandler(evt));
    }
    
    public ActionTamplSave(Consumer<PTamplSave> preCallback){
        this();
        setActionPreCallback(preCallback);

    }

    private void defaultHandler(Event evt) {
        // The action's own parameter object is given to the form, not a new instance.
        new FXFormLauncher(tc, vc, EditTamplSaveController.class)
                .dataObject(actObj)
                .closeCallback(this::launchResult)
                .modal(true)
                .show();
    }

    private void launchResult(ResultForm<PTamplSave> result) {
        // Cancelled or otherwise non-OK closes, and a missing post callback, skip delivery
        // entirely.
        if (result.getFormReturn() == AbstractBaseController.FormReturnEnum.RET_OK && clbPost != null) {
            clbPost.accept(result.getController().getDataObject());
        }
    }

}
