package ru.dorrara.fxpdoc.fsb;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
* Главная точка и локальный старт Main
*/
public class PFsbMain extends BaseApp {

    /**
     * Метод старта по умолчанию
     */
    @Override
    protected void showMainWindow() {
        // Started without a task context; the launcher gets null for tc.
        showViewFsb(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    /**
     * Идентификатор приложения
     *
     * @return AppID
     */
    @Override
    public String getAppID() {
        // Application id for the XXI platform; changing it changes how the application is
        // identified.
        return "XXI.PFSB";
    }

    /**
     * Точка входа в MAIN приложение
     *
     * @param args аргументы заданные в команде запуска MAIN
     */
    public static void main(String[] args) {
        launch(args);
    }

    @StartMethod(description = "Участники расчетов СБ РФ")
    public static void showViewFsb(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        // Opens in the default view mode, not choice mode, so editing actions are available.
        new FXFormLauncher(tc, vc, ViewFsbController.class)
                .initProperties(p)
                .show();
    }
}
