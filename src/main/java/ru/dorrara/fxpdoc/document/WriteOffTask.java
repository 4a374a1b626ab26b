/*
 * Writes off documents held as TRC records, one document per doSingle call. doSingle runs
 * doTransaction, commits, and adds the returned sum to WriteOffSum; on failure it writes the error
 * text onto the TRC instead. doTransaction locks the TRC, loads the allowed payer accounts once,
 * then walks them in order: for each it builds a PWriteOffParam, runs the mode's initialization,
 * optional edit dialogs and a confirmation, and calls CARD.WriteOff, followed by ED274 creation
 * and payment-order printing on success. Dialogs and actions are started with Platform.runLater, a
 * form launcher or an action, and the task thread waits in sleepThread until the matching callback
 * calls wakeupThread.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.fxtask.BiCompTask;
import ru.dorrara.bicomp.pojo.ts.IAccountMf;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.DbResourceBusyException;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.db.DbNoDataFoundException;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrn;
import ru.dorrara.fxpdoc.control.PExchangeRate;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxufebs.action.ActionCreateEd274;
import ru.dorrara.fxufebs.ed274.PEd274;
import ru.dorrara.fxufebs.util.PUinStringConverter;
import ru.dorrara.utils.U;

/**
 * Задача для списания документов
 */
public abstract class WriteOffTask extends BiCompTask<Void> {

    /**
     * Settings of the current run: getMode selects the branch taken in the state check,
     * initialization, dialogs and ED274 creation, and PROC_NAME, CRS_TYPE and PROC_CAUSE are
     * passed on to the database calls.
     */
    public POptionsWriteOff getOptionsWriteOff() {
        return OptionsWriteOff;
    }

    public void setOptionsWriteOff(POptionsWriteOff OptionsWriteOff) {
        this.OptionsWriteOff = OptionsWriteOff;
    }

    public POptionsCommon getOptions() {
        return Options;
    }

    /**
     * Casts the common options and throws ClassCastException unless Options holds a POptions1;
     * getOptions2 does the same for POptions2, which initWriteOff relies on.
     */
    public POptions1 getOptions1() {
        return (POptions1) Options;
    }

    public POptions2 getOptions2() {
        return (POptions2) Options;
    }

    public void setOptions(POptionsCommon Options) {
        this.Options = Options;
    }

    /**
     * Passed unchanged as MarkerId to each CARD.WriteOff call.
     */
    public Long getMarkerId() {
        return MarkerId;
    }

    public void setMarkerId(Long MarkerId) {
        this.MarkerId = MarkerId;
    }

    /**
     * Running total over every document this task instance processes; it starts at zero and
     * nothing in this class resets it.
     */
    public BigDecimal getWriteOffSum() {
        return WriteOffSum;
    }

    private POptionsWriteOff OptionsWriteOff;

    private POptionsCommon Options;

    private Long MarkerId;

    private BigDecimal WriteOffSum = BigDecimal.ZERO;

//****************************************************************************************************************************************
//Приватные методы:

    /*
     * Ставит сообщение в TRC с указанным id
     */
    private void setTrcMessage(TrnId id, String message, String prefix) throws SQLExpressionException {
        // The SetTrcMessage statement is looked up for this class and run in the task's context;
        // doSingle and selectTrc pass a null prefix, initWriteOff passes the parameter's prefix.
        new ParamMap().add("id", ITrnId.toTrnId(id))
                .add("message", message)
                .add("prefix", prefix)
                .exec(getTaskContext(), this.getClass(), "SetTrcMessage");
    }

    /*
     * Списывает документ с указанным id
     */
    protected void doSingle(long num, long anum) {
        // sum stays null only when doTransaction itself throws, so WriteOffSum is then left as is;
        // a document stopped by a break adds zero.
        BigDecimal sum = null;
        TrnId id = new TrnId(num, anum);
        try {
            sum = doTransaction(id);
            // The work of the whole document is committed here; sum then reaches
            // WriteOffSum, so the running total counts documents whose procedure returned ok.
            getViewTaskController().getTaskContext().commit();
        } catch (Exception ex) {
            // Any exception is reported to the view and its text is written to the TRC, so the
            // caller can go on to the next document; only a failure of that write escapes, wrapped
            // in RuntimeException.
            getViewTaskController().handleException(ex);
            try {
                setTrcMessage(id, ex.toString(), null);
            } catch (SQLExpressionException ex1) {
                //Произошла плохая ошибка
                throw new RuntimeException(ex1);
            }
        }
        if (sum != null) {
            WriteOffSum = WriteOffSum.add(sum);
        }
    }

    /*
     * Читает из ТРС запись с указанным id с блокировкой, если она не заблокирована
     */
    private PTrcWriteOff selectTrc(TrnId id) throws Exception {
        try {
            // Locks the TRC row by its num and anum key. A missing row returns null without a
            // message; a row locked elsewhere records the busy message on the TRC and also returns
            // null, which ends doTransaction's loop. Other exceptions propagate.
            return (PTrcWriteOff) PojoUtil.selectForUpdate(PTrcWriteOff.class, getTaskContext(),
                    new Object[]{id.getNum(), id.getANum()});
        } catch (DbNoDataFoundException ex) {
            // DO NOTHING
        } catch (DbResourceBusyException ex) {
            setTrcMessage(id, ex.getMessage(), null);
        }
        return null;
    }

    /*
     * Заполняет список допустимых счетов списания и отчищает состояние ошибки в TRC
     */
    private List<IAccountMf> populatePayAccAndClearMessage(TrnId id, PTrcWriteOff trc) throws Exception {
        //Определяем, нужно ли передавать id
        ParamMap pm = new ParamMap();
        // The document id is passed only for WRITEOFF and ACCEPT; in other modes the statement
        // gets a null id.
        if (U.in(getOptionsWriteOff().getMode(), WriteOffModeEnum.WRITEOFF, WriteOffModeEnum.ACCEPT)) {
            pm.add("id", ITrnId.toTrnId(id));
        } else {
            pm.add("id", null);
        }
        //Заполняем массив счетов
        pm.add("IDSmr", trc.getIDSMR())
                .add("Acc", trc.getCTRCACCD())
                .add("Cur", trc.getCTRCCUR())
                .exec(getTaskContext(), this.getClass(), "PopulatePayAccAndClearMessage");
        // The account list comes back as the TabPayAcc output parameter of the same call;
        // doTransaction asks for it only on its first pass.
        return (List<IAccountMf>) pm.getParam("TabPayAcc");
    }

    /*
     * Проверяет состояние TRC. Для обычного списания и для возврата, state=2,
     * а для снятия с искл. и снятия искл., state=1
     */
    private boolean checkState(PTrcWriteOff trc) {
        // For example, a TRC in state "2" passes in WRITEOFF or BACK mode but fails in ACCEPT
        // mode, which needs state "1"; any other state fails in every mode.
        return ("2".equals(trc.getCTRCSTATE()) && U.in(getOptionsWriteOff().getMode(), WriteOffModeEnum.WRITEOFF, WriteOffModeEnum.BACK))
                || ("1".equals(trc.getCTRCSTATE()) && U.in(getOptionsWriteOff().getMode(), WriteOffModeEnum.ACCEPT, WriteOffModeEnum.CANCEL));
    }

    /*
     * Проверяет курс
     */
    private boolean checkRate(PExchangeRate rate, PTrcWriteOff trc, String cur) {
        // With account, sum and CTRCCURC currencies all equal to A, no rate is needed even if it
        // is null; if the account is in B and the sum in A, a rate with a non-zero value is
        // required, since the balance is later divided or multiplied by it.
        return (Objects.equals(cur, trc.getCTRCSUMCUR())
                && Objects.equals(trc.getCTRCCURC(), trc.getCTRCSUMCUR()))
                || (rate != null && rate.getRate() != null && BigDecimal.ZERO.compareTo(rate.getRate()) != 0);
    }

    /*
     * Выполняет транзакцию
     */
    private BigDecimal doTransaction(TrnId id) throws Exception {
        // Gathers the sums of every successful CARD.WriteOff call across the accounts of this
        // document.
        BigDecimal sum = BigDecimal.ZERO;
        List<IAccountMf> acc = null;
        // acc is null until the first pass loads it, so the condition always allows one pass;
        // after that i walks the account list. Each pass re-reads and re-locks the TRC, so a later
        // account sees the TRC as it stands after earlier passes.
        for (int i = 0; acc == null || i < acc.size(); i++) {
            //Выбираем TRC с блокировкой
            PTrcWriteOff trc = selectTrc(id);
            // A missing, busy or wrong-state TRC ends the loop and returns whatever sum was
            // gathered so far.
            if (trc == null || !checkState(trc)) {
                break;
            }
            //Если в первый раз - заполняет массив счетов списания
            if (acc == null) {
                acc = populatePayAccAndClearMessage(id, trc);
            }
            PWriteOffParam param = new PWriteOffParam(new AccountId(acc.get(i)), trc, getOptions().getDateReg());

            // Next, initAccept runs only in ACCEPT mode and initWriteOff only in WRITEOFF mode,
            // short-circuited so the other is never called; either returning false skips this
            // account, and other modes need no initialization.
            param.setAppendBom(U.in(getOptionsWriteOff().getMode(), WriteOffModeEnum.WRITEOFF, WriteOffModeEnum.ACCEPT)
                    && "XXX".equals(trc.getCTRCCUR()));
            
            //Инициализация
            if ((getOptionsWriteOff().getMode() != WriteOffModeEnum.ACCEPT || initAccept(trc, param))
                    && (!(getOptionsWriteOff().getMode() == WriteOffModeEnum.WRITEOFF && !initWriteOff(trc, param)))) {
                //Показываем диалог редактирования списка РПП
                boolean callDialog = true;
                // Type 24 never gets the edit form; other types get it when the mode allows and
                // the WriteOffEdit option is on. Cancelling any dialog here moves to the next
                // account, and showing one clears callDialog so the full write-off confirmation
                // below is skipped.
                if (trc.getITRCTYPE() != 24L && isCallEditForm(param) && getOptions().is_WriteOffEdit()) {
                    callDialog = false;
                    if (!editForm(trc, param)) {
                        continue;
                    }
                }
                if (callDialog) {
                    // Type 24 goes to the cash-list dialog, which always returns false, so such a
                    // TRC is skipped for this account; otherwise the chain-part dialog is offered
                    // when the mode allows and ChainPartSpis is on.
                    if (trc.getITRCTYPE() == 24L && isCallEditConfFullListCash(param)) {
                        callDialog = false;
                        if (!editConfFullListCash(trc, param)) {
                            continue;
                        }
                    } else if (isCallEditChainPartSpis(param) && getOptions().is_ChainPartSpis()) {
                        callDialog = false;
                        if (!editChainPartSpis(trc, param)) {
                            continue;
                        }
                    }
                }
                //Спрашиваем подтверждение на полное списание
                if (!callDialog || (!getOptions().is_ConfFullSpis() || affirmConfFullSpis(trc, param))) {
                    //Сам процесс списания
                    ParamMap pm = new ParamMap();
                    // The id and param fields become procedure parameters; CARD.WriteOff signals
                    // success with ok equal to 0 and returns the payment order as PaytOrd.
                    pm.putPojo(id);
                    pm.putPojo(param);
                    pm.put("PROC_NAME", getOptionsWriteOff().getPROC_NAME());
                    pm.put("TrcState", trc.getCTRCSTATE());
                    pm.put("MarkerId", getMarkerId());
                    pm.put("prefix", param.getPrefix());
                    pm.exec(getTaskContext(), this.getClass(), "CARD.WriteOff");
                    if (pm.getIntValue("ok") == 0) {
                        //Если при снятии Ч/А сумму тоже брать из ТРС
                        if (getOptionsWriteOff().getMode() == WriteOffModeEnum.ACCEPT
                                && "ЧА".equals(param.getContent())) {
                            // Here the TRC's remaining amount, read before the call, is added
                            // instead of the real sum; e.g. MTRCLEFT 300 with real sum 250 adds
                            // 300.
                            sum = sum.add(trc.getMTRCLEFT());
                        } else {
                            // ED274 creation and printing below run only after a successful call,
                            // and a throw from either leaves doTransaction before doSingle can
                            // commit.
                            sum = sum.add(param.getRealSum());
                        }
                        //Формирование ED274
                        makeED274(param, trc);
                        //Печать ПП
                        printPaytOrd((PWriteOffPaytOrd) pm.getPojo(PWriteOffPaytOrd.class, "PaytOrd"));
                    }
                }
            }
        }
        return sum;
    }
    /**
     * Диалог выбора места помещения документа
     */
    private PWriteOffParam.PlaceDocEnum prepareDocPlace(String header, String content) {
        // Single-element arrays let the FX-thread lambda hand its result back, since captured
        // locals must be effectively final.
        ButtonType res[] = new ButtonType[1];
        ButtonType trn = new ButtonType(BUNDLE.getString("LABEL.2TRN"), ButtonBar.ButtonData.OK_DONE),
                file2 = new ButtonType(BUNDLE.getString("LABEL.2FILE2"), ButtonBar.ButtonData.OK_DONE),
                brk = new ButtonType(BUNDLE.getString("LABEL.CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        // The alert runs on the JavaFX thread while the task thread blocks in sleepThread;
        // wakeupThread releases it only after res[0] is set.
        Platform.runLater(() -> {
            res[0] = Alerts.showAlert(getViewTaskController(), Alert.AlertType.CONFIRMATION, BUNDLE.getString("TITLE.PLACE_DOC"),
                    header, content, (String) null, trn, file2, brk);
            wakeupThread();
        });
        sleepThread("PrepareDocPlace");

        // Button identity decides the result; Cancel or any other close gives null, which callers
        // treat as abandoning this account.
        if (res[0] == trn) {
            return PWriteOffParam.PlaceDocEnum.TO_TRN;
        } else if (res[0] == file2) {
            return PWriteOffParam.PlaceDocEnum.TO_FILE2;
        }
        return null;
    }
    /**
     * Инициализация перед снятием с искл.
     */
    private boolean initAccept(PTrcWriteOff trc, PWriteOffParam param) throws SQLExpressionException {
        ParamMap pm = new ParamMap();
        pm.putPojo(trc);
        pm.putPojo(param);
        pm.put("prefix", param.getPrefix());
        pm.put("CRS_TYPE", getOptionsWriteOff().getCRS_TYPE());
        // The initAccept statement fills ACC_STATUS, CARD_STATUS, PP and Rate for the chosen
        // account.
        pm.exec(getTaskContext(), this.getClass(), "initAccept");
        //Если пользователь МФ не может самостоятельно снять ограничения
        if (!"ACC_OPEN".equals(pm.getString("ACC_STATUS"))) {
            param.setPlaceDoc(prepareDocPlace(trc.getSimpleDocInfo(), pm.getString("ACC_STATUS_INFO")));
            if (param.getPlaceDoc() == null) {
                return false;
            }
        }
        //В доп. файл2, если закрыта карточка_ в ТРН, если открыта
        if (param.getPlaceDoc() == PWriteOffParam.PlaceDocEnum.TO_TRN
                && pm.is("CARD_STATUS")) {
            // A TRN choice is asked again when CARD_STATUS is set, with its own info text, so the
            // user can switch to FILE2; null again aborts.
            param.setPlaceDoc(prepareDocPlace(trc.getSimpleDocInfo(), pm.getString("CARD_STATUS_INFO")));
            if (param.getPlaceDoc() == null) {
                return false;
            }
        }
        //ТРН или впихнуть требование
        if (param.getPlaceDoc() == PWriteOffParam.PlaceDocEnum.TO_TRN) {
            BigDecimal pp = pm.getBigDecimal("PP");
            // Conversion runs only for a positive balance. With a divide rate, PP 1000.00 and
            // normalized rate 75.5 give 13.25 (HALF_UP at PP's scale), and FLOOR to two places
            // keeps 13.25; with a multiply rate, 10.00 times 75.5 gives 755.000, floored to
            // 755.00.
            if (pp.compareTo(BigDecimal.ZERO) == 1) {
                //Рассчитываем курс валюты
                param.setRate((PExchangeRate) pm.getPojo(PExchangeRate.class, "Rate"));
                if (!checkRate(param.getRate(), trc, param.getAcc().getCur())) {
                    return false;
                }
                //Конвертируем исходную сумму
                if (!Objects.equals(param.getAcc().getCur(), trc.getCTRCSUMCUR())) {
                    if (param.getRate().is_Divide()) {
                        pp = pp.divide(param.getRate().getNormalizedRate(), RoundingMode.HALF_UP);
                    } else {
                        pp = pp.multiply(param.getRate().getNormalizedRate());
                    }
                }
                pp = pp.setScale(2, BigDecimal.ROUND_FLOOR);
            }
            //Если остатка не хватает
            if (pp.compareTo(param.getRealSum()) == -1) {
                String content = String.format(BUNDLE.getString("MESSAGE.ACC_MANY_LOV"), param.getAcc());
                param.setPlaceDoc(prepareDocPlace(trc.getSimpleDocInfo(), content));
                if (param.getPlaceDoc() == null) {
                    return false;
                }
                //Если списание не отменено, урезаем сумму
                if (param.getPlaceDoc() == PWriteOffParam.PlaceDocEnum.TO_TRN
                        && pp.compareTo(BigDecimal.ZERO) == 1) {
                    param.setRealSum(pp);
                }
            }
        }
        return true;
    }
    /**
     * Инициализация перед обычным списанием
     */
    private boolean initWriteOff(PTrcWriteOff trc, PWriteOffParam param) throws Exception {
        ParamMap pm = new ParamMap();
        pm.putPojo(trc);
        pm.putPojo(param);
        pm.put("prefix", param.getPrefix());
        pm.put("CRS_TYPE", getOptionsWriteOff().getCRS_TYPE());
        // The initWriteOff statement fills ACC_STATUS, PP and Rate for the chosen account.
        pm.exec(getTaskContext(), this.getClass(), "initWriteOff");
        //Если пользователь МФ не может самостоятельно снять ограничения
        if (!"ACC_OPEN".equals(pm.getString("ACC_STATUS"))) {
            boolean ok[] = new boolean[1];
            // Unlike initAccept, a restricted account only asks yes or no to continue; answering
            // no skips this account.
            Platform.runLater(() -> {
                ok[0] = Alerts.yesNo(getViewTaskController(),
                        BUNDLE.getString("TITLE.CONTINUE"), trc.getSimpleDocInfo(), pm.getString("ACC_STATUS_INFO"));
                wakeupThread();
            });
            sleepThread("initWriteOff.checkStatus");
            if (!ok[0]) {
                return false;
            }
        }
        //Рассчитываем курс валюты
        param.setRate((PExchangeRate) pm.getPojo(PExchangeRate.class, "Rate"));
        // The rate check runs before the balance control, so it applies even when that control is
        // off.
        if (!checkRate(param.getRate(), trc, param.getAcc().getCur())) {
            return false;
        }
        //Если проверка остатка
        if (getOptions2().is_CtlRedBalance()) {
            BigDecimal pp = pm.getBigDecimal("PP");
            //Проверка пересменки
            if (getOptions2().is_CtlPSpis() && getOptions2().getPSpis() != null) {
                // With pre-shift control on, PSpis is held back first: PP 500 minus 200 leaves
                // 300, while PP 150 minus 200 gives -50, which records MANY_LOV on the TRC and
                // skips the account.
                pp = pp.subtract(getOptions2().getPSpis());
            }
            if (pp.compareTo(BigDecimal.ZERO) != 1) {
                setTrcMessage(trc.getTrcId(), BUNDLE.getString("MESSAGE.MANY_LOV"), param.getPrefix());
                return false;
            }
            //Конвертируем исходную сумму
            if (!Objects.equals(param.getAcc().getCur(), trc.getCTRCSUMCUR())) {
                if (param.getRate().is_Divide()) {
                    pp = pp.divide(param.getRate().getNormalizedRate(), RoundingMode.HALF_UP);
                } else {
                    pp = pp.multiply(param.getRate().getNormalizedRate());
                }
            }
            pp = pp.setScale(2, BigDecimal.ROUND_FLOOR);
            //Если не хватает
            if (pp.compareTo(param.getRealSum()) == -1) {
                // A shortfall does not stop the write-off: the real sum is cut to the balance,
                // e.g. 300.00 against a requested 450.00 writes off 300.00.
                param.setRealSum(pp);
            }
        }
        return true;
    }
    /**
     * Вывод диалога подтверждения списания без искл.
     */
    private boolean affirmConfFullSpis(PTrcWriteOff trc, PWriteOffParam param) {
        boolean ok[] = new boolean[1];
        // The key is built from PROC_NAME, so a bundle entry HEADER.CONFIRM_ followed by that name
        // must exist or getString throws MissingResourceException; its value is a format string
        // that receives the real sum as money text.
        String header = BUNDLE.getString(String.format("HEADER.CONFIRM_%s", getOptionsWriteOff().getPROC_NAME()));
        Platform.runLater(() -> {
            ok[0] = Alerts.yesNo(getViewTaskController(),
                    BUNDLE.getString("TITLE.CONFIRM"), trc.getSimpleDocInfo(),
                    String.format(header, MoneyStringConverter.convertToString(param.getRealSum())));
            wakeupThread();
        });
        sleepThread("AffirmConfFullSpis");
        return ok[0];
    }
    /*
     * Определяет, вызывать ли диалог редактирования РПП
     */
    private boolean isCallEditForm(PWriteOffParam param) {
        // WRITEOFF always qualifies; ACCEPT only when the document is placed in TRN.
        return getOptionsWriteOff().getMode() == WriteOffModeEnum.WRITEOFF
                || (getOptionsWriteOff().getMode() == WriteOffModeEnum.ACCEPT
                && param.getPlaceDoc() == PWriteOffParam.PlaceDocEnum.TO_TRN);
    }
    /*
     * Вызов диалога редактирования РПП
     */
    private boolean editForm(PTrcWriteOff trc, PWriteOffParam param) {
        boolean ok[] = new boolean[1];

        // The form opens in insert mode on a new PForm for this TRC id and receives the options,
        // parameter object and TRC; only RET_OK lets doTransaction go on with this account.
        PForm p = new PForm(trc.getTrcId());

        ParamMap pm = new ParamMap();
        pm.put(EditFormController.ParametersEnum.OPTIONS_WRITEOFF, getOptionsWriteOff());
        pm.put(EditFormController.ParametersEnum.PARAMETERS_WRITEOFF, param);
        pm.put(EditFormController.ParametersEnum.TRC_WRITEOFF, trc);

        new FXFormLauncher((JInvFXFormController) getViewTaskController(), EditFormController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
                .dataObject(p)
                .initProperties(pm)
                .callback((fr, ctrl) -> {
                    ok[0] = fr == AbstractBaseController.FormReturnEnum.RET_OK;
                    wakeupThread();
                })
                .doModal();
        sleepThread("EditForm");
        return ok[0];
    }
    /*
     * Определяет, вызывать ли диалог редактирования цепочки частичного списания
     */
    private boolean isCallEditChainPartSpis(PWriteOffParam param) {
        // WRITEOFF, BACK and CANCEL always qualify; ACCEPT only when the document is placed in
        // TRN.
        return getOptionsWriteOff().getMode() == WriteOffModeEnum.WRITEOFF
                || getOptionsWriteOff().getMode() == WriteOffModeEnum.BACK
                || getOptionsWriteOff().getMode() == WriteOffModeEnum.CANCEL
                || (getOptionsWriteOff().getMode() == WriteOffModeEnum.ACCEPT
                && param.getPlaceDoc() == PWriteOffParam.PlaceDocEnum.TO_TRN);
    }
    /*
     * Определяет, вызывать ли диалог редактирования списка наличных
     */
    private boolean isCallEditConfFullListCash(PWriteOffParam param) {
        return getOptionsWriteOff().getMode() == WriteOffModeEnum.WRITEOFF
                || (getOptionsWriteOff().getMode() == WriteOffModeEnum.ACCEPT
                && param.getPlaceDoc() == PWriteOffParam.PlaceDocEnum.TO_TRN);
    }
    /*
     * Вызов диалога редактирования цепочки частичного списания
     */
    private boolean editChainPartSpis(PTrcWriteOff trc, PWriteOffParam param) {
        boolean ok[] = new boolean[1];

        // Opens in edit mode on a PConfFullList built from the TRC and param; only RET_OK lets the
        // write-off go on.
        PConfFullList p = new PConfFullList(trc, param);

        ParamMap pm = new ParamMap();
        pm.put(EditConfFullListController.ParametersEnum.OPTIONS_WRITEOFF, getOptionsWriteOff());

        new FXFormLauncher((JInvFXFormController) getViewTaskController(), EditConfFullListController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .dataObject(p)
                .initProperties(pm)
                .callback((fr, ctrl) -> {
                    ok[0] = fr == AbstractBaseController.FormReturnEnum.RET_OK;
                    wakeupThread();
                })
                .doModal();
        sleepThread("EditChainPartSpis");
        return ok[0];
    }
    /*
     * Вызов диалога редактирования списка наличных (ЗАГЛУШКА)
     */
    private boolean editConfFullListCash(PTrcWriteOff trc, PWriteOffParam param) {
        // Always shows the error alert and returns false once the user closes it, so doTransaction
        // skips the account.
        Platform.runLater(() -> {
            Alerts.error(getViewTaskController(), BUNDLE.getString("ERROR.CONF_FULL_LIST_CASH"));
            wakeupThread();
        });
        sleepThread("EditConfFullListCash");
        return false;
    }
    /*
     * Формирование ED274
     */
    private void makeED274(PWriteOffParam param, PTrcWriteOff trc) throws SQLExpressionException {
        ActionCreateEd274 act = null;
        // CANCEL and BACK always create an action, setting info code 3 and the TRC sum only for
        // type 15; ACCEPT with content "ЧА" sets code 4 with the TRC sum and the accepted real
        // sum. In any other case no ED274 is made.
        if (U.in(getOptionsWriteOff().getMode(), WriteOffModeEnum.CANCEL, WriteOffModeEnum.BACK)) {
            act = new ActionCreateEd274();
            if (trc.getITRCTYPE() == 15L) {
                ((PEd274) act.getActionObject()).setInfoCode("3");
                ((PEd274) act.getActionObject()).setSumPT(trc.getMTRCSUM());
            }
        } else if (getOptionsWriteOff().getMode() == WriteOffModeEnum.ACCEPT
                && "ЧА".equals(param.getContent())) {
            act = new ActionCreateEd274();
            ((PEd274) act.getActionObject()).setInfoCode("4");
            ((PEd274) act.getActionObject()).setSumPT(trc.getMTRCSUM());
            ((PEd274) act.getActionObject()).setAcptSum(param.getRealSum());
        }
        if (act != null) {
            // The action runs only when getEDRefID finds a reference; a null reference drops it
            // without a message.
            ParamMap pm = new ParamMap().putPojo(trc.getTrcId())
                    .exec(getTaskContext(), this.getClass(), "getEDRefID");
            String ref = pm.getString("EDRefID");
            if (ref != null) {
                //Дополняем данные
                try {
                    ((PEd274) act.getActionObject())
                            .setEDRefID(PUinStringConverter.convertFromString(pm.getString("EDRefID")));
                } catch (Exception ex) {
                    // A conversion failure becomes unchecked, so it leaves doTransaction and is
                    // caught in doSingle before the commit.
                    throw new RuntimeException(ex);
                }
                ((PEd274) act.getActionObject()).setAnnotation(getOptionsWriteOff().getPROC_CAUSE());
                //Выбираем настройки
                act.setActionContext((AbstractBaseController) getViewTaskController());
                // The post callback wakes the task thread, which waits for the action to finish
                // before printing.
                act.setActionPostCallback(res -> wakeupThread());
                act.handle();
                sleepThread("ActionCreateEd274");
            }
        }
    }
    /*
     * Печать ПП
     */
    private void printPaytOrd(PWriteOffPaytOrd po) {
        boolean ok[] = new boolean[1];
        // Print value "Q" asks first, "A" prints without asking, and anything else prints nothing;
        // ok stays false unless the question is answered yes.
        if ("Q".equals(po.getPrint())) {
            Platform.runLater(() -> {
                ok[0] = Alerts.yesNo(getViewTaskController(), BUNDLE.getString("HEADER.PRINT_PAYTORD"));
                wakeupThread();
            });
            sleepThread("printPaytOrdAlert");
        }
        if ("A".equals(po.getPrint()) || ok[0]) {
            // UseAltPrint chooses the action built from document type, num and anum; otherwise the
            // report uses num and anum only. Both start on the FX thread and wake the task thread
            // from their callbacks.
            if (getOptions().is_UseAltPrint()) {
                ActionPrint ap = (ActionPrint) KostRep.newActionPrintTrnDoc((AbstractBaseController) getViewTaskController(),
                        po.getType(), po.getNum(), po.getANum());
                ap.setActionFinallyCallback(this::wakeupThread);
                Platform.runLater(() -> ap.handle());
                sleepThread("printPaytOrdActionPrint");
            } else {
                ActionPrintOracleReportTrn rep = (ActionPrintOracleReportTrn) KostRep.newActionPrintOracleReportTrnDoc((AbstractBaseController) getViewTaskController(),
                        po.getNum(), po.getANum());
                // Report errors go to the view instead of being thrown, and wakeupThread runs
                // afterwards so the task thread is released after a failed report too.
                rep.setActionPostCallback(th -> {
                    if (th != null) {
                        getViewTaskController().handleException(th);
                    }
                    wakeupThread();
                });
                Platform.runLater(() -> rep.handle());
                sleepThread("printPaytOrdActionPrintOracleReport");
            }
        }
    }
    /**
     * Локализация
     */
    private final static ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(WriteOffTask.class);
}
