/*
 * Shows accounts from a data set owned by the form's GetAccLov data object in a table, lets the
 * user search it, narrow it by category and group, and confirm a row. init binds that data set to
 * the table through a DSFXAdapter, then hangs the customer fields, the search pane, the
 * category/group tab and the refresh action on the same adapter. Every refresh path goes through
 * doRefresh, and every query result passes through checkMaxRows.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.control.fxcglistpane.CGChoicePaneController;
import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.table.JInvTableCatGr;
import ru.dorrara.bicomp.table.PCatGrGacMf;
import ru.dorrara.dataset.DataSetEvent;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvLovSearchPane;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;

/**
 * Контроллер просмотра JFX формы Выбор счета из таблицы V_ACC_ONLINE.
 *
 */
public class ViewVAccOnlineController extends JInvFXFormController<GetAccLov> {

	/**
	 * Таблица JInvTable.
	 */
	@FXML
	private JInvTable<PVAccOnline> tbV_ACC_ONLINE;
	@FXML
	private JInvLovSearchPane LOV_SEARCH;
	@FXML
	private JInvTextField CCUSNUMNAL;
	@FXML
	private JInvTextField CCUSNAME;
	@FXML
	private JInvTableCatGr<PCatGrGacMf> tabCatGr;


	/* (non-Javadoc)
	 * @see ru.dorrara.fx.form.JInvFXFormController#init()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void init() throws Exception {

		setTitle (initTitle ());

		//DataSet берём из объекта данных
		SQLDataSet<PVAccOnline> ds   = getDataObject ().getDataSet ();
		ds.addDataSetListener (this::checkMaxRows);

		DSFXAdapter<PVAccOnline> dsfx = DSFXAdapter.bind(ds, tbV_ACC_ONLINE);

		dsfx.setEnableFilter(true, "GET_ACC_LOV", "ACC_ONLINE");

		dsfx.bindControl(CCUSNUMNAL.setLabel(new JInvLabel(getBundleString("CCUSNUMNAL"))));
		dsfx.bindControl(CCUSNAME  .setLabel(new JInvLabel(getBundleString("CCUSNAME"))));

		// Passes no extra choice filter (null, false), where ViewXAccController passes the LOV's
		// filter pair; the search starts from the "acc" db parameter and works on column CACCACC.
		LOV_SEARCH.init(tbV_ACC_ONLINE, true,
				                        null,
				                        false,
						                (String)getDataObject().getDbParam("acc"),
						                "CACCACC");

		LOV_SEARCH.setCallBack(this::doRefresh);
		tbV_ACC_ONLINE.setAction(ActionFactory.ActionTypeEnum.REFRESH, (E) -> doRefresh());

		IDetailTableController<PCatGrGacMf> gacDetailTableController = tabCatGr.createDetailTableController(PCatGrGacMf.class);
		gacDetailTableController.init(dsfx, null, true);

		// The detail controller is first initialised against this adapter; its master filter
		// modifier is then installed on the adapter, so the category/group tab takes part in the
		// table's filter.
		dsfx.setFilterModifier(gacDetailTableController.createMasterFilterModifier());

		// Deferred to the FX event queue so the focus request runs after init returns, when the
		// table belongs to the displayed form.
		Platform.runLater (tbV_ACC_ONLINE::requestFocus);
	}

	/**
	 * Inits the title.
	 *
	 * @return the string
	 */
	private String initTitle() {

		String title = (String) getDataObject ().getParameter (GetAccLov.Parameters.TITLE);
		if (title != null)
			return title; //Title переданный как параметр

		// Only a Long equal to 1 matches; an Integer 1 in the db parameters would fall through to
		// the access-type branch.
		if (Long.valueOf(1).equals(getDataObject ().getDbParam ("all_acc")))
		{
			//Есть ЛОВ для всех счетов
			if (getDataObject ().getDbParam ("bic_name") != null) //bic_name
				return getBundleString("VIEW.TITLE", getDataObject ().getDbParam ("bic_name")); //берем его для заголовка таблицы/формы

			return String.format(getBundleString("VIEW.TITLE"), getBundleString("VIEW.TITLE_ALL"));
		}

		//Это другие ЛОВы со счетами, т.е. когда не GET_ALL_ACC
		Byte b =  (Byte)getDataObject ().getParameter (GetAccLov.Parameters.ACC_ACCESS);
		// Here ACC_ACCESS is expected to be a non-null Byte; any value other than the three access
		// constants gives the title "???".
		if (!(b.equals (GetAccLov.VIEW_ACCESS) || b.equals (GetAccLov.DEBIT_ACCESS) || b.equals (GetAccLov.CREDIT_ACCESS) ))
			return "???"; //Непонятно совсем какой лов

		// The byte's decimal value is appended to the key, so a byte of 2 reads bundle key
		// VIEW.TITLE2, whose text is then placed into VIEW.TITLE.
		String s1 = getBundleString(String.format("VIEW.TITLE%d", b));

		return getBundleString("VIEW.TITLE", s1);
	}

	/**
	 * Do refresh.
	 */
	private void doRefresh() {
		tbV_ACC_ONLINE.executeQuery();
	}


	/**
	 * Check max rows.
	 *
	 * @param e the e
	 */
	@SuppressWarnings("unchecked")
	private void checkMaxRows (DataSetEvent e) {
		if (e.getEventType () == DataSetEvent.DataSetEventType.EXECUTE) {
			if (e.isAfter ()) {
				final SQLDataSet<?> ds = (SQLDataSet<?>)e.getSource ();
				// Warns only at exactly 299 loaded rows, the count ViewXAccController caps its
				// query at; any other count raises nothing.
				if (ds.getLoadedRowCount () == 299) {
					Platform.runLater (()-> Alerts.info (this, getBundleString("VIEW.WARN_MAX_ROWS")));
				}
			}
		}
	}


//////////////////////////////////////////////////////////////////////////////////

	/**
	 * On set cat gr filter.
	 *
	 * @param e the e
	 */
	@FXML
	private void onSetCatGrFilter(ActionEvent e) {
		// The chooser is modal, and its result arrives in onSetCatGrFilterResult.
		new FXFormLauncher(this.getTaskContext(), getViewContext (), CGChoicePaneController.class) .callback(this::onSetCatGrFilterResult).modal(true).show();
	}

	/**
	 * On set cat gr filter result.
	 *
	 * @param ok the ok
	 * @param ctrl the ctrl
	 */
	private void onSetCatGrFilterResult (AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Pcg> ctrl) {
		// Any other return, such as a cancelled chooser, leaves the current filter and rows
		// untouched.
		if (AbstractBaseController.FormReturnEnum.RET_OK == ok)	{
			final Pcg p = ctrl.getDataObject();
			// Keeps only rows whose account, currency and IDSmr triple occurs in GAC_MF under the
			// chosen category and number; for category 5 and number 12 the subquery reads
			// iGacCat=5 AND iGacNum=12. Both getters must return integer types for %d.
			final String flt = "(cAccAcc, cAccCur, IDSmr) IN (SELECT cGacAcc, cGacCur, IDSmr FROM GAC_MF WHERE iGacCat=%d AND iGacNum=%d)";
			getDataObject().getDataSet().setFilter(String.format(flt, p.getIOBCNUM(), p.getIOBGNUM()), false, true);
		    doRefresh();
		}
	}

	/* (non-Javadoc)
	 * @see ru.dorrara.fx.form.JInvFXFormController#onOK()
	 */
	@Override
	protected boolean onOK() {
		//Здесь важно просто вернуть ТРУ, тогда форма завершится.
		return tbV_ACC_ONLINE.getDataSetAdapter().getCurRow() != null;
	}

}
