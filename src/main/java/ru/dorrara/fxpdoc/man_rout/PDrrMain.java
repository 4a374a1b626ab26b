package ru.dorrara.fxpdoc.man_rout;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Стартовый класс маршрутизации платежей в нац. валюте.
 */
public class PDrrMain extends BaseApp {
    /**
     * Opens the routing form at start-up with no task context and an empty, immutable parameter
     * map.
     */
    @Override
    protected void showMainWindow ()
    {
        showViewDrr (getPrimaryViewContext (),null, Collections.emptyMap ());
    }

    @Override
    public String getAppID () {
        // Application identifier returned to BaseApp.
        return "XXI.PDRR";
    }

    public static void main (String[] args) {
        launch (args);
    }

    /**
     * Открытие окна "Маршрутизация платежей в нац. валюте".
     *
     * @param vc для связывания открываемой формы с главным окном.
     * @param tc контекст задания
     * @param p параметры, передаваемые открываемой форме
     */
    @StartMethod (
            description = "Маршрутизация платежей в нац. валюте"
    )
    public static void showViewDrr (ViewContext vc, TaskContext tc, Map<String,Object> p) {
        // The parameter map is handed to the form's properties as given; callers pass an empty
        // map, not null, for no parameters.
        new FXFormLauncher (tc, vc, ViewDrrController.class).initProperties (p).show ();
    }
}
