/*
 * Starts the JavaFX application and exposes static entry points, each of which opens one form
 * through FXFormLauncher. showMainWindow opens the first of these forms in the primary view
 * context, with no task context and an empty parameter map.
 */
package ru.dorrara.fxpdoc.dc;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

@StartClass(description = "Дневные комиссии")
public class PDcXVedMain extends BaseApp
{

	@Override
	protected void showMainWindow()
	{
		showViewDcXVed(getPrimaryViewContext(), null, Collections.emptyMap());
	}

 	@Override
	public String getAppID()
	{
		return "XXI.PDCXVED";
	}
	
	public static void main(String[] args)
	{
		BaseApp.launch(args);
	}
	
	
	@StartMethod(description = "Расчет дневных комиссий")
	public static void showViewDcXVed(ViewContext vc, TaskContext tc, Map<String, Object> p)
	{
		// The launcher takes the task context before the view context, the reverse of this
		// method's parameter order.
		new FXFormLauncher(tc, vc, ViewDcXVedController.class).initProperties(p).show();
	}
	
	@StartMethod(description = "Контроль оплаты ведомостей за РКО")
	public static void showViewVDcVed(ViewContext vc, TaskContext tc, Map<String, Object> p)
	{
		new FXFormLauncher(tc, vc, ViewVDcVedController.class).initProperties(p).show();
	}	
}
