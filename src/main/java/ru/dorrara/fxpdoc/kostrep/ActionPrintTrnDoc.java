/*
 * Print action for a data set of markable rows. The single-document variant reads the current
 * row's ITRNTYPE through entity metadata and passes it, with the row's two mark IDs, to
 * KostRep.newActionPrintTrnDoc. The print-all variant hands the whole data set to
 * KostRep.newActionPrintAllTrnDoc.
 */
package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.meta.IEntityProperty;

public class ActionPrintTrnDoc extends AbstractActionPrintDoc<IID2Markable>
   {

   public ActionPrintTrnDoc(XXIDataSet<? extends IID2Markable> ds)
      {
      super(ds, AbstractActionPrintDoc.PrintTypeEnum.TYPE_AP);
      }

   @Override
   protected IAction getActionPrintDoc(AbstractBaseController<?> abc, long copycnt)
      {
      IID2Markable cr = ds.getCurrentRow();
      IEntityProperty<Object, ?> prop = PojoUtil.getEntityMetaData(ds.getRowClass()).getProperty("ITRNTYPE");
      // The property is looked up by name at run time; a value that is not a Long throws
      // ClassCastException here.
      Long bo1 = (Long) prop.invokeGetter(cr);
      return KostRep.newActionPrintTrnDoc(abc, bo1, cr.getMarkLongID1(), cr.getMarkLongID2());
      }

   @Override
   protected IAction getActionPrintAllDoc(AbstractBaseController<?> abc)
      {
      return KostRep.newActionPrintAllTrnDoc(abc, ds);
      }

   }
