/*
 * Opens ViewTrmController as a modal form on the action's PShowTrmlist object, taking the dialog
 * mode from that object's form mode. An optional context-menu initializer for the form's table is
 * passed through to the launcher. On close, the return code and controller are wrapped in
 * PShowTrmlistResult for the post callback.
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
import ru.dorrara.fxpdoc.trmlist.PShowTrmlist;
import ru.dorrara.fxpdoc.trmlist.PShowTrmlistResult;
import ru.dorrara.fxpdoc.trmlist.ViewTrmController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие по отображению списка, прилагаемого к поручению<br>
 *
 */
public class ActionShowTrmlist extends ActionBiComp<PShowTrmlist, PShowTrmlistResult> 
implements IActionBiCompContextMenuInitializable	{


    /**
     * Null until setContextMenuInit is called, and handed to the launcher as is, so it must be set
     * before the action runs to take effect.
     */
    private Consumer<JInvTable<?>> contextMenuInit;

    /**
	 * Конструктор экшн
	 */
	public ActionShowTrmlist()	{
		super(	new IconDescriptorBuilder(FontAwesome.fa_shopping_cart, "trmlist").build(), 
				ActionBundle.getString("ActionShowTrmlist"),
				new PShowTrmlist() );

        super.setDefaultHandler (evt -> defaultHandler(evt));
	}
    public ActionShowTrmlist( Consumer<PShowTrmlist> preCallback) {
        this();
        setActionPreCallback(preCallback);

    }

    @Override public void setContextMenuInit(Consumer<JInvTable<?>> contextMenuInit) {
        this.contextMenuInit = contextMenuInit;
    }
    

    private void defaultHandler(Event evt) {
		new FXFormLauncher (tc, vc, ViewTrmController.class)
		.dialogMode (actObj.getFormMode())
		.dataObject (actObj)
        .contextMenuInit(contextMenuInit)
		.callback(this::launchResult)
		.modal(true)
		.show();
	}
    
	/**
	 * Runs for both OK and cancel; callers read the return code from the result to tell them
	 * apart.
	 */
	private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowTrmlist> ctrl) {
        if (clbPost != null) {
        	clbPost.accept(new PShowTrmlistResult(ok, ctrl));
        }
	}

}
