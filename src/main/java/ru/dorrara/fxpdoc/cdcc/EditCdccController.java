/*
 * Manages a form that edits one PCdcc object holding the system working date. Beside it sits a
 * table of PVEod rows whose status columns show, with star icons and audit tooltips, the state of
 * each chapter. configureDataObject loads the user options and runs the "init" query to seed
 * ACTION_DATE. init binds the dataset to the table and builds the toolbar and renderers, and
 * afterInit makes every ACTION_DATE change call refreshActionInfo. That method runs
 * "REFRESH_ACTION_INFO" in the background, and its continuation copies the result into the entity,
 * repaints the date decorator, enables or disables buttons and re-queries the table. The day
 * operations (open, next day, cascades, recalc) share a pattern: an active-action permission
 * check, a yes/no confirmation, a named db procedure, then checkResult, which refreshes again.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.paint.Color;

import ru.dorrara.bicomp.action.ActionChangeIDSmr;
import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.ActionPrintOracleReport;
import ru.dorrara.bicomp.action.ActionShowLockers;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.change_idsmr.PVSmr;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.bicomp.oradev.oper_ul.PShowLockers;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.ReadOnlyStringConverter;
import ru.dorrara.bicomp.util.AutoCommitEntityHelper;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.bicomp.util.RootWindowUtil;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvMenuButton;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fxpdoc.action.ActionAccGrp;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.icons.IBaseIconDescriptor;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.icons.enums.IconSize;

public class EditCdccController extends JInvFXFormController<PCdcc>     {
    
    /**
     * Rows come from dsV_EOD through the adapter bound in init; the five CEOASTAT columns share
     * one EoaStatRenderer.
     */
    @FXML private JInvTable<PVEod>            V_EOD;
    @FXML private JInvTableColumn<PVEod, Long>           IEOAID;
    @FXML private JInvTableColumn<PVEod, String>         CEOANAME;
    @FXML private JInvTableColumn<PVEod, String>         CEOASTAT_B;
    @FXML private JInvTableColumn<PVEod, String>         CEOASTAT_V;
    @FXML private JInvTableColumn<PVEod, String>         CEOASTAT_S;
    @FXML private JInvTableColumn<PVEod, String>         CEOASTAT_T;
    @FXML private JInvTableColumn<PVEod, String>         CEOASTAT_D;
    
    /**
     * Filled in initToolBar and then attached to V_EOD in init.
     */
    @FXML private JInvToolBar           toolBar;   

    /**
     * Working date; afterInit binds it so that every change reruns refreshActionInfo, and the back
     * and forward handlers move it by one day.
     */
    @FXML private JInvCalendar          ACTION_DATE;
    @FXML private JInvButton            ACTION_DATE_BACK;
    @FXML private JInvButton            ACTION_DATE_FORWARD;
    
    @FXML private JInvButton            OPEN_DAY;
    @FXML private JInvButton            NEXT_DAY;
    
    /**
     * Enabled only when ACTION_DATE is not after CLOSED_DATE and the user options allow it; see
     * refreshActionInfoContinue.
     */
    @FXML private JInvButton            DO_ALL_BUTTON;
    @FXML private JInvButton            UNDO_ALL_BUTTON;
    
    /**
     * Enabled only when the refresh result ExecDynamic is non-zero.
     */
    @FXML private JInvButton            RECALC;
    
    /**
     * Restricted in initDataSet and re-read by V_EOD.executeQuery after each refresh and after the
     * EOA configuration dialog closes.
     */
    private final XXIDataSet<PVEod>     dsV_EOD = new XXIDataSet<>(PVEod.class);
    
    /** Опции пользователя с основными настройками      */
    private final POptions       opt = new POptions();
    /** Общие параметры, получаемые при обновлении информации */
    private final PCommon   common = new PCommon();
    
    /**
     * Built in init, then given the closed day and the current work day after every refresh so the
     * calendar can highlight them.
     */
    private HighlightCloseDayDecorator  decorActionDate;
    
    /**
     * Loads the options into opt first, so that later opt.isAction checks (buttons, dialog modes)
     * see the stored settings.
     */
    @Override
    protected PCdcc configureDataObject() throws Exception      {
        /** Загружаем опции пользователя с основными настройками    */
        PreferencesWorker.load(getTaskContext(), opt);
        
        /** На форме редактируем один единственный объект класс PCdcc       */
        PCdcc p = new PCdcc();
        
        /** Исполняем db-запрос функцию, которая инициирует дату работы системы     */
        ParamMap  pm = new ParamMap();
        // Synchronous query; only its CurrentDate is used here, and the remaining PCdcc fields are
        // filled by the first refresh.
        pm.exec(this, "init");
        /** Заполняем поля класс из результата db-запроса       */
        p.setACTION_DATE(pm.getLocalDate("CurrentDate"));
        
        return p;
    }
    
    /**
     * Called from init before DSFXAdapter.bind, so the dataset already has its context, filter and
     * order when bound to the table.
     */
    private void initDataSet() throws Exception {
        /**     Параметры БД передаем из контекста приложения   */
        dsV_EOD.setTaskContext(getTaskContext());
        // Only rows flagged CEOADISP = 'Y' are shown, ordered by IEOAPRIO.
        dsV_EOD.setWherePredicat("CEOADISP = 'Y'");
        dsV_EOD.setOrderBy("IEOAPRIO");
    }
    
    @Override
    protected void init() throws Exception {
        setName("CDCC");
        /** Заголовок формы   */
        RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
        
        /** Для рабочей форме делаем DataSet и его связывание с таблицей   */
        initDataSet();
        // The adapter links the dataset to the table; its filter feature is switched off for this
        // table.
        DSFXAdapter<PVEod> dsfx = DSFXAdapter.bind(dsV_EOD, V_EOD);
        dsfx.setEnableFilter(false);
        
        initToolBar();
        
        /** Связываем тулбар с таблицей */
        V_EOD.setToolBar(toolBar);
        
        // Attaches a context menu to the table, built by ContextMenuVEodController.
        ContextMenuVEodController.createContextMenuController(V_EOD, ContextMenuVEodController.class);
        
        // The id and name columns get their colouring from DynamicEodActionColorizer.
        DynamicEodActionColorizer.setupFor(IEOAID);
        DynamicEodActionColorizer.setupFor(CEOANAME);
        
        /** Установка рендера для колонок статусов     */
        EoaStatRenderer sr = new EoaStatRenderer();
        // One renderer instance serves all five status columns, and with it one shared tooltip
        // converter.
        Stream
            .of(CEOASTAT_B, CEOASTAT_V, CEOASTAT_S, CEOASTAT_T, CEOASTAT_D)
            .forEach(tc -> tc.setCellRenderer(sr));
        
        ACTION_DATE_BACK.setGraphic(IconFactory.getLabel(FontAwesome.fa_arrow_left));
        ACTION_DATE_FORWARD.setGraphic(IconFactory.getLabel(FontAwesome.fa_arrow_right));
        
        OPEN_DAY.setGraphic(IconFactory.getLabel(FontAwesome.fa_step_backward));
        NEXT_DAY.setGraphic(IconFactory.getLabel(FontAwesome.fa_step_forward));
        
        // LocalDate.MIN stands as the last day until the first refresh supplies CLOSED_DATE, and
        // the work day starts as the calendar's current value.
        decorActionDate =
            HighlightCloseDayDecorator.create(ACTION_DATE, LocalDate.MIN, ACTION_DATE.getValue());
    }

    
    @Override
    protected void afterInit()   {
        // Registers every column property of PCdcc with the helper, so each one takes part in the
        // automatic commit on input.
        AutoCommitEntityHelper            helper = new AutoCommitEntityHelper(getFXEntity());
        
        /** Добавляем все поля для функциональности автоматического вызова commit при вводе новых данных   */
        PojoUtil.getEntityMetaData(PCdcc.class).getColumnsMap()
            .forEach((np, ep)                   -> helper.addProperty(np));

        /** При изменении даты обновляем информацию    */
        getValidMan().bindControls2Calculator((c, v)
            -> refreshActionInfo(), ACTION_DATE);
        // First refresh right away, so the buttons, decorator and table match the initial date
        // without waiting for a change.
        refreshActionInfo();
    }
    
    /** Получение Кода главы ЭОА, соответствующий заданному fxid        */
    protected String getTableColumnChapter(String fxid)   {
        // Builds the bundle key from the column id, e.g. "CEOASTAT_B" gives
        // "INTERNAL_CHAPTER.CEOASTAT_B". A null id or any other id returns null, which is then
        // passed as ACTION_CHAPTER to the audit query.
        if (fxid != null && fxid.startsWith("CEOASTAT")) {
            return getBundleString(String.format("INTERNAL_CHAPTER.%s", fxid));
        } else {
            return null;
        }
    }
    
    /**
     * Sends the current ACTION_DATE to "REFRESH_ACTION_INFO" in the background;
     * refreshActionInfoContinue handles the result.
     */
    private void refreshActionInfo()      {
        
        ParamMap       pm = new ParamMap("ActionDate", ACTION_DATE.getValue());
        pm.execParallel(this, "REFRESH_ACTION_INFO", this::refreshActionInfoContinue);
                
    }
    
    /** Получение параметров активных действий       */
    protected PActiveActions  getActiveActions()   {
        // Reads PActiveActions from the preferences on every call, so each day operation sees the
        // current state. Checked failures are rethrown unchecked, so callers need no try block.
        try {
            PActiveActions  aa = 
                (PActiveActions) PreferencesWorker.load(getTaskContext(), PActiveActions.class);
            return aa;
        } catch (IllegalAccessException | InstantiationException | SQLExpressionException ex)    {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Warning text passed to confirmations and permission errors whenever active actions exist.
     */
    protected String getActiveActionsMessage()            {
        return getBundleString("MESSAGE.ACTIVE_ACTIONS");
    }
    
    /**
     * Receives the refresh result: common and a new PCdcc are both filled from the same map, and
     * common supplies the lock handle and IDSmr used by later actions.
     */
    private void refreshActionInfoContinue(ParamMap pm)   {
        
        /** Заполняем общие параметры из результата запроса       */
        pm.getPojo(common);
        
        
        // The fresh PCdcc is used for the decorator and is copied field by field into the form
        // entity.
        PCdcc p = (PCdcc) pm.getPojo(PCdcc.class);
        
        // Feeds the new closed day and work day to the decorator, then repaints the calendar so
        // they show.
        decorActionDate.setLastDay(p.getCLOSED_DATE());
        decorActionDate.setWorkDay(common.getCurrentDate());
        decorActionDate.repaint(ACTION_DATE);
        // Copies every mapped column of the fresh PCdcc into the form entity; the date checks
        // below read through getDataObject().
        PojoUtil.getEntityMetaData(PCdcc.class).getColumnsMap()
            .forEach((np, ep)                   -> getFXEntity().setValue(np, ep.invokeGetter(p)));

        // With no closed day, or with the working date after it, both cascade buttons are
        // disabled. Otherwise each follows its user option. Example: if ACTION_DATE is two days
        // before CLOSED_DATE, compareTo is negative, so the buttons follow isAction(146) and
        // isAction(147).
        if (p.getCLOSED_DATE() == null || getDataObject().getACTION_DATE().compareTo(getDataObject().getCLOSED_DATE()) > 0) {
            DO_ALL_BUTTON.setDisable(true);
            UNDO_ALL_BUTTON.setDisable(true);
        } else {
            DO_ALL_BUTTON.setDisable(!opt.isAction(146));
            UNDO_ALL_BUTTON.setDisable(!opt.isAction(147));
        }
        
        // The table re-query comes last, after all the form state has been updated from the
        // result.
        RECALC.setDisable(pm.getIntValue("ExecDynamic") == 0);
        
        /** Делаем запрос в базу данных к рабочей таблице в БД      */
        V_EOD.executeQuery();
        
    }
    
    /** Формирование тулбара: печать, блокировки, настройки, смена smr, аудит  */
    private void initToolBar()     {
        /** Кнопка с выпадающим меню с вариантами печати   */
        JInvMenuButton               mbp = new JInvMenuButton();
        // Print menu with three entries: actions report, operations list and the report from
        // module "acc_red".
        mbp.init(ActionFactory.ActionTypeEnum.PRINT, Arrays.asList(new AbstractSimpleAction[]{
            new PrintActions(),
            new PrintNTrn(),
            new PrintBadAccounts()
        }));
        toolBar.getItems().add(mbp);
        
        // Before the lockers list opens, actionShowLockers fills its parameter with the lock
        // handle from the last refresh.
        ActionShowLockers      asl = new ActionShowLockers(this::actionShowLockers);
        asl.setToolTip(getBundleString("TOOLTIP.OPER_UL"));
        toolBar.getItems().add(new JInvButtonBiCompAction(asl));
        
        /** Кнопка с выпадающим меню с вариантами настроек */
        JInvMenuButton  mbs = new JInvMenuButton();
        // Configuration menu: EOA settings and preferences, both opened as modal dialogs.
        mbs.init(ActionFactory.ActionTypeEnum.CONFIG, Arrays.asList(new AbstractSimpleAction[]{
            new ConfigEoa(),
            new ConfigPref()
        }));
        toolBar.getItems().add(mbs);
        
        /** Тул бар - смена smr */
        toolBar.getItems().add(new JInvButtonBiCompAction(
            new ActionChangeIDSmr(this::actionChangeIDSmr)));
        
        // Audit button, built from the Audit inner action, which supplies its own icon and
        // tooltip.
        toolBar.getItems().add(ActionFactory.createButton(new Audit()));
        
    }

    /**
     * The lock handle comes from common, so it reflects the most recent refresh result.
     */
    private void actionShowLockers(PShowLockers param)     {
        param.setLockHandle(common.getLockHandle());
        param.setTitle(getBundleString("TOOLTIP.OPER_UL"));
    }

    /**
     * After the SMR changes, the title is set again from the bundle and all day information is
     * refreshed for the new context.
     */
    private void actionChangeIDSmr(PVSmr p)     {
        
        RootWindowUtil.setTitle(this, getBundleString("VIEW.TITLE"));
        
        refreshActionInfo();
        
    }
    
    @FXML
    private void actionDateBack()   {
        // Setting the calendar value fires the ACTION_DATE binding, which refreshes everything;
        // the forward handler works the same way.
        ACTION_DATE.setValue(ACTION_DATE.getValue().minusDays(1));
    }
    @FXML
    private void actionDateForward()        {
        ACTION_DATE.setValue(ACTION_DATE.getValue().plusDays(1));
    }
    
    /** Открытие предыдущего дня       */
    @FXML
    private void actionOpenDay()       {
        
        // warn stays null when no actions are active, and the confirmation then carries no extra
        // text.
        String          warn = null;
        
        PActiveActions  aa = getActiveActions();
        // When active actions exist, the warning is kept for the confirmation, and the user must
        // also hold permission 5286 or the operation stops with its error.
        if (aa.is_ActiveActions())  {
            warn = getActiveActionsMessage();
            if (!aa.isAction(5286))   {
                Alerts.error(this, null, aa.getActionError(getTaskContext(), 5286), warn);
                return;
            }
        }
        
        // The same header text is reused by checkResult as the error header if the procedure
        // fails.
        String          header = getBundleString("MESSAGE.OPEN_DAY", getDataObject().getPREV_DATE());
        if (!Alerts.yesNo(this, getBundleString("TITLE.CONFIRM"), header, warn))    { return; }
        
        ParamMap    pm = new ParamMap();
        pm.putPojo(getDataObject());
        // Sends every PCdcc field to "OPEN_DAY" in the background; checkResult reports failure and
        // refreshes.
        pm.execParallel(this, "OPEN_DAY", val -> checkResult(val, header));

    }    
    /** Закрытие дня и переход на следующий       */
    @FXML
    private void actionNextDay()       {
        
        String          warn = null;
        
        // Same permission gate as opening a day: active actions need permission 5286.
        PActiveActions  aa = getActiveActions();
        if (aa.is_ActiveActions())  {
            warn = getActiveActionsMessage();
            if (!aa.isAction(5286))   {
                Alerts.error(this, null, aa.getActionError(getTaskContext(), 5286), warn);
                return;
            }
        }

        
        // After confirmation, RelayRunner.start receives the steps for unsettled transactions,
        // confirmation, day close and the operations list, with a last step that refreshes the
        // form.
        if (!Alerts.yesNo(this, getBundleString("TITLE.CONFIRM"),
            getBundleString("MESSAGE.NEXT_DAY", getDataObject().getNEXT_DATE()), warn))    { return; }

        /** Старт новой последовательности выполнения действий    */
        RelayRunner.start(this, new RelayRunnerCdcc[]{
            new RelayRunnerCdcc.UnsettledTrn(),
            new RelayRunnerCdcc.MeaninglessConfirmation(),
            new RelayRunnerCdcc.CloseDay(),
            new RelayRunnerCdcc.PrintNTrn(),
            /** Обновление текущей информации (для редактирования)         */
            new RelayRunnerCdcc(){  @Override public void run() {   refreshActionInfo(); }  }
        });
        
    }

    /**
     * Any "ok" other than 1 shows ErrorMessage under the given header. The refresh runs after
     * success and failure alike, so the form always shows the database state.
     */
    protected void checkResult(ParamMap pm, String header)      {
        if (pm.getIntValue("ok") != 1)    
            { Alerts.error(this, getBundleString("TITLE.ERROR"), header, pm.getString("ErrorMessage")); }
        /** Обновляем информацию после действия         */
        refreshActionInfo();
    }
    
    @FXML
    private void actionAltPrintIVR(final ActionEvent ev)       {
        
        // Report type 300003. The period runs from ACTION_DATE to ACTION_DATE when there is no
        // closed day or ACTION_DATE is after it, and otherwise from ACTION_DATE to CLOSED_DATE.
        ActionPrint act = new ActionPrint();
        ((ApReport) act.getActionObject()).setTypeId(300003);
        
        /** Если рабочая дата больше даты ЗД, то печатаем за рабочую дату   */
        if (getDataObject().getCLOSED_DATE() == null || getDataObject().getACTION_DATE().compareTo(getDataObject().getCLOSED_DATE()) > 0)   {
            ((ApReport) act.getActionObject()).setParam2(new Object[] {getDataObject().getACTION_DATE(),
                                                                       getDataObject().getACTION_DATE()});
        } else {
            ((ApReport) act.getActionObject()).setParam2(new Object[] {getDataObject().getACTION_DATE(), 
                                                                       getDataObject().getCLOSED_DATE()});
        }
        // The action runs with the same event that triggered the handler.
        act.handle(ev);
        
    }

    /** Проведение всех оставшихся процедур ЭОД.   
     * После завершения исполнения происходит обновление таблице ЭОД            */
    @FXML
    private void execActionCreateCascade(final ActionEvent ev)        {
        
        String          warn = null;
        
        PActiveActions  aa = getActiveActions();
        if (aa.is_ActiveActions())  {
            warn = getActiveActionsMessage();
            if (!aa.isAction(5286))   {
                Alerts.error(this, null, aa.getActionError(getTaskContext(), 5286), warn);
                return;
            }
        }

        String          header;
        
        // Equal dates give the single-day message with one argument; otherwise the range message
        // gets ACTION_DATE and CLOSED_DATE.
        if (getDataObject().getACTION_DATE().compareTo(getDataObject().getCLOSED_DATE()) == 0)    {
            header = String.format(
                getBundleString("MESSAGE.EXEC_ACTION_CREATE_CASCADE_DAY"), getDataObject().getACTION_DATE());
        } else {
            header = String.format(getBundleString("MESSAGE.EXEC_ACTION_CREATE_CASCADE"), 
                 getDataObject().getACTION_DATE(), getDataObject().getCLOSED_DATE());
        }
        if (!Alerts.yesNo(this, getBundleString("TITLE.CONFIRM"), header, warn))    { return; }
        
        ParamMap    pm = new ParamMap();
        pm.putPojo(getDataObject());
        // Runs "Close_Day_Cdcc_Cascade" with all PCdcc fields; the header from above is reused for
        // errors.
        pm.execParallel(this, "Close_Day_Cdcc_Cascade", val -> checkResult(val, header));
        
    }
    
    /** Отмена всех процедур ЭОД.     
     * После завершения исполнения происходит обновление таблице ЭОД            */
    @FXML
    private void execActionDeleteCascade(final ActionEvent ev)        {
        
        String          warn = null;
        
        PActiveActions  aa = getActiveActions();
        if (aa.is_ActiveActions())  {
            warn = getActiveActionsMessage();
            if (!aa.isAction(5286))   {
                Alerts.error(this, null, aa.getActionError(getTaskContext(), 5286), warn);
                return;
            }
        }
        
        String          header;
        
        // Mirrors the create cascade: the message chosen by date equality, then confirmation.
        if (getDataObject().getACTION_DATE().compareTo(getDataObject().getCLOSED_DATE()) == 0)    {
            header = String.format(
                getBundleString("MESSAGE.EXEC_ACTION_DELETE_CASCADE_DAY"), getDataObject().getACTION_DATE());
        } else {
            header = String.format(getBundleString("MESSAGE.EXEC_ACTION_DELETE_CASCADE"),
                 getDataObject().getACTION_DATE(), getDataObject().getCLOSED_DATE());
        }
        if (!Alerts.yesNo(this, getBundleString("TITLE.CONFIRM"), header, warn))    { return; }
        
        ParamMap    pm = new ParamMap();
        pm.putPojo(getDataObject());
        // Runs "Open_Day_Cdcc_Cascade" to undo the procedures; checkResult refreshes afterwards.
        pm.execParallel(this, "Open_Day_Cdcc_Cascade", val -> checkResult(val, header));
        
    }    
    
    @FXML
    private void actionRecalc(final ActionEvent ev)     {
        
        String          warn = null;
        
        PActiveActions  aa = getActiveActions();
        if (aa.is_ActiveActions())  {
            warn = getActiveActionsMessage();
            if (!aa.isAction(5286))   {
                Alerts.error(this, null, aa.getActionError(getTaskContext(), 5286), warn);
                return;
            }
        }
        
        // A confirmation is asked only when a warning exists, that is when actions are active and
        // the user passed the 5286 check.
        if (warn != null && !Alerts.yesNo(this, warn))    { return; }
        
        // Opens account-group selection with clearRca set and a title naming the working date; the
        // result goes to actionRecalcPostAccGrp.
        ActionAccGrp      act = new ActionAccGrp();
        ((ActionAccGrp.PAccGrp) act.getActionObject()).setClearRca(true);
        ((ActionAccGrp.PAccGrp) act.getActionObject()).setWhereTitle(
            getBundleString("TITLE.RECALC", getDataObject().getACTION_DATE()));
        act.setActionPostCallback(this::actionRecalcPostAccGrp);
        act.handle(ev);
        
    }

    private void actionRecalcPostAccGrp(final ActionAccGrp.PAccGrpResult res) {
        
        // Only an OK return from the selection starts "RECALC"; any other return does nothing.
        if (res.getFormReturn() == AbstractBaseController.FormReturnEnum.RET_OK)  {
            ParamMap    pm = new ParamMap();
            pm.putPojo(getDataObject());
            pm.execParallel(this, "RECALC", val 
                -> checkResult(val, 
                    getBundleString("TITLE.RECALC", getDataObject().getACTION_DATE())));
        }
        
    }    
    
    protected ActionShowOperlist  createActionPrintNTrn(LocalDate dcr)  {
        
        // Selects empty transactions (cTrnEmptyTran = '1') created on or before the given date,
        // bound as parameter p1.
        SQLExpression   where = new SQLExpression("dTrnCreate <= :p1 AND cTrnEmptyTran = \'1\'");
        where.setParameter("p1", dcr);
        
        ActionShowOperlist  act = new ActionShowOperlist ();
        ((PShowOperlist) act.getActionObject()).setWhereTitle(
            getBundleString("PRINT_NTRN_BY", KostRepUtil.convertToGermanString(dcr)));
        ((PShowOperlist) act.getActionObject()).setWhere(where);
        
        return act;
        
    }

    /**
     * Status rendering by the value's first character: "X" gives a large gold star, "x" an outline
     * star, "?" a bronze half star, any other non-null value a warning icon, and null no graphic.
     * Text is always cleared.
     */
    private class EoaStatRenderer implements BiConsumer<JInvTableCell<PVEod, String>, String>   {
    
        final EoaStatCellConverter     sc = new EoaStatCellConverter();

        @Override
        public void accept(JInvTableCell<PVEod, String> cell, String u) {
            
            cell.setText(null);
            
            cell.setAlignment(Pos.CENTER);
            // Cells are reused, so the tooltip is created only once per cell; it shows text only
            // while the cell and its row hold items.
            if (cell.getTooltip() == null)    {
                cell.setTooltip(
                    new JInvTooltipValue(
                        () -> cell, 
                        () -> cell.getItem() != null && cell.getTableRow().getItem() != null, 
                        sc));
            }
            if (u != null)  {
                if (u.startsWith("X"))  {
                    cell.setGraphic(IconFactory.getLabel(FontAwesome.fa_star, IconSize.LARGE, Color.GOLD));
                } else if (u.startsWith("x"))    {
                    cell.setGraphic(IconFactory.getLabel(FontAwesome.fa_star_o, IconSize.MEDIUM, Color.GOLDENROD));
                } else if (u.startsWith("?"))   {
                    cell.setGraphic(IconFactory.getLabel(FontAwesome.fa_star_half_full, IconSize.LARGE, Color.rgb(205, 127, 50)));
                } else {
                    cell.setGraphic(IconFactory.getLabel(FontAwesome.fa_warning));
                }
            } else  {
                cell.setGraphic(null);
            }

        }
        
    }        
    
    /**
     * Tooltip text comes from a synchronous "AUDIT_INFO" query built from the form object, the row
     * and the column's chapter. A query failure is shown as the exception text instead.
     */
    private class EoaStatCellConverter extends ReadOnlyStringConverter<JInvTableCell<PVEod, String>> {
        
        @Override
        public String toString(JInvTableCell<PVEod, String> cell)        {
            
            PVEod               p = (PVEod) cell.getTableRow().getItem();
            String          chap = getTableColumnChapter(cell.getTableColumn().getId());
            
            ParamMap            pm = new ParamMap();
            pm.putPojo(getDataObject());
            pm.putPojo(p);
            pm.put("ACTION_CHAPTER", chap);
            try {
                pm.exec(EditCdccController.this, "AUDIT_INFO");
            } catch (SQLExpressionException ex) {
                return ex.toString();
            }
            
            Object      dt = pm.get("AudDate");
            // With no audit date the "not found" message is shown; otherwise date, user and
            // machine fill the message.
            if (dt == null) {
                return getBundleString("MESSAGE.NO_AUDIT_FOUND");
            } else {
                String      val = (String) cell.getItem();
                // A value starting with "?" means a partial state, so the partial-audit wording is
                // used.
                if (val.startsWith("?"))    {
                    return getBundleString("MESSAGE.AUDIT_PARTLY_INFO", dt, pm.get("AudUser"), pm.get("AudMachine"));
                } else {
                    return getBundleString("MESSAGE.AUDIT_INFO", dt, pm.get("AudUser"), pm.get("AudMachine"));
                }
            }
            
        }
        
    }
    
    /**
     * Prints report module "actions" with R_DATE set to the working date converted by KostRepUtil.
     */
    private class PrintActions extends AbstractSimpleAction  { 
        @Override
        public void handle(final ActionEvent event)      {
            
            ActionPrintOracleReport   act = new ActionPrintOracleReport();
            ((OracleReport) act.getActionObject()).setModule("actions");
            ((OracleReport) act.getActionObject())
                .addParameter("R_DATE", KostRepUtil.convertToGermanString(ACTION_DATE.getValue()));

            act.handle(event);
            
        }
    }
    
    /**
     * Opens the operations list built by createActionPrintNTrn for the current working date.
     */
    private class PrintNTrn extends AbstractSimpleAction {
        @Override
        public void handle(final ActionEvent event)      {
            
            ActionShowOperlist   act = createActionPrintNTrn(ACTION_DATE.getValue());
            act.handle(event);
            
        }
    }
    
    /**
     * Report "acc_red" takes P_DATE as the day after the working date and P_IDSMR from the last
     * refresh.
     */
    private class PrintBadAccounts extends AbstractSimpleAction {
        @Override
        public void handle(final ActionEvent event)      {
        
            ActionPrintOracleReport   act = new ActionPrintOracleReport();
            ((OracleReport) act.getActionObject()).setModule("acc_red");
                      
            ((OracleReport) act.getActionObject())
                .addParameter("P_DATE", KostRepUtil.convertToGermanString(ACTION_DATE.getValue().plusDays(1)));
            ((OracleReport) act.getActionObject())
                .addParameter("P_IDSMR", common.getIDSmr());
                                                
            act.handle(event);
            
        }
    }
    
    /**
     * The EOA settings dialog is editable only when isAction(36) holds. The table is re-queried
     * whenever it closes, whatever the result.
     */
    private class ConfigEoa extends AbstractSimpleAction {
        
        @Override
        public void handle(final ActionEvent event)      {

            new FXFormLauncher(EditCdccController.this, ViewEoaController.class)
                .dialogMode(opt.isAction(36) ? AbstractBaseController.FormModeEnum.VM_EDIT : AbstractBaseController.FormModeEnum.VM_SHOW)
                .callback((ok, ctrl) -> V_EOD.executeQuery())
                .doModal();
            
        }
        
    } 
    
    /**
     * Same access rule as ConfigEoa, but nothing is refreshed after the dialog closes.
     */
    private class ConfigPref extends AbstractSimpleAction  {
        
        @Override
        public void handle(final ActionEvent event)      {

            new FXFormLauncher(EditCdccController.this, EditPrefsController.class)
                .dialogMode(opt.isAction(36) ? AbstractBaseController.FormModeEnum.VM_EDIT : AbstractBaseController.FormModeEnum.VM_SHOW)
                .doModal();
            
        }
        
    }  
    
    /**
     * Tooltip equals the action title, and the icon descriptor is built once on first request and
     * then reused.
     */
    private class Audit extends AbstractSimpleAction       {

        public String getToolTip() {
            return getTitle();
        }

        private IBaseIconDescriptor   id;

        @Override
        public IBaseIconDescriptor getIcon() {
            if (id == null) {
                id = new IconDescriptorBuilder(FontAwesome.fa_user_secret).build();
            }
            return id;
        }
        
        @Override
        public void handle(final ActionEvent event)      {
            
            // Restricts the audit view to the working date only when one is set; otherwise the
            // where condition is left unset.
            POptionsAuEod               param = new POptionsAuEod();
            param.setMultiBranchUser(opt.getMultiBranchUser());
            /** Условие выборки данных из архивной таблицы мониторинга ЭОД          */
            if (ACTION_DATE.getValue() != null) {
                param.setWhere(new SQLExpression("DEODDATE=?", ACTION_DATE.getValue()).getCompletedSQL());
            }
            
            new FXFormLauncher(EditCdccController.this, ViewAuEodController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW)
                .dataObject(param)
                .doModal();
            
        }
        
    }
    
}
