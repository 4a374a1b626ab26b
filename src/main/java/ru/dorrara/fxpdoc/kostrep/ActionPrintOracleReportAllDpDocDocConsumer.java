/*
 * Fills the Oracle Reports parameters for printing all marked Docs rows. The marker ID selects the
 * rows and the data set's ordering sorts them.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.util.function.Consumer;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IIDMarkable;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportDpDocAllParam;

/**
 * Заполнение параметров печати всех маркированных документов
 *
 */
public class ActionPrintOracleReportAllDpDocDocConsumer implements Consumer<ActionPrintOracleReportDpDocAllParam> {

    private final XXIDataSet<? extends IIDMarkable> dp;

    public ActionPrintOracleReportAllDpDocDocConsumer(XXIDataSet<? extends IIDMarkable> dp) {
        this.dp = dp;
    }

    @Override
    public void accept(ActionPrintOracleReportDpDocAllParam t) {
        // With nothing marked, the print is stopped by the exception before any parameter is set.
        // Unlike the Trn variant, a current row alone is not enough.
        if (!dp.hasMarkedRows()) {
            throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());
        }
        t.setMarkerId(dp.getMarkerID());
        t.setOrderBy(dp.getOrderBy());
    }

}
