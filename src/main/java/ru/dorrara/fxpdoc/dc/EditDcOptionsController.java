/*
 * Edits the payroll calculation options. init attaches bundle-based converters to the two combo
 * boxes, limits check boxes to two states and builds the radio groups by name from the content
 * pane. afterInit uses the IS_MANY_LOV and DEFICIT_MANY groups that init assigned, so it must not
 * run before init. onOK commits the form into the data object and saves it through
 * PreferencesWorker, using the full save for an administrator and the non-admin save otherwise.
 */
package ru.dorrara.fxpdoc.dc;

import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.BundleLongConverter;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioButton;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * Описатель логики формы: Параметры расчета зарплатной ведомости
 *
 */
public class EditDcOptionsController extends JInvFXFormController<PDcOptions> {

	@FXML
	private JInvComboBoxSimple<String> CALC_BY_ALL_DOC;

	@FXML
	private JInvComboBoxSimple<Long> CALC_METHOD;

	@FXML
	private JInvCheckBoxString ROUND_SUMM;

	
	/**
	 * These two groups are kept as fields because afterInit binds to them; the other groups are
	 * created in init without a reference.
	 */
	private JInvRadioGroup DEFICIT_MANY;
	private JInvRadioGroup IS_MANY_LOV;


	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));

		BundleStringConverter.setupFor(getClass(), CALC_BY_ALL_DOC.getFieldName(), CALC_BY_ALL_DOC);

		BundleLongConverter.setupFor(getClass(), CALC_METHOD.getFieldName(), CALC_METHOD);
		
		// lookupAll matches by CSS type selector, so every JInvCheckBoxString in the content pane
		// loses its indeterminate state, not only ROUND_SUMM.
		getContentPane().lookupAll("JInvCheckBoxString").forEach(n -> ((JInvCheckBoxString)n).setAllowIndeterminate(false));
		
		// This group is created only for its effect on the pane, as are the three groups after
		// DEFICIT_MANY; nothing reads them later.
		new JInvRadioGroup("IS_K2_PRESENT", getContentPane());
		IS_MANY_LOV = new JInvRadioGroup("IS_MANY_LOV", getContentPane());
		DEFICIT_MANY = new JInvRadioGroup("DEFICIT_MANY", getContentPane());
		new JInvRadioGroup("IS_ACC_ARRESTED", getContentPane());
		new JInvRadioGroup("IS_ACC_BLOCKED", getContentPane());
		new JInvRadioGroup("IS_ACC_PARTLY_BLOCKED", getContentPane());
	}
	
	@Override
	protected void afterInit() throws AppException {
		// The binding is live. A null value is also unequal to "A", so ROUND_SUMM and every
		// DEFICIT_MANY button stay disabled until "A" is chosen.
		BooleanBinding isManyLovNotA = IS_MANY_LOV.valueProperty().isNotEqualTo("A");
		ROUND_SUMM.disableProperty().bind(isManyLovNotA);
		DEFICIT_MANY.getToggles().forEach(t-> ((JInvRadioButton)t).disableProperty().bind(isManyLovNotA));
		
		// This matches onOK: a non-admin gets admin controls disabled here, and saveNotAdmOnly is
		// used when saving.
		if (!getDataObject().is_OdbAdm())
			PreferencesWorker.disableAdmControls(getContentPane(), getDataObject());
	}

	@Override
	protected boolean onOK() {
		// The commit has to happen first, so that PreferencesWorker saves the values shown in the
		// form rather than the ones loaded earlier.
		getFXEntity().commit();

		try {
			if (getDataObject().is_OdbAdm())
				PreferencesWorker.save(getTaskContext(), getDataObject());
			else
				PreferencesWorker.saveNotAdmOnly(getTaskContext(), getDataObject());

			return true;
		}
		catch (SQLExpressionException ex) {
			// On an SQL failure the exception is reported and onOK returns false, so OK does not
			// count as successful.
			handleException(ex);
			return false;
		}
	}
}
