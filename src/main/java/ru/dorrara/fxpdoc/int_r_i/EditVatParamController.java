/*
 * Collects a VAT rate and a VAT mode (INCLUDE, EXCLUDE or NONE) in a dialog, then uses them to
 * rewrite a payment sum and its purpose text. configureDataObject starts the bound PVatParam at a
 * rate of 20 in INCLUDE mode. init loads the alert header, builds the VAT_TYPE radio group and
 * limits TAXPERC to a range. A listener on the radio group clears and locks the rate when the mode
 * becomes NONE, and unlocks it for the other modes. onOK commits the edited entity and returns
 * true, while correctSum and correctPurpose read the mode and rate from getDataObject().
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvBigDecimalField;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fx.form.valid.validators.RangeValidator;
import ru.dorrara.utils.S;

/**
 * Форма параметров НДС для корректировки суммы и основания платежа
 */
public class EditVatParamController extends JInvFXFormController<PVatParam> {
	@FXML private Pane header;
	@FXML private JInvBigDecimalField TAXPERC;
	/**
	 * Not injected by FXML: init creates it by looking up the name "VAT_TYPE" in the content pane,
	 * so it is null until init has run.
	 */
	private JInvRadioGroup VAT_TYPE;
	private AlertHeaderController headerCtrl;

	@Override
	protected PVatParam configureDataObject() throws Exception {
		PVatParam p = new PVatParam();
		p.setTaxPerc(BigDecimal.valueOf(20d));
		p.setVatType(PVatParam.VatTypeEnum.INCLUDE);
		return p;
	}
	@Override
	protected void init() throws Exception {
		headerCtrl = ControllerUtil.load(AlertHeaderController.class, header);
		headerCtrl.setText(getBundleString("HEADER"));
		headerCtrl.setImageType(AlertHeaderController.ImageTypeEnum.CONFIRM);

		VAT_TYPE = new JInvRadioGroup("VAT_TYPE", getContentPane());
		VAT_TYPE.valueProperty().addListener(new ValTypeCalculator());
		
		// The lower bound of 1e-8 rejects a zero rate while still allowing any positive fraction,
		// and the upper bound is 100.
		getValidMan().bindControls2Validator((Validator) new RangeValidator(BigDecimal.valueOf(1e-8), BigDecimal.valueOf(100L)), new Control[]{TAXPERC});
	}
	@Override
	protected boolean onOK() {
		getFXEntity().commit();
		return true;
	}
	@FXML private void onSetPerc(ActionEvent ev) {
		// In NONE mode the rate field is read-only, so the preset rate buttons do nothing.
		if (TAXPERC.isReadOnly())
			return;
		
		// Ставка берётся из идентификатора кнопки после четырёхсимвольного префикса
		JInvButton bperc = (JInvButton) ev.getSource();
		// The button id minus its first four characters becomes the field value, so an id of four
		// prefix characters followed by 18 sets the rate to 18.
		Controls.setValue(TAXPERC, bperc.getId().substring(4));
		TAXPERC.requestFocus();
	}
	/**
	 * Скорректировать переданное основание исходя из типа обрабатываемой суммы с учётом ставки НДС
	 * @param purp Исходное основание платежа
	 * @param sum Исходная сумма платежа
	 * @return Основание платежа с учётом включения НДС
	 */
	protected String correctPurpose(String purp, BigDecimal sum) {
		// Reads the committed data object, not the live controls, so it only sees changes after
		// onOK has committed them.
		PVatParam param = getDataObject();
		if (param.getVatType() == PVatParam.VatTypeEnum.NONE) {
			return S.isNullOrEmpty(purp) 
					? getBundleString("VAT.NONE") 
					: getBundleString("VAT.NONE_PURP", purp);
		} 
		
		BigDecimal perc;
		try {
			// longValueExact succeeds only for a whole rate, so 20.00 prints as 20. A fractional
			// rate such as 12.50 throws, and the fallback strips it to 12.5 instead.
			perc = BigDecimal.valueOf(param.getTaxPerc().longValueExact());
		} catch (ArithmeticException ex) {
			perc = param.getTaxPerc().stripTrailingZeros();
		}
		double vat;
		// In INCLUDE mode the VAT is extracted from the sum: 120 at 20 gives 120*20/120 = 20. In
		// EXCLUDE mode it is charged on top: 100 at 20 gives 100*20/100 = 20.
		if (param.getVatType() == PVatParam.VatTypeEnum.INCLUDE)
			vat = sum.doubleValue() * perc.doubleValue() / (100d + perc.doubleValue());
		else
			vat = sum.doubleValue() * perc.doubleValue() / (100d);

		// The double result is rounded half up to two decimal places before formatting.
		String vat_s = MoneyStringConverter.convertToString(BigDecimal.valueOf(vat).setScale(2, RoundingMode.HALF_UP));
		// Grouping spaces are dropped, a whole amount's ".00" becomes "=", and any other decimal
		// point becomes "-", so "1 234.50" turns into "1234-50" and "20.00" into "20=".
		vat_s = vat_s.replace(" ", "").replace(".00", "=").replace(".", "-");

		// The bundle key VAT.OK or VAT.OK_PURP is chosen by S.isNullOrEmpty(purp), and the rate
		// and VAT text fill the message arguments.
		return S.isNullOrEmpty(purp) 
				? getBundleString("VAT.OK", perc, vat_s)
				: getBundleString("VAT.OK_PURP", purp, perc, vat_s);
	}
	/**
	 * Скорректировать переданную сумму исходя из типа обрабатываемой суммы с учётом ставки НДС
	 * @param sum Исходная сумма
	 * @return Сумма с учётом включения НДС
	 */
	protected BigDecimal correctSum(BigDecimal sum) {
		PVatParam param = getDataObject();
		// Only EXCLUDE changes the sum, multiplying it by 1 plus rate/100, so 100 at 20 becomes
		// 120. INCLUDE and NONE return the sum as given.
		if (param.getVatType() == PVatParam.VatTypeEnum.EXCLUDE)
			return sum.multiply(BigDecimal.valueOf(1.0 + (param.getTaxPerc().doubleValue() / 100.0)));
		else
			return sum;
	}
	/** 
	 * Блокировка ставки НДС при отсутствии НДС
	 */
	private class ValTypeCalculator implements ChangeListener<String> {
		/**
		 * In NONE mode the rate is cleared and made optional, so the empty field is not flagged as
		 * required. Any other mode makes the rate required and editable again and moves focus to
		 * it.
		 */
		public void calculate(PVatParam.VatTypeEnum value) {
			if (value == PVatParam.VatTypeEnum.NONE) {
				Controls.setValue(TAXPERC, null);
				TAXPERC.setRequired(false);
				TAXPERC.setReadOnly(true);
			} else {
				TAXPERC.setRequired(true);
				TAXPERC.setReadOnly(false);
				TAXPERC.requestFocus();
			}
		}
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			// Each radio value must be the exact name of a VatTypeEnum constant, otherwise valueOf
			// throws.
			calculate(PVatParam.VatTypeEnum.valueOf(newValue));
		}
	}
}
