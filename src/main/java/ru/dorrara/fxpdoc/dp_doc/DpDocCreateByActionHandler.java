/*
 * Creates a new dp_doc document that copies the current row ("create by sample"). It runs the same
 * option check as plain creation, then supports only types that PPlatDataObject.isOwned accepts.
 * The copy opens in ActionEditPlatOrder in INSERT stage, and its result reaches onRegisterResult
 * like a newly created document.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javafx.event.ActionEvent;

import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fxpdoc.action.ActionEditOrder;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;
import ru.dorrara.fxpdoc.int_r_i.PPlatEntity;
import ru.dorrara.fxpdoc.int_r_i.PlatHelper;
import ru.dorrara.fxpdoc.int_r_i.RegisterPaymentDocumentToDpDoc;

/**
 * Обработчик, создающий новый документ
 * на основании выбранного объекта (Создать по образцу)
 */
public class DpDocCreateByActionHandler extends DpDocActionHandler {

  @Override
  public void handle(ActionEvent event) {
    super.handle(event);

    Object cr = dsfx.getCurRow();
    // With no current row there is nothing to copy, so the handler returns silently before the
    // options are loaded.
    if (cr == null)
      return;
    
    POptionsCreate opt = loadOptions(POptionsCreate.class);
    if (!opt.isAction(686)) {
      throw new AlertException(opt.getActionError(dsfx.getTaskContext(), 686));
    }

    ActionEditOrder<?> act = null;

    Number type = getDpDocType(cr);
    if (PPlatDataObject.isOwned(type)) {
      act = configPlatOrderAction(getId(cr));
    }
    
    
    // act stays null for any type that isOwned rejects, and the type is shown in the
    // UNSUPPORTED_BO1 alert.
    if (act == null) {
      throw new AlertException(getBundleString("UNSUPPORTED_BO1", type));
    }
    
    act.setActionContextFromControl(dsfx.getTable());
    act.setActionPostCallback(this::onRegisterResult);
    act.handle();
  }

  /**
   * Создание действия для документов, которыми владеет ActionEditPlatOrder
   * 
   * @param id - номер документа dp_doc
   * 
   * @return ActionEditPlatOrder
   */
  private ActionEditPlatOrder configPlatOrderAction(Long id) {
    ActionEditPlatOrder act = new ActionEditPlatOrder(ao -> {
      ao.setTitle(getBundleString("TITLE.INT_R_I"));
      ao.setStage(RegisterStageEnum.INSERT);

      ao.setOnCreateEntityObject(tc -> {
        // Starts from the stored document's entity, then clears its four DTRN dates, its
        // transaction attributes and its category group before returning it, so none of them carry
        // over into the new document.
        PPlatEntity pe = PlatHelper.loadEntityFromDpDoc(tc, id);
        pe.setDTRNCREATE(null);
        pe.setDTRNDOC(null);
        pe.setDTRNVAL(null);
        pe.setDTRNSHADOW(null);
        pe.setTrnAttr(null);
        pe.setCatGrp(null);
        
        return pe;
      });
      
      ao.setOnRegisterEntityObject(new RegisterPaymentDocumentToDpDoc());
    });
    
    return act;
  }
}
