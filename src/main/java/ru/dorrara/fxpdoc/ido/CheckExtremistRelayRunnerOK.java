package ru.dorrara.fxpdoc.ido;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;

/**
 * RelayRunner с сообщением об успешной проверке документа на экстремист
 * @param <T> -- контроллер
 */
public class CheckExtremistRelayRunnerOK<T extends JInvFXFormController<?>> extends RelayRunner<T> {

    public CheckExtremistRelayRunnerOK() {
    }

    @Override
    public void run() {
    	// Shown unconditionally, so place this runner after the checks it reports on.
    	Alerts.info(getController(), getBundleString("CHECK_OK"));
    	
    	runNext();
    }
}
