/*
 * Checks an internal account typed into a form by calling the stored procedure "WHEN-VALIDATE-ACC"
 * and then running a chain of checks on what it returns. A controller must be known first, either
 * from setController or from bindToControls. Setters fill the input map, and validate() then runs
 * validateMainProcess: it makes a fresh output map, callStoredProc copies the inputs into it and
 * executes, and then checkReturnValue, validateAccState, validateWarningMessage and
 * showInfoMessage run in that order. The first non-null Result stops the chain. The getters read
 * the shared output map and throw until validate has run at least once.
 */
package ru.dorrara.fxpdoc.validator;

import java.net.URL;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxacc.cus_note.ViewCusNoteController;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

/**
 * Объект для проверки внутреннего счёта и поподставновки атрибутов данного счёта
 */
public abstract class AbstractInternAccountValidator implements Validator<String> {
    /**
     * Supplies the WARNING_BY_ACC and SKIP texts used in the alert dialogs.
     */
    private static final ResourceBundle RESOURCE = AbstractBaseController.getResourceBundle(AbstractInternAccountValidator.class);
    /**
     * Endpoint passed to ParamMap.exec when the procedure is called.
     */
    private static final URL PLSQL_URL = ParamMap.getPlsqlUrl(AbstractInternAccountValidator.class);

    /**
     * Input parameters. callStoredProc puts every constant into the output map, keyed by the
     * constant, before executing.
     */
    protected enum ParamInEnum {
        TOP, ACC_IN, CUR_IN, ACCESS, ALLOW_CHANGE_IDSMR, ALLOW_FULL_ACC_ACCESS, DATE_DOC, PRIOR, NAL_FLAG
    }

    /**
     * Keys read back from the output map after the procedure has run.
     */
    protected enum ParamOutEnum {
        ACC_STATE, ACC_STATE_INFO, ERROR, WARNING, ACC_OUT, CUR_OUT, NAME, OWN, INN, KPP, CUS_NOTE
    }

    /**
     * Состояние внутреннего счёта
     */
    public enum AccountStateEnum {
        /**
         * Parsed from ACC_STATE. INACCESSIBLE ends validation with the ERROR text, ACC_OPEN passes
         * silently, and the other states are handled by validateAccState.
         */
        INACCESSIBLE, ACC_OPEN, ACC_BLOCKED, ACC_ARRESTED, ACC_CLOSED, ACC_PARTLY_BLOCKED
    }

    /**
     * Used to execute the procedure, to own the alert dialogs and to launch the note viewer.
     */
    private AbstractBaseController<?> controller;
    /**
     * Values are either plain objects or ObservableValues. Observables are unwrapped only at call
     * time, so the current value is sent.
     */
    private final EnumMap<ParamInEnum, Object> in = new EnumMap<>(ParamInEnum.class);
    /**
     * Stays null until the first validation, which replaces it with a new ParamMap on every run.
     */
    private ParamMap out;

    /**
     * Both flags default to false, which refuses arrested or closed accounts when access is debit
     * or credit.
     */
    private boolean allowArrestedAccState;
    private boolean allowClosedAccState;

    public void setController(AbstractBaseController<?> controller) {
        this.controller = controller;
    }

    public AbstractBaseController<?> getController() {
        return controller;
    }

    /**
     * Guards every path that needs the controller; without one, the procedure call and the dialogs
     * cannot run.
     */
    private void checkController() {
        if (controller == null)
            throw new IllegalArgumentException("First must be call setController or bindToControls (IJInvControl)");
    }

    /**
     * Валидация всей карточки.
     *
     * @param ctrl - контролы карточки которые (каждый в отдельности) запускают проверку счёта.
     */
    public void bindToControls(Control... ctrl) {
        // An explicitly set controller wins. Otherwise the first IJInvControl among the arguments
        // supplies it, and later ones are ignored.
        if (controller == null) {
            for (Control c : ctrl) {
                if (c instanceof IJInvControl) {
                    controller = ((IJInvControl) c).getController();
                    break;
                }
            }
        }
        checkController();
        // Registers this validator for all the given controls in the form's validation manager.
        controller.getValidMan().bindControls2Validator(this, ctrl);
    }


    /**
     * Setting the field first means the IJInvControl search in the other overload is skipped.
     */
    public void bindToControls(AbstractBaseController<?> controller, Control... ctrl) {
        this.controller = controller;
        bindToControls(ctrl);
    }

    public void setTop(long val) {
        in.put(ParamInEnum.TOP, val);
    }

    /**
     * Storing the observable itself means later changes to it are picked up at the next validation
     * without calling the setter again.
     */
    public void setTop(ObservableValue<Long> val) {
        in.put(ParamInEnum.TOP, val);
    }

    public void setDateDoc(LocalDate val) {
        in.put(ParamInEnum.DATE_DOC, val);
    }

    public void setDateDoc(ObservableValue<LocalDate> val) {
        in.put(ParamInEnum.DATE_DOC, val);
    }

    public void setPriority(Long val) {
        in.put(ParamInEnum.PRIOR, val);
    }

    public void setPriority(ObservableValue<Long> val) {
        in.put(ParamInEnum.PRIOR, val);
    }

    public void setNalFlag(String val) {
        in.put(ParamInEnum.NAL_FLAG, val);
    }

    public void setNalFlag(ObservableValue<String> val) {
        in.put(ParamInEnum.NAL_FLAG, val);
    }

    public void setAccIn(String val) {
        in.put(ParamInEnum.ACC_IN, val);
    }

    public void setCurIn(String val) {
        in.put(ParamInEnum.CUR_IN, val);
    }

    /**
     * ACCESS is always stored as a Byte code, which is why getAccess can cast it.
     */
    public void setAccess(byte val) {
        in.put(ParamInEnum.ACCESS, val);
    }

    public void setAccess(AccountAccessEnum val) {
        in.put(ParamInEnum.ACCESS, val.toPlsql());
    }

    public AccountAccessEnum getAccess() {
        // Returns null when ACCESS was never set. After a procedure call it holds at least the
        // VIEW default.
        return AccountAccessEnum.fromPlsql((Byte) in.get(ParamInEnum.ACCESS));
    }

    public void setAllowChangeIdSmr(boolean val) {
        // Both flags are sent to the procedure as "Y"/"N" strings.
        in.put(ParamInEnum.ALLOW_CHANGE_IDSMR, val ? "Y" : "N");
    }

    public void setAllowFullAccAccess(boolean val) {
        in.put(ParamInEnum.ALLOW_FULL_ACC_ACCESS, val ? "Y" : "N");
    }

    /**
     * Возможность выбора счёта в статусе ""Под арестом""
     *
     * @param val true – допустима работа, false (по умолчанию) – работа со счётом в статусе ""Под арестом"" не допустима
     */
    public void setAllowArrestedAccState(boolean val) {
        this.allowArrestedAccState = val;
    }

    /**
     * Возможность выбора счёта в статусе ""Счет закрыт""
     *
     * @param val true – допустима работа, false (по умолчанию) – работа со счётом в статусе ""Счет закрыт""
     *            не допустима
     */
    public void setAllowClosedAccState(boolean val) {
        this.allowClosedAccState = val;
    }

    /**
     * Возможность явно проинициализировать данные
     *
     * @param initParam - инициализированный массив
     */
    protected final void initOutParam(ParamMap initParam) {
        // validateMainProcess calls this with an empty map on each run, so no outputs from a
        // previous account survive.
        out = initParam;
    }

    private void callStoredProc() throws SQLExpressionException {

        // With no account entered, nothing is executed and the output map stays empty.
        if (S.isNullOrEmpty((String) in.get(ParamInEnum.ACC_IN)))
            return;

        // Defaults that are applied only when the caller left them unset: TOP becomes 1, ACCESS
        // becomes the VIEW code 1.
        in.putIfAbsent(ParamInEnum.TOP, 1);
        in.putIfAbsent(ParamInEnum.ACCESS, AccountAccessEnum.VIEW_ACCESS.toPlsql());

        // Unset parameters are still copied, with a null value, so the procedure receives the full
        // parameter set.
        for (ParamInEnum k : ParamInEnum.values()) {
            Object val = in.get(k);
            if (val instanceof ObservableValue) val = ((ObservableValue<?>) val).getValue();
            out.put(k, val);
        }

        // Fills the output keys. Any exception reaches validate(), which turns it into a failed
        // Result.
        out.exec(controller, PLSQL_URL, "WHEN-VALIDATE-ACC");
    }

    private void checkCallValidate() {
        // Every getter calls this, so reading results before the first validation throws.
        if (out == null) throw new IllegalArgumentException("AbstractInternAccountValidator.validate call must be the first");
    }

    private Validator.Result checkReturnValue() {
        // A state string outside AccountStateEnum becomes a Result wrapping an
        // UnsupportedOperationException that names the value. INACCESSIBLE becomes a Result
        // carrying the ERROR text. Null lets the chain continue.
        String state_s = (String) out.get(ParamOutEnum.ACC_STATE);
        AccountStateEnum state;

        try {
            state = AccountStateEnum.valueOf(state_s);
        } catch (IllegalArgumentException ex) {
            return new Validator.Result(new UnsupportedOperationException(String.format("AccountState=%s", state_s)));
        }
        if (state == AccountStateEnum.INACCESSIBLE) return new Validator.Result(null, (String) out.get(ParamOutEnum.ERROR));
        return null;
    }

    /**
     * Заголовок сообщения для чего спрашиваем
     */
    protected String getWarningHeaderByOutAccount() {
        // Produces the WARNING_BY_ACC text followed by "account/currency" taken from the
        // procedure's outputs.
        return String.format("%s %s/%s", RESOURCE.getString("WARNING_BY_ACC"), getAccOut(), getCurOut());
    }

    /* ********************************************** VALIDATE ACC_STATE *************************************************************** */

    /**
     * Проверка состояния счёта
     */
    protected Validator.Result validateAccState() {
        // Only debit or credit access checks the state. View access accepts an account in any
        // state.
        if (U.in(getAccess(), AccountAccessEnum.CREDIT_ACCESS, AccountAccessEnum.DEBIT_ACCESS)) {
            if ((getAccState() == AccountStateEnum.ACC_CLOSED) && !allowClosedAccState) return new Validator.Result(null, getAccStateInfo()); // нельзя закрытый = полный отсутсвие доступа на дебет и кредит
            else if ((getAccState() == AccountStateEnum.ACC_ARRESTED) && !allowArrestedAccState) return new Validator.Result(null, getAccStateInfo()); // нельзя под арестом
            else if (getAccState() != AccountStateEnum.ACC_OPEN) {
                // The first line of the state info becomes the dialog header and the rest becomes
                // the body. For "A\nB" the header is "A" and the body is "B". With no newline, i
                // is -1, so the generic header is used and substring(0) yields the whole text as
                // the body.
                int i = getAccStateInfo().indexOf('\n');

                String hdr = i == -1 ? getWarningHeaderByOutAccount() : getAccStateInfo().substring(0, i);
                String cnt = getAccStateInfo().substring(i + 1);

                // Declining rejects the value with the full state info as the message.
                if (!Alerts.yesNo(controller, RESOURCE.getString("SKIP"), hdr, cnt)) return new Validator.Result(null, getAccStateInfo());
            }
        }
        return null;
    }

    /**
     * Вывод предупредительных сообщений
     */
    protected Validator.Result validateWarningMessage() {
        // Warnings are asked one by one in list order. The first one the user declines rejects the
        // value with that message, and a null list means there are no warnings.
        List<String> wm = getWarnMessage();
        if (wm != null) for (String msg : wm) {
            if (!Alerts.yesNo(controller, RESOURCE.getString("SKIP"), getWarningHeaderByOutAccount(), msg))
                return new Validator.Result(null, msg);
        }
        return null;
    }

    /**
     * Главный процесс
     */
    private Validator.Result validateMainProcess() throws Exception {
        Validator.Result ok;

        // The order matters: outputs must exist before they are checked, and the note viewer opens
        // only after every check has passed.
        checkController();
        initOutParam(new ParamMap());
        callStoredProc();
        if ((ok = checkReturnValue()) != null) return ok;
        if ((ok = validateAccState()) != null) return ok;
        if ((ok = validateWarningMessage()) != null) return ok;
        showInfoMessage();
        return null;
    }

    /**
     * Информационное сообщение выводится в диалоге.<br><br>
     */
    protected void showInfoMessage() {

        // The note viewer opens only when CUS_NOTE equals 1.
        if (out.getIntValue(ParamOutEnum.CUS_NOTE.name()) != 1) return; // данное значение не инициализировано или 0

        // Parameters for the read-only note viewer: the account and currency returned by the
        // procedure, with p_fil left null.
        Map<String, Object> param = new HashMap<>();
        param.put("p_acc", getAccOut());
        param.put("p_cur", getCurOut());
        param.put("p_fil", null);
        param.put("p_mode", "VIEW");

        // Modal, so validation does not finish until the dialog is closed.
        new FXFormLauncher(controller.getTaskContext(), controller.getViewContext(), ViewCusNoteController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW).initProperties(param).doModal();

    }

    /**
     * A null result means the value is valid. Any exception from the chain, including from the
     * procedure call, becomes a failed Result instead of propagating.
     */
    protected final Validator.Result validate() {
        try {
            Validator.Result ok = validateMainProcess();
            return ok;
        } catch (Exception ex) {
            return new Validator.Result(ex);
        }
    }

    // ************************************* GETTERS ********************************************************************
    public String getName() {
        checkCallValidate();
        return (String) out.get(ParamOutEnum.NAME);
    }

    public String getOwn() {
        checkCallValidate();
        return (String) out.get(ParamOutEnum.OWN);
    }

    public String getInn() {
        checkCallValidate();
        return (String) out.get(ParamOutEnum.INN);
    }

    /**
     * The procedure returns KPP and WARNING as lists; the cast is unchecked.
     */
    public List<String> getKpp() {
        checkCallValidate();
        return (List<String>) out.get(ParamOutEnum.KPP);
    }

    public List<String> getWarnMessage() {
        checkCallValidate();
        return (List<String>) out.get(ParamOutEnum.WARNING);
    }

    public String getCurOut() {
        checkCallValidate();
        return (String) out.get(ParamOutEnum.CUR_OUT);
    }

    public String getAccOut() {
        checkCallValidate();
        return (String) out.get(ParamOutEnum.ACC_OUT);
    }

    public AccountStateEnum getAccState() {
        checkCallValidate();
        // Throws for a null or unknown state string, unlike checkReturnValue, which turns that
        // case into a Result.
        return AccountStateEnum.valueOf((String) out.get(ParamOutEnum.ACC_STATE));
    }

    public String getAccStateInfo() {
        checkCallValidate();
        return (String) out.get(ParamOutEnum.ACC_STATE_INFO);
    }
}
