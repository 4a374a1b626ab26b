/*
 * Dialog that runs PDOC_PROCESSING.Cancel_MarkedSend over marked documents. init loads saved
 * preferences, then sets the cancel date from the current date and binds a date-type control to
 * it. onOK commits, saves preferences and starts the procedure as a long operation with the data
 * object's fields. Its completion handler reads results back, reports the count, may print and
 * closes.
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

public class EditCancelSendController extends JInvFXFormController<PCancelSend> {

	@FXML
	private Pane paneDateType;

	@FXML
	private JInvCheckBoxString KILL_COMMS;

	@FXML
	private JInvCheckBoxString PRINT_SUCCESS;

	@Override
	protected void init() throws Exception {
		super.init();

		PreferencesWorker.load((TaskContext) getTaskContext(), getDataObject());

		setTitle(getBundleString("EDIT.TITLE"));

		// Runs after the preference load, so a saved cancel date never survives; it always starts
		// from the current date.
		getDataObject().setCancelDate(new POperationDateType(getDataObject().getCurrentDate()));

		OperationDateType dt = (OperationDateType) OperationDateType.create(OperationDateType.class, paneDateType);
		dt.init(this, "CancelDate");

		// Both check boxes allow only two states.
		KILL_COMMS.setAllowIndeterminate(false);
		PRINT_SUCCESS.setAllowIndeterminate(false);
	}

	@Override
	protected boolean onOK() {

		getFXEntity().commit();

		PCancelSend dataObj = getDataObject();

		try {
			PreferencesWorker.save(getTaskContext(), dataObj);
		} catch (SQLExpressionException ex) {
			// The error is shown, yet the procedure below still runs.
			handleException(ex);
		}

		ParamMap pm = new ParamMap();
		pm.putPojo(dataObj);
		pm.execLongOps(this, "PDOC_PROCESSING.Cancel_MarkedSend", this::onLongOpsComplete);

		// False leaves the dialog open until the long operation ends.
		return false;
	}

	private void onLongOpsComplete(ParamMap pm) {

		PCancelSend dataObj = getDataObject();

		// The processed count, marker id and sort order used below come from these returned
		// values.
		pm.getPojo(dataObj);

		Alerts.info(EditCancelSendController.this, getBundleString("MESSAGE.PROC_OK", dataObj.getProcessedDocs()));

		if ("Y".equals(dataObj.getPrintSuccess()) && dataObj.getProcessedDocs() > 0) {

			// Распечатка отмененных документов
			ActionPrint act = new ActionPrint();
			act.setActionContext(getParentController());
			act.getReportObject().setTypeId(207004);
			act.getReportObject().setParam(new String[] { Objects.toString(dataObj.getPrintMarkerID()) });
			act.getReportObject().setSort(dataObj.getTrnOrderBy());
			// Erases the marks under the printed marker id once printing ends.
			act.setActionFinallyCallback(() -> PDocUtl.EraseMarks(this, dataObj.getPrintMarkerID()));
			act.handle();
		}

		// For example, 3 processed documents closes with RET_OK; 0 closes with RET_CANCEL.
		closeNow(dataObj.getProcessedDocs() > 0 ? AbstractBaseController.FormReturnEnum.RET_OK : AbstractBaseController.FormReturnEnum.RET_CANCEL);
	}
}
