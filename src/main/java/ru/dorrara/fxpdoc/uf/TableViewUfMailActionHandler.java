/*
 * Runs pre-check actions on mails in a table, either on the current row or on all marked rows.
 * createProcessingArgument prepares the dialog argument. doAction sends it with the current check
 * group to a PL/SQL procedure chosen by mode, and the matching result method reports the outcome
 * and refreshes the table. For marked mails the user may print a success report, after which
 * PostPrintMarked erases the print marker and refreshes. Subclasses differ in report type, and
 * SetMessage also requires message text.
 */
package ru.dorrara.fxpdoc.uf;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.IActionBiCompFinalizable;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditProcessingArgumentController;
import ru.dorrara.fxpdoc.control.PProcessingArgument;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHandler;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Обработчик действий с письмами УФЭБС в списочной форме
 */

public abstract class TableViewUfMailActionHandler extends AbstractTableViewActionHandler<PUfMailRow> {


    public TableViewUfMailActionHandler(JInvTable<? extends PUfMailRow> tab){
        super(tab);
    }


    ///////////////////////////////////////////////////////////////////////////
    //    НАЧАЛО: Параметры действия
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Настройка диалога выбора параметров действия
     */
    protected void customize(EditProcessingArgumentController ctrl) {

        // In marked mode the header shows the count to process. In any other mode it shows the
        // current row's label, so a current row must exist.
        if(ctrl .getDataObject().getProcessingMode() == PProcessingArgument.ProcessingModeEnum.MARKED)
            ctrl.getHeader().setText(getBundleString("HEADER_MARKED", ctrl.getDataObject().getProcCnt()));
        else
            ctrl.getHeader().setText(getBundleString("HEADER_SINGLE", ((PUfMailRow) getAdapter().getCurRow()).getSimpleDocInfo()));

    }

    /**
     * Создание параметра действия с настройкой диалога и именем формы, дополненным группой проверки
     */
    @Override
    protected PProcessingArgument createProcessingArgument(PProcessingArgument.ProcessingModeEnum mode) {

        // this::customize dispatches virtually, so an override such as SetMessage's is the one
        // applied to the dialog.
        PProcessingArgument param = super.createProcessingArgument(mode);
        param.setCustomizedProcedure(this::customize);
        // The group is appended to the form name: form "F" with group 7 gives "F/7", and a null
        // group gives "F/null", because %d prints a null argument as "null".
        param.setFORM_NAME(String.format("%s/%d", param.getFORM_NAME(), getPreCheckGroup()));

        return param;

    }


    protected Long getPreCheckGroup() {

        // The cast ties this handler to a ViewVUfMpcController; under any other controller it
        // throws ClassCastException. A null group reaches both the form name and IDGroup.
        return ((ViewVUfMpcController)getController()).getCurrentPreCheckGroup();

    }

    ///////////////////////////////////////////////////////////////////////////
    //    КОНЕЦ: Параметры действия
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Обработка действия с помеченными письмами УФЭБС сообщений или с текущим письмом
     *
     * @param param параметры действия, введенные пользователем
     */
    @Override
    public void doAction(PProcessingArgument param) {

        // Подготовить набор параметров для передачи в процедуру
        ParamMap pm = new ParamMap();
        // The argument goes in under the prefix Opt, and doActionMarkedResult reads it back under
        // the same prefix, so both sides must use the same name.
        pm.putPojo(param, "Opt");
        pm.put("IDGroup", getPreCheckGroup());

        if (param.getProcessingMode() == PProcessingArgument.ProcessingModeEnum.MARKED) {
            // The marked result callback reads ok as the processed count and PrintMarkerID from
            // the same map.
            pm.put("MarkerID", getAdapter().getMarkerID());
            pm.execLongOps(getController(), ParamMap.getPlsqlUrl(this.getClass()), "doActionMarked", this::doActionMarkedResult);
        } else {
            // Single mode also sends the current row's ID. Its result callback treats ok as an
            // error flag, not a count.
            pm.put("IDMail", ((PUfMailRow) getAdapter().getCurRow()).getID());
            pm.put("MarkerID", getAdapter().getMarkerID());
            pm.execParallel(getController(), ParamMap.getPlsqlUrl(this.getClass()), "doActionSingle", this::doActionSingleResult);
        }

    }

    /**
     * Report type offered after a successful marked run; each subclass returns a fixed value.
     */
    public abstract Number getSuccessReportTypeId();


    ///////////////////////////////////////////////////////////////////////////
    //    НАЧАЛО: Обработка результатов действия
    ///////////////////////////////////////////////////////////////////////////

    protected void doActionMarkedResult(ParamMap pm) {
        // Прочитать параметры результата
        PProcessingArgument param = pm.getPojo(PProcessingArgument.class, "Opt");
        // ok is the number of mails processed. Zero shows an error with the requested count taken
        // from Opt.
        int ok = pm.getIntValue("ok");

        if (ok == 0) {
            Alerts.error(getController(), getBundleString("INFO_TITLE"), getBundleString("INFO_MARKED_ZERO", param.getProcCnt()));
            refreshTableView();
            return;
        }

        //Печать не нужна, только сообщение о результате и обновление
        if (!param.is_PrintSuccess()) {
            Alerts.info(getController(), getBundleString("INFO_TITLE"), getBundleString("INFO_MARKED", ok));
            refreshTableView();
            return;
            //Печать нужна + Запуск пост-процессора
        } else {

            // The post-processor is built before the question, so the marker is erased whether or
            // not the user prints.
            Long pid = pm.getLong("PrintMarkerID");
            PostPrintMarked post = new PostPrintMarked(this, pid);

            if (Alerts.yesNo(getController(), getBundleString("INFO_TITLE"), getBundleString("INFO_MARKED_PRINT", ok))) {
                // The report gets the print marker as its second parameter and the data set's
                // completed ORDER BY as its sort.
                ActionPrint ap = new ActionPrint();
                ((ApReport) ap.getActionObject()).setTypeId(this.getSuccessReportTypeId());
                ap.setActionContext(getController());
                ((ApReport) ap.getActionObject()).setParam2(new Object[]{pid});
                ((ApReport) ap.getActionObject()).setSort(this.getDataSet().getCompletedOrderBy());

                // The marker is erased through the print action's finally callback, so it is not
                // cleared before the report runs.
                ap.setActionFinallyCallback(post);
                ap.handle();
            } else {
                // When the user declines printing, marks are erased and the table is refreshed at
                // once.
                post.call();
            }
        }
    }

    private void doActionSingleResult(ParamMap pm) {

        //Сообщение после исполнения
        if (pm.getIntValue("ok") != 0) {
            // A non-zero ok means failure; the procedure's Error text is shown with the mail's
            // label.
            Alerts.error(getController(), null, pm.getString("Error"), ((PUfMailRow) getAdapter().getCurRow()).getSimpleDocInfo());
        } else
            Alerts.info(getController(), null, getBundleString("INFO_SINGLE_OK"), ((PUfMailRow) getAdapter().getCurRow()).getSimpleDocInfo());

        //Обновление таблицы после исполнения
        try {

            // The current row is re-read from the query. A null result means the mail no longer
            // matches, so the row is removed instead of updated.
            PUfMailRow cr = (PUfMailRow) PojoUtil.getCurrentRecordFromQuery(getDataSet());

            if (cr != null) {
                getDataSet().updateCurrentRow(cr);
                getDataSet().refreshCurrentDependentData();
            } else {
                getDataSet().removeCurrentRow();
            }

            getAdapter().getInfoBar().recalculate();

        } catch (DataSetException ex) {
            getController().handleException(ex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //    КОНЕЦ: Обработка результатов действия
    ///////////////////////////////////////////////////////////////////////////


    ///////////////////////////////////////////////////////////////////////////
    //    НАЧАЛО: Пост-процессор
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Пост-процессор
     *  - очистить маркер
     *  - обновить таблицу
     */
    private static class PostPrintMarked implements IActionBiCompFinalizable.IFinallyCallback {

        final TableViewUfMailActionHandler handler;
        final Long markerId;

        public PostPrintMarked(TableViewUfMailActionHandler handler, Long markerId){
            this.handler = handler;
            this.markerId = markerId;
        }

        @Override
        public void call(){
            // The refresh is passed to EraseMarks as a callback rather than called here.
            PDocUtl.EraseMarks(handler.getController(), markerId, () -> handler.refreshTableView());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //    КОНЕЦ: Пост-процессор
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Простановка признака проверки
     */
    public static class SetCheck extends TableViewUfMailActionHandler {
        public SetCheck(JInvTable<? extends PUfMailRow> tab){
            super(tab);
        }

        @Override
        public Number getSuccessReportTypeId() {
            return 221004;
        }
    }

    /**
     * Снятие признака проверки
     */
    public static class UnCheck extends TableViewUfMailActionHandler {

        public UnCheck(JInvTable<? extends PUfMailRow> tab){
            super(tab);
        }

        @Override
        public Number getSuccessReportTypeId() {
            return 221002;
        }
    }

    /**
     * Действие с обязательным текстом сообщения
     */
    public static class SetMessage extends TableViewUfMailActionHandler {

        public SetMessage(JInvTable<? extends PUfMailRow> tab){
            super(tab);
        }

        /**
         * Настройка диалога выбора параметров действия: текст сообщения обязателен
         */
        @Override
        protected void customize(EditProcessingArgumentController ctrl) {
            super.customize(ctrl);

            // This runs after the base header setup, so this action cannot be confirmed with empty
            // message text.
            ctrl.getTextArea().setRequired(true);
        }

        @Override
        public Number getSuccessReportTypeId() {
            return 221003;
        }
    }


}
