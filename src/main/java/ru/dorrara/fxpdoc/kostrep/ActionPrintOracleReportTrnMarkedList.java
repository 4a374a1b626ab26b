/*
 * Builds a print action over a data set of marked rows. Before it runs, it commits the data set's
 * connection, or stops when nothing is marked. It then opens a modal print settings form seeded
 * with the marker ID and the sort order. When the form closes, the post callback, if set, receives
 * the data set.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.sql.SQLException;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fxpdoc.operlist.EditSetPrintController;
import ru.dorrara.fxpdoc.operlist.PSetPrint;

public class ActionPrintOracleReportTrnMarkedList
   extends ActionBiComp<XXIDataSet<? extends IID2Markable>, XXIDataSet<? extends IID2Markable>>
   {
   public ActionPrintOracleReportTrnMarkedList(XXIDataSet<? extends IID2Markable> ds)
      {
      super(ActionFactory.ActionTypeEnum.PRINT, ds, false);

      super.setTitle(KostRepUtil.BundleStringEnum.TOOLTIP_REPORT_PRINTLIST.getString());
      super.setActionPreCallback((XXIDataSet<? extends IID2Markable> d) -> preCallBack(d));
      super.setDefaultHandler((Event t) -> defaultHandler(t));
      }

   /**
    * Either commits or throws StopExecuteActionBiCompException; it never returns without doing one
    * of the two.
    */
   private void preCallBack(XXIDataSet<? extends IID2Markable> d)
      {
      // With no marked rows the action stops with the no-marked-docs message. A SQLException on
      // commit is wrapped in the same exception type, so both failures surface the same way.
      if (d.hasMarkedRows())
         {
         try
            {
            d.getTaskContext().getConnection().commit(); // фиксируем транзакцию перед печатью
         } catch (SQLException ex)
            {
            throw new StopExecuteActionBiCompException(ex);
            }
         }
      else
         {
         throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_MARKED_DOCS.getString());
         }
      }

   private void defaultHandler(Event t)
      {
      // The settings object gets only the marker ID and the data set's order, so the form works on
      // the marked set rather than on the current row.
      PSetPrint p = new PSetPrint();
      p.setMarkerId(getActionObject().getMarkerID());
      p.setDefaultOrderBy(getActionObject().getOrderBy());

      new FXFormLauncher<>(tc, vc, EditSetPrintController.class)
              .dataObject(p)
              .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
              .callback(this::postEditSetPrintController)
              .modal(true)
              .show();
      }

   private void postEditSetPrintController(AbstractBaseController.FormReturnEnum ok, AbstractBaseController<PSetPrint> ctrl)
      {
      // The form result and the controller are ignored: clbPost runs whichever way the form was
      // closed, but only when it is set.
      if (clbPost != null) clbPost.accept(getActionObject());
      }

   }
