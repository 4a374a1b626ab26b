/*
 * Starts a desktop application whose main window comes from showViewFog, and exposes four static
 * start methods that each open one window. Three of them find the form by FXML path or controller
 * class and pass the task context through unchanged. showFogLov instead opens a PFogLov choice
 * list. Every start method takes the same view context, task context and property map triple.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

@StartClass(description="РКЦ и банки")
public class PFogMain extends BaseApp{

    @Override public String getAppID() { return "XXI.PFOG_BNKSEEK"; }

    @Override protected void showMainWindow() {
        // Passes a null task context and an empty mutable map, so the form starts with no initial
        // properties.
        showViewFog(getPrimaryViewContext(), null, new HashMap<>());
    }
    public static void main(String[] args) { launch(args);}

    @StartMethod(description = "Справочник РКЦ и банков")
    public static void showViewFog(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        new FXFormLauncher(tc, vc, "ru/dorrara/fxpdoc/fog/fxml/ViewFog.fxml").bundle(ResourceBundle.getBundle("ru/dorrara/fxpdoc/fog/res/fog")).initProperties(p).show();
    }

    @StartMethod(description = "Справочник РКЦ и банков с поиском")
    public static void showFogLov(ViewContext vc, TaskContext tc, Map<String, Object> p) {
    	// A null task context falls back to the application's common one. p is not used, and the
    	// list opens with an empty string and null.
    	new PFogLov(tc == null ? BaseApp.APP().getCommonTaskContext() : tc).showChoiceList(vc, "", null);
    }

    @StartMethod(description = "Справочник регионов")
    public static void showViewRgn(ViewContext vc, TaskContext tc, Map<String, Object> p) {
        new FXFormLauncher(tc, vc, "ru/dorrara/fxpdoc/fog/fxml/ViewRgn.fxml").bundle(ResourceBundle.getBundle("ru/dorrara/fxpdoc/fog/res/rgn")).show();
    }

    @StartMethod(description = "Типы финансовых учреждений")
    public static void showViewFoa(ViewContext vc, TaskContext tc, Map<String, Object> map) {
        new FXFormLauncher(tc, vc, ViewFoaController.class).initProperties(map).show();
    }

}
