/*
 * Starts the deferred payments application. The main window and both start methods each build an
 * ActionShowDpDoc, set parameters on its PShowDpDoc object and then run it with handle.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionShowDpDoc;
import ru.dorrara.tc.TaskContext;

public class PDpXdocMain extends BaseApp {

    @Override
    protected void showMainWindow() {
        // The main window reuses the start method with no task context and an empty parameter map.
        showViewDpXdoc(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        return "XXI.PDPXDOC";
    }

    public static void main(String[] args) {
        launch(args);
    }

    @StartMethod(description = "Отложенные платежи")
    public static void showViewDpXdoc(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        ActionShowDpDoc act = new ActionShowDpDoc();
        // The context is set before getActionObject is cast and before handle runs; the cast
        // assumes this action's object is a PShowDpDoc.
        act.setActionContext(vc, tc);
        ((PShowDpDoc) act.getActionObject()).setAllowChangeIdSmr(true);
        ((PShowDpDoc) act.getActionObject()).setExecuteQuery(true);
        act.handle();
    }

    @StartMethod(description = "Архив отложенных платежей")
    public static void showViewDpXdoc99(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        ActionShowDpDoc act = new ActionShowDpDoc();
        act.setActionContext(vc, tc);
        ((PShowDpDoc) act.getActionObject()).setAllowChangeIdSmr(true);
        ((PShowDpDoc) act.getActionObject()).setTypeDoc(99L);
        // Unlike showViewDpXdoc, this variant sets document type 99 and does not call
        // setExecuteQuery before handle.
        act.handle();
    }

}
