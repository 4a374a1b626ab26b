/*
 * Edits a PTrcStat state: after the base init, it attaches a converter so CSTATENC codes appear
 * with texts from the TrcStat$StateNC bundle entries.
 */
package ru.dorrara.fxpdoc.document;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

public class EditTrcStatController extends JInvFXFormController<PTrcStat> {

    @FXML JInvComboBoxSimple<String> CSTATENC; 

    @Override
    protected void init() throws Exception {
        super.init();
        
        new BundleStringConverter(getClass(), "TrcStat$StateNC").apply(CSTATENC);
    }

}
