/*
 * Collects options for processing credits and runs that processing on the server as a long
 * operation for the parent bank view. configureDataObject calls RefreshCreditMethods, which
 * supplies the starting values and the list of enabled methods. init wires the method radio group
 * and the lookup lists, and afterInit uses the enabled list to lock some methods. OK commits the
 * form, saves it as preferences and starts ProcessCredit. onProcessCreditResult then reports the
 * document count, prints if asked, and closes the form.
 */
package ru.dorrara.fxpdoc.settleca;

import java.util.List;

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
import ru.dorrara.fx.form.controls.JInvRadioButton;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.lov.PDocLov;
import ru.dorrara.fxufebs.lov.AbstractUfCodeLov;
import ru.dorrara.fxufebs.lov.UfCode$EDDefineRequestCodeLov;
import ru.dorrara.utils.U;

public class EditProcessCreditController extends JInvFXFormController<PProcessCredit> {
	@FXML private JInvTextFieldAccountNum CSPECIALACCUNAFF;
	@FXML private JInvTextFieldAccountNum CSPECIALACCUNEXPCREDIT;
	@FXML private JInvTextField CCAUSE904;
	@FXML private JInvTextField CREQUESTCODE;
	@FXML private JInvTextField CCAUSECANCEL;
	
	private JInvRadioGroup METHOD;
	
	/**
	 * Method codes taken from the EnabledMethod result of RefreshCreditMethods and read in
	 * afterInit. When this is null or empty, every method toggle keeps the state it was built
	 * with.
	 */
	private List<String> enabled;
	
	@Override
	protected PProcessCredit configureDataObject() throws Exception {
		ParamMap pm = new ParamMap();
		pm.putEntity(getParentController().getFXEntity());
		// The server operation takes the parent entity as input and fills pm with the form's
		// starting values plus the EnabledMethod list.
		pm.exec(this, "RefreshCreditMethods");
		PProcessCredit p = (PProcessCredit) pm.getPojo(PProcessCredit.class);
		enabled = pm.getList("EnabledMethod");
		return p;
	}

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		
		// Turns off the indeterminate third state on every JInvCheckBoxString in the pane, so each
		// box is only checked or unchecked.
		getContentPane().lookupAll("JInvCheckBoxString").forEach(n -> ((JInvCheckBoxString)n).setAllowIndeterminate(false));
		
		METHOD = new JInvRadioGroup("METHOD", getContentPane());
		// The listener sets which inputs are editable each time the chosen method changes.
		METHOD.valueProperty().addListener(new MethodListener());
		
		ParamMap ep = new ParamMap();
		ep.putEntity(getParentController().getFXEntity());
		
		// The predicate is left open. Each account list appends its own flag test and the closing
		// parenthesis, so both lists share the CORACC/CORCUR filter, whose values come from ep.
		String wh = "(cAccAcc, cAccCur) IN (SELECT cSpecialAcc, cSpecialCur FROM CPM_SPECIAL_ACC WHERE cCorAcc = :CORACC AND cCorCur = :CORCUR AND ";
		GetAccLov lovUnAff = new GetAccLov(GetAccLov.VIEW_ACCESS, null, null);
		lovUnAff.setWherePredicat(wh + "cUnAff = '1')");
		lovUnAff.setParameters(ep);
		CSPECIALACCUNAFF.setLOV(lovUnAff);
		// Choosing an account also writes its currency into CSPECIALCURUNAFF, so the account and
		// its currency stay paired.
		lovUnAff.bindProperty(getFXEntity().getProperty("CSPECIALCURUNAFF"), acc -> ((PVAccOnline)acc).getCACCCUR());
		
		GetAccLov lovUnExpCredit = new GetAccLov(GetAccLov.VIEW_ACCESS, null, null);
		lovUnExpCredit.setWherePredicat(wh + "cUnExpCredit = '1')");
		lovUnExpCredit.setParameters(ep);
		CSPECIALACCUNEXPCREDIT.setLOV(lovUnExpCredit);
		lovUnExpCredit.bindProperty(getFXEntity().getProperty("CSPECIALCURUNEXPCREDIT"), acc -> ((PVAccOnline)acc).getCACCCUR());
		
		CCAUSE904.setLOV(PDocLov.forBse("9"), false);
		
		AbstractUfCodeLov lovReq = new UfCode$EDDefineRequestCodeLov();
		lovReq.setWherePredicat("cCode MEMBER OF UF_XML.Gen_ED243_ReqCode ()");
		lovReq.setSkipFilterString(true);
		CREQUESTCODE.setLOV(lovReq);
		
		CCAUSECANCEL.setLOV(PDocLov.forBse("-"), false);
		
		Button ok = getStandartButton(ButtonType.OK);
		// Focus is requested later on the FX thread, after init has returned, so that it lands on
		// OK once the form is built.
		Platform.runLater(ok::requestFocus);
	}

	@Override
	protected void afterInit() {
		// Methods PA, PAU, UAA, UEA are available only if listed as enabled
		if (enabled != null && enabled.size() > 0) {
			// Only these four toggles are changed. For example, enabled = [PA, UAA] makes PAU and
			// UEA read-only, while TRA, MAN and CAN are left alone.
			METHOD.getToggles().forEach(tgg -> {
				JInvRadioButton rb = (JInvRadioButton)tgg;
				if (U.in(rb.getValue(), new String[]{"PA", "PAU", "UAA", "UEA"}))
					rb.setReadOnly(!enabled.contains(rb.getValue()));
			});
		}
	}

	@Override
	public ViewBnkController getParentController() {
		return (ViewBnkController) super.getParentController();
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
		// The marker ID of the parent's data set goes to the server together with both entities.
		pm.put("ID_Marker", getParentController().dsV_XBNK_NEW.getMarkerID());
		
		pm.execLongOps(this, "ProcessCredit", this::onProcessCreditResult);
		// Returning false leaves closing the form to onProcessCreditResult, which runs when the
		// long operation ends.
		return false;
	}
	
	/**
	 * Maps the chosen method to the report type used for printing. A method without a case throws
	 * IllegalArgumentException carrying its name.
	 */
	private long getReportTypeId() {
		switch (getDataObject().getMETHOD()) {
		case PA:
			return 202006;
		case PAU:
			return 202007;
		case UAA:
			return 202008;
		case UEA:
			return 202009;
		case TRA:
			return 202010;
		case MAN:
			return 202011;
		case CAN:
			return 202016;
		default:
			throw new IllegalArgumentException(getDataObject().getMETHOD().name());
		}
	}

	private void onProcessCreditResult(ParamMap pm) {
		int ok = pm.getIntValue("ProcessedDocsCnt");
		
		// A ProcessedDocsCnt of zero is reported as an error.
		if (ok > 0) {
			Alerts.info(this, getBundleString("MESSAGE.PROCESSED_DOCS_OK", ok));
		} else {
			Alerts.error(this, getBundleString("MESSAGE.PROCESSED_DOCS_ERROR"));
		}
		
		// Printing needs both PRINT_SUCCESS equal to "Y" from the server and at least one
		// processed document.
		if ("Y".equals(pm.get("PRINT_SUCCESS")) && ok > 0) {
			ActionPrint ap = new ActionPrint();
			ap.setActionContext(this);
			ap.getActionObject().setTypeId(getReportTypeId());
			ap.getActionObject().setParam2(new Object[]{pm.get("PrintMarkerID")});
			ap.getActionObject().setSort(getParentController().dsV_XBNK_NEW.getCompletedOrderBy());
			// Runs when the print action completes: it clears the print marker first and only then
			// closes the form.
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
			ProcessCreditMethodEnum method = ProcessCreditMethodEnum.valueOf(newValue);
			// Each field is editable only under its own method. UAA unlocks CSPECIALACCUNAFF, UEA
			// unlocks the next three fields, and CAN unlocks CCAUSECANCEL. Any other method locks
			// all five.
			CSPECIALACCUNAFF.setReadOnly(method != ProcessCreditMethodEnum.UAA);
			CSPECIALACCUNEXPCREDIT.setReadOnly(method != ProcessCreditMethodEnum.UEA);
			CCAUSE904.setReadOnly(method != ProcessCreditMethodEnum.UEA);
			CREQUESTCODE.setReadOnly(method != ProcessCreditMethodEnum.UEA);
			CCAUSECANCEL.setReadOnly(method != ProcessCreditMethodEnum.CAN);
		}
	}
}
