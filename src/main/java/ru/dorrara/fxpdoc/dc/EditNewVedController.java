/*
 * Creates a new payroll statement. init fills a missing date, operator or group from the caller's
 * options, the user name and the first combo item. onOK commits and starts the asynchronous
 * "CheckNewVed" call, then returns false. onCheckOK asks for confirmations based on the counts
 * returned and starts the calculation procedure chosen by the options. onResultOK shows the
 * message and closes the form when ok is 0.
 */
package ru.dorrara.fxpdoc.dc;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.stringconverter.MapStringConverter;
import ru.dorrara.bicomp.util.JInvComboBoxUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.action.ActionAccGrp;
import ru.dorrara.utils.converter.TypeConverter;

/**
 * Описатель логики формы: Новая зарплатная ведомость
 *
 */
public class EditNewVedController extends JInvFXFormController<PNewVed> {

	@FXML
	private JInvCalendar		VED_BEGIN;
	
	@FXML
	private JInvCalendar		VED_DATE;
	
	@FXML
	private JInvComboBoxSimple<Long> IDGROUP;
	
	/**
	 * These are the options passed in as Parameters.OPTIONS. onCheckOK reads them, so the caller
	 * must always supply this parameter.
	 */
	private PDcOptions opt;
	
	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		
		opt = (PDcOptions)getInitParameter(Parameters.OPTIONS);
		
		if (getDataObject().getVED_BEGIN() == null)
			getDataObject().setVED_BEGIN(opt.getCURRENT_DATE());
		if (getDataObject().getVED_DATE() == null)
			getDataObject().setVED_DATE(opt.getCURRENT_DATE());
		if (getDataObject().getVED_OPER() == null)
			getDataObject().setVED_OPER(getTaskContext().getUserName());

		JInvComboBoxUtil.createAutoCompletionBinding(IDGROUP, (MapStringConverter)getInitParameter(Parameters.IDGROUP_STRINGCONVERTER));
		
		// A default group is taken only when the combo already has items. With an empty list,
		// IDGROUP stays null.
		if (getDataObject().getIDGROUP() == null && !IDGROUP.getItems().isEmpty())
			getDataObject().setIDGROUP(IDGROUP.getItems().get(0));
	}
	
	@Override
	protected boolean onOK() {
		getFXEntity().commit();
		
		ParamMap pm = new ParamMap();
		pm.putPojo(getDataObject());
		pm.execParallel(this, "CheckNewVed", this::onCheckOK);
		// Returning false leaves the form open. It is closed later by closeNow in onResultOK.
		return false;
	}
	
	private void onCheckOK(ParamMap map) {
		// A nonzero nwd asks the WARN.NO_WORK_DAY question with VED_DATE formatted as dd.MM.yyyy.
		// Answering no stops the calculation.
		if (map.getIntValue("nwd") != 0)
			if (!Alerts.yesNo(this, getBundleString("TITLE.CONFIRM"), getBundleString("WARN.NO_WORK_DAY", TypeConverter.convertToString(getDataObject().getVED_DATE(), "dd.MM.yyyy"))))
				return;
			
		// With calc method 1 the RCA and existing-statement questions are skipped, and the options
		// are sent unchanged to DC_MOSCOM.CalcPayRoll.
		if (opt.getCalcMethod() == 1) {
			ParamMap pm = new ParamMap();
			pm.putPojo(getDataObject());
			pm.put("Calc_By_All_Doc", opt.getCalc_By_All_Doc());
			pm.put("Split_To_User_Ved", opt.getSplit_To_User_Ved());
			pm.execParallel(this, "DC_MOSCOM.CalcPayRoll", this::onResultOK);
		}
		else {
			int nrca = map.getIntValue("nrca");
			// Exactly one of these two questions is asked: the RCA warning, with the count in its
			// title, when nrca is nonzero, or the general confirmation otherwise.
			if (nrca != 0) {
				if (!Alerts.yesNo(this, getBundleString("TITLE.RCA", nrca), getBundleString("WARN.RCA")))
					return;
			}
			else {
				if (!Alerts.yesNo(this, getBundleString("TITLE.CONFIRM"), getBundleString("WARN.ALL")))
					return;
			}
			
			if (map.getIntValue("nved") != 0) {
				if (!Alerts.yesNo(this, getBundleString("TITLE.VED"), getBundleString("WARN.VED", TypeConverter.convertToString(getDataObject().getVED_DATE(), "dd.MM.yyyy"))))
					return;
			}
			
			ParamMap pm = new ParamMap();
			pm.putPojo(getDataObject());
			pm.put("CalcMethod", opt.getCalcMethod());
			// A nonzero nrca overrides the options. For example, with nrca=3 the values sent are
			// Calc_By_All_Doc "Y" and Split_To_User_Ved "N", while nrca=0 sends the option values
			// as they are.
			pm.put("Calc_By_All_Doc", nrca != 0 ? "Y" : opt.getCalc_By_All_Doc());
			pm.put("Split_To_User_Ved", nrca != 0 ? "N" : opt.getSplit_To_User_Ved());
			pm.execParallel(this, "DC.CalcPayRoll", this::onResultOK);
		}
	}
	
	private void onResultOK(ParamMap map) {
		// The message is shown whatever the outcome. Only ok equal to 0 closes the form with
		// RET_OK.
		Alerts.info(this, map.getString("msg"));
		if (map.getIntValue("ok") == 0)
			closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
	}
	
	@FXML
	private void onAccGrp(ActionEvent event) {
		ActionAccGrp accGrp = new ActionAccGrp();
		accGrp.setActionContext(this);
		// The title is built from the calendar controls' current values rather than the committed
		// data object, so uncommitted date edits appear in it.
		accGrp.getActionObject().setWhereTitle(getBundleString("TITLE.ACCGRP", TypeConverter.convertToString(VED_BEGIN.getValue(),  "dd.MM.yyyy"), TypeConverter.convertToString(VED_DATE.getValue(),  "dd.MM.yyyy")));
		accGrp.handle();
	}
	
	// Именованные параметры для диалога
	public enum Parameters {
		IDGROUP_STRINGCONVERTER,
		OPTIONS
	}
}
