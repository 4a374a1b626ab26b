/*
 * Edit form for PFogRoskazna: after the standard init, the CUTRA and CTRSA account fields get a
 * key-check decorator that uses the text property of CCBRBIC.
 */
package ru.dorrara.fxpdoc.fog;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTextField;

public class EditFogRoskaznaController extends JInvFXFormController<PFogRoskazna> {

	@FXML JInvTextFieldAccountNum CTRSA;
	@FXML JInvTextFieldAccountNum CUTRA;
	@FXML JInvTextFieldAccountNum CACCOUNT;
	@FXML JInvTextField CBIC;
	@FXML JInvTextField CCBRBIC;

	
	@Override
	protected void init() throws Exception {
		super.init();
		CUTRA.createKeyCheckDecorator(CCBRBIC.textProperty()); 
		CTRSA.createKeyCheckDecorator(CCBRBIC.textProperty()); 
	}

	
}
