/*
 * Form for PFokCheck that embeds an ExternCorrespondent sub-form. init loads that sub-form, puts
 * its root first in rootRegion, sets its title and maps its fields to the CFOKMFO8, CFOKACC,
 * CFOKINN and CFOKKPP properties. afterInit then puts focus on the MFO field when MFO8 is empty,
 * and on the account field otherwise.
 */
package ru.dorrara.fxpdoc.fog;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.control.ExternCorrespondent;
import ru.dorrara.utils.S;

public class EditFokCheckController extends JInvFXFormController<PFokCheck> {

	@FXML private ExternCorrespondent recipController;
	@FXML private VBox rootRegion;
	

	@Override
	protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));

        // The field is replaced by the loaded controller, and its root goes in at index 0, above
        // the existing children of rootRegion.
        recipController = ControllerUtil.load(ExternCorrespondent.class, loader -> rootRegion.getChildren().add(0, loader.getRoot()));
        recipController.setTitle(getBundleString("EDIT.PROPERTIES"));
        recipController.init(this, null, "CFOKMFO8", null, null, null, null, "CFOKACC", null, "CFOKINN", "CFOKKPP");
	}

	
    @Override
    protected void afterInit() throws AppException {
    	// Platform.runLater sets focus after the current UI work is done, once the embedded
    	// controls are in the scene.
    	if(S.isNullOrEmpty(getDataObject().getCFOKMFO8()))
    		Platform.runLater(recipController.MFO::requestFocus);
    	else 
    		Platform.runLater(recipController.ACC::requestFocus);
    }
    

}
