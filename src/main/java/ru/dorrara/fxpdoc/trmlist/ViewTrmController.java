package ru.dorrara.fxpdoc.trmlist;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.stringconverter.DataSetStringConverter;
import ru.dorrara.bicomp.stringconverter.ReadOnlyStringConverter;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvSimpleCellRenderer;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionPrintMarkedList;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.utils.U;

/**
 * Просмотр списока документов
 */
public class ViewTrmController extends JInvFXFormController<PShowTrmlist> {

	//Зависимые объекты
	@FXML
	private JInvTable<PTrm> TRM;
	@FXML
	private JInvTableColumn<PTrm, Long> IDTYPE;
	@FXML
	private JInvToolBar toolBar;
	@FXML
	private ButtonBar BAR$YESNO;
	@FXML
	private StackPane bomPane;
	@FXML
	private DSInfoBar TRM$MARK;
	@FXML
	private ViewTrmLowerPaneController lowerPaneController;

	//Локальные объекты
	private final XXIDataSet<PTrm> dsTRM = new XXIDataSet<>(PTrm.class);

	/**
	 * A data object passed in by the caller wins; only a standalone launch gets the default, which
	 * allows changing the ID Summa value.
	 */
	@Override
	protected PShowTrmlist configureDataObject() throws Exception {
		if (getDataObject() != null) //объект данных передан извне
			return getDataObject();

		//значение по умолчанию
		PShowTrmlist p = new PShowTrmlist();
		p.setAllowChangeIdSmr(true);
		return p;
	}

	/**
	 * Иницализация фильтров верхней фильтрующей шапки
	 */
	private void initDataSet() throws Exception {
		// With a restricting condition, the condition becomes a fixed predicate the user cannot
		// remove, and the user filter is reset to "1=1"; otherwise the condition is only the
		// initial, editable filter. Auto filter is enabled only when no condition is given.
		dsTRM.setTaskContext(getTaskContext());
		if (getDataObject().getWhere() != null) {
			if (getDataObject().isRestrictWhere()) {
				dsTRM.setWherePredicat(getDataObject().getWhere(), true);
				dsTRM.setFilter("1=1", true, true);
			} else
				dsTRM.setFilter(getDataObject().getWhere(), true, true);
		} else
			dsTRM.setEnableAutoFilter(true);

	}

	/**
	 * Загаловок окна просмотра
	 */
	private void initTitle() {
		// Without a filter title the root window title is set; with one, the form's own title
		// shows the filter description.
		if (getDataObject().getWhereTitle() == null) {
			RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
		} else {
			setTitle(getBundleString("VIEW.TITLE_FILTER", getDataObject().getWhereTitle()));
		}
	}

	/**
	 * Иницализация просмотра
	 */
	@Override
	protected void init() throws Exception {

		setName("TRMLIST");

		//настройка загаловка
		initTitle();

		//настройка DataSet'a
		initDataSet();

		//создаем и затем настраиваем DataSetAdapter а также таблицу
		DSFXAdapter<PTrm> dsfx = DSFXAdapter.bind(dsTRM, TRM, null, true);
		// Filter state is keyed by the form name set above, so setName must run before this line.
		dsfx.setEnableFilter(true, getName(), "TRM");
		dsfx.initInfoBar(TRM$MARK);
		//Вывод итоговых значений для отмеченных строк
		TRM$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, null, null);
		TRM$MARK.addAggregator("MTRMRSUM", AggrFuncEnum.SUM, AggregatorType.MARK, null, null);

		//создаем меню, кнопки и т.д.
		initToolBar();
		TRM.setToolBar(toolBar);

		//настройка создания документа
		TRM.setAction(ActionFactory.ActionTypeEnum.CREATE, new TableViewTrmCreateActionHandler(dsfx));
		//настройка создание документа по образцу
		TRM.setAction(ActionFactory.ActionTypeEnum.CREATE_BY, new TableViewTrmCreateByActionHandler(dsfx));
		//просмотр сущности
		TRM.setAction(ActionFactory.ActionTypeEnum.VIEW, new TableViewTrmViewActionHandler(dsfx));
		//настройка модификации сущности
		TRM.setAction(ActionFactory.ActionTypeEnum.UPDATE, new TableViewTrmUpdateActionHandler(dsfx));
		//удаление сущности (выбранной в таблице или помеченных)
		TRM.setAction(ActionFactory.ActionTypeEnum.DELETE, new TableViewTrmDeleteActionHelper(TRM).getEventHandler());
		//Настройка обновления таблицы при помощи тулбара (в пределах вышестоящего фильтра)
		TRM.setAction(ActionFactory.ActionTypeEnum.REFRESH, ev -> doRefresh());

		//----------------------------------------
		//настройка рендерера для Лова на типы проводок
		IDTYPE.setCellRenderer(new JInvSimpleCellRenderer<>(new IDTypeStringConverter()));

		//подключаем нижнюю панель BOM'а, если это нужно
		if (U.notIn(getDataObject().getFormMode(),
				FormModeEnum.VM_CHOICE, FormModeEnum.VM_CHOICE_MARKED))
			initBomController();

		lowerPaneController.init(dsfx, toolBar);

		// Either query at once or wait for the user to set filters, with focus on the table.
		if (getDataObject().isExecuteQuery()) {
			doRefresh();
		} else {
			TRM.requestFocus();
		}
	}

	/**
	 * Перечитывае таблицу.
	 */
	private void doRefresh() {
		TRM.executeQuery();
		TRM.requestFocus();
	}

	/**
	 * Иницализация тулбара таблицы
	 */
	private void initToolBar() {
		toolBar.getItems().add(KostRep.newPrintMenuButton(
				new ActionPrintTrmDoc(dsTRM),
				new ActionPrintMarkedList(220000L, dsTRM, "TRM_MF")));

		//кнопка создания сложной проводки по типу
		toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_paste, "paste_def", new NewByTypeHandler(),
				getBundleString("NEWBYTYPE_TOOLTIP")));


		//стандартные кнопки таблицы
		toolBar.setStandartActions(
			ActionFactory.ActionTypeEnum.CREATE,
			ActionFactory.ActionTypeEnum.CREATE_BY,
			ActionFactory.ActionTypeEnum.VIEW,
			ActionFactory.ActionTypeEnum.UPDATE,
			ActionFactory.ActionTypeEnum.DELETE);

		// Adds the buttons for related transactions, export rollback and export confirmation.
		toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_money, "Rabb", new ViewChildHandler(),
				getBundleString("VIEWCHILD_TOOLTIP")));
		//Вернуть экспорт
		toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", ev -> onRollback(ev),
				getBundleString("ROLLBACK_TOOLTIP")));
		//Подтверждение экспорта
		toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", ev -> onExport(ev),
				getBundleString("EXP_TOOLTIP")));

		//Кнопка изменения значения ИД Сумма на указанное
		if (getDataObject().isAllowChangeIdSmr())
			toolBar.getItems().add(new JInvButtonBiCompAction(new ActionChangeIDSmr(this::actionChangeIDSmr)));

		//просмотр данных аудита по таблице trm
		toolBar.getItems().add(new JInvButtonBiCompAction(new ActionAuDataView(param -> param.setTableName("trm"))));
	}

	/**
	 * Иницализация нижней панели Bom'a
	 *
	 * @throws Exception
	 */
	private void initBomController() throws Exception {
		//удаление заглушки BOM'а
		bomPane.getChildren().remove(BAR$YESNO);
		BomController bc = ControllerUtil.load(BomController.class, bomPane);
		bc.init(dsTRM, "TRMLIST", true);
	}

	/**
	 * Вернуть экспорт
	 */
	private void onRollback(ActionEvent ev) {
		// Does nothing without marked rows; the user must confirm the count before the procedure
		// runs.
		if (!PDocUtl.isHaveMarked(TRM)) return;
		//"Вы пометили та-то док-в для возврата в статус необработанных"
		if (!Alerts.yesNo(
				this,
				getBundleString(
						"MESSAGE.EXP_ROLLBACK",
						TRM$MARK.getAggregatorValue(AggregatorType.MARK, "1"))))
			return;

		ParamMap pm = new ParamMap();
		pm.add("MarkerID", dsTRM.getMarkerID());
		pm.execParallel(this, "IDOC_SUM.RollBackExport", (result) -> {
			//Кол-во возвращенных док-в
			Alerts.info(getViewContext(), getBundleString("MESSAGE.EXP_ROLLBACK_OK", result.getIntValue("Cnt") ));
			// The table is reread after the procedure so that the changed document statuses are
			// shown.
			doRefresh();
		});
	}

	/**
	 * Подтверждение обработки документов
	 */
	private void onExport(ActionEvent ev) {
		// Same flow as rollback: marked rows only, confirmation by count, then a reread.
		if (!PDocUtl.isHaveMarked(TRM)) return;
		//"Вы пометили та-то док-в для обработки"
		if (!Alerts.yesNo(
				this,
				getBundleString(
						"MESSAGE.EXP",
						TRM$MARK.getAggregatorValue(AggregatorType.MARK, "1"))))
			return;

		ParamMap pm = new ParamMap();
		pm.add("MarkerID", dsTRM.getMarkerID());
		pm.execParallel(this, "IDOC_SUM.ExportMarked", (result) -> {
			//Кол-во подтвержденных док-в
			Alerts.info(getViewContext(), getBundleString("MESSAGE.EXP_OK", result.getIntValue("Cnt")));
			doRefresh();
		});
	}

	/**
	 * Изменени же ИДСмр
	 */
	private void actionChangeIDSmr(PVSmr p) {
		// The title and marks depend on the ID Summa value, so marks are cleared before rereading
		// under the new value.
		initTitle();
		TRM.getDataSetAdapter().clearMark();
		doRefresh();
	}

	@Override
	protected void onCloseWindow() {
		// In multi-choice mode, a confirmed choice returns the dataset's marker to the caller
		// unless the caller supplied one.
		super.onCloseWindow();
		//Если MarkerId нет в getDataObject() то добавляем текущий маркер из DataSet'a если
		//возвращаемое значение выбран Ок и режим формы VM_CHOICE_MARKED.
		if (getDataObject().getMarkerId() == null
				&& getDataObject().getFormMode() == FormModeEnum.VM_CHOICE_MARKED
				&& returnProperty.getValue() == FormReturnEnum.RET_OK) {
			getDataObject().setMarkerId(dsTRM.getMarkerID());
		}
	}

	/**
	 * Закрытие ресурсов и очистка мусора
	 */
	protected void closeResources()
		throws SQLExpressionException {
		//Если закрываем форму и не получили маркер извне значит удаляем маркер
		if (getDataObject().getMarkerId() == null && dsTRM.getMarkerID() != null) {
			// A marker that did not come from the caller, and was not handed back to it in
			// onCloseWindow, belongs to this form and is cleared here.
			KostRepUtil.ClearMrk(getTaskContext(), dsTRM.getMarkerID());
		}
	}

	/**
	 * Выбор сущностей в таблице и при окончании выбора заполняем выходной параметр
	 */
	@Override
	protected boolean onOK() {
		// Multiple choice succeeds only when rows are marked; single choice needs a current row
		// and returns its ID. Any other mode never closes via OK.
		if (getDataObject().getFormMode() == FormModeEnum.VM_CHOICE_MARKED)
			return PDocUtl.isHaveMarked(TRM);
		else if (dsTRM.getCurrentRow() != null && getDataObject().getFormMode() == FormModeEnum.VM_CHOICE) {
			getDataObject().setId(dsTRM.getCurrentRow().getID());
			return true;
		}

		return false;
	}

	/**
	 * Вывести дочерние записи по проводкам
	 */
	class ViewChildHandler implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {
			// Marked rows take priority over the current row.
			if (dsTRM.hasMarkedRows()) {
				handleMarked(event);
			} else {
				handleSingle(event);
			}
		}

		private void handleMarked(ActionEvent event) {
			//запускаем процедуру и на окончание времени обновляем таблицу
			ActionShowOperlist act = new ActionShowOperlist();
			// After a marked-rows view the whole table is reread, because any of the marked rows
			// may have changed.
			act.setActionPostCallback((res) -> doRefresh());

			//настройка параметров вызова OPERLIST и сам вызов
			act.getActionObject().setWhere(new SQLExpression("(iTrnNum, iTrnANum) IN "
					+ "(SELECT iTrnNum, iTrnANum FROM V_TRM_LINK, MRK_ID WHERE ID_Trm = IDRow AND IDMarker = ?)",
					dsTRM.getMarkerID()));
			act.getActionObject().setWhereTitle(getBundleString("TITLE.VIEW_CHILD_MARKED"));
			act.handle(event);
		}

		private void handleSingle(ActionEvent event) {
			PTrm cr = dsTRM.getCurrentRow();
			if (cr == null) return;

			//запускаем процедуру и на окончание времени обновляем таблицу
			ActionShowOperlist act = new ActionShowOperlist();
			// A single-row view only rereads the current row.
			act.setActionPostCallback((res) -> TRM.getDataSetAdapter().refreshCurrentRowFromDB(true));

			//настройка параметров вызова OPERLIST и сам вызов
			act.getActionObject().setWhere(new SQLExpression("(iTrnNum, iTrnANum) IN "
					+ "(SELECT iTrnNum, iTrnANum FROM V_TRM_LINK WHERE ID_Trm = ?)", cr.getID()));
			act.getActionObject().setWhereTitle(getBundleString("TITLE.VIEW_CHILD_CURRENT", cr.getSimpleDocInfo()));
			act.handle(event);
		}
	}

	/**
	 * Создать сложную проводку по типу
	 */
	class NewByTypeHandler implements EventHandler<ActionEvent> {
		@Override
		public void handle(ActionEvent event) {
			//Передача управления на контроллер
			new FXFormLauncher<>(ViewTrmController.this, EditTrmByTypeController.class)
				.dialogMode(FormModeEnum.VM_INS)
				.callback((ok, ctrl) -> {
					if (ok == FormReturnEnum.RET_OK)
						createRow((PTrmByType) ctrl.getDataObject());
				}).doModal();
		}

		private void createRow(PTrmByType data) {
			//создание новой строки по вновь введенным данным
			PTrm p = new PTrm();
			p.setID(data.getID());
			// The new row holds only the ID and goes to the top; the reread fills in the rest. If
			// the database returns no row, the placeholder is removed and an error is shown.
			dsTRM.insertRow(p, IDataSet.InsertRowModeEnum.FIRST, true);
			//перечитываем строку и переносим ее в буфре таблицу (происходит сдвиг строк, а вставленная строка становится верхней)
			TRM.getDataSetAdapter().refreshCurrentRowFromDB(true, dsfx -> {
				dsfx.getDataSet().removeCurrentRow();
				Alerts.error(ViewTrmController.this, getBundleString("ERROR.NO_DATA_FOUND"));
			});
		}
	}

	/**
	 * StringConverter для таблицы проводок
	 */
	class IDTypeStringConverter extends ReadOnlyStringConverter<Long> {
		StringConverter<Long> sc;

		@Override
		public String toString(Long val) {
			// The type lookup dataset is built lazily on first render. On failure nothing is
			// cached, so each later cell retries and shows the exception text.
			if (sc == null) {
				try {
					sc = new DataSetStringConverter<PTrmTypeLov, Long>(
						populateDataSet(PTrmTypeLov.class, 2)
						, PTrmTypeLov::getID
						, PTrmTypeLov::getCDESCR
					);
				} catch (DataSetException ex) {
					handleException(ex);
					return ex.toString();
				}
			}
			return sc.toString(val);
		}
	}
}
