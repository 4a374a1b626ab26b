package ru.dorrara.fxpdoc.int_r_i;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;

/**
 * Регистрация платежного документа в системе Диалог ПРО
 */
public class RegisterPaymentDocumentToDpDoc extends RegisterPaymentDocument {

    @Override
    public void run() {
        // PlaceDoc2 must be set before the relay starts, because the inherited steps read it.
        PlaceDoc2 = RegisterPlaceEnum.DP; // для реализации шагов в RegisterPaymentDocument
        // регистрация в Диалог-ПРО
        RelayRunner.start(getController(), new RelayRunner[] {new RegisterToDp(), new RunSuccessResult() });
    }

    // строки локализации берутся из ресурсов RegisterPaymentDocument
    @Override public String getBundleString(String key) { return AbstractBaseController.getResourceBundle(RegisterPaymentDocument.class).getString(key); }
}
