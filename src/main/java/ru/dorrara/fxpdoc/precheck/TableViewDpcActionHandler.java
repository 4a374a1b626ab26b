/*
 * Base action for marked rows of the PDpc table in the pre-check view, specialised by SetMessage
 * and UnCheck. doAction packs the processing argument, the current pre-check group and the marker
 * id into a ParamMap and runs checkActionMarked in parallel. If that reports ok == 1, an error is
 * shown; otherwise doActionMarked runs as a long operation. Its result reports how many rows were
 * processed and can offer a success report. PostPrintMarked then erases the marks under the
 * returned PrintMarkerID and refreshes the table. Single-row handling only shows an alert that
 * marking is required.
 */
package ru.dorrara.fxpdoc.precheck;

import javafx.event.ActionEvent;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.IActionBiCompFinalizable;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditProcessingArgumentController;
import ru.dorrara.fxpdoc.control.PProcessingArgument;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHandler;
import ru.dorrara.fxpdoc.util.PDocUtl;

public abstract class TableViewDpcActionHandler extends AbstractTableViewActionHandler<PDpc>
{

    public TableViewDpcActionHandler(JInvTable<? extends PDpc> tab)
    {
        super(tab);
    }

    protected void customize(EditProcessingArgumentController ctrl) {
        // The dialog header shows the number of marked rows taken from the processing argument.
        ctrl.getHeader().setText(getBundleString("HEADER_MARKED", ((PProcessingArgument)ctrl.getDataObject()).getProcCnt()));
    }
    
    @Override
    protected PProcessingArgument createProcessingArgument(PProcessingArgument.ProcessingModeEnum mode)
    {
        PProcessingArgument param = super.createProcessingArgument(mode);
        param.setCustomizedProcedure(this::customize);
        // The form name is suffixed with the group, e.g. "X" and group 5 give "X/5"; a null group
        // yields "X/null", since %d prints null as text.
        param.setFORM_NAME(String.format("%s/%d",param.getFORM_NAME(), getPreCheckGroup()));
        
        return param;
    }

    protected Long getPreCheckGroup(){
        // The controller must be a ViewDpcController, or this cast throws ClassCastException.
        return ((ViewDpcController)this.getController()).getCurrentPreCheckGroup();
    }
    
    @Override
    public void handleSingle(ActionEvent event)
    {
        PDocUtl.showMarkRequiredAlert(this.getController());
    }
    
    @Override
    public void doAction(PProcessingArgument param)
    {
        ParamMap pm = new ParamMap();
        pm.putPojo(param,"Opt");
        pm.put("IDGroup",getPreCheckGroup());
        pm.put("MarkerID",getAdapter().getMarkerID());

        pm.execParallel(getController()
                , ParamMap.getPlsqlUrl(this.getClass())
                , "checkActionMarked"
                , this::checkActionMarkedResult);
    }
    
    private void checkActionMarkedResult(ParamMap pm)
    {
        // In this check stage ok == 1 means the action is refused, unlike doActionMarkedResult,
        // where ok is a processed count.
        if (pm.getIntValue("ok") == 1){
            Alerts.error(getController(), pm.getString("ErrorMessage"));
            this.refreshTableView();
            return;
        }
        
        pm.execLongOps(getController()
                , ParamMap.getPlsqlUrl(this.getClass())
                , "doActionMarked"
                , this::doActionMarkedResult);
    }
    
    public abstract Number getSuccessReportTypeId();

    protected void doActionMarkedResult(ParamMap pm)
    {
        PProcessingArgument param = (PProcessingArgument) pm.getPojo(PProcessingArgument.class, "Opt");
        int ok = pm.getIntValue("ok");
        // A count of 0 means nothing was processed, so no print is offered.
        if (ok == 0) {
            Alerts.error(getController(), getBundleString("INFO_TITLE"), getBundleString("INFO_MARKED_ZERO", param.getProcCnt()));
            refreshTableView();
            return;
        }

        if (!param.is_PrintSuccess()) {
            Alerts.info(getController(), getBundleString("INFO_TITLE"), getBundleString("INFO_MARKED", ok));
            refreshTableView();
            return;
        }

        Long pid = pm.getLong("PrintMarkerID");
        // The callback is created before the question, so both answers end by erasing the print
        // marks and refreshing.
        PostPrintMarked post = new PostPrintMarked(this, pid);
        if (Alerts.yesNo(getController(), getBundleString("INFO_TITLE"), getBundleString("INFO_MARKED_PRINT", ok)))
        {
            ActionPrint ap = new ActionPrint();
            ((ApReport) ap.getActionObject()).setTypeId(getSuccessReportTypeId());
            ap.setActionContext(this.getController());
            ((ApReport) ap.getActionObject()).setParam2(new Object[] { pid });
            ((ApReport) ap.getActionObject()).setSort(this.getDataSet().getCompletedOrderBy());
            ap.setActionFinallyCallback(post);
            ap.handle();
        } else
            post.call();

    }
    
    private static class PostPrintMarked implements IActionBiCompFinalizable.IFinallyCallback
    {
        final TableViewDpcActionHandler handler;
        final Long markerId;

        public PostPrintMarked(TableViewDpcActionHandler handler, Long markerId)
        {
            this.handler = handler;
            this.markerId = markerId;
        }
        
        @Override
        public void call()
        {
            PDocUtl.EraseMarks(handler.getController(), markerId, ()->handler.refreshTableView());
        }
    }


    /**
     * Установить сообщение о результатах предварительного контроля
     */
    public static class SetMessage extends TableViewDpcActionHandler
    {
        public SetMessage(JInvTable<? extends PDpc> tab)
        {
            super(tab);
        }
        
        @Override
        protected void customize(EditProcessingArgumentController ctrl)
        {
            super.customize(ctrl);
            // Setting a message requires the text area to be filled in.
            ctrl.getTextArea().setRequired(true);
        }
        
        @Override
        public Number getSuccessReportTypeId()
        {
            return 218002;
        }
    }
    
    public static class UnCheck extends TableViewDpcActionHandler
    {
        public UnCheck(JInvTable<? extends PDpc> tab)
        {
            super(tab);
        }
        
        @Override
        public Number getSuccessReportTypeId()
        {
            return 218002;
        }
    }
}
