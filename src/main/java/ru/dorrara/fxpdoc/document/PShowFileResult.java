/*
 * Records how a PShowFile form was closed together with a copy of its parameter fields. The copy
 * is taken once from the controller's data object.
 */
package ru.dorrara.fxpdoc.document;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;

//Результат работы PShowFile
public class PShowFileResult extends PShowFileBase
{
	private final AbstractBaseController.FormReturnEnum FormReturn;

	public PShowFileResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PShowFile> ctrl)
	{
		this.FormReturn = ok;
		// Copies the base fields at construction. Reassigning fields on the form's PShowFile
		// afterwards does not change this result.
		this.initFrom(ctrl.getDataObject());
	}

	@Column(name = "FormReturn")
	public AbstractBaseController.FormReturnEnum getFormReturn()
	{
		return FormReturn;
	}
}
