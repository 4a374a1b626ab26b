/*
 * Controller for a small form fragment with an OKATO label and text field. initialize localizes
 * the fragment and attaches a TextFieldPatternDecorator to the field's text property. The pattern
 * accepts exactly eleven digits, so 12345678901 matches while 1234 or 1234567890A do not.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.Region;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.TextFieldPatternDecorator;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTextField;

public class OkatoController implements Initializable {

    @FXML //  fx:id="root"
    private Region root; // Value injected by FXMLLoader

    /**
     * The label and field are public, so code outside this controller can reach them directly.
     */
    @FXML // fx:id="OKATO_LABEL"
    public JInvLabel OKATO_LABEL; // Value injected by FXMLLoader

    @FXML // fx:id="OKATO"
    public JInvTextField OKATO; // Value injected by FXMLLoader

    public void initialize(URL location, ResourceBundle resources) {
        ControllerUtil.localize(getClass(), root);
        OKATO.textProperty().addListener((ChangeListener) new TextFieldPatternDecorator("^\\d{11}$"));
    }
}
