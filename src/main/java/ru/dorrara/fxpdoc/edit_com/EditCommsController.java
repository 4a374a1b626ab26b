/*
 * Edits or deletes one calculated-commission record in a form. init attaches value lists (LOVs) to
 * the sub-operation field and to both account fields. Picking an account also fills the matching
 * currency field from that account. afterInit marks the account fields as validated. onOK writes
 * to the database only in edit or delete mode, through the DAO taken from PComms metadata.
 */
package ru.dorrara.fxpdoc.edit_com;

import java.io.Serializable;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.get_acc_lov.PAbstractXAcc;
import ru.dorrara.fxpdoc.lov.PDocLov;
import ru.dorrara.meta.IEntityDao;
import ru.dorrara.meta.IEntityMetaData;

/**
 * FXML Controller for editing a commission record
 */
public class EditCommsController extends JInvFXFormController<PComms>

{
    @FXML
    private JInvLongField ISOP;
    @FXML
    private JInvTextField SOP_NAME;
    @FXML
    private JInvTextFieldAccountNum CCOMMACC;
    @FXML
    private JInvTextField CCOMMCUR;
    @FXML
    private JInvTextFieldAccountNum CPROFITACC;
    @FXML
    private JInvTextField CPROFITCUR;
    @FXML
    private JInvCheckBoxString CVYCHET;


    @Override
    protected void init() throws Exception {

        //LOV для подвида операции
        ISOP.setLOV(PDocLov.forSop(this.getFXEntity().getProperty("ITOP"), SOP_NAME));
        // The current ISOP value is checked against the list right away. The LOV is filtered by
        // the entity's ITOP property and fills SOP_NAME.
        ISOP.getLOV().checkValue(this.getDataObject().getISOP(), true);

        //LOV для счета комиссионного вознаграждения
        GetAccLov accLov = new GetAccLov(GetAccLov.DEBIT_ACCESS, CCOMMACC, null);
        // The currency field is linked to the account's CACCCUR, so picking an account in CCOMMACC
        // writes its currency into CCOMMCUR.
        accLov.bindControl(CCOMMCUR, PAbstractXAcc::getCACCCUR);
        CCOMMACC.setLOV(accLov);

        //LOV для счета дохода
        GetAccLov profitLov = new GetAccLov(GetAccLov.CREDIT_ACCESS, CPROFITACC, null);
        // The credit-access account list fills CPROFITCUR from the chosen account's currency, in
        // the same way as the commission account.
        profitLov.bindControl(CPROFITCUR, PAbstractXAcc::getCACCCUR);
        CPROFITACC.setLOV(profitLov);


        // The checkbox allows only checked or unchecked, with no third, unknown state.
        CVYCHET.setAllowIndeterminate(false);
    }


    @Override
    protected void afterInit() {

        //Поля счетов помечаются как уже проверенные
        getValidMan().setControlValidated(CCOMMACC, true);
        // This runs after init has attached the LOVs, so the validation flags are set on controls
        // that are fully configured.
        getValidMan().setControlValidated(CPROFITACC, true);

    }


    /**
     * For any mode other than VM_EDIT or VM_DEL, nothing is written here and the method still
     * returns true.
     */
    @Override
    protected boolean onOK() {

        if ((getFormMode() == AbstractBaseController.FormModeEnum.VM_EDIT) ||
                (getFormMode() == AbstractBaseController.FormModeEnum.VM_DEL)
                ) {

            IEntityMetaData<PComms> emd = PojoUtil.<PComms>getEntityMetaData(PComms.class);
            IEntityDao<PComms, Serializable> dao = emd.getEntityDao(this.getTaskContext());

            if (this.getFormMode() == AbstractBaseController.FormModeEnum.VM_EDIT) {
                //Редактируем. Фиксируем изменения
                ((IEntityDao) dao).update(this.getFXEntity().getBaseEntity(), this.getFXEntity().commit());
            } else {
                //Или удаляем
                ((IEntityDao) dao).delete(this.getFXEntity().getBaseEntity());
            }

        }

        // The result is true in every mode. A DAO exception leaves this method before it returns.
        return true;
    }


}
