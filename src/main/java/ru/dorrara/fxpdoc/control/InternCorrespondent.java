/*
 * Edits the payer or recipient of a document that holds an internal account, and the account field
 * drives everything else. When an account is entered, AccValidator checks it with the supplied
 * AbstractInternAccountValidator. On success it writes back the account in the validator's form,
 * the name and the currency, and it caches owner, INN and KPP on AccCalculator, which copies those
 * cached values into the fields. A bound numeric top value decides whether KPP is shown, moves the
 * owner field, and is passed on to the validator. calculateValue and changeValue map the fields to
 * and from a PInternCorrespondent.
 */
package ru.dorrara.fxpdoc.control;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import ru.dorrara.bicomp.control.AbstractPojoControl;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvTooltipValue;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.validator.AbstractInternAccountValidator;
import ru.dorrara.fxpdoc.validator.InternAccountValidator;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

/**
 * Контрол для ввода  реквизитов бенефициара или плательщика, относящихся к  внутреннему счету .
 *
 */
public class InternCorrespondent extends AbstractPojoControl<PInternCorrespondent> {
    @FXML private TitledPane pane;
    @FXML public JInvTextFieldAccountNum ACC;
    @FXML private JInvTextField NAME;
    @FXML public JInvTextField OWN;
    @FXML public JInvTextField INN;
    @FXML public JInvComboBoxSimple<String> KPP;
    @FXML private JInvLabel KPP_LABEL;
    @FXML private JInvLabel OWN_LABEL;

    private final TopHelper topHelper = new TopHelper();
    /**
     * Currency of the entered account. It is not a visible control: AccValidator fills it from the
     * validator and clears it when the account is emptied.
     */
    private final StringProperty CUR = new SimpleStringProperty(this, "CUR");
    private final GetAccLov accLov = new GetAccLov();
    private final AccCalculator accCalculator = new AccCalculator();
    /**
     * When false, AccCalculator leaves owner, INN and KPP untouched whatever account is entered.
     */
    private boolean accessibleAccCalculator = true;
    /**
     * Assigned in init. setOper, setAllowFullAcc, setAllowChangeIdSmr and TopHelper.change all
     * dereference it, so they must run after init.
     */
    private AbstractInternAccountValidator accValidatorHelper;

    @Override
    protected PInternCorrespondent calculateValue() {
        PInternCorrespondent p = new PInternCorrespondent();
        p.setAcc((String)ACC.getValue());
        p.setCur(CUR.getValue());
        p.setOwn(OWN.getText());
        p.setInn(INN.getText());
        p.setKpp((String)KPP.getValue());
        // NAME is display-only and not stored. A control with every field empty, as judged by
        // PojoUtil, yields null rather than an empty object.
        return PojoUtil.isEmpty(p) ? null : p;
    }

    public Region getRoot() {
        return pane;
    }

    public GridPane getContainer() {
        return (GridPane) pane.getContent();
    }

    @Override
    protected void changeValue(PInternCorrespondent oldValue, PInternCorrespondent newValue) {
        // A null value clears the account, owner, INN and KPP. CUR is not set here; it is set only
        // by AccValidator.
        ACC.setValue(U.callIfNotNull(newValue, p -> p.getAcc()));
        OWN.setText(U.callIfNotNull(newValue, p -> p.getOwn()));
        INN.setText(U.callIfNotNull(newValue, p -> p.getInn()));
        KPP.setValue(U.callIfNotNull(newValue, p -> p.getKpp()));
    }

    protected void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator) {
        validMan.bindControls2Calculator(valueCalculator, ACC, OWN, INN, KPP);
    }

    protected void bindEditableProperty(BooleanProperty editableProperty) {
        // The account field only follows the form's flag through a listener. The other three are
        // bound both ways, so toggling any of them also changes the form's flag.
        editableProperty.addListener((observable, oldValue, newValue) -> ACC.editableProperty().set(newValue));
        editableProperty.bindBidirectional(OWN.editableProperty());
        editableProperty.bindBidirectional(INN.editableProperty());
        editableProperty.bindBidirectional(KPP.getEditor().editableProperty());
    }

    @Override
    public void init(AbstractBaseController<?> abc, String propertyName) throws Exception {
        // The default overload supplies a fresh InternAccountValidator.
        init(abc, propertyName, new InternAccountValidator());
    }

    /**
     * Инициализирует корреспондента с использованием {@link AbstractInternAccountValidator}
     */
    public void init(AbstractBaseController<?> abc, String propertyName, AbstractInternAccountValidator accValidator)
            throws Exception {
        super.init(abc, propertyName);
        ACC.setLOV(accLov, false);
        // The tooltip shows the account together with its currency, taken from getAccountId and
        // formatted by the controller's converter.
        ACC.setTooltip(new JInvTooltipValue(this::getAccountId, BiCompStringConverter.forAccNumCur(getController())));
        accValidatorHelper = accValidator;
        // The validator receives the controller before any validation is bound, since validation
        // can run from here on.
        accValidatorHelper.setController(abc);
        //Проверяем новый введеный счет
        abc.getValidMan().bindControls2Validator(new AccValidator(), ACC);
        //Получаем данные бенефициара, плательщика, валюту по введенному счету
        abc.getValidMan().bindControls2Calculator(accCalculator, ACC);
        //После инициализации выполнить проверку введенного счета и ИНН
        abc.lifeCycleStateProperty().addListener(new AfterInitHelper());
    }

    /**
     * Pairs the raw account text with the currency from the last successful validation; the
     * currency is null while the account is empty.
     */
    public AccountId getAccountId() {
        return new AccountId((String)ACC.getValue(), CUR.getValue());
    }

    public Property<String> curProperty() {
        return CUR;
    }

    public AbstractInternAccountValidator getAccValidator() {
        return accValidatorHelper;
    }

    public void setTitle(String title) {
        pane.setText(title);
    }

    public String getTitle() {
        return pane.getText();
    }

    /**
     * Lookup list and validator get the same access code so they agree on which accounts are
     * allowed. The title is "payer" for DEBIT and "recipient" otherwise.
     */
    public void setOper(DebitCreditEnum oper) {
        accLov.setParameter(GetAccLov.Parameters.ACC_ACCESS, oper.toAccAccess());
        getAccValidator().setAccess(oper.toAccAccess().byteValue());
        if (oper == DebitCreditEnum.DEBIT) {
            setTitle(this.getBundleString("TITLE_PAYER"));
        } else {
            setTitle(getBundleString("TITLE_RECIPIENT"));
        }
    }

    /**
     * Rebinding replaces any earlier source; passing null only detaches.
     */
    public void setTop(ObservableValue<? extends Number> observable) {
        topHelper.bind(observable);
    }

    /**
     * The same flag goes to the lookup list and the validator so that listing and checking stay
     * consistent.
     */
    public void setAllowFullAcc(boolean opt) {
        accLov.setParameter(GetAccLov.Parameters.ALLOW_ALL_ACC, opt);
        getAccValidator().setAllowFullAccAccess(opt);
    }

    public void setAllowChangeIdSmr(boolean opt) {
        getAccValidator().setAllowChangeIdSmr(opt);
    }

   /**
    * Разрешает или запрещает заполнение данных корреспондента по введенному счету
    */
    public void setAccCalculatorAccessible(boolean val) {
        this.accessibleAccCalculator = val;
    }

    /**
     * The side of the operation the account is on. Its access code feeds both the lookup list and
     * the validator.
     */
    public enum DebitCreditEnum {
        DEBIT,
        CREDIT;

        public Byte toAccAccess() {
            return this == DEBIT ? GetAccLov.DEBIT_ACCESS : GetAccLov.CREDIT_ACCESS;
        }
    }

   /**
    * Отвечает за проверку введеного счета корреспондента в зависимости от ТОП документа
    */
    private class TopHelper implements ChangeListener<Number> {
        /**
         * Kept so that a later bind can remove this listener from the old source.
         */
        private ObservableValue<? extends Number> topSource;
        /**
         * Last value seen. It stays null until a non-null source is bound.
         */
        private Number top;

        public TopHelper() {
        }

        /**
         * The current value is applied at once, so the layout is correct before any change fires.
         */
        public void bind(ObservableValue<? extends Number> observable) {
            if (topSource != null) {
                topSource.removeListener(this);
            }
            topSource = observable;
            if (observable != null) {
                observable.addListener(this);
                top = observable.getValue();
                change();
            }
        }

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // The layout is updated at bind time and again whenever the value changes.
            top = newValue;
            change();
        }

        public long getTop() {
            // Falls back to 4 when nothing is bound or the source holds null.
            return top == null ? 4L : top.longValue();
        }

        /**
         * If PDocUtl reports KPP for this top, the KPP box is shown, the first label reads KPP,
         * and the owner field sits in column 5 beside its own visible label. Otherwise KPP is
         * hidden, the first label reads OWN and the owner field moves to column 3.
         */
        private void change() {
            boolean kpp = PDocUtl.isKppPresent(getTop());
            KPP.setVisible(kpp);
            KPP_LABEL.setText(getBundleString(kpp ? "KPP" : "OWN"));
            GridPane.setColumnIndex(OWN, kpp ? 5 : 3);
            OWN_LABEL.setVisible(kpp);
            getAccValidator().setTop(getTop());
        }
    }

    /**
     * Пересчитывает следующие данные {@link InternCorrespondent}:
     * OWN, INN, KPP.
     *
     */
    class AccCalculator implements Calculator<String> {
        /**
         * Cached by AccValidator after a successful check, so the calculator always copies data of
         * the most recently validated account.
         */
        String own;
        String inn;
        /**
         * KPP options for the account; the last element becomes the selected value.
         */
        List<String> kpp;

        @Override
        public void calculate(String acc, Control cntrl) {
            //После инициализации уже заполненные данные не перезаписываются
            if (InternCorrespondent.this.getController().getLifeCycleState() == LifeCycleStateEnum.AFTER_INIT
                    && (Controls.getValue(OWN) != null || Controls.getValue(INN) != null)) {
                return;
            }
            if (!accessibleAccCalculator) {
                return;
            }
            // An empty account resets the cache, so the fields are cleared instead of keeping the
            // previous account's data.
            if (S.isNullOrEmpty(acc)) {
                own = "";
                inn = "";
                kpp = null;
            }
            OWN.setText(own);
            INN.setText(inn);
            // Options are rebuilt each time. For example, kpp = [A, B] offers both and selects B;
            // a null or empty list sets the value to an empty string.
            KPP.getItems().clear();
            if (kpp == null || kpp.isEmpty()) {
                KPP.setValue("");
            } else {
                KPP.getItems().addAll(kpp);
                KPP.setValue(kpp.get(kpp.size() - 1));
            }
        }
    }

   /**
    * Проверяет введенный счет
    *
    *
    */
    class AccValidator implements Validator<String> {
        @Override
        public Result validate(String acc) {
            // An empty account counts as valid: name and currency are cleared, and null means no
            // error.
            if (S.isNullOrEmpty(acc)) {
                NAME.setText("");
                CUR.setValue(null);
                return null;
            }
            // On failure the validator's result is returned and none of the fields or cached
            // values change.
            getAccValidator().setAccIn(acc);
            Result rc = getAccValidator().validate(acc);
            if (rc != null) {
                return rc;
            }
            // The typed text is replaced by the account as the validator returns it.
            ACC.setValue(getAccValidator().getAccOut());
            NAME.setText(getAccValidator().getName());
            CUR.setValue(getAccValidator().getCurOut());
            // заполнение данных счета плательщика/получателя
            accCalculator.own = getAccValidator().getOwn();
            accCalculator.inn = getAccValidator().getInn();
            accCalculator.kpp = getAccValidator().getKpp();
            return null;
        }
    }

    /**
     * Выполняет проверку счета и ИНН бенефициара или плательщика после инициализации формы.
     */
    class AfterInitHelper implements ChangeListener<LifeCycleStateEnum> {

        @Override
        public void changed(ObservableValue<? extends LifeCycleStateEnum> observable,
                LifeCycleStateEnum oldValue, LifeCycleStateEnum newValue) {
            
            // Runs once: on the first switch to AFTER_INIT the account and INN are checked, then
            // the listener removes itself, so later state changes do not check them again.
            if (newValue == LifeCycleStateEnum.AFTER_INIT) {
                
                getController().getValidMan().validateControl(ACC);
                getController().getValidMan().validateControl(INN);
                observable.removeListener(this);
            }
        }
    }
}
