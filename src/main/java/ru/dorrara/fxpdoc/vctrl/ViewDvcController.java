/*
 * Drives a JavaFX browser form listing PDvc rows from dsDVC, filtered by the STATE_FILTER combo,
 * whose value becomes the :STATE_FILTER query parameter. After each fetched block of rows,
 * PostQueryLoader calls "DvcPostQuery" to fill the hold sum and pay-account colour that the cell
 * renderers read. Marking a row sends its numbers to "USER_MARKRECORD" and shows any returned
 * warnings. Toolbar actions pass the dataset marker id and BOM_PROCESS_ID to server-side work on
 * marked rows, then re-query on success or reload only the current row's dependent data otherwise.
 * init wires filter, dataset, adapter, renderers, toolbar, lower pane and BOM panel in that order.
 */
package ru.dorrara.fxpdoc.vctrl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Control;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.util.ColorizerUtil;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.bicomp.util.UserPostQuery;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.DataSetMarkEvent;
import ru.dorrara.dataset.DataSetRowEvent;
import ru.dorrara.dataset.IDataSetMarkListener;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.ID2Markable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.AlertBuilder;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.action.JInvKeyboardManager;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.controls.JInvMenuButton;
import ru.dorrara.fx.form.controls.JInvMenuItem;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionDeleteVerifiableDoc;
import ru.dorrara.fxpdoc.action.ActionMoveToDp;
import ru.dorrara.fxpdoc.action.ActionShowSummary;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.operlist.TrnViewActionHandler;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.util.PdocTableStyle;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.S;

public class ViewDvcController extends JInvFXBrowserController
{
	@FXML
	protected JInvTable<PDvc> DVC;
	@FXML
	private JInvTableColumn<PDvc, String> CTRNACCD;
	@FXML
	private JInvTableColumn<PDvc, BigDecimal> MTRNSUM;
	@FXML
	private JInvTableColumn<PDvc, Long> ITRNDOCNUM;

	// Colorize Doc Priority field
	@FXML
	private JInvTableColumn<PDvc, Long> ITRNPRIORITY;
	@FXML
	private JInvToolBar toolBar;
	@FXML
	private JInvComboBoxSimple<String> STATE_FILTER;
	@FXML
	protected DSInfoBar DVC$MARK;
	@FXML
	private ViewDvcLowerPaneController dvcLowerPaneController;
	@FXML
	private StackPane bomPane;

	/**
	 * Dataset behind the DVC table; its marker id identifies the marked rows handed to delete and
	 * move actions and is cleared in closeResources.
	 */
	protected final XXIDataSet<PDvc> dsDVC = new XXIDataSet<>();

	/**
	 * Действие по удалению проверяемого документа
	 */
	private final ActionDeleteVerifiableDoc actionDelete = new ActionDeleteVerifiableDoc(this::onDeleteVerifiableDoc, this::onDeleteVerifiableDocResult);

	/** Код процесса для БОМ */
	protected static final String BOM_PROCESS_ID = "VISUAL_AFFIRM";

	/**
	 * The where predicate refers to the STATE_FILTER parameter that initStateFilter keeps set. The
	 * row listener enriches every fetched block and the mark listener reacts to each newly marked
	 * row.
	 */
	private void initDataSet() throws Exception
	{
		dsDVC.setTaskContext(getTaskContext());
		dsDVC.setRowClass(PDvc.class);
		dsDVC.setWherePredicat("cTrnCtrl_Type = :STATE_FILTER");
		dsDVC.setEnableAutoFilter(true);

		dsDVC.addRowListener(new PostQueryLoader());
		dsDVC.addMarkDataSetListener(new PostMarkRecord());
	}

	private void initStateFilter()
	{
		BundleStringConverter.setupFor(this.getClass(), "STATE_FILTER", STATE_FILTER);
		// On every filter change the parameter is replaced, marks are cleared because they may
		// point at rows of the previous state, and the table is re-queried.
		getValidMan().bindControls2Calculator((v, ctrl) -> {
			dsDVC.setParameter("STATE_FILTER", v);
			DVC.getDataSetAdapter().clearMark();
			doRefresh();
		}, STATE_FILTER);
		// Deferred until init has finished, so the callback above, which uses dsDVC and DVC's
		// adapter, runs only after initDataSet and the adapter binding.
		addOnAfterInitRunnable(() -> Controls.setValue(STATE_FILTER, STATE_FILTER.getItems().get(0)));
	}

	@Override
	protected void init() throws Exception
	{
		setName("VCTRL");
		RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));

		initStateFilter();
		initDataSet();

		DSFXAdapter<PDvc> dsfx = DSFXAdapter.bind(dsDVC, DVC, null, true);

		initTablePainting();

		dsfx.setEnableFilter(true, getName(), "DVC");
		dsfx.initInfoBar(DVC$MARK);
		// Info bar aggregates over marked rows: a count (expression "1") and the sum of MTRNRSUM.
		DVC$MARK.addAggregator("1",          AggrFuncEnum.COUNT, AggregatorType.MARK, "TRN_MF", null);
		DVC$MARK.addAggregator("MTRNRSUM",   AggrFuncEnum.SUM,   AggregatorType.MARK, "TRN_MF", null);

		initToolBar();

		DVC.setToolBar(toolBar);
		// Table-level actions; UPDATE here is what FullEditActionHandler finds when the focus
		// owner is DVC.
		DVC.setAction(ActionFactory.ActionTypeEnum.VIEW, new TrnViewActionHandler());
		DVC.setAction(ActionFactory.ActionTypeEnum.UPDATE,  new DvcUpdateActionHandler());
		DVC.setAction(ActionFactory.ActionTypeEnum.DELETE,  e -> actionDelete.handle((ActionEvent) e));
		DVC.setAction(ActionFactory.ActionTypeEnum.REFRESH, (e) -> doRefresh());

		// Status toolbar shows the same count and sum twice, once over filtered rows and once over
		// all rows.
		DVC.getStatusToolbar().addAggregator("1",            AggrFuncEnum.COUNT, AggregatorType.FILTER, null, null);
		DVC.getStatusToolbar().addAggregator("MTRNRSUM",     AggrFuncEnum.SUM,   AggregatorType.FILTER, null, null);
		DVC.getStatusToolbar().addAggregator("1",            AggrFuncEnum.COUNT, AggregatorType.TOTAL,  null, null);
		DVC.getStatusToolbar().addAggregator("MTRNRSUM",     AggrFuncEnum.SUM,   AggregatorType.TOTAL,  null, null);

		ContextMenuDvcController.createContextMenuController(DVC, ContextMenuDvcController.class);

		dvcLowerPaneController.init(dsfx, toolBar);

		((BomController<PDvc>)ControllerUtil.load(BomController.class, bomPane)).init(dsfx.getDataSet(), BOM_PROCESS_ID, true);

	}

	/**
	 * Re-runs the query with the current parameters and gives focus back to the table so its
	 * keyboard actions apply again.
	 */
	private void doRefresh()
	{
		DVC.executeQuery();
		DVC.requestFocus();
	}

	private void initToolBar()
	{
		toolBar.getItems().add(KostRep.newPrintTrnMenuButton(dsDVC, 204001L));
		// Only VIEW is added as a standard action; edit, delete and the other operations are added
		// below as custom buttons.
		toolBar.setStandartActions(
				new ActionFactory.ActionTypeEnum[]
						{
								ActionFactory.ActionTypeEnum.VIEW,
						});

		// Special buttons

		toolBar.getItems().add(createEditButton());

		toolBar.getItems().add(new JInvButtonBiCompAction(actionDelete));
		toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowSummary.forTrn(dsDVC)));
		toolBar.getItems().add(new JInvButtonBiCompAction(new ActionMoveToDp(this::onMoveToDp, this::onMoveToDpResult)));

		toolBar.getItems().add(
				ActionFactory.createButton(
						FontAwesome.fa_arrow_right,
						"right_2",
						this::onAffirm,
						getBundleString("TOOLTIP.AFFIRM")
				)
		);
		toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmr(this::actionChangeIDSmr)));
	}

	/**
	 * Both menu items are UPDATE actions: the full edit forwards to the focused control's own
	 * UPDATE action, the partial edit first asks the server whether editing is allowed.
	 */
	private JInvMenuButton createEditButton()
	{
		JInvMenuItem ef = new JInvMenuItem(ActionFactory.ActionTypeEnum.UPDATE.getTooltip());
		ef.setAction(ActionFactory.createAction(ActionFactory.ActionTypeEnum.UPDATE, new FullEditActionHandler()));

		JInvMenuItem ep = new JInvMenuItem(getBundleString("MENU_ITEM.PARTLY_EDIT"));
		ep.setAction(ActionFactory.createAction(ActionFactory.ActionTypeEnum.UPDATE, new PartlyEditActionHandler()));

		ActionFactory.ActionTypeEnum upd = ActionFactory.ActionTypeEnum.UPDATE;
		JInvMenuButton eb = new JInvMenuButton(null, upd.getAction().getIcon().getLabel(), ef, ep);
		eb.setFocusTraversable(false);
		eb.setToolTipText(upd.getTooltip());

		return eb;
	}

	/**
	 * Renderers decide only the cell's CSS id, reading the row item rather than the cell value;
	 * the ids are defined in the added stylesheet.
	 */
	private void initTablePainting()
	{
		DVC.getStylesheets().add(PdocTableStyle.getStylesheet());
		MTRNSUM.setCellRenderer(new SumCellRenderer());
		ITRNDOCNUM.setCellRenderer(new DocNumCellRenderer());
		ITRNPRIORITY.setCellRenderer(new PriorityCellRenderer());
		CTRNACCD.addColor(ColorizerUtil.<String, PDvc>createCellColorizer(PDvc::getColorPayAcc));
	}

	/**
	 * Server-side marks exist only once a marker id has been assigned, so nothing is cleared when
	 * it is null.
	 */
	protected void closeResources() throws SQLExpressionException
	{
		if(dsDVC.getMarkerID() != null)
			KostRepUtil.ClearMrk(getTaskContext(), dsDVC.getMarkerID());
	}

	/**
	 * Имплементация запроса параметров удалении проверяемого документа. Вызывается в конроллере для
	 * подготовки параметров запроса в соответствующих процедурах PL/SQL
	 *
	 * @param param контейнер с параметрами запроса на удаление проверяемого документа
	 */
	private void onDeleteVerifiableDoc(ActionDeleteVerifiableDoc.PDeleteVerifiableDoc param)
	{
		// With nothing marked the throw ends preparation before any parameter is set, so no
		// request is built.
		if (!PDocUtl.isHaveMarked(DVC))
		{
			throw new StopExecuteActionBiCompException();
		}

		param.setMarkerId(dsDVC.getMarkerID());
		param.setBomBunch(BOM_PROCESS_ID);
	}

	/**
	 * Имплементация обработчика результата удаления проверяемого документа.
	 * Если возвращаемое значение ок, то таблица перезапрашивается.
	 *
	 * @param param контейнер с результатом запроса на удаление проверяемого документа
	 */
	private void onDeleteVerifiableDocResult(ActionDeleteVerifiableDoc.PDeleteVerifiableDocResult param)
	{
		// A successful delete changes which rows exist, so the whole table is re-queried; on any
		// other return only the current row's dependent data is reloaded.
		if (AbstractBaseController.FormReturnEnum.RET_OK == param.getFormReturn())
		{
			doRefresh();
		}
		else
		{
			dsDVC.refreshCurrentDependentData();
		}
	}

	/**
	 * Returns without opening the dialog when no rows are marked; the modal insert-mode affirm
	 * dialog triggers a refresh only when it closes with RET_OK.
	 */
	private void onAffirm(ActionEvent event)
	{
		if (!PDocUtl.isHaveMarked(DVC))
			return;

		new FXFormLauncher<ViewDvcController>(this, EditAffirmController.class)
				.dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
				.callback((ok, ctrl) -> {
					if(ok == AbstractBaseController.FormReturnEnum.RET_OK) doRefresh();
				})
				.doModal();
	}

	/**
	 * Same preconditions as the delete preparation: marked rows are required, and the marker id
	 * and BOM process code identify them.
	 */
	private void onMoveToDp(ActionMoveToDp.PMoveToDp param)
	{
		if (!PDocUtl.isHaveMarked(DVC))
		{
			throw new StopExecuteActionBiCompException();
		}

		param.setMarkerId(dsDVC.getMarkerID());
		param.setBomBunch(BOM_PROCESS_ID);
	}

	private void onMoveToDpResult(ActionMoveToDp.PMoveToDpResult param)
	{
		// Mirrors the delete result handling: full re-query on RET_OK, dependent-data reload
		// otherwise.
		if (AbstractBaseController.FormReturnEnum.RET_OK == param.getFormReturn())
		{
			doRefresh();
		}
		else
		{
			dsDVC.refreshCurrentDependentData();
		}
	}

	/**
	 * After the IDSmr change the title is reset, old marks are discarded and the list is queried
	 * again.
	 */
	private void actionChangeIDSmr(PVSmr p)
	{
		RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
		DVC.getDataSetAdapter().clearMark();
		doRefresh();
	}

	//------------------------   Inner class listeners   -------------------------------

	class PostQueryLoader extends UserPostQuery<PDvc>
	{
		/**
		 * The event covers getRowCount() rows starting at getRowIndex(); one server call serves
		 * the whole block. Element i of each returned list belongs to row getRowIndex()+i, e.g.
		 * rowIndex 50 and rowCount 3 put TabHoldSum[0..2] into rows 50, 51 and 52.
		 */
		public void handle(DataSetRowEvent<PDvc> event)
		{
			List<PTrnId> id = createIdList(event);
			final ParamMap pm = loadData(id);

			List<BigDecimal> hs = pm.getList("TabHoldSum");
			List<String> cpa = pm.getList("TabColorPayAcc");

			for (int i = 0; i < event.getRowCount(); i++)
			{
				PDvc p = event.getSource().getRow(i + event.getRowIndex());
				p.setHoldSum(hs.get(i));
				p.setColorPayAcc(cpa.get(i));
			}
		}

		private List<PTrnId> createIdList(DataSetRowEvent<PDvc> event)
		{
			List<PTrnId> id = new ArrayList<>();
			for (int i = 0; i < event.getRowCount(); i++)
			{
				// Rows are cast to ID2Markable; the two long mark ids become the PTrnId sent to
				// the server, in the same order as the rows.
				ID2Markable m = (ID2Markable)event.getSource().getRow(i + event.getRowIndex());
				id.add(new PTrnId(m.getMarkLongID1(), m.getMarkLongID2()));
			}

			return id;
		}

		/**
		 * A failing call is passed to handleException and the map is still returned, so the caller
		 * reads whatever it holds.
		 */
		private ParamMap loadData(List<?> id)
		{
			ParamMap pm = new ParamMap();
			pm.put("TabTrnId", id);

			try
			{
				pm.exec(ViewDvcController.this, "DvcPostQuery");
			}
			catch (SQLExpressionException ex)
			{
				handleException(ex);
			}

			return pm;
		}
	}

	/**
	 * Highlights the document number when the row's hold sum is non-null and non-zero. compareTo
	 * ignores scale, so a hold sum of 0.00 compares equal to ZERO and is not highlighted.
	 */
	static class DocNumCellRenderer implements BiConsumer<JInvTableCell<PDvc, Long>, Long>
	{
		@Override
		public void accept(JInvTableCell<PDvc, Long> cell, Long val)
		{
			PDvc p = cell.getTableRow().getItem();
			// The id is reset to "" in the other branch because JavaFX reuses cells across rows
			// and a stale style would otherwise remain.
			if ((p != null) && (p.getHoldSum() != null) && (p.getHoldSum().compareTo(BigDecimal.ZERO) != 0))
				cell.setId("pdoc-magenta-style");
			else
				cell.setId("");
		}
	}

	/**
	 * Highlights the priority cell whenever the row's CNALFLAG is non-null and non-empty.
	 */
	static class PriorityCellRenderer implements BiConsumer<JInvTableCell<PDvc, Long>, Long>
	{
		@Override
		public void accept(JInvTableCell<PDvc, Long> cell, Long val)
		{
			PDvc p = cell.getTableRow().getItem();
			if ((p != null) && (S.isNotNullOrEmpty(p.getCNALFLAG())))
				cell.setId("pdoc-magenta-style");
			else
				cell.setId("");
		}
	}

	static class SumCellRenderer implements BiConsumer<JInvTableCell<PDvc, BigDecimal>, BigDecimal>
	{
		@Override
		public void accept(JInvTableCell<PDvc, BigDecimal> cell, BigDecimal val)
		{
			PDvc p = cell.getTableRow().getItem();
			// Constant-first equals keeps a null direction from throwing; only "S" gets the cyan
			// style.
			if ((p != null) && "S".equals(p.getCTRNDWAY()))
				cell.setId("pdoc-cyan-style");
			else
				cell.setId("");
		}
	}

	/**
	 * Works on the current row, not on marks; the permission check runs through execParallel and
	 * continues in onCheckEdit with the same map.
	 */
	class PartlyEditActionHandler implements EventHandler<ActionEvent>
	{
		@Override
		public void handle(ActionEvent event)
		{
			PDvc cr = dsDVC.getCurrentRow();
			if(cr == null) return;

			ParamMap pm = new ParamMap();
			pm.add("Num",  cr.getITRNNUM());
			pm.add("ANum", cr.getITRNANUM());

			pm.execParallel(ViewDvcController.this, "IDOC_REG.IsEditAllowed", this::onCheckEdit);
		}

		private void onCheckEdit(ParamMap pm)
		{
			// An ok value of 0 means the server refused; its ErrorMessage is shown and no dialog
			// opens.
			if (pm.getIntValue("ok") == 0)
			{
				Alerts.error(getViewContext(), pm.getString("ErrorMessage"));
				return;
			}

			PTrnPartly p = new PTrnPartly();
			// Num and ANum are read back from the returned map rather than from the row, which may
			// have moved by the time the callback runs.
			p.setITRNNUM (pm.getLong("Num"));
			p.setITRNANUM(pm.getLong("ANum"));

			new FXFormLauncher<ViewDvcController>(
					ViewDvcController.this, EditTrnPartlyController.class)
					.dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
					.dataObject(p)
					.callback((ok, ctrl)->
					{
						//Roll back from EditTrnPartlyController
						getTaskContext().rollback();

						// Runs after the rollback whatever the dialog returned, so the row shown
						// always reflects the database.
						refreshCurrentRowFromDB();
					})
					.doModal();
		}

		/**
		 * A null record, either because the query no longer returns the row or because the read
		 * threw, removes the row and tells the user it moved to a new stage. Otherwise the row is
		 * replaced and its dependent data reloaded. The mark bar is recalculated in both cases
		 * since its count and sum may change.
		 */
		private void refreshCurrentRowFromDB()
		{
			PDvc cr = null;
			try {
				cr = PojoUtil.getCurrentRecordFromQuery(dsDVC);
			}
			catch (DataSetException ex) {
				handleException(ex);
			}

			if(cr == null)
			{
				DVC.getDataSetAdapter().removeCurrentRow();
				Alerts.info(getViewContext(), getBundleString("MESSAGE.NEW_STAGE"));
			}
			else
			{
				dsDVC.updateCurrentRow(cr);
				dsDVC.refreshCurrentDependentData();
			}
			DVC$MARK.recalculate();
		}
	}

	/**
	 * Forwards to the UPDATE action of the scene's focus owner, falling back to the UPDATE action
	 * of that control's adapter table. It does nothing when focus is not on an IJInvControl or
	 * neither action exists. The event is cast to JInvEvent and its control is set to the focus
	 * owner before delegating.
	 */
	class FullEditActionHandler implements EventHandler<ActionEvent>
	{
		@Override
		public void handle(ActionEvent event)
		{
			JInvEvent ev = (JInvEvent)event;
			Node fo = toolBar.getScene().getFocusOwner();
			if(!(fo instanceof IJInvControl))
				return;

			IAction action = JInvKeyboardManager.getAction(fo, ActionFactory.ActionTypeEnum.UPDATE);
			if(action == null)
			{
				DSFXAdapter<?> dsfx = ((IJInvControl)fo).getDataSetAdapter();
				if(dsfx != null && dsfx.getTable() != null)
					action = JInvKeyboardManager.getAction(dsfx.getTable(), ActionFactory.ActionTypeEnum.UPDATE);
			}

			if(action == null)
				return;

			ev.setControl((Control)fo);
			action.handle(ev);
		}
	}

	/**
	 * Обработчик восстановления текущей строки (связанной с инициатором вызова диалога) после
	 * регистрации данных из диалога.
	 */
	class PostEditRefresh implements Consumer<PRegisterResult>
	{
		/**
		 * Only a registration in the TRN place re-reads the current row; any other place leaves cr
		 * null, so the row is removed and the new-stage message is shown.
		 */
		@Override
		public void accept(PRegisterResult rr)
		{
			PDvc cr = null;
			if(rr.getPlace() == RegisterPlaceEnum.TRN)
			{
				try {
					cr = PojoUtil.getCurrentRecordFromQuery(dsDVC);
				}
				catch (DataSetException ex) {
					handleException(ex);
				}
			}

			if(cr == null)
			{
				DVC.getDataSetAdapter().removeCurrentRow();
				Alerts.info(getViewContext(), getBundleString("MESSAGE.NEW_STAGE"));
			}
			else
			{
				dsDVC.updateCurrentRow(cr);
				dsDVC.refreshCurrentDependentData();
			}

			DVC$MARK.recalculate();
		}
	}

	class PostMarkRecord implements IDataSetMarkListener<PDvc>
	{
		/**
		 * Only MARK_ROW events are handled, so other mark actions trigger no server call. The row
		 * is captured so the callback can title its alert.
		 */
		public void markAction(DataSetMarkEvent<PDvc> event)
		{
			if (event.getMarkAction() != DataSetMarkEvent.MarkActionEnum.MARK_ROW)
				return;

			PDvc cr = event.getRow();
			ParamMap pm = new ParamMap();

			pm.add("Num",  cr.getITRNNUM());
			pm.add("ANum", cr.getITRNANUM());

			pm.execParallel(ViewDvcController.this, "USER_MARKRECORD", (params) -> postMarkAction(cr, params));
		}

		private void postMarkAction(PDvc cr, ParamMap pm)
		{
			//Warn Messages
			List<String> list = pm.getList("TabWarnMsg");

			// A null or empty warning list means no alert, so marking stays silent in the usual
			// case.
			if ((list == null) || list.isEmpty())
				return;

			// All warnings are joined with newlines into one modal warning headed by the
			// document's short info.
			new AlertBuilder<>(ViewDvcController.this, Alert.AlertType.WARNING)
					.headerText(cr.getSimpleDocInfo())
					.contentText(list.stream().collect(Collectors.joining("\n")))
					.build()
					.showAndWait();
		}
	}
}
