/*
 * JavaFX entry point for forwarding account balances. main hands control to the JavaFX launcher,
 * and showMainWindow opens the send dialog in the primary view context. Two static methods marked
 * with StartMethod open the send dialog and the account-list settings browser.
 */
package ru.dorrara.fxpdoc.sendrest;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Application;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PSendRestMain extends BaseApp
{
  @Override
  protected void showMainWindow()
  {
    // No task context is passed here, and an empty mutable map supplies the form's initial
    // properties.
    showSendRest(getPrimaryViewContext(), null, new HashMap<String, Object>());
  }

  @Override
  public String getAppID()
  {
    return "XXI.PTRN";
  }

  public static void main(String[] args)
  {
    Application.launch(args);
  }
  
  @StartMethod(description = "Пересылка остатков на счетах")
  public static void showSendRest(ViewContext vc, TaskContext tc, Map<String, Object> paramMap)
  {
    // A fresh, empty header is the dialog's data object, and the form runs in VM_INS mode, so the
    // dialog always starts on a new record.
    PSendRest p=new PSendRest();

    new FXFormLauncher(tc, vc, EditSendRestController.class).dialogMode(AbstractBaseController.FormModeEnum.VM_INS).initProperties(paramMap).dataObject(p).show();
  }
  
  @StartMethod(description = "Настройка списков счетов")
  public static void viewDnvSrListRest(ViewContext vc, TaskContext tc, Map<String, Object> paramMap)
  {
    new FXFormLauncher(tc, vc, ViewDnvSrListController.class).show();
  }
}
