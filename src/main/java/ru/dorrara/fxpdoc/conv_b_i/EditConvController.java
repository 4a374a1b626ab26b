/*
 * Drives the JavaFX form for entering, editing or viewing a cross-rate conversion document between
 * a debit and a credit account. `init` loads server options, sets up the operation type and
 * subtype lists and the document number, then binds calculators to controls through the form's
 * ValidMan. A change of TOP or SOP recalculates `tcv`, whose listener recalculates `rate` and
 * `gap`. A new rate refreshes RATE_REAL and recomputes one sum from the other, by multiplying or
 * dividing depending on the rate's divide flag; with no rate type chosen, RATE_REAL is instead
 * derived from the two sums. `onOK` commits the entity and passes a list of RelayRunner checks to
 * `RelayRunner.start`, ending with registration and then either closing the form or resetting it
 * for the next document.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.control.fxattributes.IPTrnAttrView;
import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.forms_ac.CheckInValid;
import ru.dorrara.bicomp.stringconverter.MapStringConverter;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.JInvButtonLockHelper;
import ru.dorrara.bicomp.util.JInvComboBoxUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.app.property.PropertiesTypeEnum;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IValidatableControl;
import ru.dorrara.fx.form.controls.JInvBigDecimalField;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.action.ActionTamplLoad;
import ru.dorrara.fxpdoc.action.ActionTamplSave;
import ru.dorrara.fxpdoc.action.PTamplSave;
import ru.dorrara.fxpdoc.calculator.AccInfoProperty;
import ru.dorrara.fxpdoc.control.AccInfoController;
import ru.dorrara.fxpdoc.control.BatchSumController;
import ru.dorrara.fxpdoc.ido.IdoHelper;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.lov.PDocLov;
import ru.dorrara.fxpdoc.lov.PXTop;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.validator.AfterInitValidator;

/**
 * Контроллер формы ввода документа кросс-курсовой конвертации.
 * <p>
 * Этап работы с документом (ввод, редактирование, просмотр и т.д.) задается в PConvDataObject.
 */
public class EditConvController extends JInvFXFormController<PConvDataObject>
{

    /**
     * Reads the init parameter stored under PROPERTY_CALLBACK_REGISTER and casts it to a consumer
     * of the registration result.
     */
    public Consumer<PRegisterResult> getRegisterCallback()
    {
        return (Consumer<PRegisterResult>) getInitParameter(PROPERTY_CALLBACK_REGISTER);
    }

    /**
     * Верхняя панель инструментов
     */
    @FXML
    private JInvToolBar toolBar;


    /**
     * Operation type; its LOV is limited to PConvDataObject.OWNED_DOC_TYPES, and its value drives
     * trnType, `tcv`, the required-field setup in `ido` and the choice of document numbering.
     */
    @FXML
    protected JInvLongField TOP;
    /**
     * Operation subtype; its LOV is filtered by `trnType`, so it is set up only after TOP.
     */
    @FXML
    protected JInvLongField SOP;
    /**
     * Batch number, handed to batchSumController together with DATE_REG.
     */
    @FXML
    protected JInvLongField BAT_NUM;
    /**
     * Document number; in INSERT stage its required check is replaced by DocNumReqValidator, which
     * fills it with the next auto number.
     */
    @FXML
    protected JInvLongField DOC_NUM;
    @FXML
    private JInvTextField TOP_NAME;
    @FXML
    private JInvTextField SOP_NAME;
    /**
     * Filled from the chosen TOP entry's CTOPVO, except in EDIT stage, where the binding is not
     * made.
     */
    @FXML
    private JInvTextField VO;
    /**
     * Registration date; an input to the rate, the account info, doc numbering and the
     * cross-account calculations, and highlighted against the closed and current dates.
     */
    @FXML
    protected JInvCalendar DATE_REG;
    @FXML
    protected JInvCalendar DATE_DOC;
    @FXML
    protected JInvCalendar DATE_VAL;
    /**
     * Rate type keys: 0, then each reference category as its negated id, then 2 for a user-entered
     * rate; an empty value is read as 3 by getCrsType.
     */
    @FXML
    protected JInvComboBoxSimple<Integer> CRS_TYPE;
    @FXML
    private JInvLabel lblDOC_NUM;
    @FXML
    private JInvLabel lblDATE_DOC;
    /**
     * Shows the rate's unit measure when it differs from 1.
     */
    @FXML
    private JInvLabel lblRATE_REAL;
    /**
     * Actual rate per measure unit; editable only while CRS_TYPE is 2.
     */
    @FXML
    private JInvBigDecimalField RATE_REAL;
    @FXML
    protected EditConvScrollController scrollController;

    @FXML
    protected EstimateGapController estimateGapController;

    @FXML
    private BatchSumController batchSumController;

    @FXML
    private AccInfoController accInfoController;

    /**
     * Bean created in createFXEntity; every init step reads and fills it through getEntityObject.
     */
    private PConvEntity entityObject;

    /**
     * Loaded from the server "init" call and edited through the settings dialog.
     */
    protected PConvOptions options;

    /**
     * Created at field initialisation, before FXML injection, which is why ConvIdoHelper fills its
     * control map lazily.
     */
    private final IdoHelper ido = new ConvIdoHelper();

    /**
     * Account info for the debit and credit accounts, recalculated when the account or DATE_REG
     * changes.
     */
    private AccInfoProperty accInfoAccDeb, accInfoAccCred;

    /**
     * Transaction type derived from TOP via convertConvTopToTrn; it is re-evaluated whenever the
     * TOP LOV value changes.
     */
    protected ObservableValue<Long> trnType;

    /**
     * Set only in INSERT stage when the option to overwrite the user's doc number is on; onOK puts
     * it first in the runner list.
     */
    private RelayRunner<EditConvController> overwriteUserDocNum;

    /**
     * Highlights DATE_REG relative to the closed date and the current date received from the
     * server.
     */
    private HighlightCloseDayDecorator decorDateReg;

    /**
     * Last auto number obtained by DocNumReqValidator; cleared after a registration that keeps the
     * form open.
     */
    protected Long docno;

    /**
     * Recalculated from TOP and SOP; its listener in init recalculates `rate` and `gap`.
     */
    protected final TcvProperty tcv = new TcvProperty(this);

    /**
     * Current PRate, recalculated from CRS_TYPE, DATE_REG and both accounts; ChangeRateListener
     * reacts to it.
     */
    protected final RateProperty rate = new RateProperty(this);

    /**
     * Estimate of the gap, bound to DATE_VAL, both sums and the buy and sale accounts, and shown
     * by estimateGapController.
     */
    protected final EstimateGapProperty gap = new EstimateGapProperty(this);

    /**
     * Key formed as the class name followed by "#CALLBACK_REGISTER", so it cannot clash with keys
     * of other forms.
     */
    public final static String PROPERTY_CALLBACK_REGISTER =
            String.format("%s#CALLBACK_REGISTER", EditConvController.class.getName());


    /**
     * Uses the data object's bean factory when one is given, otherwise a new empty PConvEntity;
     * the result is kept in entityObject before being wrapped.
     */
    protected IFXEntity<PConvEntity> createFXEntity() throws Exception
    {
        if (getDataObject() != null && getDataObject().getOnCreateEntityObject() != null)
        {
            // Если есть "фабрика" непосредственно для создания бина - вызываем ее
            entityObject = getDataObject().getOnCreateEntityObject().create(getTaskContext());
        } else
        {
            // стандартный случай создание обычного бина
            entityObject = new PConvEntity();
        }
        return new FXEntity<>(entityObject);
    }

    /**
     * Возвращает бин редактируемого документа конвертации.
     *
     * @return бин документа конвертации
     */
    protected PConvEntity getEntityObject()
    {
        return entityObject;
    }

    /**
     * Builds the rate type list in insertion order, e.g. categories 5 and 7 give keys 0, -5, -7,
     * 2. It also ties RATE_REAL's editability to the selection and picks a default for new
     * documents.
     */
    private void initCrsType(List<PCrsType> list)
    {
        MapStringConverter<Integer> sc = new MapStringConverter<>(new LinkedHashMap<>());
        sc.put(0, getBundleString("CRS_TYPE.0"));
        list.forEach(p -> sc.put(-p.getCatId().intValue(), p.getName()));

        sc.put(2, getBundleString("CRS_TYPE.2"));
        // Makes the combo as wide as the document number, document date and its label together
        // plus 10 pixels, so the rows line up.
        CRS_TYPE.prefWidthProperty().bind(DOC_NUM.widthProperty().add(DATE_DOC.widthProperty())
                .add(lblDATE_DOC.widthProperty()).add(10));
        JInvComboBoxUtil.createAutoCompletionBinding(CRS_TYPE, sc);
        // True for any value other than 2, including an empty selection, so RATE_REAL is read-only
        // and skipped by focus traversal unless the user rate is chosen.
        BooleanBinding usrcrs = Bindings.notEqual(2, CRS_TYPE.valueProperty());
        RATE_REAL.readOnlyProperty().bind(usrcrs);
        RATE_REAL.focusTraversableProperty().bind(usrcrs.not());

        // A new document with no rate type and at least one missing sum starts with type 0; when
        // both sums are preset the type stays empty, so the rate is then derived from the sums.
        if (getDataObject().getStage() == RegisterStageEnum.INSERT && getEntityObject().getCRS_TYPE() == null
                && (getEntityObject().getSUMMA_CRED() == null || getEntityObject().getSUMMA_DEB() == null))
        {
            getEntityObject().setCRS_TYPE(0);
        }
    }

    /**
     * Fills only dates that are still empty from the server values, so dates preset on the entity
     * are kept.
     */
    private void initConvDate(ParamMap pm)
    {
        if (getEntityObject().getDATE_REG() == null)
            getEntityObject().setDATE_REG(pm.getLocalDate("DateReg"));
        if (getEntityObject().getDATE_DOC() == null)
            getEntityObject().setDATE_DOC(pm.getLocalDate("DateDoc"));
        if (getEntityObject().getDATE_VAL() == null)
            getEntityObject().setDATE_VAL(pm.getLocalDate("DateVal"));
    }

    /**
     * Must run first in init: it loads the options, rate types and dates that later steps and
     * calculators read.
     */
    private void initOptions() throws Exception
    {
        ParamMap pm = new ParamMap();
        // One server call "init" returns every value read below, including the options pojo, the
        // rate type list and the dates.
        pm.exec(this, "init");
        options = pm.getPojo(PConvOptions.class);
        // AllowChangeIdSmr разрешается только разнесенному пользователю и только если это допускает объект данных формы
        options.setAllowChangeIdSmr(options.is_MultiBranchUser() && getDataObject().isAllowChangeIdSmr());

        initCrsType(pm.getList("CurCrsType", PCrsType.class));
        decorDateReg = HighlightCloseDayDecorator.create(DATE_REG, pm.getLocalDate("ClosedDate"),
                pm.getLocalDate("CurrentDate"));
        // In SHOW stage the entity's dates are left exactly as loaded.
        if (getDataObject().getStage() != RegisterStageEnum.SHOW)
        {
            initConvDate(pm);
        }
        if (options.is_OverwriteUserDocNum() && getDataObject().getStage() == RegisterStageEnum.INSERT)
            overwriteUserDocNum = new CheckOverwriteUserDocNum();
    }

    /**
     * Title and OK caption are looked up by the stage's string form, e.g. a key of the form
     * EDIT.TITLE_<stage>.
     */
    private void initConvStage()
    {
        setTitle(getBundleString(String.format("EDIT.TITLE_%s", getDataObject().getStage())));
        if (getFormMode() == FormModeEnum.VM_EDIT)
        {
            ((JInvButton) lookupNode("#btOK"))
                    .setText(getBundleString(String.format("EDIT.OK_%s", getDataObject().getStage())));
        } else
            ((VBox) getContentPane()).getChildren().remove(ParentUtil
                    .getParent(lookupNode("#btOK"), ButtonBar.class));
    }

    /**
     * Configures the TOP lookup, picks a default TOP, fails when none is available, and creates
     * trnType, which initSop needs.
     */
    private void initConvTop() throws Exception
    {
        JInvEntityLov<PXTop, Long> lov = PDocLov.forTop(TOP_NAME);
        // Restricts the lookup to owned types, producing a predicate such as "iTopNum IN (a,b,c)"
        // from the OWNED_DOC_TYPES array.
        lov.setWherePredicat(String.format("iTopNum IN (%s)", IntStream.of(PConvDataObject.OWNED_DOC_TYPES)
                .mapToObj(Integer::toString).collect(Collectors.joining(","))));
        // In EDIT stage the operation type cannot change, so TOP is read-only and VO is not tied
        // to the lookup.
        if (getDataObject().getStage() == RegisterStageEnum.EDIT)
        {
            TOP.setReadOnly(true);
        } else
            lov.bindControl(VO, (t) -> t.getCTOPVO());
        TOP.setLOV(lov);

        // начальное значение - первый доступный тип операции
        if (getEntityObject().getTOP() == null)
        {
            // Takes the first owned type the lookup accepts, in array order.
            for (int top : PConvDataObject.OWNED_DOC_TYPES)
            {
                if (lov.checkValue((long) top, false))
                {
                    getEntityObject().setTOP((long) top);
                    break;
                }
            }
        }
        // Reached with no TOP only if the lookup accepted none of the owned types; the form then
        // stops with an alert.
        if (getEntityObject().getTOP() == null)
            throw new AlertException(getBundleString("ERROR.EMPTY_TOP_LIST"));

        getValidMan().bindControls2Calculator(new ConvTopChangeCalculator(), TOP);
        trnType = Bindings.createObjectBinding(() -> PConvEntity
                .convertConvTopToTrn((Long) TOP.getValue()), lov.valueProperty());

        AfterInitValidator.create(TOP);
    }

    private void initSop()
    {
        SOP.setLOV(PDocLov.forSop(trnType, SOP_NAME));
    }

    /**
     * Auto-numbering applies only to new documents; the label width follows the annex-document
     * label minus one pixel so the columns align.
     */
    private void initDocNum()
    {
        if (getDataObject().getStage() == RegisterStageEnum.INSERT)
            DOC_NUM.setCustomReqValidator(new DocNumReqValidator());

        lblDOC_NUM.prefWidthProperty().bind(
                scrollController.lblITRNANNEXDOC.widthProperty().subtract(1));
    }

    /**
     * Called only outside SHOW stage; the lock button appears only in EDIT stage.
     */
    private void initToolBar()
    {
        toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowOperlist
                .<EditConvController>OpenOperList()));
        toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowOperlist
                .<EditConvController>OpenOperListUser()));
        EditConvScrollController.AccountActionHelper aah = scrollController.new AccountActionHelper();
        toolBar.getItems().addAll(aah.createToolbarButtons());
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionTamplSave(this::preTamplSave)));
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionTamplLoad<>(PTamplCnv.class, this::loadTemplate)));
        toolBar.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.SETTINGS,
                (e) -> onSettings((ActionEvent) e)));

        // Кнопка блокировки документа
        if (getDataObject().getStage() == RegisterStageEnum.EDIT)
        {
            // A Region set to grow horizontally takes the spare width, pushing the lock button to
            // the right end of the toolbar.
            Region p = new Region();
            HBox.setHgrow(p, Priority.ALWAYS);
            toolBar.getItems().add(p);
            toolBar.getItems().add(JInvButtonLockHelper.createButton());
        }
    }

    /**
     * Both account info properties share one listener, which also listens to focus changes, so the
     * panel shows whichever account side has focus.
     */
    private void initAccInfo()
    {
        accInfoAccDeb = new AccInfoProperty(this, new AccInfoParameters(scrollController.ACC_DEB),
                scrollController.ACC_DEB);
        getValidMan().bindControls2Calculator(accInfoAccDeb, scrollController.ACC_DEB, DATE_REG);
        accInfoAccCred = new AccInfoProperty(this, new AccInfoParameters(scrollController.ACC_CRED),
                scrollController.ACC_CRED);
        getValidMan().bindControls2Calculator(accInfoAccCred, scrollController.ACC_CRED, DATE_REG);

        AccInfoCurrentValue listener = new AccInfoCurrentValue();
        accInfoAccDeb.addListener(listener);
        accInfoAccCred.addListener(listener);
        listenToFocusOwner(listener);
    }

    /**
     * Инициализация формы
     */
    @Override
    protected void init() throws Exception
    {
        setName("CONV_B_I");
        Objects.requireNonNull(getDataObject(), "DataObject is null");

        initOptions();
        initConvStage();
        initConvTop();
        initSop();
        initDocNum();

        scrollController.init(this);
        addOnAfterInitRunnable(() -> scrollController.afterInit());

        getValidMan().bindControls2Calculator(tcv, TOP, SOP);
        // Any change of tcv recomputes the rate and the gap estimate.
        tcv.addListener(v ->
        {
            rate.calculate();
            gap.calculate();
        });

        getValidMan().bindControls2Calculator(rate, CRS_TYPE, DATE_REG, scrollController.ACC_DEB,
                scrollController.ACC_CRED
        );
        rate.addListener(new ChangeRateListener());

        // Editing RATE_REAL recomputes one sum from the other.
        getValidMan().bindControls2Calculator(new RateRealCalculator(), RATE_REAL);

        // связующие обработчики для сумм
        getValidMan().bindControls2Calculator(new SummaDebCalculator(), scrollController.SUMMA_DEB);
        getValidMan().bindControls2Calculator(new SummaCredCalculator(), scrollController.SUMMA_CRED);
        getValidMan().bindControls2Calculator(new AccCred2Calculator(), scrollController.ACC_CRED2);

        getValidMan().bindControls2Calculator(gap, DATE_VAL, scrollController.SUMMA_DEB,
                scrollController.SUMMA_CRED, scrollController.ACC_BUY, scrollController.ACC_SALE);
        gap.addListener(estimateGapController);

        // In SHOW stage the toolbar gets none of these actions.
        if (getDataObject().getStage() != RegisterStageEnum.SHOW)
            initToolBar();

        // блок обработки информации для ввода пачек (проводок) по операции
        batchSumController.init(DATE_REG, BAT_NUM);

        initAccInfo();
    }

    /**
     * Метод вызывается сразу после загрузки и инициализации формы
     */
    @Override
    protected void afterInit()
    {
        if (getDataObject().getStage() == RegisterStageEnum.EDIT)
        {
            Platform.runLater(SOP::requestFocus);
        } else
            Platform.runLater(TOP::requestFocus);
    }

    /**
     * Normalised rate: for type 2 it is RATE_REAL divided by the measure, e.g. 85 with measure 100
     * gives 0.85; otherwise it is the rate's normalised value. For a divide rate, 1000.00 / 0.85
     * gives 1176.47 (HALF_UP at the debit's scale); otherwise the sum is multiplied. The result is
     * null if the rate, the debit or a nonzero rate is missing.
     */
    private BigDecimal calcCredByDeb()
    {
        PRate
                rr = rate.get();
        BigDecimal
                ds = Controls.getValue(scrollController.SUMMA_DEB), nr = null, cs;
        if (rr != null)
        {
            if (getCrsType() == 2)
            {
                nr = Controls.getValue(RATE_REAL);
                if (nr != null)
                    nr = nr.divide(BigDecimal.valueOf(rr.getMeasure()));
            } else
            {
                nr = rr.getNormalized();
            }
        }
        if (nr != null && ds != null && nr.compareTo(BigDecimal.ZERO) != 0)
        {
            if (rr.isDivide())
                cs = ds.divide(nr, RoundingMode.HALF_UP);
            else
                cs = ds.multiply(nr);
        } else
            cs = null;

        return cs;
    }

    /**
     * Рассчитывает сумму кредета без учета кросс-счета кредета на основе дебета
     *
     * @param validated рассчитанное значение поудет отмеченно как "валидное"
     */
    private void CalcCredByDeb1(boolean validated)
    {
        BigDecimal cs = calcCredByDeb();
        Controls.setValue(scrollController.SUMMA_CRED, cs);

        if (validated)
        {
            // The computed credit is marked as unchanged and validated.
            Controls.setControlValueChanged(scrollController.SUMMA_CRED, false);
            Controls.setControlValidated(scrollController.SUMMA_CRED, true);
        }
    }

    /**
     * Рассчитывает сумму кредита (а так же автоматически и кросс-курсовую сумму на кросс-счете кредета)
     * на основе суммы дебета
     *
     * @param validated рассчитанные значения пойдут отмеченно как "валидные"
     */
    private void CalcCredByDeb(boolean validated)
    {
        if (Controls.getValue(scrollController.ACC_CRED2) == null)
            CalcCredByDeb1(validated);
        else if (Controls.getValue(scrollController.SUMMA_DEB) != null)
        {
            CalcCredByDeb2(validated);
        }
    }

    /**
     * Рассчитывает сумму кредета и кросс-счёта кредета на основе суммы дебета
     *
     * @param validated рассчитанные значения пойдут отмеченно как "валидные"
     */
    private void CalcCredByDeb2(boolean validated)
    {
        BigDecimal
                cs = calcCredByDeb();
        ParamMap pm = new ParamMap();
        pm.add("SUM_CRED_IN", cs);
        pm.add("CUR_CRED", Controls.getValue(scrollController.CUR_CRED));
        pm.add("DATE_REG", Controls.getValue(DATE_REG));

        try
        {
            pm.exec(this, "CalcCredByDeb2");
        } catch (Exception ex)
        {
            handleException(ex);
            return;
        }

        Controls.setValue(scrollController.SUMMA_CRED, pm.getBigDecimal("SUM_CRED"));
        Controls.setValue(scrollController.SUMMA_CRED2, pm.getBigDecimal("SUM_CRED2"));

        if (validated)
        {
            Controls.setControlValidated(scrollController.SUMMA_CRED, true);
            Controls.setControlValueChanged(scrollController.SUMMA_CRED, false);
            Controls.setControlValidated(scrollController.SUMMA_CRED2, true);
            Controls.setControlValueChanged(scrollController.SUMMA_CRED2, false);
        }
    }

    /**
     * Расчет кросс-курсовой суммы на счете кредета (предпологается нужный кросс счет уже заполнен)
     *
     * @param validated рассчитанное значение будет отмечено как "валидное"
     */
    private void CalcCred2Only(boolean validated)
    {
        // Example: a full credit of 1000 with 600 entered sends 400 to the server to be converted
        // onto the second credit account.
        BigDecimal
                cs = calcCredByDeb(), cv = Controls.getValue(scrollController.SUMMA_CRED);
        ParamMap pm = new ParamMap();
        pm.add("CUR_CRED", Controls.getValue(scrollController.CUR_CRED));
        // The difference between the full credit and the entered credit is passed so the server
        // can convert it into the second credit account's currency; none without a full credit.
        pm.add("SUM_CRED", cs == null ? null : cs.subtract(cv));
        pm.add("DATE_REG", Controls.getValue(DATE_REG));

        try
        {
            // If the call fails, SUMMA_CRED2 is left unchanged.
            pm.exec(this, "CalcCred2Only");
        } catch (Exception ex)
        {
            handleException(ex);
            return;
        }

        Controls.setValue(scrollController.SUMMA_CRED2, pm.getBigDecimal("SUM_CRED2"));

        if (validated)
        {
            Controls.setControlValidated(scrollController.SUMMA_CRED2, true);
            Controls.setControlValueChanged(scrollController.SUMMA_CRED2, false);
        }
    }

    /**
     * Inverse of calcCredByDeb: for a divide rate the credit is multiplied by the normalised rate
     * (1176.47 × 0.85 ≈ 1000), otherwise divided, with HALF_UP at the credit's scale; the debit is
     * cleared when the rate or the credit is missing.
     */
    private void CalcDebByCred(boolean validated)
    {
        PRate
                rr = rate.get();
        BigDecimal
                cs = Controls.getValue(scrollController.SUMMA_CRED), nr = null, ds;
        if (rr != null)
        {
            if (getCrsType() == 2)
            {
                nr = Controls.getValue(RATE_REAL);
                if (nr != null)
                    nr = nr.divide(BigDecimal.valueOf(rr.getMeasure()));
            } else
            {
                nr = rr.getNormalized();
            }
        }
        if (nr != null && cs != null && nr.compareTo(BigDecimal.ZERO) != 0)
        {
            if (rr.isDivide())
                ds = cs.multiply(nr);
            else
                ds = cs.divide(nr, RoundingMode.HALF_UP);
        } else
            ds = null;

        Controls.setValue(scrollController.SUMMA_DEB, ds);

        if (validated)
        {
            ValidMan.setControlValueChanged(scrollController.SUMMA_DEB, false);
            getValidMan().setControlValidated(scrollController.SUMMA_DEB, true);
        }
    }

    /**
     * Derives the rate per measure unit from the two sums, for type 3. Example: measure 100,
     * divide rate, debit 1000.00 and credit 1176.47 give 100000.00 / 1176.47 = 85.00. RATE_REAL is
     * cleared when either sum is missing or zero, or when there is no rate.
     */
    private void CalcRateReal3()
    {
        BigDecimal
                ds = Controls.getValue(scrollController.SUMMA_DEB),
                cs = Controls.getValue(scrollController.SUMMA_CRED);
        final PRate cr = rate.get();
        BigDecimal rr;
        if (ds != null && cs != null && ds.compareTo(BigDecimal.ZERO) != 0
                && cs.compareTo(BigDecimal.ZERO) != 0 && cr != null)
        {
            rr = BigDecimal.valueOf(cr.getMeasure());
            if (cr.isDivide())
                rr = rr.multiply(ds).divide(cs, RoundingMode.HALF_UP);
            else
                rr = rr.multiply(cs).divide(ds, RoundingMode.HALF_UP);
            Controls.setValue(RATE_REAL, rr);
        } else
        {
            Controls.setValue(RATE_REAL, null);
        }
    }

    /**
     * Возвращает тип курса, выбранный в CRS_TYPE:
     *
     * @return 0 и отрицательные значения - курсы из справочника <br>
     * 2 - фактический пользовательский курс <br>
     * 3 - тип не выбран, курс рассчитывается по суммам <br>
     */
    protected int getCrsType()
    {
        Integer
                crs_type = CRS_TYPE.getValue();
        // An empty selection is treated as type 3, so callers can compare plain ints.
        if (crs_type == null)
            crs_type = 3;

        return crs_type;
    }

    /**
     * Возвращает код базовой валюты подразделения (свойство CSMRCUR)
     */
    protected String getBaseCur()
    {
        return ((String) BaseApp.APP().getProperties(PropertiesTypeEnum.SMR).getProperty("CSMRCUR"));
    }

    /**
     * Действия по закрытию формы
     *
     * @return true если можно закрывать форму, иначе закрытие формы будет отменено
     */
    @Override
    protected boolean onOK()
    {
        // Commits control values to the bean first, so every runner sees the current input.
        getFXEntity().commit();

        List<RelayRunner<EditConvController>> rr = new ArrayList<>();
        if (overwriteUserDocNum != null)
            rr.add(overwriteUserDocNum);

        // Checks for a first operation on each account and the server-side validation are added
        // only for INSERT and EDIT.
        if (getDataObject().getStage() == RegisterStageEnum.INSERT
                || getDataObject().getStage() == RegisterStageEnum.EDIT)
        {
            rr.add(new CheckFirstOperOnAccount(scrollController.ACC_DEB, scrollController.SUMMA_DEB));
            rr.add(new CheckFirstOperOnAccount(scrollController.ACC_CRED, scrollController.SUMMA_CRED));

            rr.add(new CheckInValid("CONV_B_I.Check", createControlsMap()));
        }

        // The data object can replace the default registration runner with its own.
        RelayRunner<EditConvController> register = getDataObject().getOnRegisterEntityObject();
        if (register == null)
            register = new RegisterConvToTrn();
        rr.add(register);
        rr.add(new CheckExitForm());

        RelayRunner.start(this, rr);

        return false;
    }

    /**
     * Keys follow a "block.FIELD" naming used by the CONV_B_I.Check validation. Most values are
     * controls, but B.TOP_NUM, B.CRS_TYPE (as text, "3" when none is chosen) and PARAMETER.Stage
     * are plain values, and the attribute and group keys take the current list item's fields.
     */
    private Map<String, Object> createControlsMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("B.TOP_NUM", PConvEntity.convertConvTypeToTopNum((Long) TOP.getValue()));
        map.put("B.TOP", TOP);
        map.put("B.SOP", SOP);
        map.put("B.DATE_DOC", DATE_DOC);
        map.put("B.DATE_REG", DATE_REG);
        map.put("B.DATE_VAL", DATE_VAL);
        map.put("B.BAT_NUM", BAT_NUM);
        map.put("B.DOC_NUM", DOC_NUM);
        map.put("B.CRS_TYPE", String.format("%d", getCrsType()));
        map.put("B.RATE_REAL", RATE_REAL);

        map.put("B.ACC_DEB", scrollController.ACC_DEB);
        map.put("B.CUR_DEB", scrollController.CUR_DEB);
        map.put("B.ACC_DEB_INNO", scrollController.ACC_DEB_INNO);
        map.put("B.ACC_DEB_NAME", scrollController.ACC_DEB_NAME);
        map.put("B.SUMMA_DEB", scrollController.SUMMA_DEB);
        map.put("BLK_BUY.CACC", scrollController.ACC_BUY);

        map.put("B.ACC_CRED", scrollController.ACC_CRED);
        map.put("B.CUR_CRED", scrollController.CUR_CRED);
        map.put("B.ACC_CRED_INNO", scrollController.ACC_CRED_INNO);
        map.put("B.ACC_CRED_NAME", scrollController.ACC_CRED_NAME);
        map.put("B.SUMMA_CRED", scrollController.SUMMA_CRED);
        map.put("BLK_SALE.CACC", scrollController.ACC_SALE);

        map.put("B.ACC_CRED2", scrollController.ACC_CRED2);
        map.put("B.CUR_CRED2", scrollController.CUR_CRED2);
        map.put("B.SUMMA_CRED2", scrollController.SUMMA_CRED2);

        map.put("B.CASH_CUS_NAME", scrollController.customerAttr.NAME);
        map.put("B.CASH_CUS_DOC", scrollController.customerAttr.DOC);
        map.put("B.CASH_CUS_DOC_SERNUM", scrollController.customerAttr.DOC_SERNUM);
        map.put("B.CASH_CUS_DOC_POLICE", scrollController.customerAttr.DOC_POLICE);

        map.put("B.CASH_REC_MFO8", scrollController.extRec.MFO);
        map.put("B.CASH_REC_CORACC", scrollController.extRec.CORACC);
        map.put("B.CASH_REC_BNAME", scrollController.extRec.BNAME);
        map.put("B.CASH_REC_ACC", scrollController.extRec.ACC);
        map.put("B.CASH_REC_INN", scrollController.extRec.INN);
        map.put("B.CASH_REC_KPP", scrollController.extRec.KPP);
        map.put("B.CASH_REC_NAME", scrollController.extRec.NAME);
        map.put("B.CASH_REC_OKATO", scrollController.oc.OKATO);

        map.put("B.VO", scrollController.VO);
        map.put("B.NPL", scrollController.NPL);

        map.put("B.ANNEX_DOC", getFXEntity().getProperty("ANNEX_DOC"));
        map.put("B.ANNEX_LEAF", getFXEntity().getProperty("ANNEX_LEAF"));

        map.put("PARAMETER.Stage", getDataObject().getStage().getDatabaseValue());

        map.put("BLK_TRN_ATTR.ID_Attr", scrollController.attrPane.getCurrentItem(IPTrnAttrView::getID_ATTR));
        map.put("BLK_TRN_ATTR.cName", scrollController.attrPane.getCurrentItem(IPTrnAttrView::getCNAME));
        map.put("BLK_TRN_ATTR.cValue", scrollController.attrPane.getCurrentItem(IPTrnAttrView::getCVALUE));

        map.put("GTR.iGtrCat", scrollController.cgPane.getCurrentItem(Pcg::getIOBGCAT));
        map.put("GTR.iGtrNum", scrollController.cgPane.getCurrentItem(Pcg::getIOBGNUM));
        map.put("GTR.cObcName", scrollController.cgPane.getCurrentItem(Pcg::getCOBCNAME));
        map.put("GTR.cObgName", scrollController.cgPane.getCurrentItem(Pcg::getCOBGNAME));

        return map;
    }

    /**
     * Opens the options editor as a modal dialog on the same options object.
     */
    private void onSettings(ActionEvent ev)
    {
        new FXFormLauncher(this, EditConvOptionsController.class)
                .dialogMode(FormModeEnum.VM_EDIT)
                .dataObject(options)
                .doModal();
    }

    /**
     * Copies the current header, accounts, currencies, sums, text fields, attributes and groups
     * into a new template; NPL supplies both the description and the payment text.
     */
    private void preTamplSave(PTamplSave p)
    {
        PTamplCnv tmp = new PTamplCnv();
        tmp.setCTAMPLDESCRIP(scrollController.NPL.getText());
        tmp.setITAMPLTYPE((Long) TOP.getValue());
        tmp.setITAMPLSUBTYPE((Long) SOP.getValue());
        tmp.setITAMPLBATNUM((Long) BAT_NUM.getValue());
        tmp.setCTAMPLACC_D((String) scrollController.ACC_DEB.getValue());
        tmp.setCTAMPLCUR_D(scrollController.CUR_DEB.getText());
        tmp.setCTAMPLACC_C((String) scrollController.ACC_CRED.getValue());
        tmp.setCTAMPLCUR_C(scrollController.CUR_CRED.getText());
        tmp.setCTAMPLNPL(scrollController.NPL.getText());
        tmp.setCTAMPLVO(scrollController.VO.getText());
        tmp.setMTAMPLSUM_D((BigDecimal) scrollController.SUMMA_DEB.getValue());
        tmp.setMTAMPLSUM_C((BigDecimal) scrollController.SUMMA_CRED.getValue());

        tmp.setTrnAttr(scrollController.attrPane.getListItem());
        tmp.setCatGrp(scrollController.cgPane.getListItem());

        p.setTamplData(tmp);
    }

    /**
     * Restores the operation type, subtype, batch, accounts and texts from a template; sums and
     * currencies are not restored, since they follow from the accounts and the rate.
     */
    private void loadTemplate(PTamplCnv p)
    {
        Long top = p.getITAMPLTYPE();
        // если тип операции в шаблоне не задан, используем 20
        if (top == 0)
            top = 20L;
        TOP.setValue(top);
        SOP.setValue(p.getITAMPLSUBTYPE());
        BAT_NUM.setValue(p.getITAMPLBATNUM());

        Controls.setValue(scrollController.ACC_DEB, p.getCTAMPLACC_D());
        // Each account is validated right after it is set, before the next field is filled.
        getValidMan().validateControl(scrollController.ACC_DEB);
        Controls.setValue(scrollController.ACC_CRED, p.getCTAMPLACC_C());
        getValidMan().validateControl(scrollController.ACC_CRED);

        scrollController.NPL.setText(p.getCTAMPLNPL());
        scrollController.VO.setText(p.getCTAMPLVO());

        getFXEntity().setValue("TrnAttr", p.getTrnAttr());
        // The attributes pane is expanded only when the template brings attributes.
        if (p.getTrnAttr() != null && !p.getTrnAttr().isEmpty())
        {
            TitledPane node = (TitledPane) ParentUtil.getParent(scrollController.attrPane, TitledPane.class);
            node.setExpanded(true);
        }
    }

    /**
     * Показывает информацию по счету дебета или кредита в зависимости от того, где находится фокус
     */
    class AccInfoCurrentValue implements ChangeListener<Object>
    {

        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue)
        {
            AccInfoProperty p;
            if (scrollController.focusCredControl.get())
                p = accInfoAccCred;
            else
                p = accInfoAccDeb;

            accInfoController.setValue(p.get());
            accInfoController.setTitle(((JInvTextFieldAccountNum) p.getBean()).getLabel().getText());
        }

    }

    /**
     * Answers AccInfoProperty's named parameters for one account field: its number, the currency
     * from the entity field the account names, and DATE_REG.
     */
    class AccInfoParameters implements ParametersByName
    {
        private final JInvTextFieldAccountNum corr;

        public AccInfoParameters(JInvTextFieldAccountNum corr)
        {
            this.corr = corr;
        }

        @Override
        public Object getParameter(String parameterName)
        {
            // valueOf throws IllegalArgumentException for a name that is not a Parameters
            // constant, and the default branch does the same for any other constant.
            switch (AccInfoProperty.Parameters.valueOf(parameterName))
            {
                case AccNum:
                    return Controls.getValue(corr);
                case AccCur:
                    return getFXEntity().getValue(corr.getFieldNameCur());
                case DateReg:
                    return Controls.getValue(DATE_REG);
                default:
                    throw new IllegalArgumentException(parameterName);
            }
        }

    }

    /**
     * On each rate change: update the measure label, copy the reference rate into RATE_REAL for
     * reference types (0 or negative), recompute one sum unless the type is 3, then refresh the
     * gap.
     */
    class ChangeRateListener implements InvalidationListener
    {

        @Override
        public void invalidated(Observable observable)
        {
            PRate cr = rate.get();
            lblRATE_REAL.setText((cr == null || cr.getMeasure() == 1) ? null : getBundleString("MESSAGE.RATE_MEASURE", cr.getMeasure()));
            if (getCrsType() <= 0)
            {
                Controls.setValue(RATE_REAL, cr == null ? null : cr.getReal());
            }
            if (getCrsType() != 3)
            {
                // An empty debit means the user entered the credit side, so the debit is derived
                // from it; otherwise the credit follows the debit.
                if (Controls.getValue(scrollController.SUMMA_DEB) == null)
                    CalcDebByCred(true);
                else
                    CalcCredByDeb(true);
            }
            gap.calculate();
        }
    }

    /**
     * Fills DOC_NUM with the next number and reports it valid only when that number is non-null
     * and nonzero.
     */
    class DocNumReqValidator implements Function<Control, Boolean>
    {
        @Override
        public Boolean apply(Control c)
        {
            try
            {
                // Types 32 and 33 use cash numbering (codes 12 and 13) keyed by the debit or
                // credit account and currency; any other type uses the general numbering by TOP,
                // SOP and DATE_REG.
                boolean cash = TOP.getValue() != null && ((Long) TOP.getValue() == 32 || (Long) TOP.getValue() == 33);
                if (!cash)
                {
                    docno = PDocUtl.getNextAutoNum(getTaskContext(), (Number) TOP.getValue(), (Number) SOP.getValue(),
                            (LocalDate) DATE_REG.getValue());
                } else if ((Long) TOP.getValue() == 32)
                {
                    docno = PDocUtl.getCashNextAutoNum(getTaskContext(), 12, (LocalDate) DATE_REG.getValue(),
                            (String) scrollController.ACC_DEB.getValue(), scrollController.CUR_DEB.getText());
                } else if ((Long) TOP.getValue() == 33)
                {
                    docno = PDocUtl.getCashNextAutoNum(getTaskContext(), 13, (LocalDate) DATE_REG.getValue(),
                            (String) scrollController.ACC_CRED.getValue(), scrollController.CUR_CRED.getText());
                }
            } catch (SQLExpressionException ex)
            {
                handleException(ex);
            }

            if (docno != null && docno != 0)
                Controls.setValue(DOC_NUM, docno);

            return (docno != null && docno != 0);

        }

    }

    /**
     * On a new operation type, reconfigures the scroll panel and sets the required fields, passing
     * whether the stage is CONTROL; an empty value is ignored.
     */
    class ConvTopChangeCalculator implements Calculator<Long>
    {

        @Override
        public void calculate(Long value, Control control)
        {
            if (value == null)
                return;

            scrollController.changeConvTop(value);
            ido.setRequiredProperty((Long) TOP.getValue(), getDataObject().getStage() == RegisterStageEnum.CONTROL);
        }

    }

    /**
     * Runs when the user edits RATE_REAL; it uses the same debit-empty rule as ChangeRateListener,
     * then refreshes the gap.
     */
    private class RateRealCalculator implements Calculator<Object>
    {

        @Override
        public void calculate(Object c, Control v)
        {
            if (Controls.getValue(scrollController.SUMMA_DEB) == null)
                CalcDebByCred(true);
            else
                CalcCredByDeb(true);
            gap.calculate();
        }
    }

    /**
     * Runs when the debit sum changes; a debit recomputed from the credit after clearing is left
     * unvalidated.
     */
    private class SummaDebCalculator implements Calculator<Object>
    {

        @Override
        public void calculate(Object c, Control v)
        {
            if (getCrsType() == 3)
            { // для расчетного кросс-курса вычисляем курс по суммам
                CalcRateReal3();
            } else if (Controls.getValue(scrollController.SUMMA_DEB) == null)
            { // при очистке суммы дебета пересчитываем ее по кредиту
                CalcDebByCred(false);
            } else
            {// иначе пересчитываем кредит по дебету
                CalcCredByDeb(true);
            }
        }
    }

    /**
     * Runs when the credit sum changes. With a second credit account, the entered credit is
     * treated as a part, and only the remainder is recomputed on SUMMA_CRED2.
     */
    private class SummaCredCalculator implements Calculator<Object>
    {

        @Override
        public void calculate(Object c, Control v)
        {
            if (getCrsType() == 3)
            { // для расчетного кросс-курса вычисляем курс по суммам
                CalcRateReal3();
            }// при очистке суммы кредита пересчитываем ее по дебету
            else if (Controls.getValue(scrollController.SUMMA_CRED) == null)
                CalcCredByDeb(false);
            else if (Controls.getValue(scrollController.ACC_CRED2) != null)
                CalcCred2Only(true);
            else
                CalcDebByCred(true);

        }
    }

    /**
     * Choosing or clearing the second credit account changes how the credit is split, so the sums
     * are recomputed, or the rate is when the type is 3.
     */
    private class AccCred2Calculator implements Calculator<Object>
    {

        @Override
        public void calculate(Object c, Control v)
        {
            if (getCrsType() == 3)
            { // для расчетного кросс-курса вычисляем курс по суммам
                CalcRateReal3();
            } else
                CalcCredByDeb(true);
        }

    }

    /**
     * Maps system names of required fields to the required-state properties of the cash receiver
     * and customer controls, and falls back to IdoHelper for other names.
     */
    private class ConvIdoHelper
            extends IdoHelper
    {

        private final Map<String, IValidatableControl> map = new HashMap<>();

        private static final String CASH_CUS_PREFIX = "CASH_CUS_";
        private static final String CASH_REC_MFO8 = "CASH_REC_MFO8";
        private static final String CASH_REC_BNAME = "CASH_REC_BNAME";
        private static final String CASH_REC_ACC = "CASH_REC_ACC";
        private static final String CASH_REC_INN = "CASH_REC_INN";
        private static final String CASH_REC_KPP = "CASH_REC_KPP";
        private static final String CASH_REC_OKATO = "CASH_REC_OKATO";
        private static final String CASH_REC_NAME = "CASH_REC_NAME";

        public ConvIdoHelper()
        {
            super(EditConvController.this);
        }

        /**
         * CASH_REC_NAME is bound to the receiver's OWN control.
         */
        private void initMap()
        {
            map.put(CASH_REC_MFO8, scrollController.extRec.MFO);
            map.put(CASH_REC_BNAME, scrollController.extRec.BNAME);
            map.put(CASH_REC_ACC, scrollController.extRec.ACC);
            map.put(CASH_REC_INN, scrollController.extRec.INN);
            map.put(CASH_REC_KPP, scrollController.extRec.KPP);
            map.put(CASH_REC_OKATO, scrollController.oc.OKATO);
            map.put(CASH_REC_NAME, scrollController.extRec.OWN);
        }

        /**
         * Besides the base reset, empties the attribute and group lists.
         */
        @Override
        public void clear(Long top)
        {
            super.clear(top);
            scrollController.attrPane.clear();
            scrollController.cgPane.clear();

        }

        /**
         * Example: "CASH_CUS_DOC" looks up node "#DOC" under the customer attributes root; if no
         * node is found, a NullPointerException carrying the system name is thrown.
         */
        @Override
        public ObjectProperty<IValidatableControl.RequiredStateEnum> parseSysName(String sysName)
        {
            if (map.isEmpty())
                initMap();

            if (map.containsKey(sysName))
                return map.get(sysName).requiredStateProperty();
            else if (sysName.startsWith(CASH_CUS_PREFIX))
            {
                Node cn = scrollController.customerAttr.getRoot()
                        .lookup(String.format("#%s", sysName.substring(CASH_CUS_PREFIX.length())));
                Objects.requireNonNull(cn, sysName);
                return ((IValidatableControl) cn).requiredStateProperty();
            }

            return super.parseSysName(sysName);
        }

    }

    /**
     * Last runner in the onOK chain: closes with OK when the data object asks for it, otherwise
     * resets the form for the next document.
     */
    class CheckExitForm extends RelayRunner<EditConvController>
    {
        public void run()
        {
            if (getDataObject().isExitFormAfterRegister())
                closeNow(FormReturnEnum.RET_OK);
            else
                recalculate();
        }

        /**
         * Clearing docno lets the next document get a fresh auto number; totals and account info
         * are refreshed, and focus returns to TOP.
         */
        private void recalculate()
        {
            // форма остается открытой для ввода следующей операции:
            // сбрасываем номер документа и пересчитываем связанные данные
            docno = null;
            ido.clear((Long) TOP.getValue());
            batchSumController.recalculate();
            accInfoAccDeb.calculate();
            accInfoAccCred.calculate();
            TOP.requestFocus();
        }
    }

}
