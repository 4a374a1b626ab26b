/*
 * Runs the external correspondent panel. It maps a group of bank and account fields to a
 * PExternCorrespondent value and back. init registers lookup lists, validators and calculators for
 * those fields with the host controller's ValidMan. The MFO and ACC validators run PL/SQL blocks
 * and store the results in the matching calculator's fields, and the calculators then copy them
 * into the form. Validating MFO sets filnum and ptTypeKind, which decide the ACC lookup source and
 * whether CORACC is editable. The BO1 value supplied through setTop decides the KPP layout and is
 * also passed to both PL/SQL blocks.
 */
package ru.dorrara.fxpdoc.control;

import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import javax.persistence.Column;

import ru.dorrara.bicomp.control.AbstractPojoControl;
import ru.dorrara.bicomp.control.JInvComboBoxBiComp;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.db.DBUniqueResult;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fx.form.valid.validators.LovValidator;
import ru.dorrara.fxpdoc.fog.PFog;
import ru.dorrara.fxpdoc.fog.PFogLov;
import ru.dorrara.fxpdoc.fsb.PFsb;
import ru.dorrara.fxpdoc.fsb.PFsbLov;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

/**
 * <h3>Класс-контроллер стороннего корреспондента SUBCORR</h3>
 */
public class ExternCorrespondent extends AbstractPojoControl<PExternCorrespondent> {

    /**
     * Root of the panel; getContainer expects its content to be a GridPane.
     */
    @FXML private TitledPane pane;

    /**
     * Filled by the FXML loader by fx:id, so each field name must match an id in the markup.
     */
    @FXML public JInvTextField SBCODE;
    @FXML public JInvTextField MFO;
    @FXML public JInvTextField NAME;
    @FXML public JInvTextFieldAccountNum CORACC;
    @FXML public JInvTextField BNAME;
    @FXML public JInvTextField TOWN;
    @FXML public JInvComboBoxBiComp DWAY;
    @FXML public JInvTextFieldAccountNum ACC;
    @FXML public JInvTextField OWN;
    @FXML public JInvTextField INN;
    @FXML public JInvTextField KPP;

    /**
     * Neither label is bound to a value; TopHelper.change toggles OWN_LABEL's visibility and sets
     * KPP_LABEL's text from BO1.
     */
    @FXML private JInvLabel KPP_LABEL;
    @FXML private JInvLabel OWN_LABEL;

    /**
     * Tracks the BO1 source given to setTop; both PL/SQL validations read its value through
     * getTop.
     */
    private final TopHelper topHelper = new TopHelper();
    /**
     * Set from the "filnum" output of WHEN-VALIDATE-MFO and reset to null when MFO is emptied.
     * Null makes AccLov use the FOK lookup, a value makes it use the account lookup, and it is
     * also passed to WHEN-VALIDATE-ACC.
     */
    private final ReadOnlyObjectWrapper<Long> filnumProperty = new ReadOnlyObjectWrapper<>(this, "filnum");
    /**
     * Set from the "ptTypeKind" output of WHEN-VALIDATE-MFO; the value "1" makes CORACC editable
     * and, with the RosKaznaFog option, switches the FOK lookup query.
     */
    private final ReadOnlyStringWrapper ptTypeKindProperty = new ReadOnlyStringWrapper(this, "ptTypeKind");
    /**
     * Starts false and becomes true only when WHEN-VALIDATE-ACC returns a non-zero "deptinfo"; an
     * empty account resets it to false.
     */
    private final ReadOnlyBooleanWrapper deptinfoProperty = new ReadOnlyBooleanWrapper(this, "deptinfo", false);

    /**
     * Each validator writes into these shared calculator instances, and the calculators read the
     * stored values back when they fill the form.
     */
    private final AccCalculator accCalculator = new AccCalculator();
    private final MfoCalculator mfoCalculator = new MfoCalculator();
    private final InnValidator innValidator = new InnValidator();

    /**
     * Filled from task preferences in init; getFokLov reads RosKaznaFog from it on every call.
     */
    private final POptions opt = new POptions();

    /**
     * Holds options loaded by PreferencesWorker; the annotations on the getter give the column
     * name and the macro expression used to read the value.
     */
    public static class POptions {
        private Boolean RosKaznaFog;

        @Column(name = "RosKaznaFog")
        @Preference(type = PreferenceType.MACRO, macroGetter = "SYS.DIUTIL.bool_to_int (FO_ATTRIBUTE.IsRosKaznaFog)")
        public Boolean isRosKaznaFog() {
            return RosKaznaFog;
        }

        public void setRosKaznaFog(Boolean RosKaznaFog) {
            this.RosKaznaFog = RosKaznaFog;
        }
    }

    /**
     * Значение BO1 по умолчнаию. Используется в случае если значение не задано явно
     */
    public final static long DEFAULT_BO1 = 4;

    /**
     * Location of the PL/SQL source that holds the WHEN-VALIDATE-MFO and WHEN-VALIDATE-ACC blocks
     * run by the validators.
     */
    public final static URL PLSQL_LOCATION = ParamMap.getPlsqlUrl(ExternCorrespondent.class);
    /**
     * ptTypeKind code that makes CORACC editable and, when RosKaznaFog is set, selects the special
     * FOK query.
     */
    private final static String PT_TYPE_KIND_TOFK = "1";

    /**
     * Установка заголовка панели
     * @param title заголовок
     */
    public void setTitle(String title) {
        pane.setText(title);
    }

    /**
     * Wires all field behaviour into abc's ValidMan after the base init. Preferences are loaded
     * first, so opt is filled before any lookup is opened.
     */
    @Override
    public void init(AbstractBaseController<?> abc, String propertyName) throws Exception {
        super.init(abc, propertyName);

        PreferencesWorker.load(abc.getTaskContext(), opt);

        PFsbLov fsbLov = new PFsbLov();
        SBCODE.setLOV(fsbLov);

        // When a sort code is chosen, SBCodeCalculator copies its eight-digit BIC into MFO.
        abc.getValidMan().bindControls2Calculator(new SBCodeCalculator(), SBCODE);

        PFogLov fogLov = new PFogLov();
        MFO.setLOV(fogLov, false);

        // Links CORACC to the IFOGCORACC_NEW property of the PFog record chosen in the MFO lookup.
        fogLov.bindControl(CORACC, PFog::getIFOGCORACC_NEW);
        abc.getValidMan().bindControls2Validator(new MfoValidator(), MFO);
        abc.getValidMan().bindControls2Calculator(mfoCalculator, MFO);

        // Lists correspondent accounts whose CBIC equals MFO. The parameter lambda reads MFO each
        // time the query runs, so it always uses the current BIC.
        JInvEntityLov<?, ?> corAccLov = new JInvEntityLov<>(PFogCurrentAccExternCorrespondent.class);
        corAccLov.setSkipFilterString(true);
        corAccLov.setWherePredicat("CBIC=?");
        corAccLov.setParameters(i -> Controls.getValue(MFO));
        CORACC.setLOV(corAccLov, true);
        // A separate LovValidator is added for CORACC only when the control has no controller of
        // its own.
        if (CORACC.getController() == null) {
            abc.getValidMan().bindValidators2Control(CORACC, new LovValidator(CORACC));
        }

        // ACC uses AccLov, which switches its source on filnum. The key check decorator is tied to
        // MFO's text, so it reacts when the BIC changes.
        ACC.setLOV(new AccLov(), false);
        ACC.createKeyCheckDecorator(MFO.textProperty());
        abc.getValidMan().bindControls2Validator(new AccValidator(), ACC);
        abc.getValidMan().bindControls2Calculator(accCalculator, ACC);

        abc.getValidMan().bindControls2Validator(innValidator, INN);

        // Adds a one-shot listener that revalidates the key fields once the host reaches
        // AFTER_INIT.
        abc.lifeCycleStateProperty().addListener(new AfterInitHelper());

        // CORACC is editable and focusable only for kind "1". Focus is moved so it never stays on
        // a field that can no longer take it: leaving kind "1" while CORACC has focus moves it to
        // ACC, and entering kind "1" while ACC has focus moves it to CORACC. The scene check skips
        // the focus step before the panel is shown.
        ptTypeKindProperty.addListener((o, ov, nv) -> {
            boolean tofk = PT_TYPE_KIND_TOFK.equals(nv);
            CORACC.setEditable(tofk);
            CORACC.setFocusTraversable(tofk);

            if (CORACC.getScene() != null) {
                if (tofk) {
                    if (CORACC.getScene().getFocusOwner() == ACC) CORACC.requestFocus();
                } else {
                    if (CORACC.getScene().getFocusOwner() == CORACC) ACC.requestFocus();
                }
            }
        });
    }

    /**
     * Runs the main init with no property name, then gives each control its field name from the
     * arguments, in declaration order.
     */
    public void init(AbstractBaseController<?> abc
            , String fnSBCODE, String fnMFO, String fnCORACC, String fnBNAME, String fnTOWN
            , String fnDWAY, String fnACC, String fnOWN, String fnINN, String fnKPP) throws Exception {

        init(abc, (String) null);

        SBCODE.setFieldName(fnSBCODE);
        MFO.setFieldName(fnMFO);
        CORACC.setFieldName(fnCORACC);
        BNAME.setFieldName(fnBNAME);
        TOWN.setFieldName(fnTOWN);
        DWAY.setFieldName(fnDWAY);
        ACC.setFieldName(fnACC);
        OWN.setFieldName(fnOWN);
        INN.setFieldName(fnINN);
        KPP.setFieldName(fnKPP);
    }

    /**
     * Установка источника BO1
     * @param bo1 источник
     */
    public void setTop(ObservableValue<Long> bo1) {
        // Replaces any earlier BO1 source; with a null source, getTop keeps the last value it
        // received, or 4 if none has arrived.
        topHelper.bind(bo1);
    }

    /**
     * Свойство, содержащее информацию допустимо ли ведение счетов через деподразделения
     * TRUE - да, FALSE - нет
     * @return свойство
     */
    public ReadOnlyBooleanProperty deptinfoProperty() {
        return deptinfoProperty.getReadOnlyProperty();
    }

    /**
     * Свойство, содержащее FILNUM или null
     * @return свойство
     */
    public ReadOnlyObjectProperty<Long> filnumProperty() {
        return filnumProperty.getReadOnlyProperty();
    }

    /**
     * Builds a new value from the current field contents. If PojoUtil.isEmpty reports the result
     * as empty, it returns null instead of an empty object.
     */
    @Override
    protected PExternCorrespondent calculateValue() {
        PExternCorrespondent p = new PExternCorrespondent();

        p.setSbCode(SBCODE.getText());
        p.setMfo(MFO.getText());
        p.setCorAcc((String) CORACC.getValue());
        p.setBankName(BNAME.getText());
        p.setTown(TOWN.getText());
        p.setDWay((String) DWAY.getValue());
        p.setAcc((String) ACC.getValue());
        p.setOwn(OWN.getText());
        p.setInn(INN.getText());
        p.setKpp(KPP.getText());

        return PojoUtil.isEmpty(p) ? null : p;
    }

    public Region getRoot() {
        return pane;
    }

    public GridPane getContainer() {
        return (GridPane) pane.getContent();
    }

    /**
     * Writes each property of newValue into its field; DWAY is set through setDWay.
     */
    @Override
    protected void changeValue(PExternCorrespondent oldValue, PExternCorrespondent newValue) {
        SBCODE.setText(U.callIfNotNull(newValue, PExternCorrespondent::getSbCode));
        MFO.setText(U.callIfNotNull(newValue, PExternCorrespondent::getMfo));
        CORACC.setValue(U.callIfNotNull(newValue, PExternCorrespondent::getCorAcc));
        BNAME.setText(U.callIfNotNull(newValue, PExternCorrespondent::getBankName));
        TOWN.setText(U.callIfNotNull(newValue, PExternCorrespondent::getTown));
        setDWay(U.callIfNotNull(newValue, PExternCorrespondent::getDWay));
        ACC.setValue(U.callIfNotNull(newValue, PExternCorrespondent::getAcc));
        OWN.setText(U.callIfNotNull(newValue, PExternCorrespondent::getOwn));
        INN.setText(U.callIfNotNull(newValue, PExternCorrespondent::getInn));
        KPP.setText(U.callIfNotNull(newValue, PExternCorrespondent::getKpp));
    }

    /**
     * Binds the calculator to every field except DWAY. DWAY gets a listener on its value property
     * that calls calculate with the new value and the combo box.
     */
    protected void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator) {
        validMan.bindControls2Calculator(valueCalculator, SBCODE, MFO, CORACC, BNAME, TOWN, ACC, OWN, INN, KPP);
        DWAY.valueProperty().addListener((ChangeListener<String>) (o, ov, nv) -> ((Calculator<String>) valueCalculator).calculate(nv, DWAY));
    }

    /**
     * Shares one editable flag with SBCODE, MFO, the DWAY editor, ACC, OWN, INN and KPP. CORACC is
     * left out because the ptTypeKind listener sets its editability, and BNAME and TOWN are also
     * not bound.
     */
    protected void bindEditableProperty(BooleanProperty editableProperty) {
        editableProperty.bindBidirectional(SBCODE.editableProperty());
        editableProperty.bindBidirectional(MFO.editableProperty());
        editableProperty.bindBidirectional(DWAY.getEditor().editableProperty());
        editableProperty.bindBidirectional(ACC.editableProperty());
        editableProperty.bindBidirectional(OWN.editableProperty());
        editableProperty.bindBidirectional(INN.editableProperty());
        editableProperty.bindBidirectional(KPP.editableProperty());
    }

    private void setDWay(String dway) {
        DWAY.setValue(dway);
    }

    /**
     * Keeps the latest BO1 number and rebuilds the KPP and OWN layout whenever the bound source
     * changes.
     */
    private class TopHelper implements ChangeListener<Number> {
        private ObservableValue<? extends Number> bo1;
        private Number top;

        public void bind(ObservableValue<? extends Number> bo1) {
            // Detaches from the previous source, attaches to the new one and applies its current
            // value at once, so the layout matches without waiting for a change event.
            if (this.bo1 != null) this.bo1.removeListener(this);

            this.bo1 = bo1;

            if (this.bo1 != null) {
                this.bo1.addListener(this);
                changed(this.bo1, top, this.bo1.getValue());
            }
        }

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            top = newValue;
            change();
        }

        public long getTop() {
            // A missing BO1 falls back to DEFAULT_BO1; for example, before setTop is called,
            // getTop returns 4.
            return top == null ? DEFAULT_BO1 : top.longValue();
        }

        /**
         * When PDocUtl.isKppPresent accepts BO1, KPP is shown, KPP_LABEL reads "KPP", OWN moves to
         * column 5 and OWN_LABEL is shown. Otherwise KPP is hidden, OWN moves to column 3, and
         * KPP_LABEL, showing the "OWN" text, serves as OWN's label.
         */
        private void change() {
            boolean kpp = PDocUtl.isKppPresent(getTop());

            KPP.setVisible(kpp);
            KPP_LABEL.setText(getBundleString(kpp ? "KPP" : "OWN"));

            GridPane.setColumnIndex(OWN, kpp ? 5 : 3);
            OWN_LABEL.setVisible(kpp);
        }
    }

    /**
     * Процедура обратного вызова для проверки БИК после его ввода или выбора из LOV
     */
    class MfoValidator implements Validator<String> {
        /**
         * Checks the BIC. An empty value clears the dependent fields, filnum and ptTypeKind and
         * counts as valid. A value 5 to 7 characters long is rejected at once. Any other value
         * goes to WHEN-VALIDATE-MFO together with CORACC and BO1.
         */
        @Override
        public Result validate(String mfo) {
            if (S.isNullOrEmpty(mfo)) {
                Stream.of(NAME, CORACC, ACC, OWN, INN, KPP).forEach(c -> c.setText(""));
                filnumProperty.setValue(null);
                ptTypeKindProperty.setValue(null);
                return null;
            }

            // Example: "12345" is rejected with MESSAGE.MFO_WRONG_LENGTH, while "1234" and
            // "12345678" are passed to PL/SQL.
            if (mfo.length() > 4 && mfo.length() < 8) {
                return new Result(null, String.format(getBundleString("MESSAGE.MFO_WRONG_LENGTH"), mfo));
            }

            ParamMap pm = new ParamMap();
            pm.add("mfo_in", mfo);
            pm.add("coracc_in", Controls.getValue(CORACC));
            pm.add("top", topHelper.getTop());

            try {
                // A PL/SQL failure becomes the validation result instead of propagating.
                pm.exec(getController(), PLSQL_LOCATION, "WHEN-VALIDATE-MFO");
            } catch (SQLExpressionException ex) {
                return new Result(ex);
            }

            List<String> msg = pm.getList("msg");

            // ok equal to 0 is a hard failure whose text is the first message. Otherwise each
            // message is a warning the user must confirm one by one, and the first one refused
            // becomes the error.
            if (pm.getIntValue("ok") == 0) return new Result(null, msg.get(0));

            String bic = pm.getString("mfo_out");
            String header = String.format(getBundleString("MESSAGE.SKIP_BIC"), bic);

            if (msg != null) {
                for (String s : msg) {
                    if (!Alerts.yesNo(getController(), getBundleString("MESSAGE.WARNING"), header, s)) return new Result(null, s);
                }
            }

            // The BIC returned as mfo_out replaces what the user typed, before the looked-up data
            // is applied.
            Controls.setValue(MFO, bic);

            filnumProperty.setValue(pm.getLong("filnum"));
            ptTypeKindProperty.setValue(pm.getString("ptTypeKind"));

            NAME.setText(pm.getString("name"));
            CORACC.setText(pm.getString("coracc"));
            // These are not written to the form here; MfoCalculator decides whether to apply them.
            mfoCalculator.bname = pm.getString("bname");
            mfoCalculator.town = pm.getString("town");
            mfoCalculator.dway = pm.getString("dway");

            return null;
        }
    }

    /**
     * Процедура обратного вызова для извлечения дополнительных параметров после проверки БИК
     */
    class MfoCalculator implements Calculator<String> {
        /**
         * Bank name, town and DWAY stored by the last successful MfoValidator run.
         */
        String bname, town, dway;

        @Override
        public void calculate(String value, Control control) {
            // In the revalidation pass after init, only empty fields are filled, and DWAY only in
            // insert mode, so saved data is kept. At any other time the stored values overwrite
            // BNAME, TOWN and DWAY.
            if (getController().getLifeCycleState() == LifeCycleStateEnum.AFTER_INIT) {
                if (S.isNullOrEmpty(BNAME.getText())) BNAME.setText(bname);
                if (S.isNullOrEmpty(TOWN.getText())) TOWN.setText(town);

                if (getController().getFormMode() == AbstractBaseController.FormModeEnum.VM_INS && S.isNullOrEmpty((String) DWAY.getValue())) setDWay(dway);
            } else {
                if (S.isNullOrEmpty(value)) {
                    //если mfo сброшен в null-значения по умолчанию не задаются
                    bname = town = "";
                    dway = null;
                }

                BNAME.setText(bname);
                TOWN.setText(town);
                setDWay(dway);
            }
        }
    }

    /**
     * Процедура обратного вызова для проверки счета после его ввода или выбора из LOV
     */
    class AccValidator implements Validator<String> {
        @Override
        public Result validate(String acc) {
            // An empty account makes AccCalculator skip its copy and resets deptinfo without
            // calling PL/SQL.
            if (S.isNullOrEmpty(acc)) {
                accCalculator.accessible = false;
                deptinfoProperty.setValue(Boolean.FALSE);
                return null;
            }

            // WHEN-VALIDATE-ACC receives the BIC, correspondent account, account, BO1 and the
            // filnum from the last MFO validation.
            ParamMap pm = new ParamMap();
            pm.add("mfo", Controls.getValue(MFO));
            pm.add("coracc", Controls.getValue(CORACC));
            pm.add("acc_in", acc);
            pm.add("top", topHelper.getTop());
            pm.add("filnum", filnumProperty.getValue());

            try {
                pm.exec(getController(), PLSQL_LOCATION, "WHEN-VALIDATE-ACC");
            } catch (SQLExpressionException ex) {
                return new Result(ex);
            }

            List<String> msg = pm.getList("msg");

            // Same outcome rules as MfoValidator: ok equal to 0 fails with the first message, and
            // each remaining message needs confirmation.
            if (pm.getIntValue("ok") == 0) return new Result(null, msg.get(0));

            if (msg != null) {
                for (String s : msg) {
                    if (!Alerts.yesNo(getController(), getBundleString("MESSAGE.WARNING"), getBundleString("MESSAGE.SKIP"), s)) return new Result(null, s);
                }
            }

            deptinfoProperty.setValue(pm.getIntValue("deptinfo") != 0);

            // Owner data is copied later only when get_attr is exactly "ACCESSIBLE"; any other
            // value, including null, turns the copy off.
            accCalculator.accessible = "ACCESSIBLE".equals(pm.getString("get_attr"));
            accCalculator.own = pm.getString("name");
            accCalculator.inn = pm.getString("inn");
            accCalculator.kpp = pm.getString("kpp");

            return null;
        }

    }

    /**
     * Процедура обратного вызова для извлечения дополнительных данных после проверки счета
     */
    class AccCalculator implements Calculator<String> {
        /**
         * Values written by AccValidator; accessible controls whether the other three are used at
         * all.
         */
        boolean accessible;
        String own, inn, kpp;

        @Override
        public void calculate(String t, Control cntrl) {
            // After init, OWN, INN and KPP are filled only in insert mode and only where empty.
            // Later validations overwrite them whenever the account was reported as accessible.
            if (getController().getLifeCycleState() == LifeCycleStateEnum.AFTER_INIT) {
                if (getController().getFormMode() == AbstractBaseController.FormModeEnum.VM_INS && accessible) {
                    if (S.isNullOrEmpty(OWN.getText())) OWN.setText(own);
                    if (S.isNullOrEmpty(INN.getText())) INN.setText(inn);
                    if (S.isNullOrEmpty(KPP.getText())) KPP.setText(kpp);
                }
            } else if (accessible) {
                OWN.setText(own);
                INN.setText(inn);
                KPP.setText(kpp);
            }
        }
    }

    /**
     * Процедура обратного вызова для проверки ИНН после его ввода
     */
    class InnValidator implements Validator<String> {
        /**
         * Last INN checked. AccLov also sets it when a FOK record is chosen, so the INN filled in
         * from that record is not looked up again.
         */
        String lastValue;

        @Override
        public Result validate(String value) {
            // The value is recorded before the empty check and the lookup, so the same value seen
            // twice in a row is handled only on the first call.
            if (Objects.equals(lastValue, value)) return null;

            lastValue = value;

            if (S.isNullOrEmpty(value)) return null;

            // Looks up a FOK record by MFO text, ACC value and INN; no matching record means the
            // INN is accepted as is.
            PFokExternCorrespondent p = new DBUniqueResult<>(PFokExternCorrespondent.class, PFokExternCorrespondent.class, "mfo&acc&inn").execute(getController().getTaskContext(), false, MFO.getText(), ACC.getValue(), value);

            if (p == null) return null;

            // Disable code "D" rejects the INN with the record's description. "W" asks for
            // confirmation and rejects it if the user refuses.
            if ("D".equals(p.getCFOKDISABLE())) return new Result(null, p.getCFOKDESCRIP());

            if ("W".equals(p.getCFOKDISABLE()) && !Alerts.yesNo(getController(), getBundleString("MESSAGE.WARNING"), getBundleString("MESSAGE.SKIP"), p.getCFOKDESCRIP())) return new Result(null, p.getCFOKDESCRIP());

            //при первичной проверке после инициализации уже введенные значения не затираются
            if (getController().getLifeCycleState() == LifeCycleStateEnum.AFTER_INIT) return null;

            // Outside the after-init pass, owner name and KPP come from the FOK record and
            // overwrite what was typed.
            OWN.setText(p.getCFOKNAME());
            KPP.setText(p.getCFOKKPP());

            return null;
        }
    }

    /**
     * Lov, использующаяся в поле ACC.
     */
    class AccLov extends AbstractLovBase<String> {
        /**
         * Created lazily by getFokLov and getAccLov on first use, then reused.
         */
        AbstractEntityLovBase<PFokExternCorrespondent, String> lovFok;
        AbstractEntityLovBase<PVAccOnline, String> lovAcc;

        /**
         * Registers lovCheck, which gets the typed account and the earlier ok flag and may turn
         * the flag to false.
         */
        public AccLov() {
            setCheck(this::lovCheck);
        }

        @Override
        public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> clb) {
            // The source depends on the last MFO validation: no filnum uses the FOK reference
            // list, and a filnum uses the account list. Either way the result goes through
            // onChoiceList before reaching clb.
            if (filnumProperty.getValue() == null) {
                getFokLov().showChoiceList(vc, filterString, (ok, lov) -> onChoiceList(ok, lov, clb));
            } else {
                getAccLov().showChoiceList(vc, filterString, (ok, lov) -> onChoiceList(ok, lov, clb));
            }
        }

        /**
         * Обработчик в который приходит результат выбора из Lov.
         * @param ok признак ок отпределенный всшеерстоящий Lov
         * @param lov Lov, который отработал
         * @param clb коллбэк, обёрткой которого мы являемся
         */
        public void onChoiceList(Boolean ok, ILov<String> lov, BiConsumer<Boolean, ILov<String>> clb) {
            // The record check runs only on an accepted choice; it may show alerts and sets ACC
            // itself, and a refusal is passed to clb as false.
            if (ok) {
                if (filnumProperty.getValue() == null) {
                    ok = lovFokCheck(getFokLov().entityValueProperty().get());
                } else {
                    ok = lovAccCheck(getAccLov().entityValueProperty().get());
                }
            }

            clb.accept(ok, lov);
        }

        private boolean lovCheck(String acc, Boolean ok) {
            // An empty account keeps the incoming flag. The record check runs only if the active
            // lookup's checkValue finds the account; if it doesn't, the flag stays unchanged.
            if (S.isNullOrEmpty(acc)) return ok;

            if (ok) {
                if (filnumProperty.getValue() == null) {
                    if (getFokLov().checkValue(acc)) ok = lovFokCheck(getFokLov().entityValueProperty().get());
                } else {
                    if (getAccLov().checkValue(acc)) ok = lovAccCheck(getAccLov().entityValueProperty().get());
                }
            }

            return ok;
        }

        /**
         * Built once and tied to the task context, with MFO text and CORACC value as parameters.
         * The query is chosen again on every call, because ptTypeKind can change between calls.
         */
        private AbstractEntityLovBase<PFokExternCorrespondent, String> getFokLov() {
            if (lovFok == null) {
                lovFok = new JInvEntityLov<>(PFokExternCorrespondent.class, "CFOKACC");
                lovFok.setTaskContext(getController().getTaskContext());
                lovFok.setTitle(getBundleString("FOK_LOV.TITLE"));
                lovFok.setChoiceOrderBy(PojoUtil.getOrderById(PFokExternCorrespondent.class));

                ParamMap pm = new ParamMap();
                pm.add("mfo", MFO.textProperty());
                pm.add("coracc", CORACC.valueProperty());
                lovFok.setParameters(pm);
            }

            // With RosKaznaFog on and kind "1", the "fok_roskazna" native query filters by both
            // BIC and correspondent account. Otherwise the default query filters by BIC only.
            if (opt.isRosKaznaFog() && PT_TYPE_KIND_TOFK.equals(ptTypeKindProperty.get())) {
                lovFok.setNativeQueryName("fok_roskazna");
                lovFok.setWherePredicat("CFOKMFO8=:mfo AND CUTRA=:coracc");
            } else {
                lovFok.setNativeQueryName(null);
                lovFok.setWherePredicat("CFOKMFO8=:mfo");
            }

            return lovFok;
        }

        /**
         * "D" shows an error and refuses the record, and "W" asks the user. On acceptance it sets
         * the account, then records the INN in innValidator before filling OWN, INN and KPP, so
         * INN validation does not repeat the lookup.
         */
        private boolean lovFokCheck(PFokExternCorrespondent pfok) {
            boolean ok = true;

            if ("D".equals(pfok.getCFOKDISABLE())) {
                Alerts.error(getController(), pfok.getCFOKDESCRIP());
                ok = false;
            } else if ("W".equals(pfok.getCFOKDISABLE())) {
                ok = Alerts.yesNo(getController(), getBundleString("MESSAGE.WARNING"), getBundleString("MESSAGE.SKIP"), pfok.getCFOKDESCRIP());
            }

            if (ok) {
                setValue(pfok.getCFOKACC());

                innValidator.lastValue = pfok.getCFOKINN();

                OWN.setText(pfok.getCFOKNAME());
                INN.setText(pfok.getCFOKINN());
                KPP.setText(pfok.getCFOKKPP());
            }

            return ok;
        }

        /**
         * Built once over ACC, with MFO as the BIC control and a default filter that excludes one
         * fixed cAccPrizn code.
         */
        private AbstractEntityLovBase<PVAccOnline, String> getAccLov() {
            if (lovAcc == null) {
                GetAccLov accLov = new GetAccLov(null, ACC, null, true);
                accLov.setParameter(GetAccLov.Parameters.CONTROL_BIC, MFO);
                accLov.setParameter(GetAccLov.Parameters.DEFAULT_WHERE, "cAccPrizn != '\u0417'");

                lovAcc = accLov;
            }

            return lovAcc;
        }

        private boolean lovAccCheck(PVAccOnline pacc) {
            boolean ok = true;

            // Any cAccPrizn other than the expected code needs the user's confirmation, and the
            // code is shown in the message. The account is set only if accepted.
            if (!pacc.getCACCPRIZN().equals("\u041e")) {
                ok = Alerts.yesNo(getController(), getBundleString("MESSAGE.WARNING"), getBundleString("MESSAGE.SKIP"), String.format(getBundleString("MESSAGE.CACCPRIZN"), pacc.getCACCPRIZN()));
            }

            if (ok) setValue(pacc.getCACCACC());

            return ok;
        }
    }

    /**
     * Skipped during the after-init pass and for an empty code. Otherwise it reads the PFsb record
     * held by SBCODE's lookup and copies a non-empty CFSBMFO8 into MFO.
     */
    class SBCodeCalculator implements Calculator<String> {
        @Override
        public void calculate(String value, Control control) {
            if (getController().getLifeCycleState() == LifeCycleStateEnum.AFTER_INIT) return;

            if (S.isNullOrEmpty(value)) return;

            PFsbLov lov = (PFsbLov) SBCODE.getLOV();
            PFsb fsb = lov.entityValueProperty().get();
            String mfo8 = fsb.getCFSBMFO8();

            if (S.isNotNullOrEmpty(mfo8)) MFO.setText(mfo8);
        }
    }

    /**
     * At AFTER_INIT it validates SBCODE, MFO, ACC and INN in that order. ACC's check reads the
     * CORACC and filnum set by MFO's check, and the INN lookup uses MFO and ACC.
     */
    class AfterInitHelper implements ChangeListener<LifeCycleStateEnum> {
        @Override
        public void changed(ObservableValue<? extends LifeCycleStateEnum> observable
                , LifeCycleStateEnum oldValue
                , LifeCycleStateEnum newValue) {
            if (newValue == LifeCycleStateEnum.AFTER_INIT) {
                getController().getValidMan().validateControl(SBCODE);
                getController().getValidMan().validateControl(MFO);
                getController().getValidMan().validateControl(ACC);
                getController().getValidMan().validateControl(INN);

                // Removing itself makes this revalidation run only once, even if the state reaches
                // AFTER_INIT again.
                observable.removeListener(this);
            }
        }
    }
}
