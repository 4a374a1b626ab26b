package ru.dorrara.fxpdoc.visdoc;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Application entry that opens the document visa form as its main window.
 */
public class PVisDocMain extends BaseApp
{
	public PVisDocMain()
	{
		super();
	}

	protected void showMainWindow()
	{
		// Opens with no task context and an empty, immutable property map, so the form must not
		// write into its properties.
		showViewVisDoc(getPrimaryViewContext(), null, Collections.emptyMap());
	}

	public String getAppID()
	{
		// Identifier the platform uses for this application; changing it changes how the
		// application is registered.
		return "XXI.PVISDOC";
	}

	public static void main(String[] args)
	{
		launch(args);
	}

    /**
     * Визирование документов
     *
     * @param vc объект контекста работы визуальной формы
     * @param tc объект контекста потока визуальной формы
     * @param props параметры формы
     */
    @StartMethod(description = "Визирование платежных документов")
    public static void showViewVisDoc(ViewContext vc, TaskContext tc, Map<String, Object> props)
	{
		// The controller class fixes which form opens; props are passed unchanged to the launcher.
		new FXFormLauncher(tc, vc, ViewVisDocController.class).initProperties(props).show();
	}
}
