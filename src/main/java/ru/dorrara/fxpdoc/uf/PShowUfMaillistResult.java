/*
 * Result of the mail list form: its return code plus a copy of the form's parameters taken when
 * the result is built.
 */
package ru.dorrara.fxpdoc.uf;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;

public class PShowUfMaillistResult extends PShowUfMaillistBase {

	private final AbstractBaseController.FormReturnEnum FormReturn;

	public PShowUfMaillistResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowUfMaillist> ctrl) {
		super();
		FormReturn = ok;
		// The cast needs the controller's data object to extend this base; only the base class
		// fields are copied.
		initFrom((PShowUfMaillistBase) ctrl.getDataObject());
	}

	@Column(name = "FormReturn")
	public AbstractBaseController.FormReturnEnum getFormReturn() {
		return FormReturn;
	}

}
