/*
 * Edit form for a PRgn region: after the standard init, the IRGNOUR check box is made read-only in
 * every mode.
 */
package ru.dorrara.fxpdoc.fog;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;

public class EditRgnController extends JInvFXEntityController <PRgn> {

	@FXML private JInvCheckBoxString IRGNOUR;

	@Override
	protected void init() throws Exception {
		super.init();
		IRGNOUR.setReadOnly(true);
	}

	

}
