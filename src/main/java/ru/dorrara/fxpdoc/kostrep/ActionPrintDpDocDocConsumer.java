package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.dataset.XXIDataSet;

/**
 * Консумер печати документов AP (тип отчета 106).
 * <p>
 * Печать выполняется либо по маркеру набора данных, либо по одной строке.
 */

public class ActionPrintDpDocDocConsumer extends AbstractActionPrintConsumer {

    public ActionPrintDpDocDocConsumer(IDistinctMarkedPrintType row) {
        super(null, row);
    }

    public ActionPrintDpDocDocConsumer(XXIDataSet<? extends IDistinctMarkedPrintType> ds) {
        super(ds, null);
    }

    public ActionPrintDpDocDocConsumer(final long id, final long bo1) {
        this(new IDistinctMarkedPrintType.PCurRow(id, bo1));
    }

    @Override
    public void preActionDataSet(ApReport rep) {

        //Тип печатной формы по маркированным строкам
        long type = KostRepUtil.getDistinctMarkedType(ds);

        // The first parameter is left empty; the marker id goes in the second position.
        rep.setParam(new String[]{"", Long.toString(ds.getMarkerID())});
        rep.setSort(ds.getOrderBy());
        rep.setTypeID(ApReport.getReportTypeID(106, type));
    }

    @Override
    public void preActionRow(ApReport rep) {
        // A single row is passed by its id through param2, without a marker.
        rep.setParam2(new Object[]{row.getMarkID1()});
        rep.setTypeID(ApReport.getReportTypeID(106, row.getPrintType()));
    }
}
