/*
 * Opens the current document row for viewing only. The document type selects one of three form
 * actions (plat, nb or conv order). Each is set to the SHOW stage and loads its entity from the
 * document by id through the matching helper. The form runs in the context of the table's
 * controller, and an unknown type raises AlertException with the UNSUPPORTED_BO1 text.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javafx.event.ActionEvent;

import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fxpdoc.action.ActionEditConvOrder;
import ru.dorrara.fxpdoc.action.ActionEditNbOrder;
import ru.dorrara.fxpdoc.action.ActionEditOrder;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.conv_b_i.ConvHelper;
import ru.dorrara.fxpdoc.conv_b_i.PConvDataObject;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;
import ru.dorrara.fxpdoc.int_r_i.PlatHelper;
import ru.dorrara.fxpdoc.nborder.PVboDataObject;
import ru.dorrara.fxpdoc.nborder.VboHelper;

/**
 * Обработчик действия "Просмотр ПП в ДП"
 *
 * Диспатчит вызов на обработчик просмотра ПП конкретного типа.
 */
public class DpDocViewActionHandler extends DpDocActionHandler {

	@Override
	public void handle(ActionEvent event) {
		super.handle(event);

		Object cr = dsfx.getCurRow();
		// With no current row the handler returns without any message.
		if (cr == null)
			return;

		ActionEditOrder<?> act = null;
		Number bo1 = getDpDocType(cr);
		// The owner checks run in this order, so the first one that accepts the type decides which
		// form opens.
		if (PPlatDataObject.isOwned(bo1)) {
			act = configPlatOrderAction(getId(cr));

		} else if (PVboDataObject.isOwned(bo1)) {
			act = configNbOrderAction(getId(cr));

		} else if (PConvDataObject.isOwned(bo1)) {
			act = configConvOrderAction(getId(cr));
		}
		if (act != null) {
			act.setActionContextFromControl(dsfx.getTable());
			act.handle();

		} else {
			// Unlike the edit handler, no server call came before this point, so the handler only
			// raises the alert and does no rollback.
			throw new AlertException(getBundleString("UNSUPPORTED_BO1", bo1));
		}
	}

	/**
	 * No register step is configured in SHOW stage, so the form only displays the loaded entity.
	 */
	private ActionEditPlatOrder configPlatOrderAction(Long id) {
		ActionEditPlatOrder act = new ActionEditPlatOrder(ao -> {
			ao.setStage(RegisterStageEnum.SHOW);
			ao.setOnCreateEntityObject(tc -> PlatHelper.loadEntityFromDpDoc(tc, id));
		});
		return act;
	}

	private ActionEditNbOrder configNbOrderAction(Long id) {
		ActionEditNbOrder act = new ActionEditNbOrder(ao -> {
			ao.setStage(RegisterStageEnum.SHOW);
			ao.setOnCreateEntityObject(tc -> VboHelper.loadEntityFromDpDoc(tc, id));
		});
		return act;
	}

	private ActionEditConvOrder configConvOrderAction(Long id) {
		ActionEditConvOrder act = new ActionEditConvOrder(ao -> {
			ao.setStage(RegisterStageEnum.SHOW);
			ao.setOnCreateEntityObject(tc -> ConvHelper.loadEntityFromDpDoc(tc, id));
		});
		return act;
	}

}
