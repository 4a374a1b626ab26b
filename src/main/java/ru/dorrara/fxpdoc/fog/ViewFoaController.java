/*
 * Lists PFoa rows in a browser form and lets the user create, view, edit and delete them. init
 * first configures the data set with the task context, row class and CFOAID ordering, then binds
 * it to the FOA table with filtering on, wires the toolbar actions and runs the first query. Each
 * edit action goes through doOperation, which opens a modal EditFoaController dialog. On OK,
 * doFormResult writes the dialog's object back into dsFOA, so the table shows the change without a
 * new query.
 */
package ru.dorrara.fxpdoc.fog;

import javafx.fxml.FXML;

import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

public class ViewFoaController extends JInvFXBrowserController
{
  @FXML private JInvTable<PFoa> FOA;
  @FXML private JInvToolBar toolBar;

  /* Backend dataBehaviour  objects */
  private final XXIDataSet<PFoa> dsFOA = new XXIDataSet<>();

  /* инициализация бэкенда */
  private void initDataSet() throws Exception
  {
    // The data set must be fully configured before DSFXAdapter.bind in init, so initDataSet is
    // called ahead of the bind.
    dsFOA.setTaskContext(getTaskContext());
    dsFOA.setRowClass(PFoa.class);
    dsFOA.setOrderBy("CFOAID");
  }

  @Override
  protected void init() throws Exception
  {
    setTitle(getBundleString("VIEW.TITLE"));
    initDataSet();
    /*
      Создаем бэкенд адаптер и связываем грид с кэшем данных
    */
    DSFXAdapter<PFoa> dsfx = DSFXAdapter.bind(dsFOA, FOA, null, false);
    dsfx.setEnableFilter(true);

    // Standard actions are declared on the toolbar first; only then is it attached to the table
    // and the action handlers set.
    initToolBar();
    FOA.setToolBar(toolBar);

    FOA.setAction(ActionFactory.ActionTypeEnum.CREATE, event -> doOperation(FormModeEnum.VM_INS));
    FOA.setAction(ActionFactory.ActionTypeEnum.VIEW, event -> doOperation(FormModeEnum.VM_SHOW));
    FOA.setAction(ActionFactory.ActionTypeEnum.UPDATE, event -> doOperation(FormModeEnum.VM_EDIT));
    FOA.setAction(ActionFactory.ActionTypeEnum.DELETE, event -> doOperation(FormModeEnum.VM_DEL));
    FOA.setAction(ActionFactory.ActionTypeEnum.REFRESH, event -> doRefresh());

    // Loads the rows as soon as the form opens.
    doRefresh();

  }
  
  private void doRefresh()
  {
    FOA.executeQuery();
  }

  private void initToolBar()
  {
    toolBar.setStandartActions(
        ActionFactory.ActionTypeEnum.CREATE,
        ActionFactory.ActionTypeEnum.VIEW,
        ActionFactory.ActionTypeEnum.UPDATE,
        ActionFactory.ActionTypeEnum.DELETE,
        ActionFactory.ActionTypeEnum.REFRESH
    );
  }

  private void doOperation(FormModeEnum mode)
  {
    PFoa p = null;
    // Only VM_INS builds a fresh object; the other three modes work on the current row. When the
    // current row is null, or the mode matches no case, no dialog opens.
    switch (mode)
    {
      case VM_INS:
        p = new PFoa();
        break;
      case VM_EDIT:
      case VM_SHOW:
      case VM_DEL:
        p = dsFOA.getCurrentRow();
        break;
    }

    if (p != null)
    {
      new FXFormLauncher(getTaskContext(), getViewContext(), EditFoaController.class)
          .dataObject(p)
          .dialogMode(mode)
          .initProperties(getInitProperties())
          .callback(this::doFormResult)
          .modal(true)
          .show();
    }

  }

  private void doFormResult(FormReturnEnum ok, JInvFXFormController<PFoa> dctl)
  {
    // A cancelled dialog changes nothing. VM_SHOW has no case, so viewing never alters the data
    // set.
    if (FormReturnEnum.RET_OK == ok)
    {
      switch (dctl.getFormMode())
      {
        case VM_INS:
          // The new object is placed after the current row in the cached data instead of being
          // fetched again.
          dsFOA.insertRow(dctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
          break;
        case VM_EDIT:
          dsFOA.updateCurrentRow(dctl.getDataObject());
          break;
        case VM_DEL:
          dsFOA.removeCurrentRow();
          break;
      }
    }
    // Focus returns to the table whatever the dialog result.
    FOA.requestFocus();
  }


}
