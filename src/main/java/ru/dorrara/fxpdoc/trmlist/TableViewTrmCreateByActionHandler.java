/*
 * Starts creating a new entity copied from the table's current row. handle sends that row's ID as
 * ID_Clone to the cloneTrmEntity procedure through execParallel. The callback turns the returned
 * ParamMap into a PTrmEntity, attaches its CurTrmAttr list, and passes it to the inherited
 * doCreate.
 */
package ru.dorrara.fxpdoc.trmlist;

import javafx.event.ActionEvent;

import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;

/**
 * Созданеи сущности по образцу
 */
class TableViewTrmCreateByActionHandler extends TableViewTrmCreateActionHandler {
	public TableViewTrmCreateByActionHandler(DSFXAdapter<PTrm> dsfx) {
		super(dsfx);
	}

	@Override
	public void handle(ActionEvent event) {

		// Without a current row there is nothing to copy, so no call is made.
		PTrm cr = dsfx.getCurRow();
		if (cr == null) return;

		ParamMap pm = new ParamMap();
		pm.add("ID_Clone", cr.getID());

		//выполняем процедуру загрузки старого значения
		pm.execParallel(getController(), "cloneTrmEntity", this::postCloneTrmEntity);
	}

	private void postCloneTrmEntity(ParamMap pm) {
		PTrmEntity p = pm.getPojo(PTrmEntity.class);
		try {
			p.setTrmAttr(pm.getList("CurTrmAttr", PTrnAttr.class));
		} catch (SQLExpressionException ex) {
			getController().handleException(ex);
		}
		//настройка EditController
		doCreate(p);
	}
}
