/*
 * Form for changing a document's priority, its operation type (limited to top codes 1, 2 and 25)
 * and its credit-side recipient. A form validator requires at least a priority or a recipient. OK
 * commits and sends the data object to CARD.ChangeDocAttr. The returned "error" text is shown as
 * an error when ok is 0 and as info otherwise, and the form closes with RET_OK in both cases.
 */
package ru.dorrara.fxpdoc.document;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.JInvTextFieldBiComp;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.control.InternCorrespondent;
import ru.dorrara.fxpdoc.lov.PDocLov;

public class EditChangeAttrController extends JInvFXFormController<PChangeAttr> {

    @FXML
    private JInvTextFieldBiComp ITRNPRIORITY;
    @FXML
    private JInvLongField		ITRNTYPE;
    @FXML
    private JInvTextField		TOP_NAME;
    @FXML
    private Pane				recipPane;
	/**
	 * Not injected; it is built in init inside recipPane and bound to the "Recip" property.
	 */
	private InternCorrespondent	recip;

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));//$NON-NLS-1$

		JInvEntityLov<?, Long> lov = PDocLov.forTop(TOP_NAME);
		lov.setWherePredicat("iTopNum IN (1, 2, 25)");
		ITRNTYPE.setLOV(lov);
		
		ITRNPRIORITY.setLOV(PDocLov.forPriority(null));

		recip = InternCorrespondent.create(InternCorrespondent.class, recipPane);
		recip.init(this, "Recip");
		recip.setOper(InternCorrespondent.DebitCreditEnum.CREDIT);
		recip.setAllowFullAcc(true);
		
		getValidMan().addFormValidator(new FormValidator());
	}
	
    @Override
    protected boolean onOK() {
    	getFXEntity().commit();
    	
		new ParamMap()
			.putPojo(getDataObject())
			.execParallel(this, "CARD.ChangeDocAttr", pm -> {
				// Assumes the call always returns "ok"; a missing value would throw here.
				if (pm.getLong("ok").compareTo(0L) == 0) {
					Alerts.error(this, pm.getString("error"));
				} else {
					Alerts.info(this, pm.getString("error"));
				}
				
				closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
			});
		
		// false keeps the form open until the callback calls closeNow.
		return false;
    } 

	class FormValidator implements Validator<Object> {

		@Override
		public Result validate(Object value) {
			// Ignores its argument and checks the fields. An empty priority and no recipient give
			// MESSAGE.EMPTY_FORM, and null means valid.
			if (ITRNPRIORITY.getText() == null && recip.getValue() == null) {
				return new Result(null, getBundleString("MESSAGE.EMPTY_FORM"));
			}

			return null;
		}
	}
}
