/*
 * Starts the audit viewer, either as a standalone application or through showViewAuAction, which
 * fills an ActionAuDataView's parameters from a map and runs it.
 */
package ru.dorrara.fxpdoc.auview;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.tc.TaskContext;

public class PAuActionMain extends BaseApp
{

	@Override
	protected void showMainWindow()
	{

		// A standalone start passes no task context and no parameters.
		showViewAuAction(getPrimaryViewContext(), null, Collections.emptyMap());
	}

	@Override
	public String getAppID()
	{
		return "XXI.PAUACTION";
	}


	public static void main(String[] args)
	{
		launch(args);
	}


	@StartMethod(description = "Просмотр аудита")
	public static void showViewAuAction(ViewContext vc, TaskContext tc, Map<String, Object> map)
	{
		ActionAuDataView act = new ActionAuDataView();

		// Only entries whose key is a PAuDataView column name and whose value is neither null nor
		// an empty string are copied. For example, {TableName=T1, RowId=""} sets just TableName.
		if(map != null)
			EntityMetadataFactory.getEntityMetaData(PAuDataView.class).getColumnsMap().forEach((n, p) -> {
				if(map.containsKey(n) && map.get(n) != null && !"".equals(map.get(n)))
					p.invokeSetter(act.getActionObject(), map.get(n));
			});

		act.setActionContext(vc, tc);
		act.handle();


	}


}
