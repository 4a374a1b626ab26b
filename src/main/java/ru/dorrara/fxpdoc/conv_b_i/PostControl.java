/*
 * Runs the post-control check on the edited conversion entity in a background action. It then
 * reports the outcome on the JavaFX thread and hands control to the next runner in the relay. The
 * next runner starts only after the alert has been shown.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import javafx.application.Platform;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.utils.S;

public class PostControl extends RelayRunner<EditConvController> {
    @Override
    public void run() {
        JInvParallelAction act = new JInvParallelAction(e -> {
            try {
                PConvPostControlResult res = ConvHelper.postControlEntity(getController().getTaskContext(), getController().getEntityObject());
                // Alerts touch UI controls, so the result is passed to the FX thread instead of
                // being handled here.
                Platform.runLater(() -> doPostControlResult(res));
            } catch (Exception ex) {
                // On an exception doPostControlResult never runs, so runNext is skipped and the
                // relay chain stops at this step.
                getController().handleException(ex);
            }
        }, getController());
        act.handle();
    }

    private void doPostControlResult(PConvPostControlResult res) {
        if (res.isSuccess()) {
            String msg = res.getMessage();
            // An empty server message on success falls back to the bundle's default success text.
            if (S.isNullOrEmpty(msg))
                msg = getBundleString("POST_CONTROL_SUCCESS");
            Alerts.info(getController(), msg);
        } else
            Alerts.error(getController(), null, getBundleString("POST_CONTROL_ERROR"), res.getMessage());

        runNext();
    }
}
