/*
 * Builds the two AP print actions that the inherited "Print document" handler runs: one for the
 * current row and one for all marked rows. Each is an ActionPrint whose consumer is an
 * ActionPrintDpDocDocConsumer.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.IAction;

/**
 * Кнопка "Печать документа" pop-up меню на форме доступа
 * к табличной инфе по Docs
 * Вид печатной формы - AP
 */
public class ActionPrintDpDocDoc extends AbstractActionPrintDoc<IDistinctMarkedPrintType> {

    public ActionPrintDpDocDoc(XXIDataSet<? extends IDistinctMarkedPrintType> ds) {
        super(ds, PrintTypeEnum.TYPE_AP);
    }

    @Override
    protected IAction getActionPrintDoc(AbstractBaseController<?> abc, long copycnt) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc);
        // Only the row is handed over, so the consumer's ds is null and its preAction takes the
        // single-row path (report parameter from the row's mark ID).
        act.setActionConsumer(new ActionPrintDpDocDocConsumer(ds.getCurrentRow()));
        return act;
    }

    @Override
    protected IAction getActionPrintAllDoc(AbstractBaseController<?> abc) {
        ActionPrint act = new ActionPrint();
        act.setActionContext(abc);
        // With the data set handed over, the consumer prints by marker, using its marker ID and
        // ordering.
        act.setActionConsumer(new ActionPrintDpDocDocConsumer(ds));
        return act;
    }
}
