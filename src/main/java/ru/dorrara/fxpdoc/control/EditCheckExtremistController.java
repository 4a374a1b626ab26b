/*
 * Shows the result of checking an operation against several lists. init reads two init parameters:
 * a map from each ExtremistBaseEnum value to a Boolean, and the checked string. It renders one
 * read-only checkbox per enum value and puts the string into the text area. The four FXML handlers
 * pass their enum value to onActionShowExtremistList, which opens the chosen list filtered by the
 * current text. onOK always accepts, so the form only displays results and changes nothing.
 */
package ru.dorrara.fxpdoc.control;

import java.util.Map;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCheckBox;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fxpdoc.action.ActionShowExtremistList;
import ru.dorrara.fxpdoc.util.ExtremistBaseEnum;

/**
 * Контроллер для показа пользователю результатов проверки операции по перечням
 */
public class EditCheckExtremistController extends JInvFXFormController<Object> {

	@FXML
	private JInvTextArea STR;
	@FXML
	private Pane HEADER_PANE;

	private AlertHeaderController header;
	private ActionShowExtremistList sel;

	public AlertHeaderController getHeader() {
		return header;
	}

	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("EDIT.TITLE"));

		header = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, HEADER_PANE);
		header.setText(getBundleString("EDIT.HEADER"));
		header.setImageType(AlertHeaderController.ImageTypeEnum.WARNING);

		// Unchecked cast of the init parameter; when it is absent, every checkbox keeps its
		// default state and gets no tooltip.
		Map<ExtremistBaseEnum, Boolean> check= (Map<ExtremistBaseEnum, Boolean>) getInitParameter(PROPERTY_CHECK_MAP);
		for (ExtremistBaseEnum e : ExtremistBaseEnum.values()) {
			// Each enum constant needs a checkbox whose FXML id equals the constant name, for
			// example "#PEP".
			JInvCheckBox cb = lookupNode(String.format("#%s", e.name()));
			cb.setText(e.toString());
			cb.setReadOnly(true);
			if (check!=null) {
				Boolean ok = check.get(e);
				// Three states are kept: null means the list was not checked (cleared), true means
				// a match (indeterminate, error tooltip), false means no match (selected, OK
				// tooltip).
				if (ok == null) {
					cb.setSelected(false);
					cb.setToolTipText(getBundleString("TOOLTIP.CHECK_SKIP"));
				} else if (ok) {
					cb.setIndeterminate(true);
					cb.setToolTipText(getBundleString("TOOLTIP.CHECK_ERROR"));
				} else {
					cb.setSelected(true);
					cb.setToolTipText(getBundleString("TOOLTIP.CHECK_OK"));
				}
			}
		}
		STR.setText((String) getInitParameter(PROPERTY_CHECK_STRING));
	}

	@Override
	protected boolean onOK() {
		return true;
	}

	private void onActionShowExtremistList(ExtremistBaseEnum base) {
		// The action is created on the first click and reused; later clicks only overwrite its
		// list and filter parameters.
		if (sel==null) {
			sel = new ActionShowExtremistList();
			sel.setActionContext(this);
		}
		((ActionShowExtremistList.PShowExtremistList) sel.getActionObject()).setExtremistBase(base);
		((ActionShowExtremistList.PShowExtremistList) sel.getActionObject()).setFilterString((String) Controls.getValue(STR));
		sel.handle();
	}

	@FXML
	private void onFE_EXTREMIST(ActionEvent ev) {
		onActionShowExtremistList(ExtremistBaseEnum.EXTREMIST);
	}

	@FXML
	private void onFE_OFAC_EU(ActionEvent ev) {
		onActionShowExtremistList(ExtremistBaseEnum.OFAC_EU);
	}

	@FXML
	private void onFE_UN(ActionEvent ev) {
		onActionShowExtremistList(ExtremistBaseEnum.UN);
	}

	@FXML
	private void onFE_PEP(ActionEvent ev) {
		onActionShowExtremistList(ExtremistBaseEnum.PEP);
	}

	/**
	 * Keys are the class name plus a suffix; callers must pass the map and the string under
	 * exactly these keys.
	 */
	public static final String PROPERTY_CHECK_MAP	= String.format("%s#MAP", EditCheckExtremistController.class.getName());
	public static final String PROPERTY_CHECK_STRING= String.format("%s#STR", EditCheckExtremistController.class.getName());

}
