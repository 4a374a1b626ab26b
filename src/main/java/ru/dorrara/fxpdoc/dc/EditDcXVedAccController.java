/*
 * Edits an account row with three account/currency pairs. Each pair gets its own GetAccLov, and
 * the profit and tax lookups carry the same default WHERE restriction. Outside insert mode, each
 * lookup's check is wrapped so that the account already stored in the record passes unchecked.
 * After a successful save in insert or edit mode, the row is re-read through its entity DAO and
 * replaces the form's data object.
 */
package ru.dorrara.fxpdoc.dc;

import java.util.Objects;
import java.util.function.BiPredicate;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.controls.JInvTextFieldCUR;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.utils.U;

public class EditDcXVedAccController extends JInvFXFormController<PDcXVedAcc> {
	
	@FXML
	JInvTextFieldAccountNum CACC;

	@FXML
	JInvTextFieldCUR CCUR;

	@FXML
	JInvTextFieldAccountNum CPROFITACC;

	@FXML
	JInvTextFieldCUR CPROFITCUR;

	@FXML
	JInvTextFieldAccountNum CTAXACC;

	@FXML
	JInvTextFieldCUR CTAXCUR;

	@Override
	protected void init() throws Exception {
		super.init();
		
		// Each lookup is built with its account field and the matching currency field. CACC's
		// lookup gets no DEFAULT_WHERE, unlike the two below.
		GetAccLov accLov = new GetAccLov(GetAccLov.VIEW_ACCESS, CACC, CCUR);
		CACC.setLOV(accLov);
		
		GetAccLov profitLov = new GetAccLov(GetAccLov.VIEW_ACCESS, CPROFITACC, CPROFITCUR);
		profitLov.setParameter(GetAccLov.Parameters.DEFAULT_WHERE, GetAccLov.getCatNumPredicate(3, 7));
		CPROFITACC.setLOV(profitLov);
		
		GetAccLov taxLov = new GetAccLov(GetAccLov.VIEW_ACCESS, CTAXACC, CTAXCUR);
		taxLov.setParameter(GetAccLov.Parameters.DEFAULT_WHERE, GetAccLov.getCatNumPredicate(3, 7));
		CTAXACC.setLOV(taxLov);
		
		// In edit or view mode, only values that differ from the stored account go through the
		// lookup's own check.
		if (getFormMode() != AbstractBaseController.FormModeEnum.VM_INS)
		{
			fixLovCheckOnEdit(CACC, getDataObject().getCACC());
			fixLovCheckOnEdit(CPROFITACC, getDataObject().getCPROFITACC());
			fixLovCheckOnEdit(CTAXACC, getDataObject().getCTAXACC());
		}
	}
	
	/**
	 * This relies on setLOV having run already. The current check is captured and becomes the
	 * fallback inside SkipInitialCheck.
	 */
	private void fixLovCheckOnEdit(JInvTextFieldAccountNum ctrl, String initval) {
		AbstractLovBase<Object> lov = ctrl.getLOV();
		lov.setCheck(new SkipInitialCheck(ctrl, lov.getCheck(), initval));
	}

	@Override
	protected boolean onOK() {
		
		// super.onOK performs the save. The reload happens only when the save succeeded and the
		// form was inserting or editing.
		boolean ok = super.onOK();
		if (ok && U.in(getFormMode(), AbstractBaseController.FormModeEnum.VM_INS, AbstractBaseController.FormModeEnum.VM_EDIT)) {
			// повторно загружаем объект после сохранения
			IEntityMetaData<PDcXVedAcc> md = PojoUtil.getEntityMetaData(getDataObject().getClass());
			// The row is re-read by passing the current object to the DAO. The mark flag is then
			// copied from the edited object onto the reloaded one.
			PDcXVedAcc np = md.getEntityDao(getTaskContext()).get(getDataObject());
			np.setMark(getDataObject().isMark());
			setDataObject(np);
		}
		
		return ok;
	}
	
	/**
	 * Wraps a lookup check taking (value, setval). It accepts the record's initial account without
	 * consulting the lookup and delegates every other value.
	 */
	private static class SkipInitialCheck implements BiPredicate<Object, Boolean> {
		private final BiPredicate<Object, Boolean> defcheck;
		private final String initval;
		private final IJInvControl ctrl;

		public SkipInitialCheck(IJInvControl ctrl, BiPredicate<Object, Boolean> defcheck, String initval) {
			this.ctrl = ctrl;
			this.defcheck = defcheck;
			this.initval = initval;
		}

		@Override
		public boolean test(Object val, Boolean setval) {
			// Objects.equals also matches null to null. If the record had no account, an empty
			// value passes here too.
			if (Objects.equals(initval, val)) {
				// The default check is bypassed, so when setval is true the value is written into
				// the control here instead.
				if (setval)
					Controls.setValue(ctrl, val);
				return true;
			}
			return defcheck.test(val, setval);
		}
	}
}
