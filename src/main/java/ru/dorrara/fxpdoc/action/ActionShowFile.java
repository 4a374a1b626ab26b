/*
 * Opens the ViewXTrcController view over a PShowFile parameter object and passes the close to an
 * optional post-callback. The constructor creates the empty parameter object and installs
 * defaultHandler. The handler takes the form mode from that object, forwards an optional table
 * context-menu initializer, and shows the form modally.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.IActionBiCompContextMenuInitializable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.document.PShowFile;
import ru.dorrara.fxpdoc.document.PShowFileResult;
import ru.dorrara.fxpdoc.document.ViewXTrcController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Просмотр XTRCListEx
 * 
 *
 */
public class ActionShowFile extends ActionBiComp<PShowFile, PShowFileResult> implements IActionBiCompContextMenuInitializable {

    /**
     * Null until setContextMenuInit is called, and passed to the launcher unchanged on each
     * launch.
     */
    private Consumer <JInvTable<?>> contextMenuInit;
    
    /**
     * Конструктор действия
     */
    public ActionShowFile() {
        super( new IconDescriptorBuilder(FontAwesome.fa_list_ol, "k2").build(),
        		ActionBundle.getString("ActionShowFile"), new PShowFile());
        
        super.setDefaultHandler(event -> defaultHandler(event));
    }
    
    public ActionShowFile(Consumer<PShowFile> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }    

    public void setContextMenuInit(Consumer<JInvTable<?>> contextMenuInit) {
        this.contextMenuInit = contextMenuInit;
    }
    

	/**
     * Запускаем форму
     */
    private void defaultHandler(Event event) {
                
        // Uses modal(true).show() instead of doModal, with the mode taken from
        // actObj.getFormMode().
        new FXFormLauncher(tc, vc, ViewXTrcController.class)
        .dialogMode(actObj.getFormMode())
        .dataObject(actObj)
        .contextMenuInit(contextMenuInit)
        .callback(this::launchResult)
        .modal(true)
        .show();
    }


    private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowFile> ctrl){

        // The result receives the controller itself rather than its data object; without a
        // post-callback the outcome is dropped.
        if (clbPost != null){
            clbPost.accept(new PShowFileResult(ok, ctrl));
        }
    }
	
	
}   // class ActionShowFile
