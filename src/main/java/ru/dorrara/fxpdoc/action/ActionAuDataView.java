/*
 * Action that opens ViewAuActionController modally on its PAuDataView action object. Once the form
 * closes, it passes the controller's data object to the post-callback. An Alt+A hot key can be
 * attached on request.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ResultForm;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.auview.ViewAuActionController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Действие: просмотр данных AuDataView
 * <p>
 * 
 *
 */
public class ActionAuDataView extends ActionBiComp<PAuDataView,PAuDataView> {

	public ActionAuDataView() {
		super(new IconDescriptorBuilder(FontAwesome.fa_user_secret,"info1").build()
			, ActionBundle.getString("ActionAuDataView")
			, new PAuDataView());

		super.setDefaultHandler( ev -> defaultHandler(ev) );
	}

	
	public ActionAuDataView(Consumer<PAuDataView> pre) {
		this();
		
		setActionPreCallback(pre);
	}

	
	
	private void defaultHandler(Event ev) {
		
		// Uses closeCallback, which receives a ResultForm rather than a return status and a
		// controller.
		new FXFormLauncher(tc, vc, ViewAuActionController.class)
				.dataObject(actObj)
				.closeCallback(this::launchResult)
				.modal(true)
				.show();
	}

	
	private void launchResult(ResultForm<PAuDataView> result) {
		if(clbPost != null)
			clbPost.accept(result.getController().getDataObject());		
	}
	
	/**
	 * Not called by the constructors, so the Alt+A binding applies only after a caller invokes it.
	 */
	public void setDefaultHotKey() {
		setHotKey(KeyCode.A, KeyCombination.ALT_DOWN);	
	}
}
