/*
 * Collects options for handling transit documents of the parent bank view and runs ProcessTransit
 * on the server. The data object comes from saved preferences with fixed defaults. An
 * OperationDateType subform is loaded into DATE_TYPE_PANE. OK commits, saves preferences and sends
 * the data object together with the parent's entity and marker. The result callback reports,
 * optionally prints a report type that depends on the process type, and closes the form.
 */
package ru.dorrara.fxpdoc.settleca;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fxpdoc.control.OperationDateType;
import ru.dorrara.fxpdoc.control.POperationDateType;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.lov.PDocLov;

public class EditProcessTransitController extends JInvFXFormController<PProcessTransit> {
	@FXML private JInvTextField CCAUSECANCEL;
	@FXML private JInvCheckBoxString UNAFFPAYMENT;

	@FXML private StackPane DATE_TYPE_PANE;
	private OperationDateType DATE_TYPE;
	
	private JInvRadioGroup PROCESS_TYPE;

	@Override
	protected PProcessTransit configureDataObject() throws Exception {
		// Saved preferences are reloaded, but the process type, the date type (built from the
		// current date) and UNAFFPAYMENT "0" are reset each time the form opens.
		PProcessTransit p = (PProcessTransit) PreferencesWorker.load(getTaskContext(), PProcessTransit.class);
		p.setPROCESS_TYPE(ProcessTransitTypeEnum.PROCESS);
		p.setDATE_TYPE(new POperationDateType(p.getCurrentDate()));
		p.setUNAFFPAYMENT("0");
		return p;
	}

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		
		getContentPane().lookupAll("JInvCheckBoxString").forEach(n -> ((JInvCheckBoxString)n).setAllowIndeterminate(false));
		
		PROCESS_TYPE = new JInvRadioGroup("PROCESS_TYPE", getContentPane());
		PROCESS_TYPE.valueProperty().addListener(new ProcessTypeListener());

		// The date subform is loaded separately, bound to this form under "DATE_TYPE", and its
		// content region is placed into the FXML pane.
		DATE_TYPE = ControllerUtil.load(OperationDateType.class);
		DATE_TYPE.init(this, "DATE_TYPE");
		DATE_TYPE_PANE.getChildren().add(DATE_TYPE.getContentRegion());
		
		CCAUSECANCEL.setLOV(PDocLov.forBse("-"), false);
		
		Button ok = getStandartButton(ButtonType.OK);
		// Deferred so that focus lands on OK after the form is built.
		Platform.runLater(ok::requestFocus);
	}

	@Override
	public ViewBnkController getParentController() {
		return (ViewBnkController)super.getParentController();
	}

	@Override
	protected boolean onOK() {
		getFXEntity().commit();
		try {
			PreferencesWorker.save(getTaskContext(), getDataObject());
		} catch (SQLExpressionException ex) {
			handleException(ex);
		}
		
		final ParamMap pm = new ParamMap();
		// The data object is sent as a POJO rather than as the FX entity, so values such as
		// DATE_TYPE travel as stored in the object.
		pm.putPojo(getDataObject());
		pm.putEntity(getParentController().getFXEntity());
		pm.put("ID_Marker", getParentController().dsV_XBNK_NEW.getMarkerID());
		
		pm.execLongOps(this, "ProcessTransit", this::onProcessTransitResult);
		// Returning false leaves closing the form to onProcessTransitResult.
		return false;
	}
	
	private long getReportTypeId() {
		switch (getDataObject().getPROCESS_TYPE()) {
		case PROCESS:
			// The checkbox shifts the id by one: PROCESS with UNAFFPAYMENT checked gives 202004 +
			// 1 = 202005, and unchecked gives 202004.
			return 202004 + (UNAFFPAYMENT.isSelected() ? 1 : 0);
		case CONVERT:
			return 202018L;
		case CANCEL:
			return 202016L;
		default:
			throw new IllegalArgumentException(getDataObject().getPROCESS_TYPE().name());
		}
	}
	
	private void onProcessTransitResult(ParamMap pm) {
		int ok = pm.getIntValue("ProcessedDocsCnt");
		
		if (ok > 0) {
			Alerts.info(this, getBundleString("MESSAGE.PROCESSED_DOCS_OK", ok));
		} else {
			Alerts.error(this, getBundleString("MESSAGE.PROCESSED_DOCS_ERROR"));
		}
		
		// Printing needs PRINT_SUCCESS equal to "Y" and at least one processed document. Otherwise
		// the form closes at once.
		if ("Y".equals(pm.get("PRINT_SUCCESS")) && ok > 0) {
			ActionPrint ap = new ActionPrint();
			ap.setActionContext(this);
			ap.getActionObject().setTypeId(getReportTypeId());
			ap.getActionObject().setParam2(new Object[]{pm.get("PrintMarkerID")});
			ap.getActionObject().setSort(getParentController().dsV_XBNK_NEW.getCompletedOrderBy());
			// The print marker is cleared after printing, before the form closes.
			ap.setActionFinallyCallback(() -> {
				KostRepUtil.ClearMrk(getTaskContext(), pm.getLong("PrintMarkerID"));
				closeNow(FormReturnEnum.RET_OK);
			});
			
			ap.handle();
		} else {
			closeNow(FormReturnEnum.RET_OK);
		}
	}

	private class ProcessTypeListener implements ChangeListener<String> {
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			ProcessTransitTypeEnum method = ProcessTransitTypeEnum.valueOf(newValue);
			// Only PROCESS allows editing the date and UNAFFPAYMENT. Only CANCEL allows editing
			// CCAUSECANCEL, and CONVERT locks all three.
			DATE_TYPE.setEditable(method == ProcessTransitTypeEnum.PROCESS);
			UNAFFPAYMENT.setReadOnly(method != ProcessTransitTypeEnum.PROCESS);
			CCAUSECANCEL.setReadOnly(method != ProcessTransitTypeEnum.CANCEL);
		}
	}
}
