/*
 * Shows account balance data from a PAccInfo in read-only money fields and marks values that fail
 * checks. initialize localizes the grid, keeps the label's default text and attaches decorators:
 * the accessible-rest and current-document fields use a predicate that only accepts amounts above
 * zero, while the pure-rest field uses PureRestChecker, which also turns the REST_TYPE label black
 * or red. setValue stores the object before filling the fields, so the checker reads the new
 * object when the pure-rest listeners run. setTitle adds a suffix to the saved default label text.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.TextFieldPredicateDecorator;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

public class AccInfoController implements Initializable {

    @FXML
    private GridPane root;
    @FXML
    private JInvMoneyField ACCESSIBLE_REST;
    @FXML
    private JInvMoneyField PP_CURDOC;
    @FXML
    private JInvMoneyField PURE_REST;
    @FXML
    private JInvMoneyField AOS_SUM_A;
    @FXML
    private JInvMoneyField AOS_SUM_B;
    @FXML
    private JInvMoneyField DS_FILE1;
    @FXML
    private JInvMoneyField DS_FILE01;
    @FXML
    private JInvMoneyField DS_FILE2;
    @FXML
    private JInvLabel ACCESSIBLE_REST_LABEL;
    @FXML
    private JInvLabel REST_TYPE;

    private String defTitle;

    private PAccInfo val;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ControllerUtil.localize(getClass(), root);
        // Captured after localization and never overwritten, so setTitle always starts from the
        // localized text and repeated calls do not stack suffixes.
        defTitle = ACCESSIBLE_REST_LABEL.getText();
        // True only for amounts strictly above zero: 5 passes, while 0 and -5 fail.
        Predicate<BigDecimal> lz = v -> BigDecimal.ZERO.compareTo(v) < 0;
        ACCESSIBLE_REST.valueProperty().addListener(new TextFieldPredicateDecorator<>(lz));
        PP_CURDOC.valueProperty().addListener(new TextFieldPredicateDecorator<>(lz));
        PureRestChecker check = new PureRestChecker();
        PURE_REST.valueProperty().addListener(new TextFieldPredicateDecorator<>(check));
        PURE_REST.valueProperty().addListener((obs, oldVal, newVal) -> {
            if (check.test(newVal)) {
                REST_TYPE.setTextFill(Color.BLACK);
            } else {
                REST_TYPE.setTextFill(Color.RED);
            }
        });
    }

    /**
     * The result depends only on the stored val, not on the tested amount. It passes when there is
     * no val, no expected rest type, or a zero pure rest; otherwise the actual rest type must
     * equal the expected one.
     */
    private class PureRestChecker implements Predicate<BigDecimal> {

        @Override
        public boolean test(BigDecimal t) {
            if (val != null && !S.isNullOrEmpty(val.getRestTypeOk()) && BigDecimal.ZERO.compareTo(val.getPureRest()) != 0) {
                return val.getRestTypeOk().equals(val.getRestType());
            } else {
                return true;
            }
        }

    }

    /**
     * val is assigned first because PureRestChecker reads it when PURE_REST's listeners react to
     * the new amount.
     */
    public void setValue(PAccInfo val) {
        this.val = val;
        Controls.setValue(ACCESSIBLE_REST, U.callIfNotNull(val, PAccInfo::getAccessibleRest));
        Controls.setValue(PP_CURDOC, U.callIfNotNull(val, PAccInfo::getCurDocPP));
        Controls.setValue(PURE_REST, U.callIfNotNull(val, PAccInfo::getPureRest));
        Controls.setValue(AOS_SUM_A, U.callIfNotNull(val, PAccInfo::getAosSumA));
        Controls.setValue(AOS_SUM_B, U.callIfNotNull(val, PAccInfo::getAosSumB));
        Controls.setValue(DS_FILE1, U.callIfNotNull(val, PAccInfo::getDocSumFile1));
        Controls.setValue(DS_FILE01, U.callIfNotNull(val, PAccInfo::getDocSumFile01));
        Controls.setValue(DS_FILE2, U.callIfNotNull(val, PAccInfo::getDocSumFile2));
        Controls.setValue(REST_TYPE, U.callIfNotNull(val, PAccInfo::getRestType));
    }

    public void setTitle(String title) {
        // For example, a default text "Available" and title "RUB" give "Available (RUB)".
        ACCESSIBLE_REST_LABEL.setText(String.format("%s (%s)", defTitle, title));
    }

}
