/*
 * Opens the operations view over a PShowOperlist parameter object, either plainly or preset as one
 * of two filtered lists. The private constructor passes an action type and a new parameter object
 * to the parent and installs defaultHandler. The static factories pick the type and attach a
 * pre-callback that writes a WHERE fragment and flags into the parameter object. The handler shows
 * ViewTrnController modally in the mode that object reports, and launchResult reports the close to
 * an optional post-callback.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.IActionBiCompContextMenuInitializable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlistResult;
import ru.dorrara.fxpdoc.operlist.ViewTrnController;

/**
 * Просмотр операций
 *
 */
public class ActionShowOperlist extends ActionBiComp<PShowOperlist, PShowOperlistResult> implements IActionBiCompContextMenuInitializable {

    private Consumer <JInvTable<?>> contextMenuInit;
    
    /**
     * Конструктор действия
     */
    private ActionShowOperlist(ActionFactory.ActionTypeEnum actionType) {
        // Only the action type and a fresh parameter object go to the parent; no icon or label is
        // built here.
        super( actionType, new PShowOperlist());
        
        super.setDefaultHandler(event -> defaultHandler(event));
    }
    
    public ActionShowOperlist() {
    	// A plain instance uses the BOOK_PEN type with no filter callback, so the parameter object
    	// keeps its own defaults.
    	this(ActionFactory.ActionTypeEnum.BOOK_PEN);
    }    

    public ActionShowOperlist(Consumer<PShowOperlist> preCallback) {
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
                
        new FXFormLauncher(tc, vc, ViewTrnController.class)
        .dialogMode(actObj.getFormMode())
        .dataObject(actObj)
        .contextMenuInit(contextMenuInit)
        .callback(this::launchResult)
        .modal(true)
        .show();
    }


    private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowOperlist> ctrl){

        if (clbPost != null){
            clbPost.accept(new PShowOperlistResult(ok, ctrl));
        }
    }
    
    
    /** Действие только для "Книги учета операций" */
    private void openOperList(PShowOperlist param){
    	// Keeps operations created after the dsmrlastday value read from smr whose dTrnTran is
    	// either null or not earlier than their creation date; restrictWhere and partCurrentOnly
    	// are both switched on.
    	param.setWhere("dTRNcreate > (select dsmrlastday from smr) AND (dTrnTran IS NULL OR dTrnCreate <= dTrnTran)");
    	param.setRestrictWhere(true);
    	param.setPartCurrentOnly(true);
    }

    /** Действие только для "Мои операции" */
    private void openOperListUser(PShowOperlist param){
    	// Same date condition as openOperList plus cTRNidopen = USER, which limits rows to those
    	// opened by the current database user; unlike openOperList, restrictWhere is left as it
    	// is.
    	param.setWhere("dTRNcreate > (select dsmrlastday from smr) AND (dTrnTran IS NULL OR dTRNcreate <= dTrnTran) AND cTRNidopen = USER");
    	param.setPartCurrentOnly(true);
    }

    /** Книга учета операций */
    public static ActionShowOperlist OpenOperList(){
        ActionShowOperlist act = new ActionShowOperlist(ActionFactory.ActionTypeEnum.BOOK_PEN);
        // The method reference binds to this new instance, so each factory call gets its own
        // filter callback.
        act.setActionPreCallback(act::openOperList); // openOperList(PShowOperlist)
        return act;
    }

    /** Мои операции */
    public static ActionShowOperlist OpenOperListUser(){
        // The OP_USER type sets this entry apart from the operations book, which uses BOOK_PEN.
        ActionShowOperlist act = new ActionShowOperlist(ActionFactory.ActionTypeEnum.OP_USER);
        act.setActionPreCallback(act::openOperListUser); // openOperListUser(PShowOperlist)
        return act;
    }
	
	
}   // class ActionShowOperlist
