/*
 * Picks a POT portion for ViewBnkController from portions of type 'A' that match a correspondent
 * account, currency and date. showChoiceList checks the account and date parameters. When either
 * is missing it shows an error and reports failure through the callback; otherwise it sets a
 * formatted title and delegates to the base list.
 */
package ru.dorrara.fxpdoc.settleca;

import java.util.Date;
import java.util.function.BiConsumer;

import ru.dorrara.dataset.IParameters;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.utils.converter.TypeConverter;

/**
 * LOV отбора порции в POT для формы ViewBnkController.
 */
public class PotPortionNumLov extends JInvEntityLov<PPotPortionNumLov, Long> {

  public PotPortionNumLov() {
    super(PPotPortionNumLov.class);
    // The :CORACC, :CORCUR and :DATE placeholders are resolved by name from getParameters(),
    // matching the ParametersEnum names.
    setWherePredicat("cPotCorAcc = :CORACC AND cPotCur = :CORCUR AND dPotDebarkat = :DATE AND cPotPortion_Type = 'A'");
    setSkipFilterString(true);
  }

  @Override
  public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<Long>> clb) {
    IParameters param = getParameters();
    Object coracc = param.getParameter(ParametersEnum.CORACC.name());
    Object date = param.getParameter(ParametersEnum.DATE.name());
    // CORCUR is not checked, so a missing currency still reaches the title format and the query.
    if (coracc == null || date == null) {
      Alerts.error(vc, getResourceBundle().getString("NO_PARAMETERS"));
      // The callback is optional; when present it gets false, so the caller knows nothing was
      // chosen.
      if (clb != null) clb.accept(false, this);
    } else {
      setTitle(String.format(getResourceBundle().getString("LOV_TITLE"),
              coracc,
              param.getParameter(ParametersEnum.CORCUR.name()),
              TypeConverter.convert(date, Date.class)));
      super.showChoiceList(vc, filterString, clb);
    }
  }

  public enum ParametersEnum {
    CORACC, CORCUR, DATE
  }
}
