package ru.dorrara.fxpdoc.operlist;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.tc.TaskContext;

/**
 * Класс для запуска УИП.
 *
 */
public class PTrnMain extends BaseApp {
    @Override
    protected void showMainWindow() {
        // Standalone start passes no task context and no parameters.
        PTrnMain.showViewTrn(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    @Override
    public String getAppID() {
        return "XXI.OPERLIST";
    }

    /**
     * Запуск УИП
     *
     * @param args
     */
    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Точка входа для запуска УИП напрямую
     *
     * @param vc представление в которое вставить диалог
     * @param tc для порождения контроллеров представлений.
     * @param p  параметры запуска
     */
    @StartMethod(description = "Реестр платежных документов")
    public static void showViewTrn(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        ActionShowOperlist act = new ActionShowOperlist();
        // The context must be set before the action object is read and handled.
        act.setActionContext(vc, tc);
        ((PShowOperlist) act.getActionObject()).setAllowChangeIdSmr(true);
        // Subdivision change is enabled before handle so the parameter form shows it at this entry
        // point.
        act.handle();
    }
}
