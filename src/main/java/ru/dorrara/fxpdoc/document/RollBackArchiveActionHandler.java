/*
 * Rolls back archived card-file documents through server operations, either for the current row or
 * for all marked rows, and then updates the table. The base handler builds the processing
 * argument, which is a PProcessingArgumentDelete here, and lets customizeProcedure adjust the
 * dialog that edits it. It then calls doAction, which picks the single or marked operation by
 * processing mode. Results come back in callbacks that refresh data and show a message.
 */
package ru.dorrara.fxpdoc.document;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditProcessingArgumentController;
import ru.dorrara.fxpdoc.control.PProcessingArgument;
import ru.dorrara.fxpdoc.control.PProcessingArgument.ProcessingModeEnum;
import ru.dorrara.fxpdoc.control.PProcessingArgumentDelete;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHandler;

public class RollBackArchiveActionHandler extends AbstractTableViewActionHandler<PXTrc> {


    public RollBackArchiveActionHandler(JInvTable<PXTrc> table) {
       super(table);
   }

   @Override
    protected void customizeProcedure(EditProcessingArgumentController ctrl) {
       // The header shows the current row's document info in single mode and the number of rows to
       // process otherwise.
       ctrl.removePrintControl();

       if (ctrl.getDataObject().getProcessingMode() == ProcessingModeEnum.SINGLE) {
           ctrl.getHeader().setText(getBundleString("HEADER_SINGLE", getAdapter().getCurRow().getSimpleDocInfo()));
       } else {
           ctrl.getHeader().setText(getBundleString("HEADER_MARKED", ctrl.getDataObject().getProcCnt()));
       }

       // The cast holds because createProcessingArgument always creates a
       // PProcessingArgumentDelete; the rollback reason becomes mandatory only when that argument
       // asks for it.
       PProcessingArgumentDelete pb = (PProcessingArgumentDelete) ctrl.getDataObject();
       if (pb.isProcArgumentRequired()) {
           ctrl.getTextArea().setRequired(true);
       }
    }

   @Override
    protected PProcessingArgument createProcessingArgument(ProcessingModeEnum mode) {
        return super.createProcessingArgument(mode, PProcessingArgumentDelete.class);
    }

   @Override
   public void doAction(PProcessingArgument p) {
       // Any mode other than SINGLE is handled as a rollback of the marked rows.
       if (p.getProcessingMode() == ProcessingModeEnum.SINGLE) doDeleteSingle(p.getProcArg());
       else doDeleteMarked(p.getProcArg());
   }

   private void doDeleteMarked(String arg) {
       // Runs as a long operation keyed by the marker id; the callback reads the rolled-back count
       // from "cnt" as a long.
       new ParamMap()
       .add("RollArg", arg)
       .add("ID_Marker", getAdapter().getMarkerID())
       .execLongOps(getTableView().getController(), "CARD.Rollback_ArchiveMarked", pm -> deleteMarkedResult(pm.getLong("cnt")));
   }

    /**
     * With zero rows rolled back, only the dependent data is refreshed and an info message is
     * shown. Otherwise the table's REFRESH action reloads the list and the message includes the
     * count, for example 3.
     */
    public void deleteMarkedResult(long cnt) {
        if (cnt == 0) {
            getDataSet().refreshCurrentDependentData();
           Alerts.info(getTableView().getController(), getBundleString("ZERO_ROLLBACK_DOCS"));
       } else {
           getTableView().getAction(ActionFactory.ActionTypeEnum.REFRESH).handle();
           Alerts.info(getTableView().getController(), getBundleString("DOCS_ROLLBACK_SUCCESS", cnt));
       }
    }

   private void doDeleteSingle(String arg) {
       // putPojo adds the current row's document id fields next to the rollback reason.
       new ParamMap()
       .add("RollArg", arg)
       .putPojo(getAdapter().getCurRow().getTrcId())
       .execParallel(getTableView().getController(), "CARD.Rollback_ArchiveDocument", this::doDeleteSingleResult);
   }

   private void doDeleteSingleResult(ParamMap pm) {
       // An ok of zero is treated as success: the row is removed from the archive view and the
       // returned text is shown as info. Any other value refreshes the dependent data and shows
       // that text as an error.
       if (pm.getIntValue("ok") == 0) {
           getAdapter().removeCurrentRow();
           Alerts.info(getTableView().getController(), pm.getString("error"));
       } else {
           getDataSet().refreshCurrentDependentData();
           Alerts.error(getTableView().getController(), pm.getString("error"));
       }
    }

}
