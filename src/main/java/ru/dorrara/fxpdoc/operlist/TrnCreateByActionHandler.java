/*
 * Creates a new payment order prefilled from the current transaction row. The row's type is
 * checked against a fixed list. For types owned by PPlatDataObject, the editor opens in INSERT
 * stage with an entity loaded from the source transaction, with its dates, attributes and category
 * group cleared.
 */
package ru.dorrara.fxpdoc.operlist;

import javafx.event.ActionEvent;

import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fxpdoc.action.ActionEditOrder;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;
import ru.dorrara.fxpdoc.int_r_i.PPlatEntity;
import ru.dorrara.fxpdoc.int_r_i.PlatHelper;
import ru.dorrara.utils.U;

public class TrnCreateByActionHandler extends TrnActionHandler {

    @Override
    public void handle(ActionEvent event) {
        super.handle(event);
        
        Object cr = dsfx.getCurRow();
        // With no current row, the action does nothing.
        if (cr == null) return;

        ActionEditOrder<?> act = null;
        Number bo1 = getTrnType(cr);

        // transaction types accepted for copying
        if (!U.inIntValue(bo1, new int[] {
                1, 2, 4, 11, 22, 23, 25, 26, 41, 42, 43, 44, 20, 35, 36, 6, 7, 8
        }))
            throw new AlertException(getBundleString("UNSUPPORTED_BO1", bo1));
        
        // Being on the list is not enough. Only types that PPlatDataObject also owns get an
        // action, so other listed types end in the same UNSUPPORTED_BO1 alert.
        if (PPlatDataObject.isOwned(bo1)) {
            act = configPlatOrderAction(getTrnId(cr));
        }
        
        
        if (act == null) 
            throw new AlertException(getBundleString("UNSUPPORTED_BO1", bo1));
        
        act.setActionContextFromControl(dsfx.getTable());
        act.setActionPostCallback(this::onRegisterResult);
        act.handle();
    }
    
    /**
     * The id is captured by the lambda, so the source transaction is loaded when the editor
     * creates its entity, not when this method runs.
     */
    private ActionEditPlatOrder configPlatOrderAction(PTrnId id) {
        ActionEditPlatOrder act = new ActionEditPlatOrder(ao->{
                        ao.setStage(RegisterStageEnum.INSERT);
                        ao.setOnCreateEntityObject(tc->{
                            PPlatEntity pe = PlatHelper.loadEntityFromTrn(tc, id);
                                // Cleared so the copy does not carry over the source transaction's
                                // dates, attributes or category group.
                                pe.setDTRNCREATE(null);
                                pe.setDTRNDOC(null);
                                pe.setDTRNVAL(null);
                                pe.setDTRNSHADOW(null);
                                pe.setTrnAttr(null);
                                pe.setCatGrp(null);
                            return pe;
                        });        
                    });
        return act;    
    }
  
  



}
