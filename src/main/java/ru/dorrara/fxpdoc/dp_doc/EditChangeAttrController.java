/*
 * Collects attribute changes for documents in a PChangeAttr object and sends them to the
 * ChangeDocAttr routine. init sets up the combo box converters and the attribute name/value
 * fields, and registers a validator that rejects a form with nothing filled in. onOK commits the
 * controls, runs the routine in parallel and shows its message before closing the form.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.util.LinkedHashMap;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.util.StringConverter;

import ru.dorrara.bicomp.control.fxattributes.AttributeDaoImpl;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.stringconverter.MapStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.valid.Validator;

public class EditChangeAttrController extends JInvFXEntityController<PChangeAttr> {
	//===================================================================

	@FXML private JInvComboBoxSimple<String> NALFLAG;
	@FXML private JInvComboBoxSimple<String> DWAY;
	@FXML private JInvCheckBoxString ERASE_MARKS;

	@FXML private JInvTextField VO;
	@FXML private JInvTextField ATTR_NAME;
	@FXML private JInvTextField ATTR_VALUE;

	@FXML private JInvLongField BATNUM;
	@FXML private JInvCalendar DVAL;

	private AttributeDaoImpl attr;

	//===================================================================	

	private void initDWayControl() {
		// The old converter is captured before it is replaced, so loaded items keep their labels.
		// "-" gets its label from the bundle and is inserted only after the copy, so the old
		// converter never sees it.
		StringConverter<String> sc = DWAY.getConverter();
		MapStringConverter<String> msc = new MapStringConverter<String>(new LinkedHashMap<>());
		msc.put("-", getBundleString("DWAY.-"));
		DWAY.getItems().forEach(s -> msc.put(s, sc.toString(s)));
		DWAY.getItems().add(0, "-");
		DWAY.setConverter(msc);
	}

	//===================================================================	
	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));
		
		BundleStringConverter bs = new BundleStringConverter(this.getClass(), "NALFLAG");
		bs.apply(NALFLAG, "", "");

		initDWayControl();

		attr = new AttributeDaoImpl(ATTR_NAME, ATTR_VALUE);

		// ERASE_MARKS is kept two-state, checked or unchecked.
		ERASE_MARKS.setAllowIndeterminate(false);

		getValidMan().addFormValidator(new FormValidator());
	}

	//===================================================================	
	@Override
	protected boolean onOK() {

		// commit moves control values into the data object before putPojo reads it.
		getFXEntity().commit();

		ParamMap pm = new ParamMap(); 

		pm.putPojo(getDataObject());

		// A negative Ok is shown as an error, otherwise ErrorMsg is shown as information. The form
		// closes with RET_OK either way. onOK returns false, and the form is closed only from this
		// callback.
		pm.execParallel(this, "ChangeDocAttr", pm1 -> {
			if(pm1.getIntValue("Ok") < 0) 
				Alerts.error(this, pm1.getString("ErrorMsg"));
			else
				Alerts.info(this, pm1.getString("ErrorMsg"));

			closeNow(AbstractBaseController.FormReturnEnum.RET_OK);

		});

		return false;
	}

	//=====================================================

	class FormValidator implements Validator {

		@Override
		public Result validate(Object value) {
			// The form counts as empty when all six listed controls are null; ATTR_VALUE and
			// ERASE_MARKS are not checked.
			boolean empty = Stream.of(BATNUM, DVAL, VO, DWAY, NALFLAG, ATTR_NAME)
					.allMatch(t -> Controls.getValue(t) == null);

			if (empty) {
				return new Result(null, getBundleString("MESSAGE.EMPTY_FORM"));
			}
			return null;
		}

	}


}
