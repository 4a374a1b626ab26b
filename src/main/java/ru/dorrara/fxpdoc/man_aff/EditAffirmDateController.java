/*
 * Dialog that runs PARSE_CORACC.Affirm_Marked_Sent_Doc over marked documents. init restores saved
 * preferences, then sets the affirm date from the current date and binds a date-type control to
 * it. onOK commits, saves preferences and starts the procedure as a long operation.
 * onLongOpsComplete reads the results back, shows the count, may print and then closes the dialog.
 */
package ru.dorrara.fxpdoc.man_aff;

import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fxpdoc.control.OperationDateType;
import ru.dorrara.fxpdoc.control.POperationDateType;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.tc.TaskContext;

public class EditAffirmDateController extends JInvFXFormController<PAffirmDate> {

	@FXML
	private Pane paneDateType;

	@FXML
	private JInvCheckBoxString IGNORE_RED_BALANCE;

	@FXML
	private JInvCheckBoxString PRINT_SUCCESS;

	@Override
	protected void init() throws Exception {
		super.init();

		PreferencesWorker.load((TaskContext) getTaskContext(), getDataObject());

		setTitle(getBundleString("EDIT.TITLE"));

		// Set after preferences are loaded, so the date always starts from the current date rather
		// than any saved one.
		getDataObject().setAffirmDate(new POperationDateType(getDataObject().getCurrentDate()));

		OperationDateType dt = (OperationDateType) OperationDateType.create(OperationDateType.class, paneDateType);
		dt.init(this, "AffirmDate");

		// Turning off the indeterminate state leaves only checked or unchecked.
		IGNORE_RED_BALANCE.setAllowIndeterminate(false);
		PRINT_SUCCESS.setAllowIndeterminate(false);
	}

	@Override
	protected boolean onOK() {

		getFXEntity().commit();

		PAffirmDate dataObj = getDataObject();

		try {
			PreferencesWorker.save(getTaskContext(), dataObj);
		} catch (SQLExpressionException ex) {
			// A failed preference save is reported but does not stop the operation.
			handleException(ex);
		}

		ParamMap pm = new ParamMap();
		pm.putPojo(dataObj);
		pm.execLongOps(this, "PARSE_CORACC.Affirm_Marked_Sent_Doc", this::onLongOpsComplete);

		// False keeps the form open; onLongOpsComplete closes it once the operation finishes.
		return false;
	}

	private void onLongOpsComplete(ParamMap pm) {

		PAffirmDate dataObj = getDataObject();

		// Output values such as the processed count and marker id are copied back into the data
		// object.
		pm.getPojo(dataObj);

		Alerts.info(this, getBundleString("MESSAGE.PROC_OK", dataObj.getProcessedDocs()));

		if ("Y".equals(dataObj.getPrintSuccess()) && dataObj.getProcessedDocs() > 0) {

			// Распечатка подтвержденных документов
			ActionPrint act = new ActionPrint();
			act.setActionContext(getParentController());
			act.getReportObject().setTypeId(207002);
			act.getReportObject().setParam(new String[] { Objects.toString(dataObj.getPrintMarkerID()) });
			act.getReportObject().setSort(dataObj.getTrnOrderBy());
			// Marks under this marker id are erased when the print action finishes.
			act.setActionFinallyCallback(() -> PDocUtl.EraseMarks(this, dataObj.getPrintMarkerID()));
			act.handle();
		}

		// Zero processed documents gives RET_CANCEL; one or more gives RET_OK.
		closeNow(dataObj.getProcessedDocs() > 0 ? AbstractBaseController.FormReturnEnum.RET_OK : AbstractBaseController.FormReturnEnum.RET_CANCEL);
	}
}
