/*
 * Runs document processing for one document or for all marked rows. handle picks
 * DpProcessSingleTask or DpProcessMarkedTask and gives it a title. showOptionsController loads the
 * POptionsDpProcessRights preferences, checks action right 351, and opens an options dialog bound
 * to the task's options. On OK, showTaskController sets the marker id, commits the task context
 * and runs the task in ViewTaskController. postTask then erases bad marks, reports the counts and
 * refreshes the view.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.control.fxtask.ViewTaskController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Обработчик действий "Разноска ПП"
 *
 */
public class DpProcessActionHandler implements EventHandler<ActionEvent>, Consumer<PDpXdoc> {

	private final JInvTable<PDpXdoc> table;

	public DpProcessActionHandler(JInvTable<PDpXdoc> table) {
		super();
		this.table = table;
	}

	private ViewDpXdocController getController() {
		return (ViewDpXdocController) table.getController();
	}

	@Override
	public void handle(ActionEvent event) {
		long num = table.getDataSetAdapter().computeNumberMarkedRows();
		if (num == 0L) {
			accept(table.getDataSetAdapter().getCurRow());
		} else {
			DpProcessTask task = new DpProcessMarkedTask();
			task.getOptions().setTitle(String.format(BUNDLE.getString("DP_PROCESS.MARKED"),
				num));

			showOptionsController(task);
		}
	}

	@Override
	public void accept(PDpXdoc pojo) {
		if (pojo == null)
			return;
		doSingle(pojo);
	}

	private void doSingle(PDpXdoc pojo) {
		DpProcessTask task = new DpProcessSingleTask(pojo.getID());
		task.getOptions().setTitle(String.format(BUNDLE.getString("DP_PROCESS.SINGLE"),
			pojo.getSimpleDocInfo()));

		showOptionsController(task);
	}

	private void showOptionsController(DpProcessTask task) {
		POptionsDpProcessRights opt;
		try {
			opt = PreferencesWorker.load(getController().getTaskContext(), POptionsDpProcessRights.class);
		} catch (Exception ex) {
			getController().handleException(ex);
			return;
		}

		if (!opt.isAction(351)) {
			Alerts.error(getController(),
				opt.getActionError(getController().getTaskContext(), 351));
			return;
		}

		// The dialog edits task.getOptions() directly, so the title and chosen options reach the
		// task when it runs.
		new FXFormLauncher(getController(), EditOptionsDpProcessController.class)
				.dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
				.dataObject(task.getOptions())
				.callback((ok, ctrl) -> {
					if (ok == AbstractBaseController.FormReturnEnum.RET_OK) {
						showTaskController(task);
					}
				}).doModal();
	}

	private void showTaskController(DpProcessTask task) {

		// The marker id has to be set before the task form opens, because DpProcessMarkedTask
		// reads it in call; it is set for single tasks as well.
		task.setMarkerId(table.getDataSetAdapter().getMarkerID());
		getController().getTaskContext().commit();

		new FXFormLauncher(getController(), ViewTaskController.class)
				.dataObject(task)
				.callback((ok, ctrl) -> postTask(ok, task))
				.doModal();
	}

	private void postTask(AbstractBaseController.FormReturnEnum ok, DpProcessTask task) {
		ParamMap pm = new ParamMap();
		pm.add("MarkerId", table.getDataSetAdapter().getMarkerID());
		// EraseBadMarks runs whatever the task outcome, with an empty callback.
		pm.execParallel(getController(), "EraseBadMarks", map1 -> {
		});

		// The summary with processed and registered document counts appears only on OK or after
		// cancellation.
		if (ok == AbstractBaseController.FormReturnEnum.RET_OK || task.isCancelled()) {
			Alerts.info(getController(), null,
				String.format(BUNDLE.getString("MESSAGE.TASK_INFO"), task.getProcDoc(), task.getRegDoc()),
				task.getTitle());
		}

		if (task instanceof DpProcessSingleTask) {
			// The row number and row are captured before the refresh so the row can be looked up
			// again afterwards.
			int rowNum = table.getDataSetAdapter().getDataSet().getCurrentRowNum();
			PDpXdoc curRow = table.getDataSetAdapter().getCurRow();
			getController().doRefresh((succ, th) -> {
				if (succ)
					afterRefreshSingleTask(curRow, rowNum, task.getRegDoc() == 0L);
				else
					getController().handleException(th);
			});
		} else {
			getController().doRefresh(null);
		}
	}

	private void afterRefreshSingleTask(PDpXdoc curRow, int rowNum, boolean zeroDoc) {
		// If the id is not found after refresh, the outcome depends on zeroDoc. With no registered
		// document an error names the row. Otherwise the cursor returns to the old index, for
		// example 7, now pointing at whatever row sits there.
		if (!table.getDataSetAdapter().findRow((a, b) -> b.equals(a.getID()), curRow.getID())) {
			if (zeroDoc) {
				// runLater defers the alert until after the refresh callback has returned.
				Platform.runLater(() -> Alerts.error(getController(), null,
					BUNDLE.getString("MESSAGE.FINDROW_ERROR"),
					curRow.getSimpleDocInfo()));
			} else {
				table.getDataSetAdapter().getDataSet().setCurrentRowNum(rowNum);
			}
		}
	}

	public static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(DpProcessActionHandler.class);

}
