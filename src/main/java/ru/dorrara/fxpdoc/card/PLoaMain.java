/*
 * Application entry point that opens ViewLoaController for a card index. Each start method puts a
 * default CARDNUM into the caller's map with putIfAbsent, so a value the caller already gave wins,
 * and then launches the form with that map. The main window opens index 2 with no task context.
 */
package ru.dorrara.fxpdoc.card;

import java.util.HashMap;
import java.util.Map;

import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

@StartClass(description = "Счета картотек")
public class PLoaMain extends BaseApp {

    protected void showMainWindow() {
        showViewLoa2(getPrimaryViewContext(), null, new HashMap<>());
    }

    @Override
    public String getAppID() {
        return "XXI.PLOA";
    }

    public static void main(String[] args) {
        launch(args);
    }

    @StartMethod(description = "Счета картотеки №2")
    public static void showViewLoa2(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        // The map must be mutable and not null, because putIfAbsent writes into it.
        p.putIfAbsent(Parameter.CARDNUM.name(), 2);
        new FXFormLauncher(tc, vc, ViewLoaController.class)
                .initProperties(p)
                .show();    
    }
    
    @StartMethod(description = "Счета картотеки №1")
    public static void showViewLoa1(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        p.putIfAbsent(Parameter.CARDNUM.name(), 1);
        new FXFormLauncher(tc, vc, ViewLoaController.class)
                .initProperties(p)
                .show();    
    }

    /**
     * The enum constant names serve as the map keys passed to the form.
     */
    public enum Parameter {
        CARDNUM, WHERE, WHERE_TITLE    // CARDNUM – номер картотеки, WHERE – условие фильтра
    }
}
