/*
 * Builds the print actions for a data set of marked documents: one prints the current row, the
 * other the whole data set. Each action gets a consumer built with either a row or the data set,
 * the other slot being null. The consumer fills the ApReport before printing. The data-set hook
 * passes the marker id and the data set's ordering. The row hook passes only the row's first mark
 * id. Both hooks derive the report type id from 107 and a print type.
 */
package ru.dorrara.fxpdoc.trmlist;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fxpdoc.kostrep.AbstractActionPrintConsumer;
import ru.dorrara.fxpdoc.kostrep.AbstractActionPrintDoc;
import ru.dorrara.fxpdoc.kostrep.IDistinctMarkedPrintType;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;

public class ActionPrintTrmDoc extends AbstractActionPrintDoc<IDistinctMarkedPrintType> {

    public ActionPrintTrmDoc(XXIDataSet<? extends IDistinctMarkedPrintType> ds) {
        super(ds, PrintTypeEnum.TYPE_AP);
    }

    @Override
    protected IAction getActionPrintDoc(AbstractBaseController<?> abc, long copycnt) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc);
        // The row is read when the action is built, so the consumer keeps that row object.
        act.setActionConsumer(new ActionPrintTrmDocConsumer(ds.getCurrentRow()));
        return act;
    }

    @Override
    protected IAction getActionPrintAllDoc(AbstractBaseController<?> abc) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc);
        act.setActionConsumer(new ActionPrintTrmDocConsumer(ds));
        return act;
    }

    private static class ActionPrintTrmDocConsumer extends AbstractActionPrintConsumer {

        public ActionPrintTrmDocConsumer(IDistinctMarkedPrintType row) {
            // Row-only consumer: the data set slot is null, so only row-based hooks can use it.
            super(null, row);
        }

        public ActionPrintTrmDocConsumer(XXIDataSet<? extends IDistinctMarkedPrintType> ds) {
            super(ds, null);
        }

        @Override
        public void preActionDataSet(ApReport rep) {
            // The print type is derived from the whole data set, not from any single row.
            long type = KostRepUtil.getDistinctMarkedType(ds);
            
            // The first report parameter is an empty string and the second is the data set's
            // marker id.
            rep.setParam2(new Object[]{"", ds.getMarkerID()});
            rep.setSort(ds.getOrderBy());
            rep.setTypeID(ApReport.getReportTypeID(107, type));
        }

        @Override
        public void preActionRow(ApReport rep) {
            rep.setParam2(new Object[]{row.getMarkID1()});
            rep.setTypeID(ApReport.getReportTypeID(107, row.getPrintType()));
        }

    }
}
