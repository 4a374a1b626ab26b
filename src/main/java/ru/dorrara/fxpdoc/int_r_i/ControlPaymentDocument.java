/*
 * Runs the server-side control of a payment document and registers the result. Types outside a
 * fixed list are rejected at once. The control call runs in a background action, and its result
 * comes back to the JavaFX thread. A failure shows an error. When the control matches several
 * transactions or file documents, a choice form filtered by the returned marker lets the user pick
 * one, which is then affirmed on the server. Every successful path ends in runSuccessResult, which
 * shows a message, calls the controller's register callback and calls runNext.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.util.function.Consumer;

import javafx.application.Platform;

import ru.dorrara.bicomp.pojo.ts.ICatNum;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fxpdoc.action.ActionShowFile;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.document.PShowFileBase;
import ru.dorrara.fxpdoc.document.PShowFileResult;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.operlist.PShowOperlistResult;
import ru.dorrara.utils.U;

/**
 * Контроль платёжного документа
 *
 * @see PlatHelper#invokeIDOC_CTRL$Control
 */
public class ControlPaymentDocument extends RelayRunner<EditPlatController> {

    /**
     * Selects rows whose RowID is marked in MRK under the marker ID bound to the placeholder; used
     * for the transaction choice list.
     */
    private static final String WHERE_TRN = "RowID IN (SELECT rMrkRowID FROM MRK WHERE iMrkMarkerID = ?)";
    /**
     * Same filter text, used for the file-document choice list.
     */
    private static final String WHERE_TRC = "RowID IN (SELECT rMrkRowID FROM MRK WHERE iMrkMarkerID = ?)";

    public void run() {
        PPlatEntity eo = getController().getEntityObject();
        // Контролируем только типы  1,2,3,4,5,11,14,15,21,22,23,25,26,24,41,42,43,44,50,53
        if (!U.inIntValue(eo.getTYPE(), 1,2,3,4,5,11,14,15,21,22,23,25,26,24,41,42,43,44,50,53)) {
            // An unsupported type shows WRONG_BO1 with the type and stops the chain.
            Alerts.error(getController(), getBundleString("WRONG_BO1", eo.getTYPE()));
            return;
        }
        // Контроль платежного документа возможно длительный - пускаем его в параллельном потоке

        JInvParallelAction act = new JInvParallelAction(ev->{
            try {
                PPlatControlResult res = PlatHelper.invokeIDOC_CTRL$Control(getController().getTaskContext(),
                        getController().getEntityObject());
                // Обработка результатов - обязательно в потоке JavaFX !!!
                Platform.runLater(()-> onControlResult(res));
            } catch (Exception ex) {
                // A control failure goes to the controller's handler and no result is processed.
                getController().handleException(ex);
            }
        }, getController());
        // The action is started from a queued JavaFX task, not run directly here.
        Platform.runLater(act::handle);
    }

    private void onControlResult(PPlatControlResult res) {
        // Order matters: an unsuccessful result wins, and the many-transactions case is checked
        // before the many-files case.
        if (!res.isSuccess()) {
            Alerts.error(getController(), res.getMessage());
        } else if (res.isManyDocsTrn()) {
            choiceTrnDoc(res);
        } else if (res.isManyDocsFile()) {
            choiceFileDoc(res);
        } else {
            runSuccessResult(res);
        }
    }

    private void choiceFileDoc(PPlatControlResult res) {
        ActionShowFile act = new ActionShowFile();
        act.setActionContext(getController());
        act.getActionObject().setState(PShowFileBase.StateEnum.VCTRL);
        act.getActionObject().setFormMode(AbstractBaseController.FormModeEnum.VM_CHOICE);
        act.getActionObject().setWhere(new SQLExpression(WHERE_TRC, res.getMarkerID()));
        act.setActionPostCallback(this::onChoiceFileDocResult);
        act.handle();
    }

    private void onChoiceFileDocResult(PShowFileResult ok) {
        // Any return other than RET_OK counts as a cancelled choice and stops the chain.
        if (ok.getFormReturn() != AbstractBaseController.FormReturnEnum.RET_OK) {
            Alerts.error(getController(), getBundleString("CHOICE_CANCEL"));
            return;
        }
        ParamMap pm = new ParamMap();
        pm.put("ID_Trc", ITrnId.toTrnId(ok.getTrcId()));
        pm.put("AffirmDate", getController().getEntityObject().getDTRNCREATE());
        pm.execParallel(getController(), getPlsqlUrl(), "IDOC_CTRL.Affirm_Group_FileDocs", this::onAffirmGroupFileDocs);
    }

    private void onAffirmGroupFileDocs(ParamMap pm) {
        // Any non-zero ok is an error; the server message is shown and the chain stops.
        if (pm.getIntValue("ok") != 0) {
            Alerts.error(getController(), pm.getString("ErrorMsg"));
            return;
        }
        RegisterPlaceEnum place = pm.get("place", RegisterPlaceEnum.class);
        // The message key is built from the returned place, e.g. place TRN gives
        // "OK_CONTROLLED_AT.TRN", and the ID sent as ID_Trc is read back from the map.
        PRegisterResult res = new PRegisterResult((ITrnId) pm.getParam("ID_Trc"), place,
                getBundleString(String.format("OK_CONTROLLED_AT.%s", place.name()))) {};
        runSuccessResult(res);
    }

    private void choiceTrnDoc(PPlatControlResult res) {
        ActionShowOperlist act = new ActionShowOperlist();
        act.setActionContext(getController());
        act.getActionObject().setFormMode(AbstractBaseController.FormModeEnum.VM_CHOICE);
        act.getActionObject().setWhere(new SQLExpression(WHERE_TRN, res.getMarkerID()));
        act.setActionPostCallback(this::onChoiceTrnDocResult);
        act.handle();
    }

    private void onChoiceTrnDocResult(PShowOperlistResult ok) {
        if (ok.getFormReturn() != AbstractBaseController.FormReturnEnum.RET_OK) {
            Alerts.error(getController(), getBundleString("CHOICE_CANCEL"));
            return;
        }
        PPlatEntity eo = getController().getEntityObject();
        ParamMap pm = new ParamMap();
        // Confirms the chosen transaction with the entity's creation date, batch number,
        // attributes and category groups converted to table form.
        pm.put("ID_Trn", ITrnId.toTrnId(ok.getTrnId()));
        pm.put("ConfirmDate", eo.getDTRNCREATE());
        pm.put("BatNum", eo.getITRNBATNUM());
        pm.put("TabTrnAttr", ITrnAttr.toTabTrnAttr(eo.getTrnAttr()));
        pm.put("TabCatNum", ICatNum.toTabCatNum(eo.getCatGrp()));
        pm.execParallel(getController(), getPlsqlUrl(), "IDOC_CTRL.Visual_Affirm_1", this::onVisualAffirm);
    }

    private void onVisualAffirm(ParamMap pm) {
        if (pm.getIntValue("ok") != 0) {
            Alerts.error(getController(), pm.getString("ErrorMsg"));
            return;
        }
        final PRegisterResult res = new PRegisterResult((ITrnId) pm.getParam("ID_Trn"), RegisterPlaceEnum.TRN,
                getBundleString("OK_CONTROLLED_AT.TRN")) {};
        runSuccessResult(res);
    }

    public void runSuccessResult(PRegisterResult res) {
        Alerts.info(getController(), res.getMessage());
        // The register callback is optional; without one only the info message is shown before
        // runNext.
        Consumer<PRegisterResult> clb = getController().getRegisterCallback();
        if (clb != null) {
            clb.accept(res);
        }
        runNext();
    }
}
