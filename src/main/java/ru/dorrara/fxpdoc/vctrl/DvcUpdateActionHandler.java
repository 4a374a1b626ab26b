/*
 * Puts permission 2027 in front of the transaction-update action. On the first event it loads
 * POptions for the task context. On every event it checks that action 2027 is allowed, showing the
 * bundle's error text if it is not. Only then does it delegate to a TrnUpdateActionHandler, which
 * is built once with the view controller's PostEditRefresh. The options and the handler are cached
 * in fields and reused by later events.
 */
package ru.dorrara.fxpdoc.vctrl;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.pref.OdbActionBundle;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.operlist.TrnUpdateActionHandler;

class DvcUpdateActionHandler implements EventHandler<ActionEvent> {

	private POptions opt;
	private TrnUpdateActionHandler handler;

	@Override
	public void handle(ActionEvent event) {
		// Only JInvEvent instances are expected here; the cast rejects any other ActionEvent.
		handleInv((JInvEvent<?>) event);
	}

	private void handleInv(JInvEvent<?> event) {
		if (opt == null)
			initOptions(event);
		// The permission is checked on every event, before the handler exists, so a denied user
		// never causes the handler to be built.
		if (!checkOptions(event))
			return;
		if (handler == null)
			initHandler(event);
		handler.handle(event);
	}

	private void initOptions(JInvEvent<?> event) {
		AbstractBaseController<?> ctrl = Controls.getControllerFromControl(event.getControl());
		try {
			opt = (POptions) PreferencesWorker.load(ctrl.getTaskContext(), POptions.class);
		} catch (IllegalAccessException | InstantiationException | SQLExpressionException ex) {
			ctrl.handleException(ex);
		}
	}

	private boolean checkOptions(JInvEvent<?> event) {
		if (opt.isAction(2027)) return true;
		AbstractBaseController<?> ctrl = Controls.getControllerFromControl(event.getControl());
		Alerts.error(ctrl, opt.getActionError(ctrl.getTaskContext(), 2027));
		return false;
	}

	private void initHandler(JInvEvent<?> event) {
		// The event's control must belong to a ViewDvcController, because PostEditRefresh is
		// created as its inner class.
		ViewDvcController ctrl = (ViewDvcController) Controls.getControllerFromControl(event.getControl());
		handler = new TrnUpdateActionHandler(ctrl.new PostEditRefresh());
	}

	public static class POptions extends OdbActionBundle {
		@Override
		public int[] getActionList() {
			// Action 2027 is the only code this bundle lists, and it is the code checked above.
			return new int[] { 2027 };
		}
	}

}
