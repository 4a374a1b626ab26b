/*
 * Form controller that edits PConvOptions. init binds the radio buttons named useTransitAccEnum,
 * restricts every checkbox to two states and disables ALLOW_CHANGE_IDSMR. onOK commits the edited
 * values and saves the options object through PreferencesWorker.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.util.stream.Stream;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBox;
import ru.dorrara.fx.form.controls.JInvRadioGroup;

public class EditConvOptionsController extends JInvFXFormController<PConvOptions> {

    @FXML
    private JInvCheckBox CALC_CREDIT_ACC;

    @FXML
    private JInvCheckBox FILL_CASHER;

    @FXML
    private JInvCheckBox USE_ALTPRINT;

    @FXML
    private JInvCheckBox ALLOW_CHANGE_IDSMR;

    @Override
    protected void init() throws Exception {
        // присваивает значения радио-кнопкам
        new JInvRadioGroup("useTransitAccEnum", getContentPane());
        // Делаем все чекбоксы с двумя состояниями
        Stream.of(CALC_CREDIT_ACC, FILL_CASHER, USE_ALTPRINT, ALLOW_CHANGE_IDSMR).forEach(cb -> cb.setAllowIndeterminate(false));
        ALLOW_CHANGE_IDSMR.setDisable(true);
    }

    @Override
    protected boolean onOK() {
        // The commit runs before save, so the saved data object holds the values from the
        // controls.
        getFXEntity().commit();
        try {
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }
        // true is returned even when saving fails, after handleException has dealt with the error.
        return true;
    }
}
