/*
 * Action that opens ShowAccInfoController as a modal form in VM_INS mode on its PAccInfo action
 * object. When the form returns, it hands the form's data object to the post-callback.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.acc_info.PAccInfo;
import ru.dorrara.fxpdoc.acc_info.ShowAccInfoController;

/**
 * Действие: "Показать информацию о счете"
 * 
 *
 */
public class ActionAccInfo extends ActionBiComp<PAccInfo, PAccInfo> {

	
	/**
	 * Конструктор действия
	 */
	public ActionAccInfo() {
		// Uses the ACC_INFO action type with a fresh PAccInfo, which a pre-callback such as
		// preActionAccInfo fills.
		super(ActionFactory.ActionTypeEnum.ACC_INFO,  new PAccInfo());
		super.setDefaultHandler(this::defaultHandler);
	}
	
	
	/**
	 * Конструктор действия
	 * 
	 * @param preCallback
	 */
	public ActionAccInfo(Consumer<PAccInfo> preCallback) {
		this();
		setActionPreCallback(preCallback);
	}

	/**
	 * Запускает форму отображения информации о счете.
	 * 
	 * @param event
	 */
	private void defaultHandler(Event event) {
		// The form works on actObj itself, passed to it as its data object.
		new FXFormLauncher( tc, vc, ShowAccInfoController.class )
			.dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
			.dataObject(actObj)
			.callback(this::launchResult )
			.modal(true)
			.show();
	}

	
	/**
	 * Callback on result
	 * 
	 * @param ok
	 * @param actBO 
	 */
	private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PAccInfo> actBO) {
		// The post-callback gets the controller's data object whatever status ok holds.
		if(clbPost != null)
			clbPost.accept(actBO.getDataObject());	
	}
	
}
