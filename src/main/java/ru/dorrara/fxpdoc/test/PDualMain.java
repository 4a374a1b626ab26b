/*
 * Application entry point that opens the PDual edit form as its main window. First it runs a
 * PL/SQL block through the common task context, then it launches the form in insert mode with a
 * new PDual.
 */
package ru.dorrara.fxpdoc.test;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PDualMain extends BaseApp {

    /**
     * Открывает форму ввода записи PDual.
     */
    @Override
    protected void showMainWindow () {
        // Passes a null TaskContext and an empty parameter map.
        testViewDual(getPrimaryViewContext (), null, Collections.emptyMap());
    }

    /**
     * @return код приложения
     */
    @Override
    public String getAppID () { return "XXI.PDUAL"; }

    public static void main (String[] args) { launch(args); }


    /**
     * Runs a PL/SQL block with :a bound to "1". Any exception is ignored, so the form opens either
     * way.
     */
    public static void testViewDual (ViewContext vc, TaskContext tc, Map<String, Object> p) {
        ParamMap pm = new ParamMap();
        pm.add("a", "1");
        try {
            SQLExpressionFactory.execute("begin :b := :a; end;", APP().getCommonTaskContext().getConnection(), pm);
        } catch (Exception e) { }

        new FXFormLauncher<>(tc, vc, EditDualController.class)
                .initProperties(p)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .dataObject(new PDual())
                .show();
    }


}
