/*
 * Registers a payment document into the file place given at construction, running checks,
 * registration, printing and a success step as one relay chain.
 */
package ru.dorrara.fxpdoc.int_r_i;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;

/**
 * Регистрация платежного документа в файл 
 */
public class RegisterPaymentDocumentToFile extends RegisterPaymentDocument {

    private final RegisterPlaceEnum place;

    public RegisterPaymentDocumentToFile(RegisterPlaceEnum place) {
        this.place = place;
    }

    @Override
    public void run() {        
        // The place is assigned before RelayRunner.start, so it is already in effect when the
        // steps are created and run.
        PlaceDoc2 = place; // для реализации шагов в RegisterPaymentDocument
        // The six steps are passed in this order: two checks, registration, file print, write-off
        // print, then success.
        RelayRunner.start(getController(), new RelayRunner[] {
                new RegisterToFileCheckEnrolProfAcc(),
                new RegisterToFileCheckAllowWriteOff(),
                new RegisterToFile(),
                new PrintFileDoc(),
                new PrintWriteOffDoc(),
                new RunSuccessResult() });
    }
    
    // строки локализации берутся из ресурсов RegisterPaymentDocument
    @Override public String getBundleString(String key) { return AbstractBaseController.getResourceBundle(RegisterPaymentDocument.class).getString(key); }
}
