/*
 * Returns payment documents to the register from a table of PTable rows, either the current row
 * (SINGLE mode) or all marked rows. customizeProcedure sets the dialog header for the mode, then
 * doAction routes the chosen argument to doSingle or doMarked. Each path calls an OPERLIST
 * database procedure and, in its result callback, refreshes the view and reports the outcome.
 */
package ru.dorrara.fxpdoc.operlist;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditProcessingArgumentController;
import ru.dorrara.fxpdoc.control.PProcessingArgument;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHandler;

/**
 * Обработчик действий на УИП (возврат в реестр по одному или по метке на УИП)
 *
 */
public class ReturnToRegisterActionHandler extends AbstractTableViewActionHandler<PTable> {

    public ReturnToRegisterActionHandler(JInvTable<? extends PTable> tab) {
        super(tab);
    }

    @Override
    protected void customizeProcedure(EditProcessingArgumentController ctrl) {
        // SINGLE mode shows the current row's short document info in the header; any other mode
        // shows the number of documents to be processed.
        if (ctrl.getDataObject().getProcessingMode() == PProcessingArgument.ProcessingModeEnum.SINGLE) {
            ctrl.getHeader().setText(getBundleString("HEADER_SINGLE", getAdapter().getCurRow().getSimpleDocInfo()));
        } else {
            ctrl.getHeader().setText(getBundleString("HEADER_MARKED", ctrl.getDataObject().getProcCnt()));
        }
    }

    @Override
    public void doAction(PProcessingArgument param) {
        if (param.getProcessingMode() == PProcessingArgument.ProcessingModeEnum.SINGLE) {
            doSingle(param.getProcArg());
        } else {
            doMarked(param);
        }
    }

    private void doMarked(PProcessingArgument arg) {
        // The marker id tells the procedure which marked rows to process; PrintSuccess is passed
        // through as given.
        new ParamMap().add("ProcArg", arg.getProcArg())
                .add("PrintSuccess", arg.getPrintSuccess())
                .add("ID_Marker", getAdapter().getMarkerID())
                .execLongOps(getController(), "OPERLIST.ReturnMarkedToRegister2", pm -> doMarkedResult(pm));
    }

    public void doMarkedResult(ParamMap pm) {
        long cnt = pm.getLong("cnt");
        // The table is refreshed before any message, whether or not any documents were processed.
        getTableView().getAction(ActionFactory.ActionTypeEnum.REFRESH).handle();
        if (cnt == 0) {
            Alerts.info(getController(), getBundleString("ZERO_PROCESSED_DOCS"));
        } else {
            Alerts.info(getController(), getBundleString("DOCS_PROCESSED_SUCCESS", cnt));
            Long succ = pm.getLong("ID_Success");
            // A null ID_Success skips printing; only the count is reported.
            if (succ != null) {
                ActionPrint act = new ActionPrint();
                act.setActionContext(getController());
                // The pre-callback sets report type 200001 with succ as its parameter and the data
                // set's current sort, then calls TrnToMrk for succ; the finally callback clears it
                // with ClearMrk.
                act.setActionPreCallback(ap -> {
                    ap.setTypeId(200001);
                    ap.setParam2(new Object[]{succ});

                    ap.setSort(getDataSet().getCompletedOrderBy());
                    KostRepUtil.TrnToMrk(getController().getTaskContext(), succ);
                });
                //Удалим по окончании печати
                act.setActionFinallyCallback(() -> KostRepUtil.ClearMrk(getController().getTaskContext(), succ));
                act.handle();
            }
        }
    }

    private void doSingle(String arg) {
        new ParamMap().add("ProcArg", arg).putPojo(getAdapter().getCurRow().getTrnId())
                .execParallel(getController(), "OPERLIST.ReturnDocToRegister", this::doSingleResult);
    }

    private void doSingleResult(ParamMap pm) {
        // The row is reread from the database before the result is checked, so it shows the stored
        // state after both success and failure.
        getAdapter().refreshCurrentRowFromDB(true);
        if (pm.getIntValue("ok") == 0) {
            Alerts.info(getController(), getBundleString("DOC_PROCESSED_OK"));
        } else {
            Alerts.error(getController(), pm.getString("error"));
        }
    }
}
