/*
 * Form for confirming documents in bulk. It loads saved preferences into the PAffirm object and
 * sets up the date-type control. On OK it saves the preferences and runs CARD.Visual_Affirm2
 * asynchronously. The result count "ok" is shown, the returned values are copied into the data
 * object, and succeeded documents can be printed as report 201006 through a print marker that is
 * cleared afterwards.
 */
package ru.dorrara.fxpdoc.document;

import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fxpdoc.control.OperationDateType;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.tc.TaskContext;

public class EditAffirmController extends JInvFXFormController<PAffirm> {

	@FXML private JInvCheckBoxString PrintSuccess;
	@FXML private Pane paneDateType;

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));//$NON-NLS-1$
		
		// Keeps the print checkbox strictly two-state.
		PrintSuccess.setAllowIndeterminate(false);
		
		// Fills the data object with the values saved for this task context.
		PreferencesWorker.load((TaskContext)getTaskContext(), getDataObject());
		
		OperationDateType odt = OperationDateType.create(OperationDateType.class, paneDateType);
		odt.init(this, "DateType");

	}

    @Override
    protected boolean onOK() {
    	// Commits UI values into the data object before saving preferences and sending it. A
    	// failed save is reported but does not stop the server call.
    	getFXEntity().commit();
    	
    	try {
			PreferencesWorker.save(getTaskContext(), getDataObject());
    	} catch (SQLExpressionException e) {
			handleException(e);
    	}		

		new ParamMap()
			.putPojo(getDataObject())
			.execParallel(this, ParamMap.getPlsqlUrl(this.getClass()), "CARD.Visual_Affirm2", this::onExec);
		
		// Returning false keeps the form open; onExec closes it when the call returns.
		return false;
	}

    private void onExec(ParamMap pm) {
		Alerts.info(this, getBundleString("MESSAGE.AFFIRM_OK", pm.getLong("ok")));//$NON-NLS-1$
		
		// Fills the data object from the result, which sets the PrintMarkerId and OrderBy read
		// below.
		pm.getPojo(getDataObject());
		
		// Печать успешно подтвержденных
		if ("Y".equals(getDataObject().getPrintSuccess()) && pm.getIntValue("ok") != 0) {//$NON-NLS-1$
			ActionPrint act;
			
			act = new ActionPrint();
			act.setActionContext(getParentController().getViewContext(), getTaskContext());
			
			
			act.getReportObject().setTypeID(201006L);
			// The one report parameter is the marker id as text; a null id becomes "null".
			act.getReportObject().setParam(new String[] { Objects.toString(getDataObject().getPrintMarkerId()) });
			act.getReportObject().setSort(getDataObject().getOrderBy());
			
			// Clears the print marker once printing ends.
			act.setActionFinallyCallback(this::finallyApReport);
			
			act.handle();
		}
		
		closeNow(pm.getIntValue("ok") > 0 ? AbstractBaseController.FormReturnEnum.RET_OK : AbstractBaseController.FormReturnEnum.RET_CANCEL);//$NON-NLS-1$
    }

	/**
	 * Выполняет действие после завершения печати
	 *@throws SQLExpressionException 
	*/
	private void finallyApReport() throws SQLExpressionException {
	
		KostRepUtil.ClearMrk(getTaskContext(), getDataObject().getPrintMarkerId().longValue());		
	}
}
