/*
 * Confirmation dialog for deleting one or several documents, with a reason text. In marked mode
 * the user must retype the number of documents: init keeps the expected count in cnt and clears
 * delCnt whenever it is not 1. onOK commits the form and refuses to close unless the typed count
 * matches. Preferences for the data object are loaded in init and saved on OK. The reason field
 * becomes required on request, and an optional customized procedure can adjust the form last.
 */
package ru.dorrara.fxpdoc.control;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTextArea;

/**
 * Удалить документ(а)
 */
public class EditDeleteArgumentController extends JInvFXFormController<PDeleteArgument> {

	@FXML
	private JInvTextArea DEL_ARG;
	@FXML
	private Pane HEADER_PANE;
	@FXML
	public VBox ROOT;

	/**
	 * Expected document count; stays 1 in single mode and for a marked set of one.
	 */
	private long cnt = 1;
	private AlertHeaderController header;

	public AlertHeaderController getHeader() {
		return header;
	}

	@Override
	protected void init() throws Exception {

		setName(String.format("%s#DEL_ARG", getDataObject().getFORM_NAME()));
		setTitle(getBundleString("EDIT.TITLE"));

		header = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, HEADER_PANE);
		if (getDataObject().getDelMode() == PDeleteArgument.DeleteModeEnum.MARKED) {
			cnt = getDataObject().getDelCnt();
			header.setText(getBundleString("EDIT.HEADER_MARKED", cnt));
		} else {
			getDataObject().setDelCnt(1L);
			header.setText(getBundleString("EDIT.HEADER_SINGLE"));
		}

		// Example: 5 marked documents clears delCnt, so the user must type 5. A count of 1 stays
		// prefilled, and focus goes straight to the reason.
		if (cnt != 1) {
			getDataObject().setDelCnt(null);
		} else {
			DEL_ARG.requestFocus();
		}

		PreferencesWorker.load(getTaskContext(), getDataObject());

		if (getDataObject().isDelArgumentRequired()) {
			getValidMan().addRequiredControl(DEL_ARG);
		}

		// Runs last, so the customizer can override anything set above, including the required
		// rule.
		if (getDataObject().getCustomizedProcedure() != null) {
			getDataObject().getCustomizedProcedure().accept(this);
		}
	}

	@Override
	protected boolean onOK() {

		// Commit first, so getDelCnt returns what the user typed rather than the initial value.
		getFXEntity().commit();

		// Example: cnt 5 with a typed 4, or with an empty field (null), fails the equals check;
		// the error is shown and the dialog stays open.
		if (!Long.valueOf(cnt).equals(getDataObject().getDelCnt())) {
			Alerts.error(this, getBundleString("MESSAGE.WRONG_CNT_DOC"));
			return false;
		}

		try {
			PreferencesWorker.save(getTaskContext(), getDataObject());
		} catch (SQLExpressionException ex) {
			handleException(ex);
		}

		return true;
	}

}
