package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IIDMarkable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fxpdoc.util.KostRep;

/**
 * Кнопка "Печать документа" pop-up меню на форме доступа
 * к табличной инфе по Docs
 * Вид печатной формы - Oracle Reports
 */
public class ActionPrintOracleReportDpDocDoc extends AbstractActionPrintDoc<IIDMarkable> {

    public ActionPrintOracleReportDpDocDoc(XXIDataSet<? extends IIDMarkable> ds) {
        super(ds, PrintTypeEnum.TYPE_ORACLE_REPORT);
    }

    @Override
    protected IAction getActionPrintDoc(AbstractBaseController<?> abc, long copycnt) {
        // Throws if there is no current row; handle calls this only for the ONE choice.
        return KostRep.newActionPrintOracleReportDpDocDoc(abc, ds.getCurrentRow().getMarkLongID(), 1L);
    }

    @Override
    protected IAction getActionPrintAllDoc(AbstractBaseController<?> abc) {
        return KostRep.newActionPrintOracleReportAllDpDocDoc(abc, ds);
    }
}
