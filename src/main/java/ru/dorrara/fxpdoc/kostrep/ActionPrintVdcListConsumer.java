/*
 * Prepares an ApReport listing the marked rows of a data set, passing only the marker ID and the
 * data set's sort order. preAction rejects data sets without mark support and stops when nothing
 * is marked. finallyAction calls ClearMrk whenever the mark mode is MRK_ID2.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.IActionPrintConsumer;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.ApReportResult;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.MarkModeEnum;

public class ActionPrintVdcListConsumer implements IActionPrintConsumer
   {
   private final XXIDataSet<? extends IID2Markable> ds;

   public ActionPrintVdcListConsumer(XXIDataSet<? extends IID2Markable> ds)
      {
      this.ds = ds;
      }

   @Override
   public void preAction(ApReport rep)
      {
      // A data set without mark support throws UnsupportedOperationException, not the stop
      // exception used for an empty selection.
      if (!ds.isSupportMark()) throw new UnsupportedOperationException(KostRepUtil.BundleStringEnum.NO_SUPPORT_MARK.getString());

      if (!ds.hasMarkedRows()) throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_MARKED_DOCS.getString());

      rep.setSort(ds.getOrderBy());
      rep.setParam(new String[]
         {ds.getMarkerID().toString()});
      }

   @Override
   public void postAction(ApReportResult res)
      {
      }

   public void finallyAction()
      {
      // There is no flag here; the cleanup depends only on the current mark mode.
      if (ds.getMarkMode() == MarkModeEnum.MRK_ID2) KostRepUtil.callStoredProc("ClearMrk", ds.getTaskContext(), ds.getMarkerID());
      }
   }
