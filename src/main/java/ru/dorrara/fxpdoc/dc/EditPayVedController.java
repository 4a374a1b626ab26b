/*
 * Asks for confirmation before paying a statement. init loads an alert header into headerPane with
 * the PAY_QUESTION text. onOK commits the form and passes the data object's fields to the
 * long-running "DC.MarkedPaymentVedAcc" operation.
 */
package ru.dorrara.fxpdoc.dc;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;

public class EditPayVedController extends JInvFXFormController<PPayVed> {

	@FXML
	Pane headerPane;

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		AlertHeaderController alert = ControllerUtil.load(AlertHeaderController.class, headerPane);
		alert.setText(getBundleString("PAY_QUESTION"));
	}

	@Override
	protected boolean onOK() {
		getFXEntity().commit();

		ParamMap pm = new ParamMap();
		pm.putPojo(getDataObject());

		pm.execLongOps(this, "DC.MarkedPaymentVedAcc", map2 -> {
			closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
		});
		
		// The form stays open here. It closes with RET_OK only when the operation's callback runs.
		return false;
	}
}
