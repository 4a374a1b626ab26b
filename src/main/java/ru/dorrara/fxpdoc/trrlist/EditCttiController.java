/*
 * Form controller for a PCtti record that wraps the data object in an FXEntity and, after the form
 * is built, collapses each titled section whose validatable controls all hold null.
 */
package ru.dorrara.fxpdoc.trrlist;

import javafx.scene.control.TitledPane;

import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IValidatableControl;

public class EditCttiController extends JInvFXFormController<PCtti> {
	protected IFXEntity<PCtti> createFXEntity() throws Exception {
		return new FXEntity (getDataObject());
	}

	protected void init() throws Exception {
	}

	protected void afterInit() {
		getContentPane().lookupAll("TitledPane").forEach(n -> collapse((TitledPane) n));
	}

	private void collapse(TitledPane tp) {
		// allMatch is true for an empty list, so a pane with no validatable controls is collapsed
		// too.
		boolean empty = Controls.getControlList(tp, c -> c instanceof IValidatableControl).stream().allMatch(c -> Controls.getValue(c) == null);
		if (empty) tp.setExpanded(false);
	}
}
