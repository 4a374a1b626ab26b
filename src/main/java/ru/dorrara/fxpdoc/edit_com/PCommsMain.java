/*
 * Starts the commissions form as an application with the ID "XXI.PCOMMS". The same view can also
 * be opened through the static start method, which builds an FXFormLauncher for
 * ViewCommsController from the given properties.
 */
package ru.dorrara.fxpdoc.edit_com;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * <b>Запуск формы работы с комиссиями</b>
 */
public class PCommsMain extends BaseApp {


    @Override
    protected void showMainWindow() {

        // At standalone start the form opens with no task context and an empty property map.
        showViewComms(getPrimaryViewContext(), null, Collections.emptyMap());

    }


    @Override
    public String getAppID() {
        return "XXI.PCOMMS";
    }

    public static void main(String[] args) {
        launch(args);
    }

    @StartMethod(description = "Не поленитесь указать описание для showViewComms, JInvDesktop будет премного благодарен")

    public static void showViewComms(ViewContext vc, TaskContext tc, Map<String, Object> map) {
        // The map passes through initProperties before show, so its entries are in place when the
        // form opens.
        new FXFormLauncher(tc, vc, ViewCommsController.class)
                .initProperties(map)
                .show();
    }

}
