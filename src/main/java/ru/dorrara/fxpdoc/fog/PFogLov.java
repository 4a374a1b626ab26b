/*
 * Lets the user pick a bank entity from a modal choice form and keeps the picked entity as the LOV
 * value. showChoiceList stores the caller's callback, passes the filter string and the LOV itself
 * to the form under the two key constants, and opens the form in choice mode. callFormResult runs
 * when the form closes: it stores the form's data object only on OK, then tells the callback
 * whether OK was pressed. The no-argument constructor selects PFogCurrent, while subclasses pass
 * another PFog type.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.tc.TaskContext;

/**
 * LOV справочника банков
 */
public class PFogLov extends AbstractEntityLovBase<PFog, String> {

	protected BiConsumer<Boolean, ILov<String>> showChoiceListCallback;

	public static final String LOV_FILTER_STRING = "LOV_FILTER_STRING";
	public static final String LOV_OBJECT = "LOV_OBJECT";

	/**
	 * Конструктор по умолчанию - справочник PFogCurrent
	 */
	public PFogLov() {
		this(PFogCurrent.class);
	}

	/**
	 * Конструктор
	 * @param cl класс сущности справочника
	 */
	public PFogLov(Class<? extends PFog> cl) {
		// The raw cast lets a class typed as a PFog subclass reach a base constructor typed for
		// PFog itself.
		super((Class) cl);
	}


	/**
	 * Constructor
	 * @param tc TaskContext
	 */
	public PFogLov(TaskContext tc) {
		this();
		setTaskContext(tc);
	}

	@Override
	public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> bc) {

		showChoiceListCallback = bc;
		Map<String, Object> p = new HashMap<String, Object>();
		p.put(LOV_FILTER_STRING, filterString);
		p.put(LOV_OBJECT, this);

		new FXFormLauncher(getTaskContext(), vc, ViewFogCurrentController.class)
			.dialogMode(AbstractBaseController.FormModeEnum.VM_CHOICE)
			.initProperties(p)
			.callback(this::callFormResult).modal(true).show();

	}

	/**
	 * Сделать обратный вызов на уровне формы
	 *
	 * @param ok  - переменная, показывающая как была закрыта форма
	 * @param ctrl - Контроллер вызванной формы
	 */
	protected void callFormResult(AbstractBaseController.FormReturnEnum ok, AbstractBaseController<PFog> ctrl) {
		// On any close other than OK, the previously held value stays unchanged.
		if (AbstractBaseController.FormReturnEnum.RET_OK == ok) {
			setEntityValue(ctrl.getDataObject());
		}
		// A null callback is skipped; otherwise it gets true only for OK, together with this LOV
		// so the caller can read the value.
		if (showChoiceListCallback != null)
			showChoiceListCallback.accept(AbstractBaseController.FormReturnEnum.RET_OK == ok, this);
	}
}
