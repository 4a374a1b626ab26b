/*
 * Starts the application identified as XXI.PTRM and, as its main window, opens the record list in
 * the primary view context with no task context and an empty data map.
 */
package ru.dorrara.fxpdoc.trmlist;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionShowTrmlist;
import ru.dorrara.tc.TaskContext;

public class PTrmMain extends BaseApp {

    protected void showMainWindow() {
        showViewTrm(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    public String getAppID() {
        return "XXI.PTRM";
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Registered as a start method: builds an ActionShowTrmlist, binds it to the given view and
     * task contexts, turns on setAllowChangeIdSmr on its PShowTrmlist (the cast throws if the
     * action object is another type), and only then calls handle so the action runs with that flag
     * set.
     */
    @StartMethod(description = "Реестр сводных документов")
    public static void showViewTrm(ViewContext vc, TaskContext tc, Map<String, Object> parentData) {
        ActionShowTrmlist act = new ActionShowTrmlist();
        act.setActionContext(vc, tc);
        ((PShowTrmlist) act.getActionObject()).setAllowChangeIdSmr(true);

        act.handle();
    }
}
