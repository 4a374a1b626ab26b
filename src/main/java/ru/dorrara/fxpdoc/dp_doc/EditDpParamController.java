/*
 * Edits processing parameters held in PDpParam, in one of two modes chosen by the MarkeId init
 * parameter. Without a marker, it reloads the record by id and saves through the base form. With a
 * marker, it sends the entered values together with the marker id to SetAttrMarked, and its check
 * boxes allow a third, indeterminate state. Two listeners keep the controls consistent: the
 * execution choice enables the date controls only for "D", and the date type switches between a
 * plain calendar and a masked field and sets the mask. Options come from init parameters or stored
 * preferences and decide whether CIGNORERB can be edited.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvComboBoxUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTextFieldFormatted;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.utils.S;

//---------------------------------------------------------------
public class EditDpParamController extends JInvFXFormController<PDpParam> {

	//-----------------------------------------------------------------------

	public enum Parameters { MarkeId, Title, Options }

	//------------------------------------------------------------------------
	@FXML private Pane header;

	@FXML private JInvComboBoxSimple<ExecuteDateTypeEnum> CDATETYPE;
	@FXML private JInvCalendar PROC_DATE;
	@FXML private JInvTextFieldFormatted PROC_DATE_MASK;

	@FXML private JInvCheckBoxString CIGNORERB;

	/**
	 * Built in init from the "CEXEC" controls of the content pane rather than injected by FXML.
	 */
	private JInvRadioGroup EXECUTION;

	private AlertHeaderController headerCtrl;

	//-----------------------------------------------------------------------
	@Override
	protected PDpParam configureDataObject() throws Exception {
		// Only in the non-marker mode with an existing id, the stored row is read and copied into
		// the current data object before base configuration runs.
		Long id = getDataObject().getID();
		if (id != null && getInitParameter(Parameters.MarkeId) == null) {
			//выбрать из базы только этот объект
			IEntityMetaData<PDpParam> emd = PojoUtil.getEntityMetaData(PDpParam.class);
			PojoUtil.copyTo(emd.getEntityDao(getTaskContext()).getById(id), getDataObject());
		}

		return super.configureDataObject();
	}

	//------------------------------------------------------------------------	
	private void initOptions() throws Exception {
		// Preferences loaded here are stored back as the Options parameter, which getOptions reads
		// later.
		POptionsDpParam opt = (POptionsDpParam) getInitParameter(Parameters.Options);
		if (opt == null) {
			opt = PreferencesWorker.load(getTaskContext(), POptionsDpParam.class);
			setInitParameter(Parameters.Options, opt);
		}
	}

	//------------------------------------------------------------------------	
	private POptionsDpParam getOptions() {
		return (POptionsDpParam) getInitParameter(Parameters.Options);
	}

	//-----------------------------------------------------------------------
	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));

		initOptions();

		headerCtrl = ControllerUtil.load(AlertHeaderController.class, header);
		headerCtrl.setText((String) getInitParameter(Parameters.Title));
		headerCtrl.setImageType(AlertHeaderController.ImageTypeEnum.INFORMATION);

		EXECUTION = new JInvRadioGroup("CEXEC", getContentPane());
		// The listener is attached before afterInit sets the default, so that default already
		// disables the date controls.
		EXECUTION.valueProperty().addListener(new ExecutionChangeListener());

		CDATETYPE.getItems().addAll(ExecuteDateTypeEnum.values());
		CDATETYPE.setConverter(ExecuteDateTypeEnum.getStringConverter());
		JInvComboBoxUtil.createAutoCompletionBinding(CDATETYPE);

		CDATETYPE.valueProperty().addListener(new DateTypeChangeListener()); 

		// The required check passes while a control is read-only or hidden, so only the visible,
		// editable date field is required.
		PROC_DATE.setCustomReqValidator(ctrl -> !((JInvCalendar) ctrl).isEditable() || !ctrl.isVisible());
		PROC_DATE_MASK.setCustomReqValidator(ctrl -> !((JInvTextFieldFormatted) ctrl).isEditable() || !ctrl.isVisible());

		// Every node matched by the "JInvCheckBoxString" selector gets the marker-dependent setup
		// in initCheckBoxString.
		getContentPane().lookupAll("JInvCheckBoxString").forEach(n -> initCheckBoxString((JInvCheckBoxString) n));

		//Контроль выбора дебеторки с красным	
		CIGNORERB.setReadOnly(!getOptions().isRole("ODB_RED_BALANCE"));

		lookupNode("#btOK").requestFocus();
	}


	//-----------------------------------------------------------------------
	/***
	 * 
	 *  если задан маркер, разрешено третье (неопределенное) значение
	 *   и другие значения сбрасываются
	 * 
	 * @param cb
	 */

	private void initCheckBoxString(JInvCheckBoxString cb) {
		if (getInitParameter(Parameters.MarkeId) != null) {
			cb.setOtherValues(null);
			cb.setAllowIndeterminate(true);
		} else
			cb.setAllowIndeterminate(false);
	}

	//-----------------------------------------------------------------------
	@Override
	protected void afterInit() throws AppException {
		// With no loaded value, execution defaults to "O". runLater defers this until after the
		// current initialisation, and the listener then disables the date controls.
		if (S.isNullOrEmpty(EXECUTION.getValue())) {
			Platform.runLater(() -> EXECUTION.setValue("O")); // Однократно 
		}
	}

	//-----------------------------------------------------------------------
	@Override
	protected boolean onOK() {
		// A null marker id means the ordinary save path of the base form.
		Long id = (Long) getInitParameter(Parameters.MarkeId);

		if (id == null) { //Форма без маркера
			return super.onOK();
		}

		// commit moves control values into the data object before putPojo reads it.
		getFXEntity().commit();

		ParamMap pm = new ParamMap();
		pm.putPojo(getDataObject());
		pm.add("MarkerId", id);

		// The form closes with RET_OK when the routine finishes, without checking an Ok value.
		// onOK returns false, and closing happens only in the callback.
		pm.execParallel(this, "SetAttrMarked", pm1 -> {	closeNow(AbstractBaseController.FormReturnEnum.RET_OK);});

		return false;
	}

	//-----------------------------------------------------------------------
	private class ExecutionChangeListener implements ChangeListener<String> {

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			// ed is true for every value other than "D", including null, and is passed as the
			// disable flag. "D" enables CDATETYPE, PROC_DATE and PROC_DATE_MASK, while "O"
			// disables all three.
			boolean ed = !"D".equals(newValue);
			Controls.disableControl(CDATETYPE, ed);
			Controls.disableControl(PROC_DATE, ed);
			Controls.disableControl(PROC_DATE_MASK, ed);
		}
	}

	//-----------------------------------------------------------------------	
	private class DateTypeChangeListener implements ChangeListener<ExecuteDateTypeEnum> {

		@Override
		public void changed(ObservableValue<? extends ExecuteDateTypeEnum> observable, ExecuteDateTypeEnum oldValue, ExecuteDateTypeEnum newValue) {
			// Exactly one date control is visible: a null date type shows the calendar, and any
			// type shows the masked field.
			PROC_DATE.setVisible(newValue == null);

			PROC_DATE_MASK.setVisible(newValue != null);

			// MONTH uses mask "##", WEEK uses "#", YEAR uses "##.##", and every other value, null
			// included, clears the mask.
			if (newValue == ExecuteDateTypeEnum.MONTH) {
				PROC_DATE_MASK.setFormatMask("##");
			} else if (newValue == ExecuteDateTypeEnum.WEEK) {
				PROC_DATE_MASK.setFormatMask("#");
			} else if (newValue == ExecuteDateTypeEnum.YEAR) {
				PROC_DATE_MASK.setFormatMask("##.##");
			} else {
				PROC_DATE_MASK.setFormatMask("");
			}
		}

	}

}
