/*
 * Runs the dialog that edits a file's payment parameters (PFileParam): the new sum or currency,
 * the debit 47423 account and the tax-refund 60309 account. init loads the alert header, builds
 * the sum-type radio group with its listener, configures both account LOVs from data-object
 * values, and focuses OK. afterInit then calls the server procedure Init_TaxComms in parallel, and
 * postInitTaxComms either prefills the tax fields or locks them read-only. The percentage buttons
 * and the radio group change controls only; onOK commits them into the data object.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvBigDecimalField;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCheckBox;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTextFieldCUR;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;

/**
 * Контроллер в диалоге замены реквизитов платежа по файлу<br>
 */
public class EditFileParamController extends JInvFXFormController<PFileParam> {

    /**
     * Заголовок диалога
     */
    public enum Parameters {
        /**
         * Текст заголовка диалога
         */
        Title
    }

    @FXML
    private Pane header;

    /**
     * Счет ДЕБЕТ 47423
     */
    @FXML
    private JInvTextFieldAccountNum ACC_47423;

    /**
     * Счет для возмешения налога 60309
     */
    @FXML
    private JInvTextFieldAccountNum ACC_60309;

    /**
     * Новый счет 47423 
     */
    @FXML
    private JInvCheckBox NEW_47423;

    /**
     * Процент возмеющаемого налога
     */
    @FXML
    private JInvBigDecimalField ITAXPERC;

    /**
     * Новая сумма платежа
     */
    @FXML
    private JInvMoneyField SUM;

    /**
     * Код валюты новой суммы платежа
     */
    @FXML
    private JInvTextFieldCUR CUR;

    /**
     * Not injected by FXML: initTypeSum builds it from the "TYPE_SUM" group in the content pane,
     * and its values are names of PFileParam.TypeSumEnum constants.
     */
    private JInvRadioGroup TYPE_SUM;

    private AlertHeaderController headerCtrl;

    @Override
    protected void init() throws Exception {

        setTitle(getBundleString("EDIT.TITLE"));

        // The header controller must be loaded into the header pane before its text and image can
        // be set.
        headerCtrl = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, header);
        headerCtrl.setText((String) getInitParameter(Parameters.Title));
        headerCtrl.setImageType(AlertHeaderController.ImageTypeEnum.INFORMATION);

        // The listener must be registered before afterInit runs, because postInitTaxComms sets
        // TYPE_SUM to OTH and relies on the listener to enable SUM and CUR.
        initTypeSum();
        initReqAcc();
        initTaxAcc();

        // The OK button is found by its id "btOK" in the loaded scene graph.
        lookupNode("#btOK").requestFocus();
    }

    /**
     * Инициализация селектора для вновай сумы
     */
    private void initTypeSum() {
        TYPE_SUM = new JInvRadioGroup("TYPE_SUM", getContentPane());
        TYPE_SUM.valueProperty().addListener(new TypeSumCalculator());
    }

    /**
     * Инициализация LOV ДЕБЕТ счет
     */
    private void initReqAcc() {
        GetAccLov lov = new GetAccLov();

        lov.setParameter(GetAccLov.Parameters.TITLE, getBundleString("TITLE.LOV_ACC47423"));
        lov.setParameter(GetAccLov.Parameters.ACC_ACCESS, GetAccLov.DEBIT_ACCESS);

        // Счета клиента дебетового счета в валюте новой суммы с балансовым счетом из макроса CARD.i_OBG_47423
        lov.setWherePredicat("cAccPrizn != :AccPrizn AND iAccCus = ACC_INFO.Get_CusNum (:Acc_D, :Cur_D) AND cAccCur = :Cur AND EXISTS (SELECT NULL FROM GBA WHERE iGbaAcc=iAccBs2 AND iGbaCat=3 AND iGbaNum=UTIL.CallMacro ('CARD.i_OBG_47423'))");

        // Each key matches a named bind variable in the predicate above (:AccPrizn, :Acc_D,
        // :Cur_D, :Cur).
        ParamMap pm = new ParamMap();
        pm.add("AccPrizn", "\u0417");
        pm.add("Acc_D", getDataObject().getACC_D());
        pm.add("Cur_D", getDataObject().getCUR_D());
        // The CUR text property object itself is passed, not a string copied from it at this
        // point.
        pm.add("Cur", CUR.textProperty());

        lov.setParameters(pm);
        ACC_47423.setLOV(lov);
    }

    /**
     * Инициализация LOV для счета для возмешения налога
     */
    private void initTaxAcc() {
        GetAccLov lov = new GetAccLov();

        lov.setParameter(GetAccLov.Parameters.TITLE, getBundleString("TITLE.LOV_ACC60309"));
        lov.setParameter(GetAccLov.Parameters.ACC_ACCESS, GetAccLov.VIEW_ACCESS);

        // Условие выборки для LOV выбора счета
        String where = "caccprizn != :AccPrizn AND iAccBs2 = :AccBs2 AND cAccCur = :Cur_C";
        // Only accounts with balance account 60309 in the credit currency CUR_C, whose sign
        // differs from AccPrizn, are offered.
        lov.setWherePredicat(where);

        ParamMap pm = new ParamMap();
        pm.add("AccPrizn", "\u0417");
        pm.add("AccBs2", "60309");
        pm.add("Cur_C", getDataObject().getCUR_C());
        lov.setParameters(pm);

        ACC_60309.setLOV(lov);
    }

    @Override
    protected void afterInit() {
        ParamMap pm = new ParamMap();
        pm.putPojo(getDataObject());
        // All data-object fields go to the server as parameters, and postInitTaxComms receives the
        // filled result map once the call completes.
        pm.execParallel(this, ParamMap.getPlsqlUrl(this.getClass()), "Init_TaxComms", this::postInitTaxComms);
    }

    /**
     * Проинициализировать параметры возвращаемого налога
     */
    private void postInitTaxComms(ParamMap pm) {
        // Tax refund applies only when EnrolProfAcc is 1; if TAXPERC comes back null, nothing is
        // filled and the fields stay editable.
        if (pm.getIntValue("EnrolProfAcc") == 1) {
            BigDecimal perc = pm.getBigDecimal("TAXPERC");
            if (perc != null) {
                Controls.setValue(ITAXPERC, perc);
                // Setting OTH first makes TypeSumCalculator enable SUM and CUR; any other value
                // would clear them, so SUM and CUR are filled only after it.
                Controls.setValue(TYPE_SUM, PFileParam.TypeSumEnum.OTH);
                Controls.setValue(SUM, pm.get("SUM"));
                Controls.setValue(CUR, getDataObject().getCUR_C());
                Controls.setValue(ACC_60309, pm.get("ACC_60309"));
            }
        } else {
            // Without tax refund, the account, new-account and percentage controls are locked;
            // onSetPerc checks this lock.
            ACC_47423.setReadOnly(true);
            ACC_60309.setReadOnly(true);
            NEW_47423.setReadOnly(true);
            ITAXPERC.setReadOnly(true);
        }
    }

    @Override
    protected boolean onOK() {
        // Commits the control values into the data object; returning true accepts the dialog.
        getFXEntity().commit();
        return true;
    }

    /**
     * Процент возврата налога
     */
    @FXML
    private void onSetPerc(ActionEvent ev) {
        // Keeps the preset buttons from overriding a percentage that postInitTaxComms locked.
        if (ITAXPERC.isReadOnly()) {
            return;
        }

        JInvButton bperc = (JInvButton) ev.getSource();
        // The percentage is the button id minus its first four characters; for example, an id
        // "perc15" would set "15".
        Controls.setValue(ITAXPERC, bperc.getId().substring(4));
        ITAXPERC.requestFocus();
    }

    /**
     * Обработчик событий изменения переключателя для указания новой суммы
     */
    private class TypeSumCalculator implements ChangeListener<String> {

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // newValue must be the exact name of a TypeSumEnum constant; null or any other string
            // makes valueOf throw.
            PFileParam.TypeSumEnum cv = PFileParam.TypeSumEnum.valueOf(newValue);

            SUM.setDisable(cv != PFileParam.TypeSumEnum.OTH);
            CUR.setDisable(cv != PFileParam.TypeSumEnum.OTH);

            // Any non-OTH choice clears SUM and CUR, so no stale amount or currency is committed
            // with it.
            if (cv != PFileParam.TypeSumEnum.OTH) {
                Controls.setValue(SUM, null);
                Controls.setValue(CUR, null);
            } else {
                SUM.requestFocus();
            }
        }
    }
}
