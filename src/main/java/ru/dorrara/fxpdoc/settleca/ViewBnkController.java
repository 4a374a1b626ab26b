/*
 * Drives a JavaFX form that shows the rows of the dsV_XBNK_NEW data set in the V_XBNK_NEW table
 * and runs settlement operations on the current row or on the marked rows. createFXEntity builds a
 * PBnkEntity in one of three ways: from a loaded document, from a passed correspondent account
 * parameter, or with only the CREDIT part set. init then chooses the row class and binds the
 * table, toolbar, aggregators, renderers and the two nested controllers, in that order. Most
 * toolbar handlers branch on the entity's PART and send the entity and the data set's marker ID to
 * named server calls through ParamMap; on success they re-query the table or call doRefresh, which
 * can also drop the marks. Print paths either build a WHERE clause for Oracle Reports or hand a
 * marker to ApReport, and closeResources releases the marker when the form closes.
 */
package ru.dorrara.fxpdoc.settleca;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.ActionPrintOracleReport;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.BomController;
import ru.dorrara.bicomp.control.TableCellNotifyController;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.bicomp.oradev.OracleForm;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.bicomp.util.UserPostQuery;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.DataSetRowEvent;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.aggr.AggrFuncEnum;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.db.DBUniqueResult;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController.FormModeEnum;
import ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.controls.JInvCheckBox;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.controls.table.toolbar.AggregatorType;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

import static ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum.RET_OK;

/**
 * Контроллер формы разноски платежей
 */
public class ViewBnkController extends JInvFXFormController<PShowSettleca>
{
    /**
     * The table that shows dsV_XBNK_NEW; init binds it through DSFXAdapter and then attaches the
     * toolbar, the actions, the aggregators and the context menu.
     */
    @FXML
    protected JInvTable<PBnk> V_XBNK_NEW;
    @FXML
    protected JInvTableColumnAccountNum<PBnk, String> CBNKACCO;
    /**
     * Its field name keys the FILTER and TOTAL sum aggregators of the status toolbar, and
     * rendererMBNKSUMREST styles its cells.
     */
    @FXML
    protected JInvTableColumn<PBnk, BigDecimal> MBNKSUMREST;
    @FXML
    private JInvTableColumn<PBnk, Long> IBNKDOCNUM;
    @FXML
    private JInvToolBar toolBar;
    @FXML
    private StackPane bomPane;
    /**
     * Removed from bomPane in initBomController before BomController is loaded into that pane, so
     * the loaded controller gets the pane without this bar.
     */
    @FXML
    private ButtonBar BAR$YESNO;
    /**
     * Nested controllers injected by FXML; init hands them the table's adapter, and afterInit runs
     * their afterInit before any correspondent account is chosen.
     */
    @FXML
    private ViewBnkCorAccController viewBnkCorAccController;
    @FXML
    private ViewBnkLowerPaneController viewBnkLowerPaneController;
    /**
     * Info bar fed by the table's data set adapter; the aggregators added in init count and sum
     * the marked rows only.
     */
    @FXML
    private DSInfoBar V_XBNK_NEW$MARK;

    /**
     * The single data set behind the table. Its marker ID names the marked rows in every server
     * call, print and in BomController, and initDataSet sets its row class before it is bound.
     */
    protected final XXIDataSet<PBnk> dsV_XBNK_NEW = new XXIDataSet<>();

    /** опции раздела */
    protected POptions options;

    /**
     * Создать специальный FXEntity для хранения входящих в платеж реквизитов
     */
    @Override
    protected IFXEntity<?> createFXEntity() throws Exception
    {
        // Зачитывание настроечных данных необходимо сделать первыми
        initOptions();

        // options must already be loaded at this point, because CORR_OR_CLI is read from it here
        // and is later sent back to the server by closeResources.
        PBnkEntity ent = new PBnkEntity();
        ent.setCORR_OR_CLI(options.getCorrOrCli());
        // A document id takes priority over a corAcc parameter; with neither, only PART is set, so
        // CORACC stays null and afterInit picks the first correspondent account.
        if (getDataObject().getId() != null) {
            // Получим данные платежа
            DBUniqueResult<PBnkCurrent> db = new DBUniqueResult<>(PBnkCurrent.class, PBnkCurrent.class, null);
            // Reads the PBnkCurrent row by the data object's id, and every entity field in this
            // branch is copied from that row.
            PBnkCurrent cr = db.execute(getTaskContext(), true, getDataObject().getId());
            ent.setIDSMR(cr.getIDSMR());
            ent.setCORACC(cr.getCPOTCORACC());
            ent.setCORCUR(cr.getCPOTCUR());
            ent.setDATE(cr.getDPOTDEBARKAT());
            ent.setPORTION(cr.getIPOTPORTION());
            // PART is converted from the stored CBNKDC code, so the document's own part replaces
            // the CREDIT default; the ShowUserDocInfo scheduled next runs later on the FX thread,
            // after the form has been built.
            ent.setPART((PartEnum) PartEnum.getDatabaseStringConverter().fromString(cr.getCBNKDC()));
            // Информация о документе пользователя после открытия формы
            Platform.runLater(new ShowUserDocInfo(cr));
        } else if (getDataObject().getCorAcc() != null) {
            // When opened for a correspondent account, the entity is filled from PCorAccParam;
            // PORTION stays unset in this branch.
            PCorAccParam ca = getDataObject().getCorAcc();
            ent.setIDSMR(ca.getIDSmr());
            ent.setCORACC(ca.getAcc());
            ent.setCORCUR(ca.getCur());
            ent.setDATE(ca.getDate());
            ent.setPART(ca.getPart());
        } else
            ent.setPART(PartEnum.CREDIT);
        // The entity is wrapped as an FXEntity; getBindingFilter decides which form controls get
        // bound to its fields.
        return new FXEntity<>(ent);
    }

    private void initDataSet() throws Exception
    {
        // The task context goes in first, because the row class and the listener are attached to a
        // data set that already knows its session.
        dsV_XBNK_NEW.setTaskContext(getTaskContext());
        // The row class follows the same priority as createFXEntity: a document id gives PXBnk. A
        // corAcc parameter whose part passes the U.in check on LORO and NOSTRO gives PBnkTrn.
        // Anything else gives PBnk.
        if (getDataObject().getId() != null)
            dsV_XBNK_NEW.setRowClass(PXBnk.class);
        else if (getDataObject().getCorAcc() != null && U.in(getDataObject().getCorAcc().getPart(), PartEnum.LORO, PartEnum.NOSTRO))
            dsV_XBNK_NEW.setRowClass(PBnkTrn.class);
        else
            dsV_XBNK_NEW.setRowClass(PBnk.class);
        dsV_XBNK_NEW.addRowListener(new PostQueryLoader());
    }

    /**
     * Зачитывание пользовательских настроек
     */
    private void initOptions() throws Exception
    {
        options = PreferencesWorker.load(getTaskContext(), POptions.class);
    }

    @Override
    protected void init() throws Exception
    {
        setName("SETTLECA");

        // A supplied where title replaces the bundle title; doRefresh resets the bundle title only
        // when no where title was supplied.
        if (getDataObject().getWhereTitle() == null)
            RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
        else
            setTitle(getDataObject().getWhereTitle());

        // initDataSet has to run before DSFXAdapter.bind, so that the table is bound to a data set
        // whose row class is already fixed.
        initDataSet();
        DSFXAdapter<PBnk> dsfx = DSFXAdapter.bind(dsV_XBNK_NEW, V_XBNK_NEW, null, true);
        dsfx.setEnableFilter(true, getName(), "BNK");

        // The info bar first has to be attached to the adapter; the two aggregators on it then
        // count the marked rows ("1") and sum mBnkSumRest over them.
        V_XBNK_NEW.getDataSetAdapter().initInfoBar(V_XBNK_NEW$MARK);
        V_XBNK_NEW$MARK.addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.MARK, null, null);
        V_XBNK_NEW$MARK.addAggregator("mBnkSumRest", AggrFuncEnum.SUM, AggregatorType.MARK, null, null);

        // The status toolbar gets the same count and sum pair twice: once over the filtered rows
        // and once over all rows.
        V_XBNK_NEW.getStatusToolbar().addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.FILTER, null, null);
        V_XBNK_NEW.getStatusToolbar().addAggregator(MBNKSUMREST.getFieldName(), AggrFuncEnum.SUM, AggregatorType.FILTER, null, null);
        V_XBNK_NEW.getStatusToolbar().addAggregator("1", AggrFuncEnum.COUNT, AggregatorType.TOTAL, null, null);
        V_XBNK_NEW.getStatusToolbar().addAggregator(MBNKSUMREST.getFieldName(), AggrFuncEnum.SUM, AggregatorType.TOTAL, null, null);

        // ToolBar перед инициацией grid-таблицы
        initToolBar();
        // The toolbar is built completely by initToolBar before it is handed to the table.
        V_XBNK_NEW.setToolBar(toolBar);

        // Определяем слушателей к действиям в панели действий
        V_XBNK_NEW.setAction(ActionTypeEnum.UPDATE, e -> doOperation(FormModeEnum.VM_EDIT));
        // UPDATE opens the row card in edit mode through doOperation, and REFRESH calls
        // doRefresh(false), which keeps the current marks.
        V_XBNK_NEW.setAction(ActionTypeEnum.DELETE, new TableViewBnkDeleteActionHelper(V_XBNK_NEW).getEventHandler());
        V_XBNK_NEW.setAction(ActionTypeEnum.REFRESH, e -> doRefresh(false));

        // Рендереры
        IBNKDOCNUM.setCellRenderer(this::rendererIBNKDOCNUM);
        // Renderers run for each cell update and read the row item themselves, so they can style a
        // cell from fields other than its own.
        MBNKSUMREST.setCellRenderer(this::rendererMBNKSUMREST);
        CBNKACCO.setCellRenderer(this::rendererCBNKACCO);

        // Контекстное меню
        ContextMenuBnkController.createContextMenuController(V_XBNK_NEW, ContextMenuBnkController.class);

        // Инитим контроллеры корр. счетов
        viewBnkCorAccController.init(dsfx);
        // The lower pane receives the table's own adapter, while viewBnkCorAccController received
        // the dsfx returned by bind.
        viewBnkLowerPaneController.init(V_XBNK_NEW.getDataSetAdapter());
        // BomController is set up last, over the fully configured data set.
        initBomController();
    }

    private void initBomController() throws Exception
    {
        bomPane.getChildren().remove(BAR$YESNO);

        // Загрузить BomController в панель bomPane
        BomController bomController = ControllerUtil.load(BomController.class, bomPane);
        // BomController works on the same dsV_XBNK_NEW, under the key "SETTLE_CORACC".
        bomController.init(dsV_XBNK_NEW, "SETTLE_CORACC", true);
    }

    @Override
    protected void afterInit()
    {
        viewBnkCorAccController.afterInit();
        // Both nested controllers finish their setup first. A null CORACC means createFXEntity had
        // neither an id nor a corAcc, so the first account action is triggered; otherwise the
        // validation manager's calculators are queued to run after init.
        viewBnkLowerPaneController.afterInit();

        // Вызов первого корр.счета в панели, если на форму разноски не попал никакой счет
        if (getFXEntity().getValue("CORACC") == null)
            viewBnkCorAccController.callFirstUserAction();
        else // opened for an account or a document: its list is read as the form starts
            addOnAfterInitRunnable(getValidMan()::runCalculators);
    }

    /**
     * Фильтр для привязки полей формы
     */
    @Override
    protected Predicate<Control> getBindingFilter()
    {
        // The metadata is fetched once, outside the lambda, and reused for every control that is
        // tested.
        IEntityMetaData<PBnkEntity> emd = PojoUtil.getEntityMetaData(PBnkEntity.class);
        // A control is bound only if it is an IJInvControl whose field name is a property of
        // PBnkEntity. A plain Control, a null field name or an unknown name all yield false.
        return c -> {
            if (c instanceof IJInvControl) {
                String fn = ((IJInvControl) c).getFieldName();
                return fn != null && emd.getProperty(fn) != null;
            }
            return false;
        };
    }

    /**
     * Обновление таблицы разноски с сохранением маркеров или без
     *
     * @param eraseMarks - true - маркеры не сохраняются, false - маркеры сохраняются
     */
    protected void doRefresh(boolean eraseMarks)
    {
        // The whole entity plus ID_Marker go to the server "doRefresh" call. ID_Marker carries the
        // current marker ID when eraseMarks is true and null otherwise, for example when REFRESH
        // calls doRefresh(false).
        ParamMap pm = new ParamMap();
        pm.putEntity(getFXEntity());
        pm.add("ID_Marker", eraseMarks ? dsV_XBNK_NEW.getMarkerID() : null);
        // The callback runs once the parallel call finishes, re-queries the table and returns
        // focus to it.
        pm.execParallel(this, "doRefresh", result -> {
            // Сброс заголовка для пользователя нескольких филиалов
            if (getDataObject().getWhereTitle() == null && options.is_MultiBranchUser())
                RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
            V_XBNK_NEW.executeQuery();
            V_XBNK_NEW.requestFocus();
        });
    }

    @Override
    protected void closeResources() throws Exception
    {
        // Without an entity there is no CORR_OR_CLI to send, for example when createFXEntity did
        // not complete, so nothing is released.
        if (getFXEntity() == null)
            return;

        // Освобождение маркера и ресурсов
        ParamMap pm = new ParamMap();
        pm.add("ID_Marker", dsV_XBNK_NEW.getMarkerID());
        pm.add("CORR_OR_CLI", getFXEntity().getValue("CORR_OR_CLI"));
        // Runs with exec rather than execParallel, so the call is made inside closeResources
        // instead of being handed to a callback.
        pm.exec(this, "CloseResources");
    }

    /**
     * Сборка кнопочной панели управления
     */
    private void initToolBar()
    {
        // Печать
        ActionPrintOracleReport rep = new ActionPrintOracleReport(this::preOracleReport);
        // The print menu combines the Oracle report, prepared by preOracleReport, with the
        // alternative ActionPrint, prepared by preActionPrint and finished by finalyActionPrint.
        rep.setTitle(getBundleString("TOOLTIP.PRINT"));
        ActionPrint ap = new ActionPrint(this::preActionPrint);
        ap.setTitle(getBundleString("TOOLTIP.ALT_PRINT"));
        ap.setActionFinallyCallback(this::finalyActionPrint);
        toolBar.getItems().add(KostRep.newPrintMenuButton(rep, ap));

        // Корр.данные
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_sign_in, "", e -> onLoad(e), getBundleString("TOOLTIP.LOAD")));
        // The buttons appear in the order they are added: load, delete portion, the standard
        // UPDATE and DELETE, auto parse, do it, confirm, change account, then audit.
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_trash, "", e -> onDeletePortion(e), getBundleString("TOOLTIP.DELETE_PORTION")));
        toolBar.setStandartActions(ActionTypeEnum.UPDATE, ActionTypeEnum.DELETE);
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_recycle, "", e -> onAutoParse(e), getBundleString("TOOLTIP.AUTO_PARSE")));

        // Only this button passes a non-empty second argument, "right_2".
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_arrow_right, "right_2", e -> onDoIt(e), getBundleString("TOOLTIP.DO_IT")));
        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_check_circle, "", e -> onConfirm(e), getBundleString("TOOLTIP.CONFIRM")));

        toolBar.getItems().add(ActionFactory.createButton(FontAwesome.fa_repeat, "", e -> onChangeCorAcc(e), getBundleString("TOOLTIP.CHANGE_CORACC")));

        // AuditDataView
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionAuDataView(this::preAuDataView)));
    }

    /**
     * Выполнить разноску
     */
    private void onDoIt(Event ev)
    {
        // Только с маркированными строками
        if (!PDocUtl.isHaveMarked(V_XBNK_NEW))
            return;

        // DEBET and NOSTRO go straight to server batch runs; the other parts open an edit dialog.
        if (getPart() == PartEnum.DEBET) {
            onProcessDebet(ev);
            return;
        }
        if (getPart() == PartEnum.NOSTRO) {
            onProcessNostro(ev);
            return;
        }

        // cc stays null for any PART other than CREDIT, TRANSIT or LORO, including a null PART, so
        // nothing is launched.
        Class<?> cc = null;
        if (getPart() == PartEnum.CREDIT)
            cc = EditProcessCreditController.class;
        else if (getPart() == PartEnum.TRANSIT)
            cc = EditProcessTransitController.class;
        else if (getPart() == PartEnum.LORO)
            cc = EditProcessLoroController.class;

        if (cc != null)
            new FXFormLauncher(this, cc).dialogMode(FormModeEnum.VM_EDIT)
                    .callback((ok, ctrl) -> {
                        // After the dialog returns RET_OK only the table is re-queried; the server
                        // "doRefresh" call is not made.
                        if (ok == RET_OK)
                            V_XBNK_NEW.executeQuery();
                    }).doModal();
    }

    /**
     * Запуск разноски для пачек с дебетовыми частями
     */
    private void onProcessDebet(Event ev)
    {
        // Saved preferences fill p. If loading fails the error is shown, and the dialog still
        // opens with p's unloaded values.
        PProcessDebet p = new PProcessDebet();
        try {
            PreferencesWorker.load(getTaskContext(), p);
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }

        // Подтвердить
        JInvCheckBox cb = new JInvCheckBox(getBundleString("MESSAGE.PROCESS_DEBET_PRINT"));
        // The checkbox starts ticked only when the saved PrintSuccess is exactly "Y".
        cb.setSelected("Y".equals(p.getPrintSuccess()));
        ButtonType ok = Alerts.showAlert(this, AlertType.CONFIRMATION, null, getBundleString("MESSAGE.PROCESS_DEBET"), cb, null);
        // Closing or cancelling the confirmation stops here, and no server call is made.
        if (ok != ButtonType.OK)
            return;

        // Запуск
        ParamMap pm = new ParamMap();
        // Only the marker ID and the print flag are sent; unlike the NOSTRO and auto parse runs,
        // the entity is not added.
        pm.add("ID_Marker", dsV_XBNK_NEW.getMarkerID());
        pm.add("PrintSuccess", cb.isSelected() ? "Y" : "N");
        // execLongOps runs ProcessDebet and passes the result ParamMap to onProcessDebetResult.
        pm.execLongOps(this, "ProcessDebet", this::onProcessDebetResult);
    }

    private void onProcessDebetResult(ParamMap pm)
    {
        // ok is the count returned by the server. Any value above zero shows that count; zero or
        // less shows the error message.
        int ok = pm.getIntValue("ok");
        if (ok > 0)
            Alerts.info(this, getBundleString("MESSAGE.PROCESS_DEBET_OK", ok));
        else
            Alerts.error(this, getBundleString("MESSAGE.PROCESS_DEBET_ERROR"));

        // Печать по успешно разнесенным
        if ("Y".equals(pm.get("PrintSuccess")) && ok > 0) {
            // Printing needs both the "Y" flag echoed in the result and ok > 0. The report type is
            // fixed at 202019, param2 is the PrintMarkerID returned by the server, and the sort
            // follows the table's current order.
            ActionPrint ap = new ActionPrint();
            ap.setActionContext(this);
            ((ApReport) ap.getActionObject()).setTypeId(202019);
            ((ApReport) ap.getActionObject()).setParam2(pm.get("PrintMarkerID"));
            ((ApReport) ap.getActionObject()).setSort(dsV_XBNK_NEW.getCompletedOrderBy());
            // The table is re-queried only after printing ends and PrintMarkerID has been cleared;
            // the else branch re-queries at once.
            ap.setActionFinallyCallback(() -> {
                KostRepUtil.ClearMrk(getTaskContext(), pm.getLong("PrintMarkerID"));
                V_XBNK_NEW.executeQuery();
            });
            ap.handle();
        } else
            V_XBNK_NEW.executeQuery();
    }

    /**
     * Запуск разноски для пачек с ностровыми частями
     */
    private void onProcessNostro(Event ev)
    {
        // Same flow as onProcessDebet, but the whole entity is sent as well, and the server call
        // is ProcessNostro.
        PProcessNostro p = new PProcessNostro();
        try {
            PreferencesWorker.load(getTaskContext(), p);
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }

        // Подтвердить
        JInvCheckBox cb = new JInvCheckBox(getBundleString("MESSAGE.PROCESS_NOSTRO_PRINT"));
        cb.setSelected("Y".equals(p.getPrintSuccess()));
        ButtonType ok = Alerts.showAlert(this, AlertType.CONFIRMATION, null, getBundleString("MESSAGE.PROCESS_NOSTRO"), cb, null);
        if (ok != ButtonType.OK)
            return;

        // Запуск
        ParamMap pm = new ParamMap();
        pm.putEntity(getFXEntity());
        pm.add("ID_Marker", dsV_XBNK_NEW.getMarkerID());
        pm.add("PrintSuccess", cb.isSelected() ? "Y" : "N");
        pm.execLongOps(this, "ProcessNostro", this::onProcessNostroResult);
    }

    private void onProcessNostroResult(ParamMap pm)
    {
        // Mirrors onProcessDebetResult with its own messages and report type 202033.
        int ok = pm.getIntValue("ok");
        if (ok > 0)
            Alerts.info(this, getBundleString("MESSAGE.PROCESS_NOSTRO_OK", ok));
        else
            Alerts.error(this, getBundleString("MESSAGE.PROCESS_NOSTRO_ERROR"));

        // Печать по успешно разнесенным
        if ("Y".equals(pm.get("PrintSuccess")) && ok > 0) {
            ActionPrint ap = new ActionPrint();
            ap.setActionContext(this);
            ((ApReport) ap.getActionObject()).setTypeId(202033);
            ((ApReport) ap.getActionObject()).setParam2(pm.get("PrintMarkerID"));
            ((ApReport) ap.getActionObject()).setSort(dsV_XBNK_NEW.getCompletedOrderBy());
            ap.setActionFinallyCallback(() -> {
                KostRepUtil.ClearMrk(getTaskContext(), pm.getLong("PrintMarkerID"));
                V_XBNK_NEW.executeQuery();
            });
            ap.handle();
        } else
            V_XBNK_NEW.executeQuery();
    }

    /**
     * Подтверждение данных
     */
    private void onConfirm(Event ev)
    {
        // The U.in check on LORO and NOSTRO ends the handler with an info message before any
        // dialog opens.
        if (U.in(getPart(), PartEnum.LORO, PartEnum.NOSTRO)) {
            Alerts.info(this, getBundleString("ERROR.UNDER_CONSTRUCTION"));
            return;
        }

        new FXFormLauncher(this, EditConfirmOptionsController.class).dialogMode(FormModeEnum.VM_EDIT)
                .callback((ok, ctrl) -> {
                    // On RET_OK the server refresh keeps the marks (doRefresh(false)).
                    if (ok == RET_OK)
                        doRefresh(false);
                }).doModal();
    }

    /**
     * Автоматическая разноска
     */
    private void onAutoParse(Event ev)
    {
        // CORACC is put into p before the preferences are loaded into it.
        PAutoSettle p = new PAutoSettle();
        p.setCORACC((String) getFXEntity().getValue("CORACC"));
        try {
            PreferencesWorker.load(getTaskContext(), p);
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }

        // Подтвердить
        JInvCheckBox cb = new JInvCheckBox(getBundleString("MESSAGE.AUTO_PARSE_PRINT"));
        cb.setSelected("Y".equals(p.getPrintSuccess()));
        ButtonType ok = Alerts.showAlert(this, AlertType.CONFIRMATION, null, getBundleString("MESSAGE.AUTO_PARSE"), cb, null);
        if (ok != ButtonType.OK)
            return;

        ParamMap pm = new ParamMap();
        pm.putEntity(getFXEntity());
        pm.add("ID_Marker", dsV_XBNK_NEW.getMarkerID());
        pm.add("PrintSuccess", cb.isSelected() ? "Y" : "N");
        // Unlike the DEBET and NOSTRO runs, AutoSettle goes through execParallel rather than
        // execLongOps.
        pm.execParallel(this, "AutoSettle", this::onAutoParseResult);
    }

    private void onAutoParseResult(ParamMap pm)
    {
        // Same result handling as the DEBET run, with report type 202016 for printing.
        int ok = pm.getIntValue("ok");
        if (ok > 0)
            Alerts.info(this, getBundleString("MESSAGE.AUTO_PARSE_OK", ok));
        else
            Alerts.error(this, getBundleString("MESSAGE.AUTO_PARSE_ERROR"));

        // Печать по успешно разнесенным
        if ("Y".equals(pm.get("PrintSuccess")) && ok > 0) {
            ActionPrint ap = new ActionPrint();
            ap.setActionContext(this);
            ((ApReport) ap.getActionObject()).setTypeId(202016);
            ((ApReport) ap.getActionObject()).setParam2(pm.get("PrintMarkerID"));
            ((ApReport) ap.getActionObject()).setSort(dsV_XBNK_NEW.getCompletedOrderBy());
            ap.setActionFinallyCallback(() -> {
                KostRepUtil.ClearMrk(getTaskContext(), pm.getLong("PrintMarkerID"));
                V_XBNK_NEW.executeQuery();
            });
            ap.handle();
        } else
            V_XBNK_NEW.executeQuery();
    }

    /**
     * Загрузка данных
     */
    private void onLoad(Event ev)
    {
        // The same LORO and NOSTRO guard as in onConfirm applies before anything is sent.
        if (U.in(getPart(), PartEnum.LORO, PartEnum.NOSTRO)) {
            Alerts.info(this, getBundleString("ERROR.UNDER_CONSTRUCTION"));
            return;
        }

        ParamMap pm = new ParamMap();
        pm.putEntity(getFXEntity());
        // The server "LOAD" call answers with a "form" value, and onLoadResult branches on it.
        pm.execParallel(this, "LOAD", this::onLoadResult);
    }

    private void onLoadResult(ParamMap pm)
    {
        // m1 stays null for every form except LOAD_ABS, so other products are started without
        // extra parameters.
        Map<String, Object> m1 = null;
        String form = pm.getString("form");
        // No form name means the conversion dialog opens instead, prefilled with the CORACC and
        // CORCUR that the server returned.
        if (form == null) {
            PConvertAbs p = new PConvertAbs();
            p.setCorAcc(pm.getString("CORACC"));
            p.setCorCur(pm.getString("CORCUR"));

            new FXFormLauncher(this, EditConvertAbsController.class).dialogMode(FormModeEnum.VM_EDIT).dataObject(p)
                    .callback((ok, ctrl) -> {
                        // A successful conversion refreshes with doRefresh(true), so the old marks
                        // are dropped.
                        if (ok == RET_OK)
                            doRefresh(true);
                    }).doModal();
        } else {
            if ("LOAD_ABS".equals(form)) {
                m1 = new HashMap<>();
                m1.put("CORACC", pm.get("CORACC"));
            }
            // Starts the named Oracle Forms product; the table is not refreshed on this path.
            OracleForm.RunProduct(getTaskContext(), form, m1);
        }
    }

    /**
     * Подготовка параметров печати Oracle Reports
     */
    private void preOracleReport(OracleReport p)
    {
        // Throwing StopExecuteActionBiCompException ends the print action; with a message it is
        // shown to the user, and the empty-table case below stops it silently.
        if (U.in(getPart(), PartEnum.LORO, PartEnum.NOSTRO))
            throw new StopExecuteActionBiCompException(getBundleString("ERROR.UNDER_CONSTRUCTION"));
        boolean mrk = dsV_XBNK_NEW.hasMarkedRows();

        // Marked rows take priority over the current row. With marker 57, P_WHERE is "WHERE iBnkID
        // IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = 57)"; with no marks and current row 1001
        // it is "WHERE iBnkID = 1001".
        if (mrk)
            p.addParameter("P_WHERE", String.format("WHERE iBnkID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = %d)", dsV_XBNK_NEW.getMarkerID()));
        else if (dsV_XBNK_NEW.isEmpty())
            throw new StopExecuteActionBiCompException();
        else
            p.addParameter("P_WHERE", String.format("WHERE iBnkID = %d", dsV_XBNK_NEW.getCurrentRow().getIBNKID()));
        // The report module is fixed to "bepay", whichever WHERE clause was chosen.
        p.setModule("bepay");
    }

    /**
     * Редактирование контекста AuDataView
     */
    private void preAuDataView(PAuDataView p)
    {
        // Audit is allowed only when the U.in check on CREDIT, DEBET and TRANSIT passes; any other
        // part stops the action with ERROR.NO_AUDIT.
        if (!U.in(getPart(), PartEnum.CREDIT, PartEnum.DEBET, PartEnum.TRANSIT))
            throw new StopExecuteActionBiCompException(getBundleString("ERROR.NO_AUDIT"));
        p.setTableName("bnk");
    }

    /**
     * Завершение печати - освобождение маркера, если есть маркированные строки
     */
    private void finalyActionPrint()
    {
        // Runs when the alternative print finishes and clears the marker used by preActionPrint;
        // with no marked rows there is nothing to clear.
        if (dsV_XBNK_NEW.hasMarkedRows()) {
            try {
                KostRepUtil.ClearMrk(getTaskContext(), dsV_XBNK_NEW.getMarkerID(), 0);
            } catch (SQLExpressionException ex) {
                handleException(ex);
            }
        }
    }

    /**
     * Часть разноски - метод для переопределения
     */
    protected PartEnum getPart()
    {
        // Every PART-based branch in the form reads its value here, and the cast throws
        // ClassCastException if the entity holds a non-PartEnum value.
        return (PartEnum) getFXEntity().getValue("PART");
    }

    /**
     * Callback-метод для ActionPrint - установка ID печатной формы и параметров этой формы
     */
    private void preActionPrint(ApReport ap)
    {
        // mrk is read once, so the marker copy and the choice of param2 below follow the same
        // decision. With marks, the rows are first passed to KostRepUtil.ToMrk, with BNK_TRN_TMP
        // or BNK_MF chosen by the U.in check on LORO and NOSTRO.
        boolean mrk = dsV_XBNK_NEW.hasMarkedRows();
        PartEnum part = getPart();
        if (mrk)
            KostRepUtil.ToMrk((XXIDataSet<? extends IMarkable>) (XXIDataSet) dsV_XBNK_NEW,
                    U.in(part, PartEnum.LORO, PartEnum.NOSTRO) ? "BNK_TRN_TMP" : "BNK_MF");
        else if (dsV_XBNK_NEW.isEmpty())
            throw new StopExecuteActionBiCompException();
        // The report type is an offset from 202000; a part whose getPartNum() is 3 gives 202003.
        ap.setTypeId(202000 + part.getPartNum());
        // With marks, param2 carries the marker ID and a subquery over MRK_ID, and the print
        // follows the table's sort. Without marks, it carries the current row's iBnkID bound to
        // :p1.
        if (mrk) {
            ap.setParam2(null, dsV_XBNK_NEW.getMarkerID(), String.format("iBnkID IN (SELECT IDRow FROM MRK_ID WHERE IDMarker = %d)", dsV_XBNK_NEW.getMarkerID()));
            ap.setSort(dsV_XBNK_NEW.getCompletedOrderBy());
        } else {
            ap.setParam2(dsV_XBNK_NEW.getCurrentRow().getIBNKID(), null, "iBnkID = :p1");
        }
    }

    /**
     * Замена корр. счета для маркированных строк
     */
    private void onChangeCorAcc(Event ev)
    {
        // Without marked rows the handler returns before the part check, so there is no LORO or
        // NOSTRO message in that case.
        if (!PDocUtl.isHaveMarked(V_XBNK_NEW))
            return;
        if (U.in(getPart(), PartEnum.LORO, PartEnum.NOSTRO)) {
            Alerts.info(this, getBundleString("ERROR.UNDER_CONSTRUCTION"));
            return;
        }

        // Only the marker ID goes to the dialog, which works on the marked rows; after RET_OK the
        // marks are kept.
        PChangeCorAcc p = new PChangeCorAcc();
        p.setMarkerID(dsV_XBNK_NEW.getMarkerID());
        new FXFormLauncher(this, EditChangeCorAccController.class).dialogMode(FormModeEnum.VM_EDIT)
                .dataObject(p)
                .callback((ok, ctrl) -> {
                    if (ok == RET_OK)
                        doRefresh(false);
                })
                .doModal();
    }

    /**
     * Массовое удаление пачки
     */
    private void onDeletePortion(Event ev)
    {
        if (U.in(getPart(), PartEnum.LORO, PartEnum.NOSTRO)) {
            Alerts.info(this, getBundleString("ERROR.UNDER_CONSTRUCTION"));
            return;
        }

        // The portion is identified by the entity's CORACC, CORCUR, DATE and PORTION; the casts
        // require those values to be String, String, LocalDate and Long, or null.
        PDeletePortion p = new PDeletePortion();
        p.setCorAcc((String) getFXEntity().getValue("CORACC"));
        p.setCorCur((String) getFXEntity().getValue("CORCUR"));
        p.setPortionDate((LocalDate) getFXEntity().getValue("DATE"));
        p.setPortionNum((Long) getFXEntity().getValue("PORTION"));
        new FXFormLauncher(this, EditDeletePortionController.class)
                .dialogMode(FormModeEnum.VM_EDIT).dataObject(p)
                .callback((ok, ctrl) -> {
                    // Deleting a portion refreshes with doRefresh(true), so the marks are dropped.
                    if (ok == RET_OK)
                        doRefresh(true);
                })
                .doModal();
    }

    //###### Row Listener & Post Query ###############################################################

    /**
     * Пользовательский постзапрос
     */
    private class PostQueryLoader extends UserPostQuery<PBnk>
    {
        @Override
        public void handle(DataSetRowEvent<PBnk> event)
        {
        }

        private List<Long> createIdList(DataSetRowEvent<PBnk> event)
        {
            List<Long> id = new ArrayList<>();
            for (int i = 0; i < event.getRowCount(); i++)
                id.add(event.getSource().getRow(i + event.getRowIndex()).getIBNKID());
            return id;
        }

        private ParamMap loadData(List<Long> id)
        {
            ParamMap pm = new ParamMap();
            pm.put("id", id);
            try {
                pm.exec(ViewBnkController.this, "BnkPostQuery");
            } catch (SQLExpressionException ex) {
                ViewBnkController.this.handleException(ex);
            }
            return pm;
        }
    }

    //###### Row Binding ###############################################################

    /**
     * Открытие карточки платежа
     */
    private void doOperation(FormModeEnum mode)
    {
        // With no current row, UPDATE does nothing.
        PBnk p = dsV_XBNK_NEW.getCurrentRow();
        if (p != null) {
            // The current row object itself is the card's data object, and doFormResult handles
            // the card's return.
            new FXFormLauncher(this, EditBnkController.class).dataObject(p).dialogMode(mode).initProperties(getInitProperties())
                    .callback(this::doFormResult).doModal();
        }
    }

    /**
     * Коллбэк после отработки формы карточки платежа - обновление текущей записи
     */
    private void doFormResult(FormReturnEnum ok, JInvFXFormController<PBnk> dctl)
    {
        if (RET_OK == ok) {
            try {
                // After RET_OK only the current row is reloaded from the database, not the whole
                // table.
                dsV_XBNK_NEW.refreshCurrentRowFromDB(true);
            } catch (DataSetException ex) {
                handleException(ex);
            }
        }
        // Focus returns to the table whether the card was confirmed or cancelled.
        V_XBNK_NEW.requestFocus();
    }


    //     Таблица V_XBNK_NEW
    //
    // **********************************************************************************************

    private void rendererMBNKSUMREST(JInvTableCell<PBnk, ?> cell, Object value)
    {
        String dway = null;
        PBnk p = cell.getTableRow().getItem();
        if (p != null)
            dway = p.getCBNKDWAY();
        // The id is cleared explicitly in the else branch because table cells are reused for other
        // rows. The original-sum notify is added only when MBNKSUM and MBNKSUMREST differ by
        // compareTo, so 100.0 and 100.00 count as equal.
        if ("S".equals(dway))
            cell.setId("pdoc-cyan-style");
        else
            cell.setId("");

        // Подсказка с исходной суммой, если остаток отличается от суммы
        if (p != null && p.getMBNKSUM().compareTo(p.getMBNKSUMREST()) != 0)
            TableCellNotifyController.install(cell,
                    bnk -> getBundleString("TOOLTIP.ORIGINAL_SUM", MoneyStringConverter.convertToString(bnk.getMBNKSUM())));
        else
            TableCellNotifyController.remove(cell);
    }

    private void rendererIBNKDOCNUM(JInvTableCell<PBnk, ?> cell, Object value)
    {
        String un = null;
        PBnk p = cell.getTableRow().getItem();
        if (p != null)
            un = p.getCBNKUNIQUENUM();
        // indexOf > 0 needs a "/" after the first character: "123/4" gives 3 and is styled, while
        // "/4" gives 0 and is not.
        if (un != null && un.indexOf("/") > 0)
            cell.setId("pdoc-cyan-style");
        else
            cell.setId("");
    }

    private void rendererCBNKACCO(JInvTableCell<PBnk, ?> cell, Object value)
    {
        PBnk p = cell.getTableRow().getItem();
        // dcl comes from U.in on the form's PART with CREDIT, DEBET and LORO, and is read again
        // for each rendered cell.
        boolean dcl = U.in(getFXEntity().getValue("PART"), PartEnum.CREDIT, PartEnum.DEBET, PartEnum.LORO);
        // Objects.equals treats two nulls as equal, so a notify is installed only when the current
        // and original accounts really differ.
        if (p != null && dcl && !Objects.equals(p.getCBNKACCO(), p.getCBNKORIGINALACCO()))
            TableCellNotifyController.install(cell, bnk -> {
                String oa = bnk.getCBNKORIGINALACCO();
                // When the original account is null but the current one is set, the separate
                // ORIGINAL_ACCO_NULL text is shown.
                return oa != null ? getBundleString("TOOLTIP.ORIGINAL_ACCO", oa) : getBundleString("TOOLTIP.ORIGINAL_ACCO_NULL");
            });
        else
            TableCellNotifyController.remove(cell);
    }

    /**
     * Показать информацию об ED108, найденном по указанному id.
     *
     * @param id   идентификатор документа.
     * @param info расширенное сообщение о документе.
     */
    protected void showEd108Info(Long id, String info)
    {
        ParamMap pm = new ParamMap();
        pm.add("id", id);
        // The server "showEd108Info" call returns six values, which fill MESSAGE.ED108_INFO in
        // this order: CttiCnt, CttiSum, BnkCnt, BnkSum, NewCnt, NewSum.
        pm.execParallel(this, "showEd108Info", res -> {
            String content = getBundleString("MESSAGE.ED108_INFO",
                    res.getStringVal("CttiCnt"),
                    res.getStringVal("CttiSum"),
                    res.getStringVal("BnkCnt"),
                    res.getStringVal("BnkSum"),
                    res.getStringVal("NewCnt"),
                    res.getStringVal("NewSum"));
            // The alert uses MESSAGE.ED108 as its title and the caller's info text as its header.
            Alerts.info(getViewContext(), getBundleString("MESSAGE.ED108"), info, content);
        });
    }

    /**
     * Показ информации о документе пользователя: для IBNKTYPE == 108, пустого CBNKSTATE2 или CBNKSTATE2 == 9.
     */
    private class ShowUserDocInfo implements Runnable
    {
        /**
         * A snapshot of the row that createFXEntity read, so the alert does not query again.
         */
        private final PBnkCurrent cr;

        public ShowUserDocInfo(PBnkCurrent cr)
        {
            this.cr = cr;
        }

        @Override
        public void run()
        {
            // The type check comes first, so a type 108 document gets the ED108 info even when its
            // CBNKSTATE2 is "9". After that comes the S.isNullOrEmpty check on CBNKSTATE2, then
            // "9"; any other state shows nothing.
            if (cr.getIBNKTYPE() == 108L) {
                showEd108Info(cr.getIBNKID(), cr.getSimpleDocInfo());
            } else if (S.isNullOrEmpty(cr.getCBNKSTATE2())) {
                Alerts.info(getViewContext(), null, getBundleString("MESSAGE.STATE2_IS_NULL"), cr.getSimpleDocInfo());
            } else if ("9".equals(cr.getCBNKSTATE2())) {
                // For state "9" the message is filled with DBNKTRANSFER904 and CBNKACC904 from the
                // same snapshot.
                Alerts.info(getViewContext(), null, getBundleString("MESSAGE.STATE2_EQ_9", cr.getDBNKTRANSFER904(), cr.getCBNKACC904()), cr.getSimpleDocInfo());
            }
        }
    }
}
