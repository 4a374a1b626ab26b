package ru.dorrara.fxpdoc.util;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Menu;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.stringconverter.ListStringConverter;
import ru.dorrara.bicomp.stringconverter.MapStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSControlAdapter;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvMenuItem;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.fx.form.controls.dsbar.DSInfoBar;
import ru.dorrara.fxaud.action.ActionAuditTrn;
import ru.dorrara.fxaud.action.ActionAuditTrnParam;
import ru.dorrara.fxpdoc.action.ActionCheckSignTrn;
import ru.dorrara.fxpdoc.action.ActionShowDpDoc;
import ru.dorrara.fxpdoc.action.ActionShowFile;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.document.PShowFile;
import ru.dorrara.fxpdoc.document.PShowFileBase;
import ru.dorrara.fxpdoc.dp_doc.PShowDpDoc;
import ru.dorrara.fxpdoc.edit_com.PEditCommsResult;
import ru.dorrara.fxpdoc.edit_com.ViewCommsController;
import ru.dorrara.fxpdoc.lov.PExRateCat;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlistResult;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;
import ru.dorrara.utils.converter.TypeConverter;

/**
 * Класс утилит общего назначения для модуля FXPDOC.
 *
 */
public class PDocUtl
{

    /**
     * The bundle supplies every message and title used in this class.
     */
    protected static final ResourceBundle BUNDLE = ResourceBundle.getBundle("ru/dorrara/fxpdoc/util/res/PDocUtl");

    /**
     * All stored routine calls in this class are resolved through this definition resource.
     */
    protected static final URL PLSQL_DEF = PDocUtl.class.getResource("plsql/PDocUtl.xml");

    /**
     * Выполнение стандартной проверки валютно-отчетной позиции документа
     * с помощью <code>IDOC_UTIL.Check_CurVO</code>.
     * <p>
     * Если процедура вернула измененное основание, оно записывается в поле основания
     * и пользователю показывается сообщение.
     *
     * @param fxCtrl контроллер формы
     * @param accDeb значение поля с дебетовым счетом
     * @param accCre значение поля с кредитовым счетом
     * @param fldPurp код поля с основанием документа
     * @return результат проверки
     */
    public static boolean checkCurVo(
            JInvFXFormController<?> fxCtrl,
            String accDeb,
            String accCre,
            String fldPurp)
    {
        ParamMap params = new ParamMap();
        params.put("accd", accDeb);
        params.put("accc", accCre);
        params.put("purp", fxCtrl.getFXEntity().getValue(fldPurp));

        // On a call error the exception goes to the controller's handler and the check counts as
        // failed.
        try
        {
            fxCtrl.executeSQLExpression(PLSQL_DEF, "IDOC_UTIL.Check_CurVO", params);
        }
        catch (SQLExpressionException ex)
        {
            fxCtrl.handleException(ex);
            return false;
        }

        // A non-zero rc means the check failed. The text in err is shown to the user and the field
        // is not changed.
        if (params.getLong("rc") != 0L)
        {
            Alerts.error(fxCtrl, params.getString("err"));
            return false;
        }

        // The new purpose is written back and shown only when the procedure returned a non-null
        // value that differs from the field. An unchanged or null result leaves the field as it
        // was and shows no message.
        if (!params.isNull("purp") && !params.getString("purp").equals(fxCtrl.getFXEntity().getValue(fldPurp)))
        {
            fxCtrl.getFXEntity().setValue(fldPurp, params.getString("purp"));
            Alerts.info(fxCtrl, null, BUNDLE.getString("CheckKnfValid.ChangePurpose"), params.getString("purp"));
        }

        return true;
    }

    /**
     * Выполнение стандартной проверки валютно-отчетной позиции документа
     * {@link #checkCurVo(ru.dorrara.fx.form.JInvFXFormController, String, String, String)}
     * по значениям полей сущности формы.
     *
     * @param fxCtrl контроллер формы
     * @param fldAccDeb код поля с дебетовым счетом
     * @param fldAccCre код поля с кредитовым счетом
     * @param fldPurp код поля с основанием документа
     * @return результат проверки
     */
    public static boolean checkKnfValid(
            JInvFXEntityController<?> fxCtrl,
            String fldAccDeb,
            String fldAccCre,
            String fldPurp)
    {
        return checkCurVo(
                fxCtrl,
                (String) fxCtrl.getFXEntity().getValue(fldAccDeb),
                (String) fxCtrl.getFXEntity().getValue(fldAccCre),
                fldPurp);
    }

    /**
     * Вызов <code>IDOC_UTIL.Get_NextAutoNum</code>.
     *
     * @param tc информация об условиях запроса
     * @param top код операции
     * @param sop признак отправления
     * @param dat дата операции
     * @return номер документа
     * @throws SQLExpressionException ошибка вызова метода библиотеки
     */
    public static Long getNextAutoNum(TaskContext tc, Number top, Number sop, LocalDate dat) throws SQLExpressionException
    {
        ParamMap params = new ParamMap();
        params.put("top", top);
        params.put("sop", sop);
        params.put("dat", dat);

        params.exec(tc, PLSQL_DEF, "IDOC_UTIL.Get_NextAutoNum");

        return params.getLong("docno");
    }

    /**
     * Получение очередного номера документа с помощью <code>IDOC_UTIL.Get_NextAutoNum</code>
     * и запись его в поле номера документа.
     *
     * @param fxCtrl контроллер формы
     * @param fldTop код поля, содержащего код операции
     * @param fldSop код поля, содержащего признак отправления
     * @param fldDat код поля, содержащего дату документа
     * @param fldDocNum код поля с номером документа
     * @return {@code true}, если номер документа был назначен успешно.
     */
    public static boolean getNextAutoNum(
            JInvFXEntityController<?> fxCtrl,
            String fldTop,
            String fldSop,
            String fldDat,
            String fldDocNum)
    {
        IFXEntity<?> ent = fxCtrl.getFXEntity();
        Long docno = null;
        try
        {
            docno = getNextAutoNum(fxCtrl.getTaskContext(),
                    (Number) ent.getValue(fldTop),
                    (Number) ent.getValue(fldSop),
                    (LocalDate) ent.getValue(fldDat));
        }
        catch (SQLExpressionException ex)
        {
            fxCtrl.handleException(ex);
            return false;
        }

        // Both null and 0 from the procedure mean no number was assigned, and in that case the
        // number field is left untouched.
        if (docno == null || docno == 0L)
            return false;

        ent.setValue(fldDocNum, docno);
        return true;
    }

    /**
     * Запрос номера клиента по счету.
     *
     * @param tc условия выполнения запроса
     * @param acc счет клиента
     * @param cur код валюты счета
     * @param idsmr номер подразделения счета
     * @return номер клиента
     * @throws SQLExpressionException ошибка вызываемого метода библиотеки
     */
    public static Long getCusNum(TaskContext tc, String acc, String cur, String idsmr) throws SQLExpressionException
    {
        ParamMap params = new ParamMap();

        params.put("acc", acc);
        params.put("cur", cur);
        params.put("idsmr", idsmr);

        params.exec(tc, PLSQL_DEF, "ACC_INFO.Get_CusNum");
        return params.getLong("cusnum");
    }

    /**
     * Получение очередного номера для кассовых документов.
     * @param tc контекст вызова
     * @param top код операции
     * @param dat дата проводки
     * @param acc бухгалтерский счет по кассе
     * @param cur код валюты счета кассы
     * @return очередной номер документа
     * @throws SQLExpressionException ошибка вызова метода библиотеки
     */
    public static Long getCashNextAutoNum(TaskContext tc, Number top, LocalDate dat, String acc, String cur) throws SQLExpressionException
    {
        ParamMap params = new ParamMap();
        params.put("top", top);
        params.put("dat", dat);
        params.put("acc", acc);
        params.put("cur", cur);

        params.exec(tc, PLSQL_DEF, "AUTO_GROUPS.Get_Next_Number");
        return params.getLong("docno");
    }

    /**
     * Вызов <code>IDOC_UTIL.Autonum_Doc</code>.
     * <p>Проверка, является ли документ автоматически нумеруемым.
     * @param tc информация об условиях запроса
     * @param top код операции
     * @param sop признак отправления
     * @return <code>true</code>, если документ автоматически нумеруемый
     * @throws SQLExpressionException ошибка вызова метода библиотеки
     */
    public static boolean isAutoNumDoc(TaskContext tc, Number top, Number sop) throws SQLExpressionException
    {
        ParamMap params = new ParamMap();
        params.put("top", top);
        params.put("sop", sop);

        params.exec(tc, PLSQL_DEF, "IDOC_UTIL.Autonum_Doc");

        return params.getIntValue("ok") == 1;
    }

    /**
     * Вызов <code>CASSA.AUTONUM</code>.
     * <p>
     * Проверка, включена ли автоматическая нумерация кассовых документов.
     * @param tc контекст вызова
     * @return <code>true</code>, если автоматически нумеруемая
     * @throws SQLExpressionException ошибка вызова метода библиотеки
     */
    public static boolean isCassaAutoNumDoc(TaskContext tc) throws SQLExpressionException
    {
        ParamMap params = new ParamMap();
        params.exec(tc, PLSQL_DEF, "CASSA.AUTONUM");
        return params.getIntValue("ok") == 1;
    }

    /**
     * Получение валюты-отчетности документа с помощью <code>IDOC_UTIL.Get_DefaultVO</code>
     * с указанием счетов и валют.
     *
     * @param fxCtrl контроллер формы
     * @param bo1   код операции
     * @param accd Дт-счет (если есть)
     * @param curd Дт-валюта (если есть)
     * @param accc Кт-счет (если есть)
     * @param curc Кт-валюта (если есть)
     * @return код валютной операции или {@code null} при ошибке
     */
    public static String getDefaultVo(
            JInvFXEntityController<?> fxCtrl,
            Long bo1,
            String accd,
            String curd,
            String accc,
            String curc)
    {
        ParamMap params = new ParamMap();
        params.put("bo1", bo1);
        params.put("accd", accd);
        params.put("curd", curd);
        params.put("accc", accc);
        params.put("curc", curc);

        try
        {
            fxCtrl.executeSQLExpression(PLSQL_DEF, "IDOC_UTIL.Get_DefaultVO", params);
        }
        catch (SQLExpressionException ex)
        {
            fxCtrl.handleException(ex);
            return null;
        }

        return params.getString("vo");
    }

    /**
     * Получение валюты-отчетности документа без указания счетов и валют.
     *
     * @param fxCtrl контроллер формы
     * @param bo1   код операции
     * @return код валютной операции или {@code null} при ошибке
     */
    public static String getDefaultVo(JInvFXEntityController<?> fxCtrl, Long bo1)
    {
        return getDefaultVo(fxCtrl, bo1, null, null, null, null);
    }

    /**
     * Проверка с помощью <code>IDOC_UTIL.Is_DeptInfoRequired</code>, требуется ли информация о подразделении для счета.
     *
     * @param tc контекст вызова
     * @param acc счет для проверки
     * @return true/false; для пустого счета {@code false}
     */
    public static boolean isDeptInfoRequired(TaskContext tc, String acc)
    {
        // An empty account skips the database call entirely.
        if (S.isNullOrEmpty(acc))
            return false;

        ParamMap params = new ParamMap();
        params.put("acc", acc);

        try
        {
            params.exec(tc, PLSQL_DEF, "IDOC_UTIL.Is_DeptInfoRequired");
        }
        catch (SQLExpressionException ex)
        {
            // Library call errors are wrapped in an unchecked exception, because this method does
            // not declare SQLExpressionException.
            throw new RuntimeException(ex);
        }

        return params.getIntValue("ok") == 1;
    }

    /**
     * Проверка текста на экстремизм с помощью <code>DM2_FIND.check_extr_2</code>.
     *
     * @param tc контекст вызова
     * @param text проверяемый текст
     * @return таблица True/False/null с ключами {@link ExtremistBaseEnum}; для пустого текста {@code null}
     */
    public static Map<ExtremistBaseEnum, Boolean> checkExtremist(TaskContext tc, String text)
    {
        // Empty text returns null rather than an empty map, so callers must tell this case apart
        // from a result where every value is null.
        if (S.isNullOrEmpty(text))
            return null;

        ParamMap params = new ParamMap();
        params.put("str", text);

        try
        {
            params.exec(tc, PLSQL_DEF, "DM2_FIND.check_extr_2");
        }
        catch (SQLExpressionException ex)
        {
            throw new RuntimeException(ex);
        }

        Map<ExtremistBaseEnum, Boolean> map = new EnumMap<>(ExtremistBaseEnum.class);

        // The parameter map is read by enum constant for each result base. A missing value gives
        // null in the map, not false.
        for (ExtremistBaseEnum e : ExtremistBaseEnum.values())
        {
            Number ok = (Number) params.get(e);
            map.put(e, ok != null ? ok.intValue() == 1 : null);
        }

        return map;
    }

    /**
     * Получение преобразователя значений направления операции.
     * @return преобразователь
     */
    public static BundleStringConverter getDWayStringConverter()
    {
        return BiCompStringConverter.forDWay();
    }

    /**
     * Наличие помеченных записей в таблице <tt>tab</tt>.
     * <p>
     * Если в таблице нет помеченных записей, проверка завершится неудачей.
     * В этом случае выводится сообщение об ошибке,
     * сообщающее пользователю, что необходимо чтобы в таблице <tt>tab</tt> имелись помеченные записи.
     *
     * @param tab таблица, содержащая обрабатываемые записи
     * @return результат проверки
     */
    public static boolean isHaveMarked(JInvTable<?> tab)
    {
        if (tab.getDataSetAdapter().hasMarkedRows())
            return true;

        Alerts.error(tab.getController(), BUNDLE.getString("MESSAGE.MARK_REQUIRED"));
        return false;
    }

    /**
     * Наличие записей в <b>источнике данных</b> таблицы <tt>tab</tt>.
     * <p>
     * Если в таблице нет записей, проверка завершится неудачей.
     * В этом случае выводится сообщение об ошибке,
     * сообщающее пользователю, что необходимо чтобы в таблице <tt>tab</tt> имелись записи.
     *
     * @param tab таблица
     * @return результат проверки
     */
    public static boolean isHaveRows(JInvTable<?> tab)
    {
        if (!tab.getDataSetAdapter().getDataSet().isEmpty())
            return true;

        Alerts.error(tab.getController(), BUNDLE.getString("MESSAGE.ROWS_REQUIRED"));
        return false;
    }

    /**
     * Наличие помеченных записей в наборе данных <tt>ds</tt>.
     * <p>
     * Если набор данных не содержит помеченных записей, проверка завершится неудачей.
     * В этом случае выводится сообщение об ошибке
     * с указанием родительского окна <tt>vc</tt>.
     *
     * @param ds набор данных, содержащий обрабатываемые записи
     * @param vc родительское окно
     * @return результат проверки
     */
    public static boolean isHaveMarked(XXIDataSet<?> ds, ViewContext vc)
    {
        if (ds.hasMarkedRows())
            return true;

        showMarkRequiredAlert(vc);
        return false;
    }

    /**
     * Окно предупреждения о необходимости наличия помеченных записей.
     *
     * @param parentWindow предок окна предупреждения
     */
    public static void showMarkRequiredAlert(Object parentWindow)
    {
        Alerts.error(parentWindow, BUNDLE.getString("MESSAGE.MARK_REQUIRED"));
    }

    /**
     * Признак, что поле <i>КПП</i> должно быть заполнено.
     * <p>Список кодов операции: 2, 26, 28, 4, 23, 11, 5, 43, 50, 53
     * @param top код операции
     * @return значение признака
     */
    public static boolean isKppPresent(Long top)
    {
        // Returns true only for the codes listed in the Javadoc.
        return U.inIntValue(top, new int[]
        {
            2, 26, 28, 4, 23, 11, 5, 43, 50, 53
        });
    }

    /**
     * Признак межбанковского платежа.
     * <p>Список операций, не являющихся межбанковским платежом:
     * 4, 5, 11, 15, 16, 17, 21, 22, 23, 41, 42, 43, 44, 50, 52, 53, 55
     *
     * @param top код операции (TOP)
     * @return значение признака
     */
    public static boolean isInterBank(Long top)
    {
        // The result is negated: every code not in this list counts as interbank.
        return !U.inIntValue(top, new int[]
        {
            4, 5, 11, 15, 16, 17, 21, 22, 23, 41, 42, 43, 44, 50, 52, 53, 55
        });
    }

    /**
     * Признак операции с условием оплаты.
     * <p>Список операций:
     * 3, 14, 15, 21, 22, 25, 41, 42, 44, 52, 55
     *
     * @param top код операции (TOP)
     * @return значение признака
     */
    public static boolean isCondPay(Long top)
    {
        return U.inIntValue(top, new int[]
        {
            3, 14, 15, 21, 22, 25, 41, 42, 44, 52, 55
        });
    }

    /**
     * Признак, что операция является частичной оплатой.
     * <p>Список операций: 11, 28.
     * @param top код операции
     * @return значение признака
     */
    public static boolean isPartialPayt(Long top)
    {
        return U.inIntValue(top, new int[]
        {
            11, 28
        });
    }

    /**
     * Формирование строкового представления документа.
     * @param no номер документа
     * @param dat дата документа
     * @param sum сумма документа
     * @return строковое представление документа
     * @see IPojoSimpleDocInfo
     */
    public static String getSimpleDocInfo(Long no, LocalDate dat, BigDecimal sum)
    {
        // A null number prints as "???". The date is formatted as dd.MM.yyyy.
        return String.format(BUNDLE.getString("DOC_NO_DATE_SUM"),
                (no == null ? "???" : no.toString()),
                TypeConverter.convertToString(dat, "dd.MM.yyyy"),
                MoneyStringConverter.convertToString(sum)
        );
    }

    /**
     * Преобразователь кодов категорий курсов {@link PExRateCat} в строковое представление.
     * <p>Коды загруженных категорий берутся с обратным знаком,
     * дополнительно добавляются строки с кодами 0 (в начало) и 2 (в конец).
     * @param ctrl контроллер формы
     * @return преобразователь типов
     * @throws DataSetException ошибка чтения данных
     */
    public static MapStringConverter<Long> getExRateCatConverter(
            JInvFXFormController<?> ctrl)
            throws DataSetException
    {
        // The signs of the loaded category codes are inverted before codes 0 and 2 are added. This
        // keeps the added rows from clashing with loaded codes, as long as loaded codes are
        // positive. The list is modified in place, so it must be mutable.
        List<PExRateCat> list = ctrl
                .populateDataSet(PExRateCat.class, 2, new Object[0])
                .getRows();

        // Меняем знак кодов загруженных категорий
        list.forEach(p -> p.setCAT_ID(-p.getCAT_ID()));

        ResourceBundle bundle = JInvFXFormController.getResourceBundle(PExRateCat.class);

        // Строка с кодом 0 в начало списка
        list.add(0, new PExRateCat(0L, bundle.getString("CAT_ID#0")));

        // Строка с кодом 2 в конец списка
        list.add(new PExRateCat(2L, bundle.getString("CAT_ID#2")));

        // The converter maps a code to its name. The list order is 0, then the loaded categories
        // with inverted codes, then 2.
        return new ListStringConverter<>(list, PExRateCat::getCAT_ID, PExRateCat::getCNAME);
    }

    /**
     * Удаление отметок маркера с помощью запроса <code>EraseMarks</code>.
     * @param ctrl контроллер формы
     * @param markerId код маркера; если {@code null}, запрос не выполняется
     * @param post действие после завершения выполнения метода библиотеки
     */
    public static void EraseMarks(JInvFXFormController<?> ctrl, Long markerId, Runnable post)
    {
        // With no marker there is nothing to erase, but post still runs, synchronously on the
        // calling thread. With a marker, post runs only from the completion callback of the
        // parallel call.
        if (markerId != null)
        {
            new ParamMap().add("MarkerID", markerId)
                    .execParallel(ctrl, PLSQL_DEF, "EraseMarks", (ParamMap p) ->
                    {
                        if (post != null)
                            post.run();
                    });
        }
        else
        {
            if (post != null)
                post.run();
        }
    }

    /**
     * Удаление отметок маркера.
     * {@link #EraseMarks(JInvFXFormController, Long, Runnable)}
     * @param ctrl контроллер формы
     * @param markerId код маркера
     */
    public static void EraseMarks(JInvFXFormController<?> ctrl, Long markerId)
    {
        EraseMarks(ctrl, markerId, null);
    }

    /**
     * Запуск формы {@link ViewCommsController} в модальном режиме.
     * <p>
     * Если форма завершена с <b>ОК</b>, в <tt>callback</tt> передается результат формы.
     * Иначе вызывается <code>COMMS.Clear_InternalVar</code>, а в <tt>callback</tt>
     * передается результат с признаком отмены.
     *
     * @param parent контроллер формы "родителя"
     * @param callback действие после закрытия формы
     */
    public static void launchEditComms(
            JInvFXFormController<?> parent,
            Consumer<PEditCommsResult> callback)
    {
        new FXFormLauncher(parent, ViewCommsController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW)
                .callback((ok, ctrl) ->
                {
                    // The callback is moved onto the FX thread with runLater in both branches. On
                    // cancel, the internal variables are cleared first, and a cleanup error is
                    // passed to the handler without blocking the callback.
                    if (ok == AbstractBaseController.FormReturnEnum.RET_OK)
                    {
                        Platform.runLater(() -> callback.accept((PEditCommsResult) ctrl.getDataObject()));
                    }
                    else
                    {
                        try
                        {
                            new ParamMap().exec(ctrl, PLSQL_DEF, "COMMS.Clear_InternalVar");
                        }
                        catch (SQLExpressionException ex)
                        {
                            ctrl.handleException(ex);
                        }

                        Platform.runLater(()
                                -> callback.accept(new PEditCommsResult(false, BUNDLE.getString("MESSAGE.CANCEL_EDIT_COMMS"))));
                    }
                })
                .doModal();
    }

    /**
     * Действие аудита текущей проводки документа.
     * <p><b>Внимание</b>! Метод не вызывает аудит непосредственно! Он лишь создает
     * действие для вызова аудита по текущей записи указанного набора данных.
     * Если текущей записи нет, выполнение действия прерывается.
     *
     * @param ds набор данных, содержащий записи, проводки которых подлежат аудиту.
     * @return действие аудита
     */
    public static ActionAuditTrn newActionAuditCurrentTrnDoc(XXIDataSet<? extends IID2Markable> ds)
    {
        ActionAuditTrn actionAuditTrn = new ActionAuditTrn((Consumer<ActionAuditTrnParam>) (param) ->
        {
            // The current row is read when the action runs, not when it is created. With no
            // current row, StopExecuteActionBiCompException stops the action.
            IID2Markable cr = ds.getCurrentRow();

            if (cr == null)
                throw new StopExecuteActionBiCompException();

            // The transaction id is built from the row's first and second long mark identifiers.
            param.setTrnId(new TrnId(cr.getMarkLongID1(), cr.getMarkLongID2()));
        });
        actionAuditTrn.setTitle(BUNDLE.getString("ACTION_AUDIT_TRN"));
        actionAuditTrn.setHotKey(KeyCode.A, KeyCombination.ALT_DOWN);

        return actionAuditTrn;
    }

    /**
     * Действие проверки ЭЦП текущей проводки документа.
     * <p>Аналогично {@link #newActionAuditCurrentTrnDoc(ru.dorrara.dataset.XXIDataSet)}.
     *
     * @param ds набор данных, содержащий записи, проводки которых подлежат проверке.
     * @return действие проверки подписи
     */
    public static ActionCheckSignTrn newActionCheckSignCurrentTrnDoc(XXIDataSet<? extends IID2Markable> ds)
    {
        ActionCheckSignTrn actionCheckSignTrn = new ActionCheckSignTrn(
                (param) ->
                {
                    // The same rule applies here: the row is read when the action runs, and with
                    // no current row the action is stopped.
                    IID2Markable cr = ds.getCurrentRow();

                    if (cr == null)
                        throw new StopExecuteActionBiCompException();

                    param.setTrnId(new TrnId(cr.getMarkLongID1(), cr.getMarkLongID2()));
                }
        );

        return actionCheckSignTrn;
    }

    /**
     * Подменю <i>Документы по проводке</i>.
     *
     * @param <T> представление документа с описанием проводки
     * @param tab таблица документов
     * @return подменю
     */
    public static <T extends IPojoSimpleDocInfo & IID2Markable> Menu newCurrentTrnDocMenu(JInvTable<T> tab)
    {
        Menu menu = new Menu(BUNDLE.getString("MENU_TRNDOC"));
        JInvMenuItem milnk = new JInvMenuItem(CurrentTrnLinkedDocEventHandler.getTitle());
        milnk.setOnAction(new CurrentTrnLinkedDocEventHandler<>(tab));
        milnk.setAccelerator(CurrentTrnLinkedDocEventHandler.getHotKey());

        JInvMenuItem midpnd = new JInvMenuItem(CurrentTrnDocDependentDocEventHandler.getTitle());
        midpnd.setOnAction(new CurrentTrnDocDependentDocEventHandler<>(tab));

        menu.getItems().addAll(milnk, midpnd);

        return menu;
    }

    /**
     * Обработчик события "Связанные документы" из {@link #newCurrentTrnDocMenu(ru.dorrara.fx.form.controls.JInvTable)   }.
     *
     */
    public static class CurrentTrnLinkedDocEventHandler<T extends IPojoSimpleDocInfo & IID2Markable> implements EventHandler<ActionEvent>
    {

        /**
         * Таблица документов.
         */
        private final JInvTable<T> tab;
        private T cr;
        private ActionShowOperlist operlist;
        private ActionShowFile document;
        private ActionShowDpDoc dpdoc;

        public CurrentTrnLinkedDocEventHandler(JInvTable<T> tab)
        {
            this.tab = tab;
        }

        @Override
        public void handle(ActionEvent event)
        {
            // The current row is kept in a field, so later callbacks of this handler use the row
            // captured by this click.
            cr = tab.getDataSetAdapter().getCurRow();
            if (cr == null)
                return;

            // The operation list opens immediately. The card and deposit windows open later, only
            // if ReadLinked reports related records.
            showOperlist();

            //Запросы в БД
            ParamMap pm = new ParamMap();
            pm.add("Num", cr.getMarkID1());
            pm.add("ANum", cr.getMarkID2());
            pm.execParallel(tab.getController(), PLSQL_DEF, "ReadLinked", this::handleContinue);
        }

        protected void showOperlist()
        {
            initOperlist();
            operlist.handle();
        }

        private void handleContinue(ParamMap pm)
        {
            Long DpComms = pm.getLong("DpCommsOk");
            Long CardComms = pm.getLong("CardCommsOk");
            // A non-null DpCommsOk or CardCommsOk means the transaction has related records of
            // that kind. Both windows can open.
            if (DpComms != null)
            {
                initDpDoc();
                dpdoc.handle();
            }
            if (CardComms != null)
            {
                initDocument();
                document.handle();
            }
        }

        private void initOperlist()
        {
            // The action is created once and reused, but its filter and title are set again on
            // every call for the current row.
            if (operlist == null)
            {
                operlist = new ActionShowOperlist();
                operlist.setActionContext(tab.getController());
            }

            ((PShowOperlist) operlist.getActionObject()).setWhereTitle(String.format(BUNDLE.getString("TITLE.LINKED"), cr.getSimpleDocInfo()));
            ((PShowOperlist) operlist.getActionObject())
                    .setWhere(new SQLExpression("V_XPDOC.iTrnNum=?", cr.getMarkID1()));

            // After the list closes, the parent table's rows for this transaction are reread, and
            // the info bar is recalculated even if the reread failed.
            operlist.setActionPostCallback((PShowOperlistResult result) ->
                    {
                        DSFXAdapter<T> dsfx = tab.getDataSetAdapter();

                        try
                        {
                            // Перечитываем записи текущей проводки в родительском списке
                            refreshTrnLinkedDoc((XXIDataSet) dsfx.getDataSet());
                        }
                        catch (DataSetException ex)
                        {
                            tab.getController().handleException(ex);
                        }

                        DSInfoBar infoBar = dsfx.getInfoBar();
                        infoBar.recalculate();
                    });
        }

        /**
         * Настройка просмотра карточек, связанных с текущей проводкой.
         * <p>Выбираются записи по курсору
         * <pre><code>
         *      SELECT TCC.iTrcNum, TCC.iTrcANum
         *          FROM TRN_CARD_COMMS TCC
         *      WHERE iTrnNum = :Num
         *      AND   iTrnANum = :ANum
         * </code></pre>
         */
        private void initDocument()
        {
            if (document == null)
            {
                document = new ActionShowFile();
                document.setActionContext(tab.getController());
            }

            ((PShowFile) document.getActionObject()).setState(PShowFileBase.StateEnum.ALL);
            ((PShowFile) document.getActionObject()).setWhereTitle(String.format(BUNDLE.getString("TITLE.LINKED_CARD"), cr.getSimpleDocInfo()));

            // The filter selects the cards linked to the transaction whose number pair matches the
            // current row, taken from TRN_CARD_COMMS.
            SQLExpression sql = new SQLExpression("(iTrcNum, iTrcANum) IN (SELECT TCC.iTrcNum, TCC.iTrcANum FROM TRN_CARD_COMMS TCC WHERE iTrnNum = :Num AND iTrnANum = :ANum)");
            
            sql.setParameter("Num", cr.getMarkID1());
            sql.setParameter("ANum", cr.getMarkID2());

            ((PShowFile) document.getActionObject()).setWhere(sql);
        }

        private void initDpDoc()
        {
            if (dpdoc == null)
            {
                dpdoc = new ActionShowDpDoc();
                dpdoc.setActionContext(tab.getController());
            }

            ((PShowDpDoc) dpdoc.getActionObject()).setWhereTitle(String.format(BUNDLE.getString("TITLE.LINKED_DP"), cr.getSimpleDocInfo()));

            // The filter selects the deposit documents linked to the transaction pair, taken from
            // TRN_DP_COMMS.
            SQLExpression sql = new SQLExpression("(ID) IN (SELECT TDC.ID_Doc FROM TRN_DP_COMMS TDC WHERE iTrnNum = :Num AND iTrnANum = :ANum)");

            sql.setParameter("Num", cr.getMarkID1());
            sql.setParameter("ANum", cr.getMarkID2());

            ((PShowDpDoc) dpdoc.getActionObject()).setWhere(sql);
        }

        public static KeyCodeCombination getHotKey()
        {
            return new KeyCodeCombination(KeyCode.S, KeyCombination.ALT_DOWN);
        }

        public static String getTitle()
        {
            return BUNDLE.getString("MI_TRNDOC.LINKED");
        }
    }

    /**
     * Обработчик события "Зависимые документы".
     * <p>Показывает список по другим проводкам, связанным с текущей цепочкой проводок:
     * <ul>
     * <li>Дочерние проводки {@link #showChild()}</li>
     * <li>Родительские проводки {@link #showParent()}</li>
     * </ul>.
     */
    public static class CurrentTrnDocDependentDocEventHandler<T extends IPojoSimpleDocInfo & IID2Markable> implements EventHandler<ActionEvent>
    {

        /**
         * Таблица документов.
         */
        private final JInvTable<T> tab;
        private T cr;

        private ActionShowOperlist operlist;

        public CurrentTrnDocDependentDocEventHandler(JInvTable<T> tab)
        {
            this.tab = tab;
        }

        private void initShowOperlist()
        {
            operlist = new ActionShowOperlist();
            operlist.setActionContext(tab.getController());
        }

        @Override
        public void handle(ActionEvent event)
        {
            cr = tab.getDataSetAdapter().getCurRow();
            if (cr == null)
                return;

            //Запросы в БД
            ParamMap pm = new ParamMap();
            pm.add("Num", cr.getMarkID1());
            pm.add("ANum", cr.getMarkID2());
            pm.execParallel(tab.getController(), PLSQL_DEF, "ReadTrd", this::handleContinue);
        }

        private void handleContinue(ParamMap pm)
        {
            Long child = pm.getLong("ChildOk");
            Long parent = pm.getLong("ParentOk");

            // If the transaction has neither children nor parents, only a message is shown and no
            // list opens.
            if (child == null && parent == null)
            {
                Alerts.info(tab.getController(), null, BUNDLE.getString("MESSAGE.TRD_NOT_FOUND"),
                        cr.getSimpleDocInfo());
                return;
            }

            // A single list action is shared by both the child and parent views. Each call sets
            // its own filter just before handle.
            if (operlist == null)
                initShowOperlist();

            if (child != null)
                showChild();

            if (parent != null)
                showParent();
        }

        /**
         * Отображение списка документов цепочки проводок,
         * дочерних для текущей.
         * <p>Выбираются записи:
         * <pre><code>
         * 	 (iTrnNum, iTrnANum) IN
         *        (SELECT iChildNum, iChildANum
         *          FROM TRD
         *         START WITH iParentNum = :Num AND iParentANum = :ANum
         *       CONNECT BY PRIOR iChildNum = iParentNum AND PRIOR iChildANum = iParentANum)
         * </code></pre>
         */
        private void showChild()
        {
            // The filter walks the TRD tree downward from the current transaction, collecting
            // every child at any depth.
            SQLExpression sql = new SQLExpression(
                    "(iTrnNum, iTrnANum) IN "
                    + "(SELECT iChildNum, iChildANum "
                    + "FROM TRD "
                    + " START WITH iParentNum = :Num AND iParentANum = :ANum "
                    + " CONNECT BY PRIOR iChildNum = iParentNum AND PRIOR iChildANum = iParentANum"
                    + ")"
            );

            sql.setParameter("Num", cr.getMarkID1());
            sql.setParameter("ANum", cr.getMarkID2());

            ((PShowOperlist) operlist.getActionObject()).setWhere(sql);
            ((PShowOperlist) operlist.getActionObject()).setWhereTitle(String.format(BUNDLE.getString("TITLE.TRD_CHILD"), cr.getSimpleDocInfo()));

            operlist.handle();
        }

        /**
         * Отображение списка документов цепочки проводок,
         * родительских для текущей.
         * <p>Выбираются записи:
         * <pre><code>
         * (iTrnNum, iTrnANum) IN
         *         (SELECT iParentNum, iParentANum
         *            FROM TRD
         *           START WITH iChildNum = :Num AND iChildANum = :ANum
         *         CONNECT BY iChildNum = PRIOR iParentNum AND iChildANum = PRIOR iParentANum)
         *</code></pre>
         */
        private void showParent()
        {
            // The filter walks the TRD tree upward from the current transaction, collecting every
            // ancestor.
            SQLExpression sql = new SQLExpression(
                    "(iTrnNum, iTrnANum) IN "
                    + "(SELECT iParentNum, iParentANum "
                    + "FROM TRD "
                    + " START WITH iChildNum = :Num AND iChildANum = :ANum "
                    + " CONNECT BY iChildNum = PRIOR iParentNum AND iChildANum = PRIOR iParentANum"
                    + ")"
            );

            sql.setParameter("Num", cr.getMarkID1());
            sql.setParameter("ANum", cr.getMarkID2());

            ((PShowOperlist) operlist.getActionObject()).setWhere(sql);
            ((PShowOperlist) operlist.getActionObject()).setWhereTitle(String.format(BUNDLE.getString("TITLE.TRD_PARENT"), cr.getSimpleDocInfo()));

            operlist.handle();
        }

        public static String getTitle()
        {
            return BUNDLE.getString("MI_TRNDOC.DEPENDENT");
        }
    }

    /**
     * Перечитывание записей текущей проводки в наборе данных:
     * записи с номером проводки текущей записи удаляются и
     * вставляются заново на то же место.
     *
     * @param ds набор данных
     * @throws ru.dorrara.dataset.DataSetException ошибка модификации данных
     */
    public static void refreshTrnLinkedDoc(XXIDataSet<? extends IID2Markable> ds) throws DataSetException
    {
        // Without a current row there is no transaction to reread, and the data set is left
        // unchanged.
        IID2Markable cr = ds.getCurrentRow();
        if (cr == null)
            return;

        List<? extends IID2Markable> child;//перечитанные записи по проводке
        // The auxiliary data set is closed by try-with-resources, but the rows taken from it are
        // kept for insertion. It reuses the marker, alias and row class of the source so the
        // reread rows match the ones being replaced.
        try (XXIDataSet<? extends IID2Markable> dsChild = new XXIDataSet<>(ds.getTaskContext(), ds.getRowClass()))
        {
            dsChild.setMarkerID(ds.getMarkerID());
            // The predicate is built from the numeric transaction number with %d, so only a number
            // goes into the SQL text. Ordering by iTrnANum gives the reread rows a fixed order.
            dsChild.queryAlias(ds.getQueryAlias())
                    .wherePredicat(String.format("iTrnNum=%d", cr.getMarkLongID1()))
                    .orderBy("iTrnANum")
                    .executeQuery(true);

            child = dsChild.getRows();
        }

        // Scan backwards from the current row while rows share its transaction number; the loop
        // stops on the last row of a different transaction or at -1. Example: rows 0..5 with
        // transaction numbers 7,7,9,9,9,4 and current row 3 give crn = 1. This assumes rows of one
        // transaction are contiguous.
        int crn;//номер строки перед записями текущей проводки

        //Ищем строку, предшествующую записям текущей проводки
        for (crn = ds.getCurrentRowNum();
                crn >= 0 && Objects.equals(ds.getRow(crn).getMarkLongID1(), cr.getMarkLongID1());
                crn--)
            ;

        //Удаляем старые записи по проводке
        ds.removeRows((trn, n) -> Objects.equals(trn.getMarkLongID1(), n), cr.getMarkLongID1());

        //Вставляем перечитанные записи на прежнее место
        if (crn != -1)
            ds.setCurrentRowNum(crn);
        // With crn == -1 the transaction's rows started at the top, so the reread rows go first;
        // otherwise they go after row crn, which the previous line made current. The scan must run
        // before removeRows, because afterwards the old positions no longer exist.
        ds.insertRows(child, crn == -1 ? IDataSet.InsertRowModeEnum.FIRST : IDataSet.InsertRowModeEnum.AFTER_CURRENT, crn == -1);

        //Текущей становится первая вставленная запись
        ds.setCurrentRowNum(crn + 1);
    }

    /**
     * Если адаптер является {@link DSFXAdapter}, то вызывается
     * {@link #onCurrentRecordNotFound(ru.dorrara.dataset.fx.DSFXAdapter)},
     * иначе выводится сообщение об ошибке.
     * @param dsca адаптер набора данных управляющего элемента
     */
    public static void onCurrentRecordNotFound(DSControlAdapter<?> dsca)
    {
        // Adapters other than DSFXAdapter only get the error message, with no parent window.
        if (dsca instanceof DSFXAdapter)
            onCurrentRecordNotFound((DSFXAdapter) dsca);
        else
            Alerts.error(null, BUNDLE.getString("ERROR.CURRENT_RECORD_NOT_FOUND"));
    }

    /**
     * Если текущая запись не обнаружена: {@link DSFXAdapter#removeCurrentRow()},
     * {@link DSInfoBar#recalculate()} и сообщение об ошибке.
     *
     * @param dsfx адаптер набора данных таблицы
     */
    public static void onCurrentRecordNotFound(DSFXAdapter<?> dsfx)
    {
        // The row is saved before it is removed, so its description can still go into the message.
        Object cr = dsfx.getCurRow();
        dsfx.removeCurrentRow();

        DSInfoBar infoBar = dsfx.getInfoBar();
        // The adapter may have no info bar, so it is recalculated only when present.
        if (infoBar != null)
            infoBar.recalculate();

        String info = null;
        if (cr instanceof IPojoSimpleDocInfo)
            info = ((IPojoSimpleDocInfo) cr).getSimpleDocInfo();

        Object ctrl = null;
        // The message gets a parent controller only when the table is a JInvTable; otherwise it is
        // null.
        if (dsfx.getTable() instanceof JInvTable)
            ctrl = ((JInvTable) dsfx.getTable()).getController();

        Alerts.error(ctrl, null, BUNDLE.getString("ERROR.CURRENT_RECORD_NOT_FOUND"), info);

    }
}
