/*
 * Fills an ApReport for report table 101 from either a single row or a whole data set. Each
 * constructor passes the other argument to AbstractActionPrintConsumer as null.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.dataset.XXIDataSet;

public class ActionPrintTrcDocConsumer extends AbstractActionPrintConsumer
   {

   public ActionPrintTrcDocConsumer(IDistinctMarkedPrintType row)
      {
      super(null, row);
      }

   public ActionPrintTrcDocConsumer(XXIDataSet<? extends IDistinctMarkedPrintType> ds)
      {
      super(ds, null);
      }

   public ActionPrintTrcDocConsumer(long num, long anum, long bo1)
      {
      // Wraps the three numbers in a PCurRow2 so callers without a data set can print one
      // document.
      this(new IDistinctMarkedPrintType.PCurRow2(num, anum, bo1));
      }

   @Override
   public void preActionDataSet(ApReport rep)
      {
      long type = KostRepUtil.getDistinctMarkedType(ds);

      // Set mode passes two empty strings and then the marker ID. The type comes from
      // KostRepUtil.getDistinctMarkedType(ds), and the sort follows the data set's order.
      rep.setParam(new String[]
         {"", "", ds.getMarkerID().toString()});
      rep.setSort(ds.getOrderBy());
      rep.setTypeID(ApReport.getReportTypeID(101, type));
      }

   @Override
   public void preActionRow(ApReport rep)
      {
      // Row mode passes the two mark IDs as typed objects through setParam2 instead of as string
      // parameters.
      rep.setParam2(new Object[]
         {row.getMarkID1(), row.getMarkID2()});
      rep.setTypeID(ApReport.getReportTypeID(101, row.getPrintType()));
      }
   }
