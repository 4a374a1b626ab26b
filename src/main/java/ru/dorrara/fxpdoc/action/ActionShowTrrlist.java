/*
 * Shows the list form ViewVXtrrController modally for the action's PShowTrrlist object, using that
 * object's form mode as the dialog mode. A context-menu initializer set through setContextMenuInit
 * is forwarded to the form's table. When the form closes, the post callback gets a
 * PShowTrrlistResult holding the return code and controller.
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
import ru.dorrara.fxpdoc.trrlist.PShowTrrlist;
import ru.dorrara.fxpdoc.trrlist.PShowTrrlistResult;
import ru.dorrara.fxpdoc.trrlist.ViewVXtrrController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие по отображению списка параметров<br>
 *
 */
public class ActionShowTrrlist extends ActionBiComp<PShowTrrlist, PShowTrrlistResult>
	implements IActionBiCompContextMenuInitializable {


    /**
     * Stored only to be forwarded to the form launcher; stays null if no initializer was set
     * before the handler runs.
     */
    private Consumer<JInvTable<?>> contextMenuInit;

	/**
	 * Конструктор экшн
	 */
	public ActionShowTrrlist()	{
		super(	new IconDescriptorBuilder(FontAwesome.fa_clock_o, "plong").build(), 
				ActionBundle.getString("ActionShowTrrlist"),
				new PShowTrrlist() );

        super.setDefaultHandler (evt -> defaultHandler(evt));
	}
    public ActionShowTrrlist( Consumer<PShowTrrlist> preCallback) {
        this();
        setActionPreCallback(preCallback);

    }

    @Override public void setContextMenuInit(Consumer<JInvTable<?>> contextMenuInit) {
        this.contextMenuInit = contextMenuInit;
    }
    
	private void defaultHandler(Event evt) {
		new FXFormLauncher (tc, vc, ViewVXtrrController.class)
				.dialogMode (actObj.getFormMode())
				.dataObject (actObj)
                .contextMenuInit (contextMenuInit)
				.callback(this::launchResult)
				.modal(true)
				.show();
	}
    
	/**
	 * No check on the return code here: the post callback fires on cancel too and must inspect the
	 * result.
	 */
	private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowTrrlist> ctrl) {
        if (clbPost != null) {
        	clbPost.accept(new PShowTrrlistResult(ok, ctrl));
        }
	}

}
