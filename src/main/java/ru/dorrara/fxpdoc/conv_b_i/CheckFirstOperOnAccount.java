/*
 * Checks the first operation on an account as one step of a RelayRunner chain for
 * EditConvController. run gathers the account, its currency, the registration date and the sum,
 * then calls ACCLIC_FZ.FIRST_OPER_ON_ACCOUNT in parallel. runContinue receives the reply, may show
 * a message, and then advances the chain.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvMoneyField;

/**
 * Запуск процедуры ACCLIC_FZ.FIRST_OPER_ON_ACCOUNT для проверки первой операции по счету.
 */
public class CheckFirstOperOnAccount extends RelayRunner<EditConvController> {

  private final JInvTextFieldAccountNum acc;
  private final JInvMoneyField sum;

  public CheckFirstOperOnAccount(JInvTextFieldAccountNum acc, JInvMoneyField sum) {
    this.acc = acc;
    this.sum = sum;
  }

  public void run() {

    ParamMap pm = new ParamMap();

    pm.add("acc", acc.getValue());
    // The currency comes from the form entity under the field name the account control supplies,
    // not from a control of its own.
    pm.add("cur", getController().getFXEntity().getValue(acc.getFieldNameCur()));
    pm.add("dat", Controls.getValue(getController().DATE_REG));
    pm.add("sum", Controls.getValue(sum));

    //Запускаем параллельно
    pm.execParallel(getController(), "ACCLIC_FZ.FIRST_OPER_ON_ACCOUNT", this::runContinue);

  }

  /**
   * An alert does not stop the chain, because runNext is called whether ok is zero or not.
   */
  private void runContinue(ParamMap pm) {

    // A nonzero ok, for example 1, shows the em text as an informational message only.
    if (pm.getIntValue("ok") != 0) {
      Alerts.info(getController(), pm.getString("em"));
    }

    runNext();
  }


}
