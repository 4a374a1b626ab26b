/*
 * Shows PFog bank rows either as a choice list (VM_CHOICE, backed by a PFogLov passed as
 * "LOV_OBJECT") or as a maintenance browser with create, edit, delete and print. init stores
 * POptions in the init parameters, checks rights, builds the data set for the current mode and
 * binds the table, detail fields and actions. afterInit then either adapts the buttons for choice
 * or runs the first query. Edits open EditFog1.fxml dialogs whose result is written back to dsFOG.
 * onLoad confirms with the user, lets them pick a zip file and runs an external loader on it
 * inside LoadFogTask, then shows its stderr lines and the new load info.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.concurrent.Task;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.util.Pair;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.fxtask.ViewTaskController;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.DataSetStringConverter;
import ru.dorrara.bicomp.stringconverter.DefferedStringConverter;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvLovSearchPane;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.utils.ConnectionStringFormatEnum;
import ru.dorrara.utils.U;
import ru.dorrara.utils.converter.TypeConverter;

public class ViewFogController extends JInvFXFormController<PFog>
{
	@FXML
	private JInvTable<PFog> tbFOG;
	@FXML
	private JInvTextField CFOGSIGN;
	@FXML
	private JInvTextField DFOGDEL_DATE;
	@FXML
	private JInvTextField DFOGSIGNDATE;
	@FXML
	private JInvTextField CFOGINHERITOR;
	@FXML
	private JInvToolBar toolBar;
	@FXML
	private JInvTableColumn<PFog, String> CFOGMFO8;
	@FXML
	private JInvTableColumn<PFog, String> CFOGUER;
	@FXML
	private JInvButton btOK;
	@FXML
	private JInvButton btCancel;
	@FXML
	private JInvButton btLoad;

	/* Backend dataBehaviour  objects */
	private SQLDataSet<PFog> dsFOG;

	private PFogLov lov;

	/**
	 * These two pseudo-classes are switched on table cells in initColumn so CSS can style closed
	 * and signed rows.
	 */
	private static final PseudoClass BIC_CLOSED = PseudoClass.getPseudoClass("bicClosed");
	private static final PseudoClass BIC_SIGNED = PseudoClass.getPseudoClass("bicSigned");

	private void initToolBar()
	{
		// In choice mode a search pane fills the toolbar instead of the edit actions, and the
		// print button moves to the table's filter toolbar.
		if (getFormMode() == FormModeEnum.VM_CHOICE)
		{
			JInvLovSearchPane sp = new JInvLovSearchPane();
			toolBar.getItems().add(sp);
			sp.init(tbFOG, true, lov.getChoiceFilter(), (String) getInitParameter("LOV_FILTER_STRING"), lov.getValueColumnName());
			// The search pane stretches with the toolbar, staying 15 pixels narrower.
			sp.prefWidthProperty().bind(toolBar.widthProperty().subtract(15));

			tbFOG.getFilterToolbar().getItems().add(new JInvButtonPrint(this::setPrintParam));
		}
		else
		{
			toolBar.getItems().add(new JInvButtonPrint(this::setPrintParam));
			toolBar.setStandartActions(
					ActionFactory.ActionTypeEnum.CREATE,
					ActionFactory.ActionTypeEnum.VIEW,
					ActionFactory.ActionTypeEnum.UPDATE,
					ActionFactory.ActionTypeEnum.DELETE
			);
		}
	}

	@Override
	protected void afterInit()
	{
		// Choice mode hides the load button and makes Cancel use its own text; only browse mode
		// hides OK and runs the initial query here.
		if (getFormMode() == FormModeEnum.VM_CHOICE)
		{
			btLoad.setVisible(false);
			btCancel.setText(getBundleString("VIEW.CANCEL"));
		}
		else
		{
			btOK.setVisible(false);
			doRefresh();
		}
	}

	private void setPrintParam(ApReport param)
	{
		// The report gets the current row's CFOGMFO8 and the data set's completed where predicate,
		// and its sort is the completed order by, so it covers the same filtered, sorted rows as
		// the grid.
		String wp;
		try
		{
			wp = dsFOG.getCompletedWherePredicat();
		}
		catch (DataSetException ex)
		{
			// The checked DataSetException cannot leave this method, which is passed as a
			// callback, so it is rethrown as StopExecuteActionBiCompException.
			throw new StopExecuteActionBiCompException(ex);
		}

		param.setTypeID(6300L);
		param.setParam(new String[]{
				U.callIfNotNull(dsFOG.getCurrentRow(), PFog::getCFOGMFO8),
				wp
		});
		param.setSort(dsFOG.getCompletedOrderBy());
	}

	private void doRefresh()
	{
		tbFOG.executeQuery();
	}

	private void doFogOperation(FormModeEnum mode)
	{
		PFogBnkseek p = null;

		switch (mode)
		{
			case VM_INS:
				p = new PFogBnkseek();
				break;
			case VM_EDIT:
			case VM_SHOW:
			case VM_DEL:
				// The cast holds in browse mode, where initDataSet sets PFogBnkseek as the row
				// class.
				p = (PFogBnkseek) dsFOG.getCurrentRow();
				break;
		}

		if (p != null)
		{
			new FXFormLauncher(getTaskContext(), getViewContext(), "ru/dorrara/fxpdoc/fog/fxml/EditFog1.fxml")
					.bundle(bundle)
					.dataObject(p)
					.initProperties(getInitProperties())
					.callback(this::doFogOperationResult)
					.dialogMode(mode)
					.doModal();
		}
	}

	/**
	 * Only RET_OK writes back: an insert goes after the current row, an edit replaces it, a delete
	 * removes it. VM_SHOW changes nothing.
	 */
	private void doFogOperationResult(FormReturnEnum ok, JInvFXFormController<PFogBnkseek> dctl)
	{
		if (FormReturnEnum.RET_OK == ok)
		{
			switch (dctl.getFormMode())
			{
				case VM_INS:
					dsFOG.insertRow(dctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
					break;
				case VM_EDIT:
					dsFOG.updateCurrentRow(dctl.getDataObject());
					break;
				case VM_DEL:
					dsFOG.removeCurrentRow();
					break;
			}
		}

		tbFOG.requestFocus();

	}

	private void initDataSet() throws Exception
	{
		// In choice mode the lov supplies the data set and its ordering. It uses the choice order
		// by when that is set, otherwise the value column.
		if (getFormMode() == FormModeEnum.VM_CHOICE)
		{
			dsFOG = lov.createDataSet();
			dsFOG.setOrderBy(lov.getChoiceOrderBy() != null ? lov.getChoiceOrderBy() : lov.getValueColumnName());

		}
		else
		{
			// Browse mode builds its own data set of PFogBnkseek rows ordered by CFOGMFO8.
			dsFOG = new SQLDataSet<>();
			dsFOG.setTaskContext(getTaskContext());
			dsFOG.setOrderBy("CFOGMFO8");
			dsFOG.setRowClass(PFogBnkseek.class);
		}

	}

	@Override
	protected void init() throws Exception
	{
		// getOptions reads this init parameter back, so it must be stored before the title and the
		// rights checks below use it.
		setInitParameter(POptions.Parameters.OPTIONS, PreferencesWorker.load(getTaskContext(), POptions.class));
		setTitle(String.format(getBundleString("LIST_TITLE"), getOptions().getLoadInfo()));

		lov = (PFogLov) getInitParameter("LOV_OBJECT");

		// A plain browse, with no lov supplied, needs permission for action 538; without it a
		// SecurityException stops init.
		if (lov == null && !getOptions().isAction(538))
		{
			throw new SecurityException(getOptions().getActionError(getTaskContext(), 538));
		}

		initDataSet();

		/*
			Создаем бэкенд адаптер и связываем грид с кэшем данных
		*/
		DSFXAdapter<PFog> dsfx = DSFXAdapter.bind(dsFOG, tbFOG);
		initColumn();
		dsfx.setEnableFilter(true, "FOGSRCH", "FOG");

		// These detail fields follow the table's current row through the adapter.
		dsfx.bindControl(CFOGSIGN);
		dsfx.bindControl(DFOGSIGNDATE.setLabel(new JInvLabel(bundle.getString("DFOGSIGNDATE"))));
		dsfx.bindControl(DFOGDEL_DATE);
		dsfx.bindControl(CFOGINHERITOR);

		initToolBar();
		tbFOG.setToolBar(toolBar);

		tbFOG.setAction(ActionFactory.ActionTypeEnum.VIEW, event -> doFogOperation(FormModeEnum.VM_SHOW));
		tbFOG.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());
		// In choice mode only view and refresh have handlers.
		if (getFormMode() != FormModeEnum.VM_CHOICE)
		{
			tbFOG.setAction(ActionFactory.ActionTypeEnum.CREATE, event -> doFogOperation(FormModeEnum.VM_INS));
			tbFOG.setAction(ActionFactory.ActionTypeEnum.UPDATE, event -> doFogOperation(FormModeEnum.VM_EDIT));
			tbFOG.setAction(ActionFactory.ActionTypeEnum.DELETE, event -> doFogOperation(FormModeEnum.VM_DEL));
		}

		// The signature tooltip text comes from the converter built by getFogSingConverter.
		CFOGSIGN.setTooltipConverter(new DefferedStringConverter<>(this::getFogSingConverter, true));
	}

	@Override
	protected boolean onOK()
	{
		// The current row becomes the form result, and OK succeeds only when there is one.
		setDataObject(dsFOG.getCurrentRow());
		return getDataObject() != null;
	}

	@FXML
	private void onLoad(ActionEvent event)
	{
		// Loading needs permission for action 539. Without it the error is reported and nothing
		// else happens.
		if (!getOptions().isAction(539))
		{
			handleException(new SecurityException(getOptions().getActionError(getTaskContext(), 539)));
			tbFOG.requestFocus();
			return;
		}

		Hyperlink hl = new Hyperlink(bundle.getString("LOAD.ALERT_LINK"));
		// The link opens its own text through the application's host services, so the
		// LOAD.ALERT_LINK text must be something showDocument can open.
		hl.setOnAction(e -> BaseApp.APP().getHostServices().showDocument(hl.getText()));
		hl.setFocusTraversable(false);

		ButtonType load = new ButtonType(bundle.getString("LOAD.LOAD"));
		ButtonType cancel = new ButtonType(bundle.getString("LOAD.CANCEL"));

		// The load runs only when the user picks the load button; cancel or closing the alert does
		// nothing.
		if (load == Alerts.showAlert(this,
				Alert.AlertType.INFORMATION,
				bundle.getString("LOAD.ALERT_TITLE"),
				bundle.getString("LOAD.ALERT_TEXT"),
				hl,
				null,
				load, cancel
		))
		{

			// doLoadFog gets this ParamMap and reads its "path" and "exe" entries.
			new ParamMap().execParallel(this, "LoadFogParam", this::doLoadFog);
		}
		tbFOG.requestFocus();
	}

	private void doLoadFog(ParamMap pm)
	{
		// The default file name contains today's date as day, month and four-digit year with no
		// separators.
		String deffn = String.format("bik_db_%s.zip", TypeConverter.convertToString(LocalDate.now(), "ddMMyyyy"));
		File path = new File(pm.getString("path"));
		// The chooser opens in the "path" directory if it exists; otherwise it gets null as its
		// starting location.
		File file = JInvFileChooser.showOpenDialog(
				getViewContext().getStageOrPrimaryStage(),
				path.exists() ? path : null,
				deffn,
				bundle.getString("LOAD.CHOICE_TITLE") + " (" + deffn + ")"
		);

		if (file != null)
		{
			// Argument order matters: LoadFogTask takes cmd[1] as the file path, and the process
			// gets the executable, the file, then an SQL_PLUS-format connection string.
			List<String> cmd = new LinkedList<>();
			cmd.add(pm.getString("exe"));
			cmd.add(file.getAbsolutePath());
			cmd.add(getTaskContext().getConnectionString(ConnectionStringFormatEnum.SQL_PLUS));

			new FXFormLauncher(getTaskContext(), getViewContext(), ViewTaskController.class)
					.dataObject(new LoadFogTask(cmd.toArray(new String[0])))
					.callback((t, u) -> {
						// On success, the task's pair key (the fresh load info) goes into the
						// message and the form title, and the value is the stderr log or null.
						if (t == FormReturnEnum.RET_OK)
						{
							LoadFogTask task = (LoadFogTask) u.getDataObject();
							Pair<String, List<String>> info = task.getValue();
							Alerts.info(this, "", String.format(bundle.getString("LOAD.LOAD_OK"), info.getKey()), "", info.getValue());
							setTitle(String.format(getBundleString("LIST_TITLE"), info.getKey()));
						}
					})
					.modal(true)
					.show();
		}


	}

	@FXML
	private void onCheckKey(ActionEvent event)
	{
		// Opens a modal check form in insert mode, prefilled with the current row's CFOGMFO8 when
		// a row is current.
		PFokCheck p = new PFokCheck();

		if (dsFOG.getCurrentRow() != null)
		{
			p.setCFOKMFO8(dsFOG.getCurrentRow().getCFOGMFO8());
		}

		new FXFormLauncher(getTaskContext(), getViewContext(), EditFokCheckController.class)
				.dataObject(p)
				.dialogMode(FormModeEnum.VM_INS)
				.modal(true)
				.show();

		tbFOG.requestFocus();
	}

	private void initColumn()
	{
		// A row with a delete date counts as closed and is never marked signed, so at most one
		// pseudo-class is on. For example, a row with both a delete date and a sign gets bicClosed
		// only. Empty rows clear both flags.
		CFOGMFO8.setCellRenderer((cell, obj) -> {
			boolean signed = false;
			boolean closed = false;
			PFogBnkseek p = (PFogBnkseek) cell.getTableRow().getItem();
			if (p != null)
			{
				closed = p.getDFOGDEL_DATE() != null;
				if (!closed)
				{
					signed = p.getCFOGSIGN() != null;
				}
				cell.setAlignment(Pos.CENTER_RIGHT);
			}

			cell.pseudoClassStateChanged(BIC_CLOSED, closed);
			cell.pseudoClassStateChanged(BIC_SIGNED, signed);
		});

		// There are short and full converters for each of the two UER lists, and each row picks a
		// pair by isRKC.
		StringConverter<String> scUerShort = new PUerConverter(getOptions().getPUerList(), true);
		StringConverter<String> scUerKoShort = new PUerConverter(getOptions().getPUerKoList(), true);
		StringConverter<String> scUerFull = new PUerConverter(getOptions().getPUerList(), false);
		StringConverter<String> scUerKoFull = new PUerConverter(getOptions().getPUerKoList(), false);

		// Рендерер краткого наименования УЭРа
		CFOGUER.setCellRenderer((cell, obj) -> {
			PFogBnkseek p = (PFogBnkseek) cell.getTableRow().getItem();

			if (p != null && obj != null)
			{
				/*
				 * Далее, в зависимости от "филиальности" текущей строки, подставляем наименование Уэра,
				 * а в тултипчик - соответствующее наименование полностью.
				 */
				cell.setText(p.isRKC() ? scUerShort.toString(obj) : scUerKoShort.toString(obj));
				// The tooltip reads the cell's item when shown and renders it with the full-name
				// converter that matches the row.
				JInvTooltipValue<?> tv = new JInvTooltipValue<>(cell::getItem);
				tv.setToolTipConverter(p.isRKC() ? scUerFull : scUerKoFull);
				cell.setTooltip(tv);
			}

		});
	}

	private POptions getOptions()
	{
		return (POptions) getInitParameter(POptions.Parameters.OPTIONS);
	}

	private ListStringConverter<PFog_Sign, String> getFogSingConverter()
	{
		// Loads PFog_Sign rows with a non-null CSIGN, ordered by CSIGN, and maps each CSIGN to its
		// CDESCRIPTION. On failure the error is reported and a data set this code never populates
		// is used, so a converter is still returned.
		SQLDataSet<PFog_Sign> ds;
		try
		{
			ds = populateDataSet(PFog_Sign.class, null, "CSIGN IS NOT NULL", "CSIGN", 2);
		}
		catch (DataSetException ex)
		{
			handleException(ex);
			ds = new SQLDataSet<PFog_Sign>(getTaskContext(), PFog_Sign.class);
		}
		return new DataSetStringConverter<>(ds, PFog_Sign::getCSIGN, PFog_Sign::getCDESCRIPTION);
	}

	/**
	 * Runs the external loader off the UI thread; its value pairs the load info with the stderr
	 * lines.
	 */
	class LoadFogTask extends Task<Pair<String, List<String>>>
	{

		final String[] cmd;

		public LoadFogTask(String[] cmd)
		{
			this.cmd = cmd;
		}

		@Override
		protected Pair<String, List<String>> call() throws Exception
		{
			updateTitle(String.format(bundle.getString("LOAD.TITLE"), cmd[1]));
			/*
				Запоминаем каталог загружаемого файла
			 */
			PConvOprions p = new PConvOprions();
			// The chosen file's directory is saved to preferences before the loader starts.
			p.setBNKSEEK_DBF_PATH(new File(cmd[1]).getParent());
			PreferencesWorker.save(getTaskContext(), p);

			Process exec = Runtime.getRuntime().exec(cmd);
			// Both streams are read while the process runs, so a full pipe cannot stall it.
			CompletableFuture.runAsync(() -> readLines(exec.getInputStream()));
			CompletableFuture<List<String>> err = CompletableFuture.supplyAsync(() -> readLines(exec.getErrorStream()));
			while (true)
			{
				// Waits in one-second steps so a cancelled task can stop the process within about
				// a second.
				if (exec.waitFor(1, TimeUnit.SECONDS))
				{
					break;
				}
				if (isCancelled())
				{
					exec.destroy();
					break;
				}

			}
			// A cancelled task returns null whether or not the process had already ended.
			if (isCancelled())
			{
				return null;
			}

			// Stderr is collected while the process runs. It becomes the log shown to the
			// user.
			List<String> log = err.get();
			// An empty stderr gives a null log, so the success message shows no detail lines.
			if (log.isEmpty())
			{
				log = null;
			}
			// Options are read again after the process ends, and their load info becomes the pair
			// key and the new title.
			POptions load = PreferencesWorker.load(getTaskContext(), POptions.class);
			return new Pair<>(load.getLoadInfo(), log);
		}

		private List<String> readLines(InputStream in)
		{
			// Reads until the stream ends and then closes it. IOException is rethrown unchecked
			// because this runs inside a supplier lambda.
			try (BufferedReader is = new BufferedReader(new InputStreamReader(in)))
			{
				return is.lines().collect(Collectors.toList());
			}
			catch (IOException ex)
			{
				throw new UncheckedIOException(ex);
			}
		}
	}
}
