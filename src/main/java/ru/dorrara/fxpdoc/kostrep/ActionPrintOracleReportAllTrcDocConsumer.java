/*
 * Fills the Oracle Reports parameters for printing every marked Trc row with the print type fixed
 * at construction. It works only on marked rows and stops the print otherwise.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.util.function.Consumer;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrcAllParam;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrcParam;

/**
 * Заполнение параметров печати всех маркированных документов с заданным типом печати.
 *
 */
public class ActionPrintOracleReportAllTrcDocConsumer implements Consumer<ActionPrintOracleReportTrcAllParam> {

    private final XXIDataSet<? extends IMarkable> trc;
    /**
     * Print type copied into each parameter set; ActionPrintOracleReportTrcDoc passes the type
     * chosen in its dialog.
     */
    private final ActionPrintOracleReportTrcParam.ReportEnum rep;

    public ActionPrintOracleReportAllTrcDocConsumer(XXIDataSet<? extends IMarkable> trc, ActionPrintOracleReportTrcParam.ReportEnum rep) {
        this.trc = trc;
        this.rep = rep;
    }

    @Override
    public void accept(ActionPrintOracleReportTrcAllParam t) {
        IMarkable cr = trc.getCurrentRow();
        // Only marked rows are printed here, so a current row without marks still stops the action
        // with the no-documents message.
        if (!trc.hasMarkedRows()) {
            throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());
        }

        t.setMarkerId(trc.getMarkerID());
        t.setTypePrint(rep);
        t.setOrderBy(trc.getOrderBy());
    }

}
