/*
 * Decides whether a payment order of type 3, 25, 15 or 22 is made with prior (pre-given)
 * acceptance, and sets the operation type to match. Types 3/25 are the interbank pair and 15/22
 * the other pair; in each pair the first means with acceptance and the second without. In show
 * mode the server is asked whether an acceptance agreement exists and the user picks the type. In
 * check mode the server validates the type and may return a replacement. Any path that does not
 * call runNext ends the chain there.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.utils.U;

/**
 * Проверка наличия договора о заранее данном акцепте и уточнение вида операции
 */
public class CheckOkAccept extends RelayRunner<EditPlatController> {
    /**
     * Chooses the branch: true asks the user through runShow, false lets the server decide through
     * runCheck.
     */
    private final boolean show;

    public CheckOkAccept(boolean show) {
        this.show = show;
    }

    public void run() {
        // Any other type passes straight on without a server call.
        if (!U.inIntValue(getController().getEntityObject().getTYPE(), 3, 25, 15, 22)) { // обрабатываем только 3, 25, 15, 22
            runNext();
        } else if (getController().getEntityObject().getTYPE().longValue() == 25L && isBankCredit()) { // исключение для типа 25 - счет банка
            runNext();
        } else if (show) {
            runShow();
        } else {
            runCheck();
        }
    }

    /**
     * Commit follows the control change so the new type reaches the form entity before the next
     * step runs.
     */
    private void replaceEditType(int bo1) {
        Controls.setValue(getController().TYPE, bo1);
        getController().getFXEntity().commit();
    }

    private boolean isInterBank() {
        return U.inIntValue(getController().getEntityObject().getTYPE(), 3, 25);
    }

    /**
     * Runs synchronously, unlike the later calls, because run needs the answer before it picks a
     * branch; a missing or different "cb" value gives false.
     */
    private boolean isBankCredit() { // счёт кредита принадлежит банку (признак "Б")
        PInternCorrespondent credit = getController().getEntityObject().getCredit();
        ParamMap pm = new ParamMap();
        pm.add("acc", credit.getAcc());
        pm.add("cur", credit.getCur());
        try {
            pm.exec(getController(), getPlsqlUrl(), "ACC_INFO.Get_AccCusBan");
        } catch (SQLExpressionException ex) {
            throw new RuntimeException(ex);
        }
        return "Б".equals(pm.getString("cb"));
    }

    private void runShow() {
        ParamMap pm = new ParamMap();
        PPlatEntity eo = getController().getEntityObject();
        // Interbank types take the payer from the debit side and send the credit account with no
        // BIC; the others use our correspondent and the external correspondent's BIC and account.
        PInternCorrespondent deb = isInterBank() ? eo.getDebet() : eo.getOurCor();
        pm.add("DateDoc", eo.getDTRNDOC());
        pm.add("AccNum", deb.getAcc());
        pm.add("RecipBic", isInterBank() ? null : eo.getExtCor().getMfo());
        pm.add("RecipAcc", isInterBank() ? eo.getCredit().getAcc() : eo.getExtCor().getAcc());
        pm.add("Sum", eo.getMTRNSUM());
        pm.add("SumCur", eo.getMTRNSUM_CUR());
        pm.add("Purp", eo.getCTRNPURP());
        pm.execParallel(getController(), getPlsqlUrl(), "IDOC_OKACCEPT.Is_AgrExist", this::runShowContinue);
    }

    private void runShowContinue(final ParamMap pm) {
        int ok = pm.getIntValue("ok"); // 0-договор не найден, 1-найден
        // No agreement for a without-acceptance type (25 or 22): Yes switches to the paired
        // with-acceptance type, so 25 becomes 3 and 22 becomes 15, and No keeps the type. Cancel
        // leaves the Optional empty and stops the chain.
        if (ok == 0 && U.inIntValue(getController().getEntityObject().getTYPE(), 25, 22)) {
            Optional<Boolean> ync = Alerts.yesNoCancel(getController(), null, getBundleString("CHANGE_BO1"), getBundleString("OKACCEPT_NOT_FOUND"));
            if(ync.isPresent()){
                if(ync.get())
                    replaceEditType(isInterBank() ? 3 : 15);
                runNext();
            }
        } else if (ok == 1) { // 1-договор найден
            ButtonType noa = new ButtonType(getBundleString("NO_ACCEPT"), ButtonBar.ButtonData.OK_DONE);
            ButtonType witha = new ButtonType(getBundleString("WITH_ACCEPT"), ButtonBar.ButtonData.OK_DONE);
            ButtonType sa = Alerts.showAlert(getController(), Alert.AlertType.WARNING, null, getBundleString("SPECIFY_BO1"),
                    new JInvLabel(getBundleString("OKACCEPT_FOUND")), pm.getString("ShortInfo"), null, noa, witha, ButtonType.CANCEL);
            if (sa == noa) {
                replaceEditType(isInterBank() ? 25 : 22);
                runNext();
            } else if (sa == witha) {
                replaceEditType(isInterBank() ? 3 : 15);
                runNext();
            }
        } else {
            // Covers ok == 0 for types 3 and 15, which already mean with acceptance.
            runNext();
        }
    }

    private void runCheck() {
        ParamMap pm = new ParamMap();
        PPlatEntity eo = getController().getEntityObject();
        PInternCorrespondent deb = isInterBank() ? eo.getDebet() : eo.getOurCor();
        // Same parameters as runShow plus the current type, which the server echoes back as
        // TypeIn.
        pm.add("TypeIn", eo.getTYPE());
        pm.add("DateDoc", eo.getDTRNDOC());
        pm.add("AccNum", deb.getAcc());
        pm.add("RecipBic", isInterBank() ? null : eo.getExtCor().getMfo());
        pm.add("RecipAcc", isInterBank() ? eo.getCredit().getAcc() : eo.getExtCor().getAcc());
        pm.add("Sum", eo.getMTRNSUM());
        pm.add("SumCur", eo.getMTRNSUM_CUR());
        pm.add("Purp", eo.getCTRNPURP());
        pm.execParallel(getController(), getPlsqlUrl(), "IDOC_OKACCEPT.Check_Bo1_For_PayReq", this::runCheckContinue);
    }

    private void runCheckContinue(final ParamMap pm) {
        int ok = pm.getIntValue("ok");
        if (ok == 0) {
            // For example, TypeIn 25 with TypeOut 3 rewrites the form type to 3; equal values
            // leave the form untouched.
            if (pm.getIntValue("TypeOut") != pm.getIntValue("TypeIn")) {
                replaceEditType(pm.getIntValue("TypeOut"));
            }
            runNext();
        } else {
            // A non-zero ok shows the server's message and does not call runNext.
            Alerts.error(getController(), pm.getString("Error"));
        }
    }
}
