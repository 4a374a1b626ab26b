/*
 * Opens the payment order editor in INSERT stage, with the table as context, once the base handler
 * has resolved the adapter; onRegisterResult then adds the registered transaction to the table.
 */
package ru.dorrara.fxpdoc.operlist;

import javafx.event.ActionEvent;

import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;

public class TrnCreateActionHandler extends TrnActionHandler {
    
    @Override
    public void handle(ActionEvent event) {
        super.handle(event);

        ActionEditPlatOrder act = new ActionEditPlatOrder(ao->ao.setStage(RegisterStageEnum.INSERT));
            act.setActionPostCallback(this::onRegisterResult);
            act.setActionContextFromControl(dsfx.getTable());
        act.handle();

    }
    
}
