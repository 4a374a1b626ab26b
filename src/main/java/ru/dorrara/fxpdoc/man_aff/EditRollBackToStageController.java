/*
 * Dialog that returns documents to a stage chosen in a radio group. init loads saved preferences
 * and builds the group over the content pane. onOK commits, saves preferences and calls the data
 * object's exec. The exec callback, postRollBack, reports the processed count, may print the
 * documents and then closes the dialog.
 */
package ru.dorrara.fxpdoc.man_aff;

import java.util.Objects;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.tc.TaskContext;

public class EditRollBackToStageController extends JInvFXFormController<PRollBackToStage> {

	@FXML
	private JInvCheckBoxString PRINT_SUCCESS;

	private JInvRadioGroup STAGE;

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));

		PreferencesWorker.load((TaskContext) getTaskContext(), getDataObject());

		// Built in code with the name Stage over the content pane rather than injected from FXML.
		STAGE = new JInvRadioGroup("Stage", getContentPane());

		PRINT_SUCCESS.setAllowIndeterminate(false);
	}

	@Override
	protected boolean onOK() {

		getFXEntity().commit();

		try {
			PreferencesWorker.save(getTaskContext(), getDataObject());
		} catch (SQLExpressionException ex) {
			handleException(ex);
			// Unlike the affirm and cancel dialogs, a failed preference save stops here and the
			// form stays open.
			return false;
		}

		PRollBackToStage intf = getDataObject();

		intf.exec(this, p -> postRollBack());

		// False leaves the form open; postRollBack closes it.
		return false;
	}

	/**
	 * Вызывается после выполнения возврата в стадию
	 */
	private void postRollBack() {

		// Для краткости
		PRollBackToStage dataObj = getDataObject();

		Alerts.info(this, getBundleString("MESSAGE.PROC_OK", dataObj.getProcessedDocs()));

		if ("Y".equals(dataObj.getPrintSuccess()) && dataObj.getProcessedDocs() > 0) {

			// Распечатка обработанных документов
			ActionPrint act = new ActionPrint();
			// Passes the parent's view context together with this form's task context, not the
			// parent controller itself.
			act.setActionContext(getParentController().getViewContext(), getTaskContext());
			act.getReportObject().setTypeId(207003);
			act.getReportObject().setParam(new String[] { Objects.toString(dataObj.getPrintMarkerID()) });
			act.getReportObject().setSort(dataObj.getTrnOrderBy());
			// Marks under the printed marker id are erased when printing finishes.
			act.setActionFinallyCallback(() -> PDocUtl.EraseMarks(this, dataObj.getPrintMarkerID()));
			act.handle();
		}

		// RET_OK when anything was processed, RET_CANCEL when the count is zero.
		closeNow(dataObj.getProcessedDocs() > 0 ? AbstractBaseController.FormReturnEnum.RET_OK : AbstractBaseController.FormReturnEnum.RET_CANCEL);
	}
}
