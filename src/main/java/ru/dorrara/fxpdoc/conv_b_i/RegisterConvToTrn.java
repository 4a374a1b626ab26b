/*
 * Registers the edited conversion as a transaction, or updates it when the form is in the EDIT
 * stage. The database call runs in a background action, and the result is handled on the JavaFX
 * thread. On success it may first open the comments editor, which commits or rolls back the task
 * context. The print option then decides whether to print, ask or just inform. Printing repeats
 * through CheckMorePrint until no further transaction is returned, and then the register callback
 * runs before the relay moves on. Failures show an alert and do not call runNext.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.util.function.Consumer;

import javafx.application.Platform;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrn;
import ru.dorrara.fxpdoc.edit_com.PEditCommsResult;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPrintOptionEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrnDocConsumer;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class RegisterConvToTrn extends RelayRunner<EditConvController> {
    @Override
    public void run() {
        EditConvController ctrl = getController();
        JInvParallelAction act = new JInvParallelAction(e -> {
            try {
                PConvRegisterResult res;
                // The EDIT stage means an existing record is updated. Any other stage performs a
                // new registration with the same options.
                if (ctrl.getDataObject().getStage() == RegisterStageEnum.EDIT)
                    res = ConvHelper.invokeMO$UpdConversion(ctrl.getTaskContext(), ctrl.getEntityObject(), getController().getDataObject().getRegOptions());
                else
                    res = ConvHelper.invokeMO$RegConversion(ctrl.getTaskContext(), ctrl.getEntityObject(), getController().getDataObject().getRegOptions());

                Platform.runLater(() -> doRegisterResult(res));
            } catch (Exception ex) {
                ctrl.handleException(ex);
            }
        }, ctrl);
        act.handle();
    }

    private void doRegisterResult(PConvRegisterResult res) {
        if (res.isSuccess()) {
            // When comments are required, continuing depends on the editor's result, which arrives
            // through the lambda.
            if (res.isNeedTheEditComms())
                PDocUtl.launchEditComms(getController(),
                        (rc) -> checkEditCommsAndContinue(rc, res));
            else
                checkPrintOptionAndContinue(res);
        } else {
            // Registration failed, so neither the callback nor runNext runs and the chain ends
            // here.
            Alerts.error(getController(), null, getBundleString("REGISTER_ERROR"), res.getMessage());
        }
    }

    private void checkEditCommsAndContinue(PEditCommsResult rc, PConvRegisterResult res) {
        if (rc.isSuccess()) {
            // The registration is committed only after the comments were edited successfully. A
            // failed edit rolls it back and halts the chain.
            getController().getTaskContext().commit();
            res.setMessage(rc.getMessage());
            checkPrintOptionAndContinue(res);
        } else {
            getController().getTaskContext().rollback();
            Alerts.error(getController(), rc.getMessage());
        }
    }

    private void checkPrintOptionAndContinue(PConvRegisterResult res) {
        // With no print option the message names the operation type from getTOP, and the flow
        // finishes without printing.
        if (res.getPrintOption() == null) {
            Alerts.info(getController(), null, res.getMessage(), getBundleString("NO_PRINT_OPTION", getController().getEntityObject().getTOP()));
            runSuccessResult(res);
        } else if (res.getPrintOption() == RegisterPrintOptionEnum.NEVER) {
            Alerts.info(getController(), res.getMessage());
            runSuccessResult(res);
        } else if (res.getPrintOption() == RegisterPrintOptionEnum.ASK) {
            // Answering yes prints. Answering no finishes as if nothing needed printing.
            if (Alerts.yesNo(getController(), null, getBundleString("ASK_PRINT"), res.getMessage()))
                print(res, res.getId());
            else
                runSuccessResult(res);
        } else if (res.getPrintOption() == RegisterPrintOptionEnum.ALWAYS) {
            Alerts.info(getController(), res.getMessage());
            print(res, res.getId());
        }
    }

    private void print(PConvRegisterResult res, ITrnId id) {
        // The options flag chooses between the generic print action and the report-based print for
        // the transaction number pair.
        if (getController().options.is_UseAltPrint()) {
            ActionPrint act = new ActionPrint();
            act.setActionContext(getController());
            act.setActionConsumer(new ActionPrintTrnDocConsumer(getController().getTaskContext(), id));
            act.setActionFinallyCallback(() -> checkMorePrint(res, id));
            act.handle();
        } else {
            ActionPrintOracleReportTrn act = new ActionPrintOracleReportTrn();
            act.setActionContext(getController());
            act.getActionObject().setTRN_Num(id.getNum());
            act.getActionObject().setTRN_ANum(id.getANum());
            act.getActionObject().setCopyCount(1L);
            // A print failure is reported but does not stop the loop, so checkMorePrint still
            // runs.
            act.setActionPostCallback(th -> {
                if (th != null)
                    getController().handleException(th);
                checkMorePrint(res, id);
            });
            act.handle();
        }
    }

    private void checkMorePrint(PConvRegisterResult res, ITrnId id) {
        ParamMap pm = new ParamMap();
        pm.put("id", ITrnId.toTrnId(id));
        // The check runs in parallel. A non-null num names the next transaction to print, which
        // calls print again, so the loop continues until num comes back null.
        pm.execParallel(getController(), "CheckMorePrint", map -> {
            Long num = map.getLong("num");
            if (num == null)
                runSuccessResult(res);
            else
                print(res, new PTrnId(num, map.getLong("anum")));
        });
    }

    /**
     * The register callback is optional. runNext always follows, whether or not a callback is set.
     */
    public void runSuccessResult(PRegisterResult res) {
        Consumer<PRegisterResult> clb = getController().getRegisterCallback();
        if (clb != null)
            clb.accept(res);

        runNext();
    }
}
