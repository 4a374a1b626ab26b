/*
 * Opens the current row's entity for editing. handle passes the row's ID to loadTrmEntity, and the
 * callback builds a PTrmEntity with its CurTrmAttr list, then opens EditTrmController modally in
 * VM_EDIT mode. The dsfx field and getController come from the view handler this class extends.
 */
package ru.dorrara.fxpdoc.trmlist;

import javafx.event.ActionEvent;

import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;

/**
 * Модификация сущности выбранной в таблице
 */
class TableViewTrmUpdateActionHandler extends TableViewTrmViewActionHandler {
	public TableViewTrmUpdateActionHandler(DSFXAdapter<PTrm> dsfx) {
		super(dsfx);
	}

	@Override
	public void handle(ActionEvent event) {

		PTrm cr = dsfx.getCurRow();
		// Without a current row the action does nothing.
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
				.dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
				.dataObject(p)
				.callback((ok, ctrl) -> {
					//по окончании формы, если нужно, перечитываем текущую строку
					if (ok == AbstractBaseController.FormReturnEnum.RET_OK) {
						// Only an OK return rereads the edited row from the database, so a
						// cancelled dialog leaves the table row as it was.
						dsfx.refreshCurrentRowFromDB(true);
					}
				}).doModal();
	}
}
