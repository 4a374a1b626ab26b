/*
 * Registers the edited payment document on a background action. In EDIT stage it calls VboHelper's
 * update procedure, otherwise the make procedure, each with the controller's entity and
 * registration options. Back on the JavaFX thread, the returned print option picks one of these:
 * only show a message, ask the user, or print. Printing uses ActionPrint with a document consumer
 * or the report action, chosen by isUseAltPrint. Each of the four handled print cases reaches
 * runSuccessResult, which calls an optional callback and then runNext. A failed result only shows
 * an error.
 */
package ru.dorrara.fxpdoc.nborder;

import java.util.function.Consumer;

import javafx.application.Platform;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrn;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPrintOptionEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrnDocConsumer;

/**
 * Регистрация платежного документа.
 * Вызов процедуры NBALANCE$Make_Order или NBALANCE$Update_Order
 */
public class RegisterVboToTrn extends RelayRunner<EditVboController> {

    @Override
    public void run() {

        JInvParallelAction act = new JInvParallelAction(ev -> {
            EditVboController ctrl = getController();
            try {

                PVboRegisterResult res;
                // The data object's stage picks the procedure: EDIT updates an existing order, any
                // other stage creates one.
                if (((PVboDataObject)ctrl.getDataObject()).getStage() == RegisterStageEnum.EDIT) {

                    res = VboHelper.invokeNBALANCE$Update_Order(
                        ctrl.getTaskContext(), ctrl.getEntityObject(), ((PVboDataObject)ctrl.getDataObject()).getRegOptions()
                    );

                } else {

                    res = VboHelper.invokeNBALANCE$Make_Order(
                        ctrl.getTaskContext(), ctrl.getEntityObject(), ((PVboDataObject)ctrl.getDataObject()).getRegOptions()
                    );
                }

                // The result is processed on the JavaFX thread because every branch shows alerts
                // or starts UI actions.
                Platform.runLater( () -> doRegisterResult(res) );

            } catch (Exception ex) {
                getController().handleException(ex);
            }
        }, getController());

        act.handle();
    }

    private void doRegisterResult(PVboRegisterResult res) {
        if ( res.isSuccess() ) {

            // No print option came back, so the info alert adds the NO_PRINT_OPTION text, filled
            // with the entity's IVBOTYPE. Then the chain continues without printing.
            if (res.getPrintOption() == null){

                Alerts.info(getController(), null, res.getMessage(),
                    getBundleString("NO_PRINT_OPTION", getController().getEntityObject().getIVBOTYPE())
                );

                runSuccessResult(res);

            } else if (res.getPrintOption() == RegisterPrintOptionEnum.NEVER) {

                Alerts.info(getController(), res.getMessage());
                runSuccessResult(res);

            } else if (res.getPrintOption() == RegisterPrintOptionEnum.ASK) {

                // Yes prints, and printing ends in runSuccessResult. No skips printing and calls
                // it directly.
                if (Alerts.yesNo(getController(), null, getBundleString("ASK_PRINT"), res.getMessage()))
                    print(res);
                else
                    runSuccessResult(res);

            } else if (res.getPrintOption() == RegisterPrintOptionEnum.ALWAYS) {

                Alerts.info(getController(), res.getMessage());
                print(res);

            }
        } else {
            // A failed registration only shows the error, so neither the registration callback nor
            // runNext is called.
            Alerts.error(getController(), null, getBundleString("REGISTER_ERROR"), res.getMessage());
        }
    }

    private void print(PVboRegisterResult res) {

        // The result chooses the print path: the alternative ActionPrint with a document consumer
        // built from the result id, or the report action filled with the TRN numbers.
        if (res.isUseAltPrint()) {

            ActionPrint act = new ActionPrint();
            act.setActionContext(getController());
            act.setActionConsumer(new ActionPrintTrnDocConsumer(getController().getTaskContext(), res.getId() ));
            // Set as the action's finally callback, so the chain continues through
            // runSuccessResult once printing is done.
            act.setActionFinallyCallback(() -> runSuccessResult(res));
            act.handle();

        } else {

            ActionPrintOracleReportTrn act = new ActionPrintOracleReportTrn();
            act.setActionContext(getController());
            // The report is addressed by the registered document's Num and ANum from the result
            // id, with one copy.
            act.getActionObject().setTRN_Num(res.getId().getNum());
            act.getActionObject().setTRN_ANum(res.getId().getANum());
            act.getActionObject().setCopyCount(1L);

            // The callback receives the print failure or null. A failure is reported, but
            // runSuccessResult still runs, so a print error does not undo or stop the registration
            // flow.
            act.setActionPostCallback( th -> {
                if (th != null)
                    getController().handleException(th);
                runSuccessResult(res);
            });

            act.handle();
        }
    }

    /**
     * Passes the result to the Consumer stored under PROPERTY_CALLBACK_REGISTER, if the form was
     * opened with one. It then continues the runner chain in both cases.
     */
    public void runSuccessResult(PRegisterResult res) {
        final Consumer<PRegisterResult> clb = getController().getInitParameter(EditVboController.PROPERTY_CALLBACK_REGISTER);
        if (clb != null)
            clb.accept(res);

        runNext();
    }
}
