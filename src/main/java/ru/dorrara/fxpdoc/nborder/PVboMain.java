/*
 * Starts the application and opens editing windows for registration and post-control.
 * showMainWindow runs the registration entry with the primary view context, a null TaskContext and
 * an empty parameter map. Each entry builds a new ActionEditNbOrder, binds the view and task
 * contexts, sets the stage and flags on its action object, and only then calls handle().
 */
package ru.dorrara.fxpdoc.nborder;

import java.util.Collections;
import java.util.Map;

import org.slf4j.LoggerFactory;

import ru.dorrara.annotation.StartClass;
import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.action.ActionEditNbOrder;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.tc.TaskContext;

/**
 * Точка запуска задач по работе с безбалансовыми ордерами:<br>
 * <ul>
 *     <li>регистрация</li>
 *     <li>последконтроль</li>
 * </ul>
 *
 */
@StartClass(description = "Внебалансовые ордера")
public class PVboMain extends BaseApp
{
	@Override
	protected void showMainWindow()
	{
		showEditVboRegister(getPrimaryViewContext(), null, Collections.emptyMap());
	}

	@Override
	public String getAppID() {
		return "XXI.PVBO";
	}

	public static void main(String[] args)
	{
		launch(args);
	}

	/**
	 * Функция по вызову окна редактирования документа регистрации.
	 */
	@StartMethod(description = "Регистрация внебалансовых ордеров")
	public static void showEditVboRegister(ViewContext vc, TaskContext tc, Map<String, Object> p)
	{
		ActionEditNbOrder act = new ActionEditNbOrder();
		act.setActionContext(vc, tc);
		act.getActionObject().setStage(RegisterStageEnum.INSERT);
		act.getActionObject().setAllowChangeIdSmr(true);
		act.getActionObject().setExitFormAfterRegister(false);

		// Registration logs the result's message and id through this callback; the post-control
		// entry registers no callback.
		act.setActionPostCallback(rc ->
				LoggerFactory.getLogger(PVboMain.class).info("{} {}", rc.getMessage(), rc.getId()));

		act.handle();
	}

	/**
	 * Функция по вызову окна редактирования документа последконтроля.
	 */
	@StartMethod(description = "Последконтроль внебалансовых ордеров")
	public static void showEditVboControl(ViewContext vc, TaskContext tc, Map<String, Object> p)
	{
		ActionEditNbOrder act = new ActionEditNbOrder();
		act.setActionContext(vc, tc);
		act.getActionObject().setStage(RegisterStageEnum.CONTROL);
		act.getActionObject().setAllowChangeIdSmr(true);

		((PVboDataObject) act.getActionObject()).setOnRegisterEntityObject(new PostControl());
		act.getActionObject().setExitFormAfterRegister(false);

		act.handle();
	}
}
