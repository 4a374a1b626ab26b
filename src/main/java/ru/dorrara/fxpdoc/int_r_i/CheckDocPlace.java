/*
 * Picks where a document's register entry is placed and passes that place to the acceptor.
 * Card-reserve types, incoming types and types 3, 14, 15 and 21 get a fixed place at once. Any
 * other type starts a relay of workers that share the PlaceDoc2 and checkPlaceDoc2 fields: the
 * register-sequence lookup, the account status check, two card checks, then a final runner that
 * delivers PlaceDoc2. Each worker calls a PL/SQL procedure off the FX thread and handles the
 * result back on it. From that result it either continues, records a new place, asks the user to
 * choose, or stops the relay with an error.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

// Подпрограмма проверки и управления размещением дублированного
// реестра. 

public class CheckDocPlace extends RelayRunner<EditPlatController> {

  // ВЫЗЫВАТЬ В FX-ПОТОКЕ
  private final Consumer<RegisterPlaceEnum> acceptor;

  /**
   * Place the relay workers agree on so far; it is set to TRN before the relay starts, and
   * CheckDocPlaceWorker.runNext(place) overwrites it, so whatever it holds when the last runner
   * runs goes to the acceptor.
   */
  protected RegisterPlaceEnum PlaceDoc2;

  /**
   * Cleared once the procedure returns a non-empty sequence; the three later checks then skip
   * their work and keep that place.
   */
  protected boolean checkPlaceDoc2 = true;

  public CheckDocPlace(Consumer<RegisterPlaceEnum> acceptor) {
    this.acceptor = acceptor;
  }

  /**
   * The acceptor is called before the outer relay continues, so later runners already see the
   * chosen place.
   */
  protected void runNext(RegisterPlaceEnum place) {
    acceptor.accept(place);
    runNext();
  }

  public void run() {
    PPlatEntity eo = getController().getEntityObject();
    Long top = eo.getTYPE();

    // Branch order matters: a type passing both the card-reserve and incoming tests gets FILE2.
    // For example, type 14 that is neither goes straight to FILE1 with no database call.
    if (TopProperty.isCardReserv(top)) {
      // Операции с картами
      runNext(RegisterPlaceEnum.FILE2);
    } else if (TopProperty.isIncoming(top)) {
      // Поступления 
      runNext(RegisterPlaceEnum.TRN);
    } else if (U.inIntValue(top, 3, 14, 15, 21)) {
      runNext(RegisterPlaceEnum.FILE1);
    } else {
      // Default when no worker changes the place: with an empty sequence and all checks passing,
      // TRN is delivered.
      PlaceDoc2 = RegisterPlaceEnum.TRN;
      // The sequence lookup runs first so that a fixed sequence disables the checks after it; the
      // checks only act while the place is still TRN.
      start(getController(), new GetRegisterSequence(), new AccountStatus(), new CheckPresOnCard01(),
          new CheckPresOnCard(), new RelayRunner<EditPlatController>() {
            // Last link of the inner relay: hands the collected place to the outer acceptor and
            // continues the outer relay.
            public void run() {
              CheckDocPlace.this.runNext(PlaceDoc2);
            }
          });
    }
  }

  /**
   * Shows a warning with TRN, file and DP buttons plus Cancel. The answer is matched by identity
   * against the ButtonType instances made here, so Cancel or any other result gives null.
   */
  public static RegisterPlaceEnum choiceTrnFile2Dp(JInvFXFormController<?> ctrl, String msg) {
    ResourceBundle rb = JInvFXFormController.getResourceBundle(CheckDocPlace.class);
    ButtonType trn = new ButtonType(rb.getString("TO_TRN"), ButtonBar.ButtonData.OK_DONE);
    ButtonType file = new ButtonType(rb.getString("TO_FILE"), ButtonBar.ButtonData.OK_DONE);
    ButtonType dp = new ButtonType(rb.getString("TO_DP"), ButtonBar.ButtonData.OK_DONE);
    ButtonType sa = Alerts.showAlert(ctrl, Alert.AlertType.WARNING, null, rb.getString("CHOICE_DOC_PLACE"), msg, null, trn, file, dp,
        ButtonType.CANCEL);
    if (sa == trn)
      return RegisterPlaceEnum.TRN;
    if (sa == file)
      return RegisterPlaceEnum.FILE2;
    if (sa == dp)
      return RegisterPlaceEnum.DP;
    return null;
  }

  /**
   * Same as choiceTrnFile2Dp without the TRN choice; returns FILE2, DP or null.
   */
  public static RegisterPlaceEnum choiceFile2Dp(JInvFXFormController<?> ctrl, String msg) {
    ResourceBundle rb = JInvFXFormController.getResourceBundle(CheckDocPlace.class);
    ButtonType file = new ButtonType(rb.getString("TO_FILE"), ButtonBar.ButtonData.OK_DONE);
    ButtonType dp = new ButtonType(rb.getString("TO_DP"), ButtonBar.ButtonData.OK_DONE);
    ButtonType sa = Alerts.showAlert(ctrl, Alert.AlertType.WARNING, null, rb.getString("CHOICE_DOC_PLACE"), msg, null, file, dp,
        ButtonType.CANCEL);
    if (sa == file)
      return RegisterPlaceEnum.FILE2;
    if (sa == dp)
      return RegisterPlaceEnum.DP;
    return null;
  }

  /**
   * Base for the relay steps. runNext(place) stores the place in the shared field instead of
   * calling the acceptor, so only the final runner delivers it.
   */
  abstract class CheckDocPlaceWorker extends RelayRunner<EditPlatController> {
    protected void runNext(RegisterPlaceEnum place) {
      PlaceDoc2 = place;
      runNext();
    }

    /**
     * A file answer is replaced by fileplace: the card01 check passes FILE1, the others FILE2. On
     * null (Cancel) nothing is called, so the relay stops here.
     */
    protected void choiceTrnFileDp(String msg, RegisterPlaceEnum fileplace) {
      RegisterPlaceEnum rp = choiceTrnFile2Dp(getController(), msg);
      if (rp == RegisterPlaceEnum.TRN || rp == RegisterPlaceEnum.DP) {
        runNext(rp);
      } else if (rp == RegisterPlaceEnum.FILE2) {
        runNext(fileplace);
      }
    }

    /**
     * Cancel returns null and stops the relay.
     */
    protected void choiceFileDp(String msg) {
      RegisterPlaceEnum rp = choiceFile2Dp(getController(), msg);
      if (rp != null)
        runNext(rp);
    }

    /**
     * Workers are not started with their own configuration, so the PL/SQL location and bundle
     * strings come from the enclosing runner.
     */
    @Override
    public URL getPlsqlUrl() {
      return CheckDocPlace.this.getPlsqlUrl();
    }

    @Override
    public String getBundleString(String key) {
      return CheckDocPlace.this.getBundleString(key);
    }
  }

  private class GetRegisterSequence extends CheckDocPlaceWorker {
    public void run() {
      PPlatEntity eo = getController().getEntityObject();
      PInternCorrespondent cli = eo.getClient();
      PExternCorrespondent corr = eo.getCorrespondent();

      final ParamMap pm = new ParamMap();
      pm.put("Top", eo.getTYPE());
      pm.put("Priority", eo.getITRNPRIORITY());
      pm.put("NalFlag", eo.getCNALFLAG());
      pm.put("DocDate", eo.getDTRNDOC());
      pm.put("PayAcc", cli != null ? cli.getAcc() : null);
      pm.put("PayCur", cli != null ? cli.getCur() : null);
      pm.put("Sum", eo.getMTRNSUM());
      pm.put("RecAcc", corr != null ? corr.getAcc() : null);

      // The procedure fills pm in place; its outputs are read on the FX thread. A SQL failure is
      // rethrown unchecked inside the parallel action, and the relay does not continue.
      JInvParallelAction act = new JInvParallelAction(event -> {
        try {
          pm.exec(getController(), getPlsqlUrl(), "IDOC_UTIL.GetRegisterSequence");
          Platform.runLater(() -> onCheckResult(pm));
        } catch (SQLExpressionException ex) {
          throw new RuntimeException(ex);
        }
      }, getController(), getBundleString("AC_NAME"));

      // The action is started from the FX thread.
      Platform.runLater(act::handle);

    }

    private void onCheckResult(final ParamMap pm) {
      String em = pm.getString("ErrorMessage");
      // A reported error stops the relay after the alert.
      if (em != null) {
        Alerts.error(getController(), null, getBundleString("AC_ERROR"), em);
        return;
      }

      String sequence = pm.getString("Sequence");
      // An empty sequence leaves the place as TRN and lets the checks run.
      if (S.isNullOrEmpty(sequence))
        runNext();
      else {
        // The first character is dropped and the rest must equal an enum constant name; for
        // example "xFILE1" yields FILE1. Any other text makes valueOf throw
        // IllegalArgumentException.
        checkPlaceDoc2 = false;
        runNext(RegisterPlaceEnum.valueOf(sequence.substring(1)));
      }
    }
  }

  private class CheckPresOnCard01 extends CheckDocPlaceWorker {
    public void run() {
      // Runs only while no sequence was fixed and the place is still TRN.
      if (checkPlaceDoc2 && PlaceDoc2 == RegisterPlaceEnum.TRN)
        runCheck();
      else
        runNext();
    }

    public void runCheck() {
      PPlatEntity eo = getController().getEntityObject();
      PInternCorrespondent cli = eo.getClient();
      PExternCorrespondent corr = eo.getCorrespondent();

      final ParamMap pm = new ParamMap();
      pm.put("WARN_CARD01_ALWAYS", getController().options.getWarnCard01Always());
      pm.put("Priority", eo.getITRNPRIORITY());
      pm.put("NalFlag", eo.getCNALFLAG());
      pm.put("DocDate", eo.getDTRNDOC());
      pm.put("ValDate", eo.getDTRNVAL());
      pm.put("RegDate", eo.getDTRNCREATE());
      pm.put("PayAcc", cli != null ? cli.getAcc() : null);
      pm.put("PayCur", cli != null ? cli.getCur() : null);
      pm.put("Sum", eo.getMTRNSUM());
      pm.put("RecAcc", corr != null ? corr.getAcc() : null);

      JInvParallelAction act = new JInvParallelAction(event -> {
        try {
          pm.exec(getController(), getPlsqlUrl(), "CARD.Check_Pres_On_Card01");
          Platform.runLater(() -> onCheckResult(pm));
        } catch (SQLExpressionException ex) {
          throw new RuntimeException(ex);
        }
      }, getController(), getBundleString("CARD.Check_Pres_On_Card01"));

      Platform.runLater(act::handle);
    }

    private void onCheckResult(final ParamMap pm) {
      // ok = 0 means the check passed and TRN stays; otherwise the user chooses, and a file answer
      // maps to FILE1.
      if (pm.getIntValue("ok") == 0)
        runNext();
      else
        choiceTrnFileDp(pm.getString("ErrorMessage"), RegisterPlaceEnum.FILE1);
    }
  }

  private class CheckPresOnCard extends CheckDocPlaceWorker {
    public void run() {
      if (checkPlaceDoc2 && PlaceDoc2 == RegisterPlaceEnum.TRN)
        runCheck();
      else
        runNext();
    }

    public void runCheck() {
      PPlatEntity eo = getController().getEntityObject();
      PInternCorrespondent cli = eo.getClient();

      final ParamMap pm = new ParamMap();
      pm.put("PayAcc", cli != null ? cli.getAcc() : null);
      pm.put("PayCur", cli != null ? cli.getCur() : null);

      JInvParallelAction act = new JInvParallelAction(event -> {
        try {
          pm.exec(getController(), getPlsqlUrl(), "CARD.Check_Pres_On_Card");
          Platform.runLater(() -> onCheckResult(pm));
        } catch (SQLExpressionException ex) {
          throw new RuntimeException(ex);
        }
      }, getController(), getBundleString("CARD.Check_Pres_On_Card"));

      Platform.runLater(act::handle);
    }

    private void onCheckResult(final ParamMap pm) {
      // As in the card01 check, except that a file answer maps to FILE2.
      if (pm.getIntValue("ok") == 0)
        runNext();
      else
        choiceTrnFileDp(pm.getString("ErrorMessage"), RegisterPlaceEnum.FILE2);
    }
  }

  private class AccountStatus extends CheckDocPlaceWorker {
    private static final String ACC_OPEN = "ACC_OPEN";
    private static final String ACC_PARTLY_BLOCKED = "ACC_PARTLY_BLOCKED";
    private static final String ACC_BLOCKED = "ACC_BLOCKED";
    private static final String ACC_ARRESTED = "ACC_ARRESTED";
    private static final String ACC_CLOSED = "ACC_CLOSED";

    public void run() {
      if (checkPlaceDoc2 && PlaceDoc2 == RegisterPlaceEnum.TRN)
        runCheck();
      else
        runNext();
    }

    public void runCheck() {
      PPlatEntity eo = getController().getEntityObject();
      Long top = eo.getTYPE();

      // Same type tests as the outer run; they set the place without a database call.
      if (TopProperty.isCardReserv(top))
        runNext(RegisterPlaceEnum.FILE2);
      else if (U.inIntValue(top, 3, 14, 15, 21))
        runNext(RegisterPlaceEnum.FILE1);
      else {
        ParamMap pm = new ParamMap();
        pm.put("Priority", eo.getITRNPRIORITY());
        pm.put("NalFlag", eo.getCNALFLAG());
        pm.put("DateDoc", eo.getDTRNDOC());
        pm.putPojo(eo.getClient());

        pm.execParallel(getController(), getPlsqlUrl(), "IDOC_UTIL.Check_Account", this::onCheckResult);
      }
    }

    private void onCheckResult(ParamMap pm) {
      String state = pm.getString("State");
      // OPEN keeps TRN. PARTLY_BLOCKED allows TRN, FILE2 or DP. BLOCKED, ARRESTED or CLOSED allow
      // only file or DP. Any other state, null included, shows an error and stops the relay.
      if (ACC_OPEN.equals(state))
        runNext(RegisterPlaceEnum.TRN);
      else {
        String msg = pm.getString("Message");
        if (ACC_PARTLY_BLOCKED.equals(state))
          choiceTrnFileDp(msg, RegisterPlaceEnum.FILE2);
        else if (S.in(state, ACC_BLOCKED, ACC_ARRESTED, ACC_CLOSED))
          choiceFileDp(msg);
        else
          Alerts.error(getController(), null, getBundleString("REGISTER_IMPOSSIBLY"), msg);
      }
    }
  }
}
