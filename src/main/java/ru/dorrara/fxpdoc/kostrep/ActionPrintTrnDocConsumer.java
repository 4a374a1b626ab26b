/*
 * Prepares an ApReport for transaction documents, either from a data set or from a single (num,
 * anum) id with its task context. The constructors set exactly one of ds and id, and preAction
 * chooses its path by whether ds is null. The id path looks up the type with a PTrnCurrent query
 * and filters by key. The data-set path prints the marked rows if there are any, otherwise the
 * current row. getTableId supplies the report table, 100 here, which subclasses may override.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.IActionPrintConsumer;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.ApReportResult;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.tc.TaskContext;

/**
 * Печать документа по иттерактивному DataSet с ключом (TrnNum, TrnANum)
 *
 */
public class ActionPrintTrnDocConsumer implements IActionPrintConsumer
   {
   /**
    * Null when the consumer is built from an id; only the data-set path reads it.
    */
   protected final XXIDataSet<? extends IID2Markable> ds;
   protected final ITrnId id;
   private final TaskContext tc;
   /**
    * Set true only on the MRK_ID2 data-set path, so ClearMrk never runs for id-built consumers,
    * whose ds is null.
    */
   private boolean clearMrk = false;

   public ActionPrintTrnDocConsumer(XXIDataSet<? extends IID2Markable> ds)
      {
      this.ds = ds;
      tc = null;
      id = null;
      }

   public ActionPrintTrnDocConsumer(TaskContext tc, long num, long anum)
      {
      this(tc, new TrnId(num, anum));
      }

   public ActionPrintTrnDocConsumer(TaskContext tc, ITrnId id)
      {
      ds = null;
      this.tc = tc;
      this.id = id;
      }

   @Override
   public void preAction(ApReport rep)
      {
      if (ds != null) preActionDataSet(rep);
      else preActionId(rep);
      }

   private void preActionId(ApReport rep)
      {
      Long bo1 = null;
      String[] param = new String[4];
      // param[i] binds to :p(i+1), so these feed the key filter below; the marker slot stays null.
      param[0] = id.getNum().toString();
      param[1] = id.getANum().toString();
      param[2] = null; // MarkerID    

      // Try-with-resources closes the query; a DataSetException is rethrown unchecked.
      try (SQLDataSet<PTrnCurrent> dsCurr = new SQLDataSet<>(tc, PTrnCurrent.class))
         {
         dsCurr.setParameter(0, id.getNum());
         dsCurr.setParameter(1, id.getANum());
         dsCurr.executeQuery();

         // When no row is found, bo1 stays null and the action stops below with the no-docs
         // message.
         if (dsCurr.getCurrentRow() != null)
            {
            bo1 = dsCurr.getCurrentRow().getITRNTYPE();
            }
         } catch (DataSetException ex)
         {
         throw new RuntimeException(ex);
         }

      if (bo1 == null)
         throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());

      param[3] = "TRN.iTrnNum = :p1 AND TRN.iTrnANum = :p2";

      rep.setTypeID(ApReport.getReportTypeID(getTableId(), bo1));
      rep.setParam(param);
      }

   private void preActionDataSet(ApReport rep)
      {
      Object cr = ds.getCurrentRow();

      boolean hasMarked = ds.hasMarkedRows();

      // Stops only when there is neither a current row nor any mark; marked rows take precedence
      // over the current row.
      if (cr == null && (!hasMarked))
         throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());

      String[] param = new String[4];
      IEntityMetaData<Object> md = PojoUtil.getEntityMetaData(ds.getRowClass());

      if (cr != null)
         {
         param[0] = md.getProperty("ITRNNUM").invokeGetter(cr).toString();
         param[1] = md.getProperty("ITRNANUM").invokeGetter(cr).toString();
         }
      // The marker ID falls back to an empty string when the data set has none.
      param[2] = (ds.getMarkerID() != null) ? ds.getMarkerID().toString() : ""; // MarkerID    

      Long bo1;

      if (hasMarked)
         {
         // Example for MRK_ID2: ToMrk runs with the marker ID, the clause matches (num, anum)
         // pairs in MRK_ID2, and clearMrk makes finallyAction call ClearMrk. Other modes match by
         // RowID in MRK.
         bo1 = KostRepUtil.getDistinctMarkedType(ds, PTrnDistinctMarkedType.class);

         if (ds.getMarkMode() == MarkModeEnum.MRK_ID2)
            {
            clearMrk = true;
            param[3] = "/**/ (TRN.iTrnNum, TRN.iTrnANum) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = :p3)";
            KostRepUtil.callStoredProc("ToMrk", ds.getTaskContext(), ds.getMarkerID());
            }
         else param[3] = "/**/ (TRN.RowID) IN (SELECT rMrkRowID FROM MRK WHERE iMrkMarkerID = :p3)";
         }
      else
         {
         if (cr == null)
            throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());
         // Single-row mode reads the type from ITRNTYPE and filters by the current row's num and
         // anum.
         bo1 = (Long) md.getProperty("ITRNTYPE").invokeGetter(cr);
         param[3] = "TRN.iTrnNum = :p1 AND TRN.iTrnANum = :p2";
         }

      rep.setTypeID(ApReport.getReportTypeID(getTableId(), bo1));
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

   /**
    * Report table ID, combined with the document type in getReportTypeID; overriding it reuses
    * this class for another table.
    */
   protected int getTableId()
      {
      return 100;
      }

   }
