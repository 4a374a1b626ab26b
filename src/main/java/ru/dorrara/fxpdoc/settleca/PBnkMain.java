/*
 * Application entry point whose main window, like the start method of the same name, runs the
 * ActionShowSettleca action, while a second start method opens the EditConvertAbsController form
 * in edit mode.
 */
package ru.dorrara.fxpdoc.settleca;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionShowSettleca;
import ru.dorrara.tc.TaskContext;

public class PBnkMain extends BaseApp{

	@Override
	protected void showMainWindow() {
		// Starts with the primary view context, a null task context and no parameters.
		showViewBnk(getPrimaryViewContext(), null, Collections.emptyMap()); 
	}

	@Override
	public String getAppID() {
		return "XXI.PBNK";
	}

	public static void main(String[] args) {		
		launch(args);
	}

	/**
	 * запуск приложения
	 */	
	@StartMethod(description="Разбор документов по корсчетам")
	public static void showViewBnk(ViewContext vc, TaskContext tc, Map<String, Object> map){
		
		ActionShowSettleca act = new ActionShowSettleca(); 
		act.setActionContext(vc, tc); 
		act.handle();
	}
	
	@StartMethod(description="Загрузка документов по основному корсчету")
	public static void showConvertAbs(ViewContext vc, TaskContext tc, Map<String, Object> map){
		// The given map is passed as the form's initial properties before the dialog is shown in
		// VM_EDIT mode.
		new FXFormLauncher(tc, vc, EditConvertAbsController.class).initProperties(map)					
			.dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT).show();
	}
}
