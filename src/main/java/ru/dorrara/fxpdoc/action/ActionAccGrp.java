/*
 * Action that opens ViewVAccgrpController modally, configured from a PAccGrp parameter object, and
 * reports back a PAccGrpResult. Before the form opens, the handler may run the CLEAR_RCA database
 * call. It then turns the parameters that are set into the form's initial properties. The result
 * copies each PAccGrpBase field from the parameters by reflection and adds the form's return
 * status, so the post-callback sees both.
 */
package ru.dorrara.fxpdoc.action;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.event.Event;

import javax.persistence.Column;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxacc.accgrp.ViewVAccgrpController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.S;

/**
 * Действие: "Переоткрыть список по выделенной группе счетов"
 * 
 *
 */
public class ActionAccGrp extends ActionBiComp<ActionAccGrp.PAccGrp, ActionAccGrp.PAccGrpResult > {

	// POJO класс для параметров вызываемой формы

	static class PAccGrpBase {

		/**
		 * The fields are protected so subclasses can set them directly and initFrom can copy them
		 * reflectively. A null in either Boolean flag reads as false through its getter.
		 */
		protected String 	Where;
		protected String	WhereTitle;			
		protected Boolean	ClearRca;
		protected Boolean	AllowChangeIDSmr;

		@Column(name="Where")
		public String getWhere() {
			return Where;
		}

		@Column(name="WhereTitle")
		public String getWhereTitle() {
			return WhereTitle;
		}

		@Column(name="ClearRca")
		public Boolean isClearRca() {
			return (ClearRca==null?false:ClearRca);
		}

		@Column(name="AllowChangeIDSmr")
		public Boolean isAllowChangeIDSmr() {
			return (AllowChangeIDSmr==null?false:AllowChangeIDSmr);
		}

		protected final void initFrom(PAccGrpBase obj){

			// Only fields declared in PAccGrpBase are copied, so a subclass's own fields such as
			// FormReturn are left as they are. Each value is assigned by reference.
			Field []flds = PAccGrpBase.class.getDeclaredFields();

			for (Field fld : flds) {
				try{
					fld.set(this, fld.get(obj));
				}catch (IllegalArgumentException | IllegalAccessException | SecurityException ex) {
					// Reflection failures are rethrown as unchecked exceptions.
					throw new RuntimeException(ex);
				}
			}
		}
	}

	public static class PAccGrp extends PAccGrpBase {

		public void setWhere(String Where) {
			this.Where = Where;
		}
		public void setWhere(ISQLExpression WhereExpr) {
			// Stores only the completed SQL text of the expression.
			this.Where = WhereExpr.getCompletedSQL();
		}
		public void setWhereTitle(String WhereTitle) {
			this.WhereTitle = WhereTitle;
		}
		public void setClearRca(Boolean ClearRca) {
			this.ClearRca = ClearRca;
		}
		public void setAllowChangeIDSmr(Boolean AllowChangeIDSmr) {
			this.AllowChangeIDSmr = AllowChangeIDSmr;
		}
	}

	// POJO результат 

	public static class PAccGrpResult extends PAccGrpBase{

		private final AbstractBaseController.FormReturnEnum FormReturn;

		/**
		 * Constructor POJO - класс - результат
		 * 
		 * @param ok
		 * @param actObj - параметры действия
		 */
		public PAccGrpResult(AbstractBaseController.FormReturnEnum ok, PAccGrp actObj) {
			this.FormReturn = ok;
			// Copies Where, WhereTitle, ClearRca and AllowChangeIDSmr from actObj into this result
			// after the status is set.
			this.initFrom(actObj);
		}

		@Column(name="FormReturn")
		public AbstractBaseController.FormReturnEnum getFormReturn() {
			return FormReturn;
		}

	}

	public ActionAccGrp() {

		super(new IconDescriptorBuilder(FontAwesome.fa_list_ol).build()
			, ActionBundle.getString("ActionAccGrp")
			, new PAccGrp());

		super.setDefaultHandler(ev -> defaultHandler(ev) );
	}

	public ActionAccGrp(Consumer<PAccGrp> pre) {
		this();

		setActionPreCallback(pre);
	}

	private void defaultHandler(Event ev) {

		// CLEAR_RCA runs only when ClearRca is true; a null flag skips it.
		if(((PAccGrp)getActionObject()).isClearRca()){
			//Очистка целевой таблицы для хранения списка аккаунтов
			try{
				new ParamMap().exec(tc, ParamMap.getPlsqlUrl(ActionAccGrp.class), "CLEAR_RCA");
			}catch(SQLExpressionException ex){
				// A database failure stops the action before the form is launched.
				throw new StopExecuteActionBiCompException(ex);
			}
		}

		Map<String, Object> ip = new HashMap<String, Object>();
		// A property is added only when set: an empty Where or WhereTitle is omitted.
		// HIDE_CHANGE_FIL is Y whenever AllowChangeIDSmr is not true, including when it was never
		// set.
		if (!S.isNullOrEmpty(((PAccGrp)actObj).getWhere()))					ip.put("CLAUSE_WHERE", ((PAccGrp)actObj).getWhere());
		if (!S.isNullOrEmpty(((PAccGrp)actObj).getWhereTitle()))		ip.put("AT_TITLE", 	((PAccGrp)actObj).getWhereTitle());
		if (!((PAccGrp)actObj).isAllowChangeIDSmr()) 							ip.put("HIDE_CHANGE_FIL", "Y");

		new FXFormLauncher( tc, vc, ViewVAccgrpController.class )
		.callback(this::launchResult)
		.initProperties(ip)
		.doModal();

	}

	private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Object> ctrl) {

		// A new result is built on each callback with the form's return status, whatever that
		// status is.
		if(clbPost!=null)
			clbPost.accept(new PAccGrpResult(ok, (PAccGrp)actObj));
	}
}
