/*
 * Launches a desktop application whose main window is the form driven by
 * ViewFogRoskaznaController. It also exposes that same form as a static start method for other
 * callers.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PFogRoskaznaMain extends BaseApp {
    @Override protected void showMainWindow() {
    	// Collections.emptyMap() is immutable, so the form opens with no initial properties.
    	showViewFogRoskazna(getPrimaryViewContext(), null, Collections.emptyMap());
    }

	@Override
	public String getAppID() {
		return "XXI.PFOGROSKAZNA";
	}
	
	public static void main(String[] args) {
		launch(args);
	}

	@StartMethod(description = "Справочник счетов ТОФК")
    public static void showViewFogRoskazna(ViewContext vc, TaskContext tc, Map<String, Object> map)
    {
        new FXFormLauncher(tc, vc, ViewFogRoskaznaController.class)
                .initProperties(map)
                .show();
    }
}
