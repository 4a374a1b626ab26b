/*
 * Close form for a bank (PFog): it sets the title from the bundle and attaches a PFogLov lookup to
 * the successor field.
 */
package ru.dorrara.fxpdoc.fog;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.JInvTextField;

public class BicCloseController extends JInvFXEntityController<PFog> {

	@FXML
	JInvTextField CFOGINHERITOR;

	@Override
	protected void init() throws Exception {
		super.init();
		setTitle(this.bundle.getString("EDIT.CLOSE"));
		PFogLov lov = new PFogLov(getTaskContext());
		CFOGINHERITOR.setLOV(lov, true);
	}

	@Override
	protected boolean onOK() {
		// OK closes the form without any further check. EditFogController then reads DFOGDEL_DATE
		// and CFOGINHERITOR from this form's entity.
		return true;
	}

}
