/*
 * Edit form for one PFsb row. init binds range validators to the three numeric fields and links a
 * PFog lookup to CFSBMFO8, with CFSBMFO8_NAME bound to the chosen entry's getCFOGNAME. It also
 * attaches a nine-digit pattern listener to CFSBMFO8. afterInit then validates CFSBMFO8 once, so
 * the field's state is checked as soon as the form opens.
 */
package ru.dorrara.fxpdoc.fsb;

import javafx.fxml.FXML;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.TextFieldPatternDecorator;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.valid.validators.RangeValidator;
import ru.dorrara.fxpdoc.fog.PFog;
import ru.dorrara.fxpdoc.fog.PFogLov;

public class EditFsbController extends JInvFXFormController<PFsb> {

    @FXML
    JInvTextField       CFSBMFO8_NAME;
    @FXML
    JInvTextField       CFSBMFO8;
    @FXML
    JInvLongField       IFSBOSB_NUM;
    @FXML
    JInvLongField       IFSBKT_TRB;
    @FXML
    JInvLongField       IFSBKT_OSB;

    @Override
    protected void init() throws Exception {
        // One validator instance covers both fields, accepting 0 through 99 to match their column
        // length of 2 in PFsb.
        getValidMan().bindControls2Validator(new RangeValidator(0l, 99l),  new Control[] { IFSBKT_TRB, IFSBKT_OSB} );
        getValidMan().bindControls2Validator(new RangeValidator(0l, 9999l),  new Control[] {IFSBOSB_NUM} );
        PFogLov lov = new PFogLov(getTaskContext());
        lov.bindControl(CFSBMFO8_NAME, PFog::getCFOGNAME);
        CFSBMFO8.setLOV(lov, true);
        // The pattern asks for exactly nine digits, the same width as the CFSBMFO8 column.
        CFSBMFO8.textProperty().addListener(new TextFieldPatternDecorator("^\\d{9}$"));
    }

    /**
     * Проверка поля CFSBMFO8 сразу после открытия формы.
     */
    @Override
    protected void afterInit() {
        getValidMan().validateControl(CFSBMFO8);
    }
}
