/*
 * Oracle Reports print button for Trn rows. The inherited handler calls getActionPrintDoc for the
 * current row or getActionPrintAllDoc for the marked rows, and both delegate to KostRep factory
 * methods.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fxpdoc.util.KostRep;

/**
 * Кнопка "Печать документа" pop-up меню на форме доступа
 * к табличной инфе по Trn
 * Вид печатной формы - Oracle Reports
 */

public class ActionPrintOracleReportTrnDoc extends AbstractActionPrintDoc<IID2Markable> {

    public ActionPrintOracleReportTrnDoc(XXIDataSet<? extends IID2Markable> ds) {
        super(ds, PrintTypeEnum.TYPE_ORACLE_REPORT);
    }

    @Override
    protected IAction getActionPrintDoc(AbstractBaseController<?> abc, long copycnt) {
        // With no alert node, the inherited handler reaches this only when a current row exists,
        // so getCurrentRow() is not null here. The two long mark IDs identify the transaction.
        return KostRep.newActionPrintOracleReportTrnDoc(
                abc,
                ds.getCurrentRow().getMarkLongID1(),
                ds.getCurrentRow().getMarkLongID2(),
                1,
                null);
    }

    @Override
    protected IAction getActionPrintAllDoc(AbstractBaseController<?> abc) {
        // Passes the whole data set, so the factory can print either by marker or by the current
        // row.
        return KostRep.newActionPrintOracleReportAllTrnDoc(abc, ds);
    }
}
