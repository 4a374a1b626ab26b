/*
 * Collects options for processing the parent bank view's documents and runs ProcessLoro on the
 * server as a long operation. configureDataObject loads the last saved preferences and forces the
 * method to AUTO. init wires the method radio group and the two account lookup lists. OK commits,
 * saves preferences and starts the operation. onProcessLoroResult reports the document count,
 * optionally prints a fixed report type, and closes the form.
 */
package ru.dorrara.fxpdoc.settleca;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.lov.PDocLov;

public class EditProcessLoroController extends JInvFXFormController<PProcessLoro> {
	@FXML private JInvTextFieldAccountNum CSPECIALACCUNAFF;
	@FXML private JInvTextFieldAccountNum CSPECIALACCUNEXPCREDIT;
	@FXML private JInvTextField CCAUSE904;
	
	private JInvRadioGroup METHOD;

	@Override
	protected PProcessLoro configureDataObject() throws Exception {
		// Saved preferences restore the previous inputs, but the method always starts as AUTO
		// whatever was stored.
		PProcessLoro p = (PProcessLoro) PreferencesWorker.load(getTaskContext(), PProcessLoro.class);
		p.setMETHOD(ProcessLoroMethodEnum.AUTO);
		return p;
	}

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		
		// Turns off the indeterminate third state on every JInvCheckBoxString in the pane.
		getContentPane().lookupAll("JInvCheckBoxString").forEach(n -> ((JInvCheckBoxString)n).setAllowIndeterminate(false));
		
		METHOD = new JInvRadioGroup("METHOD", getContentPane());
		METHOD.valueProperty().addListener(new MethodListener());
		
		ParamMap ep = new ParamMap();
		ep.putEntity(getParentController().getFXEntity());
		
		// The predicate is left open so that each lookup list can append its own flag and the
		// closing parenthesis. :CORACC and :CORCUR are filled from ep, which holds the parent's
		// entity.
		String wh = "(cAccAcc, cAccCur) IN (SELECT cSpecialAcc, cSpecialCur FROM CPM_SPECIAL_ACC WHERE cCorAcc = :CORACC AND cCorCur = :CORCUR AND ";
		GetAccLov lovUnAff = new GetAccLov(GetAccLov.VIEW_ACCESS, null, null);
		lovUnAff.setWherePredicat(wh + "cUnAff = '1')");
		lovUnAff.setParameters(ep);
		CSPECIALACCUNAFF.setLOV(lovUnAff);
		// Choosing an account also writes its currency into CSPECIALCURUNAFF.
		lovUnAff.bindProperty(getFXEntity().getProperty("CSPECIALCURUNAFF"), acc -> ((PVAccOnline)acc).getCACCCUR());
		
		GetAccLov lovUnExpCredit = new GetAccLov(GetAccLov.VIEW_ACCESS, null, null);
		lovUnExpCredit.setWherePredicat(wh + "cUnExpCredit = '1')");
		lovUnExpCredit.setParameters(ep);
		CSPECIALACCUNEXPCREDIT.setLOV(lovUnExpCredit);
		lovUnExpCredit.bindProperty(getFXEntity().getProperty("CSPECIALCURUNEXPCREDIT"), acc -> ((PVAccOnline)acc).getCACCCUR());
		
		CCAUSE904.setLOV(PDocLov.forBse("9"), false);
		
		Button ok = getStandartButton(ButtonType.OK);
		// Focus is requested after init returns, so it lands on OK once the form is built.
		Platform.runLater(ok::requestFocus);
	}

	@Override
	public ViewBnkController getParentController() {
		return (ViewBnkController)super.getParentController();
	}

	@Override
	protected boolean onOK() {
		// Committing first puts the edited values into the data object before it is saved and
		// sent.
		getFXEntity().commit();
		try {
			PreferencesWorker.save(getTaskContext(), getDataObject());
		} catch (SQLExpressionException ex) {
			handleException(ex);
		}
		
		final ParamMap pm = new ParamMap();
		pm.putEntity(getFXEntity());
		pm.putEntity(getParentController().getFXEntity());
		pm.put("ID_Marker", getParentController().dsV_XBNK_NEW.getMarkerID());
		
		pm.execLongOps(this, "ProcessLoro", this::onProcessLoroResult);
		// Returning false leaves closing the form to onProcessLoroResult, which runs after the
		// server operation.
		return false;
	}

	private void onProcessLoroResult(ParamMap pm) {
		int ok = pm.getIntValue("ProcessedDocsCnt");
		
		// A positive count is shown as information; zero is shown as an error.
		if (ok > 0) {
			Alerts.info(this, getBundleString("MESSAGE.PROCESSED_DOCS_OK", ok));
		} else {
			Alerts.error(this, getBundleString("MESSAGE.PROCESSED_DOCS_ERROR"));
		}
		
		// Printing needs both PRINT_SUCCESS equal to "Y" and at least one processed document.
		if ("Y".equals(pm.get("PRINT_SUCCESS")) && ok > 0) {
			ActionPrint ap = new ActionPrint();
			ap.setActionContext(this);
			// The report type is fixed here, unlike the method-dependent choice in the credit
			// form.
			ap.getActionObject().setTypeId(202018L);
			ap.getActionObject().setParam2(new Object[]{pm.get("PrintMarkerID")});
			ap.getActionObject().setSort(getParentController().dsV_XBNK_NEW.getCompletedOrderBy());
			// After printing, the print marker is cleared before the form closes.
			ap.setActionFinallyCallback(() -> {
				KostRepUtil.ClearMrk(getTaskContext(), pm.getLong("PrintMarkerID"));
				closeNow(FormReturnEnum.RET_OK);
			});
			
			ap.handle();
		} else {
			closeNow(FormReturnEnum.RET_OK);
		}
	}

	private class MethodListener implements ChangeListener<String> {
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			ProcessLoroMethodEnum method = ProcessLoroMethodEnum.valueOf(newValue);
			// UAA unlocks only CSPECIALACCUNAFF, and UEA unlocks CSPECIALACCUNEXPCREDIT and
			// CCAUSE904. AUTO and any other value lock all three fields.
			CSPECIALACCUNAFF.setReadOnly(method != ProcessLoroMethodEnum.UAA);
			CSPECIALACCUNEXPCREDIT.setReadOnly(method != ProcessLoroMethodEnum.UEA);
			CCAUSE904.setReadOnly(method != ProcessLoroMethodEnum.UEA);
		}
	}
}
