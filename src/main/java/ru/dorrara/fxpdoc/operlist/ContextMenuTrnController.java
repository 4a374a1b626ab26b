/*
 * Builds the right-click menu for a table of document transactions (PTable rows) and ties each
 * item to a row of that table. initContextMenu runs to assemble the items: delete, an account
 * submenu, a submenu that prepares or shows requests by a unique document number fetched from a
 * PL/SQL procedure, a submenu of child lists, then print, sign-check and audit actions.
 * afterContextMenuRequest runs on each menu request and enables miTrm only for a current row with
 * a TrmId. The pre-hooks preCreateEd243 and preShowTrmlist fill action argument objects from the
 * data set's current row and cancel the action by throwing StopExecuteActionBiCompException.
 * getUfUniqNum is shared by the ED243/ED244 path and ShowUfReqHandler.
 */
package ru.dorrara.fxpdoc.operlist;

import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TableViewContextMenuHelper;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvAction;
import ru.dorrara.fx.form.action.JInvEvent;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionShowTrmlist;
import ru.dorrara.fxpdoc.action.ActionShowUfMaillist;
import ru.dorrara.fxpdoc.trmlist.PShowTrmlist;
import ru.dorrara.fxpdoc.uf.PShowUfMaillist;
import ru.dorrara.fxpdoc.util.JInvTableMarkedDeleteActionHelper;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxufebs.action.ActionCreateEd243;
import ru.dorrara.fxufebs.action.ActionCreateEd244;
import ru.dorrara.fxufebs.action.PCreateEd243;
import ru.dorrara.fxufebs.action.PCreateEd244;
import ru.dorrara.fxufebs.util.PUinStringConverter;
import ru.dorrara.fxufebs.util.UinReestrInfoException;
import ru.dorrara.utils.U;

/**
 * Контроллер КМ для таблицы просмотра трназакций документа
 *
 */
public class ContextMenuTrnController extends AbstractJInvTableContextMenuController<PTable> {

    /**
     * Kept as a field rather than a local because afterContextMenuRequest switches its disabled
     * state on every request, while its handler is set once in initContextMenu.
     */
    final MenuItem miTrm = new MenuItem(RESOURCE.getString("PM_TABLE.MI_TRM")); //$NON-NLS-1$

    /**
     * Конструктор
     *
     * @param tab таблица - источник КМ
     */
    public ContextMenuTrnController(JInvTable<PTable> tab) {
        super(tab);
    }

    /**
     * Items are added in the order the user sees them; only the delete item is bound to the
     * presence of a menu row.
     */
    @Override
    protected void initContextMenu(ContextMenu cmTable) {

        //При переключении строк меняем доступность кнопок
        //в КМ
        BooleanBinding noTableCurrentRow = getHelper().contextMenuTableRowProperty().isNull();

        //Добавим пункт "Удалить"

        MenuItem miDel = new MenuItem(ActionFactory.ActionTypeEnum.DELETE.getTooltip());
        miDel.setOnAction((e) -> onActionMenuMiDel((ActionEvent) e));
        // The binding keeps "Delete" disabled whenever the menu was opened with no table row
        // (contextMenuTableRowProperty is null).
        miDel.disableProperty().bind(noTableCurrentRow);
        cmTable.getItems().add(miDel);

        //Добавим разделитель
        cmTable.getItems().add(new SeparatorMenuItem());

        //Сервис для работы с открытием формы по ИД счета
        AccountActionHelper aah = new AccountActionHelper();
        // The helper's acc field is filled in its onHandleAction just before the wrapped action
        // runs, so the account entries read the account of the clicked cell.
        cmTable.getItems().add(aah.createMenu(getHelper()));

        // Both items take a pre-hook; preCreateEd244 delegates to preCreateEd243, so both requests
        // get the UIN and transaction ID from the same lookup.
        MenuItem miCreateEd243 = new JInvMenuItemBiCompAction(new ActionCreateEd243(this::preCreateEd243));
        MenuItem miCreateEd244 = new JInvMenuItemBiCompAction(new ActionCreateEd244(this::preCreateEd244));
        // ShowUfReqHandler is a Consumer<PTable>, so it gets its row from createTableRowMenuItem
        // instead of reading the data set's current row itself.
        MenuItem miShowUfReq = createTableRowMenuItem("PM_TABLE.MI_SHOW_UF_REQ", new ShowUfReqHandler()); //$NON-NLS-1$
        Menu menuUfReq = new Menu(RESOURCE.getString("PM_TABLE.MENU_UF_REQ"));
        menuUfReq.getItems().addAll(miCreateEd243, miCreateEd244, miShowUfReq);
        cmTable.getItems().add(menuUfReq);

        // Title and accelerator come from static methods of the handler's base class, so the item
        // can be labelled before a handler instance exists.
        MenuItem miChild = new MenuItem(CurrentTrnLinkedDocEventHandler.getTitle());
        miChild.setOnAction(new CurrentTrnLinkedDocEventHandler());
        miChild.setAccelerator(CurrentTrnLinkedDocEventHandler.getHotKey());

        MenuItem miTrdChild = new MenuItem(PDocUtl.CurrentTrnDocDependentDocEventHandler.getTitle());
        miTrdChild.setOnAction(new PDocUtl.CurrentTrnDocDependentDocEventHandler<>(getTableView()));

        // The action runs with the form controller as context; preShowTrmlist fills its filter and
        // title before the list opens, or cancels it.
        miTrm.setOnAction(new ActionShowTrmlist(this::preShowTrmlist).setActionContext(getController()));

        Menu menuChild = new Menu(RESOURCE.getString("PM_TABLE.MENU_CHILD"));
        menuChild.getItems().addAll(miChild
                , miTrdChild
                , miTrm
        );
        cmTable.getItems().add(menuChild);

        cmTable.getItems().add(new SeparatorMenuItem());

        // Print, sign-check and audit all act on the document of the current transaction, taken
        // from the table view or the data set.
        cmTable.getItems().add(KostRep.newPrintCurrentTrnDocMenu(getTableView()));
        cmTable.getItems().add(new JInvMenuItemBiCompAction(PDocUtl.newActionCheckSignCurrentTrnDoc(getDataSet())));
        cmTable.getItems().add(new JInvMenuItemBiCompAction(PDocUtl.newActionAuditCurrentTrnDoc(getDataSet())));

    }

    /**
     * Unlike the delete binding, which follows the menu row, this checks the data set's current
     * row: miTrm is enabled only when that row exists and its TrmId is non-null, the same test
     * preShowTrmlist repeats.
     */
    @Override
    protected void afterContextMenuRequest(TableViewContextMenuHelper<PTable> hlp) {
        PTable cr = getDataSet().getCurrentRow();
        miTrm.setDisable(cr == null || cr.getTrmId() == null);
    }

    /**
     * Удаление текущей строки через обработчик действия DELETE таблицы
     *
     * @param ev Событие
     */
    @FXML
    private void onActionMenuMiDel(ActionEvent ev) {
        // Goes through the table's registered DELETE action, so the context-menu delete follows
        // the table's own delete path; the cast requires that handler to be a
        // JInvTableMarkedDeleteActionHelper, otherwise a ClassCastException is thrown.
        JInvAction<ActionEvent> action = getTableView().getAction(ActionFactory.ActionTypeEnum.DELETE);
        JInvEvent<ActionEvent> jev = new JInvEvent<ActionEvent>(getTableView(), JInvEvent.PlaceType.FILTER, ev);
        ((JInvTableMarkedDeleteActionHelper) action.getHandler()).handleSingle(jev);
    }

    /**
     * Получает уникальный номер документа УФЭБС для операции
     *
     * @param cr строка "операция"
     * @return уникальный номер или null
     */
    private String getUfUniqNum(PTable cr) {
        // The row's ITRNNUM and ITRNANUM go in as Num and ANum; the procedure's results IDSmr and
        // UniqNum are read back from the same map.
        ParamMap pm = new ParamMap();
        pm.put("Num", cr.getITRNNUM());
        pm.put("ANum", cr.getITRNANUM());

        try {
            pm.exec(getController(), PLSQL_URL, "IDOC_DEBARKATION.GetUfUniqNum");
        } catch (SQLExpressionException ex) {
            // A failed call is reported to the controller's handler and null is returned, so
            // callers treat it like "no number" and must not alert again.
            getController().handleException(ex);
            return null;
        }

        // Objects.equals lets two nulls match; a mismatched IDSmr shows an error and yields null
        // even when a UniqNum came back.
        if (!Objects.equals(cr.getIDSMR(), pm.getString("IDSmr"))) {
            Alerts.error(getController(), null, getBundleString("ERROR.WRONG_IDSMR"), cr.getSimpleDocInfo());
            return null;
        }

        String un = pm.getString("UniqNum");
        // The error is shown here but null is still returned, so every caller only checks for null
        // and stays silent.
        if (un == null) {
            Alerts.error(getController(), null, getBundleString("ERROR.NO_UFEBS"), cr.getSimpleDocInfo());
        }

        return un;
    }

    /**
     * Показать дочерний журнал трм к операц
     *
     * @param p фильтр выходной формы
     */
    private void preShowTrmlist(PShowTrmlist p) {
        PTable cr = getDataSet().getCurrentRow();
        // With no row or no TrmId there is nothing to filter by, so the action is cancelled before
        // any database call.
        if (cr == null || cr.getTrmId() == null) {
            throw new StopExecuteActionBiCompException();
        }

        // The filter selects exactly the row whose ID equals the TrmId, bound as parameter p1.
        SQLExpression where = new SQLExpression("ID=:p1");
        where.setParameter("p1", cr.getTrmId());
        p.setWhere(where);

        ParamMap pm = new ParamMap();
        pm.add("ID_Trm", cr.getTrmId());
        try {
            // OPERLIST.Get_TrmInfo supplies the "info" text shown as the filter title; a failure
            // cancels the action and carries the cause along.
            pm.exec(getController(), PLSQL_URL, "OPERLIST.Get_TrmInfo");
            p.setWhereTitle(pm.getString("info"));
        } catch (SQLExpressionException ex) {
            throw new StopExecuteActionBiCompException(ex);
        }
    }

    /**
     * Both constants are resolved from this class; PLSQL_URL locates the procedures called through
     * ParamMap.exec here.
     */
    private static final ResourceBundle RESOURCE = AbstractBaseController.getResourceBundle(ContextMenuTrnController.class);
    private static final URL PLSQL_URL = ParamMap.getPlsqlUrl(ContextMenuTrnController.class);

    /**
     * Подготовка run-time аргументов для ЕД243
     *
     * @param p pojo с аргументами
     */
    private void preCreateEd243(PCreateEd243 p) {
        // Уникальный номер документа УФЭБС для текущей операции
        String un = getUfUniqNum(getDataSet().getCurrentRow());
        // A null number was already reported by getUfUniqNum, so the action is only cancelled.
        if (un == null) {
            throw new StopExecuteActionBiCompException();
        }

        try {
            // When the converter throws UinReestrInfoException, the exception itself carries the
            // UIN and transaction ID, which are used instead of failing; any other exception
            // cancels the action.
            p.setUin(PUinStringConverter.convertFromString(un));
        } catch (UinReestrInfoException e1) {
            p.setUin(e1.getUin());
            p.setTransactionID(e1.getTransactionID());
        } catch (Exception ex) {
            throw new StopExecuteActionBiCompException(ex);
        }

    }

    /**
     * ED244 takes the same arguments; passing p to preCreateEd243 compiles only because
     * PCreateEd244 is assignable to PCreateEd243.
     */
    private void preCreateEd244(PCreateEd244 p) {
        preCreateEd243(p);
    }

    /**
     * Looks up the unique number for the row and, if found, opens the request list filtered by
     * that original number, titled with the row's short document info; on null it returns quietly
     * since the alert was already shown.
     */
    private class ShowUfReqHandler implements Consumer<PTable> {

        @Override
        public void accept(PTable cr) {
            String un = getUfUniqNum(cr);
            if (un == null) {
                return;
            }

            ActionShowUfMaillist act = new ActionShowUfMaillist();
            act.setActionContext(getController());

            act.getActionObject().setWhere(PShowUfMaillist.createWhereFromOriginalUniqNum(un));
            act.getActionObject().setWhereTitle(String.format(getBundleString("TITLE.ORIGINAL_UIN"), cr.getSimpleDocInfo()));

            act.handle();
        }
    }

    /**
     * Inner class so the super constructor can get this form's table view; showOperlist refreshes
     * the linked-document data of this data set, sending a DataSetException to the controller's
     * handler.
     */
    class CurrentTrnLinkedDocEventHandler extends PDocUtl.CurrentTrnLinkedDocEventHandler<PTable> {

        public CurrentTrnLinkedDocEventHandler() {
            super(getTableView());
        }

        @Override
        protected void showOperlist() {
            try {
                PDocUtl.refreshTrnLinkedDoc(getDataSet());
            } catch (DataSetException ex) {
                getController().handleException(ex);
            }
        }
    }

    /**
     * Helper в котором сосредоточен механизм опстроения данных события
     *
     */
    class AccountActionHelper extends AbstractAccountActionHelper {

        /**
         * ИД счета и ИД СМР для AccountListener
         */
        AccountId acc;

        /**
         * The getters read acc, which stays null until onHandleAction sets it, so they are valid
         * only while the wrapped action runs.
         */
        @Override
        public String getAcc() {
            return acc.getAcc();
        }

        @Override
        public String getCur() {
            return acc.getCur();
        }

        @Override
        public String getIDSmr() {
            return acc.getIDSmr();
        }

        @Override
        protected void onHandleAction(ActionEvent ev, ActionBiComp<?, ?> act) {
            // Откуда вызвано
            PTable p = getDataSet().getCurrentRow();
            // Without a current row or its IDSMR no account can be built, and the action is
            // skipped silently.
            if (p == null || p.getIDSMR() == null) {
                return;
            }

            //Если "Корреспондент" то с правой стороны формируем пару, либо с левой
            TableCell<PTable, ?> tc = getHelper().getContextMenuTableCell();
            // The clicked column chooses the pair: CTRNACCC, CTRNCURC or MTRNSUMC give
            // AccountId(CTRNACCC, CTRNCURC, IDSMR); any other column, or no cell, gives
            // AccountId(CTRNACCD, CTRNCUR, IDSMR). A right-click on MTRNSUMC therefore opens the
            // CTRNACCC account.
            if (tc != null && U.in(tc.getTableColumn().getId(), "CTRNACCC", "CTRNCURC", "MTRNSUMC")) {
                acc = new AccountId(p.getCTRNACCC(), p.getCTRNCURC(), p.getIDSMR());
            } else {
                acc = new AccountId(p.getCTRNACCD(), p.getCTRNCUR(), p.getIDSMR());
            }
            // Runs only after acc is set, so the getters called by the action return this row's
            // account.
            act.handle(ev);
        }

    }

}
