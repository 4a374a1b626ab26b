/*
 * JavaFX application for payment purposes, with application id XXI.PNPL. The main window opens the
 * NPL browser. showViewNpl is also a start method, so callers can open the browser with their own
 * view context, task context and properties.
 */
package ru.dorrara.fxpdoc.npl;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PNplMain extends BaseApp {

    @Override
    protected void showMainWindow() {
        // The standalone window passes no task context and an empty property map.
        showViewNpl (getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        return "XXI.PNPL";
    }

    public static void main(String[] args) {
        launch(args);
    }

    @StartMethod(description="Назначения платежа")
    public static void showViewNpl (ViewContext vc, TaskContext tc, Map<String, Object> p) {
        new FXFormLauncher(tc, vc, ViewNplController.class)
                .initProperties(p)
                .show();
    }
}
