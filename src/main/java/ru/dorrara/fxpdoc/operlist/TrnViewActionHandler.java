/*
 * Opens the transaction in the table's current row in SHOW stage, choosing one of three order
 * editors by the row's transaction type. handle first runs the inherited handling and then reads
 * the current row from the inherited dsfx adapter. It asks each data object class in turn whether
 * it owns the type, and the first match wins. Each config method builds its editor with a callback
 * that loads the entity by the row's transaction id.
 */
package ru.dorrara.fxpdoc.operlist;

import javafx.event.ActionEvent;

import ru.dorrara.bicomp.pojo.ts.PTrnId;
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

public class TrnViewActionHandler extends TrnActionHandler {

        @Override
        public void handle(ActionEvent event) {
            super.handle(event);

            // With no current row the handler returns silently, so no alert is shown.
            Object cr = dsfx.getCurRow();
            if (cr == null) {
                return;
            }

            ActionEditOrder<?> act = null;
            Number trnType = getTrnType(cr);
            // The ownership checks run in this order and stop at the first match, so a type
            // claimed by more than one class goes to the earliest.
            if (PPlatDataObject.isOwned(trnType)) {
                act = configPlatOrderAction(getTrnId(cr));
            } else if (PVboDataObject.isOwned(trnType)) {
                act = configNbOrderAction(getTrnId(cr));
            } else if (PConvDataObject.isOwned(trnType)) {
                act = configConvOrderAction(getTrnId(cr));
            }

            // A type that none of the three classes owns ends in an AlertException whose message
            // carries the type.
            if (act == null) {
                throw new AlertException(getBundleString("UNSUPPORTED_BO1", trnType));
            }

            // The action's context is taken from this table before it runs.
            act.setActionContextFromControl(dsfx.getTable());
            act.handle();
        }

        private ActionEditPlatOrder configPlatOrderAction(PTrnId id) {
            // The id is captured by the lambda, and the entity is loaded only when the editor
            // invokes the create callback, not when the action is built.
            ActionEditPlatOrder act = new ActionEditPlatOrder(ao -> {
                ao.setStage(RegisterStageEnum.SHOW);
                ao.setOnCreateEntityObject((tc -> {
                    return PlatHelper.loadEntityFromTrn(tc, id);
                }));
            });

            return act;
        }

        private ActionEditNbOrder configNbOrderAction(PTrnId id) {
            ActionEditNbOrder act = new ActionEditNbOrder(ao -> {
                ao.setStage(RegisterStageEnum.SHOW);
                ao.setOnCreateEntityObject((tc -> {
                    return VboHelper.loadEntityFromTrn(tc, id);
                }));
            });

            return act;
        }

        private ActionEditConvOrder configConvOrderAction(PTrnId id) {
            ActionEditConvOrder act = new ActionEditConvOrder(ao -> {
                ao.setStage(RegisterStageEnum.SHOW);
                ao.setOnCreateEntityObject((tc -> {
                    return ConvHelper.loadEntityFromTrn(tc, id);
                }));
            });

            return act;
        }
    }
