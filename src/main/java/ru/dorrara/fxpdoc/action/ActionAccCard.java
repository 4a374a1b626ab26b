/*
 * Action that opens PAckMain.showAccAck for the account, currency and IDSmr held in its AccountId
 * action object.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fxacc.acc_ack.PAckMain;

/**
 * Действие: "Показать тех информацию по счету"
 * 
 *
 */
public class ActionAccCard extends ActionBiComp<AccountId, AccountId> {

	/**
	 * Constructor
	 */
	public ActionAccCard() {
		super(ActionFactory.ActionTypeEnum.CLIENT_INFO, new AccountId());
		super.setDefaultHandler(this::defaultHandler);
	}

	/**
	 * Constructor
	 * 
	 * @param preCallback
	 */
	public ActionAccCard(Consumer<AccountId> preCallback) {
		// The pre-callback is registered after the base constructor has set the default handler.
		this();
		setActionPreCallback(preCallback);
	}
	
	/**
	 * Процедура - действие по умолчанию
	 * 
	 * @param event
	 */
	private void defaultHandler(Event event) {
		// Arguments are read from actObj when the handler runs. The mode string "view" and the
		// flag true are passed unchanged.
		PAckMain.showAccAck(tc
						, vc
						, ((AccountId)actObj).getAcc()
						, ((AccountId)actObj).getCur()
						, ((AccountId)actObj).getIDSmr()
						, "view"
						, true
				);
	}
	
}
