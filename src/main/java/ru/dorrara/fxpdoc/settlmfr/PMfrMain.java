/*
 * Entry point for the ViewMfrController form. main launches the BaseApp, and showMainWindow then
 * opens the view in the primary view context with no task context and an empty property map.
 * showViewMfr is also exposed as an annotated start method for callers that supply their own
 * contexts and properties.
 */
package ru.dorrara.fxpdoc.settlmfr;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PMfrMain extends BaseApp {

    @Override
    protected void showMainWindow() {
        showViewMfr(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        return "XXI.PMFR";
    }

    public static void main(String[] args) {
        launch(args);
    }

    @StartMethod(description = "Межфилиальные расчеты (online)")
    public static void showViewMfr(ViewContext vc, TaskContext tc, Map<String, Object> map) {
        // initProperties must run before show so that the map's values reach the form.
        new FXFormLauncher(tc, vc, ViewMfrController.class)
                .initProperties(map)
                .show();
    }
}
