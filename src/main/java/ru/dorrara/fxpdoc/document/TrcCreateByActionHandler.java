/*
 * Registers a new document as a copy of the current card-file row. It opens the payment-order
 * editor in insert mode with an entity loaded from that row. The method does nothing when there is
 * no current row and rejects rows of a type that is not owned. The result goes to
 * onRegisterResult, as in the plain create action.
 */
package ru.dorrara.fxpdoc.document;

import javafx.event.ActionEvent;

import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.document.PShowFileBase.StateEnum;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;
import ru.dorrara.fxpdoc.int_r_i.PPlatEntity;
import ru.dorrara.fxpdoc.int_r_i.PlatHelper;
import ru.dorrara.fxpdoc.int_r_i.RegisterPaymentDocumentToFile;
import ru.dorrara.utils.U;

public class TrcCreateByActionHandler extends TrcActionHandler {
   
   @Override
    public void handle(ActionEvent event) {
       super.handle(event);
       Object cr = dsfx.getCurRow();
       // Without a current row the action quietly does nothing.
       if (cr == null) return;
       
       RegisterPlaceEnum place = U.in(getController().getDataObject().getState(), StateEnum.CARD1, StateEnum.ARCHIVE1) ? RegisterPlaceEnum.FILE1 : RegisterPlaceEnum.FILE2;
       Number bo1 = getTrcType(cr);
       // The check runs before the editor opens, so an unsupported type stops with an alert that
       // shows the type value.
       if (!PPlatDataObject.isOwned(bo1)) {
           throw new AlertException(getBundleString("UNSUPPORTED_BO1", bo1));
       }

       ActionEditPlatOrder act = new ActionEditPlatOrder(ao -> {
           ao.setTitle(getBundleString("TITLE.INT_R_I"));
           ao.setStage(RegisterStageEnum.INSERT);
           ao.setOnRegisterEntityObject(new RegisterPaymentDocumentToFile(place));
           // The editor calls this loader to create its entity. It loads the document by the id of
           // the row that was current at the click and clears its creation, document, value and
           // shadow dates, attributes and category group, so those are not carried over into the
           // copy.
           ao.setOnCreateEntityObject(tc -> {
               PPlatEntity pe = PlatHelper.loadEntityFromTrc(tc, getTrcId(cr));
               pe.setDTRNCREATE(null);
               pe.setDTRNDOC(null);
               pe.setDTRNVAL(null);
               pe.setDTRNSHADOW(null);
               pe.setTrnAttr(null);
               pe.setCatGrp(null);
               return pe;
           });
       });

       act.setActionPostCallback(this::onRegisterResult);
       act.setActionContextFromControl(dsfx.getTable());
       act.handle();
    }
    
}
