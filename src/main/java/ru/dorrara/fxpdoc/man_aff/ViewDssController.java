/*
 * Form over a table of PDss transactions, filtered by a correspondent account the operator
 * chooses. init wires the data set, columns, aggregators, toolbar, context menu, lower pane and
 * BOM panel, and afterInit then asks for the account. CorAccLovListener sets the query parameter,
 * runs ChangeCorAcc in parallel and requeries. Each toolbar operation needs marked rows and passes
 * the data set's marker id to a modal form or action; on return it either requeries or rereads the
 * current row. closeResources clears the marker if one was created.
 */
package ru.dorrara.fxpdoc.man_aff;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.bicomp.util.ColorizerUtil;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.bicomp.util.UserPostQuery;
import ru.dorrara.dataset.DataSetRowEvent;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.ID2Markable;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fxpdoc.action.ActionDeleteVerifiableDoc;
import ru.dorrara.fxpdoc.action.ActionMoveToDp;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.man_rout.EditReRoutController;
import ru.dorrara.fxpdoc.man_rout.PReRout;
import ru.dorrara.fxpdoc.settleca.CorAccLov;
import ru.dorrara.fxpdoc.settleca.PCorAcc;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.enums.FontAwesome;

public class ViewDssController extends JInvFXFormController<POptions> {

  @FXML
  private JInvTable<PDss> DSS;
  @FXML
  private JInvToolBar toolBar;

  @FXML
  private JInvTextFieldAccountNum CORACC;
  @FXML
  private JInvTableColumnAccountNum<PDss, String> CPAY_ACC;
  @FXML
  private JInvTableColumn<PDss, ?> MTRNSUM;
  @FXML
  private JInvButton BTN_CORACC;
  @FXML
  private JInvLabel CACCNAME;

  @FXML
  private ViewDssLowerPaneController dssLowerPaneController;
  @FXML
  private StackPane bomPane;
  @FXML
  private DSInfoBar DSS$MARK;
  /**
   * Shared by the table, the lower pane, the BOM panel and every operation; its marker id names
   * the set of rows the user has marked.
   */
  private final XXIDataSet<PDss> dsDSS = new XXIDataSet();

  /**
   * One instance serves both the toolbar button and the table's DELETE action, so both run the
   * same pre- and post-handlers.
   */
  private final ActionDeleteVerifiableDoc actionDelete
    = new ActionDeleteVerifiableDoc(this::onDeleteVerifiableDoc, this::onDeleteVerifiableDocResult);
  
  /**
   * Used as the form name, which also keys the table filter settings, and as the BOM process or
   * bunch id sent to every operation.
   */
  protected static final String BOM_PROCESS_ID = "MAN_AFF";

  @Override
  protected POptions configureDataObject() throws Exception {
    // The loaded options become the data object; initCorAcc reads its multi-branch flag from it.
    return PreferencesWorker.load(getTaskContext(), POptions.class);
  }

  private void initDataSet() throws Exception {
    dsDSS.setTaskContext(getTaskContext());
    dsDSS.setRowClass(PDss.class);
    dsDSS.setEnableAutoFilter(true);
    // :CorAcc is bound only when an account is chosen in CorAccLovListener, so the table has no
    // valid filter before that.
    dsDSS.setWherePredicat("cTrnCorAccO = :CorAcc");
    // Fills the payer-account colour for each fetched block of rows, which the CPAY_ACC colorizer
    // then reads.
    dsDSS.addRowListener(new PostQueryLoader());
  }

  private void initCorAcc() {
    CorAccLovListener listener = new CorAccLovListener();

    // Multi-branch users get the multi-branch account query; both lookups below use the same
    // query.
    PCorAcc.QueryNameEnum qn = getDataObject().is_MultiBranchUser() ? 
      PCorAcc.QueryNameEnum.RG_CORACCS_MF : PCorAcc.QueryNameEnum.RG_CORACCS;
    
    // The text-field lookup skips the filter string, and the button lookup gets the task context
    // set explicitly; both report to the same listener, so a choice from either updates the form
    // the same way.
    CorAccLov<PCorAccDss> lov = new CorAccLov<>(PCorAccDss.class, qn);
    lov.setSkipFilterString(true);
    lov.entityValueProperty().addListener(listener);
    CORACC.setLOV(lov, false);

    CorAccLov<PCorAccMca> lov2 = new CorAccLov<>(PCorAccMca.class, qn);
    lov2.setTaskContext(getTaskContext());
    lov2.entityValueProperty().addListener(listener);
    // The callback is empty because the selection is handled by the listener on
    // entityValueProperty.
    BTN_CORACC.setOnAction(e -> lov2.showChoiceList(getViewContext(), "", (ok, l) -> {
    }));
  }

  private void initColumns() {
    // Раскраска счета плательщика
    CPAY_ACC.addColor(ColorizerUtil.createCellColorizer(PDss::getColorPayAcc));
    // Рендерер суммы транзакции
    MTRNSUM.setCellRenderer(this::rendererMTRNSUM);
  }

  /**
   * Инициализация формы
   */
  @Override
  protected void init() throws Exception {
    // Must be set before dsfx.setEnableFilter, which reads getName() to key the saved filter.
    this.setName(BOM_PROCESS_ID);
    this.setTitle(getBundleString("VIEW.TITLE"));

    // Корсчет
    initCorAcc();
    // Набор данных
    initDataSet();

    // Настройка колонок
    initColumns();

    // The adapter returned here is the one handed to the lower pane and whose data set goes to the
    // BOM panel.
    DSFXAdapter<PDss> dsfx = DSFXAdapter.bind(dsDSS, DSS, null, true);
    dsfx.setEnableFilter(true, getName(), "TRN");

    // Counting the constant "1" gives a row count; filtered and total count and sum of MTRNSUM go
    // to the status toolbar.
    DSS.getStatusToolbar().addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.FILTER, null, null);
    DSS.getStatusToolbar().addAggregator(MTRNSUM.getFieldName(), AggrFuncEnum.SUM, AggregatorType.FILTER, null, null);
    DSS.getStatusToolbar().addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.TOTAL, null, null);
    DSS.getStatusToolbar().addAggregator(MTRNSUM.getFieldName(), AggrFuncEnum.SUM, AggregatorType.TOTAL, null, null);
    dsfx.initInfoBar(DSS$MARK);
    // The same count and sum, restricted to marked rows, are shown in the mark info bar bound just
    // above.
    DSS$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, null, null);
    DSS$MARK.addAggregator(MTRNSUM.getFieldName(), AggrFuncEnum.SUM, AggregatorType.MARK, null, null);

    initToolBar();
    
    // Подключить тулбар к таблице
    DSS.setToolBar(toolBar);
    //
    // Установливаем обработчики на кнопки операций
    DSS.setAction(ActionFactory.ActionTypeEnum.DELETE, (ev) -> actionDelete.handle( (ActionEvent) ev));
    // Кнопка обновления
    DSS.setAction(ActionFactory.ActionTypeEnum.REFRESH, ev -> doRefresh());
    
    ContextMenuDssController.createContextMenuController(DSS, ContextMenuDssController.class);

    // Нижняя панель
    dssLowerPaneController.init(dsfx, toolBar);
    
    // БОМ
    BomController ctrBom = ControllerUtil.load(BomController.class, bomPane);
    ctrBom.init(dsfx.getDataSet(), BOM_PROCESS_ID, true);
  }

  /**
   * Оболочка запрашиваем операциониста выбрать расчетный счет
   */
  @Override
  protected void afterInit() {
    // Queued on the FX application thread, so the account lookup opens after init has returned
    // rather than during it.
    Platform.runLater(new FirstUserAction());
  }

  /**
   * Закрываем ресурсы Если DS содержит метку вызываем процедуру очищения меток
   *
   * @throws Exception
   */
  @Override
  protected void closeResources() throws Exception {
    // The marker id stays null until a marker exists, and only then is there anything to clear.
    if (dsDSS.getMarkerID() != null) {
      KostRepUtil.ClearMrk(getTaskContext(), dsDSS.getMarkerID().longValue());
    }
  }

  /**
   * Обновление
   */
  private void doRefresh() {
    DSS.executeQuery();
  }

  /**
   * Исходя из условий создаем кнопки на тулбаре
   */
  private void initToolBar() {
    // The double cast through the raw type lets the PDss data set satisfy the IID2Markable bound
    // of the print button.
    toolBar.getItems().add(KostRep.newPrintTrnMenuButton((XXIDataSet<? extends IID2Markable>) (XXIDataSet) dsDSS, 207001L)); // Печать
    toolBar.getItems().add(new JInvButtonBiCompAction(actionDelete)); // Удаление документа
    // Отменить отправку
    toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_ban, "", (ev) -> onCancelSend(ev), getBundleString("TOOLTIP.CANCEL_SEND")));
    // Перенести в DP
    toolBar.getItems().add(new JInvButtonBiCompAction(new ActionMoveToDp(this::onMoveToDp, this::onMoveToDpResult)));
    // Перекинуть на предыдущий этап
    toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_left, "left_2", (ev) -> onRollBackToStage((ActionEvent) ev), getBundleString("TOOLTIP.ROLLBACK_TO_STAGE")));
    // Изменить маршрутизацию
    toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_repeat, "", (ev) -> onReRout(ev), getBundleString("TOOLTIP.RE_ROUT")));
    // Визировать
    toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", (ev) -> onAffirm(ev), getBundleString("TOOLTIP.AFFIRM")));
  }
  
  private void onDeleteVerifiableDoc(ActionDeleteVerifiableDoc.PDeleteVerifiableDoc param) {
    // Unlike the dialog handlers, which just return, the pre-handlers of an action must throw this
    // exception to stop it when nothing is marked.
    if( !PDocUtl.isHaveMarked(DSS) ){ 
      throw new StopExecuteActionBiCompException(); // Прервать выполнение дальнейшей логики ActionFX
    }
    param.setMarkerId(dsDSS.getMarkerID());
    param.setBomBunch(BOM_PROCESS_ID);
  }
  
  private void onDeleteVerifiableDocResult(ActionDeleteVerifiableDoc.PDeleteVerifiableDocResult param) {
    // Any other return only rereads the current row's dependent data instead of requerying the
    // whole table.
    if( AbstractBaseController.FormReturnEnum.RET_OK == param.getFormReturn() ) { 
      doRefresh();
    } else {
      // Перечитать зависимые данные только для одной текущей строки
      dsDSS.refreshCurrentDependentData();      
    }
  }


  /**
   * Визировать
   */
  private void onAffirm(Event ev) {
    if (!PDocUtl.isHaveMarked(DSS)) {
      return;
    }
    PAffirmDate param = new PAffirmDate();
    param.setMarkerID(dsDSS.getMarkerID());
    param.setCurrCorAcc(Controls.getValue(CORACC));
    // Affirm, cancel-send and re-rout pass getOrderBy, while roll-back passes getCompletedOrderBy.
    param.setTrnOrderBy(dsDSS.getOrderBy());
    
    new FXFormLauncher(this, EditAffirmDateController.class)
      .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
      .dataObject(param)
      .callback(this::onProcResult).doModal();
  }

  /**
   * Отозвать
   */
  private void onCancelSend(Event ev) {
    if (!PDocUtl.isHaveMarked(DSS)) {
      return;
    }
    PCancelSend param = new PCancelSend();
    param.setMarkerID(dsDSS.getMarkerID());
    param.setBomProcess(BOM_PROCESS_ID);
    // The same "A" process code is passed by cancel-send, roll-back and re-rout.
    param.setCurrDnvProc("A");
    param.setCurrCorAcc(Controls.getValue(CORACC));
    param.setTrnOrderBy(dsDSS.getOrderBy());
    
    new FXFormLauncher(this, EditCancelSendController.class)
      .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
      .dataObject(param)
      .callback(this::onProcResult).doModal();
  }
  
  /**
   * Подготовка параметров переноса отмеченных документов
   * @param param 
   */
  private void onMoveToDp(ActionMoveToDp.PMoveToDp param) {
    if( !PDocUtl.isHaveMarked(DSS) ){ 
      throw new StopExecuteActionBiCompException(); // Прервать выполнение дальнейшей логики ActionFX
    }
    param.setMarkerId(dsDSS.getMarkerID());
    param.setBomBunch(BOM_PROCESS_ID);
  }
  
  /**
   * Обработка результата переноса отмеченных документов
   * @param param 
   */
  private void onMoveToDpResult(ActionMoveToDp.PMoveToDpResult param) {
    if( AbstractBaseController.FormReturnEnum.RET_OK == param.getFormReturn() ) { 
      doRefresh();
    } else {
      // Перечитать зависимые данные только для одной текущей строки
      dsDSS.refreshCurrentDependentData();      
    }
  }
  
  private void onRollBackToStage(ActionEvent ev) {
    if (!PDocUtl.isHaveMarked(DSS)) {
      return;
    }
    PRollBackToStage param = new PRollBackToStage();
    param.setBomProcess(BOM_PROCESS_ID);
    param.setCorAcc(Controls.getValue(CORACC));
    param.setMarkerID(dsDSS.getMarkerID());
    param.setDnvProc("A");
    param.setTrnOrderBy(dsDSS.getCompletedOrderBy());
    // The target stage is fixed at "D" for this form.
    param.setStage("D");
    
    // Запускаем на дополнительном модальном окне
    new FXFormLauncher(this, EditRollBackToStageController.class)
      .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
      .dataObject(param)
      .callback(this::onProcResult)
      .doModal();
  }

  /**
   * Изменить маршрутизацию
   */
  private void onReRout(Event ev) {
    if (!PDocUtl.isHaveMarked(DSS)) {
      return;
    }
    PReRout pojo = new PReRout();
    pojo.setMarkerID(dsDSS.getMarkerID());
    pojo.setBomProcess(BOM_PROCESS_ID);
    pojo.setCurrDnvProc("A");
    pojo.setCurrCorAcc(Controls.getValue(CORACC));
    // Routing is preset to "N" before the re-rout dialog opens.
    pojo.setRouting("N");
    pojo.setTrnOrderBy(dsDSS.getOrderBy());
    
    new FXFormLauncher(this, EditReRoutController.class)
      .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
      .dataObject(pojo)
      .callback(this::onProcResult)
      .doModal();
  }

  /**
   * Методы вызываемые в результатах обработки событий.
   * RET_OK или пустой набор данных - полное обновление,
   * иначе - перечитать данные текущей строки
   *
   * @param ok
   * @param ctrl
   */
  protected void onProcResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<?> ctrl) {
    // An empty data set has no current row to reread, so it is requeried just as after RET_OK. For
    // example, with a cancelled dialog and rows present, only the current row's dependent data is
    // reread.
    if (AbstractBaseController.FormReturnEnum.RET_OK == ok || dsDSS.isEmpty()) {
      doRefresh();
    } else {
      // Перечитать зависимые данные только для одной текущей строки
      dsDSS.refreshCurrentDependentData();
    }
  }

  /**
   * Ячейки суммы с направлением "S" выделять голубым цветом
   *
   * @param cell
   * @param value
   */
  private void rendererMTRNSUM(JInvTableCell<PDss, ?> cell, Object value) {
    // Cells are reused across rows, so the id is reset to "" for every non-"S" row and for empty
    // rows whose item is null; otherwise a stale cyan style would stay.
    String dway = null;
    PDss p = cell.getTableRow().getItem();

    if (p != null) {
      dway = p.getCTRNDWAY();
    }
    if ("S".equals(dway)) {
      cell.setId("pdoc-cyan-style");
    } else {
      cell.setId("");
    }
  }

  /**
   * Выбор корсчета при открытии формы
   */
  class FirstUserAction implements Runnable {

    @Override
    public void run() {
      // If the user cancels the text-field lookup, the button is fired so that its own account
      // list opens instead.
      CORACC.showLOV(this::accept);
    }

    public void accept(Boolean ok, ILov<?> lov) {
      if (!ok) {
        BTN_CORACC.fire();
      }
    }
  }

  /**
   * Пост обработка записи Транзакции 
   */
  class PostQueryLoader extends UserPostQuery<PDss> {

    @Override
    public void handle(DataSetRowEvent<PDss> event) {
      // The ids are sent in one DssPostQuery call, and colours are assigned by position. For
      // example, with rowIndex 50 and rowCount 3, rows 50, 51 and 52 take cpa entries 0, 1 and 2,
      // so the returned list must keep the order and length of the ids.
      List<PTrnId> id = createIdList(event);
      ParamMap pm = loadData(id);
      List<String> cpa = pm.getList("TabColorPayAcc");
      for (int i = 0; i < event.getRowCount(); i++) {
        PDss p = event.getSource().getRow(i + event.getRowIndex());
        p.setColorPayAcc(cpa.get(i));
      }
    }

    /**
     * Each row is read through ID2Markable, and its two long mark ids form one PTrnId.
     */
    private List<PTrnId> createIdList(DataSetRowEvent<PDss> event) {
      List<PTrnId> id = new ArrayList<>();
      for (int i = 0; i < event.getRowCount(); i++) {
        ID2Markable m = event.getSource().getRow(i + event.getRowIndex());
        id.add(new PTrnId(m.getMarkLongID1(), m.getMarkLongID2()));
      }
      return id;
    }

    private ParamMap loadData(List<?> id) {
      ParamMap pm = new ParamMap();
      pm.put("TabTrnId", id);
      try {
        // SQL errors are passed to the form's exception handler, and the map is returned as it
        // stands.
        pm.exec(ViewDssController.this, "DssPostQuery");
      } catch (SQLExpressionException ex) {
        handleException(ex);
      }
      return pm;
    }
  }

  /**
   * Слушатель события изменения корсчета
   */
  class CorAccLovListener implements ChangeListener<PCorAcc> {

    /**
     * При смене корсчета обновляет параметр набора данных
     * и запускает ChangeCorAcc
     *
     * @param observable
     * @param oldValue
     * @param newValue
     */
    @Override
    public void changed(ObservableValue<? extends PCorAcc> observable, PCorAcc oldValue, PCorAcc newValue) {
      // The field, the name label and the query parameter are updated before ChangeCorAcc runs, so
      // the refresh in postChange uses the new account.
      Controls.setValue(CORACC, newValue.getCMCAACC());
      CACCNAME.setText(newValue.getCACCNAME());
      dsDSS.setParameter("CorAcc", newValue.getCMCAACC());
      
      ParamMap pm = new ParamMap();
      pm.add("ID_Smr", newValue.getIDSMR());
      pm.add("ID_Marker", dsDSS.getMarkerID());
      // "N" only when a previous account exists with the same IDSMR; the first selection always
      // sends "Y".
      pm.add("ChangeTitle", 
        oldValue != null 
          && Objects.equals(oldValue.getIDSMR(), newValue.getIDSMR()) ? "N" : "Y");
      // The procedure runs in parallel, and postChange receives the same map back with its
      // ChangeTitle value.
      pm.execParallel(ViewDssController.this, "ChangeCorAcc", this::postChange);
    }
    
    private void postChange(ParamMap pm) {
      // The title is reset only for "Y", but the table is requeried after every account change.
      if( "Y".equals(pm.getParam("ChangeTitle")) ) {
        RootWindowUtil.setTitle(ViewDssController.this, getBundleString("VIEW.TITLE"));
      }
      doRefresh();
    }
  }
}
