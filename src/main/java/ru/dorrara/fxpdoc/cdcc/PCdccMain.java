/*
 * Application entry for the day-closing form: main starts the BaseApp, and its showMainWindow
 * opens the same form that showViewVEod offers as a start method. showViewVEod launches
 * EditCdccController in edit mode with the given properties.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PCdccMain extends BaseApp {

    @Override
    protected void showMainWindow() {
        // As the main window, the form opens with no task context and an empty property map.
        showViewVEod(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        // Identifier that BaseApp gets from this application.
        return "XXI.PCDCC";
    }

    public static void main(String[] args) {
        launch(args);
    }
    
    @StartMethod(description = "Закрытие дня")
    public static void showViewVEod(ViewContext vc, TaskContext tc, Map<String, Object> props) {
        // Properties are applied before the edit mode is set and the form is shown.
        new FXFormLauncher(tc, vc, EditCdccController.class)
                .initProperties(props)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .show();
        
    }
    
}
