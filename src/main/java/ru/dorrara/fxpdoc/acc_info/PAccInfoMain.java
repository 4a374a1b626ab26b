/*
 * Opens the account information form as a modal dialog, either when run on its own through BaseApp
 * or when a launcher invokes the static showAccInfo, which is marked as a start method.
 * showAccInfo fills a PAccInfo and hands it, with the view and task contexts, to
 * ShowAccInfoController.doModal.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

import ru.dorrara.annotation.StartMethod;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

public class PAccInfoMain extends BaseApp {

  @Override
  public String getAppID() {
    return "XXI.ACC_INFO";
  }

  @Override
  protected void showMainWindow() {
    // A standalone start passes no task context and an empty, immutable map.
    showAccInfo(getPrimaryViewContext(), null, Collections.emptyMap());
  }

  @StartMethod(description = "Информация о счете")
  public static void showAccInfo(ViewContext vc, TaskContext tc, Map<String, Object> map) {
    PAccInfo p = new PAccInfo();
    ParamMap map1 = new ParamMap();
    map1.put(Parameter.ACCOUNT, "40702810900000002138");
    map1.put(Parameter.CURRENCY, "RUR");
    map1.put(Parameter.IDSMR, "1");
    map = map1;
    p.setAccount((String)map.get(Parameter.ACCOUNT.name()));
    p.setCurrency((String)map.get(Parameter.CURRENCY.name()));
    // The position date is yesterday according to LocalDate.now() in the default time zone.
    p.setPosDate(LocalDate.now().minusDays(1));
    p.setIDSmr((String)map.get(Parameter.IDSMR.name()));

    ShowAccInfoController.doModal(tc, vc, p);
  }

  public static void main(String[] args) {
    launch(args);
  }

  /**
   * Keys, by enum name, under which showAccInfo looks up the account fields.
   */
  public static enum Parameter {
    ACCOUNT, CURRENCY, POSDATE, IDSMR
  }
  
}
