/*
 * Opens the ViewDpXdocController document card over a PShowDpDoc parameter object and reports the
 * outcome through an optional post-callback. The constructor creates the empty parameter object
 * and installs defaultHandler. The handler opens the form in the mode the parameter object
 * carries, with an optional context-menu initializer for its table.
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
import ru.dorrara.fxpdoc.dp_doc.PShowDpDoc;
import ru.dorrara.fxpdoc.dp_doc.PShowDpDocResult;
import ru.dorrara.fxpdoc.dp_doc.ViewDpXdocController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Просмотр карточки документа
 *
 */
public class ActionShowDpDoc extends ActionBiComp<PShowDpDoc, PShowDpDocResult> implements IActionBiCompContextMenuInitializable {

    /**
     * Stays null unless setContextMenuInit is called; it is handed to the launcher as it stands on
     * every launch.
     */
    private Consumer <JInvTable<?>> contextMenuInit;
    
    /**
     * Конструктор действия
     */
    public ActionShowDpDoc() {
        super( new IconDescriptorBuilder(FontAwesome.fa_clock_o, "plong").build(),
        		ActionBundle.getString("ActionShowDpDoc"), new PShowDpDoc());
        
        super.setDefaultHandler(event -> defaultHandler(event));
    }
    
    public ActionShowDpDoc(Consumer<PShowDpDoc> preCallback) {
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
                
        // Opened with modal(true).show() rather than doModal, in whatever mode
        // actObj.getFormMode() reports.
        new FXFormLauncher(tc, vc, ViewDpXdocController.class)
        .dialogMode(actObj.getFormMode())
        .dataObject(actObj)
        .contextMenuInit(contextMenuInit)
        .callback(this::launchResult)
        .modal(true)
        .show();
    }


    private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowDpDoc> ctrl){

        // The result is built from the return code and the controller itself, not from its data
        // object; with no post-callback nothing is reported.
        if (clbPost != null){
            clbPost.accept(new PShowDpDocResult(ok, ctrl));
        }
    }
	
	
}   // class ActionShowDpDoc
