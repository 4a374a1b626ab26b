/*
 * A relay step that screens a string from the supplier with PDocUtl.checkExtremist and continues
 * the chain unless a match is found and the user does not confirm it in
 * EditCheckExtremistController. A null supplier or an empty string skips the check.
 */
package ru.dorrara.fxpdoc.ido;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javafx.application.Platform;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fxpdoc.control.EditCheckExtremistController;
import ru.dorrara.fxpdoc.util.ExtremistBaseEnum;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.S;

/**
 * RelayRunner для проверки документа на экстремист
 * @param <T> -- контроллер
 */
public class CheckExtremistRelayRunner<T extends JInvFXFormController<?>> extends RelayRunner<T> {

    private final Supplier<String> supp;

    public CheckExtremistRelayRunner(Supplier<String> supp) {
        this.supp = supp;
    }

    @Override
    public void run() {
    	if (supp == null)
    		runNext();
    	else {
    		String str = supp.get();
    		if (S.isNullOrEmpty(str))
    			runNext();
    		else {
    			final JInvParallelAction act = new JInvParallelAction (event -> {
    				// The check runs in the parallel action's body; its map goes back to the FX
    				// thread with runLater because checkResult may open a dialog.
    				Map<ExtremistBaseEnum, Boolean> ch = PDocUtl.checkExtremist(getController().getTaskContext(), str);
    				Platform.runLater(() -> checkResult(ch));
    			}, getController(), getBundleString("CHECK", str));
    			Platform.runLater(act::handle);
    		}
    	}
    }

    private void checkResult(Map<ExtremistBaseEnum, Boolean> ch)
    {
    	boolean found = false;
    	for (Boolean fb : ch.values()) {
    		// A null entry counts as no match; the first TRUE is enough.
    		if (fb != null && fb) {
    			found = true;
    			
				break;
    		}
    	}
    	
    	if (found) {
    		Map<String, Object> param = new HashMap<>();
    		// The supplier is called a second time here rather than reusing the string that was
    		// checked.
    		param.put(EditCheckExtremistController.PROPERTY_CHECK_STRING, supp.get());
    		param.put(EditCheckExtremistController.PROPERTY_CHECK_MAP, ch);
    		new FXFormLauncher(getController(), EditCheckExtremistController.class).initProperties(param).dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT).callback((ok, ctrl) -> {
    			// Only RET_OK continues; any other return stops the chain.
    			if (ok == AbstractBaseController.FormReturnEnum.RET_OK)
    				runNext();
    		}).doModal();
    	}
    	else
    		runNext();
    }
}
