/*
 * Print action for a data set whose rows expose a print type, using the AP print type. The
 * single-document variant wraps the current row in an ActionPrintTrcDocConsumer, and the print-all
 * variant passes the whole data set. Each variant wraps its consumer in a new ActionPrint bound to
 * the calling form.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.IAction;

public class ActionPrintTrcDoc extends AbstractActionPrintDoc<IDistinctMarkedPrintType>
   {
   public ActionPrintTrcDoc(XXIDataSet<? extends IDistinctMarkedPrintType> ds)
      {
      super(ds, PrintTypeEnum.TYPE_AP);
      }

   @Override
   protected IAction getActionPrintDoc(AbstractBaseController<?> abc, long copycnt)
      {
      ActionPrint act = new ActionPrint();
      act.setActionContext(abc);
      // The current row is read once here, when the action is built, and handed to the consumer.
      act.setActionConsumer(new ActionPrintTrcDocConsumer(ds.getCurrentRow()));
      return act;
      }

   @Override
   protected IAction getActionPrintAllDoc(AbstractBaseController<?> abc)
      {
      ActionPrint act = new ActionPrint();
      act.setActionContext(abc);
      act.setActionConsumer(new ActionPrintTrcDocConsumer(ds));
      return act;
      }
   }
