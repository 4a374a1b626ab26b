/*
 * Form for a PCurControl entity whose only setup attaches tooltip converters to its code fields,
 * so each field can show a description of the code it holds. CCURVO and CSERVICECODE get
 * converters built during init. The other six fields get a DefferedStringConverter around a
 * supplier lambda, so building the real converter is left to that wrapper.
 */
package ru.dorrara.fxpdoc.control;

import javafx.fxml.FXML;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.lov.ok_sm.POkSm;
import ru.dorrara.bicomp.lov.ok_sm.POkSmBnk;
import ru.dorrara.bicomp.lov.ok_sm.POkSmCus;
import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.stringconverter.DefferedStringConverter;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;

public class EditCurControlController extends JInvFXFormController<PCurControl> {

	@FXML
	private JInvTextField CCURVO;
	@FXML
	private JInvTextField CSERVICECODE;
	@FXML
	private JInvTextField CTRADECODE;
	@FXML
	private JInvTextField CCNTDIGITAL;
	@FXML
	private JInvTextField CCNTDIGITAL_BANK;
	@FXML
	private JInvTextField CCNTDIGITAL_TG;
	@FXML
	private JInvLongField IPAYLINE;
	@FXML
	private JInvLongField IPRESENTDOC;

	@Override
	protected void init() throws Exception {
		CCURVO.setTooltipConverter(BiCompStringConverter.forDnvCurVo(this));
		// The raw cast lets the wrapper be passed where the field expects a typed converter; the
		// lambda captures this form as the converter's context.
		IPAYLINE.setTooltipConverter((StringConverter) new DefferedStringConverter(() -> BiCompStringConverter.forDnvPayRoute(this), true));
		CSERVICECODE.setTooltipConverter(BiCompStringConverter.forDnvTypeServ(this));
		CTRADECODE.setTooltipConverter((StringConverter) new DefferedStringConverter(() -> BiCompStringConverter.forDnvTypeTrade(this), true));
		IPRESENTDOC.setTooltipConverter((StringConverter) new DefferedStringConverter(() -> BiCompStringConverter.forDnvPresentDoc(this), true));
		// The three digital-code fields share forOkSm and differ only in the list class passed:
		// POkSmCus, POkSmBnk and POkSm.
		CCNTDIGITAL.setTooltipConverter((StringConverter) new DefferedStringConverter(() -> BiCompStringConverter.forOkSm(this, null, POkSmCus.class), true));
		CCNTDIGITAL_BANK.setTooltipConverter((StringConverter) new DefferedStringConverter(() -> BiCompStringConverter.forOkSm(this, null, POkSmBnk.class), true));
		CCNTDIGITAL_TG.setTooltipConverter((StringConverter) new DefferedStringConverter(() -> BiCompStringConverter.forOkSm(this, null, POkSm.class), true));
	}
}
