/*
 * Starts the application and opens the bulk-payment register in the primary window through
 * showViewVXtrr. The same method is exposed as a start method, so other callers can open the
 * register with their own view and task contexts.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionShowTrrlist;
import ru.dorrara.tc.TaskContext;

public class PVXtrrMain extends BaseApp {
    @Override
    protected void showMainWindow() {
        // No task context is passed here, together with an empty parameter map.
        showViewVXtrr(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        return "XXI.PVXTRR";
    }

    public static void main(String[] args) {
        launch(args);
    }

    @StartMethod(description = "Реестр массовых платежей")
    public static void showViewVXtrr (ViewContext vc, TaskContext tc, Map<String, Object> p) {
        ActionShowTrrlist act = new ActionShowTrrlist();
        // The context must be set before handle() runs. The cast assumes the action object is a
        // PShowTrrlist. Changing the Smr id is enabled first, so the form opens with that option
        // already on.
        act.setActionContext(vc, tc);
        ((PShowTrrlist)act.getActionObject()).setAllowChangeIdSmr(true);
        act.handle();
    }
}
