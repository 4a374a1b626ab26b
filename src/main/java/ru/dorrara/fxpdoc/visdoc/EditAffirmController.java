/*
 * Runs the Affirm long operation on a PAffirm object and then chains follow-up steps. init loads
 * saved preferences into the object, makes the checkboxes two-state and attaches an operation-date
 * selector. onOK commits the form, sends the object to the long operation as a ParamMap and keeps
 * the form open. When the operation returns, onLongOpsComplete reads the results back, reports the
 * processed count and starts a RelayRunner chain: signing, success printing and erasing print
 * marks run only if documents were processed, and the form is closed last. Every step except
 * ExitForm calls runNext when its action finishes, so the steps run one after another.
 */
package ru.dorrara.fxpdoc.visdoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fxpdoc.action.ActionSignTrn;
import ru.dorrara.fxpdoc.control.OperationDateType;
import ru.dorrara.fxpdoc.control.POperationDateType;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.tc.TaskContext;

public class EditAffirmController extends JInvFXFormController<PAffirm> {
	
	@FXML
	JInvCheckBoxString SET_SIGN;
	@FXML
	JInvCheckBoxString PRINT_SUCCESS;
	@FXML
	Pane paneDateType;

	@Override
	protected void init() throws Exception {
		super.init();
		// Load preferences
		PreferencesWorker.load((TaskContext) getTaskContext(), getDataObject());
		setTitle(getBundleString("EDIT.TITLE"));
		// флажки без неопределённого состояния
		SET_SIGN.setAllowIndeterminate(false);
		PRINT_SUCCESS.setAllowIndeterminate(false);
		// This runs after preferences are loaded, so the date type always starts from the object's
		// current date.
		getDataObject().setDateType(new POperationDateType(getDataObject().getCurrentDate()));
		OperationDateType dt = (OperationDateType) OperationDateType.create(OperationDateType.class, paneDateType);
		dt.init(this, "DateType");
	}

	@Override
	protected boolean onOK() {
		getFXEntity().commit();
		// Формируем ParamMap
		ParamMap pm = new ParamMap();
		pm.putPojo(getDataObject());
		pm.execLongOps(this, "Affirm", this::onLongOpsComplete);
		// отвечаем что еще не завершили работу
		return false;
	}
	
	private void onLongOpsComplete(ParamMap pm) {
		PAffirm dataObj = getDataObject();

		// Copies the operation's output, including ProcessedDocs, back into the same data object.
		pm.getPojo(dataObj);
		Alerts.info(this, getBundleString("MESSAGE.PROC_OK", dataObj.getProcessedDocs()));

		List<RelayRunner<EditAffirmController>> act = new ArrayList<>();
		if (dataObj.getProcessedDocs() > 0) {
			if ("Y".equals(dataObj.getSetSign()))
				act.add(new SetSign());
			if ("Y".equals(dataObj.getPrintSuccess()))
				act.add(new PrintSuccess());
			if (getDataObject().getPrintMarkerID() != null)
				act.add(new ErasePrintMarks());
		}
		act.add(new ExitForm());
		// Steps run in list order. With 3 processed docs, both flags set to Y and a print marker,
		// the order is SetSign, PrintSuccess, ErasePrintMarks, ExitForm; with 0 processed docs
		// only ExitForm runs.
		RelayRunner.start(this, act);
	}

	private class SetSign extends RelayRunner<EditAffirmController>{
		@Override
		public void run() {
			// Выполняем действие
			ActionSignTrn act = new ActionSignTrn();
			act.setActionContext(getController());
			act.getActionObject().setMarkerId(getDataObject().getPrintMarkerID());
			act.getActionObject().setSelectText(
					ActionSignTrn.getSelectText(getTaskContext(), getDataObject().getPrintMarkerID()));
			act.setActionPostCallback(rc -> runNext());
			act.handle();
		}
	}

	private class PrintSuccess extends RelayRunner<EditAffirmController> {
		@Override
		public void run() {
			PAffirm dataObj = getDataObject();
			// Выполняем действие
			ActionPrint act = new ActionPrint();
			act.setActionContext(getController());
			act.getReportObject().setTypeId(211002);
			act.getReportObject().setParam(new String[]{Objects.toString(dataObj.getPrintMarkerID())});
			act.getReportObject().setSort(dataObj.getTrnOrderBy());
			act.setActionFinallyCallback(() -> runNext());
			act.handle();
		}
	}
	
	private class ErasePrintMarks extends RelayRunner<EditAffirmController> {
		@Override
		public void run() {
			PDocUtl.EraseMarks(getController(), getDataObject().getPrintMarkerID(), () -> runNext());
		}
	}

	private class ExitForm extends RelayRunner<EditAffirmController> {
		@Override
		public void run() {
			// Returns RET_OK only if at least one document was processed; otherwise it returns
			// RET_CANCEL.
			closeNow(getDataObject().getProcessedDocs() > 0 ? AbstractBaseController.FormReturnEnum.RET_OK : AbstractBaseController.FormReturnEnum.RET_CANCEL);
		}
	}
}
