/*
 * Dialog for technical removal of marked documents. createFXEntity calls the server "init"
 * procedure with the data object to get the marked count and whether a reason is required; a count
 * of zero aborts opening. The user must retype the count, which CntValidator checks. On OK, the
 * form is committed and a relay chain runs: CheckPreCheck optionally runs a server pre-check and
 * stops on error. DoDelete then either moves documents (WashMsg "Y") as a long operation with
 * optional printing, or deletes them. The form closes with RET_OK only if at least one document
 * was processed.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.net.URL;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.Pane;

import javax.persistence.Column;
import javax.persistence.Entity;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.action.ActionDeleteVerifiableDoc;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Техническое удаление отмеченных
 */
public class EditDeleteVerifiableDocController extends JInvFXFormController<ActionDeleteVerifiableDoc.PDeleteVerifiableDoc> {
	@FXML
	private Pane HEADER_PANE;
	@FXML
	private JInvLongField MOVE_CNT;
	@FXML
	private JInvTextArea MOVE_ARG;
	@FXML
	private JInvCheckBoxString WASH_MSG;
	@FXML
	private JInvCheckBoxString PRINT_SUCCESS;

	/**
	 * Filled by createFXEntity and read by the init header and by CntValidator, so they depend on
	 * createFXEntity having run first.
	 */
	private long movecnt;
	private boolean argreq;

	protected IFXEntity<?> createFXEntity() throws Exception {
		ParamMap pm = new ParamMap();
		pm.putPojo(getDataObject());
		pm.exec(getTaskContext(), ParamMap.getPlsqlUrl(this.getClass()), "init");

		PEntityDeleteVerifiableDoc ent = (PEntityDeleteVerifiableDoc) pm.getPojo(PEntityDeleteVerifiableDoc.class);

		movecnt = ent.getMoveCnt();
		// With no marked documents, the exception stops the form from being created.
		if (movecnt == 0) {
			throw new RuntimeException(getBundleString("MESSAGE.NO_CHOOSE_DOC"));
		} else {
			// Example: 3 marked documents clears MoveCnt so the user must type 3; a single
			// document stays prefilled with 1.
			if (movecnt != 1) {
				ent.setMoveCnt(null);
			}
		}

		// Only the exact string "1" makes the reason required; null or any other value leaves it
		// optional.
		argreq = "1".equals(pm.getString("SmrMoveArgument"));

		return new FXEntity<>(ent);
	}

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));

		AlertHeaderController header = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, HEADER_PANE);
		header.setText(getBundleString("EDIT.HEADER_TITLE", movecnt));

		MOVE_ARG.setRequired(argreq);
		WASH_MSG.setAllowIndeterminate(false);
		PRINT_SUCCESS.setAllowIndeterminate(false);

		// WASH_MSG drives the PRINT_SUCCESS state; afterInit runs the calculators once, so the
		// initial checkbox value is applied before any user change.
		getValidMan().bindControls2Calculator(new ChangeWashMsgCalculator(), new Control[]{WASH_MSG});
		getValidMan().addFormValidator(new CntValidator());
	}

	@Override
	protected void afterInit() {
		getValidMan().runCalculators();
	}

	@Override
	protected boolean onOK() {

		getFXEntity().commit();

		// Returns false so the dialog stays open; only DoDelete closes it through closeNow, and a
		// failed pre-check leaves it open for correction.
		RelayRunner.start(this, new CheckPreCheck(), new DoDelete());

		return false;
	}

	private static URL getPlsqlUrl() {
		return ParamMap.getPlsqlUrl(EditDeleteVerifiableDocController.class);
	}

	/**
	 * Предварительная проверка документов
	 * <p/>
	 * Вызываем процедуру проверки перед удалением документов только если
	 * {@link ru.dorrara.fxpdoc.action.ActionDeleteVerifiableDoc.PDeleteVerifiableDoc#BomBunch BomBunch } ={@code "PRECHECK"}
	 */
	class CheckPreCheck extends RelayRunner<EditDeleteVerifiableDocController> {

		public void run() {
			// The server pre-check runs only when BomBunch equals "PRECHECK"; otherwise the chain
			// moves straight to DoDelete.
			if ("PRECHECK".equals(getDataObject().getBomBunch())) {
				ParamMap pm = new ParamMap();
				pm.putPojo(getDataObject());
				pm.putEntity(getFXEntity());
				pm.execParallel(getController(), getPlsqlUrl(), "KERNEL.PreCheck.Delete", this::postExecParallel);
			} else {
				runNext();
			}
		}

		void postExecParallel(ParamMap pm) {
			// An "ok" value of 1 signals failure here: the message is shown, runNext is skipped,
			// and no deletion happens.
			if (pm.getIntValue("ok") == 1) {
				Alerts.error(getController(), pm.getString("ErrorMessage"));
			} else {
				runNext();
			}
		}

	}

	class DoDelete extends RelayRunner<EditDeleteVerifiableDocController> {

		public void run() {
			ParamMap pm = new ParamMap();
			pm.putPojo(getDataObject());
			pm.putEntity(getFXEntity());

			// WashMsg is read from the parameters filled from the committed entity, so it reflects
			// the checkbox state at OK time.
			if ("Y".equals(pm.getString("WashMsg"))) {
				pm.execLongOps(getController(), getPlsqlUrl(), "IDOC_CTRL.MoveDocToDP2", this::postLongOps);
			} else {
				pm.execParallel(getController(), getPlsqlUrl(), "IDOC_CTRL.Del_Marked2", this::postExecParallel);
			}
		}

		void postExecParallel(ParamMap pm) {
			int cntOk = pm.getIntValue("ProcessedDocs");
			Alerts.info(getController(), getController().getBundleString("MESSAGE.PROC_OK", cntOk));
			// Example: 0 processed documents still shows the info message, then closes with
			// RET_CANCEL.
			closeNow(cntOk > 0 ? FormReturnEnum.RET_OK : FormReturnEnum.RET_CANCEL);
		}

		void postLongOps(ParamMap pm) {
			int cntOk = pm.getIntValue("ProcessedDocs");

			Alerts.info(getController(), getController().getBundleString("MESSAGE.PROC_WASH_OK", cntOk));

			// Printing needs both the PrintSuccess flag "Y" and at least one processed document;
			// the report is started from the parent form with a fixed type and the marker id.
			if ("Y".equals(pm.getString("PrintSuccess")) && cntOk > 0) {
				final Long printMarkerId = pm.getLong("PrintMarkerId");

				ActionPrint act = new ActionPrint();
				act.setActionContext(getParentController());
				act.getReportObject().setTypeId(216001);
				act.getReportObject().setParam2(printMarkerId);
				// The finally-callback erases the print marks through the parent form once the
				// print action ends.
				act.setActionFinallyCallback(() -> PDocUtl.EraseMarks((JInvFXFormController<?>) getParentController(), printMarkerId));
				act.handle();
			}

			closeNow(cntOk > 0 ? FormReturnEnum.RET_OK : FormReturnEnum.RET_CANCEL);
		}
	}

	class ChangeWashMsgCalculator implements Calculator<String> {
		@Override
		public void calculate(String value, Control control) {
			// Unchecking also clears PRINT_SUCCESS, so printing cannot be requested unless
			// documents are moved.
			if (WASH_MSG.isSelected()) {
				PRINT_SUCCESS.setReadOnly(false);
			} else {
				PRINT_SUCCESS.setReadOnly(true);
				PRINT_SUCCESS.setSelected(false);
			}
		}
	}

	class CntValidator implements Validator<Object> {

		@Override
		public Result validate(Object value) {
			// A null or mismatched MOVE_CNT returns an error result; returning null means the form
			// is valid.
			if (!Long.valueOf(movecnt).equals(MOVE_CNT.getValue())) {
				return new Result(null, getBundleString("MESSAGE.WRONG_CNT_DOC"));
			}
			return null;
		}
	}

	@Entity
	public static class PEntityDeleteVerifiableDoc implements Serializable {

		private static final long serialVersionUID = 1L;

		private Long MoveCnt;
		private String MoveArg;
		private String WashMsg;
        private String PrintSuccess;

        @Column(name = "MoveCnt", nullable = false)
		public Long getMoveCnt() {
			return MoveCnt;
		}
		public void setMoveCnt(Long MoveCnt) {
			this.MoveCnt = MoveCnt;
		}

		@Column(name = "MoveArg", length = 2000)
		public String getMoveArg() {
			return MoveArg;
		}
		public void setMoveArg(String val) {
			this.MoveArg = val;
		}

		@Column(name = "WashMsg", length = 1)
		public String getWashMsg() {
			return WashMsg;
		}
		public void setWashMsg(String val) {
			this.WashMsg = val;
		}


        @Column(name = "PrintSuccess", length = 1)
		public String getPrintSuccess() {
			return PrintSuccess;
		}
		public void setPrintSuccess(String val) {
			this.PrintSuccess = val;
		}

	}
}
