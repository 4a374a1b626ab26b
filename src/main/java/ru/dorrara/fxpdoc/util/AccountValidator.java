/*
 * Validates an account number typed into a form field through a PL/SQL call, passing the top
 * field, the account, its currency and whether a sum field exists. The corrected account and
 * currency are then written back. Optional companion fields for name, sum, INN, KPP and BIC are
 * found once in the constructor, by node id built from the account field name, and are filled from
 * the call's results after a successful check. An empty account clears these companions without
 * calling the database. A result code of ERROR fails the check, and WARNING asks the user whether
 * to go on, failing the check on refusal.
 */
package ru.dorrara.fxpdoc.util;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.scene.control.TextField;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.get_acc_lov.PAbstractXAcc;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.S;

public class AccountValidator implements Validator<Object> {

    private final JInvFXFormController<?> fxCtrl;
    private final TextField tfTop;
    private final JInvTextField tfAcc;
    private final JInvTextField tfCur;

    private final Optional<JInvTextField> tfAcc_Name;
    private final Optional<JInvTextField> tfAcc_Sum;
    private final Optional<JInvTextField> tfAcc_Inn;
    private final Optional<JInvTextField> tfAcc_Kpp;
    private final Optional<JInvTextField> tfAcc_Bic;

    public AccountValidator(JInvFXEntityController<?> fxCtrl, TextField tfTop, JInvTextField tfAcc, JInvTextField tfCur) {
         this.fxCtrl = fxCtrl;
         this.tfTop = tfTop;
         this.tfAcc = tfAcc;
         this.tfCur = tfCur;

        // Companions are looked up by id: an account field named ACC looks up "#ACC_NAME". A
        // missing node gives an empty Optional, which validate skips.
        this.tfAcc_Name = Optional.ofNullable((JInvTextField)fxCtrl.getContentPane().lookup(String.format("#%s_NAME", tfAcc.getFieldName())));
        this.tfAcc_Sum  = Optional.ofNullable((JInvTextField)fxCtrl.getContentPane().lookup(String.format("#%s_SUM",  tfAcc.getFieldName())));
        this.tfAcc_Inn  = Optional.ofNullable((JInvTextField)fxCtrl.getContentPane().lookup(String.format("#%s_INN",  tfAcc.getFieldName())));
        this.tfAcc_Kpp  = Optional.ofNullable((JInvTextField)fxCtrl.getContentPane().lookup(String.format("#%s_KPP",  tfAcc.getFieldName())));
        this.tfAcc_Bic  = Optional.ofNullable((JInvTextField)fxCtrl.getContentPane().lookup(String.format("#%s_BIC",  tfAcc.getFieldName())));
    }

    public AccountValidator(TextField tfTop, JInvTextFieldAccountNum tfAcc, JInvTextField tfCur) {
        // Takes the controller from the account field itself, so that field must belong to a
        // JInvFXEntityController.
        this((JInvFXEntityController<?>) tfAcc.getController(), tfTop, tfAcc, tfCur);
    }

    public AccountValidator(TextField tfTop, JInvTextFieldAccountNum tfAcc) {
        // Without a currency field, getCurValue falls back to the LOV selection or the bound
        // entity.
        this(tfTop, tfAcc, null);
    }

    /**
     * Получение значения валюты счета из связной формы
     */
    private String getCurValue(){
        // Currency is resolved in this order: the currency field, then the entity picked in the
        // LOV, then the bound entity's currency property; null if none applies.
        if (tfCur!=null) return tfCur.getText();
        // Определим валюту счета по записи, выбранной в LOV
        Object acc = Controls.getValue(tfAcc);
        if (tfAcc.getLOV() instanceof AbstractEntityLovBase){
            Object lev = ((AbstractEntityLovBase)tfAcc.getLOV()).getEntityValue();
            // The LOV entity is used only while the account in the field still equals the LOV
            // value, so an earlier pick that the user has since overtyped is ignored.
            if (lev instanceof PAbstractXAcc && Objects.equals(acc, tfAcc.getLOV().getValue())) return ((PAbstractXAcc)lev).getCACCCUR();
        }
        // Спросить значение поля валюты из связной сущности напрямую
        if (tfAcc instanceof JInvTextFieldAccountNum){
            IFXEntity ent = ((JInvTextFieldAccountNum) tfAcc).getController().getFXEntity();
            String fnc = ((JInvTextFieldAccountNum) tfAcc).getFieldNameCur();
            if (ent != null && S.isNotNullOrEmpty(fnc)){
                Object be = ent.getBaseEntity();
                IEntityMetaData<Object> emd = PojoUtil.getEntityMetaData(be.getClass());
                IEntityProperty<Object, ?> prop_cur = emd.getProperty(fnc);
                IEntityProperty<Object, ?> prop_acc = emd.getProperty(tfAcc.getFieldName());
                // The entity's currency is returned only when its stored account matches the
                // current field value.
                if (Objects.equals(acc, prop_acc.invokeGetter(be))) return (String) prop_cur.invokeGetter(be);
            }
        }
        return null;
    }

    private void setCurValue(String cur){
        // Writes the currency to the currency field when there is one and to the entity property
        // named by getFieldNameCur, keeping both in step.
        if (tfCur!=null) tfCur.setText(cur);
        if (tfAcc instanceof JInvTextFieldAccountNum) {
            IFXEntity ent = ((JInvTextFieldAccountNum) tfAcc).getController().getFXEntity();
            String fnc = ((JInvTextFieldAccountNum) tfAcc).getFieldNameCur();
            if (ent != null && S.isNotNullOrEmpty(fnc)) ent.getProperty(fnc).setValue(cur);
        }
    }

    /**
     * Проверка введенного счета
     */
    @Override public Validator.Result validate(Object value) {
        if (S.isNullOrEmpty(tfAcc.getText())) {
            // Пустой счет: очищаем связанные поля без обращения к БД
            Stream.of(tfAcc_Name, tfAcc_Sum, tfAcc_Inn, tfAcc_Kpp, tfAcc_Bic)
                    .forEach(opt -> opt.ifPresent(tf -> tf.setText(null)));
            // Null, here and at the end, is the no-error result.
            return null;
        }

        ParamMap m1 = new ParamMap();
        m1.put("top", tfTop.getText());
        m1.put("acc", Controls.getValue(tfAcc));
        m1.put("cur", getCurValue());
        m1.put("sum_req", tfAcc_Sum.isPresent());

        try {
            // A database failure becomes the validation result at once, before any field is
            // changed.
            m1.exec(fxCtrl, ParamMap.getPlsqlUrl(AccountValidator.class), "AccountValidator");
        } catch (SQLExpressionException ex) {
            return new Validator.Result(ex);
        }

        // Заполним поля
        tfAcc.setText(m1.getString("acc_ok"));
        setCurValue(m1.getString("cur_ok"));
        if (m1.get("rc").equals("ERROR")) return new Validator.Result(null, m1.getString("msg"));
        // On WARNING, answering yes goes on to fill the companion fields, and answering no returns
        // the message as a failure.
        if (m1.get("rc").equals("WARNING") && !Alerts.yesNo(fxCtrl, null, PDocUtl.BUNDLE.getString("MESSAGE_SKIP"), m1.getString("msg"))) return new Validator.Result(null, m1.getString("msg"));
        tfAcc_Name.ifPresent(tf -> tf.setText(m1.getString("acc_name")));
        tfAcc_Sum.ifPresent (tf -> tf.setText(m1.getString("acc_sum")));
        tfAcc_Inn.ifPresent (tf -> tf.setText(m1.getString("acc_inn")));
        tfAcc_Kpp.ifPresent (tf -> tf.setText(m1.getString("acc_kpp")));
        tfAcc_Bic.ifPresent (tf -> tf.setText(m1.getString("acc_bic")));
        return null;
    }
}
