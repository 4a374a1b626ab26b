/*
 * Edit form for PFoa: in insert mode the identifier field becomes editable, and in edit mode focus
 * goes to the short-name field. Other modes keep what super.init sets.
 */
package ru.dorrara.fxpdoc.fog;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTextField;

public class EditFoaController extends JInvFXFormController<PFoa> {

	@FXML private JInvTextField CFOAID;
	@FXML private JInvTextField CFOASHORT_NAME;

	@Override
	protected void init() throws Exception {
		super.init();
		if(this.getFormMode() == AbstractBaseController.FormModeEnum.VM_INS) {
			CFOAID.setEditable(true);
		} else if(this.getFormMode() == AbstractBaseController.FormModeEnum.VM_EDIT ) {
			CFOASHORT_NAME.requestFocus();
		}
	}
}
