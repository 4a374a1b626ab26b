/*
 * Edit form for a PFok row: the account field gets a key check against the row's MFO8, and the
 * disable-flag combo offers the keys of the cfokdisable bundle, shown through its converter.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.JInvComboBox;

public class EditFokController extends JInvFXEntityController<PFok> {
	
	

	@FXML JInvTextFieldAccountNum CFOKACC;
	@FXML JInvComboBox<String, String> CFOKDISABLE;
	
	@Override
	protected void init() throws Exception {
		
		// The property holds the MFO8 value at init time and is not bound, so later changes to the
		// data object do not reach the check.
		StringProperty mfo8 = new SimpleStringProperty(getDataObject().getCFOKMFO8());
		CFOKACC.createKeyCheckDecorator(mfo8);
		
		BundleStringConverter fd = new BundleStringConverter(ResourceBundle.getBundle("ru/dorrara/fxpdoc/fog/res/cfokdisable"));
		CFOKDISABLE.setConverter(fd);
		CFOKDISABLE.getItems().addAll(fd.keySet());
		
	}

}
