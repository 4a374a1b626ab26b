package ru.dorrara.fxpdoc.document;

import javafx.event.ActionEvent;

import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.document.PShowFileBase.StateEnum;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.RegisterPaymentDocumentToFile;

public class TrcCreateActionHandler extends TrcActionHandler {
    @Override
    public void handle(ActionEvent event) {
        super.handle(event);
        // Any state except CARD1 registers to FILE2.
        RegisterPlaceEnum place = getController().getDataObject().getState() == StateEnum.CARD1 ? RegisterPlaceEnum.FILE1 : RegisterPlaceEnum.FILE2;
        ActionEditPlatOrder act = new ActionEditPlatOrder(ao -> {
            ao.setTitle(getBundleString("TITLE.INT_R_I"));
            ao.setStage(RegisterStageEnum.INSERT);
            ao.setOnRegisterEntityObject(new RegisterPaymentDocumentToFile(place));
        });
        // On success the new document shows up in the table when the file matches.
        act.setActionPostCallback(this::onRegisterResult);
        act.setActionContextFromControl(dsfx.getTable());
        act.handle();
    }
}
