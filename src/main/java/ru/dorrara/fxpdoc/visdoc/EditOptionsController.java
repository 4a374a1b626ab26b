/*
 * Edits the HIDE_CHECKEDDOC option of POptions with a two-state checkbox. On OK it commits the
 * form into the object and saves the object through PreferencesWorker. A failed save is passed to
 * handleException and keeps the form open by returning false.
 */
package ru.dorrara.fxpdoc.visdoc;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;

public class EditOptionsController extends JInvFXFormController<POptions>{

	@FXML
	JInvCheckBoxString HIDE_CHECKEDDOC; 
	
	@Override
	protected void init() throws Exception {
		super.init();
		setTitle(getBundleString("EDIT.TITLE"));
		// флажок без неопределённого состояния
		HIDE_CHECKEDDOC.setAllowIndeterminate(false);
	}

	@Override
	protected boolean onOK() {
		getFXEntity().commit();
		// Сохраняем настройки
		try {
			PreferencesWorker.save(getTaskContext(), getDataObject());
			return true;
		} catch (SQLExpressionException ex) {
			handleException(ex);
			return false;
		}
	}
	
}
