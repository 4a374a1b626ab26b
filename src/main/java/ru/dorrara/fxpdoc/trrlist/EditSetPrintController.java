/*
 * Form controller for the print column settings. The data object comes from stored preferences,
 * every JInvCheckBoxString is limited to two states, and OK commits the form and saves the
 * preferences back.
 */
package ru.dorrara.fxpdoc.trrlist;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;

public class EditSetPrintController extends JInvFXFormController<PSetPrint> {

	@Override
	protected PSetPrint configureDataObject() throws Exception {
		return PreferencesWorker.load(getTaskContext(), PSetPrint.class);
	}
	
	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		
		Controls.getControlList(getContentPane(), c -> c instanceof JInvCheckBoxString)
					.forEach(c -> ((JInvCheckBoxString) c).setAllowIndeterminate(false));
	}

	@Override
	protected boolean onOK() {
		getFXEntity().commit();
		try {
			PreferencesWorker.save(getTaskContext(), getDataObject());
		} catch (SQLExpressionException ex) {
			// On a save error the exception is handled, and returning false keeps the form open
			// with the edits still in place.
			handleException(ex);
			return false;
		}
		
		return true;
	}
}
