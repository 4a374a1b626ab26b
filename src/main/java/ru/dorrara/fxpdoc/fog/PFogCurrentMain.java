/*
 * Starts the bank directory either as a standalone application or through a start method. When
 * launched, showMainWindow opens the PFogLov choice form on the primary view context with an empty
 * map and no callback. The chosen bank is therefore kept only as the LOV's own value.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.HashMap;
import java.util.Map;

import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Справочник банков
 */
@StartClass(description = "\u0421\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a \u0411\u0418\u041a")
public class PFogCurrentMain extends BaseApp {

	// Идентификатор приложения
    public String getAppID() {
		return "XXI.PFOG_CURRENT";
    }

	/**
	 * конструктор
	 */
    public PFogCurrentMain() {
    }

    /**
     * стартовый метод
     */
    public static void main(String[] args) {
        launch(args);
    }

	@Override
	protected void showMainWindow() {
		showFogLov(getPrimaryViewContext(), null, new HashMap<String, Object>());
	}

    /**
	 * Вызвать справочник банков
	 *
	 * @param vc - ViewContext
	 * @param tc - TaskContext
	 * @param p  - параметры
	 */
	@StartMethod(description = "\u0421\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a \u0411\u0418\u041a \u0441 \u043f\u043e\u0438\u0441\u043a\u043e\u043c")
	public static void showFogLov(ViewContext vc, TaskContext tc, Map<String, Object> p) {

		// With no task context passed in, as from showMainWindow, the application's common task
		// context is used instead.
		PFogLov choisePFogLov = new PFogLov(tc == null ? BaseApp.APP().getCommonTaskContext() : tc);
		// An empty filter shows the list unfiltered, and a null callback means callFormResult only
		// stores the chosen value.
		choisePFogLov.showChoiceList(vc, "", null);
	}

}
