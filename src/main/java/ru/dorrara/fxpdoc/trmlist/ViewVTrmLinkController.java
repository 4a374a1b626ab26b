/*
 * Runs the detail table of financial documents linked to the current PTrm master row. init stores
 * the master adapter, passes it to the base class, rebuilds the filter toolbar and registers three
 * row actions. Add opens an operation list in marked-choice mode, filtered by a WHERE built from
 * the master row, and sends the marker id to IDOC_SUM.AddMarkedTrn2. View opens the selected
 * document, and Remove asks for confirmation and then calls IDOC_SUM.SubTrn. After a successful
 * add or remove, the master row is reloaded from the database, and the master info bar is
 * recalculated when that row is marked.
 */
package ru.dorrara.fxpdoc.trmlist;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.canvas.Canvas;

import ru.dorrara.bicomp.control.AbstractDetailTableController;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.filter.JInvFilterToolBar;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlistResult;

class ViewVTrmLinkController extends AbstractDetailTableController<PVTrmLink>
{
    /**
     * Kept so the post-call callbacks can reload the master row and recalculate its info bar.
     */
    private DSFXAdapter<?> dsfxMasterTable;             //Адаптер мастер-таблицы

    public ViewVTrmLinkController(JInvTable<PVTrmLink> table)
    {
        super(table, PVTrmLink.class);
    }

    public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception
    {
        this.dsfxMasterTable                        = dsfxMasterTable;
        super.init(dsfxMasterTable, autoRequery);

        //Панель инструментов
        initFilterToolBar();

        //Действия для таблицы
        getTableView().setAction(ActionFactory.ActionTypeEnum.CREATE, new AddRows());
        // The filter toolbar buttons look these actions up by type, so they must be registered
        // before a button is pressed.
        getTableView().setAction(ActionFactory.ActionTypeEnum.VIEW,   new ViewRow());
        getTableView().setAction(ActionFactory.ActionTypeEnum.DELETE, new RemoveRow());
    }

    /**
     * Clearing first leaves the toolbar with exactly a 15x15 spacer canvas and two buttons.
     */
    private void initFilterToolBar()
    {
        //Панель инструментов
        JInvFilterToolBar                   ft      = getTableView().getFilterToolbar();
        ft.setVisible(true);
        ft.getItems().clear();
        ft.getItems().add(new Canvas(15, 15));
        // The ADD-styled button dispatches the CREATE action, which is AddRows.
        ft.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.ADD,    new FilterToolbarHandler(ActionFactory.ActionTypeEnum.CREATE)));
        ft.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.DELETE, new FilterToolbarHandler(ActionFactory.ActionTypeEnum.DELETE)));
    }

    private PTrm getParentRow()
    {
        // Returns null when the master has no current row; the cast assumes the master holds PTrm
        // rows.
        return (PTrm) getDataSetLink().getSource().getCurrentRow();
    }

    private String getBundleString(String key)
    {
        // ResourceBundle.getString throws MissingResourceException if a key is absent from this
        // class's bundle.
        return AbstractBaseController.getResourceBundle(getClass()).getString(key);
    }

    //Обработчик кнопок панели фильтра
    class FilterToolbarHandler implements EventHandler<ActionEvent>
    {
        private final ActionFactory.ActionTypeEnum action;

        public FilterToolbarHandler(ActionFactory.ActionTypeEnum action)
        {
            super();
            this.action                             = action;
        }

        /**
         * With no master row the button does nothing; otherwise it calls the action registered for
         * its type.
         */
        @Override
        public void handle(ActionEvent ev)
        {
            //Нет текущей строки мастер-таблицы
            if (ViewVTrmLinkController.this.getDataSetLink().getSource().getCurrentRow() == null)
            {
                return;
            }

            ViewVTrmLinkController.this.getTableView().getAction(action).handle(ev);
        }
    }

    //Действие "Просмотр документа текущей строки"
    class ViewRow implements EventHandler<ActionEvent>
    {
        @Override
        public void handle(ActionEvent ev)
        {
            PVTrmLink                           cr      = ViewVTrmLinkController.this.getTableView().getDataSetAdapter().getCurRow();

            if (cr == null)
            {
                return;
            }

            ActionShowOperlist                  act     = new ActionShowOperlist();
            ((PShowOperlist) act.getActionObject()).setWhereTitle(getBundleString("TITLE.VIEW_ROW"));
            ((PShowOperlist) act.getActionObject()).setTrnId(new TrnId(cr.getITRNNUM(), cr.getITRNANUM()));

            act.handle(ev);
        }
    }

    //Действие "Удалить документ текущей строки из списка финансовых документов"
    class RemoveRow implements EventHandler<ActionEvent>
    {
        @Override
        public void handle(ActionEvent ev)
        {
            PVTrmLink                           cr      = ViewVTrmLinkController.this.getTableView().getDataSetAdapter().getCurRow();

            if (cr == null)
            {
                return;
            }

            // The bundle text is a format string filled with the document number; answering no
            // cancels the removal.
            if (!Alerts.yesNo(getTableView().getController(), String.format(getBundleString("TITLE.REMOVE_ROW"), cr.getITRNDOCNUM())))
            {
                return;
            }

            ParamMap                            pm      = new ParamMap();
            pm.add("TrnNum",    cr.getITRNNUM());
            pm.add("TrnANum",   cr.getITRNANUM());

            // Runs the procedure through execParallel, and postSubTrn receives the output
            // parameters.
            pm.execParallel(getTableView().getController(), "IDOC_SUM.SubTrn", this::postSubTrn);
        }

        private void postSubTrn(ParamMap pm)
        {
            // An ok value of 0 means success; any other value shows the returned Error text.
            if (pm.getIntValue("ok") == 0)
            {
                //Обновляем текущую строку мастер-таблицы из БД
                dsfxMasterTable.refreshCurrentRowFromDB(true);

                // Reads the master row again after the refresh; the info bar is recalculated only
                // if that row is marked.
                if (getParentRow().isMark())
                {
                    dsfxMasterTable.getInfoBar().recalculate();
                }
            }
            else
            {
                Alerts.error(getTableView().getController(), null, getBundleString("ERROR.REMOVE_ROW"), pm.getString("Error"));
            }
        }
    }

    //Действие "Добавить в список финансовых документов из множества отобранных документов"
    class AddRows implements EventHandler<ActionEvent>
    {
        /**
         * Builds a parameterised WHERE from the master row. The date is always filtered. Debit and
         * credit account filters apply only when the account is set. An account containing % or _
         * uses LIKE, so "4070%" gives LIKE and "40702" gives equality.
         */
        private SQLExpression createWhere(PTrm cr)
        {
            //Отбор документов с датой создания - cr.getDTRMCREATE()
            SQLExpression where = new SQLExpression();

            where.set("p2", cr.getDTRMCREATE());
            // TRUNC drops the time part, so any document from the creation day matches.
            StringBuilder sql = new StringBuilder("TRUNC (dTrnTran) = :p2");

            if (cr.getCTRMACCD() != null)
            {
                if (cr.getCTRMACCD().contains("%") || cr.getCTRMACCD().contains("_"))
                {
                    sql.append(" AND TRIM (cTrnAccD) LIKE :p3 AND cTrnCur = :p4");
                }
                else
                {
                    sql.append(" AND TRIM (cTrnAccD) = :p3 AND cTrnCur = :p4");
                }

                where.set("p3", cr.getCTRMACCD());
                where.set("p4", cr.getCTRMCUR());
            }

            if (cr.getCTRMACCC() != null)
            {
                if (cr.getCTRMACCC().contains("%") || cr.getCTRMACCC().contains("_"))
                {
                    sql.append(" AND TRIM (cTrnAccC) LIKE :p5 AND cTrnCurC = :p6");
                }
                else
                {
                    sql.append(" AND TRIM (cTrnAccC) = :p5 AND cTrnCurC = :p6");
                }

                where.set("p5", cr.getCTRMACCC());
                where.set("p6", cr.getCTRMCURC());
            }

            // p7 is bound once and used in both type conditions.
            if (cr.getIDTYPE() != null)
            {
                //Отбор по типу документа
                sql.append(" AND EXISTS (SELECT NULL FROM TRM_TYPE_TOP WHERE ID_TopNum = iTrnType AND ID_Type = :p7)");
                sql.append(" AND (SELECT IDOC_SUM.BelongByAdd (iTrnNum, iTrnANum, :p7) FROM DUAL) = 1");

                where.set("p7", cr.getIDTYPE());
            }

            //Добавленно условие для исключения документов, уже включённых в контракт/счёт.
            sql.append(" AND NOT EXISTS (SELECT NULL FROM TRM_LINK WHERE iTrnNum = iTrmNum AND iTrnANum = iTrmANum)");

            where.setSQL(sql.toString());

            return where;
        }

        @Override
        public void handle(ActionEvent ev)
        {
            // With no master row the chooser is not opened.
            PTrm                                cr      = getParentRow();

            if (cr == null)
            {
                return;
            }

            ActionShowOperlist                  act     = new ActionShowOperlist();
            act.setActionPostCallback(this::postActionShowOperlist);
            ((PShowOperlist) act.getActionObject()).setFormMode(AbstractBaseController.FormModeEnum.VM_CHOICE_MARKED);
            ((PShowOperlist) act.getActionObject()).setWhereTitle(getBundleString("TITLE.ADD_ROWS"));
            ((PShowOperlist) act.getActionObject()).setWhere(createWhere(cr));

            act.handle(ev);
        }

        private void postActionShowOperlist(PShowOperlistResult res)
        {
            // Any return other than RET_OK, such as a cancel, adds nothing.
            if (res.getFormReturn() != AbstractBaseController.FormReturnEnum.RET_OK)
            {
                return;
            }

            //Из множества отобранных документов добавляем в состав контракта
            ParamMap                            pm      = new ParamMap();
            // The procedure receives the master row id and the marker of the chosen documents.
            pm.add("ID_Trm", getParentRow().getID());
            pm.add("ID_Mrk", res.getMarkerId());

            pm.execParallel(getTableView().getController(), "IDOC_SUM.AddMarkedTrn2", this::postAddMarkedTrn);
        }

        private void postAddMarkedTrn(ParamMap pm)
        {
            // Cnt above 0 counts as success, and the same Error text is shown as info; Cnt of 0 or
            // less shows it as an error.
            final String                        msg     = pm.getString("Error");
            final int                           cnt     = pm.getIntValue("Cnt");

            if (cnt > 0)
            {
                //Обновляем текущую строку мастер-таблицы из БД
                dsfxMasterTable.refreshCurrentRowFromDB(true);

                if (getParentRow().isMark())
                {
                    dsfxMasterTable.getInfoBar().recalculate();
                }

                Alerts.info(getTableView().getController(), msg);
            }
            else
            {
                Alerts.error(getTableView().getController(), null, getBundleString("ERROR.ADD_ROWS"), msg);
            }
        }
    }
}
