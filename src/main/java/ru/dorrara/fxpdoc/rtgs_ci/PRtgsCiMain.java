/*
 * Standalone JavaFX application for the RTGS participant form. main calls launch, and the
 * framework then calls showMainWindow. That method opens the same form as the start method, using
 * the primary view context, a null task context and an empty property map.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PRtgsCiMain extends BaseApp{
        
    @Override
    protected void showMainWindow() {
        showViewRtgsCi(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        // Fixed identifier the base application reads through this override.
        return "XXI.RTGSCI";
    }

    public static void main(String[] args) {
        launch(args);
    }
    
    
    /**
     * Start method that opens the form in its default mode without calling dialogMode, unlike the
     * lookup, which forces choice mode. The property map is passed through unchanged.
     */
    @StartMethod(description = "Участники системы БЭСП (отменено)")
    public static void showViewRtgsCi(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        new FXFormLauncher(tc, vc, ViewRtgsCiController.class).initProperties(p).show();
    }    
    
}
