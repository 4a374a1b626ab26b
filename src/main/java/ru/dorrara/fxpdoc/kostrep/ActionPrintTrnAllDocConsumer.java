/*
 * Prepares an ApReport for table 100 covering the marked rows of an interactive data set.
 * preAction stops when nothing is marked and takes the type from
 * KostRepUtil.getDistinctMarkedType. It puts into the fourth parameter a filter clause that
 * selects rows by the marker bound as :p3. In MRK_ID2 mode it first calls ToMrk and records that,
 * so finallyAction later calls ClearMrk.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.IActionPrintConsumer;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.ApReportResult;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.MarkModeEnum;

/**
 * Печать документа по иттерактивному DataSet с ключом (TrnNum, TrnANum)
 *
 */
public class ActionPrintTrnAllDocConsumer implements IActionPrintConsumer
   {
   private final XXIDataSet<? extends IID2Markable> ds;
   /**
    * Set only on the MRK_ID2 path; it tells finallyAction whether ClearMrk must run.
    */
   private boolean clearMrk = false;

   public ActionPrintTrnAllDocConsumer(XXIDataSet<? extends IID2Markable> ds)
      {
      this.ds = ds;
      }

   @Override
   public void preAction(ApReport rep)
      {
      if (!ds.hasMarkedRows())
         throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());

      String[] param = new String[4];
      // Num and Anum stay null because rows are chosen by marker, not by one key.
      param[0] = null; // Num
      param[1] = null; // Anum
      param[2] = ds.getMarkerID().toString(); // MarkerID

      Long bo1 = KostRepUtil.getDistinctMarkedType(ds, PTrnDistinctMarkedType.class);

      if (ds.getMarkMode() == MarkModeEnum.MRK_ID2)
         {
         clearMrk = true;
         // Rows are matched by their (num, anum) pair in MRK_ID2. Other modes match by RowID in
         // MRK and need no cleanup.
         param[3] = "/**/ (TRN.iTrnNum, TRN.iTrnANum) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = :p3)";
         KostRepUtil.callStoredProc("ToMrk", ds.getTaskContext(), ds.getMarkerID());
         }
      else param[3] = "/**/ (TRN.RowID) IN (SELECT rMrkRowID FROM MRK WHERE iMrkMarkerID = :p3)";

      rep.setTypeID(ApReport.getReportTypeID(100, bo1));
      rep.setSort(ds.getOrderBy());
      rep.setParam(param);
      }

   @Override
   public void postAction(ApReportResult res)
      {
      }

   public void finallyAction()
      {
      if (clearMrk) KostRepUtil.callStoredProc("ClearMrk", ds.getTaskContext(), ds.getMarkerID());
      }

   }
