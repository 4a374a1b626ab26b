/*
 * Master-detail browser for account lists used when forwarding balances. init builds two SQL
 * datasets and links the details to the current list row by ID. It binds both to tables, text
 * fields and the department panel and wires refresh and create/edit actions on one shared toolbar.
 * The balance column fills missing values on demand through the Calc_AccMargin database
 * expression. That call uses the header's creation date when this form is opened from
 * EditSendRestController. The type column turns D/C codes into localized labels.
 */
package ru.dorrara.fxpdoc.sendrest;

import java.time.LocalDate;
import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.util.JInvTableActionHelper;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataLinkBuilder;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fxpdoc.control.ViewDeptInfoController;

public class ViewDnvSrListController extends JInvFXBrowserController
{
  @FXML
  private JInvToolBar toolBar;
  @FXML
  private JInvTable<PDnvSrList> DNV_SR_LIST;
  @FXML
  private JInvTable<PDnvSrListDetails> DNV_SR_LIST_DETAILS;
  @FXML
  private JInvTableColumn<PDnvSrListDetails, Object> REST;
  @FXML
  private JInvTableColumn<PDnvSrListDetails, Object> REST_TYPE;
  @FXML
  private JInvTextField CRECINN;
  @FXML
  private JInvTextField CRECKPP;
  @FXML
  private JInvTextField CRECNAME;
  @FXML
  private JInvTextField CDOCPURP;
  @FXML
  private ViewDeptInfoController deptInfoController;

  /**
   * The master dataset is kept as a field because the detail-creation supplier reads its current
   * row long after init has finished.
   */
  private SQLDataSet<PDnvSrList> dsDNV_SR_LIST;
  private SQLDataSet<PDnvSrListDetails> dsDNV_SR_LIST_DETAILS;

  private void initDataSet()
  {
    dsDNV_SR_LIST = new SQLDataSet<PDnvSrList>(getTaskContext(), PDnvSrList.class);
    dsDNV_SR_LIST.setOrderBy("ID");

    dsDNV_SR_LIST_DETAILS = new SQLDataSet<PDnvSrListDetails>(getTaskContext(), PDnvSrListDetails.class);
    dsDNV_SR_LIST_DETAILS.setOrderBy("CSENDACC");

    // The details dataset is tied to the master, matching its ID column to the master row's getID,
    // so detail rows follow the selected list.
    DataLinkBuilder.linkDataSet(dsDNV_SR_LIST, dsDNV_SR_LIST_DETAILS, PDnvSrList::getID, "ID");
  }

  private void initToolBar()
  {
    toolBar.setStandartActions(new ActionFactory.ActionTypeEnum[] { ActionFactory.ActionTypeEnum.CREATE, ActionFactory.ActionTypeEnum.CREATE_BY, ActionFactory.ActionTypeEnum.VIEW, ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE });
  }

  @Override
  protected void init() throws Exception
  {
    setName("SENDREST_CONFIG");
    setTitle(getBundleString("TITLE"));

    // Both datasets must exist before the DSFXAdapter.bind calls below use them.
    initDataSet();
    
    // Заголовок письма перерассылки
    DSFXAdapter<PDnvSrList> dsfx = DSFXAdapter.bind(dsDNV_SR_LIST, DNV_SR_LIST);
    // The filter is keyed by the form name, so setName above must run first.
    dsfx.setEnableFilter(true, getName(), "DNV_SR_LIST");

    DNV_SR_LIST.setToolBar(toolBar);
    DNV_SR_LIST.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh(DNV_SR_LIST));
    JInvTableActionHelper.create(DNV_SR_LIST, EditDnvSrListController.class);

    
    // Детали перерассылки для выбранного списка
    DSFXAdapter<PDnvSrListDetails> dsfxDetails = DSFXAdapter.bind(dsDNV_SR_LIST_DETAILS, DNV_SR_LIST_DETAILS);
    // These text fields show the current detail row's recipient and purpose values.
    dsfxDetails.bindControl(new Object[] { CRECINN, CRECKPP, CRECNAME, CDOCPURP });

    deptInfoController.init(dsfxDetails, null);
    
    DNV_SR_LIST_DETAILS.setToolBar(toolBar);
    DNV_SR_LIST_DETAILS.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh(DNV_SR_LIST_DETAILS));
    // New details are created for the selected list only: with no current list row, the supplier
    // returns null, and otherwise the new row carries that list's ID.
    JInvTableActionHelper.create(DNV_SR_LIST_DETAILS, EditDnvSrListDetailsController.class, () -> {
      PDnvSrList cr = dsDNV_SR_LIST.getCurrentRow();
      if (cr == null)
      {
        return null;
      }

      PDnvSrListDetails p = new PDnvSrListDetails();
      p.setID(cr.getID());
      return p;
    });

    initToolBar();
    
    REST.setCellRenderer(new RestCellRenderer());
    REST_TYPE.setCellRenderer(new RestTypeCellRenderer());
    
    // Only the list table is queried here, and the details come through the dataset link.
    doRefresh(DNV_SR_LIST);
  }

  /**
   * Re-runs the table's query, then queues the focus request on the FX thread so it runs after the
   * current event has finished.
   */
  private void doRefresh(JInvTable<?> tab)
  {
    tab.executeQuery();
    Platform.runLater(tab::requestFocus);
  }

  /**
   * Shows a detail row's balance, computing it only when needed and storing it on the row for
   * later renders.
   */
  private class RestCellRenderer implements BiConsumer<JInvTableCell<PDnvSrListDetails, Object>, Object>
  {
    @Override
    public void accept(JInvTableCell<PDnvSrListDetails, Object> cell, Object val)
    {
      // Empty cells past the last data row have no item and are left untouched.
      PDnvSrListDetails row = (PDnvSrListDetails) cell.getTableRow().getItem();
      if (row == null)
      {
        return;
      }

      // A database call is made only when the cell has no value and the row is a pure account.
      // Other rows just show whatever balance they already hold.
      if (val == null && row.isPureAccount())
      {
        calcCell(row);
      }

      if (row.getRest() != null)
      {
        // Only the magnitude is shown, so -1500 and 1500 look the same. The debit/credit side
        // appears in the REST_TYPE column.
        cell.setText(MoneyStringConverter.convertToString(row.getRest().abs()));
      }
      else
      {
        cell.setText("");
      }
    }

    private void calcCell(PDnvSrListDetails row)
    {
      // The whole detail row goes in under DNV_SR_LIST_DETAILS together with the creation date,
      // which may be null.
      ParamMap pm = new ParamMap();
      pm.putPojo(row, "DNV_SR_LIST_DETAILS");
      pm.put("D_CREATE", getDCreate());

      try
      {
        // If the expression fails, the exception is handled here and the code still goes on to
        // read Rest from the map.
        pm.exec(ViewDnvSrListController.this, "IDOC_SR.Calc_AccMargin");
      }
      catch(SQLExpressionException ex)
      {
        handleException(ex);
      }

      row.setRest(pm.getBigDecimal("Rest"));
    }

    /**
     * Returns the header's creation date when the parent form is EditSendRestController and null
     * otherwise, for example when the browser is opened on its own.
     */
    private LocalDate getDCreate()
    {
      AbstractBaseController<?> pc = getParentController();
      if (pc instanceof EditSendRestController)
      {
        return ((PSendRest)((EditSendRestController)pc).getDataObject()).getDCreate();
      }

      return null;
    }

  }

  /**
   * Maps D to the debit label and C to the credit label. A null value returns at once, and any
   * other code leaves the cell text as it is.
   */
  private class RestTypeCellRenderer implements BiConsumer<JInvTableCell<PDnvSrListDetails, Object>, Object>
  {
    @Override
    public void accept(JInvTableCell<PDnvSrListDetails, Object> cell, Object val)
    {
      if (val == null)
      {
        return;
      }

      if ("D".equals(val))
      {
        cell.setText(getBundleString("REST_DEB"));
      }
      else if ("C".equals(val))
      {
        cell.setText(getBundleString("REST_CRE"));
      }
    }
  }

}
