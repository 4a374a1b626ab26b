/*
 * Fills an ApReport for report table 121 from either a single row or a whole data set, keyed by
 * one ID rather than two. Each constructor passes the other argument to the base class as null.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.dataset.XXIDataSet;

public class ActionPrintUfMailDocConsumer extends AbstractActionPrintConsumer
   {

   public ActionPrintUfMailDocConsumer(IDistinctMarkedPrintType row)
      {
      super(null, row);
      }

   public ActionPrintUfMailDocConsumer(XXIDataSet<? extends IDistinctMarkedPrintType> ds)
      {
      super(ds, null);
      }

   public ActionPrintUfMailDocConsumer(long id, long bo1)
      {
      // Wraps the id and type in a PCurRow so callers without a data set can print one document.
      this(new IDistinctMarkedPrintType.PCurRow(id, bo1));
      }

   @Override
   public void preActionDataSet(ApReport rep)
      {
      long type = KostRepUtil.getDistinctMarkedType(ds);

      // Set mode passes an empty first parameter and the marker ID second, and takes the type from
      // getDistinctMarkedType.
      rep.setParam(new String[]
         {"", ds.getMarkerID().toString()});
      rep.setSort(ds.getOrderBy());
      rep.setTypeID(ApReport.getReportTypeID(121, type));
      }

   @Override
   public void preActionRow(ApReport rep)
      {
      // Row mode passes only the first mark ID, as a typed parameter.
      rep.setParam2(new Object[]
         {row.getMarkID1()});
      rep.setTypeID(ApReport.getReportTypeID(121, row.getPrintType()));
      }
   }
