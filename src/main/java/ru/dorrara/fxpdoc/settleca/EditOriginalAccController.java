/*
 * Controller for an embeddable form part: FXML injects a label and an account-number field into
 * protected fields, and initialize does nothing.
 */
package ru.dorrara.fxpdoc.settleca;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.fx.form.controls.JInvLabel;

/**
 * <h3>ru.dorrara.fxpdoc.settleca.EditOriginalAccController</h3>
 * Встраиваемый контроллер с формой для обновления счета снятия
 */
public class EditOriginalAccController implements Initializable {

    @FXML
    protected JInvLabel LABEL;
    @FXML
    protected  JInvTextFieldAccountNum ACC;

    public void initialize(URL url, ResourceBundle rb){}
    
}
