/*
 * Fills the Oracle Reports parameters for printing Trn documents, choosing between all marked rows
 * and the current row alone. Marked rows take priority through the marker ID. Otherwise a WHERE
 * clause selects the current transaction by its number and added number. The data set's ordering
 * is applied in both cases.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.util.function.Consumer;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrnAllParam;

/**
 * Форма печати по ТРН
 */

public class ActionPrintOracleReportAllTrnDocConsumer implements Consumer<ActionPrintOracleReportTrnAllParam> {

    private final XXIDataSet<? extends IMarkable> trn;

    public ActionPrintOracleReportAllTrnDocConsumer(XXIDataSet<? extends IMarkable> trn) {
        this.trn = trn;
    }

    @Override
    public void accept(ActionPrintOracleReportTrnAllParam t) {
        IMarkable cr = trn.getCurrentRow();

        //Нет маркированных строк и нет текущей строки
        if (cr == null && !trn.hasMarkedRows()) {
            // Reached only when there is neither a mark nor a current row; nothing is filled in.
            throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());
        }

        //Есть маркированные строки
        if (trn.hasMarkedRows()) {
            t.setMarkerId(trn.getMarkerID());
        }
        //Нет маркированных строк
        else if (cr != null) {

            // The two placeholders take the current row's first and second mark IDs, e.g. IDs 5
            // and 0 give iTrnNum=5 AND iTrnANum=0.
            t.setWhere(new SQLExpression("/**/ TRN_MF.iTrnNum=? AND TRN_MF.iTrnANum=? "));
            t.getWhere().setParameter(0, cr.getMarkID1());
            t.getWhere().setParameter(1, cr.getMarkID2());
        }

        t.setOrderBy(trn.getOrderBy());
    }

}
