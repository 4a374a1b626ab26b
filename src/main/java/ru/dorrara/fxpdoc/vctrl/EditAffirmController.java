/*
 * Runs the document affirmation dialog. It loads the saved PAffirm preferences, shows how many
 * rows the parent view has marked, and on OK saves the preferences and starts a chain of steps.
 * Each step hands over with runNext only when it finishes: server parameter check, affirmation,
 * optional signing, optional printing of report 204002, then closing. VisualAffirm keeps its count
 * and print marker in fields that the later steps read through va, so it must come before SetSign,
 * PrintSuccess and ExitForm.
 */
package ru.dorrara.fxpdoc.vctrl;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.control.fxattributes.AttributeDaoImpl;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionSignTrn;
import ru.dorrara.fxpdoc.control.OperationDateType;
import ru.dorrara.fxpdoc.control.POperationDateType;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class EditAffirmController extends JInvFXEntityController<PAffirm> {

	@FXML
	private Pane paneDateType;

	@FXML
	private Pane paneHeader;

	@FXML
	private JInvTextField ATTR_NAME;

	@FXML
	private JInvTextField ATTR_VALUE;

	private AttributeDaoImpl attr;

	private VisualAffirm va;

	/**
	 * Загрузка сохранённых параметров утверждения
	 */
	@Override
	protected PAffirm configureDataObject() throws Exception {
		PAffirm p = (PAffirm) PreferencesWorker.load(getTaskContext(), PAffirm.class);
		// With the explicit date type, the explicit date is reset to the current date on every
		// load instead of keeping the saved one.
		if (p.getDateType().getDateTypeEnum() == POperationDateType.DateTypeEnum.EXPLICITLY) p.getDateType().setDateExplicitly(p.getCurrentDate());
		return p;
	}

	@Override
	public ViewDvcController getParentController() {
		return (ViewDvcController) super.getParentController();
	}

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		// Every string check box is limited to two states, so each flag gets a definite value.
		getContentPane().lookupAll("JInvCheckBoxString").forEach(cb -> {
			((JInvCheckBoxString) cb).setAllowIndeterminate(false);
		});

		AlertHeaderController header = ControllerUtil.load(AlertHeaderController.class, paneHeader);
		// The header count is the MARK aggregate of the parent's DVC$MARK column taken for the
		// value "1".
		Object cnt = getParentController().DVC$MARK.getAggregatorValue(AggregatorType.MARK, "1");
		header.setText(getBundleString("EDIT.HEADER_TITLE", cnt));

		OperationDateType odt = OperationDateType.create(OperationDateType.class, paneDateType);
		odt.init(this, "DateType", getDataObject().getClosedDate(), getDataObject().getClosedDate());

		attr = new AttributeDaoImpl(ATTR_NAME, ATTR_VALUE);
	}

	@Override
	protected boolean onOK() {
		// Form values are committed into the data object first, so both the saved preferences and
		// the parameters sent to the server carry the user's edits.
		getFXEntity().commit();

		try {
			// A failed save is reported, but the affirmation chain below still starts.
			PreferencesWorker.save(getTaskContext(), getDataObject());
		} catch (SQLExpressionException ex) {
			handleException(ex);
		}

		RelayRunner.start(this,
				new CheckAffirmParam(),
				new VisualAffirm(),
				new SetSign(),
				new PrintSuccess(),
				new ExitForm()

		);

		// Returning false keeps the dialog open. Only ExitForm closes it, so a chain stopped by a
		// failed check leaves the dialog on screen.
		return false;
	}

	class CheckAffirmParam extends RelayRunner<EditAffirmController> {

		@Override
		public void run() {
			ParamMap pm = new ParamMap();
			pm.add("ID_Marker", EditAffirmController.this.getParentController().dsDVC.getMarkerID());
			pm.putPojo(getController().getDataObject());
			pm.execParallel(getController(), "VCtrlCheckParam", this::onCheckAffirmParamResult);
		}

		private void onCheckAffirmParamResult(ParamMap pm) {
			// The chain goes on only when ok is 0. Any other value shows ErrorMessage and ends the
			// chain.
			if (pm.getIntValue("ok") == 0)
				runNext();
			else
				Alerts.error(getController(), pm.getString("ErrorMessage"));
		}
	}

	class VisualAffirm extends RelayRunner<EditAffirmController> {

		Long PrintMarkerID;
		int cnt;

		public VisualAffirm() {
			// Registering in va when the chain is built lets the later steps read cnt and
			// PrintMarkerID once run has filled them in.
			va = this;
		}

		@Override
		public void run() {
			ParamMap pm = new ParamMap();
			pm.add("ID_Marker", EditAffirmController.this.getParentController().dsDVC.getMarkerID());
			pm.putPojo(getController().getDataObject());
			pm.execLongOps(getController(), "VisualAffirm", this::onVisualAffirmResult);
		}

		private void onVisualAffirmResult(ParamMap pm) {
			cnt = pm.getIntValue("cnt");
			PrintMarkerID = pm.getLong("PrintMarkerID");
			// The result message is shown and the chain continues whatever cnt is, including zero.
			Alerts.info(getController(), null, getBundleString("AFFIRM_SUCCESS", cnt), pm.getString("ErrorMessage"));

			runNext();
		}
	}

	class SetSign extends RelayRunner<EditAffirmController> {

		@Override
		public void run() {
			// Signing runs only when SetSign is "Y" and at least one document was affirmed. The
			// next step then starts from the action's post callback; otherwise it starts at once.
			if ("Y".equals(getDataObject().getSetSign()) && va.cnt > 0) {
				ActionSignTrn act = new ActionSignTrn();
				act.setActionContext(getController());
				act.getActionObject().setMarkerId(va.PrintMarkerID);
				act.getActionObject().setSelectText(ActionSignTrn.getSelectText(getTaskContext(), va.PrintMarkerID));
				act.setActionPostCallback(rc -> {
					runNext();
				});
				act.handle();
			} else {
				runNext();
			}
		}

	}

	class PrintSuccess extends RelayRunner<EditAffirmController> {

		@Override
		public void run() {
			// Printing uses the same gate with PrintSuccess. The report receives the print marker
			// as its only parameter and the parent's completed order, and the finally callback
			// moves on whether or not printing succeeded.
			if ("Y".equals(getDataObject().getPrintSuccess()) && va.cnt > 0) {
				ActionPrint act = new ActionPrint();
				act.setActionContext(getController());
				act.getReportObject().setTypeId(204002);
				act.getReportObject().setParam2(new Object[] { va.PrintMarkerID });
				act.getReportObject().setSort(getParentController().dsDVC.getCompletedOrderBy());
				act.setActionFinallyCallback(() -> {
					runNext();
				});
				act.handle();
			} else {
				runNext();
			}
		}
	}

	class ExitForm extends RelayRunner<EditAffirmController> {

		@Override
		public void run() {
			// Marks under the print marker are erased only when VisualAffirm obtained one, and the
			// dialog then closes with RET_OK.
			if (va.PrintMarkerID != null) PDocUtl.EraseMarks(getController(), va.PrintMarkerID);
			closeNow(FormReturnEnum.RET_OK);
		}
	};

}
