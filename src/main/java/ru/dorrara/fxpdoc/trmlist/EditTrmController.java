/*
 * Edit form for a document with a type, a date, debit and credit accounts with currencies, and
 * attributes. init wires the type LOV and date handling. In insert mode only, it also makes the
 * account and currency fields editable and attaches the account LOVs and account validators. It
 * then loads the attribute pane and adds a form check that at least one account is filled. The
 * account validators resolve an entered account through AbstractInternAccountValidator and write
 * back the account, currency and name. onOK calls Register when inserting or UpdateDoc when
 * editing, each with a callback that closes the form on success.
 */
package ru.dorrara.fxpdoc.trmlist;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.control.fxattributes.FXAttributePane;
import ru.dorrara.bicomp.pojo.PTop;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvTextFieldCUR;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.validator.AbstractInternAccountValidator;
import ru.dorrara.utils.S;

public class EditTrmController extends JInvFXFormController<PTrmEntity> {

    @FXML
    private JInvLongField ITRMTYPE;
    @FXML
    private JInvTextField ITRMTYPE_NAME;
    @FXML
    private JInvTextField CTRMCLIENT_NAME;
    @FXML
    private JInvTextField CTRMOWNA;
    @FXML
    private JInvTextFieldAccountNum CTRMACCD;
    @FXML
    private JInvTextFieldAccountNum CTRMACCC;
    @FXML
    private JInvTextFieldCUR CTRMCUR;
    @FXML
    private JInvTextFieldCUR CTRMCURC;
    @FXML
    private JInvCalendar DTRMDOC;
    @FXML
    private FXAttributePane attrPane;

    @Override
    protected void init() throws Exception {
        initTop();
        initDate();
        initDebit();
        initCredit();

        attrPane.initProperty("TRM_ATTR");

        getValidMan().addFormValidator(new CheckTrmAccValidator());
    }

    private void initTop() {
        JInvEntityLov<PTop, Long> lov = new JInvEntityLov(PTop.class);
        // The type name field shows the CTOPNAME of the chosen PTop.
        lov.bindControl(ITRMTYPE_NAME, top -> top.getCTOPNAME());
        ITRMTYPE.setLOV(lov);

        if (getDataObject().getITRMTYPE() != null) {
            lov.checkValue(getDataObject().getITRMTYPE());
        }
    }

    private void initDate() throws Exception {
        // Closed-day highlighting is skipped in show mode, and the date can be edited only when
        // inserting.
        if (getFormMode() != FormModeEnum.VM_SHOW) {
            HighlightCloseDayDecorator.create(DTRMDOC);
        }
        DTRMDOC.setEditable(getFormMode() == FormModeEnum.VM_INS);
    }

    private void initDebit() {
        if (getFormMode() == FormModeEnum.VM_INS) {
            CTRMACCD.setEditable(true);
            CTRMCUR.setEditable(true);
            // The LOV is given both the account field and its currency field.
            CTRMACCD.setLOV(new GetAccLov(GetAccLov.DEBIT_ACCESS, CTRMACCD, CTRMCUR), false);

            AccDebValidator accValidator = new AccDebValidator();
            accValidator.bindToControls(CTRMACCD);
        }
    }

    private void initCredit() {
        if (getFormMode() == FormModeEnum.VM_INS) {
            CTRMACCC.setEditable(true);
            CTRMCURC.setEditable(true);
            CTRMACCC.setLOV(new GetAccLov(GetAccLov.CREDIT_ACCESS, CTRMACCC, CTRMCURC), false);

            AccCreValidator accValidator = new AccCreValidator();
            accValidator.bindToControls(CTRMACCC);
        }
    }

    class CheckTrmAccValidator implements Validator<Object> {

        @Override
        public Result validate(Object newValue) {
            // Fails only when both accounts are empty; for example, a debit account with an empty
            // credit account passes.
            if (Controls.getValue(CTRMACCD) == null && Controls.getValue(CTRMACCC) == null) {
                return new Result(null, getBundleString("ERROR.CHECK_TRM_ACC"));
            }
            return null;
        }
    }

    class AccDebValidator extends AbstractInternAccountValidator {

        public AccDebValidator() {
            super.setAccess(GetAccLov.DEBIT_ACCESS);
        }

        @Override
        public Result validate(String accNum) {
            // An empty account makes the currency optional and copies the empty value into the
            // currency and client name.
            if (S.isNullOrEmpty(accNum)) {
                CTRMCUR.setRequired(false);
                Controls.setValue(CTRMCUR, accNum);
                Controls.setValue(CTRMCLIENT_NAME, accNum);
                return null;
            }
            // Once an account is entered the currency is required, even when the account is a
            // mask.
            CTRMCUR.setRequired(true);
            // A mask such as "4070%" skips the lookup and leaves the currency and name as they
            // are.
            if (isAccMask(accNum)) {
                return null;
            }
            // The lookup uses the type's value at validation time, so a type chosen later does not
            // recheck the account.
            setTop(Controls.getValue(ITRMTYPE));
            setAccIn(accNum);

            // A non-null result is the lookup error, returned as is without touching the fields.
            Result ok = validate();
            if (ok != null) {
                return ok;
            }
            // On success the account field gets the resolved account, and the currency and client
            // name follow from it.
            Controls.setValue(CTRMACCD, getAccOut());
            Controls.setValue(CTRMCUR, getCurOut());
            Controls.setValue(CTRMCLIENT_NAME, getName());
            return null;
        }
    }

    class AccCreValidator extends AbstractInternAccountValidator {

        public AccCreValidator() {
            super.setAccess(GetAccLov.CREDIT_ACCESS);
        }

        @Override
        public Result validate(String accNum) {
            // Same steps as the debit validator, but for the credit currency and the CTRMOWNA name
            // field.
            if (S.isNullOrEmpty(accNum)) {
                CTRMCURC.setRequired(false);
                Controls.setValue(CTRMCURC, accNum);
                Controls.setValue(CTRMOWNA, accNum);
                return null;
            }
            CTRMCURC.setRequired(true);
            if (isAccMask(accNum)) {
                return null;
            }
            setTop(Controls.getValue(ITRMTYPE));
            setAccIn(accNum);
            Result ok = validate();
            if (ok != null) {
                return ok;
            }
            Controls.setValue(CTRMACCC, getAccOut());
            Controls.setValue(CTRMCURC, getCurOut());
            Controls.setValue(CTRMOWNA, getName());
            return null;
        }
    }

    // an account containing SQL wildcards is a mask and is not checked
    private boolean isAccMask(String str) {
        // For example, "4070_" and "%" count as masks, while null does not.
        return str != null && (str.contains("_") || str.contains("%"));
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();

        ParamMap pm = new ParamMap();
        pm.putPojo(getDataObject());
        // The attributes go to the call in table form under "TabTrmAttr", next to the data
        // object's own fields.
        pm.put("TabTrmAttr", ITrnAttr.toTabTrnAttr(getDataObject().getTrmAttr()));

        // Insert and edit start a server call and return false so the callback decides when to
        // close. Any other mode returns true straight away.
        if (getFormMode() == FormModeEnum.VM_INS) {
            pm.execParallel(this, "IDOC_SUM.Register", this::postRegister);
        } else if (getFormMode() == FormModeEnum.VM_EDIT) {
            pm.execParallel(this, "IDOC_SUM.UpdateDoc", this::postUpdateDoc);
        } else {
            return true;
        }

        return false;
    }

    private void postRegister(final ParamMap pm) {
        // A positive id means success; its "Error" text is still shown as an info message.
        long id = pm.getLong("ID");
        if (id > 0) {
            Alerts.info(this, pm.getString("Error"));
            getDataObject().setID(id);
            closeNow(FormReturnEnum.RET_OK);
        } else {
            Alerts.error(this, null, getBundleString("ERROR.REGISTER"), pm.getString("Error"));
        }
    }

    private void postUpdateDoc(final ParamMap pm) {
        // An "ok" of 0 means success; any other value shows the "Error" text as an error.
        if (pm.getIntValue("ok") == 0) {
            Alerts.info(this, getBundleString("MESSAGE.UPDATE_OK"));
            closeNow(FormReturnEnum.RET_OK);
        } else {
            Alerts.error(this, null, getBundleString("ERROR.UPDATE_DOC"), pm.getString("Error"));
        }
    }

}
