/*
 * Creates a blank payment document in dp_doc, after checking that action 686 is allowed by
 * POptionsCreate. Registration goes through ActionEditPlatOrder in INSERT stage, and
 * onRegisterResult adds the resulting row to the table.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javafx.event.ActionEvent;

import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.RegisterPaymentDocumentToDpDoc;

/**
 * Создание нового документа в dp_doc через ActionEditPlatOrder::insert
 */
public class DpDocCreateActionHandler extends DpDocActionHandler {

  public DpDocCreateActionHandler() {
  }

  @Override
  public void handle(ActionEvent event) {
    super.handle(event);

    POptionsCreate opt = loadOptions(POptionsCreate.class);
    if (!opt.isAction(686)) {
      // When action 686 is not allowed, the options supply the error text and the AlertException
      // stops the handler before any editor opens.
      throw new AlertException(opt.getActionError(dsfx.getTaskContext(), 686));
    }

    ActionEditPlatOrder act = new ActionEditPlatOrder(ao -> {
      ao.setTitle(getBundleString("TITLE.INT_R_I"));
      ao.setStage(RegisterStageEnum.INSERT);

      ao.setOnRegisterEntityObject(new RegisterPaymentDocumentToDpDoc());
    });

    act.setActionPostCallback(this::onRegisterResult);
    act.setActionContextFromControl(dsfx.getTable());
    act.handle();
  }
}
