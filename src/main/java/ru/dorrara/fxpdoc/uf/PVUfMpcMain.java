/*
 * Starts the mail pre-check application. A standalone launch reaches showMainWindow, which opens
 * the pre-check view in the primary view context with no task context and no initial properties.
 * The static start method can also be called from outside with a task context and a property map.
 * FXFormLauncher passes that map to ViewVUfMpcController before showing the form.
 */
package ru.dorrara.fxpdoc.uf;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Главный класс приложения "Предварительный контроль УФЭБС сообщений"
 */
public class PVUfMpcMain extends BaseApp {

    protected void showMainWindow() {
        
        showViewVUfMailPrecheck(this.getPrimaryViewContext(), null, Collections.emptyMap());
    
    }

    public String getAppID() {
        return "XXI.PVUFMAILPRECHECK";
    }

    
    public static void main(String[] args) {
        
        launch(args);
    
    }


	@StartMethod(description = "Предварительный контроль УФЭБС сообщений")
    public static void showViewVUfMailPrecheck(ViewContext vc, TaskContext tc, Map<String, Object> map) {
        
        new FXFormLauncher(tc, vc, ViewVUfMpcController.class)
                    .initProperties(map)
                    .show();
    
    }

}
