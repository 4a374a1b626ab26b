package ru.dorrara.fxpdoc.precheck;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * 
 * Предварительный контроль платежных документов
 * 
 */
public class PDpcMain extends BaseApp
{

	/**
	 * Opens the main view with no task context and no initial filters.
	 */
	@Override
	protected void showMainWindow()
	{
		showViewDpc(getPrimaryViewContext(), null, Collections.emptyMap());
	}

	@Override
	public String getAppID()
	{
		// Application identifier the launcher framework uses for this app.
		return "XXI.PDPC";
	}

	/**
	 * Standard javaFX main
	 * 
	 * @param args - command line arguments
	 */
	public static void main(String[] args)
	{
		launch(args);
	}

	/**
	 * Базовый просмотр
	 * 
	 * @param vc  View Context
	 * @param tc  Task Context
	 * @param map Map(Filters/Properties) for initial
	 */
	@StartMethod(description = "Предварительный контроль платежных документов")
	public static void showViewDpc(ViewContext vc, TaskContext tc, Map<String, Object> map)
	{
		// The map is passed as the form's initial properties, so callers can preset filters.
		new FXFormLauncher(tc, vc, ViewDpcController.class).initProperties(map).show();
	}

	/**
	 * Просмотр списка условий комплаенс контроля
	 * 
	 * @param vc  View Context
	 * @param tc  Task Context
	 * @param map Map(Filters/Properties) for initial
	 */
	@StartMethod(description = "Список условий комплаенс контроля")
	public static void showViewCtlCc(ViewContext vc, TaskContext tc, Map<String, Object> map)
	{
		// Same launch pattern as showViewDpc, opening the compliance control conditions list.
		new FXFormLauncher(tc, vc, ViewCtlCcController.class).initProperties(map).show();
	}

}
