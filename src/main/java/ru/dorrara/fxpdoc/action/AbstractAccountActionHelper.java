/*
 * Fills the parameter objects of the account actions (ActionAccCard, ActionAccInfo,
 * ActionAccTransactionList, ActionAccView, ActionCusList) with the account, currency, IDSmr and
 * date returned by the abstract getters. It also builds the toolbar buttons and the context menu
 * that launch those actions. Each pre-action method is given to an action as its pre-callback.
 * Each action is wrapped so that handling it goes through onHandleAction. SingleAccount supplies
 * the getters from the current row of the table that owns an account-number column, and it stops
 * the action when no row is current.
 */
package ru.dorrara.fxpdoc.action;

import java.time.LocalDate;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.ActionBiCompWrapper;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.TableViewContextMenuHelper;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.acc_info.PAccInfo;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.S;

/**
 * Вспомогательный класс для работы со счетом
 * 
 *
 */
public abstract class AbstractAccountActionHelper {
	
	/**
	 * Возвращает счет
	 * @return
	 */
	public abstract String getAcc();
	
	/**
	 * Возвращает валюту
	 * @return
	 */
	public abstract String getCur();
	
	/**
	 * Возвращает идентификатор филиала
	 * @return String
	 */
	public String getIDSmr() {
		// The default is null. With no IDSmr, preActionAccView and preActionCusList build their
		// shorter filters that have no IDSmr condition.
		return null;
	}

	/**
	 * Возвращает дату
	 * @return LocalDate
	 */
	public LocalDate getDate() {
		// The default is null. With no date, preActionAccTransactionList leaves the statement
		// period unset and preActionAccInfo passes null as the position date.
		return null;
	}
	
	
	/**
	 * Предварительное заполнение свойств объекта action для отображения карточки клиента
	 * 
	 * @param param
	 */
	public void preActionAccCard(AccountId param) {
		
		// The getters are called afresh each time. In SingleAccount they read the row that is
		// current when the action runs, and a missing row ends the action here.
		param.setAcc(getAcc());
		param.setCur(getCur());
		param.setIDSmr(getIDSmr());
	}



	/**
	 * Предварительное заполнение свойств объекта action для отображения информации о счете
	 * 
	 * @param param
	 */
	public void preActionAccInfo(PAccInfo param) {
		
		param.setAccount(getAcc());
		param.setCurrency(getCur());
		param.setIDSmr(getIDSmr());
		param.setPosDate(getDate());
	}

	
	
	/**
	 * Предварительное заполнение свойств объекта action для отображения выписки
	 * 
	 * @param param
	 */
	public void preActionAccTransactionList(ActionAccTransactionListParam param) {
		
		param.setAcc(getAcc());
		param.setCur(getCur());
		param.setIDSmr(getIDSmr());
		// The date is read once into a local, so the row is not read a second time for the second
		// bound.
		LocalDate date = getDate();
		if(date != null) {
			param.setDate1(date);
			// The period is one day: a date D gives Date1 = D and Date2 = D + 1. With no date,
			// both bounds keep whatever the parameter object already held.
			param.setDate2(date.plusDays(1));
		}
	}
	
	
	/**
	 * Предварительное заполнение свойств объекта action для отображения списка счетов
	 * 
	 * @param param
	 */
	private void preActionAccView(ActionAccViewParam param) {
		// There are two filter shapes. When IDSmr is null or empty, the filter matches only
		// account and currency; otherwise an IDSmr condition is added.
		if(S.isNullOrEmpty(getIDSmr())) {
			// Values are embedded as SQL string literals through quote, so the account O'K becomes
			// 'O''K'. A null value is formatted by String.format as the text null.
			param.setWhere(String.format("cAccAcc='%s' AND cAccCur='%s'", quote(getAcc()), quote(getCur())));
		} else {
			param.setWhere(String.format("cAccAcc='%s' AND cAccCur='%s' AND IDSmr='%s'", quote(getAcc()), quote(getCur()), quote(getIDSmr())));
		}
	}
	
	
	/**
	 * Предварительное заполнение свойств объекта action для отображения списка клиентов
	 * 
	 * @param param
	 */
	private void preActionCusList(ActionCusListParam param) {
		if(S.isNullOrEmpty(getIDSmr())) {
			// iCusNum is compared with the result of ACC_INFO.Get_CusNum. That function is called
			// with two literal arguments, or with three when IDSmr is set.
			param.setWhere(String.format("iCusNum = ACC_INFO.Get_CusNum ('%s','%s')", quote(getAcc()), quote(getCur())));
		} else {
			param.setWhere(String.format("iCusNum = ACC_INFO.Get_CusNum ('%s','%s','%s')", quote(getAcc()), quote(getCur()), quote(getIDSmr())));
		}
	}
	
	// Экранирование кавычек для подстановки значения в строковый SQL-литерал
	private static String quote(String value) {
		// Doubles each single quote, which is the escape inside a quoted SQL literal; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Every action built by this class is handled through this hook. The default just runs the
	 * action, and a subclass can override it to act before running it or instead of running it.
	 */
	protected void onHandleAction(ActionEvent ev, ActionBiComp<?, ?> act) {
		act.handle(ev);
	}
	
	/**
	 * Создает кнопки при работе со счетом
	 * 
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JInvButtonBiCompAction<?>[] createToolbarButtons() {

		// Each call creates new action instances bound to this helper, so buttons from separate
		// calls share no action objects.
		return new JInvButtonBiCompAction[]{
				new JInvButtonBiCompAction(new ActionBiCompWrapper<>(new ActionAccCard(this::preActionAccCard), this::onHandleAction)),								// Тех.Инфо по счету 
				new JInvButtonBiCompAction(new ActionBiCompWrapper<>(new ActionAccInfo(this::preActionAccInfo), this::onHandleAction)),
				new JInvButtonBiCompAction(new ActionBiCompWrapper<>(new ActionAccTransactionList(this::preActionAccTransactionList), this::onHandleAction)),				
		};
	}

	
	/**
	 * Создание контекстного пункта меню при работе со счетом
	 * 
	 * @param helper
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Menu createMenu(TableViewContextMenuHelper<?> helper) {
		
		Menu menuAccountInfo	= new Menu(ActionBundle.getString("MENU_ACCOUNT_INFO"));
		// The menu stays disabled while the helper has no row under the context menu. The raw cast
		// lets the wildcard-typed helper's property be bound.
		menuAccountInfo.disableProperty().bind(((TableViewContextMenuHelper)helper).contextMenuTableRowProperty().isNull());		//Управление выключением пунктов меню по отсутствию строки в таблице

		menuAccountInfo.getItems().add(new JInvMenuItemBiCompAction(new ActionBiCompWrapper<>(new ActionAccCard(this::preActionAccCard), this::onHandleAction)));
		menuAccountInfo.getItems().add(new JInvMenuItemBiCompAction(new ActionBiCompWrapper<>(new ActionAccInfo(this::preActionAccInfo), this::onHandleAction)));		
		menuAccountInfo.getItems().add(new JInvMenuItemBiCompAction(new ActionBiCompWrapper<>(new ActionAccTransactionList(this::preActionAccTransactionList), this::onHandleAction)));

		// These two items set their text explicitly from the bundle; the three items above are
		// left with their own text.
		MenuItem accview = new JInvMenuItemBiCompAction(new ActionBiCompWrapper<>(new ActionAccView(this::preActionAccView), this::onHandleAction));
		accview.setText(ActionBundle.getString("MENU_ACCOUNT_INFO.MI_ACC"));
		
		MenuItem cuslist = new JInvMenuItemBiCompAction(new ActionBiCompWrapper<>(new ActionCusList(this::preActionCusList), this::onHandleAction));
			cuslist.setText(ActionBundle.getString("MENU_ACCOUNT_INFO.MI_CUS"));

		menuAccountInfo.getItems().addAll(accview, cuslist);
		return menuAccountInfo;
	}
	
	
	/**
	 * No date function is given, so getDate returns null and the statement action opens without a
	 * period.
	 */
	public static AbstractAccountActionHelper forSingleAccount(JInvTableColumnAccountNum<?, String> accColumn) {
		return new SingleAccount<>(accColumn);
	}
	

	/**
	 * Reads values through the field names taken from accColumn. The optional fncDate derives the
	 * date from the current row.
	 */
	public static class SingleAccount<T> extends AbstractAccountActionHelper {
		
		private final JInvTableColumnAccountNum<T, String> accColumn;
		private final Function<T, LocalDate> fncDate;
		
		public SingleAccount(JInvTableColumnAccountNum<T, String> accColumn) {
			this(accColumn, null);
		}

		public SingleAccount(JInvTableColumnAccountNum<T, String> accColumn, Function<T, LocalDate> fncDate) {
			this.accColumn = accColumn;
			this.fncDate = fncDate;
		}
		
		//Возвращает текущую строку из таблицы, из колонки которой и стартуем при выборе действий 
		@SuppressWarnings("unchecked")
		private T getCurrentRow() {
			// The row comes from the data-set adapter of the column's table. The cast assumes that
			// table is a JInvTable and fails with ClassCastException otherwise.
			return (T) ((JInvTable<T>)accColumn.getTableView()).getDataSetAdapter().getCurRow();
		}
		
		//Вспомогательный метод для получения значений полей объекта
		@SuppressWarnings("unchecked")
		private String getColumn(String cn) {
			T cr = getCurrentRow();
			// When there is no current row, the method throws StopExecuteActionBiCompException
			// instead of returning null.
			if(cr == null)
				throw new StopExecuteActionBiCompException();
			
			// Looks up the property by field name in the entity metadata of the row's class and
			// calls its getter. The unchecked cast treats every such value as a String.
			IEntityProperty<Object, String> prop = (IEntityProperty<Object, String>) PojoUtil.getEntityMetaData(cr.getClass()).getProperty(cn);
			return prop.invokeGetter(cr);
		}
		
		@Override
		public String getAcc() {
			return getColumn(accColumn.getFieldName());
		}

		@Override
		public String getCur() {
			return getColumn(accColumn.getFieldNameCur()); 
		}
		
		@Override
		public String getIDSmr() {
			// IDSmr is read only when the column names a field for it. Otherwise the method
			// returns null, which selects the filters without IDSmr.
			if(!S.isNullOrEmpty(accColumn.getFieldNameIdSmr()))
				return getColumn(accColumn.getFieldNameIdSmr());
			return null;
		}

		@Override
		public LocalDate getDate() {
			if(fncDate == null)
				return super.getDate();
			// fncDate receives the current row, which is null when no row is current.
			return fncDate.apply(getCurrentRow());
		}
	}	
	
}
