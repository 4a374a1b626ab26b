package ru.dorrara.fxpdoc.vctrl;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Основной класс для запуска приложения Визуального контроля
 *
 */
public class PDvcMain extends BaseApp {

    @Override
    protected void showMainWindow() {
        // Opens the main form with no task context and an empty parameter map.
        showViewDvc(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        // Application identifier returned to BaseApp.
        return "XXI.PVISDOC";
    }

    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Стартовый метод для запуска главной формы Визуального контроля
     *
     * @param vc Контекст представления
     * @param tc Контекст задачи
     * @param params Параметры
     */
    @StartMethod(description = "Визуальный последконтроль платежных документов")
    public static void showViewDvc(ViewContext vc, final TaskContext tc, Map<String, Object> params) {

        // The form is built from ViewDvcController. The params are applied as its properties
        // before it is shown.
        new FXFormLauncher(tc, vc, ViewDvcController.class)
                .initProperties(params)
                .show();
    }

}
