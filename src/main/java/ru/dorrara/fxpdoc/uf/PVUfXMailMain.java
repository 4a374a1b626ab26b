/*
 * Starts the mail correspondence application. The standalone launch and the external start method
 * follow the same path: a mail list action receives the view and task context, gets deletion
 * enabled on its action object, and then runs.
 */
package ru.dorrara.fxpdoc.uf;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionShowUfMaillist;
import ru.dorrara.tc.TaskContext;

/**
 * Главный класс приложения "УФЭБС переписка"
 */
public class PVUfXMailMain extends BaseApp {

    protected void showMainWindow() {

        showViewVUfXMail(this.getPrimaryViewContext(), null, Collections.emptyMap());
    
    }

    public String getAppID() {
        return "XXI.PVUFXMAIL";
    }

    
    public static void main(String[] args) {
        
        launch(args);
    
    }


	@StartMethod(description = "УФЭБС переписка")
    public static void showViewVUfXMail(ViewContext vc, TaskContext tc, Map<String, Object> map) {
        
        // Список писем открывается через ActionShowUfMaillist с разрешённым удалением
        ActionShowUfMaillist act = new ActionShowUfMaillist();
        // The context is set before handle runs. The action object is cast to PShowUfMaillist, so
        // any other object type would throw ClassCastException.
        act.setActionContext(vc, tc);
        ((PShowUfMaillist)act.getActionObject()).setDeleteAllowed(true);
        act.handle();
    
    }

}
