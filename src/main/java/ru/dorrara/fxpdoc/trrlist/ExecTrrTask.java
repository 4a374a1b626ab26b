/*
 * Background task that runs each document selected under a marker through PL/SQL blocks on the
 * server. call runs ExecTask.init to get a total and a cursor, maps each row, and passes it to
 * processDoc. processDoc first asks calcPaySeq for a posting order, which may block on a user
 * choice through userPaySeq. cnt counts the rows visited and proc sums the ok results; the form
 * reads both after the task ends.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.net.URL;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import ru.dorrara.bicomp.control.fxtask.BiCompTask;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.IRowMapper;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;

public class ExecTrrTask extends BiCompTask<Void> {
	private long cnt = 0;
	public  long proc = 0;
	private final PExec dataObject;

	public ExecTrrTask(PExec dataObject) {
		this.dataObject = dataObject;
	}
	
	public long getCntDoc() {
		return cnt;
	}

	public long getProcDoc() {
		return proc;
	}

	private static final URL DEF_PLSQL = ParamMap.getPlsqlUrl(ExecTrrTask.class);
	private static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(ExecTrrTask.class);

	protected static final String PAY_SEQ$2FILE1 	= "2FILE1";
	protected static final String PAY_SEQ$2FILE2 	= "2FILE2";
	protected static final String PAY_SEQ$SKIP_DOC	= "SKIP_DOC";
	
	/**
	 * Shows a three-button confirmation on the FX thread and blocks the worker thread until the
	 * dialog callback wakes it; the one-element array carries the choice out of the lambda. It
	 * returns null for the transaction button, def for the file button, and SKIP_DOC for cancel or
	 * close.
	 */
	private String userPaySeq(PTrrMarkedExec trr, String message, String def) {
		final ButtonType[] res = new ButtonType[1];
		
		final ButtonType trn  = new ButtonType (BUNDLE.getString("LABEL.2TRN"), ButtonBar.ButtonData.BACK_PREVIOUS);
		final ButtonType file = new ButtonType (BUNDLE.getString("LABEL.2FILE"), ButtonBar.ButtonData.NEXT_FORWARD);
		final ButtonType brk  = new ButtonType (BUNDLE.getString("LABEL.CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
		
		Platform.runLater(() -> {
			res[0] = Alerts.showAlert(
				getViewTaskController(), 
				Alert.AlertType.CONFIRMATION,
				BUNDLE.getString("PAYSEQ.TITLE"),
				message,
				trr.getSimpleDocInfo(),
				null,
				
				trn, file, brk );
		
			wakeupThread();
		});
		
		sleepThread ("userPaySeq");
		
		if (res[0] == trn) 	return null;
		if (res[0] == file) return def;
		
		//Отмена или закрытие окна - документ пропускается
		return PAY_SEQ$SKIP_DOC;
	}
	
	/**
	 * Checks run in order: account state, then suspended card, then card. Each later check runs
	 * only while paySeq is still null. Choosing the transaction button returns null, so the next
	 * failing check prompts again; choosing file or cancel stops further prompts.
	 */
	private String calcPaySeq(PTrrMarkedExec trr) throws Exception {
		//Для состояния "0" порядок проведения у пользователя не запрашивается
		if ("0".equals(trr.getCTRRSTATE()))
			return null;
		
		ParamMap pm = new ParamMap() 	
				.putPojo (trr)	
				.exec (getTaskContext(), DEF_PLSQL, "ExecTask.payseq");
		
		String paySeq = null;
		
		if (!"ACC_OPEN".equals(pm.get("acc_stat")))  
			paySeq = userPaySeq (trr, pm.getString("acc_stat_info"), PAY_SEQ$2FILE2);
		
		if (paySeq == null && pm.getIntValue("card_sus_stat") == 1) 
			paySeq = userPaySeq (trr, pm.getString("card_sus_stat_info"), PAY_SEQ$2FILE1);
		
		if (paySeq == null && pm.getIntValue("card_stat") == 1)		
			paySeq = userPaySeq (trr, pm.getString("card_stat_info"), PAY_SEQ$2FILE2);
		
		return paySeq;
	}
	
	private long processDoc(PTrrMarkedExec trr) throws Exception {
		String payseq = calcPaySeq(trr);
		
		// A skipped document adds 0 to proc but is still counted in cnt by call.
		if (PAY_SEQ$SKIP_DOC.equals(payseq)) return 0;
		
		final LocalDate dproc;
		
		// Any DATE_TYPE other than EXPLICITLY, including null, uses the document's own date.
		if (PExec.DATE_TYPE$EXPLICITLY.equals(dataObject.getDATE_TYPE())) {
			dproc = dataObject.getDATE_EXPLICITLY();
		} else {
			dproc = trr.getDTRRDOC();
		}	
		
		ParamMap pm = new ParamMap() 	
				.add ("ID", trr.getID())
				.add ("dproc", dproc)
				.add ("payseq", payseq)
				.exec (getTaskContext(), DEF_PLSQL, "ExecTask.exec");
		
		return pm.getIntValue("ok");
	}

	@Override
	protected Void call() throws Exception {
		updateTitle(BUNDLE.getString("TITLE"));
		
		Objects.requireNonNull(dataObject.getMarkerId(), "MarkerId is null");
		
		ParamMap pm = new ParamMap()
				.add ("MarkerId", dataObject.getMarkerId())
				.add ("sql", PojoUtil.getNamedNativeQuery(PTrrMarkedExec.class))
				.exec(getTaskContext(), DEF_PLSQL, "ExecTask.init");
		
		long total = pm.getLong("cnt");
		
		@SuppressWarnings("unchecked")
		final IRowMapper<PTrrMarkedExec> rm = (IRowMapper<PTrrMarkedExec>) PojoUtil.getEntityMetaData(PTrrMarkedExec.class).getRowMapper();
		
		// try-with-resources closes the cursor even when processDoc throws.
		try (ResultSet cur	= (ResultSet) pm.getParam("cur");) {
			while (cur.next()) {
				proc += processDoc(rm.mapRow(cur, 0));
				updateProgress(++cnt, total);
				
				// Cancellation is checked only after each document, so the document in progress
				// always finishes and is counted.
				if (isCancelled()) break;
			}
		}
		
		return null;
	}
}
