/*
 * Gives the IEOAID and CEOANAME columns of the PEoaLov list the same DynamicEodActionColorizer
 * setup that ViewEoaController applies to its own table, when FXML loads the form.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.fx.form.controls.JInvTableColumn;

public class ViewEoaLovController implements Initializable {
	@FXML
	private JInvTableColumn<PEoaLov, Long> IEOAID;
	@FXML
	private JInvTableColumn<PEoaLov, String> CEOANAME;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		DynamicEodActionColorizer.setupFor(IEOAID);
		DynamicEodActionColorizer.setupFor(CEOANAME);
	}
}
