/*
 * Application that opens the BSE browser form: main hands off to launch, and the main window is
 * the ViewBseController form shown with no task context and empty properties.
 */
package ru.dorrara.fxpdoc.bases;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PBseMain extends BaseApp {

    @Override protected void showMainWindow() {
        showViewBse(getPrimaryViewContext(), null, Collections.emptyMap());
	}

    @Override public String getAppID() {
        return "XXI.PBSE";
    }

	public static void main(String[] args) {
		launch(args);
	}
	
	/**
	 * Can also be started alone with a caller's view and task context; the map p becomes the
	 * form's initial properties.
	 */
	@StartMethod(description="Типовые основания документов")
    public static void showViewBse(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        new FXFormLauncher<>(tc, vc, ViewBseController.class)
                .initProperties(p)
                .show();
	}
	
}
