/*
 * Form controller that collects the run options for ExecTrrTask. The date-type radio group decides
 * whether the explicit date field can be edited. OK commits the form and launches the task
 * modally. The form stays open while the task runs; postTask then reports the counts and closes
 * the form with RET_OK.
 */
package ru.dorrara.fxpdoc.trrlist;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.tc.TaskContext;

public class EditExecController extends JInvFXFormController<PExec> {
	@FXML
	private JInvCalendar DATE_EXPLICITLY;

	@Override
	protected void init() throws Exception {
		setTitle (getBundleString("EDIT.TITLE"));
		//Выбор типа даты проведения документов
		JInvRadioGroup dt = new JInvRadioGroup("DATE_TYPE", getContentPane());
		// The listener only reacts to changes, so it sets read-only state when the radio value
		// changes, not for the value it starts with.
		dt.valueProperty().addListener(new DateTypeListener());

		PreferencesWorker.load((TaskContext) getTaskContext(), getDataObject());		
	}

	@Override
	protected boolean onOK() {
		getFXEntity().commit();
	
		new ExecTrrTask (getDataObject())
				.launchModal (this, this::postTask);
		
		// Returning false keeps the form open; closing is left to postTask once the task has
		// ended.
		return false;
	}

	private void postTask(Task<?> task) {
		// A failed task leaves the form open with no message. A cancelled run reports like a
		// finished one, showing only the documents reached before the cancel.
		if (task.getState() == Worker.State.SUCCEEDED || task.getState() == Worker.State.CANCELLED) {
			ExecTrrTask t = (ExecTrrTask) task;
			Alerts.info(this, getBundleString("EXEC_INFO", t.getCntDoc(), t.getProcDoc()));
			
			closeNow (AbstractBaseController.FormReturnEnum.RET_OK);
		}
	}
	
	class DateTypeListener implements ChangeListener<String> {
		public void changed (ObservableValue<? extends String> observable, String oldValue, String newValue) {
			if (PExec.DATE_TYPE$ORIGINAL.equals(newValue)) {
				DATE_EXPLICITLY.setReadOnly(true);
			} 
			
			if (PExec.DATE_TYPE$EXPLICITLY.equals(newValue)) {
				DATE_EXPLICITLY.setReadOnly(false);
				// An empty explicit date is seeded with the data object's current date, so
				// switching to EXPLICITLY never leaves the field blank.
				if (DATE_EXPLICITLY.getValue() == null)
					DATE_EXPLICITLY.setValue(getDataObject().getCurrentDate());
			} 
		}
	}
	
}
