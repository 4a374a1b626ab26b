/*
 * Loads a saved template of a given data class. The action's parameter is the template class
 * itself. The default handler builds a new instance of it with PojoUtil.newInstance and shows
 * ViewTamplLoadController modally on that instance. Only when the form returns OK is the
 * controller's data object passed to the post callback; on cancel nothing is delivered.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ResultForm;
import ru.dorrara.fxpdoc.action.internal.ViewTamplLoadController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Загрузить шаблон
 *
 */
public class ActionTamplLoad<T extends PTamplBase> extends ActionBiComp<Class<T>, T> {

    /**
     * Конструктор экшн
     */
	public ActionTamplLoad(Class<T> pojoClass) {
        super(  new IconDescriptorBuilder(FontAwesome.fa_folder_open_o, "open").build(), 
                ActionBundle.getString("ActionTamplLoad"),
                pojoClass );
        
        super.setDefaultHandler (evt -> defaultHandler(evt));
    }
	
    public ActionTamplLoad(Class<T> pojoClass, Consumer<T> postCallback) {
        this(pojoClass);
        setActionPostCallback(postCallback);
    }   

    private void defaultHandler(Event evt) {
        // A new object is made for each run, so the form never starts from values left by a
        // previous load.
        new FXFormLauncher (tc, vc, ViewTamplLoadController.class)
                .dataObject (PojoUtil.newInstance(actObj))
                .closeCallback(this::launchResult)
                .doModal();
    }

    private void launchResult(ResultForm<T> ok) {
        // Both conditions must hold: a cancelled form, or one with no post callback, produces no
        // output.
        if (ok.getFormReturn() == AbstractBaseController.FormReturnEnum.RET_OK && clbPost != null) {
            clbPost.accept(ok.getController().getDataObject());
        }
    }

}
