/*
 * Sets parameters either on one document or on all marked rows of the table. handle chooses the
 * mode from the marked-row count: with none it falls back to the current row through accept,
 * otherwise it passes the marker id and a count title. showParamController loads the
 * POptionsDpParam preferences, checks action right 352, then opens EditDpParamController modally.
 * Afterwards doRefresh reloads only the current row in single mode and the whole view in marked
 * mode, telling them apart by whether MarkeId was passed.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Обработчик действия "Проставить параметры ПП"
 *
 */
public class DpParamActionHandler implements EventHandler<ActionEvent>, Consumer<PDpXdoc> {

	private final JInvTable<PDpXdoc> table;

	public DpParamActionHandler(JInvTable<PDpXdoc> table) {
		super();
		this.table = table;
	}

	private ViewDpXdocController getController() {
		return (ViewDpXdocController) table.getController();
	}

	@Override
	public void handle(ActionEvent event) {
		long num = table.getDataSetAdapter().computeNumberMarkedRows();
		if (num == 0L) {
			accept(table.getDataSetAdapter().getCurRow());
		} else {
			PDpParam param = new PDpParam();
			// In marked mode the dialog still gets the current row's ID when there is one; with no
			// current row the ID stays unset.
			if (table.getDataSetAdapter().getCurRow() != null)
				param.setID(table.getDataSetAdapter().getCurRow().getID());

			ParamMap prop = new ParamMap();
			prop.put(EditDpParamController.Parameters.MarkeId,
				table.getDataSetAdapter().getMarkerID());
			prop.put(EditDpParamController.Parameters.Title,
				String.format(BUNDLE.getString("DP_PARAM.MARKED"),
					num));

			showParamController(param, prop);
		}
	}

	@Override
	public void accept(PDpXdoc pojo) {
		// A null current row with nothing marked ends the action without any message.
		if (pojo == null)
			return;
		doSingle(pojo);
	}

	private void doSingle(PDpXdoc pojo) {
		PDpParam param = new PDpParam();
		param.setID(pojo.getID());

		ParamMap prop = new ParamMap();
		prop.put(EditDpParamController.Parameters.Title, String.format(BUNDLE.getString("DP_PARAM.SINGLE"),
			pojo.getSimpleDocInfo()));

		showParamController(param, prop);
	}

	private void showParamController(PDpParam param, Map<String, Object> prop) {
		POptionsDpParam opt;
		try {
			opt = PreferencesWorker.load(getController().getTaskContext(), POptionsDpParam.class);
		} catch (IllegalAccessException | InstantiationException | SQLExpressionException ex) {
			getController().handleException(ex);
			return;
		}

		// The right is checked every time the dialog would open; if it is denied, the message text
		// comes from the options and no dialog appears.
		if (!opt.isAction(352)) {
			Alerts.error(getController(),
				opt.getActionError(getController().getTaskContext(), 352));

			return;
		}

		prop.put(EditDpParamController.Parameters.Options.name(), opt);

		new FXFormLauncher(getController(), EditDpParamController.class)
				.dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
				.dataObject(param)
				.initProperties(prop)
				.callback(this::doRefresh)
				.doModal();
	}

	private void doRefresh(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PDpParam> ctrl) {
		// A cancelled dialog leaves the table as it is.
		if (ok != AbstractBaseController.FormReturnEnum.RET_OK)
			return;
		// MarkeId is absent only in single mode, because doSingle never adds it.
		if (ctrl.getInitParameter(EditDpParamController.Parameters.MarkeId) == null) {
			table.getDataSetAdapter().refreshCurrentRowFromDB();
		} else {
			getController().doRefresh(null);
		}
	}

	public static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(DpParamActionHandler.class);

}
