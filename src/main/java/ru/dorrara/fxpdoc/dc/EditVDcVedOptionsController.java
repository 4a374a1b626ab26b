/*
 * Edits the statement view options. SHOW_PAID is limited to two states, and OK commits the form
 * and saves the options through PreferencesWorker; on an SQL error onOK reports it through
 * handleException and returns false.
 */
package ru.dorrara.fxpdoc.dc;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;

public class EditVDcVedOptionsController extends JInvFXFormController<PVDcVedOptions> {

	@FXML
	JInvCheckBoxString SHOW_PAID;

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		SHOW_PAID.setAllowIndeterminate(false);
	}

	@Override
	protected boolean onOK() {
		getFXEntity().commit();

		try {
			PreferencesWorker.save(getTaskContext(), getDataObject());
			return true;
		}
		catch (SQLExpressionException ex) {
			handleException(ex);
			return false;
		}
	}
}
