/*
 * Opens the editor for the current transaction row. handle checks that the row's type belongs to
 * one of the three supported object kinds, then asks IDOC_REG.IsEditAllowed. doEdit either shows
 * the refusal or builds the matching edit action from the returned map. The post callback stores
 * the registration result in prr, and the finally callback either rolls back the task context when
 * no result arrived or passes the result to the refresh consumer.
 */
package ru.dorrara.fxpdoc.operlist;

import java.net.URL;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fxpdoc.action.ActionEditConvOrder;
import ru.dorrara.fxpdoc.action.ActionEditNbOrder;
import ru.dorrara.fxpdoc.action.ActionEditOrder;
import ru.dorrara.fxpdoc.action.ActionEditPlatOrder;
import ru.dorrara.fxpdoc.conv_b_i.ConvHelper;
import ru.dorrara.fxpdoc.conv_b_i.PConvDataObject;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.int_r_i.PPlatDataObject;
import ru.dorrara.fxpdoc.int_r_i.PlatHelper;
import ru.dorrara.fxpdoc.int_r_i.RegisterPaymentDocumentToDpDoc;
import ru.dorrara.fxpdoc.int_r_i.RegisterPaymentDocumentToFile;
import ru.dorrara.fxpdoc.nborder.PVboDataObject;
import ru.dorrara.fxpdoc.nborder.VboHelper;
import ru.dorrara.fxpdoc.util.PDocUtl;

public final class TrnUpdateActionHandler extends TrnActionHandler {

    /**
     * Result of the current edit, reset to null before each edit. It stays null if the editor
     * finishes without registering, which finallyCallback treats as a cancel.
     */
    private PRegisterResult prr;
    
    /**
     * Called with the result after a successful edit; by default this is RefreshAfterEdit.
     */
    private final Consumer<PRegisterResult> refresh;
    
    public TrnUpdateActionHandler() {
        refresh = new RefreshAfterEdit();
    }
    
    /**
     * Lets a caller supply its own after-edit step in place of RefreshAfterEdit.
     */
    public TrnUpdateActionHandler(Consumer<PRegisterResult> refresh) {
        this.refresh = refresh;
    }
    
    private URL getPlsqlUrl() {
        return ParamMap.getPlsqlUrl(TrnUpdateActionHandler.class);
    }
    
    @Override
    public void handle(ActionEvent event) {
        super.handle(event);
        
        Object cr = dsfx.getCurRow();
        if (cr == null) return;
        
        Number bo1 = getTrnType(cr);
        // The type is checked before the database call, so an unsupported row fails at once with
        // an alert.
        if ( !PPlatDataObject.isOwned(bo1)  
                && !PConvDataObject.isOwned(bo1)
                && !PVboDataObject.isOwned(bo1))
            throw new AlertException(getBundleString("UNSUPPORTED_BO1", bo1));
        
        ParamMap pm = new ParamMap();
        	pm.add("id", getTrnId(cr));
        // The config methods later read "id" back from the map passed to doEdit, along with
        // "CallBack" and the ENABLE flags.
        pm.execParallel(getController(), getPlsqlUrl(), "IDOC_REG.IsEditAllowed"
                , map->doEdit(map, cr));
    }

    private void doEdit(ParamMap pm, Object cr) {
        // An "ok" of 0 means editing is refused; the procedure's error text is shown with the
        // row's doc info, or null if the row gives none.
        if (pm.getIntValue("ok") == 0) {
            Alerts.error(getController(), null, pm.getString("error"), getSimpleDocInfo(cr));    
        } else {
            
            // The type is read again from the row captured in handle. The first matching kind
            // wins, checked in the order plat, conv, Vbo.
            Number bo1 = getTrnType(cr);
            ActionEditOrder<?> act;

            if (PPlatDataObject.isOwned(bo1)) {
                act = configPlatOrderAction(pm);
            }
            else
            if (PConvDataObject.isOwned(bo1)) {
                act = configConvOrderAction(pm);
            }
            else 
            if (PVboDataObject.isOwned(bo1)) {
                act = configNbOrderAction(pm);
            }
            else return;
            
            // Cleared so a result left from an earlier edit is not taken for this one.
            prr = null;

            act.setActionContext(getController());
            act.setActionPostCallback(rr->prr = rr);
            // finallyCallback chooses between rollback and refresh by whether prr was set.
            act.setActionFinallyCallback(this::finallyCallback);
            act.handle();
    
        }
    }
    
    private ActionEditPlatOrder configPlatOrderAction(ParamMap pm) {
        // The procedure's "CallBack" value goes into the registration options together with the
        // id. The entity is loaded from the transaction only when the editor asks for it.
        PTrnId id = (PTrnId)pm.getParam("id");

        ActionEditPlatOrder act = new ActionEditPlatOrder();
        ((PPlatDataObject)act.getActionObject()).setStage(RegisterStageEnum.EDIT);
        ((PPlatDataObject)act.getActionObject()).setOnCreateEntityObject(tc->PlatHelper.loadEntityFromTrn(tc, id));
        ((PPlatDataObject)act.getActionObject()).setRegOptions(PRegOptions.create(id, (Long)pm.getParam("CallBack")));
        // Each extra registration target is switched on only when the procedure returns exactly
        // "Y" for its flag; any other value, or none, leaves it off.
        if ("Y".equals(pm.get("ENABLECARD_ON_EDIT"))) ((PPlatDataObject)act.getActionObject()).setOnRegisterEntityObjectToFile(new RegisterPaymentDocumentToFile(RegisterPlaceEnum.FILE2));
        if ("Y".equals(pm.get("ENABLEDP_ON_EDIT"))) ((PPlatDataObject)act.getActionObject()).setOnRegisterEntityObjectToDpDoc(new RegisterPaymentDocumentToDpDoc());

        return act;    
    }
  
    /**
     * Same setup as the plat order, but without the file and document targets.
     */
    private ActionEditConvOrder configConvOrderAction(ParamMap pm) {
        PTrnId id = (PTrnId)pm.getParam("id");

        ActionEditConvOrder act = new ActionEditConvOrder();
        ((PConvDataObject)act.getActionObject()).setStage(RegisterStageEnum.EDIT);
        ((PConvDataObject)act.getActionObject()).setOnCreateEntityObject(tc->ConvHelper.loadEntityFromTrn(tc, id));
        ((PConvDataObject)act.getActionObject()).setRegOptions(PRegOptions.create(id, (Long)pm.getParam("CallBack")));
        
        return act;    
    }
  
    private ActionEditNbOrder configNbOrderAction(ParamMap pm) {
        PTrnId id = (PTrnId)pm.getParam("id");

        ActionEditNbOrder act = new ActionEditNbOrder();
        ((PVboDataObject)act.getActionObject()).setStage(RegisterStageEnum.EDIT);
        ((PVboDataObject)act.getActionObject()).setOnCreateEntityObject(tc->VboHelper.loadEntityFromTrn(tc, id));
        ((PVboDataObject)act.getActionObject()).setRegOptions(PRegOptions.create(id, (Long)pm.getParam("CallBack")));

        return act;    
    }
    

    /**
     * No result means the edit ended without registering, so the task context is rolled back and a
     * cancel message is shown for the current row.
     */
    private void finallyCallback() {
        if (prr == null) {
            dsfx.getTaskContext().rollback();
            Alerts.error(getController(), null, getBundleString("CANCEL_EDIT"), getSimpleDocInfo(dsfx.getCurRow()));
            return ;
        }

        refresh.accept(prr);
    }

    /**
     * Inner class, so it can reach the handler's dsfx and controller.
     */
    class RefreshAfterEdit implements Consumer<PRegisterResult> {
        @Override
        public void accept(PRegisterResult rr) {
            try {
                // A failed linked-document refresh is reported through the controller, and the
                // info bar is still recalculated.
                PDocUtl.refreshTrnLinkedDoc((XXIDataSet)dsfx.getDataSet());
            }
            catch (DataSetException ex) {
                getController().handleException(ex);
            }
            DSInfoBar infoBar = dsfx.getInfoBar();
            infoBar.recalculate();
        }
      
    }


}
