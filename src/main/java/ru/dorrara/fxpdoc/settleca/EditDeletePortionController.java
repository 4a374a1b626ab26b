/*
 * A form that deletes one payment session, identified by account, currency, date and session
 * number. init sets up the account lookup, which also fills in the currency, and limits the number
 * to 0..999999. afterInit gives the number lookup a parameter source that reads the form's current
 * values. onOK runs "SETTLE_CORACC.DropPortion" in parallel, and onDropPortion reports the
 * outcome.
 */
package ru.dorrara.fxpdoc.settleca;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.valid.validators.RangeValidator;

/**
 * <h3>ru.dorrara.fxpdoc.settleca.EditDeletePortionController</h3>
 * Удаление платежной сессии 
 */
public class EditDeletePortionController extends JInvFXFormController<PDeletePortion> {

    @FXML
    private JInvTextFieldAccountNum CORACC;
    @FXML
    private JInvCalendar PORTION_DATE;
    @FXML
    private JInvLongField PORTION_NUM;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));

        CorAccLov<PCorAcc> lov = new CorAccLov<>(PCorAcc.class, PCorAcc.QueryNameEnum.RG_CORACCS);
        // Choosing an account also sets the entity's CorCur from the chosen row's getCMCACUR
        // value.
        lov.bindProperty(getFXEntity().getProperty("CorCur"), PCorAcc::getCMCACUR);
        CORACC.setLOV(lov);
        HighlightCloseDayDecorator.create(PORTION_DATE);

        getValidMan().bindControls2Validator(new RangeValidator(0, 999999), PORTION_NUM);
    }

    @Override
    protected void afterInit() {
        // Parameters are read from the entity each time the lookup asks, so its list follows the
        // account, currency and date currently entered.
        PORTION_NUM.getLOV().setParameters(new PortionNumParameters());
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();

        ParamMap pm = new ParamMap();
        pm.putEntity(getFXEntity());
        pm.execParallel(this, "SETTLE_CORACC.DropPortion", this::onDropPortion);

        // Returning false keeps the form open. It closes only after a successful drop, in
        // onDropPortion.
        return false;
    }

    private void onDropPortion(ParamMap pm) {
        // A non-zero "ok" means failure. The error is shown and the form stays open, so the values
        // can be corrected and OK pressed again.
        if (pm.getIntValue("ok") != 0) {
            Alerts.error(this, null, getBundleString("MESSAGE.ERROR", pm.get("PortionNum"), pm.get("PortionDate"), pm.get("CorAcc"), pm.get("CorCur")), pm.getString("error"));
        } else {
            Alerts.info(this, getBundleString("MESSAGE.OK", pm.get("PortionNum"), pm.get("PortionDate"), pm.get("CorAcc"), pm.get("CorCur")));
            closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
        }
    }

    private class PortionNumParameters implements ParametersByName {

        @Override
        public Object getParameter(String pn) {
            // valueOf throws IllegalArgumentException for a name that is not in the enum, before
            // the switch is reached.
            PotPortionNumLov.ParametersEnum pe = PotPortionNumLov.ParametersEnum.valueOf(pn);
            switch (pe) {
                case CORACC:
                    return getFXEntity().getValue("CorAcc");
                case CORCUR:
                    return getFXEntity().getValue("CorCur");

                case DATE:
                    return getFXEntity().getValue("PortionDate");

                default:
                    throw new IllegalArgumentException(pn);
            }
        }
    }
}
