/*
 * Drives a JavaFX form for entering, editing, checking or viewing a payment document, with the
 * stage taken from the data object handed in by the calling form. init() loads server options and
 * default dates, sets the title, wires the operation-type and sop lookups, validators and
 * calculators, then starts the nested controllers and account-info properties in a fixed order;
 * afterInit() sets the first focus. Pressing a register button picks a registration runner in
 * internalOK, and onOK commits control values into the FXEntity and queues a chain of RelayRunner
 * steps (checks, that runner, optional recipient saving, then CheckExitForm). The entity object,
 * options, the top property and the three account-info properties are shared by the inner classes,
 * which read and update them as controls change.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.action.ActionBiCompWrapper;
import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.fxattributes.IPTrnAttrView;
import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.forms_ac.CheckInValid;
import ru.dorrara.bicomp.pojo.PTop;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.JInvButtonLockHelper;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fx.form.valid.validators.RangeValidator;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionShowDpDoc;
import ru.dorrara.fxpdoc.action.ActionShowFile;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.action.ActionTamplLoad;
import ru.dorrara.fxpdoc.action.ActionTamplSave;
import ru.dorrara.fxpdoc.control.InternCorrespondent;
import ru.dorrara.fxpdoc.control.PAbstractCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.document.PShowFile;
import ru.dorrara.fxpdoc.document.PShowFileBase;
import ru.dorrara.fxpdoc.dp_doc.PShowDpDoc;
import ru.dorrara.fxpdoc.ido.CheckExpirationDateDocRelayRunner;
import ru.dorrara.fxpdoc.ido.CheckExtremistRelayRunner;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.ido.SaveRecipientRelayRunner;
import ru.dorrara.fxpdoc.lov.PDocLov;
import ru.dorrara.fxpdoc.lov.PXTop;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.validator.DateDocValidator;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.MaterialDesign;
import ru.dorrara.utils.U;

/**
 * JavaFX форма ввода/редактирования платежных документов
 */
public class EditPlatController extends JInvFXFormController<PPlatDataObject> {
    @FXML
    private JInvToolBar toolBar;

    @FXML
    protected JInvLongField TYPE;
    @FXML
    protected JInvLongField ITRNSOP;
    @FXML
    protected JInvLongField ITRNBATNUM;
    @FXML
    protected JInvLongField ITRNDOCNUM;
    @FXML
    protected JInvLongField ITRNPRIORITY;
    @FXML
    protected JInvLongField IACPTTERM;

    @FXML
    protected JInvCalendar DTRNCREATE;
    @FXML
    protected JInvCalendar DTRNDOC;
    @FXML
    protected JInvCalendar DTRNVAL;
    @FXML
    protected JInvCalendar DTRNSHADOW;

    @FXML
    protected JInvTextField TOP_NAME;
    @FXML
    protected JInvTextField SOP_NAME;
    @FXML
    protected JInvCheckBoxString CNALFLAG;

    @FXML
    private JInvLabel lblITRNDOCNUM;

    @FXML
    private JInvButton btOK;
    @FXML
    private JInvButton TO_FILE;
    @FXML
    private JInvButton TO_DP_DOC;

    @FXML
    private BatchSumController batchSumController;
    /**
     * Owns the debit, credit, our-correspondent, external-correspondent, tax and attribute panes
     * that most other methods here reach into.
     */
    @FXML
    protected EditPlatScrollController scrollController;
    @FXML
    protected AccInfoController accInfoController;
    @FXML
    protected LastDocController lastDocController;

    /**
     * Set once in createFXEntity; getEntityObject returns null before that, and every read or
     * write of document fields outside the FXEntity goes through this object.
     */
    private PPlatEntity entityObject;
    /**
     * Chosen in internalOK from the button that fired; onOK requires it to be non-null and queues
     * it after all checks and before recipient saving and form exit.
     */
    private RelayRunner<EditPlatController> register;
    /**
     * Filled from the server "init" call in initOptions; read later by initTopLov (default
     * priority), onOK (ok-accept and recipient-saving flags) and CheckExitForm (light or full
     * clear).
     */
    protected PPlatOptions options;
    /**
     * Calculator bound to TYPE; its flags (interbank, mo, claim, card reserve, acceptance term)
     * steer visibility, which correspondent is used and how the account panel is chosen.
     */
    protected final TopProperty top = new TopProperty(this);
    /**
     * Created in init only after the scroll and last-document controllers are initialised; used by
     * ChangeTopListener and CheckExitForm.
     */
    protected PlatIdoHelper ido;
    /**
     * Created with the controller; its account id is updated by AccInfoCurrentValue so the toolbar
     * account actions work on the account shown in the info panel.
     */
    private final AccountActionHelper aah = new AccountActionHelper();
    /**
     * Holds the decorator built over DTRNCREATE with the closed and current dates returned by the
     * server in initOptions.
     */
    private HighlightCloseDayDecorator decorDateReg;
    /**
     * Non-null only when the server option asks for it and the stage is INSERT; onOK skips it when
     * null.
     */
    private RelayRunner<EditPlatController> overwriteUserDocNum;
    /**
     * The three account-info properties are created in initAccInfo and recalculated by
     * CheckExitForm before the next document is entered.
     */
    private AccInfoProperty DebetAccInfoProperty;
    private AccInfoProperty CreditAccInfoProperty;
    private AccInfoProperty OurCorAccInfoProperty;
    /**
     * Next automatic document number fetched by DocNumReqValidator; CheckExitForm clears it so
     * each new document asks the server again.
     */
    protected Long docno;

    /**
     * Uses the data object's entity factory, passing the task context, when both the data object
     * and the factory are present; otherwise starts from an empty PPlatEntity. The raw object is
     * kept in entityObject while the wrapper goes to the base controller.
     */
    protected IFXEntity<PPlatEntity> createFXEntity() throws Exception {
        //создание объекта-сущности платежного документа
        if (getDataObject() != null && getDataObject().getOnCreateEntityObject() != null) {
            entityObject = getDataObject().getOnCreateEntityObject().create(getTaskContext());
        } else {
            //без фабрики - пустой платежный документ
            entityObject = new PPlatEntity();
        }
        //FXEntity - обертка над объектом сущности,
        //--через нее в дальнейшем происходит обмен значениями с экранными контролами
        FXEntity<PPlatEntity> ent = new FXEntity<>(entityObject);
        //слушатель сборщика мусора сущности
        ent.addListener(new PlatEntityGarbageCollector());
        return ent;
    }

    public PPlatEntity getEntityObject() {
        return entityObject;
    }

    /**
     * Fills only dates that are still null, so dates already set on the entity (for example by the
     * factory) are kept; DTRNVAL is never filled here. Keys DateReg, DateDoc and DateShd come from
     * the same "init" server answer read in initOptions.
     */
    private void initPlatDate(ParamMap pm) {
        //если дата регистрации не задана, то берем её с сервера
        if (getEntityObject().getDTRNCREATE() == null)
            getEntityObject().setDTRNCREATE(pm.getLocalDate("DateReg"));

        if (getEntityObject().getDTRNDOC() == null)
            getEntityObject().setDTRNDOC(pm.getLocalDate("DateDoc"));

        if (getEntityObject().getDTRNSHADOW() == null)
            getEntityObject().setDTRNSHADOW(pm.getLocalDate("DateShd"));
    }

    /**
     * Must run before initTop, since initTopLov reads options.getDefaultPriority(), and before
     * initDocNum, which needs the stage and dates set here.
     */
    private void initOptions() throws Exception {
        ParamMap pm = new ParamMap();
        pm.exec(this, "init");

        //заносим в опции все установки с сервера
        options = pm.getPojo(PPlatOptions.class);

        // Both conditions are needed: a multi-branch user on a data object that forbids the change
        // gets false, as does a data object that allows it for a single-branch user.
        options.setAllowChangeIdSmr(options.is_MultiBranchUser() && getDataObject().isAllowChangeIdSmr());

        decorDateReg = HighlightCloseDayDecorator.create(DTRNCREATE, pm.getLocalDate("ClosedDate"), pm.getLocalDate("CurrentDate"));

        // In SHOW stage the dates are left exactly as they came, so viewing a document never fills
        // missing dates from the server.
        if (getDataObject().getStage() != RegisterStageEnum.SHOW)
            initPlatDate(pm);

        if (options.is_OverwriteUserDocNum() && getDataObject().getStage() == RegisterStageEnum.INSERT)
            overwriteUserDocNum = new CheckOverwriteUserDocNum();
    }

    /**
     * With no explicit title, the bundle key is formatted from the stage, so for stage INSERT the
     * key is EDIT.TITLE_INSERT when the enum's string form is its constant name.
     */
    private void initPlatStage() {
        if (getDataObject().getTitle() == null) {
            setTitle(getBundleString(String.format("EDIT.TITLE_%s", getDataObject().getStage())));
        } else {
            setTitle(getDataObject().getTitle());
        }
    }

    /**
     * In VM_EDIT mode the OK text follows the stage the same way as the title, and the to-file and
     * to-dp-doc buttons are removed from their button bar when the data object has no runner for
     * them, so they appear only when a runner exists. In other modes the whole button bar holding
     * btOK is removed; the cast assumes the content pane is a VBox.
     */
    @Override
    protected void configStandartButtons() {
        super.configStandartButtons();

        if (getFormMode() == AbstractBaseController.FormModeEnum.VM_EDIT) {
            //-- настроить кнопки регистрации
            btOK.setText(getBundleString(String.format("EDIT.OK_%s", getDataObject().getStage())));

            if (getDataObject().getOnRegisterEntityObjectToFile() == null)
                ((ButtonBar) ParentUtil.getParent(TO_FILE, ButtonBar.class)).getButtons().remove(TO_FILE);
            if (getDataObject().getOnRegisterEntityObjectToDpDoc() == null)
                ((ButtonBar) ParentUtil.getParent(TO_DP_DOC, ButtonBar.class)).getButtons().remove(TO_DP_DOC);
        } else {
            ((VBox) getContentPane()).getChildren().remove(ParentUtil.getParent(btOK, ButtonBar.class));
        }
    }

    /**
     * Picks the registration runner from the button that fired before delegating to the base
     * class. For btOK the data object's runner wins; without one a RegisterPaymentDocument is
     * created once and cached as a property on btOK, so repeated presses reuse the same instance.
     */
    @Override
    @FXML
    protected void internalOK(ActionEvent event) {
        if (event.getSource() == btOK) {
            register = getDataObject().getOnRegisterEntityObject();
            if (register == null) {
                if (!btOK.hasProperty(PROPERTY_REGISTER_FUNCTION))
                    btOK.setProperty(PROPERTY_REGISTER_FUNCTION, new RegisterPaymentDocument());
                register = (RelayRunner<EditPlatController>) btOK.getProperty(PROPERTY_REGISTER_FUNCTION);
            }
        } else if (event.getSource() == TO_FILE) {
            register = getDataObject().getOnRegisterEntityObjectToFile();
        } else if (event.getSource() == TO_DP_DOC) {
            register = getDataObject().getOnRegisterEntityObjectToDpDoc();
        } else {
            // An unknown source is reported and the method returns without reaching
            // super.internalOK, leaving register unchanged.
            handleException(new IllegalArgumentException("event=" + event));
            return;
        }

        super.internalOK(event);
    }

    /**
     * Used only when the entity's TYPE is -7: a plain PTop lookup that shows CTOPNAME in TOP_NAME,
     * with TYPE read-only, no where predicate and no binding to the VO code.
     */
    private void initTopLovM7() {
        JInvEntityLov<PTop, Long> lov = new JInvEntityLov<>(PTop.class);
        lov.bindControl(TOP_NAME, item -> item.getCTOPNAME());
        TYPE.setReadOnly(true);
        TYPE.setLOV(lov);
    }

    /**
     * Builds the operation-type lookup filtered by the data object's predicate; TYPE is read-only
     * in EDIT stage, otherwise choosing a type also fills the VO code field.
     */
    private void initTopLov() {
        JInvEntityLov<PXTop, Long> lov = PDocLov.forTop(TOP_NAME);
        lov.setWherePredicat(getDataObject().getTopWherePredicat());
        if (getDataObject().getStage() == RegisterStageEnum.EDIT) {
            //--если режим редактирования, то вид операции - readonly
            TYPE.setReadOnly(true);
        } else {
            //--при выборе того же вида операции введенный шифр ВО сохраняется
            lov.bindControl(scrollController.CTRNVO, item -> {
                if (item == null)
                    return null;
                if (Objects.equals(getEntityObject().getTYPE(), item.getITOPNUM())) {
                    if (getEntityObject().getCTRNVO() != null)
                        return getEntityObject().getCTRNVO();
                }
                if (TopProperty.isMo(item.getITOPNUM()))
                    return null;
                return item.getCTOPVO();
            });
        }

        TYPE.setLOV(lov);
        // When no type is set, 4 is used if the lookup accepts it, and then the priority gets the
        // server default if still empty; otherwise the first entry of OWNED_DOC_TYPES that the
        // lookup accepts is taken in array order. If none is accepted TYPE stays null and initTop
        // raises an alert.
        if (getEntityObject().getTYPE() == null) {
            //--если вид операции не задан: по умолчанию 4 (с приоритетом по умолчанию),
            //--иначе первый доступный из OWNED_DOC_TYPES
            if (!lov.checkValue(4L, false)) {
                for (int top : PPlatDataObject.OWNED_DOC_TYPES) {
                    if (lov.checkValue((long) top, false)) {
                        getEntityObject().setTYPE((long) top);
                        break;
                    }
                }
            } else {
                getEntityObject().setTYPE(4L);
                if (getEntityObject().getITRNPRIORITY() == null)
                    getEntityObject().setITRNPRIORITY(options.getDefaultPriority());
            }
        }
    }

    /**
     * The -7 check tests for null first so the Long is not unboxed when empty. After the lookup is
     * chosen, a null TYPE means no operation type is available and the form cannot open.
     */
    private void initTop() throws Exception {
        //--контроль доступных видов операций
        if (getEntityObject().getTYPE() != null && getEntityObject().getTYPE() == -7L) {
            initTopLovM7();
        } else {
            initTopLov();
        }
        if (getEntityObject().getTYPE() == null)
            throw new AlertException(getBundleString("ERROR.EMPTY_TYPE_LIST"));

        //--контроль кода вида операции (само собой - обязательный)
        getValidMan().bindControls2Validator(val -> {
            if (val == null) {
                return new Validator.Result(null, getBundleString("ERROR.EMPTY_TYPE"));
            } else {
                return null;
            }
        }, TYPE);

        //--контроль учета особенностей кода вида операции
        getValidMan().bindControls2Calculator(top, TYPE);
        // ChangeTopListener reacts to the computed top value, not to TYPE directly, so visibility
        // follows whatever the calculator derives from the code.
        top.addListener(new ChangeTopListener());
        // Runs validation of TYPE once the form reaches AFTER_INIT, so the initial value is
        // checked even if the user never touches the field.
        lifeCycleStateProperty().addListener((ChangeListener<LifeCycleStateEnum>) (observable, oldState, newState) -> {
            if (newState == LifeCycleStateEnum.AFTER_INIT)
                getValidMan().validateControl(TYPE);
        });
    }

    private void initSop() {
        // The sop lookup is tied to the TYPE control and writes the chosen name into SOP_NAME.
        ITRNSOP.setLOV(PDocLov.forSop(TYPE, SOP_NAME));
    }

    /**
     * Only in INSERT stage does the document number get the custom requirement check that may
     * fetch an automatic number. The label is bound to the purpose label width minus one pixel, so
     * it tracks that width as it changes.
     */
    private void initDocNum() {
        if (getDataObject().getStage() == RegisterStageEnum.INSERT) {
            ITRNDOCNUM.setCustomReqValidator(new DocNumReqValidator());
        }
        lblITRNDOCNUM.prefWidthProperty().bind(scrollController.lblCTRNPURP.widthProperty().subtract(1));
    }

    private void initDateDoc() {
        // DTRNDOC is checked against DTRNCREATE by DateDocValidator each time the document date is
        // validated.
        getValidMan().bindControls2Validator(new DateDocValidator(DTRNDOC, DTRNCREATE), DTRNDOC);
    }

    /**
     * The acceptance term gets a range check with bounds 0 and 9, and a calculator that may derive
     * DTRNVAL from it.
     */
    private void initAcptTerm() {
        getValidMan().bindControls2Validator(new RangeValidator(0L, 9L), IACPTTERM);

        getValidMan().bindControls2Calculator(new AcptTermCalculator(), IACPTTERM);
    }

    /**
     * Toolbar items are added in display order: operation lists, account actions from aah,
     * template save and load, settings. Template loading is stopped with a message in CONTROL
     * stage.
     */
    private void initToolBar() {
        toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowOperlist.OpenOperList()));
        toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowOperlist.OpenOperListUser()));

        //--кнопки действий по счету
        toolBar.getItems().addAll(aah.createToolbarButtons());
        //--сохранение шаблона
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionTamplSave(param -> TamplHelper.preSave(this, param))));
        //--загрузка шаблона
        final ActionTamplLoad<PTampl> atl = new ActionTamplLoad<>(PTampl.class, param -> TamplHelper.load(this, param));
        atl.setActionPreCallback(param -> {
            if (getDataObject().getStage() == RegisterStageEnum.CONTROL)
                throw new StopExecuteActionBiCompException(getBundleString("MESSAGE.INACCESSIBLE_ON_CONTROL"));
        });
        toolBar.getItems().add(new JInvButtonBiCompAction(atl));
        //--настройки
        toolBar.getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.SETTINGS, event -> onSettings((ActionEvent) event)));

        // In EDIT stage a growing spacer pushes the lock button to the far end of the toolbar.
        if (getDataObject().getStage() == RegisterStageEnum.EDIT) {
            Region p = new Region();
            HBox.setHgrow(p, Priority.ALWAYS);
            toolBar.getItems().add(p);

            toolBar.getItems().add(JInvButtonLockHelper.createButton());
        }
    }

    /**
     * Each account-info property recalculates when its account or any of DTRNCREATE, DTRNDOC,
     * ITRNPRIORITY or CNALFLAG changes. One shared listener, also fed by focus-owner changes,
     * picks which property the info panel shows.
     */
    private void initAccInfo() {
        //--дебетовый счет
        DebetAccInfoProperty = new AccInfoProperty(this, new AccInfoParameters(scrollController.Debet), scrollController.Debet);
        getValidMan().bindControls2Calculator(DebetAccInfoProperty, scrollController.Debet.ACC, DTRNCREATE, DTRNDOC, ITRNPRIORITY, CNALFLAG);

        //--кредитовый счет
        CreditAccInfoProperty = new AccInfoProperty(this, new AccInfoParameters(scrollController.Credit), scrollController.Credit);
        getValidMan().bindControls2Calculator(CreditAccInfoProperty, scrollController.Credit.ACC, DTRNCREATE, DTRNDOC, ITRNPRIORITY, CNALFLAG);

        //--внутренний счет
        OurCorAccInfoProperty = new AccInfoProperty(this, new AccInfoParameters(scrollController.OurCor), scrollController.OurCor);
        getValidMan().bindControls2Calculator(OurCorAccInfoProperty, scrollController.OurCor.ACC, DTRNCREATE, DTRNDOC, ITRNPRIORITY, CNALFLAG);

        AccInfoCurrentValue listener = new AccInfoCurrentValue();
        DebetAccInfoProperty.addListener(listener);
        CreditAccInfoProperty.addListener(listener);
        OurCorAccInfoProperty.addListener(listener);

        listenToFocusOwner(listener);
    }

    /**
     * Steps run in dependency order: options and dates first, then type, sop, document date and
     * number, then the nested controllers, the helper, the toolbar (skipped in SHOW stage) and
     * finally the account-info properties. The name INT_R_I also prefixes the validity check id
     * used in onOK.
     */
    @Override
    protected void init() throws Exception {
        setName("INT_R_I");
        //--объект данных (пришел с предыдущей формы) обязателен -- это не entity!
        Objects.requireNonNull(getDataObject(), "DataObject is null");

        initOptions();
        initPlatStage();

        initTop();
        initSop();
        initDateDoc();
        initDocNum(); //этот метод непосредственно после задания TYPE и DTRNDOC

        initAcptTerm();

        batchSumController.init(DTRNCREATE, ITRNBATNUM);

        scrollController.init(this);

        lastDocController.init(this);

        ido = new PlatIdoHelper(this);

        if (getDataObject().getStage() != RegisterStageEnum.SHOW)
            initToolBar();

        initAccInfo();
    }

    /**
     * Disables dynamic filtering of the priority lookup, refreshes the last-document list and
     * queues focus with Platform.runLater so it is requested after the current UI pass. Focus goes
     * to the sop field when TYPE is read-only (EDIT stage or type -7), otherwise to TYPE.
     */
    @Override
    protected void afterInit() {
        //--отключить динамическую фильтрацию лова приоритета
        ITRNPRIORITY.getLOV().setSkipFilterString(true);
        lastDocController.refresh();

        if (TYPE.isReadOnly()) {
            Platform.runLater(ITRNSOP::requestFocus);
        } else {
            Platform.runLater(TYPE::requestFocus);
        }
    }

    /**
     * Returns false; closing the form, when wanted, is done by CheckExitForm at the end of the
     * queued chain.
     */
    @Override
    protected boolean onOK() {
        //--сначала (обязательно!!!) значения контролов сохраняются в IFXEntity -
        //--в дальнейшем обмен значениями будет идти именно по этому контейнеру!!!!
        getFXEntity().commit();

        // Steps are added in the order they should run. In INSERT the chain holds every check;
        // EDIT drops the number overwrite and duplicate checks; CONTROL and SHOW get only the two
        // extremist checks, registration and the exit step.
        List<RelayRunner<EditPlatController>> rr = new ArrayList<>();

        //--при регистрации и редактировании проверка ЦВО
        if (getDataObject().getStage() == RegisterStageEnum.INSERT || getDataObject().getStage() == RegisterStageEnum.EDIT)
            rr.add(new CheckCurVo());

        //--при регистрации и редактировании проверка ок-accept
        if (getDataObject().getStage() == RegisterStageEnum.INSERT || getDataObject().getStage() == RegisterStageEnum.EDIT)
            rr.add(new CheckOkAccept(options.is_ShowOkAccept()));

        //--переопределить номер документа
        if (getDataObject().getStage() == RegisterStageEnum.INSERT && overwriteUserDocNum != null)
            rr.add(overwriteUserDocNum);

        //--при регистрации проверка на существование документа с заданными параметрами
        if (getDataObject().getStage() == RegisterStageEnum.INSERT)
            rr.add(new CheckDublDoc());

        //--проверки на валидность контролов
        if (getDataObject().getStage() == RegisterStageEnum.INSERT || getDataObject().getStage() == RegisterStageEnum.EDIT)
            rr.add(new CheckInValid("INT_R_I.Check", createControlsMap()));

        //--проверка на экстремистскую деятельность контрагента
        rr.add(new CheckExtremistRelayRunner(this::getCorrName));

        //--проверка на экстремистскую деятельность платежа
        rr.add(new CheckExtremistRelayRunner(() -> getEntityObject().getCTRNPURP()));

        //--собственно регистрация
        rr.add(Objects.requireNonNull(register, "register is null"));

        //--сохранение профиля получателя
        if ((getDataObject().getStage() == RegisterStageEnum.INSERT || getDataObject().getStage() == RegisterStageEnum.EDIT) && !top.isInterBank() && options.is_SaveRecipientAsk() && scrollController.ExtCor.filnumProperty().get() == null)
            rr.add(new SaveRecipientRelayRunner(() -> getEntityObject().getExtCor()));

        // Always last, so it runs after registration and the optional recipient save.
        rr.add(new CheckExitForm());

        RelayRunner.start(this, rr);
        return false;
    }

    /**
     * Builds the expiration check parameter from the client's account and currency with the
     * document date as the check date; returns null when the entity has no client.
     */
    private CheckExpirationDateDocRelayRunner.Param getClientParam() {
        final PInternCorrespondent client = getEntityObject().getClient();
        if (client == null)
            return null;

        final CheckExpirationDateDocRelayRunner.Param param = new CheckExpirationDateDocRelayRunner.Param();
        param.setAcc(client.getAcc());
        param.setCur(client.getCur());
        param.setDateCheck(getEntityObject().getDTRNDOC());
        return param;
    }

    /**
     * Interbank documents use the credit correspondent, others the external one; returns that
     * correspondent's owner name, or null when the correspondent is missing.
     */
    private String getCorrName() {
        final PAbstractCorrespondent corr;
        if (top.isInterBank()) {
            corr = getEntityObject().getCredit();
        } else {
            corr = getEntityObject().getExtCor();
        }

        return corr == null ? null : corr.getOwn();
    }

    /**
     * Maps validity-check names to what CheckInValid reads: controls, observable properties of
     * panes and the entity, fixed values, and suppliers. Adding a field to the check means adding
     * its key here.
     */
    private Map<String, Object> createControlsMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("EDIT.dTrnCreate", DTRNCREATE);
        map.put("EDIT.dTrnDoc", DTRNDOC);
        map.put("EDIT.dTrnVal", DTRNVAL);
        map.put("EDIT.dTrnShadow", DTRNSHADOW);
        map.put("EDIT.iTrnPriority", ITRNPRIORITY);
        map.put("EDIT.cNalFlag", CNALFLAG);
        map.put("EDIT.cTrnCorAccO", scrollController.CorAcc.ACC);

        //--дебетовый счет
        map.put("EDIT.cTrnAccD", scrollController.Debet.ACC);
        map.put("EDIT.cTrnAccD_Cur", scrollController.Debet.curProperty());
        map.put("EDIT.cTrnAccD_Inno", scrollController.Debet.INN);
        map.put("EDIT.cTrnAccD_Kpp", scrollController.Debet.KPP);
        map.put("EDIT.cTrnAccD_Name", scrollController.Debet.OWN);

        //--кредитовый счет
        map.put("EDIT.cTrnAccC", scrollController.Credit.ACC);
        map.put("EDIT.cTrnAccC_Cur", scrollController.Credit.curProperty());
        map.put("EDIT.cTrnAccC_Inno", scrollController.Credit.INN);
        map.put("EDIT.cTrnAccC_Kpp", scrollController.Credit.KPP);
        map.put("EDIT.cTrnAccC_Name", scrollController.Credit.OWN);

        //--цво
        map.put("EDIT.cTrnVo", scrollController.CTRNVO);
        //--назначение платежа
        map.put("EDIT.cTrnPurp", scrollController.CTRNPURP);

        map.put("EDIT.Type", TYPE);
        map.put("EDIT.iTrnSop", ITRNSOP);
        map.put("EDIT.iTrnBatNum", ITRNBATNUM);
        map.put("EDIT.iTrnDocNum", ITRNDOCNUM);

        //--сумма
        map.put("EDIT.mTrnSum", scrollController.MTRNSUM);
        map.put("EDIT.mTrnSum_Cur", scrollController.MTRNSUM_CUR);
        map.put("EDIT.mTrnSum_Rate", scrollController.MTRNSUM_RATE);

        //--приложения
        map.put("EDIT.iTrnAnnexDoc", getFXEntity().getProperty("ITRNANNEXDOC"));
        map.put("EDIT.mTrnAnnexLeaf", getFXEntity().getProperty("ITRNANNEXLEAF"));

        //--наш банк
        map.put("EDIT.Account", scrollController.OurCor.ACC);
        map.put("EDIT.Account_Cur", scrollController.OurCor.curProperty());
        map.put("EDIT.Account_Inno", scrollController.OurCor.INN);
        map.put("EDIT.Account_Kpp", scrollController.OurCor.KPP);
        map.put("EDIT.Account_Name", scrollController.OurCor.OWN);

        //--получатель
        map.put("EDIT.iTrnSBCodeA", scrollController.ExtCor.SBCODE);
        map.put("EDIT.cTrnMfoA", scrollController.ExtCor.MFO);
        map.put("EDIT.cTrnCorAccA", scrollController.ExtCor.CORACC);
        map.put("EDIT.cTrnBNameA", scrollController.ExtCor.BNAME);
        map.put("EDIT.Town", scrollController.ExtCor.TOWN);
        map.put("EDIT.DELIVERY_WAY", scrollController.ExtCor.DWAY);
        map.put("EDIT.cTrnAccA", scrollController.ExtCor.ACC);

        map.put("EDIT.cTrnAccA_Save", scrollController.TrnAccA_Save);
        map.put("EDIT.cTrnInnA", scrollController.ExtCor.INN);
        map.put("EDIT.cTrnKppA", scrollController.ExtCor.KPP);
        map.put("EDIT.cTrnOwnA", scrollController.ExtCor.OWN);

        //--история карточки
        map.put("EDIT.iWriteOff", scrollController.CardHistor.IWRITEOFF);
        map.put("EDIT.cVo", scrollController.CardHistor.CSHIFRVO);
        map.put("EDIT.iDocNum", scrollController.CardHistor.IDOCNUM);
        map.put("EDIT.mSumm", scrollController.CardHistor.MSUMM);
        map.put("EDIT.dDoc", scrollController.CardHistor.DDOC);
        map.put("EDIT.cContent", scrollController.CardHistor.CCONTENT);

        //--налоги
        map.put("EDIT.CCREATSTATUS", scrollController.DeptInfo.CCREATSTATUS);
        map.put("EDIT.CBUDCODE", scrollController.DeptInfo.CBUDCODE);
        map.put("EDIT.COKATOCODE", scrollController.DeptInfo.COKATOCODE);
        map.put("EDIT.CNALPURP", scrollController.DeptInfo.CNALPURP);
        map.put("EDIT.CNALPERIOD", scrollController.DeptInfo.CNALPERIOD);
        map.put("EDIT.CNALDOCNUM", scrollController.DeptInfo.CNALDOCNUM);
        map.put("EDIT.CNALDOCDATE", scrollController.DeptInfo.CNALDOCDATE);
        map.put("EDIT.CNALTYPE", scrollController.DeptInfo.CNALTYPE);
        map.put("EDIT.CDOCINDEX", scrollController.DeptInfo.CDOCINDEX);

        //--параметры
        map.put("PARAMETER.Stage", getDataObject().getStage().getDatabaseValue());
        // The cast gives the lambdas a functional target type inside a Map of Object; the
        // transaction ids are read from the registration options only when the supplier is called.
        map.put("PARAMETER.I_TrnNum", (Supplier<Object>) () -> getCurrentTrnId(ITrnId::getNum));
        map.put("PARAMETER.I_TrnANum", (Supplier<Object>) () -> getCurrentTrnId(ITrnId::getANum));

        //--блок атрибутов
        map.put("BLK_TRN_ATTR.ID_Attr", scrollController.attrPane.getCurrentItem(IPTrnAttrView::getID_ATTR));
        map.put("BLK_TRN_ATTR.cName", scrollController.attrPane.getCurrentItem(IPTrnAttrView::getCNAME));
        map.put("BLK_TRN_ATTR.cValue", scrollController.attrPane.getCurrentItem(IPTrnAttrView::getCVALUE));

        //--блок GTR
        map.put("GTR.iGtrCat", scrollController.cgPane.getCurrentItem(Pcg::getIOBGCAT));
        map.put("GTR.iGtrNum", scrollController.cgPane.getCurrentItem(Pcg::getIOBGNUM));
        map.put("GTR.cObcName", scrollController.cgPane.getCurrentItem(Pcg::getCOBCNAME));
        map.put("GTR.cObgName", scrollController.cgPane.getCurrentItem(Pcg::getCOBGNAME));

        return map;
    }

    private void onSettings(ActionEvent ev) {
        // Opens the options dialog modally in edit mode, passing the options object this form
        // reads later as its data object.
        new FXFormLauncher(this, EditPlatOptionsController.class).dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT).dataObject(options).doModal();
    }

    /**
     * Only when the stage is INSERT and the form stays open after each registration are the four
     * dates of the last committed document sent to the server procedure POST-FORM; every other
     * case returns at once.
     */
    protected void closeResources() throws Exception {
        //--при вводе без выхода из формы передаем даты последнего документа на сервер
        if (getDataObject().isExitFormAfterRegister() || getDataObject().getStage() != RegisterStageEnum.INSERT)
            return;

        ParamMap pm = new ParamMap();
        pm.add("DTRNCREATE", getFXEntity().getValue("DTRNCREATE"));
        pm.add("DTRNDOC", getFXEntity().getValue("DTRNDOC"));
        pm.add("DTRNVAL", getFXEntity().getValue("DTRNVAL"));
        pm.add("DTRNSHADOW", getFXEntity().getValue("DTRNSHADOW"));

        pm.exec(this, "POST-FORM");
    }

    @SuppressWarnings("unchecked")
    public Consumer<PRegisterResult> getRegisterCallback() {
        // Unchecked cast of whatever init parameter was registered under
        // PROPERTY_CALLBACK_REGISTER.
        return (Consumer<PRegisterResult>) getInitParameter(PROPERTY_CALLBACK_REGISTER);
    }

    /**
     * Returns null when the data object has no registration options or they carry no id; otherwise
     * applies the accessor, e.g. ITrnId::getNum for the transaction number.
     */
    private Number getCurrentTrnId(Function<ITrnId, Number> fnc) {
        PRegOptions ro = getDataObject().getRegOptions();
        if (ro != null) {
            ITrnId id = ro.getId();
            if (id != null)
                return fnc.apply(id);
        }
        return null;
    }

    /**
     * Final chain step: closes the form with RET_OK when the data object asks to exit after
     * registering, otherwise resets the form for the next document.
     */
    private class CheckExitForm extends RelayRunner<EditPlatController> {
        public void run() {
            if (getDataObject().isExitFormAfterRegister()) {
                closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
            } else {
                recalculate();
            }
        }

        /**
         * Clearing docno makes DocNumReqValidator fetch a fresh automatic number for the next
         * document. The helper clears either lightly or fully keeping the current type, then batch
         * sums, the three account-info properties and the last-document list are refreshed and
         * focus returns to TYPE.
         */
        private void recalculate() {
            // подготовка формы к вводу следующего документа
            docno = null;

            if (options.is_ClearItemLight())
                ido.clearLight();
            else
                ido.clear(TYPE.getValue());

            batchSumController.recalculate();
            DebetAccInfoProperty.calculate();
            CreditAccInfoProperty.calculate();
            OurCorAccInfoProperty.calculate();
            lastDocController.refresh();

            Platform.runLater(TYPE::requestFocus);
        }
    }

    /**
     * Supplies values to an AccInfoProperty by parameter name. Dates, priority and tax flag are
     * read from the controls, not the entity, so not-yet-committed edits are used.
     */
    private class AccInfoParameters implements ParametersByName {
        private final InternCorrespondent corr;

        public AccInfoParameters(InternCorrespondent corr) {
            this.corr = corr;
        }

        @Override
        public Object getParameter(String parameterName) {
            // Parameters.valueOf throws IllegalArgumentException for an unknown name before the
            // default branch is reached; the default only covers enum constants not handled here.
            switch (AccInfoProperty.Parameters.valueOf(parameterName)) {
                case AccNum:
                    return U.callIfNotNull(corr.getAccountId(), AccountId::getAcc);
                case AccCur:
                    return U.callIfNotNull(corr.getAccountId(), AccountId::getCur);
                case DateReg:
                    return Controls.getValue(DTRNCREATE);
                case DateDoc:
                    return Controls.getValue(DTRNDOC);
                case Priority:
                    return Controls.getValue(ITRNPRIORITY);
                case NalFlag:
                    return Controls.getValue(CNALFLAG);
                default:
                    throw new IllegalArgumentException(parameterName);
            }
        }
    }

    /**
     * Runs on every change of the top value and adjusts the form to the new operation type.
     */
    private class ChangeTopListener implements ChangeListener<Long> {
        @Override
        public void changed(ObservableValue<? extends Long> observable, Long oldValue, Long newValue) {
            // The cast holds because this private listener is added only to top in initTop.
            changed((TopProperty) observable);
        }

        private void changed(TopProperty top) {
            // DTRNVAL is hidden for card reserve, priority for mo, the tax flag for either, and
            // the acceptance term is shown only for term-bearing types.
            DTRNVAL.setVisible(!top.isCardReserv());
            ITRNPRIORITY.setVisible(!top.isMo());
            CNALFLAG.setVisible(!top.isMo() && !top.isCardReserv());
            IACPTTERM.setVisible(top.isAcptTerm());

            //подпись DTRNVAL зависит от вида операции
            if (top.isClaim())
                DTRNVAL.getLabel().setText(getBundleString("DTRNVAL_02"));
            else if (top.isMo())
                DTRNVAL.getLabel().setText(getBundleString("DTRNVAL"));
            else DTRNVAL.getLabel().setText(getBundleString("DTRNVAL_01"));

            // Required fields are reset for the new type, passing true in CONTROL stage.
            ido.setRequiredProperty(top.get(), getDataObject().getStage() == RegisterStageEnum.CONTROL);
        }
    }

    /**
     * Custom requirement check for the document number in INSERT stage. Our correspondent is Debet
     * for interbank documents and OurCor otherwise; when the server allows automatic numbering for
     * type, sop and that correspondent, the next number for DTRNCREATE is fetched into docno.
     */
    private class DocNumReqValidator implements Function<Control, Boolean> {
        @Override
        public Boolean apply(Control c) {
            PInternCorrespondent our = (PInternCorrespondent) Controls.getValue(top.isInterBank() ? scrollController.Debet : scrollController.OurCor);

            try {
                if (CheckOverwriteUserDocNum.allowAutoNumDoc(getTaskContext(), TYPE.getValue(), ITRNSOP.getValue(), our)) {
                    docno = PDocUtl.getNextAutoNum(getTaskContext(), TYPE.getValue(), ITRNSOP.getValue(), DTRNCREATE.getValue());
                }
            } catch (Exception ex) {
                handleException(ex);
            }

            // Zero counts as no number: a fetched 0 is not written and the check returns false.
            // Because docno is a field, a number fetched earlier is still written on later calls
            // until CheckExitForm clears it.
            if (docno != null && docno != 0L)
                Controls.setValue(ITRNDOCNUM, docno);

            return docno != null && docno != 0L;
        }
    }

    /**
     * Gives the base account-action helper the account currently shown in the info panel; the
     * account getters abort the action through StopExecuteActionBiCompException when no account or
     * part is set.
     */
    private class AccountActionHelper extends AbstractAccountActionHelper {
        private AccountId acc;

        @Override
        public String getAcc() {
            if (acc == null || acc.getAcc() == null)
                throw new StopExecuteActionBiCompException();

            return acc.getAcc();
        }

        @Override
        public String getCur() {
            if (acc == null || acc.getCur() == null)
                throw new StopExecuteActionBiCompException();

            return acc.getCur();
        }

        public void setAccountId(AccountId val) {
            this.acc = val;
        }

        @Override
        public LocalDate getDate() {
            // Account actions use the registration date straight from the control.
            return (LocalDate) Controls.getValue(DTRNCREATE);
        }

        /**
         * Prepares the card file view in CARD1 state for the shown account, stopping the action
         * when none is set.
         */
        private void preActionShowFile1(PShowFile param) {
            if (acc == null || acc.getAcc() == null)
                throw new StopExecuteActionBiCompException();

            param.setState(PShowFileBase.StateEnum.CARD1);
            param.setAccountId(acc);
        }

        /**
         * Same as the first card view but in CARD2 state.
         */
        private void preActionShowFile2(PShowFile param) {
            if (acc == null || acc.getAcc() == null)
                throw new StopExecuteActionBiCompException();

            param.setState(PShowFileBase.StateEnum.CARD2);
            param.setAccountId(acc);
        }

        /**
         * Passes the shown account to the dp document view, stopping the action when none is set.
         */
        private void preActionShowDpDoc(PShowDpDoc param) {
            if (acc == null || acc.getAcc() == null)
                throw new StopExecuteActionBiCompException();

            param.setAccountId(acc);
        }

        /**
         * Extends the base buttons by three: Arrays.copyOf pads with nulls and the last three
         * slots are filled, so a base array of 4 becomes 7 with new buttons at 4, 5 and 6. Hotkeys
         * are Alt+1, Alt+2 and Alt+3; the dp button gets no icon.
         */
        @Override
        public JInvButtonBiCompAction<?>[] createToolbarButtons() {
            JInvButtonBiCompAction<?>[] btns_n, btns_s;
            btns_s = super.createToolbarButtons();
            btns_n = Arrays.copyOf(btns_s, btns_s.length + 3);

            ActionBiCompWrapper file1 = new ActionBiCompWrapper(new ActionShowFile(this::preActionShowFile1), this::onHandleAction);
            file1.setIcon(IconDescriptorBuilder.of(MaterialDesign.mdi_numeric_1_circle_outline));
            file1.setToolTip(getBundleString("TOOLTIP.FILE1"));
            file1.setHotKey(KeyCode.DIGIT1, KeyCombination.ALT_DOWN);

            ActionBiCompWrapper file2 = new ActionBiCompWrapper(new ActionShowFile(this::preActionShowFile2), this::onHandleAction);
            file2.setIcon(IconDescriptorBuilder.of(MaterialDesign.mdi_numeric_2_circle_outline));
            file2.setToolTip(getBundleString("TOOLTIP.FILE2"));
            file2.setHotKey(KeyCode.DIGIT2, KeyCombination.ALT_DOWN);

            ActionBiCompWrapper dp = new ActionBiCompWrapper(new ActionShowDpDoc(this::preActionShowDpDoc), this::onHandleAction);
            dp.setToolTip(getBundleString("TOOLTIP.DP_DOC"));
            dp.setHotKey(KeyCode.DIGIT3, KeyCombination.ALT_DOWN);

            btns_n[btns_s.length] = new JInvButtonBiCompAction(file1);
            btns_n[btns_s.length + 1] = new JInvButtonBiCompAction(file2);
            btns_n[btns_s.length + 2] = new JInvButtonBiCompAction(dp);

            return btns_n;
        }
    }

    /**
     * Fires when any account-info property changes or the focus owner changes. Interbank documents
     * show the credit account while a text field inside the credit pane has focus, otherwise the
     * debit account; other documents always show our correspondent's account.
     */
    private class AccInfoCurrentValue implements ChangeListener<Object> {
        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
            final AccInfoProperty p;
            if (top.isInterBank()) {
                if (Controls.getNodeList(scrollController.Credit.getRoot(), n -> n.isFocused() && n instanceof TextField).isEmpty())
                    p = DebetAccInfoProperty;
                else p = CreditAccInfoProperty;
            } else {
                p = OurCorAccInfoProperty;
            }
            accInfoController.setValue(p.get());
            InternCorrespondent ic = (InternCorrespondent) p.getBean();
            accInfoController.setTitle(ic.getTitle());
            // Keeps the toolbar account actions pointed at the account now displayed.
            aah.setAccountId(ic.getAccountId());
        }
    }

    /**
     * Derives DTRNVAL from the acceptance term in days. It does nothing without a term or when
     * DTRNVAL already has a value, and fills the date only while DTRNVAL has focus; server errors
     * are reported, not rethrown.
     */
    private class AcptTermCalculator implements Calculator<Number> {
        @Override
        public void calculate(Number value, Control control) {
            if (value == null || Controls.getValue(DTRNVAL) != null)
                return;

            if (DTRNVAL.isFocused()) {
                try {
                    Controls.setValue(DTRNVAL, calcMaturity(value));
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        }

        /**
         * Sends the registration date and the term to the server procedure
         * CARD.Calc_MaturityByTerm and reads Maturity; a null answer raises an alert instead of
         * clearing the date.
         */
        private LocalDate calcMaturity(Number days) throws Exception {
            ParamMap pm = new ParamMap();

            pm.add("Register", Controls.getValue(DTRNCREATE));
            pm.add("AcptTerm", days);

            pm.exec(EditPlatController.this, "CARD.Calc_MaturityByTerm");
            LocalDate dm = pm.getLocalDate("Maturity");
            if (dm == null)
                throw new AlertException(getBundleString("ERROR.EMPTY_CALISO"));

            return dm;
        }

        public boolean runOnStartForm() {
            return false;
        }
    }
    //!!!-------------------- PROPERTY -----------------------------------------

    public static final String PROPERTY_CALLBACK_REGISTER = String.format("%s#CALLBACK_REGISTER", EditPlatController.class.getName());
    /**
     * Property key built from the class name plus #REGISTER_FUNCTION; internalOK uses it to cache
     * the default registration runner on btOK.
     */
    public static final String PROPERTY_REGISTER_FUNCTION = String.format("%s#REGISTER_FUNCTION", EditPlatController.class.getName());
}
