/*
 * Edit form for a PCtlCc row whose two operation combo boxes, CRISKOPER and CSUMOPER, are filled
 * in init from the shared ViewCtlCcController.OPERATIONS_LIST.
 */
package ru.dorrara.fxpdoc.precheck;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

public class EditCtlCcController extends JInvFXFormController<PCtlCc>
{

    @FXML
    JInvComboBoxSimple<String> CRISKOPER;

    @FXML
    JInvComboBoxSimple<String> CSUMOPER;


    public EditCtlCcController()
    {
    }

    @Override
    protected void init() throws Exception
    {
        super.init();
        
        //Заполнение выпадающих списков значений управляющих полей
        CRISKOPER.getItems().addAll(ViewCtlCcController.OPERATIONS_LIST);
        // Both boxes get the same operation list, so the two columns accept the same set of
        // values.
        CSUMOPER.getItems().addAll(ViewCtlCcController.OPERATIONS_LIST);
        
    }
}
