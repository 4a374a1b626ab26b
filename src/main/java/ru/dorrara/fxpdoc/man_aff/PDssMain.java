/*
 * Starts the application and opens the ViewDssController form. main hands off to launch, and the
 * base class then calls showMainWindow. showMainWindow reuses the static showViewDss entry with
 * the primary view context, no task context and an empty property map. Because showViewDss is
 * marked @StartMethod, callers with their own contexts can open the same form.
 */
package ru.dorrara.fxpdoc.man_aff;

import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PDssMain extends BaseApp {

  @Override
  protected void showMainWindow() {
    showViewDss(getPrimaryViewContext(), null, Collections.emptyMap());
  }

  @Override
  public String getAppID() {
    return "XXI.PDSS";
  }

  public static void main(String[] args) {
    launch(args);
  }

  @StartMethod(description = "Квитовка исходящих платежей (ручная)")
  public static void showViewDss(ViewContext vc, TaskContext tc, Map<String, Object> map) {
    new FXFormLauncher(tc, vc, ViewDssController.class)
      .initProperties(map)
      .show();
  }

}
