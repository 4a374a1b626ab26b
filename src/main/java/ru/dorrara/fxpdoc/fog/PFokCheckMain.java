/*
 * Launches a desktop application that opens the PFokCheck edit form in insert mode on a pre-filled
 * object. Both the main window and any direct caller reach the form through testFokCheck.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.HashMap;
import java.util.Map;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PFokCheckMain extends BaseApp {

	@Override
	public String getAppID() {
		return "XXI.FOK_CHECK";
	}

	@Override
	protected void showMainWindow() {
		testFokCheck(getPrimaryViewContext(), null, new HashMap<>());
	}

	public static void main(String[] args) {
		launch(args);
	}
	
	public static void testFokCheck(ViewContext vc, TaskContext tc, Map<String, Object> map) {
		
		// Fixed sample values are set for two fields only; CFOKINN and CFOKKPP stay null.
		final PFokCheck pojo = new PFokCheck();
		
		pojo.setCFOKMFO8("044525225");
		pojo.setCFOKACC("30231810800000000063");
		
        new FXFormLauncher(tc, vc, EditFokCheckController.class)
        .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
        .dataObject(pojo)
        .initProperties(map)
        .show();
	}
}
