/*
 * Prepares an ApReport for a document data set keyed by IVDCNUM and IVDCANUM. preAction runs a
 * PVdcMarked2 query on the marker ID. One result row supplies the type and prints the marked rows,
 * several rows stop the action, and none falls back to the current row. The report table is 100
 * for types 20 and 29 and 103 otherwise. In MRK_ID2 mode clearMrk is set so that finallyAction
 * calls ClearMrk.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.IActionPrintConsumer;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.ApReportResult;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.utils.U;

public class ActionPrintVdcDocConsumer implements IActionPrintConsumer
   {
   private final XXIDataSet<? extends IID2Markable> ds;
   private boolean clearMrk = false;

   public ActionPrintVdcDocConsumer(XXIDataSet<? extends IID2Markable> ds)
      {
      this.ds = ds;
      }

   @Override
   public void preAction(ApReport rep)
      {
      Object cr = ds.getCurrentRow();
      // Stops when there is neither a current row nor any mark.
      if (cr == null && (!ds.hasMarkedRows()))
         throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());

      Long bo1 = null;

      String[] param = new String[4];

      IEntityMetaData<Object> md = PojoUtil.getEntityMetaData(ds.getRowClass());

      if (cr != null)
         {
         param[0] = md.getProperty("IVDCNUM").invokeGetter(cr).toString();
         param[1] = md.getProperty("IVDCANUM").invokeGetter(cr).toString();
         }
      // The marker ID falls back to an empty string when the data set has none.
      param[2] = (ds.getMarkerID() != null) ? ds.getMarkerID().toString() : ""; // MarkerID

      int rowCount;
      // Both query parameters get the marker ID. rowCount is read before try-with-resources closes
      // the query, and a DataSetException is rethrown unchecked.
      try (SQLDataSet<PVdcMarked2> dsMrk = new SQLDataSet<>(ds.getTaskContext(), PVdcMarked2.class))
         {
         dsMrk.setParameter(0, ds.getMarkerID());
         dsMrk.setParameter(1, ds.getMarkerID());
         dsMrk.executeQuery();
         rowCount = dsMrk.getLoadedRowCount();
         if (rowCount == 1) bo1 = dsMrk.getCurrentRow().getITRNTYPE();
         } catch (DataSetException ex)
         {
         throw new RuntimeException(ex);
         }
      // Example: rowCount 1 prints the marked rows with bo1 from the query, 2 stops with the
      // more-marked message, and 0 uses the current row's IVDCTYPE.
      if (rowCount == 1)
         {
         if (ds.getMarkMode() == MarkModeEnum.MRK_ID2)
            {
            clearMrk = true;
            // Columns here are unqualified, unlike the TRN-prefixed ones in the transaction
            // consumers.
            param[3] = "/**/ (IVDCNUM,IVDCANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = :p3)";
            }
         else param[3] = "/**/ (RowID) IN (SELECT rMrkRowID FROM MRK WHERE iMrkMarkerID = :p3)";
         }
      else if (rowCount > 1)
         {
         throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.MORE_MARKED_BO1.getString());
         }
      else
         {
         if (cr == null)
            throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());

         bo1 = (Long) md.getProperty("IVDCTYPE").invokeGetter(cr);
         param[3] = "IVDCNUM = :p1 AND IVDCANUM = :p2";
         }

      // Example: bo1 = 20 gives getReportTypeID(100, 20), while bo1 = 5 gives getReportTypeID(103,
      // 5).
      if (U.in(bo1, (Long[]) new Long[]
         {20L, 29L}))
         {
         rep.setTypeID(ApReport.getReportTypeID(100, bo1));
         }
      else
         {
         rep.setTypeID(ApReport.getReportTypeID(103, bo1));
         }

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
