/*
 * Runs the server-side control check of the edited document on a background action, then shows the
 * result on the JavaFX thread and passes control to the next runner. The check is
 * VboHelper.postControlEntity with the controller's task context and entity.
 */
package ru.dorrara.fxpdoc.nborder;

import javafx.application.Platform;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.utils.S;

/**
 * Команда <b>PVBO - DocVBO - Контроль документа</b>.
 */
public class PostControl extends RelayRunner<EditVboController> {

    @Override
    public void run() {

        JInvParallelAction act = new JInvParallelAction(ev -> {
            try {

                PVboPostControlResult res = VboHelper.postControlEntity(
                    getController().getTaskContext(), getController().getEntityObject()
                );

                // Alerts are UI work, so the result is handed to the JavaFX thread instead of
                // being shown from the background action.
                Platform.runLater(() -> doPostControlResult(res));

            } catch (Exception ex) {
                // On an exception the controller reports it and doPostControlResult is not
                // reached, so runNext is not called from this path.
                getController().handleException(ex);
            }
        }, getController());

        act.handle();
    }

    private void doPostControlResult(PVboPostControlResult res) {
        if ( res.isSuccess() ) {

            String msg = res.getMessage();
            // A success with no server message falls back to the bundle's POST_CONTROL_SUCCESS
            // text.
            if (S.isNullOrEmpty( msg ))
                msg = getBundleString("POST_CONTROL_SUCCESS");
            Alerts.info(getController(), msg);

        } else {

            Alerts.error(getController(), null, getBundleString("POST_CONTROL_ERROR"), res.getMessage());
        }
        // Runs after either the info or the error alert, so the next runner starts whatever the
        // check returned.
        runNext();
    }
}
