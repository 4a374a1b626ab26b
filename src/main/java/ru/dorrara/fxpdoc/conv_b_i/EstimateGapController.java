/*
 * Shows the estimated gap result in three read-only fields: the two account numbers and the
 * margin. It acts as an InvalidationListener and reloads all three fields whenever the observed
 * property is invalidated.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvMoneyField;

public class EstimateGapController implements Initializable, InvalidationListener {

    @FXML
    private VBox ROOT;

    @FXML
    private JInvTextFieldAccountNum ACC_960;

    @FXML
    private JInvTextFieldAccountNum ACC_970;

    @FXML
    private JInvMoneyField MARGIN;

    public void initialize(URL location, ResourceBundle resources) {
        ControllerUtil.localize(getClass(), ROOT);
    }

    @Override
    public void invalidated(Observable observable) {
        // The observable is cast to EstimateGapProperty, so this listener must only be added to
        // that type, or the cast throws ClassCastException.
        PEstimateGap cr = ((EstimateGapProperty) observable).get();
        // A null gap clears all three fields together. Otherwise the fields take the account
        // number parts of acc960 and acc970 and the margin.
        Controls.setValue(ACC_960, cr == null ? null : cr.getAcc960().getAcc());
        Controls.setValue(ACC_970, cr == null ? null : cr.getAcc970().getAcc());
        Controls.setValue(MARGIN, cr == null ? null : cr.getMargin());
    }
}
