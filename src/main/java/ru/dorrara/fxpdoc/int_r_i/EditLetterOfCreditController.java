/*
 * Drives the form for entering a letter of credit against a registered document (PRegisterResult).
 * createFXEntity accepts only documents whose place is TRN. It then loads a PLetterOfCredit by id
 * through initLetterOfCredit and wraps it as the form entity. init names the form, makes all
 * string checkboxes two-state, ties the supplier account check to the supplier bank code, and sets
 * up an LOV of 90907 accounts that fills the currency. onOK sends the entity to IDOC_LC.Add_Manual
 * in parallel; the form closes only when checkResult sees success.
 */
package ru.dorrara.fxpdoc.int_r_i;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;

/**
 * Контроллер формы ввода нового аккредитива
 */
public class EditLetterOfCreditController extends JInvFXFormController<PRegisterResult>{
    
    /** Счет поставщика */ 
    @FXML
    JInvTextFieldAccountNum CSUPPLIERACC;
    
    /** Внебалансовый счет */ 
    @FXML
    JInvTextFieldAccountNum CVNEBALACC;
    
    /** Банк поставщика */ 
    @FXML
    JInvTextField CSUPPLIERMFO;
    
    
    /** Валюта счета */ 
    @FXML
    JInvTextField CVNEBALCUR;

    protected IFXEntity<PLetterOfCredit> createFXEntity() throws Exception {

        // Any other place fails with the ERROR.TRN_ONLY bundle message before the server is
        // called.
        if (getDataObject().getPlace() != RegisterPlaceEnum.TRN)
            throw new AlertException(getBundleString("ERROR.TRN_ONLY"));
        
        ParamMap pm = new ParamMap();
        pm.put("id", getDataObject().getId());
        pm.exec(this, ParamMap.getPlsqlUrl(EditLetterOfCreditController.class), "initLetterOfCredit");
        // The pojo is read from the same map that exec filled with the server's result.
        PLetterOfCredit p = (PLetterOfCredit) pm.getPojo(PLetterOfCredit.class);        

        return new FXEntity(p);
    }

    @Override
    protected void init() throws Exception {
        setName("INT_R_LC");
        setTitle(getBundleString("EDIT.TITLE"));
        
        // lookupAll matches nodes by CSS type selector, and each match is restricted to checked
        // and unchecked only.
        this.getContentPane().lookupAll("JInvCheckBoxString").forEach(
                n -> ((JInvCheckBoxString)n).setAllowIndeterminate(false)
        );
        
        // The supplier account's key check is computed against the current supplier bank code
        // text.
        CSUPPLIERACC.createKeyCheckDecorator(CSUPPLIERMFO.textProperty()); 
        
        GetAccLov lov = new GetAccLov(GetAccLov.VIEW_ACCESS, CVNEBALACC, null);
        lov.setWherePredicat("iAccBs2=90907");
        
        // Choosing an account writes its currency (getCACCCUR) into CVNEBALCUR.
        lov.bindControl(CVNEBALCUR, acc -> ((PVAccOnline)acc).getCACCCUR());
        CVNEBALACC.setLOV(lov);
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();
        
        ParamMap pm = new ParamMap();
        pm.put("id", getDataObject().getId());
        pm.putEntity(getFXEntity());
        
        pm.execParallel(this, ParamMap.getPlsqlUrl(EditLetterOfCreditController.class), "IDOC_LC.Add_Manual", this::checkResult);

        // Returning false keeps the form open until checkResult decides from the server reply.
        return false;
    }
    
    private void checkResult(ParamMap pm){
        // An ok value of 0 closes the form with RET_OK; any other value leaves it open and shows
        // ErrorMessage.
        if (pm.getIntValue("ok") == 0) closeNow(AbstractBaseController.FormReturnEnum.RET_OK); else Alerts.error(this, pm.getStringVal("ErrorMessage"));
    }
}
