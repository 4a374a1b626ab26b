/*
 * Opens the table's current entity read-only. handle sends the row ID to loadTrmEntity through
 * execParallel. The callback builds a PTrmEntity with its CurTrmAttr list and shows
 * EditTrmController modally in VM_SHOW mode. The update handler extends this class and reuses dsfx
 * and getController.
 */
package ru.dorrara.fxpdoc.trmlist;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.controls.Controls;

/**
 * Просмотр сущности выбранной в таблице
 * Организует загрузку данных в форму просмотра.
 */
class TableViewTrmViewActionHandler implements EventHandler<ActionEvent> {

	/**
	 * Adapter shared with subclasses; it supplies the current row and the table that the
	 * controller is looked up from.
	 */
	final DSFXAdapter<PTrm> dsfx;

	public TableViewTrmViewActionHandler(DSFXAdapter<PTrm> dsfx) {
		this.dsfx = dsfx;
	}

	/**
	 * The controller is found from the table control on each call rather than being held in a
	 * field.
	 */
	protected ViewTrmController getController() {
		return Controls.getControllerFromControl(dsfx.getTable());
	}


	@Override
	public void handle(ActionEvent event) {

		PTrm cr = dsfx.getCurRow();
		if (cr == null) return;

		ParamMap pm = new ParamMap();
		pm.add("ID", cr.getID());

		//выполняем процедуру загрузки старого значения
		pm.execParallel(getController(), "loadTrmEntity", this::postLoadTrmEntity);
	}

	private void postLoadTrmEntity(ParamMap pm) {
		PTrmEntity p = pm.getPojo(PTrmEntity.class);
		try {
			p.setTrmAttr(pm.getList("CurTrmAttr", PTrnAttr.class));
		} catch (SQLExpressionException ex) {
			getController().handleException(ex);
		}

		//настраиваем EditController
		new FXFormLauncher<>(getController(), EditTrmController.class)
				.dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW)
				.dataObject(p)
				.doModal();
	}
}
