/*
 * Wires the context menu of the end-of-day chain table on the CDCC edit form. Menu items already
 * declared with fixed ids in the table's context menu are looked up, given handlers and icons, and
 * kept in fields. Before each showing, afterContextMenuRequest switches between whole-chain and
 * chapter items, depending on whether the click landed on a chapter column. Each handler checks
 * active-action locks, asks for confirmation, then runs a named server procedure in parallel with
 * the form object and the row as parameters, and sends the result to the controller's checkResult.
 * The partial chapter path chains three asynchronous steps: server preparation, an account-group
 * dialog, then the chapter procedure.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.time.LocalDate;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;

import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TableViewContextMenuHelper;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.ActionAccGrp;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.icons.enums.TTFChar;
import ru.dorrara.utils.U;

/**
 * Наполнение Контекста ТАБЛИЦЫ на форме редактирования операции CDCC для закладки выполнение действий
 */
public class ContextMenuVEodController extends AbstractJInvTableContextMenuController<PVEod> {
    /**
     * Выполнение действия - открыть/закрыть день для всех цепочек
     */
    private MenuItem[] miExecAction;

    /**
     * Выполнение действия - открыть/закрыть день для всех цепочек для главы
     */
    private MenuItem[] miExecChapterAction;

    /**
     * Выполнение действия - открыть/закрыть день для счетов определенной группы
     */
    private MenuItem[] miExecPartlyChapterAction;

    /**
     * Смотреть проводки (документ)
     */
    private MenuItem miShowDoc;

    /**
     * Смотреть результат шага
     */
    private MenuItem miShowLog;
    
    /**
     * Конструктор контекста строки таблици ЕОД на форме формирования CDCC операции 
     * 
     * @param tab - таблица на форме
     */
    public ContextMenuVEodController(JInvTable<PVEod> tab) {
        super(tab);
    }

    @Override
    public EditCdccController getController() {
        // Narrows the base controller to the CDCC edit form, whose chapter, lock and result
        // helpers the handlers rely on; the cast fails if the table sits on a different form.
        return (EditCdccController) super.getController();
    }

    /**
     * Связываем пункт меню с обработчиком ОДНООБРАЗНО.
     *
     * @param id      - id элемента меню. Например "EXEC_ACTION_CREATE"
     * @param handler - обработчик
     * @param label   - значек
     * @return найденный элемент меню
     * @throws RuntimeException если элемент не найден
     */
    private MenuItem complete(String id, EventHandler<ActionEvent> handler, TTFChar label) {
        // Items are not created here: each must already exist in the table's context menu with the
        // given id, otherwise a RuntimeException naming the id is thrown.
        ContextMenu cm = getTableView().getContextMenu();
        Optional<MenuItem> omi = cm.getItems().stream().filter(it -> id.equals(it.getId())).findAny();
        MenuItem mi = omi.orElseThrow(() -> new RuntimeException(String.format("id %s not found", id)));
        // A null handler or icon leaves that part of the item unchanged, which is how separators
        // are fetched only so their visibility can be switched.
        if (handler != null) {
            mi.setOnAction(handler);
        }
        if (label != null) {
            mi.setGraphic(IconFactory.getLabel(label));
        }
        return mi;
    }

    /**
     * All listed ids must exist before this runs; the cmTable argument is not used, because
     * complete resolves the items through getTableView().getContextMenu().
     */
    protected void initContextMenu(ContextMenu cmTable) {

        // Открываем/закрываем все цепочки
        miExecAction = new MenuItem[3];
        // Each group array holds create, delete and separator in that order;
        // afterContextMenuRequest toggles whole arrays and addresses indexes 0 and 1 of the
        // partial group directly.
        miExecAction[0] = complete("EXEC_ACTION_CREATE", ev -> execActionCreate((ActionEvent) ev), FontAwesome.fa_arrow_right);
        miExecAction[1] = complete("EXEC_ACTION_DELETE", ev -> execActionDelete((ActionEvent) ev), FontAwesome.fa_arrow_left);
        miExecAction[2] = complete("EXEC_ACTION_SEPARATOR", null, null);

        // Открываем/закрываем все цепочки в главе
        miExecChapterAction = new MenuItem[3];
        miExecChapterAction[0] = complete("EXEC_CHAPTER_ACTION_CREATE", ev -> execChapterActionCreate((ActionEvent) ev), FontAwesome.fa_arrow_right);
        miExecChapterAction[1] = complete("EXEC_CHAPTER_ACTION_DELETE", ev -> execChapterActionDelete((ActionEvent) ev), FontAwesome.fa_arrow_left);
        miExecChapterAction[2] = complete("EXEC_CHAPTER_ACTION_SEPARATOR", null, null);

        // Открываем/закрываем все цепочки в главе ТОЛЬКО для счестов ВЫБРАННОЙ группы
        miExecPartlyChapterAction = new MenuItem[3];
        miExecPartlyChapterAction[0] = complete("EXEC_PARTLY_CHAPTER_ACTION_CREATE", ev -> execPartlyChapterActionCreate((ActionEvent)ev), null);
        miExecPartlyChapterAction[1] = complete("EXEC_PARTLY_CHAPTER_ACTION_DELETE", ev -> execPartlyChapterActionDelete((ActionEvent)ev), null);
        miExecPartlyChapterAction[2] = complete("EXEC_PARTLY_CHAPTER_ACTION_SEPARATOR", null, null);

        // Смотреть документ проводок
        miShowDoc = complete("SHOW_DOC", ev -> showDoc((ActionEvent) ev), null);

        // Смотреть результат шага
        miShowLog = complete("SHOW_LOG", ev -> showLog((ActionEvent) ev), null);
    }

    /**
     * Номер главы на которую курсор
     *
     * @param helper - helper
     * @return Номер главы
     */
    private String getChapter(TableViewContextMenuHelper<PVEod> helper) {
        // A null cell means the menu was opened outside any cell, so no chapter applies; otherwise
        // the controller maps the clicked column's id to a chapter.
        TableCell<PVEod, ?> tc = helper.getContextMenuTableCell();
        if (tc == null) {
            return null;
        }

        return getController().getTableColumnChapter(tc.getTableColumn().getId());
    }

    /**
     * Дата ВЫПОЛНЯЕМОГО действия
     *
     * @return Дата выполнения действия
     */
    private LocalDate getActionDate() {
        // The form's data object is cast to PCdcc, so this only works on forms whose data object
        // is that type.
        PCdcc dt = (PCdcc) getController().getDataObject();
        return dt.getACTION_DATE();
    }

    /**
     * Проверка результирующего набора ParamMap
     *
     * @param pm     - набор параметров
     * @param header - заголовок операции
     */
    private void checkResult(ParamMap pm, String header) {
        getController().checkResult(pm, header);
    }

    protected void afterContextMenuRequest(TableViewContextMenuHelper<PVEod> helper) {
        //В этой строке где курсор
        String chap = getChapter(helper);
        // The flags read below come from the data set's current row, not from the row under the
        // cursor.
        PVEod cr = (PVEod) getDataSet().getCurrentRow();

        // One set is shown at a time: outside a chapter column the whole-chain items, on a chapter
        // column both chapter groups.
        Stream.of(miExecAction).forEach(a -> a.setVisible(chap == null));
        Stream.of(miExecChapterAction).forEach(a -> a.setVisible(chap != null));
        Stream.of(miExecPartlyChapterAction).forEach(a -> a.setVisible(chap != null));
        if (chap != null) {
            //ENABLE / DISABLE PARTLY
            boolean enp = "Y".equals(cr.getCEOAPARTLY());

            // The partial items are visible on a chapter column but enabled only when the row's
            // CEOAPARTLY is "Y"; for example "N" or null leaves them greyed out.
            miExecPartlyChapterAction[0].setDisable(!enp);
            miExecPartlyChapterAction[1].setDisable(!enp);
        }

        // st is the clicked cell's value, or null when the menu was not opened on a cell.
        Object st = U.callIfNotNull(helper.getContextMenuTableCell(), TableCell::getItem);
        // Для цепочки с динамическими шагами результат шага вне главы недоступен
        miShowLog.setDisable("Y".equals(cr.getCEOADYNAMIC()) && chap == null);
        // Documents are offered only on chapter columns.
        miShowDoc.setVisible(chap != null);
        // The document item is disabled for an empty cell and for the lowercase value "x"; showDoc
        // relies on this to get a non-null string.
        miShowDoc.setDisable(st == null || "x".equals(st));
    }

    /**
     * Полное закрытие дня
     */
    @SuppressWarnings("unchecked")
    private void execActionCreate(ActionEvent ev) {

        // warn stays null unless other actions are active; when set, it is added to the
        // confirmation dialog.
        String warn = null;
        //проверка блокировок
        PActiveActions aa = getController().getActiveActions();
        // While other actions are active, this one may go ahead only if the lock object allows
        // action 5286; otherwise its error is shown and nothing runs.
        if (aa.is_ActiveActions()) {
            warn = getController().getActiveActionsMessage();

            if (!aa.isAction(5286)) {
                Alerts.error(getController(), null, aa.getActionError(getController().getTaskContext(), 5286), warn);
                return;
            }
        }

        PVEod cr = (PVEod) getDataSet().getCurrentRow();

        // The header combines the bundle message with the chain name and action date, and is
        // reused as the title when the result is checked.
        String header = String.format(getBundleString("MESSAGE.EXEC_ACTION_CREATE"), cr.getCEOANAME(), getActionDate());
        if (!Alerts.yesNo(getController(), getBundleString("TITLE.CONFIRM"), header, warn)) {
            return;
        }

        ParamMap pm = new ParamMap();
        pm.putPojo(getController().getDataObject());
        pm.putPojo(cr);
        // Runs Close_Day_Cdcc asynchronously with the fields of the form object and the current
        // row; the callback passes the result and the same header to checkResult.
        pm.execParallel(getController(), "Close_Day_Cdcc", result -> checkResult(result, header));
    }

    /**
     * Полное открытие дня
     */
    @SuppressWarnings("unchecked")
    private void execActionDelete(ActionEvent ev) {
        // Same lock check, confirmation and parameters as execActionCreate, but with the delete
        // message and the Open_Day_Cdcc procedure.
        String warn = null;
        //проверка блокировок
        PActiveActions aa = getController().getActiveActions();
        if (aa.is_ActiveActions()) {
            warn = getController().getActiveActionsMessage();
            if (!aa.isAction(5286)) {
                Alerts.error(getController(), null, aa.getActionError(getController().getTaskContext(), 5286), warn);
                return;
            }
        }

        PVEod cr = (PVEod) getDataSet().getCurrentRow();

        String header = String.format(getBundleString("MESSAGE.EXEC_ACTION_DELETE"), cr.getCEOANAME(), getActionDate());
        if (!Alerts.yesNo(getController(), getBundleString("TITLE.CONFIRM"), header, warn)) {
            return;
        }


        ParamMap pm = new ParamMap();
        pm.putPojo(getController().getDataObject());
        pm.putPojo(cr);
        pm.execParallel(getController(), "Open_Day_Cdcc", result -> checkResult(result, header));
    }

    /**
     * Закрытие дня для главы
     */
    @SuppressWarnings("unchecked")
    private void execChapterActionCreate(ActionEvent ev) {
        String warn = null;
        //проверка блокировок
        PActiveActions aa = getController().getActiveActions();
        if (aa.is_ActiveActions()) {
            warn = getController().getActiveActionsMessage();
            if (!aa.isAction(5286)) {
                Alerts.error(getController(), null, aa.getActionError(getController().getTaskContext(), 5286), warn);
                return;
            }
        }

        // The chapter comes from the cell the menu was opened on; this item is shown only on
        // chapter columns, so a chapter is expected here.
        String chap = getChapter(getHelper());
        PVEod cr = (PVEod) getDataSet().getCurrentRow();

        String header = String.format(getBundleString("MESSAGE.EXEC_CHAPTER_ACTION_CREATE"), cr.getCEOANAME(), getActionDate(), chap);
        if (!Alerts.yesNo(getController(), getBundleString("TITLE.CONFIRM"), header, warn)) {
            return;
        }

        // Открываем/закрываем день для главы
        ParamMap pm = new ParamMap();
        pm.putPojo(getController().getDataObject());
        // ACTION_PARTLY is false here, unlike the partial path, which sends true to the same
        // chapter procedures.
        pm.put("ACTION_CHAPTER", chap);
        pm.put("ACTION_PARTLY", false);
        pm.putPojo(cr);
        pm.execParallel(getController(), "Close_Day_Cdcc_Chapter", result -> checkResult(result, header));
    }

    /**
     * Открытие дня для главы
     */
    @SuppressWarnings("unchecked")
    private void execChapterActionDelete(ActionEvent ev) {
        // Mirrors execChapterActionCreate, with the delete message and Open_Day_Cdcc_Chapter.
        String warn = null;
        //проверка блокировок
        PActiveActions aa = getController().getActiveActions();
        if (aa.is_ActiveActions()) {
            warn = getController().getActiveActionsMessage();
            if (!aa.isAction(5286)) {
                Alerts.error(getController(), null, aa.getActionError(getController().getTaskContext(), 5286), warn);
                return;
            }
        }

        String chap = getChapter(getHelper());
        PVEod cr = (PVEod) getDataSet().getCurrentRow();

        String header = String.format(getBundleString("MESSAGE.EXEC_CHAPTER_ACTION_DELETE"), cr.getCEOANAME(), getActionDate(), chap);
        if (!Alerts.yesNo(getController(), getBundleString("TITLE.CONFIRM"), header, warn)) {
            return;
        }

        // Открываем/закрываем день для главы
        ParamMap pm = new ParamMap();
        pm.putPojo(getController().getDataObject());
        pm.put("ACTION_CHAPTER", chap);
        pm.put("ACTION_PARTLY", false);
        pm.putPojo(cr);
        pm.execParallel(getController(), "Open_Day_Cdcc_Chapter", result -> checkResult(result, header));
    }

    /**
     * Открытие закрытие ТОЛЬКО ДЛЯ ОПРЕДЕЛЕННЫХ СЧЕТОВ ВЫБРАННОЙ ГРУППЫ
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    private void execPartlyChapterActionCreate(ActionEvent ev) {
        // true means closing, matching the forward parameter of execPartlyChapterAction.
        execPartlyChapterAction(true);
    }
    
    /**
     * Открытие закрытие ТОЛЬКО ДЛЯ ОПРЕДЕЛЕННЫХ СЧЕТОВ ВЫБРАННОЙ ГРУППЫ
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    private void execPartlyChapterActionDelete(ActionEvent ev) {
        // false means opening.
        execPartlyChapterAction(false);
    }

    /**
     * Открытие/закрытие всей главы только для определенной группы счетов
     *
     * @param forward - true - закрытие, false - открытие
     */
    @SuppressWarnings("unchecked")
    private void execPartlyChapterAction(Boolean forward) {
        // First of three asynchronous steps: prepare on the server, let the user pick an account
        // group, then run the chapter procedure.
        String warn = null;
        //проверка блокировок
        PActiveActions aa = getController().getActiveActions();
        if (aa.is_ActiveActions()) {
            warn = getController().getActiveActionsMessage();
            if (!aa.isAction(5286)) {
                Alerts.error(getController(), null, aa.getActionError(getController().getTaskContext(), 5286), warn);
                return;
            }
        }
        // Есть предупреждение о блокировках - без подтверждения не продолжаем
        if (warn != null && !Alerts.yesNo(getController(), warn)) {
            return;
        }

        String chap = getChapter(getHelper());
        PVEod cr = (PVEod) getDataSet().getCurrentRow();

        ParamMap pm = new ParamMap();
        pm.putPojo(getController().getDataObject());
        pm.put("ACTION_CHAPTER", chap);
        pm.put("ACTION_PARTLY", true);
        // ACTION_FORWARD travels in the map so the later steps can read it back, and they compare
        // its int value to 1.
        pm.put("ACTION_FORWARD", forward);
        pm.putPojo(cr);

        // Сюда же передаем ACTION_DATE (из CDCC)
        pm.execParallel(getController(), "EOD_BATCH.FillRcaAndSetAccGrpWhere", this::execPartlyChapterAction);
    }

    /**
     * В ЕДИНСТВЕННОМ случае если ok = 1 запускаем выбор группы счетов для открытия/закрытия,
     * иначе оповещаем об ошибке
     *
     * @param pm - результат выполнения
     */
    @SuppressWarnings({"WeakerAccess", "unchecked"})
    private void execPartlyChapterAction(ParamMap pm) {

        // Reads ACTION_FORWARD, CEOANAME and ACTION_CHAPTER from the returned map, so the prepare
        // result must carry them; a value of 1 picks the create (close) message and anything else
        // the delete one.
        String fmt = pm.getIntValue("ACTION_FORWARD") == 1 ? "MESSAGE.EXEC_CHAPTER_ACTION_CREATE" : "MESSAGE.EXEC_CHAPTER_ACTION_DELETE";
        String header = String.format(getBundleString(fmt), pm.get("CEOANAME"), getActionDate(), pm.get("ACTION_CHAPTER"));
        // Any ok other than 1 is reported through checkResult and ends the chain.
        if (pm.getIntValue("ok") != 1) {
            checkResult(pm, header);
            return;
        }
        // The account-group dialog gets the header as its title and a where clause that limits it
        // to account and currency pairs returned by EOD_BATCH.ForAccGrp.
        ActionAccGrp act = new ActionAccGrp();
        act.setActionContext(getController());
        // The map from the prepare step is captured and reused for the final call, so the chapter
        // procedure receives exactly what that step returned.
        act.setActionPostCallback(res -> execPartlyChapterAction(res, pm, header));
        ((ActionAccGrp.PAccGrp) act.getActionObject()).setWhereTitle(header);
        ((ActionAccGrp.PAccGrp) act.getActionObject()).setWhere("(cAccAcc, cAccCur) IN (SELECT cAcc, cCur FROM TABLE (EOD_BATCH.ForAccGrp))");
        act.handle();
    }

    /**
     * Открытие/закрытие всей главы только для определенной группы счетов
     * Если ActionResult вернул OK, то запускаем последнюю процедуру
     *
     * @param res    - результат выполнения
     * @param pm     - из предыдущего действия
     * @param header - заголовок для проверки
     */
    @SuppressWarnings("unchecked")
    private void execPartlyChapterAction(ActionAccGrp.PAccGrpResult res, ParamMap pm, String header) {
        // Only an OK return from the dialog continues; any other return ends the chain without a
        // message.
        if (res.getFormReturn() == AbstractBaseController.FormReturnEnum.RET_OK) {
            // For example, ACTION_FORWARD 1 runs Close_Day_Cdcc_Chapter and 0 runs
            // Open_Day_Cdcc_Chapter.
            String proc = (pm.getIntValue("ACTION_FORWARD") == 1) ? "Close_Day_Cdcc_Chapter" : "Open_Day_Cdcc_Chapter";
            pm.execParallel(getController(), proc, map -> checkResult(map, header));
        }
    }

    /**
     * Показать результат шага
     *
     * @param ev - Событие
     */
    private void showLog(ActionEvent ev) {
        // The log parameters are the action date, the current row's id and definition, and the
        // clicked chapter, which is null outside chapter columns.
        PEodLogParam p = new PEodLogParam();
        p.setDEODDATE(getActionDate());

        PVEod cr = (PVEod) getDataSet().getCurrentRow();
        p.setIEODID(cr.getIEOAID());
        p.setCEODDEFINT(cr.getCEOADEFINT());
        p.setCEODCHAPTER(getChapter(getHelper()));

        // The ordinary step log is the default form.
        Class<? extends JInvFXFormController<PEodLogParam>> ctrl = ViewEodLogController.class;
        // Если в цепочке есть динамические шаги и значение ячейки начинается с "X" - показываем журнал динамических шагов
        if ("Y".equals(cr.getCEOADYNAMIC())) {
            TableCell<PVEod, ?> cell = getHelper().getContextMenuTableCell();
            // For a dynamic chain, a cell whose text starts with uppercase "X" switches to the
            // dynamic-step log; for example "X12" opens it, while lowercase "x" does not. The cast
            // assumes that cell items are strings.
            if (cell != null && cell.getItem() != null && ((String) cell.getItem()).startsWith("X")) {
                ctrl = ViewEodLogDController.class;
            }
        }

        //noinspection unchecked
        new FXFormLauncher((JInvFXFormController) getController(), (Class) ctrl)
                .dataObject(p)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW)
                .doModal();
    }

    /**
     * Посмотреть документ "Проводки" для выбранного шага в разрезе выбранной главы
     *
     * @param ev - Событие
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    private void showDoc(ActionEvent ev) {
        String chap = getChapter(getHelper());

        ActionShowOperlist act = new ActionShowOperlist();
        act.setActionContext(getController());
        // Unlike the other handlers, this uses the row the menu was opened on rather than the data
        // set's current row.
        PVEod cr = (PVEod) getHelper().getContextMenuTableRow().getItem();
        ((PShowOperlist) act.getActionObject()).setWhereTitle(String.format(getBundleString("TITLE.SHOW_DOC"),
                cr.getCEOANAME(), getActionDate(), chap));

        // The value is non-null because afterContextMenuRequest disables this item for empty
        // cells.
        String st = (String) getHelper().getContextMenuTableCell().getItem();
        // One non-digit followed by digits is read as a transaction number: for example "T123"
        // filters iTrnNum = 123 and opens the list at once.
        if (st.matches("\\D\\d+")) {
            SQLExpression where = new SQLExpression("iTrnNum = :p1");
            where.setParameter("p1", Long.parseLong(st.substring(1)));
            ((PShowOperlist) act.getActionObject()).setWhere(where);
            act.handle(ev);
        } else {

            // Any other value first calls EODG.PrepareContextList with the row, action date and
            // chapter, and showLogEodTrn then builds the filter from the reply.
            ParamMap pm = new ParamMap();
            pm.putPojo(cr);
            pm.put("ACTION_DATE", getActionDate());
            pm.put("ACTION_CHAPTER", chap);
            pm.execParallel(getController(), "EODG.PrepareContextList", m -> showLogEodTrn(m, act));
        }
    }

    /**
     * Посмотреть документ "Проводки" для выбранного шага в разрезе выбранной главы
     *
     * @param pm  - PVEod
     * @param act - Action
     */
    private void showLogEodTrn(ParamMap pm, ActionShowOperlist act) {
        // A null CEOADEFINT in the reply selects EOD_TRN; a non-null one selects EODD_TRN and adds
        // a CEODDEFINT condition.
        String def = pm.getString("CEOADEFINT");

        StringBuilder wh = new StringBuilder();
        if (def == null) {
            wh.append("ITRNNUM IN (SELECT ITRNNUM FROM EOD_TRN WHERE");
        } else {
            wh.append("ITRNNUM IN (SELECT ITRNNUM FROM EODD_TRN WHERE");
        }
        // For example, with a definition the clause becomes ITRNNUM IN (SELECT ITRNNUM FROM
        // EODD_TRN WHERE IEODID = :p1 AND DEODDATE = :p2 AND CEODCHAPTER = :p3 AND CEODDEFINT =
        // :p4).
        wh.append(" IEODID = :p1 AND DEODDATE = :p2 AND CEODCHAPTER = :p3");
        if (def == null) {
            wh.append(")");
        } else {
            wh.append(" AND CEODDEFINT = :p4)");
        }

        // The parameters are read by name from the map returned by the server call, not from the
        // table row.
        SQLExpression where = new SQLExpression(wh.toString());
        where.setParameter("p1", pm.getParameter("IEOAID"));
        where.setParameter("p2", pm.getParameter("ACTION_DATE"));
        where.setParameter("p3", pm.getParameter("ACTION_CHAPTER"));
        where.setParameter("p4", def);
        ((PShowOperlist) act.getActionObject()).setWhere(where);

        // Called without an event because this runs inside the asynchronous callback.
        act.handle();
    }
}
