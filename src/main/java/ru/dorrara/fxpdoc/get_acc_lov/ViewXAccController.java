/*
 * Same account choice screen as ViewVAccOnlineController, but the data set is built from the data
 * object's LOV object, capped at 299 rows and sorted by the LOV's choice order. init must call
 * initDataSet before binding, because the adapter, the category filter result and onOK all use the
 * dsXACC field it fills. Title, search filter, start text and value column come from the LOV
 * object, and onOK hands the current row back through setLovValue.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import java.util.Objects;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.util.Pair;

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
import ru.dorrara.utils.U;

/**
 * Контроллер просмотра JFX формы Выбор счета.
 *
 */
public class ViewXAccController extends JInvFXFormController<PXAccObject> {

	/** Таблица JInvTable. */
	@FXML
	private JInvTable<PAbstractXAcc> tbV_ACC_ONLINE;

	/** LOV search. */
	@FXML
	private JInvLovSearchPane LOV_SEARCH;

	/** The ccusnumnal. */
	@FXML
	private JInvTextField CCUSNUMNAL;

	/** The ccusname. */
	@FXML
	private JInvTextField CCUSNAME;

	/** The tab cat gr. */
	@FXML
	private JInvTableCatGr<PCatGrGacMf> tabCatGr;

	private SQLDataSet<PAbstractXAcc> dsXACC;

	private void initDataSet() throws Exception {
		dsXACC = getDataObject().getLov().createDataSet();
		dsXACC.setPageSize(300);
		dsXACC.addDataSetListener(this::checkMaxRows);
		// ROWNUM < 300 lets the database return at most 299 rows, which is why checkMaxRows warns
		// at exactly 299: reaching it means the list may be cut off.
		dsXACC.setWherePredicat(String.format("ROWNUM < %d", 300), true);

		// Without a choice order from the LOV, rows sort by iAccBS2, then cAccCur, then cAccAcc
		// from its tenth character on.
		if (getDataObject().getLov().getChoiceOrderBy() != null)
			dsXACC.setOrderBy(getDataObject().getLov().getChoiceOrderBy());
	    else
			dsXACC.setOrderBy("iAccBS2, cAccCur, SUBSTR (cAccAcc, 10)");
	}

	/* (non-Javadoc)
	 * @see ru.dorrara.fx.form.JInvFXFormController#init()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void init() throws Exception {


		// Fails with NullPointerException before any getLov call when the form has no data object.
		Objects.requireNonNull(getDataObject ());

		String lt = getDataObject().getLov().getTitle();
		// Only the literal LOV_TITLE is replaced by the bundle title; any other value, null
		// included, is used as is.
		if ("LOV_TITLE".equals(lt))
			lt = getBundleString("VIEW.TITLE");

		setTitle(lt);

		initDataSet ();

		DSFXAdapter<PAbstractXAcc> dsfx = DSFXAdapter.bind(dsXACC, tbV_ACC_ONLINE);

		dsfx.setEnableFilter (true, "GET_ACC_LOV", "XACC");

		dsfx.bindControl(CCUSNUMNAL.setLabel(new JInvLabel(getBundleString("CCUSNUMNAL"))));
		dsfx.bindControl(CCUSNAME  .setLabel(new JInvLabel(getBundleString("CCUSNAME"))));



		// The default Pair of an empty string and false is given for the case where the LOV has no
		// choice filter.
		final Pair<String,  Boolean> filter = U.nvl(getDataObject().getLov().getChoiceFilter(), new Pair<String,  Boolean>("", false));
		// The search starts from the data object's filter string and works on the LOV's value
		// column.
		LOV_SEARCH.init (tbV_ACC_ONLINE, true, filter.getKey(), filter.getValue(), getDataObject().getFilterString(), getDataObject().getLov().getValueColumnName());

		LOV_SEARCH.setCallBack(this::doRefresh);
		tbV_ACC_ONLINE.setAction(ActionFactory.ActionTypeEnum.REFRESH, (E) -> doRefresh());

		IDetailTableController<PCatGrGacMf> gacDetailTableController = tabCatGr.createDetailTableController(PCatGrGacMf.class);
		gacDetailTableController.init(dsfx, null, true);

		dsfx.setFilterModifier(gacDetailTableController.createMasterFilterModifier());

		Platform.runLater (tbV_ACC_ONLINE::requestFocus);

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
				// Matches the 299-row cap set in initDataSet.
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
		new FXFormLauncher(this.getTaskContext(), getViewContext (), CGChoicePaneController.class) .callback(this::onSetCatGrFilterResult).modal(true).show();
	}

	/**
	 * On set cat gr filter result.
	 *
	 * @param ok the ok
	 * @param ctrl the ctrl
	 */
	private void onSetCatGrFilterResult (AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Pcg> ctrl) {
		if (AbstractBaseController.FormReturnEnum.RET_OK == ok)	{
			final Pcg p = ctrl.getDataObject();
			final String flt = "(cAccAcc, cAccCur, IDSmr) IN (SELECT cGacAcc, cGacCur, IDSmr FROM GAC_MF WHERE iGacCat=%d AND iGacNum=%d)";
			// Unlike ViewVAccOnlineController, the filter goes onto dsXACC, the data set this form
			// created and bound to the table.
			dsXACC.setFilter(String.format(flt, p.getIOBCNUM(), p.getIOBGNUM()), false, true);
		    doRefresh();
		}
	}

	/* (non-Javadoc)
	 * @see ru.dorrara.fx.form.JInvFXFormController#onOK()
	 */
	@Override
	protected boolean onOK() {
		//Выбранная строка передаётся в объект данных, форма завершится при наличии выбора
		getDataObject().setLovValue (dsXACC.getCurrentRow());
		// The form stays open while no row is current, yet setLovValue has already been called
		// with null in that case.
		return dsXACC.getCurrentRow() != null;
	}

}
