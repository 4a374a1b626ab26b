/*
 * Opens the ViewBnkController view over a PShowSettleca parameter object and reports the close to
 * an optional post-callback. The constructor creates the empty parameter object and installs
 * defaultHandler. The handler opens the form in the mode the parameter object carries, passes an
 * optional table context-menu initializer, and waits modally through doModal.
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
import ru.dorrara.fxpdoc.settleca.PShowSettleca;
import ru.dorrara.fxpdoc.settleca.PShowSettlecaResult;
import ru.dorrara.fxpdoc.settleca.ViewBnkController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Просмотр "способов расчетов"
 *
 */
public class ActionShowSettleca extends ActionBiComp<PShowSettleca, PShowSettlecaResult> implements IActionBiCompContextMenuInitializable {

    /**
     * Null unless setContextMenuInit is called; it is passed to the launcher unchanged.
     */
    private Consumer <JInvTable<?>> contextMenuInit;
    
    /**
     * Конструктор действия
     */
    public ActionShowSettleca() {
        super( new IconDescriptorBuilder(FontAwesome.fa_map_signs, "earth").build(),
        		ActionBundle.getString("ActionShowSettleca"), new PShowSettleca());
        
        super.setDefaultHandler(event -> defaultHandler(event));
    }
    
    public ActionShowSettleca(Consumer<PShowSettleca> preCallback) {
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
                
        // doModal is used here rather than modal(true).show(), and the mode comes from
        // actObj.getFormMode().
        new FXFormLauncher(tc, vc, ViewBnkController.class)
        .dialogMode(actObj.getFormMode())
        .dataObject(actObj)
        .contextMenuInit(contextMenuInit)
        .callback(this::launchResult)
        .doModal();
    }


    private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowSettleca> ctrl){

        if (clbPost != null){
            // The result is built from the controller's data object rather than from the
            // controller; with no post-callback the outcome is discarded.
            clbPost.accept(new PShowSettlecaResult(ok, ctrl.getDataObject()));
        }
    }
	
	
}   // class ActionShowSettleca
