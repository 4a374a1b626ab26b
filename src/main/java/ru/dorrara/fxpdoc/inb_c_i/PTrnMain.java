/*
 * Opens EditTrnController in insert mode, either as the application's main window or through two
 * static entry points that differ only in the data object they hand the form.
 */
package ru.dorrara.fxpdoc.inb_c_i;

import java.util.HashMap;
import java.util.Map;

import ru.dorrara.annotation.IgnoreStartMethod;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PTrnMain extends BaseApp {

    @Override
    protected void showMainWindow() {
        // Passes no TaskContext and an empty map, so the form starts without initial properties.
        showViewTrn(getPrimaryViewContext(), null, new HashMap<>());
    }

    @Override
    public String getAppID() {
        return "XXI.PTRN";
    }

    public static void main(String [] args) {
        BaseApp.launch(args);
    }

    @StartMethod (description = "Специальный мемориальный ордер")
    public static void showViewTrn(ViewContext vc, TaskContext tc, Map<String, Object> map) {
        // The new PTrnDataObject has no factory set; createStornoMo supplies one through
        // StornoMoHelper.
        new FXFormLauncher(tc, vc, EditTrnController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .initProperties(map)
                .dataObject(new PTrnDataObject())
                .show();
    }

    @IgnoreStartMethod
    public static void createStornoMo(ViewContext vc, TaskContext tc, Map<String, Object> map) {
        // The same map feeds both the PStornoMo parameters and the form's initial properties, so
        // any key in it can affect both.
        PStornoMo param = (PStornoMo) PojoUtil.load(PStornoMo.class, map);
        StornoMoHelper hlp = new StornoMoHelper(param);
        new FXFormLauncher(tc, vc, EditTrnController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .initProperties(map)
                .dataObject(hlp.createDataObject())
                .show();
    }
}
