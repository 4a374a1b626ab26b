/*
 * Starts a JavaFX-based application that skips the usual main window and opens the conversion
 * order editor directly in insert mode. Two static start methods build an ActionEditConvOrder, set
 * its context, configure its action object for one register stage and then call handle(). The
 * insert stage logs each result, and the control stage attaches a PostControl hook instead.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.util.Collections;
import java.util.Map;

import org.slf4j.LoggerFactory;

import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionEditConvOrder;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.tc.TaskContext;

@StartClass(description = "\u041a\u043e\u043d\u0432\u0435\u0440\u0441\u0438\u043e\u043d\u043d\u044b\u0435 \u043e\u0440\u0434\u0435\u0440\u0430")
public class PConvMain extends BaseApp {
    /**
     * Переопределяем метод, чтобы  чтобы сразу вызываемое окно MainWindow() - не появлялось
     */
    @Override
    protected void showMainWindow() {
        // Replaces the default main window with the registration editor. It passes the primary
        // view context, a null task context and an empty, immutable parameter map.
        showEditConvRegister(getPrimaryViewContext(), null, Collections.emptyMap());
    }

    /**
     * @return the appID
     */
    @Override
    public String getAppID() {
        // This fixed identifier is what getAppID reports for the application.
        return "XXI.PCONV";
    }

    public static void main(String[] args) {
        launch(args);
    }

    @StartMethod(description = "\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u0432\u043d\u0435\u0431\u0430\u043b\u0430\u043d\u0441\u043e\u0432\u044b\u0445 \u043e\u0440\u0434\u0435\u0440\u043e\u0432")
    public static void showEditConvRegister(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        ActionEditConvOrder act = new ActionEditConvOrder();

        act.setActionContext(vc, tc);
        act.getActionObject().setStage(RegisterStageEnum.INSERT);
        act.getActionObject().setAllowChangeIdSmr(true);
        act.getActionObject().setExitFormAfterRegister(false);

        // After each registration, logs the result's message and id at info level through the
        // SLF4J logger for this class.
        act.setActionPostCallback(rc -> {
            LoggerFactory.getLogger(PConvMain.class).info("{} {}", rc.getMessage(), rc.getId());
        });
        act.handle();
    }

    @StartMethod(description = "\u041f\u043e\u0441\u043b\u0435\u0434\u043a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u043a\u043e\u043d\u0432\u0435\u0440\u0441\u0438\u043e\u043d\u043d\u044b\u0445 \u043e\u0440\u0434\u0435\u0440\u043e\u0432")
    public static void showEditConvControl(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        ActionEditConvOrder act = new ActionEditConvOrder();
        act.setActionContext(vc, tc);
        act.getActionObject().setStage(RegisterStageEnum.CONTROL);
        act.getActionObject().setAllowChangeIdSmr(true);
        act.getActionObject().setOnRegisterEntityObject(new PostControl());
        act.getActionObject().setExitFormAfterRegister(false);
        act.handle();
    }

}
