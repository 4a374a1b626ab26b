/*
 * Context menu for rows of the PVBnkV table. It adds the parent browser's account-action submenu
 * and a show-document item. That item calls ShowDebitDoc and/or ShowCreditDoc in parallel. Each
 * result callback then opens either an operation list filtered by an SQL subquery or a settlement
 * view, or shows an error with the document's unique number.
 */
package ru.dorrara.fxpdoc.settlbnk;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.SeparatorMenuItem;

import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.action.ActionShowSettleca;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.fxpdoc.settleca.PShowSettleca;
import ru.dorrara.utils.S;

public class ContextMenuVBnkVController extends AbstractJInvTableContextMenuController<PVBnkV>
{
  public ContextMenuVBnkVController(JInvTable<PVBnkV> tab)
  {
    super(tab);
  }

  @Override
  protected void initContextMenu(ContextMenu cmTable)
  {
    // The table's controller must be a ViewVBnkVController, or this cast throws a
    // ClassCastException when the menu is built.
    ViewVBnkVController.AccountActionHelper aah = ((ViewVBnkVController) getController()).getAccountActionHelper();

    cmTable.getItems().add(aah.createMenu(getHelper()));
    cmTable.getItems().add(createTableRowMenuItem("MI_SHOW_DOC", this::onShowDoc));
    cmTable.getItems().add(new SeparatorMenuItem());
  }

  /**
   * A row with both amounts set starts both requests, so it can open two windows, one per side.
   */
  private void onShowDoc(PVBnkV p)
  {
    if(p.getMDEBIT() != null)
    {
      showDebitDoc(p);
    }

    if(p.getMCREDIT() != null)
    {
      showCreditDoc(p);
    }
  }

  private void showDebitDoc(PVBnkV p)
  {
    ParamMap pm = new ParamMap();
    pm.putPojo(p, "BNK_V");

    // execParallel runs the expression away from the UI, and showDebitDocResult gets the filled
    // map afterwards.
    pm.execParallel(getController(), "ShowDebitDoc", this::showDebitDocResult);
  }

  private void showDebitDocResult(ParamMap pm)
  {
    TrnId id_trn = (TrnId) pm.getPojo(TrnId.class, "D2P");
    String un = pm.getString("UniqNum");

    // A D2P transaction number means the debit side is listed as the operations linked through D2P
    // rows with this unique number.
    if(id_trn.getNum() != null)
    {
      ActionShowOperlist act = new ActionShowOperlist();
      act.setActionContext(getController());
      SQLExpression where = new SQLExpression("(iTrnNum, iTrnANum) IN (SELECT iD2PTrnNum, iD2PTrnANum FROM D2P WHERE cD2PUniqueNum = :p1)");
      where.setParameter("p1", un);
      ((PShowOperlist) act.getActionObject()).setWhere(where);
      ((PShowOperlist) act.getActionObject()).setWhereTitle(getBundleString("OPERLIST_TITLE_AFFIRM"));
      act.handle();
    }
    else
    {
      // With no D2P transaction, the next step depends on whether a bank record ID came back and
      // on its State2.
      Long id_bnk = pm.getLong("ID_Bnk");
      String st2 = pm.getString("State2");

      if(id_bnk == null)// Дебетовая часть документа не найдена
      {
        Alerts.error(getController(), String.format(getBundleString("DEBIT_DOC_NOT_FOUND"), un));
      }
      else if("N".equals(st2))// Документ найден в извещениях
      {
        ActionShowSettleca act = new ActionShowSettleca();
        act.setActionContext(getController());
        ((PShowSettleca) act.getActionObject()).setId(id_bnk);
        ((PShowSettleca) act.getActionObject()).setWhereTitle(getBundleString("BNK_TITLE_LOAD"));
        act.handle();
      }
      else
      {
        // Any other state lists the operations tied to this bank record through DVR.
        ActionShowOperlist act = new ActionShowOperlist();
        act.setActionContext(getController());

        SQLExpression where = new SQLExpression("(iTrnNum, iTrnANum) IN (SELECT iDvrTrnNum, iDvrTrnANum FROM DVR WHERE iDvrBnkID = :p1)");
        where.setParameter("p1", id_bnk);
        ((PShowOperlist) act.getActionObject()).setWhere(where);
        ((PShowOperlist) act.getActionObject()).setWhereTitle(getBundleString("OPERLIST_TITLE_LOAD"));
        act.handle();
      }
    }
  }

  private void showCreditDoc(PVBnkV p)
  {
    ParamMap pm = new ParamMap();
    pm.putPojo(p, "BNK_V");

    pm.execParallel(getController(), "ShowCreditDoc", this::showCreditDocResult);
  }

  private void showCreditDocResult(ParamMap pm)
  {
    Long id_bnk = pm.getLong("ID_Bnk");
    String un = pm.getString("UniqNum");

    // A missing bank ID ends in an error alert whose text includes the unique number.
    if(id_bnk == null)// Кредитовая часть документа не найдена
    {
      Alerts.error(getController(), String.format(getBundleString("CREDIT_DOC_NOT_FOUND"), un));
    }
    else
    {
      String st2 = pm.getString("State2");
      String tn = pm.getString("TableName");

      // Unlike the debit side, a non-empty TableName also opens the settlement view, and only the
      // remaining case falls back to DVR-linked operations.
      if("N".equals(st2) || S.isNotNullOrEmpty(tn))// Документ найден в извещениях либо в документах
      {
        ActionShowSettleca act = new ActionShowSettleca();
        act.setActionContext(getController());
        ((PShowSettleca) act.getActionObject()).setId(id_bnk);
        ((PShowSettleca) act.getActionObject()).setWhereTitle(getBundleString("BNK_TITLE_LOAD"));
        act.handle();
      }
      else
      {
        ActionShowOperlist act = new ActionShowOperlist();
        act.setActionContext(getController());

        SQLExpression where = new SQLExpression("(iTrnNum, iTrnANum) IN (SELECT iDvrTrnNum, iDvrTrnANum FROM DVR WHERE iDvrBnkID = :p1)");
        where.setParameter("p1", id_bnk);
        ((PShowOperlist) act.getActionObject()).setWhere(where);
        ((PShowOperlist) act.getActionObject()).setWhereTitle(getBundleString("OPERLIST_TITLE_LOAD"));
        act.handle();
      }
    }
  }
}
