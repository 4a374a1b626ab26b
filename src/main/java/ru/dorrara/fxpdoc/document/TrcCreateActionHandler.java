/*
 * Opens the payment-order editor in insert mode to register a new document into card file 1 or 2.
 * The file is chosen from the view state, and the result goes to onRegisterResult, so the document
 * appears in the list when the view shows that file.
 */
package ru.dorrara.fxpdoc.document;

import javafx.event.ActionEvent;

import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.document.PShowFileBase.StateEnum;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.RegisterPaymentDocumentToFile;
import ru.dorrara.utils.U;

public class TrcCreateActionHandler extends TrcActionHandler {
    @Override
    public void handle(ActionEvent event) {
        super.handle(event);
        // CARD1 and ARCHIVE1 register into FILE1; any other state, including ARCHIVE2 and VCTRL,
        // registers into FILE2.
        RegisterPlaceEnum place = U.in(getController().getDataObject().getState(), StateEnum.CARD1, StateEnum.ARCHIVE1) ? RegisterPlaceEnum.FILE1 : RegisterPlaceEnum.FILE2;
        ActionEditPlatOrder act = new ActionEditPlatOrder(ao -> {
            ao.setTitle(getBundleString("TITLE.INT_R_I"));
            ao.setStage(RegisterStageEnum.INSERT);
            ao.setOnRegisterEntityObject(new RegisterPaymentDocumentToFile(place));
        });
        // The callback and the context must be set before handle opens the editor.
        act.setActionPostCallback(this::onRegisterResult);
        act.setActionContextFromControl(dsfx.getTable());
        act.handle();
    }
}
