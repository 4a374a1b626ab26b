/*
 * Opens a modal choice form for PFogBnkseek bank records and reuses the PFogLov result handling.
 * It differs from its parent only in loading the form from an FXML path with a resource bundle
 * instead of from a controller class. The form receives the filter string and this LOV through its
 * init properties, and callFormResult later reports the outcome to the stored callback.
 */
package ru.dorrara.fxpdoc.fog;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.tc.TaskContext;

public class PFogBnkseekLov extends PFogLov {

	public PFogBnkseekLov() {
		super(PFogBnkseek.class);
	}

	public PFogBnkseekLov(TaskContext tc) {
		this();
		setTaskContext(tc);
	}

	@Override
	public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> bc) {

		// Stored before the form opens, because callFormResult reads it when the modal form
		// closes.
		showChoiceListCallback = bc;
		Map<String, Object> p = new HashMap<String, Object>();
		p.put(LOV_FILTER_STRING, filterString);
		p.put(LOV_OBJECT, this);

		new FXFormLauncher(getTaskContext(), vc, "ru/dorrara/fxpdoc/fog/fxml/ViewFog.fxml")
			.bundle(ResourceBundle.getBundle("ru/dorrara/fxpdoc/fog/res/fog"))
			.dialogMode(AbstractBaseController.FormModeEnum.VM_CHOICE)
			.initProperties(p)
			.callback(this::callFormResult).modal(true).show();

	}
}
