package ru.dorrara.fxpdoc.settlbnk;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Класс запуска просмотра таблицы проводок по выпискам по корсчетам (PVBnkV)
 *
 */
public class PVBnkVMain extends BaseApp {
    @Override
    protected void showMainWindow() {
        // An empty map means the form starts with no initial properties, and a null TaskContext
        // means it runs outside a task.
        showViewVBnkV(getPrimaryViewContext(), null, Collections.<String,Object>emptyMap());
    }

    @Override
    public String getAppID() {
        return "XXI.PVBNKV";
    }

    public static void main(String[] args) {
        launch(args);
    }
    /**
     * Просмотр проводок по корсчетам
     * @param vc ViewContext
     * @param tc TaskContext
     * @param properies Map
     */
    @StartMethod(description = "Выписки по корреспондентским счетам")
    public static void showViewVBnkV(ViewContext vc, TaskContext tc, Map<String, Object> properies) {
            FXFormLauncher dfl = new FXFormLauncher(tc, vc, ViewVBnkVController.class);
            dfl.initProperties(properies);
            dfl.show();
    }
}
