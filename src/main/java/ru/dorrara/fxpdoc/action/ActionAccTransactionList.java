/*
 * Action that opens ViewGabController modally to show an account statement. It passes the account,
 * currency, IDSmr and period from its ActionAccTransactionListParam object as initial properties.
 * When the form returns, the same parameter object is handed to the post-callback.
 */
package ru.dorrara.fxpdoc.action;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fxacc.gab.ViewGabController;

/**
 * Действие: "Показать выписку по счету"
 * 
 *
 */
public class ActionAccTransactionList extends ActionBiComp<ActionAccTransactionListParam, ActionAccTransactionListParam> {

	/**
	 * Constructor
	 */
	public ActionAccTransactionList() {
		super(ActionFactory.ActionTypeEnum.ACC_EXTRACT,  new ActionAccTransactionListParam());
		super.setDefaultHandler(this::defaultHandler);
	}

	/**
	 * Constructor
	 * 
	 * @param preparingPost - процедура подготовки для предустановки значений полей объекта для вызываемой формы
	 */
	public ActionAccTransactionList(Consumer<ActionAccTransactionListParam> preparingPost) {
		this();

		setActionPreCallback(preparingPost);
	};
	
	/**
	 * Запускает форму отображения выписки по счету.
	 * 
	 * @param event
	 */
	private void defaultHandler(Event event) {

		Map <String,Object> pm = new HashMap<String,Object>();
		// REP is always GAB. ACC and CUR are always put, even when they are null.
		pm.put("REP", "GAB");
		pm.put("ACC", ((ActionAccTransactionListParam)actObj).getAcc());
		pm.put("CUR", ((ActionAccTransactionListParam)actObj).getCur());
		// IDSMR and the two dates are put only when set, so the form gets no key at all for a
		// missing value.
		if(((ActionAccTransactionListParam)actObj).getIDSmr() != null)		
			pm.put("IDSMR", ((ActionAccTransactionListParam)actObj).getIDSmr());
		if(((ActionAccTransactionListParam)actObj).getDate1() != null)		
			pm.put("DATE1", Date.valueOf(((ActionAccTransactionListParam)actObj).getDate1()));
		if(((ActionAccTransactionListParam)actObj).getDate2() != null)
			pm.put("DATE2", Date.valueOf(((ActionAccTransactionListParam)actObj).getDate2()));
		
		new FXFormLauncher( tc, vc, ViewGabController.class )
			.dialogMode(AbstractBaseController.FormModeEnum.VM_NONE)
			.initProperties(pm)
			.callback(this::doModalResult)
			.modal(true)
			.show();
	}

	private void doModalResult(AbstractBaseController.FormReturnEnum ok, AbstractBaseController<?> actBO) {
		// Called with any return status. It passes actObj, not anything read back from the form.
		if(clbPost != null)
			clbPost.accept(actObj);
	}

}
