/*
 * Processes one document per doSingle call from a background task. It runs the InitDoc PL/SQL
 * routine and, depending on the Ok code it returns, either registers the document automatically
 * through ProcessDoc or opens an edit action so the user can register it by hand. Questions to the
 * user are shown on the JavaFX thread through Platform.runLater, while the task thread waits in
 * sleepThread until wakeupThread is called. Refusals and errors are written through WriteBom.
 * procDoc and regDoc count the documents seen and the documents registered, and the inner helpers
 * load the entity, apply date options and keep the registration result.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import ru.dorrara.bicomp.control.fxtask.BiCompTask;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fxpdoc.action.ActionEditConvOrder;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.conv_b_i.ConvHelper;
import ru.dorrara.fxpdoc.conv_b_i.PConvDataObject;
import ru.dorrara.fxpdoc.conv_b_i.PConvEntity;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;
import ru.dorrara.fxpdoc.int_r_i.PPlatEntity;
import ru.dorrara.fxpdoc.int_r_i.PlatHelper;
import ru.dorrara.fxpdoc.int_r_i.RegisterPaymentDocumentToFile;
import ru.dorrara.tc.TaskContext;

@SuppressWarnings("deprecation")
public abstract class DpProcessTask extends BiCompTask<Void> {

	//------------------------------------------------------------------------	
	private final POptionsDpProcess options = new POptionsDpProcess();					//Опции обработки

	public POptionsDpProcess getOptions() {return options;}

	/**
	 * Passed to InitDoc with every document and may be null.
	 */
	private Long MarkerId;

	public Long getMarkerId() { return MarkerId;	}
	public void setMarkerId(Long markerId) { MarkerId = markerId; }


	//------------------------------------------------------------------------	
	protected int procDoc;															//всего документов
	/**
	 * Grows by the positive Ok value of ProcessDoc, or by one for each manual registration that
	 * returned a result.
	 */
	protected int regDoc;															//всего зарегистрировано

	public long getProcDoc() {return procDoc;}
	public long getRegDoc() {return regDoc;}

	//------------------------------------------------------------------------	
	private String getSimpleDocInfo() {
		return null;
	}

	//------------------------------------------------------------------------	
	private String askPaySeq(String warn) {
		// The first character of warn is a mode flag and the rest is the message text, so an empty
		// warning string would throw here.
		@SuppressWarnings("unused")
		char mode = warn.substring(0, 1).charAt(0);

		// The one-element array lets the lambda on the FX thread hand the chosen button back to
		// the waiting task thread.
		final ButtonType res[] = new ButtonType[1];

		ButtonType trn = new ButtonType(BUNDLE.getString("LABEL.2TRN"), ButtonBar.ButtonData.OK_DONE);
		ButtonType file = new ButtonType(BUNDLE.getString("LABEL.2FILE"), ButtonBar.ButtonData.OK_DONE);
		ButtonType skip = new ButtonType(BUNDLE.getString("LABEL.CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);

		// The dialog must run on the FX application thread, and wakeupThread releases the task
		// thread once the dialog has returned.
		Platform.runLater(() -> {
			res[0] = Alerts.showAlert(getViewTaskController(), Alert.AlertType.CONFIRMATION, BUNDLE.getString("TITLE.PAY_SEQ")
					, warn.substring(1), getSimpleDocInfo(), null, trn, file, skip);
			wakeupThread();
		});

		sleepThread("AskPaySeq");

		// Cancel maps to PAYSEQ_SKIP_DOC and the file button to PAYSEQ_2FILE, while the
		// transaction button or any other result gives null.
		if (res[0] == skip) {
			return PAYSEQ_SKIP_DOC;
		}
		if (res[0] == file) {
			return PAYSEQ_2FILE;
		}
		return null;
	}

	//------------------------------------------------------------------------	
	private boolean askIgnoreRedBalance(String warn) {
		// Same handoff as askPaySeq, and the result is true only when the user answers yes.
		final boolean res[] = new boolean[1];

		Platform.runLater(() -> {
			res[0] = Alerts.yesNo(getViewTaskController(), BUNDLE.getString("TITLE.OVERDRAFT"), warn, getSimpleDocInfo());
			wakeupThread();
		});

		sleepThread("AskIgnoreRedBalance");

		return res[0];
	}
	//------------------------------------------------------------------------	
	private void writeBom(Long id, Exception ex) {
		writeBom(id, ex.toString());
	}
	//------------------------------------------------------------------------	
	private void writeBom(Long id, String message) {
		// Sends the document id and message to the WriteBom routine; an SQL failure goes to the
		// view controller's handler instead of propagating, so processing goes on.
		ParamMap pm = new ParamMap();

		pm.add("ID_Doc", id);
		pm.add("ErrorMsg", message);

		try {
			pm.exec((AbstractBaseController) getViewTaskController(), PLSQL_URL, "WriteBom");
		} catch (SQLExpressionException ex) {
			getViewTaskController().handleException(ex);
		}
	}

	//------------------------------------------------------------------------	
	private String calcPaySeq(List<String> warn, Long id) {
		// Asks about each warning in turn until one answer is non-null. Example: for warnings A
		// and B, choosing the transaction button for A continues, and choosing the file button for
		// B returns PAYSEQ_2FILE. Choosing skip on A writes A's text to the bom and returns
		// SKIP_DOC without asking about B. With no warnings, or transaction chosen for all of
		// them, the result is null.
		if (warn == null || warn.isEmpty()) {
			return null;
		}

		String ps = null;
		for (String wm : warn) {
			if ((ps = askPaySeq(wm)) == null) {
				continue;
			} else if (PAYSEQ_SKIP_DOC.equals(ps)) {
				writeBom(id, wm.substring(1));
			}
			break;
		}

		return ps;
	}

	//------------------------------------------------------------------------	
	private void generateNewDoc(ParamMap pm) throws Exception {
		// pm still holds InitDoc's outputs, so a PaySeq already returned there means no warning
		// questions are asked.
		long id = pm.getLong("ID_Doc");
		String ps = pm.getString("PaySeq");

		if (ps == null) {
			ps = calcPaySeq(pm.getList("TabWarn"), id);
		} 

		// A skipped document was already recorded by calcPaySeq, and nothing is registered.
		if (PAYSEQ_SKIP_DOC.equals(ps)) {
			return;
		}

		// ps may be null here; the first attempt always asks the routine to check the balance.
		pm.add("PaySeq", ps);
		pm.add("CheckRedBalance", "Y");

		pm.exec(getTaskContext(), PLSQL_URL, "ProcessDoc");

		int ok = pm.getIntValue("Ok");
		// Retries without the balance check only when the first attempt returned Ok 0, the options
		// grant role ODB_RED_BALANCE and the user accepts the overdraft message. PaySeq is set
		// again because the second call reuses the same map that the first call wrote its outputs
		// into.
		if (ok == 0 && getOptions().isRole("ODB_RED_BALANCE") && askIgnoreRedBalance(pm.getString("ErrorMsg"))) {
			pm.add("PaySeq", ps);
			pm.add("CheckRedBalance", "N");
			pm.exec(getTaskContext(), PLSQL_URL, "ProcessDoc");
			ok = pm.getIntValue("Ok");
		}

		// Ok of 0 or below is a failure. A positive value is added as it is, so Ok 2 adds 2 to
		// regDoc.
		if (ok <= 0) {	//Ошибка регистрации нового документа	
			writeBom(id, pm.getString("ErrorMsg"));
		} else {
			regDoc += pm.getIntValue("Ok");
		}
	}

	//------------------------------------------------------------------------	
	protected void doSingle(long id) throws Exception {
		// Counted before InitDoc, so skipped and failed documents are included.
		procDoc++;

		ParamMap pm = new ParamMap();
		pm.put("ID_Doc", id);
		pm.put("MarkerId", getMarkerId());

		// The option properties become routine parameters next to ID_Doc and MarkerId.
		pm.putPojo(getOptions());

		pm.exec(getTaskContext(), PLSQL_URL, "InitDoc");

		// Ok 1 means automatic registration and 1000 means manual registration; any other value
		// leaves the document alone apart from the procDoc count.
		int ok = pm.getIntValue("Ok");

		if (ok == 1) { //Создаем новый документ для регистрации

			generateNewDoc(pm);

		} else if (ok == 1000) { // Ручная регистрация документа

			try {

				// Type selects the entity kind, CallBack goes into the registration options, and
				// Store equal to "1" means true.
				manualRegisterDoc(id, pm.getLong("Type"), pm.getLong("CallBack"), "1".equals(pm.getString("Store")));

			} catch (Exception ex) {

				// Manual registration errors, including an unsupported type, are recorded so the
				// next document can still be processed.
				writeBom(id, ex);

			}
		}
	}

	//------------------------------------------------------------------------	
	private void manualRegisterDoc(long id, Number bo1, long callBackCursor, boolean store) throws Exception {
		// The PPlat type is checked first; a type owned by neither data object throws, with the
		// type in the message.
		if (PPlatDataObject.isOwned(bo1)) {

			manualRegisterPlatOrder(id, callBackCursor, store);

		} else if (PConvDataObject.isOwned(bo1)) {

			manualRegisterConversion(id, callBackCursor, store);

		} else {

			throw new RuntimeException(String.format(BUNDLE.getString("MESSAGE.UNSUPPORTED_BO1"), bo1));

		}
	}

	/**
	 * 
	 * ПРочитать КПГ, установить опции регистрации, запустить на выполнение
	 * 
	 * ActionEditConvOrder
	 * 
	 * @param id
	 * @param callBackCursor
	 * @param store
	 * @throws Exception
	 */

	private void manualRegisterConversion(long id, long callBackCursor, boolean store) throws Exception {
		// The helper loads the entity and applies the date options before the action exists, so a
		// load failure throws before any form opens.
		ConvOrderHelper helper = new ConvOrderHelper(id);

		ActionEditConvOrder act = new ActionEditConvOrder();

		act.setActionContext((AbstractBaseController) getViewTaskController());

		((PConvDataObject) act.getActionObject()).setOnCreateEntityObject(helper);
		((PConvDataObject) act.getActionObject()).setRegOptions(helper.createOptions(callBackCursor, store));

		// The post callback stores the result in helper.ok, and the finally callback wakes the
		// task thread so sleepThread below returns.
		act.setActionPostCallback(helper);
		act.setActionFinallyCallback(this::wakeupThread);

		act.handle();

		sleepThread("ActionEditPlatOrder");


		// A null result means no registration result arrived. It is recorded as a cancellation
		// with the user name and the current time.
		if (helper.ok == null) {
			writeBom(id, String.format(BUNDLE.getString("MESSAGE.REGISTER_CANCEL"), getTaskContext().getUserName(), new Date()));
		} else {
			regDoc++;
		}
	}

	/**
	 * 
	 * ПРочитать ПКП, установить опции регистрации, запустить на выполнение
	 * 
	 * ActionEditPlatOrder
	 * 
	 * @param id
	 * @param callBackCursor
	 * @param store
	 * @throws Exception
	 */

	private void manualRegisterPlatOrder(long id, long callBackCursor, boolean store) throws Exception {
		// Same flow as manualRegisterConversion, plus a handler that registers to file with place
		// FILE2.
		PlatOrderHelper helper = new PlatOrderHelper(id);

		ActionEditPlatOrder act = new ActionEditPlatOrder();

		act.setActionContext((AbstractBaseController) getViewTaskController());

		((PPlatDataObject) act.getActionObject()).setOnCreateEntityObject(helper);
		((PPlatDataObject) act.getActionObject()).setRegOptions(helper.createOptions(callBackCursor, store));
		((PPlatDataObject) act.getActionObject()).setOnRegisterEntityObjectToFile(new RegisterPaymentDocumentToFile(RegisterPlaceEnum.FILE2));

		act.setActionPostCallback(helper);
		act.setActionFinallyCallback(this::wakeupThread);

		act.handle();

		sleepThread("ActionEditPlatOrder");


		if (helper.ok == null) {
			writeBom(id, String.format(BUNDLE.getString("MESSAGE.REGISTER_CANCEL"), getTaskContext().getUserName(), new Date()));
		} else {
			regDoc++;
		}
	}


	//------------------------------------------------------------------------	
	private final String PAYSEQ_2FILE = "2FILE2";
	/**
	 * Sentinel values returned by askPaySeq and compared with equals.
	 */
	private final String PAYSEQ_SKIP_DOC = "SKIP_DOC";

	/**
	 * Resolved from this class; every exec call in this task uses it as the routine source.
	 */
	protected final URL PLSQL_URL = ParamMap.getPlsqlUrl(DpProcessTask.class);					//PLSQL файл с SQL кодом
	protected static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(DpProcessTask.class); //Локалц	

	//------------------------------------------------------------------------	
	private class ConvOrderHelper implements Consumer<PRegisterResult>, PConvDataObject.ICreateEntityObject {
		/**
		 * Document id, also used as the transaction id when the document is not stored.
		 */
		private final long id;
		/**
		 * Loaded once in the constructor; create hands back this same instance.
		 */
		private final PConvEntity ce;
		/**
		 * Stays null until the action calls accept, which is how a cancelled registration is
		 * detected.
		 */
		private PRegisterResult ok;

		public ConvOrderHelper(long id) throws Exception {
			this.id = id;
			ce = ConvHelper.loadEntityFromDpDoc(getTaskContext(), id);
			init();
		}
		//------------------------------------------------------------------------	
		private void init() {
			initDate();
		}
		//------------------------------------------------------------------------	
		private void initDate() {
			// EXPLICITLY sets the document date, sets the value date only if it is already set,
			// then falls through to the registration date. ONLYCREANDSHAD and ONLYCREATE set only
			// the registration date, and any other type leaves the dates unchanged.
			switch (getOptions().getDATE_TYPE()) {
			case EXPLICITLY:
				ce.setDATE_DOC(getOptions().getDATE_EXPLICITLY());
				if (ce.getDATE_VAL() != null) { 
					ce.setDATE_VAL(getOptions().getDATE_EXPLICITLY()); 
				}
			case ONLYCREANDSHAD:
			case ONLYCREATE:
				ce.setDATE_REG(getOptions().getDATE_EXPLICITLY());
				break;
			default:
				break;

			}
		}
		//------------------------------------------------------------------------	
		@Override
		public void accept(PRegisterResult ok) {
			this.ok = ok;
		}
		//------------------------------------------------------------------------	
		@Override
		public PConvEntity create(TaskContext tc) throws Exception {
			return ce;
		}
		//------------------------------------------------------------------------	
		private PRegOptions createOptions(long callBackCursor, boolean store) {
			PRegOptions opt = new PRegOptions();
			// When the document is not stored, the id is fixed to TrnId(id, 0); when it is stored,
			// no id is set here.
			if (!store)
				opt.setId(new TrnId((Long) id, (Integer) 0));
			opt.setCallBack(callBackCursor);
			return opt;
		}
		//------------------------------------------------------------------------	
	}

	//------------------------------------------------------------------------	
	private class PlatOrderHelper implements Consumer<PRegisterResult>, PPlatDataObject.ICreateEntityObject {
		private final long id;
		private final PPlatEntity pe;
		private PRegisterResult ok;

		//------------------------------------------------------------------------	
		public PlatOrderHelper(long id) throws Exception {
			this.id = id;
			pe = PlatHelper.loadEntityFromDpDoc(getTaskContext(), id);
			init();
		}
		//------------------------------------------------------------------------	
		@Override
		public PPlatEntity create(TaskContext tc) throws Exception {
			return pe;
		}
		//------------------------------------------------------------------------	
		private void init() {
			initDate();
		}
		//------------------------------------------------------------------------	
		private void initDate() {
			// EXPLICITLY falls through every case: document date, value date if already set,
			// shadow date and create date. ONLYCREANDSHAD sets the shadow and create dates, and
			// ONLYCREATE sets only the create date.
			switch (getOptions().getDATE_TYPE()) {
			case EXPLICITLY:
				pe.setDTRNDOC(getOptions().getDATE_EXPLICITLY());
				if (pe.getDTRNVAL() != null) {
					pe.setDTRNVAL(getOptions().getDATE_EXPLICITLY());
				}
			case ONLYCREANDSHAD:
				pe.setDTRNSHADOW(getOptions().getDATE_EXPLICITLY());
			case ONLYCREATE:
				pe.setDTRNCREATE(getOptions().getDATE_EXPLICITLY());
				break;
			default:
				break;
			}
		}
		//------------------------------------------------------------------------	
		private PRegOptions createOptions(long callBackCursor, boolean store) {
			PRegOptions opt = new PRegOptions();
			if (!store)
				opt.setId(new TrnId((Long) id, (Integer) 0));
			opt.setCallBack(callBackCursor);
			return opt;
		}

		//------------------------------------------------------------------------	
		@Override
		public void accept(PRegisterResult ok) {
			this.ok = ok;
		}
	}

}
