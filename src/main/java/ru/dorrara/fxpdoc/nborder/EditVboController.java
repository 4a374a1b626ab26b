/*
 * Drives the form for entering and editing an off-balance order. It builds the entity, wires
 * lookups, validators and calculators to the controls, and registers the result. init prepares the
 * controls in a fixed order, and afterInit validates the loaded values and runs the calculators.
 * From then on, the operation-type calculator rebuilds the layout each time IVBOTYPE changes. The
 * inner classes share the controller's fields, notably options, ido, focusTrAccControl and docno.
 * onOK commits the controls into the entity and starts a chain of relay runners that checks and
 * registers the order, then closes the form or clears it for the next order.
 */
package ru.dorrara.fxpdoc.nborder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.control.fxattributes.FXAttributePane;
import ru.dorrara.bicomp.control.fxcglistpane.FXCGListPane;
import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.forms_ac.CheckInValid;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.GridPaneUtil;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.JInvButtonLockHelper;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IValidatableControl;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.action.ActionTamplLoad;
import ru.dorrara.fxpdoc.action.ActionTamplSave;
import ru.dorrara.fxpdoc.action.PTamplSave;
import ru.dorrara.fxpdoc.calculator.AccInfoProperty;
import ru.dorrara.fxpdoc.control.AccInfoController;
import ru.dorrara.fxpdoc.control.BatchSumController;
import ru.dorrara.fxpdoc.control.CustomerAttr;
import ru.dorrara.fxpdoc.control.NoBalanceValue;
import ru.dorrara.fxpdoc.control.PCustomerAttr;
import ru.dorrara.fxpdoc.control.PNoBalanceValue;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.get_acc_lov.PAbstractXAcc;
import ru.dorrara.fxpdoc.ido.IdoHelper;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.lov.PCustomerAttrLov;
import ru.dorrara.fxpdoc.lov.PDocLov;
import ru.dorrara.fxpdoc.lov.PXTop;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.validator.AbstractInternAccountValidator;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

/**
 * Контроллер формы ввода (редактирования) внебалансового ордера (NBORDER)
 *
 */
public class EditVboController extends JInvFXFormController<PVboDataObject> {

    /**
     * The key is built from the fully qualified class name plus a suffix, giving
     * "ru.dorrara.fxpdoc.nborder.EditVboController#CALLBACK_REGISTER".
     */
    public static final String PROPERTY_CALLBACK_REGISTER = String.format("%s#CALLBACK_REGISTER", EditVboController.class.getName());

    //Элемент управления формы, доступный наследникам
    @FXML
    protected JInvLongField IVBODOCNUM;

    //элементы управления, которые нужны в коде
    @FXML
    private JInvLongField IVBOTYPE;
    @FXML
    private JInvLongField SUBTYPE;
    @FXML
    private JInvLongField IVBOBATNUM;
    @FXML
    private JInvTextField CVBOACC_NAME;
    @FXML
    private JInvTextField CVBOACC_TR_NAME;
    @FXML
    private JInvTextField CVBOBASE;

    @FXML
    private JInvTextField IVBOTYPE_NAME;

    @FXML
    private JInvTextField SUBTYPE_NAME;
    @FXML
    private JInvTextField CVBOVO;
    @FXML
    private JInvTextField CVBOFROM;
    @FXML
    private FXAttributePane attrPane;
    @FXML
    private FXCGListPane cgPane;
    @FXML
    private JInvTextFieldAccountNum CVBOACC;
    @FXML
    private JInvTextFieldAccountNum CVBOACC_TR;
    @FXML
    private JInvCalendar DVBODATE;
    @FXML
    private JInvCalendar DVBOSHADOW;
    @FXML
    private BatchSumController batchSumController;
    @FXML
    private AccInfoController accInfoController;
    @FXML
    private VBox pack;
    @FXML
    private JInvMoneyField MVBOSUM;
    @FXML
    private JInvToolBar toolBar;

    /**
     * True while either the correspondent account field or its name field has focus.
     * AccountActionHelper binds to it in its field initializer, so init must set it before
     * initToolBar creates that helper.
     */
    private ObservableBooleanValue focusTrAccControl;
    private CustomerAttr customerAttr;
    private NoBalanceValue vboValue;
    /**
     * Created at the start of init, because the type-change calculator calls setRequiredProperty
     * on it and CheckExitForm calls clear on it.
     */
    private IdoHelper ido;
    /**
     * The instance that createFXEntity wraps; getEntityObject returns this same object, so the
     * init steps read and set defaults on the entity the form is built over.
     */
    private PVboEntity entityObject;
    private PVboOptions options;
    /**
     * One info property per account field, recalculated when that account or DVBODATE changes; the
     * info panel shows one of the two depending on focus.
     */
    private AccInfoProperty accInfoVboAcc;
    private AccInfoProperty accInfoVboAccTr;
    //вычисляемое свойство - тип проводки, полученный из типа операции IVBOTYPE
    private ObservableValue<Long> trnType;
    /**
     * Set only when the overwrite-user-number option is on and the stage is INSERT. It is
     * otherwise null, and onOK adds it to the runner chain only when it is non-null.
     */
    private RelayRunner<EditVboController> overwriteUserDocNum;
    /**
     * The last number fetched by DocNumReqValidator; CheckExitForm resets it to null after each
     * registration so the next order gets a fresh number.
     */
    protected Long docno;


    /**
     * Создание объекта сущности, по которой строится форма
     *
     * @return FXEntity над созданной сущностью
     * @throws Exception
     */
    protected IFXEntity<PVboEntity> createFXEntity() throws Exception {

        // A creation callback supplied by the data object takes precedence; without a data object
        // or a callback, an empty entity is created.
        if(getDataObject()!=null && getDataObject().getOnCreateEntityObject()!=null)
            this.entityObject = getDataObject().getOnCreateEntityObject().create(getTaskContext());
        else
            this.entityObject = new PVboEntity();

        // The entity is stored before wrapping so that getEntityObject and the FXEntity refer to
        // the same object.
        return new FXEntity<>(this.entityObject);
    }

    /**
     * Вернуть текущий объект сущности
     * @return PVboEntity
     */
    protected PVboEntity getEntityObject() {
        // Returns null until createFXEntity has run.
        return this.entityObject;
    }

    /**
     * Инициализация состояния формы в зависимости от стадии
     */
    private void initVboStage() {

        // Заголовок формы из бандла
        setTitle(getBundleString(String.format("EDIT.TITLE_%s", getDataObject().getStage())));
        // В режиме редактирования подписываем кнопку сохранения, иначе убираем панель с кнопками
        if (getFormMode() == FormModeEnum.VM_EDIT) {
            ((JInvButton) lookupNode("#btOK")).setText(getBundleString(String.format("EDIT.OK_%s", getDataObject().getStage())));
        } else {
            ((VBox) getContentPane()).getChildren().remove(ParentUtil.getParent(lookupNode("#btOK"), ButtonBar.class));
        }
    }

    /**
     * Инициализация поля даты РДО
     */
    private void initVboDate() {
        // The decorator gets both the closed date and the current operating date from the loaded
        // options, so options must be loaded before this runs.
        HighlightCloseDayDecorator.create(this.DVBODATE, options.getClosedDate(), options.getCurrentDate());

        // Устанавливаем дату текущим операционным днем, только если поле еще не заполнено (что бы не стереть присвоенное значение)
        if (getEntityObject().getDVBODATE() == null) {
            // An existing date, for example one filled by the creation callback, is kept; only an
            // empty field defaults to the current operating day.
            getEntityObject().setDVBODATE(options.getCurrentDate());
        }
    }

    /**
     * Инициализация поля Тип операции (IVBOTYPE)
     *
     * @throws Exception
     */
    private void initVboType() throws Exception {
        // Создадим LOV для поля IVBOTYPE
        JInvEntityLov<PXTop, Long> lov = PDocLov.forTop(this.IVBOTYPE_NAME);

        // Добавим предикат по выбору только допустимых для формы типов операций
        lov.setWherePredicat(String.format("iTopNum IN (%s)",
                IntStream.of(PVboDataObject.OWNED_DOC_TYPES).mapToObj(Integer::toString).collect(Collectors.joining(","))));

        // In EDIT the operation type is fixed, so the LOV is not linked to CVBOVO and picking a
        // type cannot overwrite it.
        if(getDataObject().getStage() == RegisterStageEnum.EDIT){
            this.IVBOTYPE.setReadOnly(true);
        }
        else {
            //Добавим связь с полем CVBOVO
            lov.bindControl(CVBOVO, PXTop::getCTOPVO);
        }

        // The LOV is attached after its predicate is set, so lookups and checkValue calls see only
        // the allowed types.
        IVBOTYPE.setLOV(lov);

        //Устанавливаем первое доступное значение в поле
        if (getEntityObject().getIVBOTYPE() == null) {
            // Walks OWNED_DOC_TYPES in declared order and keeps the first type the LOV accepts. If
            // the first is not accepted but the second is, the second becomes the default.
            for (int top : PVboDataObject.OWNED_DOC_TYPES) {
                if (lov.checkValue((long) top, false)) {
                    getEntityObject().setIVBOTYPE((long) top);
                    break;
                }
            }
        }
        // This also covers an entity that arrived with no type when none of the owned types is
        // accepted; the form cannot work without a type, so opening is aborted with a message.
        if(getEntityObject().getIVBOTYPE() == null) {
            throw new AlertException(getBundleString("ERROR.EMPTY_TOP_LIST"));
        }

        // Свяжем поле IVBOTYPE с калькулятором, так как IVBOTYPE переключает состояние всей формы
        getValidMan().bindControls2Calculator(new VboTypeChangeCalculator(), IVBOTYPE);

        // trnType follows IVBOTYPE through this binding. It must exist before initVboSubType
        // passes it to the subtype LOV, which is why initVboType runs first.
        trnType = Bindings.createObjectBinding(() -> PVboEntity.convertVboTypeToTrn(this.IVBOTYPE.getValue()), IVBOTYPE.valueProperty());

        //Отложенная проверка поля типа операции
        Platform.runLater(() -> getValidMan().validateControl(IVBOTYPE));
    }

    /**
     * Инициализация поля Вид операции (SUBTYPE)
     */
    private void initVboSubType() {
        // The subtype list depends on the transaction type derived from IVBOTYPE, so changing the
        // operation type changes which subtypes are offered.
        this.SUBTYPE.setLOV(PDocLov.forSop(trnType, SUBTYPE_NAME));
    }

    /**
     * Automatic numbering applies only when a new order is inserted; in other stages IVBODOCNUM
     * keeps its default required check.
     */
    private void initVboDocNum() {
        if (this.getDataObject().getStage() == RegisterStageEnum.INSERT) {
            this.IVBODOCNUM.setCustomReqValidator(new DocNumReqValidator());
        }
    }

    /**
     * The false flag passed here differs from the true passed for CVBOACC_TR.
     */
    private void initVboAcc() {
        this.CVBOACC.setLOV(new VboAccLov(), false);

        // The validator reads IVBOTYPE when validating to decide between credit and debit access,
        // so it is given the type property along with the account control.
        VboAccValidator accValidator = new VboAccValidator();
        accValidator.bindToControls(CVBOACC);
        accValidator.setTop(IVBOTYPE.valueProperty());
    }

    /**
     * Choosing a correspondent account from this LOV also fills the entity's CVBOACC_TR_CUR
     * currency and the CVBOACC_TR_NAME text field.
     */
    private void initVboAccTr() {
        VboAccTrLov accTrLov = new VboAccTrLov();

        this.CVBOACC_TR.setLOV(accTrLov,true);

        accTrLov.bindProperty(this.getFXEntity().getProperty("CVBOACC_TR_CUR"), PAbstractXAcc::getCACCCUR);
        accTrLov.bindControl(CVBOACC_TR_NAME, PAbstractXAcc::getCACCNAME);
    }

    /**
     * Each AccInfoProperty takes its account, currency and date through an AccInfoParameters bound
     * to one account field.
     */
    private void initAccInfo() {
        accInfoVboAcc = new AccInfoProperty(this, new AccInfoParameters(CVBOACC), CVBOACC);
        getValidMan().bindControls2Calculator(accInfoVboAcc, this.CVBOACC, this.DVBODATE);
        accInfoVboAccTr = new AccInfoProperty(this, new AccInfoParameters(CVBOACC_TR), CVBOACC_TR);
        getValidMan().bindControls2Calculator(accInfoVboAccTr, this.CVBOACC_TR, this.DVBODATE);
        //обновляем информационную панель при изменении вычисляемых свойств и фокуса ввода
        AccInfoCurrentValue listener = new AccInfoCurrentValue();
        // One listener serves both properties and focus changes, so the panel is refreshed whether
        // a value was recalculated or focus moved between fields.
        accInfoVboAcc.addListener(listener);
        accInfoVboAccTr.addListener(listener);
        listenToFocusOwner(listener);
    }

    /**
     * The attribute component is loaded and bound to the entity property "CustomerAttr".
     * VboTypeChangeCalculator adds its root to pack or removes it.
     */
    private void initCustomerAttr() throws Exception {
        customerAttr = ControllerUtil.load(CustomerAttr.class);
        customerAttr.init(this, "CustomerAttr");
    }

    private void initTrnAttr() throws Exception {
        attrPane.initProperty("TrnAttr");
        // The section holding the attribute pane starts collapsed unless the entity already
        // carries transaction attributes; the category pane below follows the same rule.
        if(this.getEntityObject().getTrnAttr() != null && !this.getEntityObject().getTrnAttr().isEmpty()) {
            ((TitledPane) ParentUtil.getParent(attrPane, TitledPane.class)).setExpanded(true);
        }
    }

    private void initCatGr() throws Exception {
        cgPane.initProperty("CatGr");
        if(this.getEntityObject().getCatGr() != null && !this.getEntityObject().getCatGr().isEmpty()) {
            ((TitledPane) ParentUtil.getParent(cgPane, TitledPane.class)).setExpanded(true);
        }
    }

    private void initVboValue() throws Exception {
        // The loaded root is put at the top of pack immediately; the type calculator removes it
        // again for operation types that are not value orders.
        vboValue = ControllerUtil.load(NoBalanceValue.class, (loader) -> pack.getChildren().add(0, loader.getRoot()));
        vboValue.init(this, "VboValue");
    }

    /**
     * Binds the first column width of the CVBOBASE grid and of the customer attribute grid to the
     * width of the IVBOTYPE grid's first column, so labels line up across the three grids.
     * customerAttr must already be loaded.
     */
    private void initAlignment() {
        //выравнием
        DoubleBinding cw0 = GridPaneUtil.columnWidthProperty(ParentUtil.getParent(IVBOTYPE, GridPane.class), 0);
        ((ColumnConstraints) ParentUtil.getParent(CVBOBASE, GridPane.class).getColumnConstraints().get(0)).prefWidthProperty().bind(cw0);
        ((ColumnConstraints) ((GridPane) customerAttr.getRoot()).getColumnConstraints().get(0)).prefWidthProperty().bind(cw0);
    }

    private void initToolBar() {
        //кнопка просмотра операций формы
        toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowOperlist.OpenOperList()));
        //кнопка просмотра операций пользователя
        toolBar.getItems().add(new JInvButtonBiCompAction(ActionShowOperlist.OpenOperListUser()));
        // разбираемся со счетами
        AccountActionHelper aah = new AccountActionHelper();
        //кнопки действий со счетом
        toolBar.getItems().addAll(aah.createToolbarButtons());
        //сохранение шаблона
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionTamplSave(this::preTamplSave)));
        //загрузка шаблона
        toolBar.getItems().add(new JInvButtonBiCompAction(new ActionTamplLoad<>(PTamplNb.class, this::loadTemplate)));
        // если стадия редактирования то добавим еще блокировщик доступа
        if (getDataObject().getStage() == RegisterStageEnum.EDIT) {
            // A growing empty Region between the buttons pushes the lock button to the far end of
            // the toolbar.
            final Region p = new Region();
            HBox.setHgrow(p, Priority.ALWAYS);
            toolBar.getItems().add(p);
            toolBar.getItems().add(JInvButtonLockHelper.createButton());
        }
    }

    @Override
    protected void init() throws Exception {
        // Checks that the data object is set before anything below reads its stage.
        setName("NBORDER");
        Objects.requireNonNull(getDataObject(), "DataObject is null");

        ido = new VboIdoHelper();

        // Options are needed by initVboDate, the account LOVs, the calculator and
        // CheckOverwriteUserDocNum, so they are loaded before any control is initialised.
        options = (PVboOptions) PreferencesWorker.load(getTaskContext(), PVboOptions.class);
        if(options.is_OverwriteUserDocNum() && getDataObject().getStage()==RegisterStageEnum.INSERT){
            overwriteUserDocNum = new CheckOverwriteUserDocNum();
        }

        // Combined focus of the correspondent account and its name field; it must exist before
        // initToolBar, whose AccountActionHelper binds to it.
        focusTrAccControl = CVBOACC_TR.focusedProperty().or(CVBOACC_TR_NAME.focusedProperty());
        // Рисуем панель инструментов
        if (getDataObject().getStage() != RegisterStageEnum.SHOW) {
            // SHOW stage gets no toolbar, so template and account actions are not available there.
            initToolBar();
        }
        // Проинициализируем поля только что созданной сущности
        initVboStage();
        initVboDate();
        // Must precede initVboSubType, which needs trnType, and initVboAcc, whose validator reads
        // IVBOTYPE.
        initVboType();
        initVboSubType();
        initVboDocNum();
        initVboAcc();
        initVboAccTr();
        // customerAttr and vboValue are loaded before initAlignment and before any deferred
        // validation of IVBOTYPE, because both the alignment and the type calculator use their
        // roots.
        initCustomerAttr();
        initVboValue();
        initTrnAttr();
        initCatGr();

        //инициализируем список основания
        this.CVBOBASE.setLOV(PDocLov.forBse("N"), false);
        //LOV для плательщиков
        CVBOFROM.setLOV(new PCustomerAttrLov(p -> CVBOFROM.setText(p.getName())), false);

        // Выравнивание формы
        initAlignment();

        // The batch sum controller is given the date and batch number fields; CheckExitForm later
        // calls its recalculate.
        batchSumController.init(this.DVBODATE,this.IVBOBATNUM);
        //контроллер информационной панели остатков
        initAccInfo();
    }

    /**
     * Runs after init. The initial values are validated so that dependent name, currency and info
     * fields are filled before the user edits anything.
     */
    @Override
    protected void afterInit() throws AppException {
        // По полю Вид операции (SUBTYPE)
        getValidMan().validateControl(SUBTYPE);

        // По полю счета CVBOACC
        getValidMan().validateControl(CVBOACC);
        // По полю счета CVBOACC_TR
        getValidMan().validateControl(CVBOACC_TR);

        // Запуск расчетчиков
        getValidMan().runCalculators();

        // In EDIT the type field is read-only, so the cursor goes to the subtype; otherwise it
        // starts on the operation type.
        if (getDataObject().getStage() == RegisterStageEnum.EDIT) {
            Platform.runLater(this.SUBTYPE::requestFocus);
        } else {
            // Установка курсора в поле Тип операции
            Platform.runLater(this.IVBOTYPE::requestFocus);
        }
    }

    /**
     * На вход метода генерируется событие, в которое помещаем данные для сохранения в шаблоне
     *
     * @param p событие сохранения шаблона
     */
    private void preTamplSave(PTamplSave p) {
        // Collects the current form state into a template object that the save action receives
        // through the event.
        PTamplNb tmp = new PTamplNb();

        tmp.setCTAMPLDESCRIP(this.CVBOBASE.getText());
        tmp.setITAMPLTYPE(this.IVBOTYPE.getValue());
        tmp.setITAMPLSUBTYPE(this.SUBTYPE.getValue());
        tmp.setITAMPLBATNUM(this.IVBOBATNUM.getValue());

        tmp.setCTAMPLACC(this.CVBOACC.getValue());
        tmp.setCTAMPLACC_TR(this.CVBOACC_TR.getValue());
        tmp.setCTAMPLBASE(this.CVBOBASE.getText());
        tmp.setTrnAttr(attrPane.getListItem());
        tmp.setCatGrp(cgPane.getListItem());
        PCustomerAttr ca = (PCustomerAttr) customerAttr.getValue();
        // The four customer fields are joined with newlines, and null parts become empty strings
        // so positions are kept. Name "A", null document, series "1" and null issuer give
        // "A\n\n1\n", which loadTemplate splits back by position.
        if(ca!=null)
            tmp.setCTAMPLFROM(String.join("\n", Objects.toString(ca.getName(), ""), Objects.toString(ca.getDoc(), ""), Objects.toString(ca.getDocSerNum(), ""), Objects.toString(ca.getDocPolice(), "")));
        //DataSet
        if (this.vboValue.getDataSet().isEmpty()) {
            tmp.setMTAMPLSUM(this.MVBOSUM.getValue());
        } else {
            PNoBalanceValue val = (PNoBalanceValue) this.vboValue.getDataSet().getCurrentRow();
            tmp.setCTAMPLNAMEDOC(val.getCNAME());
            tmp.setITAMPLQUANT(val.getIQUANT());
            tmp.setMTAMPLSUM(val.getMSUM());
        }

        tmp.setCTAMPLVO(this.CVBOVO.getText());
        tmp.setCTAMPLVALUEOWNER(this.CVBOFROM.getText());

        p.setTamplData(tmp);
    }

    /**
     * На вход метода генерируется событие, из которого берем данные и раскидываем их по полям формы
     *
     * @param p из события получаем данные для заполнения полей
     */
    private void loadTemplate(PTamplNb p) {
        // The type is set and validated first so that the calculator rebuilds the layout and
        // required fields before the dependent fields are filled.
        this.IVBOTYPE.setValue(p.getITAMPLTYPE());
        getValidMan().validateControl(IVBOTYPE); //активируется калькулятор, который формирует вид формы
        this.SUBTYPE.setValue(p.getITAMPLSUBTYPE());
        this.IVBOBATNUM.setValue(p.getITAMPLBATNUM());
        Controls.setValue(CVBOACC, p.getCTAMPLACC());
        // Each account is validated right after being set, which fills its name and currency and
        // lets the correspondent LOV see the main account's currency.
        getValidMan().validateControl(CVBOACC);
        Controls.setValue(CVBOACC_TR, p.getCTAMPLACC_TR());
        getValidMan().validateControl(CVBOACC_TR);
        this.CVBOBASE.setText(p.getCTAMPLBASE());
        if (!S.isNullOrEmpty(p.getCTAMPLFROM())) {
            // String.split drops trailing empty strings, so "A\n\n1\n" yields three parts and the
            // issuer is left unset. Parts beyond the fourth are ignored.
            String[] txt = p.getCTAMPLFROM().split("\\n");
            PCustomerAttr val = new PCustomerAttr();
            for (int i = 0; i < txt.length; i++) {
                if (i == 0) {
                    val.setName(txt[i]);
                } else if (i == 1) {
                    val.setDoc(txt[i]);
                } else if (i == 2) {
                    val.setDocSerNum(txt[i]);
                } else if (i == 3) {
                    val.setDocPolice(txt[i]);
                }
            }
            customerAttr.setValue(val);
        }
        // Any existing value rows are removed. A new row is created only when the template has a
        // document name, with a missing sum taken as zero.
        this.vboValue.getDataSet().clear();
        if (!S.isNullOrEmpty(p.getCTAMPLNAMEDOC())) {
            PNoBalanceValue val = new PNoBalanceValue();
            val.setCNAME(p.getCTAMPLNAMEDOC());
            val.setIQUANT(p.getITAMPLQUANT());
            val.setMSUM(p.getMTAMPLSUM() != null ? p.getMTAMPLSUM() : BigDecimal.ZERO);
            this.vboValue.getDataSet().insertRow(val, IDataSet.InsertRowModeEnum.FIRST, true);
        }
        // For value-order types the sum comes from the inserted row, because the calculator may
        // have bound MVBOSUM to the list's total and a bound JavaFX property cannot be set
        // directly.
        if (!isValueOrder(p.getITAMPLTYPE()))
            this.MVBOSUM.setValue(p.getMTAMPLSUM());
        this.CVBOVO.setText(p.getCTAMPLVO());
        // The value owner is restored only when the type calculator would show CVBOFROM, that is
        // for a value-order type with the EnableClient2 option on.
        if (isValueOrder(p.getITAMPLTYPE()) && options.is_EnableClient2())
            this.CVBOFROM.setText(p.getCTAMPLVALUEOWNER());

        // The attributes go into the entity, and the attribute section is opened when there are
        // any.
        this.getFXEntity().setValue("TrnAttr", p.getTrnAttr());
        if(p.getTrnAttr() != null && !p.getTrnAttr().isEmpty()) {
            ((TitledPane) ParentUtil.getParent(attrPane, TitledPane.class)).setExpanded(true);
        }
        // Ставим фокус на первое поле
        Platform.runLater(this.IVBOTYPE::requestFocus);
    }

    // ------------------------------------------------------------------------------------
    @Override
    protected boolean onOK() {
        // Принудительно переносим значения контролов в поля сущности
        getFXEntity().commit();

        // The order of the runner chain matters: number overwrite check, server-side validation
        // for INSERT and EDIT, registration, then the exit-or-clear step.
        List<RelayRunner<EditVboController>> rr = new ArrayList<>();
        if(overwriteUserDocNum!=null) rr.add(overwriteUserDocNum);
        if (getDataObject().getStage() == RegisterStageEnum.INSERT ||  getDataObject().getStage() == RegisterStageEnum.EDIT) {
            rr.add(new CheckInValid("NBORDER.Check", createControlsMap()));
        }

        // A registration runner supplied by the data object takes precedence over the default
        // RegisterVboToTrn.
        RelayRunner<EditVboController> register = getDataObject().getOnRegisterEntityObject();
        if(register==null) register = new RegisterVboToTrn();
        rr.add(register);
        rr.add(new CheckExitForm());
        // Запуск последовательности
        RelayRunner.start(this, rr);

        // Returns false here; closing happens in CheckExitForm through closeNow when
        // isExitFormAfterRegister is set.
        return false;
    }

    // ------------------------------------------------------------------------------------
    private Map<String, Object> createControlsMap() {
        // Builds the named parameter map for the "NBORDER.Check" validation. Values are a mix of
        // controls, entity properties and plain values, and the stage is passed as its database
        // value.
        Map<String, Object> map = new HashMap<>();
        map.put("VBO.iVboType", this.IVBOTYPE);
        map.put("VBO.SubType", this.SUBTYPE);
        map.put("VBO.dVboDate", this.DVBODATE);
        map.put("VBO.iVboBatNum", this.IVBOBATNUM);
        map.put("VBO.iVboDocNum", this.IVBODOCNUM);
        map.put("VBO.dVboShadow", this.DVBOSHADOW);
        map.put("VBO.CVBOACC", this.CVBOACC);
        map.put("VBO.CVBOCUR", getFXEntity().getProperty("CVBOACC_CUR"));
        map.put("VBO.CVBOACC_TR", this.CVBOACC_TR);
        map.put("VBO.CVBOCUR_TR", getFXEntity().getProperty("CVBOACC_TR_CUR"));
        map.put("VBO.CASH_CUS_NAME", this.customerAttr.NAME);
        map.put("VBO.CASH_CUS_DOC", this.customerAttr.DOC);
        map.put("VBO.CASH_CUS_DOC_SERNUM", this.customerAttr.DOC_SERNUM);
        map.put("VBO.CASH_CUS_DOC_POLICE", this.customerAttr.DOC_POLICE);
        map.put("VBO.CVBOVO", this.CVBOVO);
        map.put("VBO.CVBOBASE", this.CVBOBASE);
        map.put("VBO.CVBOFROM", this.CVBOFROM);
        map.put("VBO.IVBOANNEXDOC", getFXEntity().getProperty("IVBOANNEXDOC"));
        map.put("VBO.IVBOANNEXLEAF", getFXEntity().getProperty("IVBOANNEXLEAF"));
        map.put("PARAMETER.Stage", getDataObject().getStage().getDatabaseValue());
        // The attribute and category entries are read from the currently selected item of each
        // pane through an extractor function.
        map.put("BLK_TRN_ATTR.ID_Attr", attrPane.getCurrentItem((myItem) -> myItem.getID_ATTR()));
        map.put("BLK_TRN_ATTR.cName", attrPane.getCurrentItem((myItem) -> myItem.getCNAME()));
        map.put("BLK_TRN_ATTR.cValue", attrPane.getCurrentItem((myItem) -> myItem.getCVALUE()));
        map.put("GTR.iGtrCat", cgPane.getCurrentItem(Pcg::getIOBGCAT));
        map.put("GTR.iGtrNum", cgPane.getCurrentItem(Pcg::getIOBGNUM));
        map.put("GTR.cObcName", cgPane.getCurrentItem(Pcg::getCOBCNAME));
        map.put("GTR.cObgName", cgPane.getCurrentItem(Pcg::getCOBGNAME));
        return map;
    }

    /**
     * True only for operation types 6 and 46.
     */
    private boolean isDebitAndCredit(final Long top) {
        return U.in(top, 6L, 46L);
    }

    /**
     * True only for types 46, 47 and 48. Type 46 therefore matches both predicates and gets both
     * layouts.
     */
    private boolean isValueOrder(final Long top) {
        return U.in(top, 46L, 47L, 48L);
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Калькулятор, перестраивающий вид формы при изменении типа операции.
     */
    class VboTypeChangeCalculator implements Calculator<Long> {

        @Override
        public void calculate(final Long value, final Control control) {
            // A cleared type leaves the layout as it was.
            if (value == null) {
                return;
            }
            // The shadow date is shown only for these two types, and both account labels switch to
            // the bundle keys with the "_6" suffix.
            final boolean dc = isDebitAndCredit(value);
            //DVBOSHADOW
            DVBOSHADOW.setVisible(dc);
            DVBOSHADOW.getLabel().setVisible(dc);
            //CVBOACC, CVBOACC_TR
            CVBOACC.getLabel().setText(getBundleString(dc ? "CVBOACC_6" : "CVBOACC"));
            CVBOACC_TR.getLabel().setText(getBundleString(dc ? "CVBOACC_TR_6" : "CVBOACC_TR"));
            //vboValue
            final boolean vo = isValueOrder(value);
            // The contains checks keep repeated calculations from adding the same node twice,
            // which JavaFX rejects for a node already in the children list.
            if (vo) {
                if (!pack.getChildren().contains(vboValue.getRoot())) {
                    pack.getChildren().add(0, vboValue.getRoot());
                }
                if (!pack.getChildren().contains(customerAttr.getRoot())) {
                    pack.getChildren().add(1, customerAttr.getRoot());
                }
                // The sum becomes read-only and follows the value list's total, but only in
                // editable modes outside the CONTROL stage and if it is not already bound.
                if (!MVBOSUM.valueProperty().isBound() && getFormMode() != FormModeEnum.VM_SHOW && getDataObject().getStage() != RegisterStageEnum.CONTROL) {
                    MVBOSUM.setReadOnly(true);
                    MVBOSUM.valueProperty().bind(vboValue.valueSumProperty());
                }
            } else {
                // Leaving a value-order type discards the value rows and customer data, hides both
                // components and makes the sum editable again.
                vboValue.getDataSet().clear();
                customerAttr.setValue(null);
                pack.getChildren().remove(vboValue.getRoot());
                pack.getChildren().remove(customerAttr.getRoot());
                if (MVBOSUM.valueProperty().isBound()) {
                    MVBOSUM.setReadOnly(false);
                    MVBOSUM.valueProperty().unbind();
                }
            }
            //CVBOFROM
            if (vo && options.is_EnableClient2()) {
                // The label and field are inserted at positions 0 and 1, pushing the value
                // components down. Starting from an empty pack, the result is label, CVBOFROM,
                // vboValue, customerAttr.
                if (!pack.getChildren().contains(CVBOFROM)) {
                    pack.getChildren().add(0, CVBOFROM.getLabel());
                    pack.getChildren().add(1, CVBOFROM);
                }
            } else {
                pack.getChildren().removeAll(CVBOFROM.getLabel(), CVBOFROM);
            }
            //параметры заполнения полей проводки
            ido.setRequiredProperty(IVBOTYPE.getValue(), getDataObject().getStage() == RegisterStageEnum.CONTROL);
        }
    }

    /**
     * LOV для счета по которому можно сделать приход / расход.
     */
    class VboAccLov extends GetAccLov {

        /**
         * Builds the fixed filter for the main account. Every type excludes accounts whose
         * cAccPrizn is 'З'. Types 6 and 46 accept two cAccBvb values and others only one.
         * Value-order types add the getCatNumPredicate(3, 25) clause, so type 46 gets the
         * two-value filter plus the category clause.
         */
        private String createDefaultWhere() {
            StringBuilder where = new StringBuilder("cAccPrizn != 'З'");// не заблокированный счет
            if (isDebitAndCredit(IVBOTYPE.getValue())) {
                where.append(" AND cAccBvb IN ('В', 'Д')");//выбираем любые счета
            } else {
                where.append(" AND cAccBvb = 'В'");
            }
            if (isValueOrder(IVBOTYPE.getValue())) {
                where.append(" AND ").append(GetAccLov.getCatNumPredicate(3, 25));
            }
            return where.toString();
        }

        @Override
        protected void initParameters(String filterString) {
            // Selecting accounts of any branch needs both the data object's permission and the
            // multi-branch option.
            setParameter(Parameters.ALLOW_ALL_ACC, getDataObject().isAllowChangeIdSmr() && options.is_MultiBranchUser());//разрешить выбор счета любого подразделения
            // Types 8 and 48 ask for credit access on this account and all other types for debit.
            // VboAccTrLov uses the reverse for the correspondent account.
            setParameter(Parameters.ACC_ACCESS, U.in(IVBOTYPE.getValue(), 8L, 48L) ? CREDIT_ACCESS : DEBIT_ACCESS);
            setParameter(Parameters.DEFAULT_WHERE, createDefaultWhere());
        }
    }

    /**
     * валидатор счета по которому можно сделать приход / расход.
     */
    class VboAccValidator extends AbstractInternAccountValidator {

        @Override
        public Validator.Result validate(String value) {
            // An empty account is accepted with no error, and its currency and name are cleared.
            if (S.isNullOrEmpty(value)) {
                getFXEntity().setValue("CVBOACC_CUR", null);
                CVBOACC_NAME.setText(null);
                return null;
            }
            setAccIn(value);

            setAccess(U.in(IVBOTYPE.getValue(), 8L, 48L) ? GetAccLov.CREDIT_ACCESS : GetAccLov.DEBIT_ACCESS);
            setAllowFullAccAccess(getDataObject().isAllowChangeIdSmr() && options.is_MultiBranchUser());
            setAllowChangeIdSmr(getDataObject().isAllowChangeIdSmr());

            // A non-null result is the base validator's error and is returned as is; null means
            // the account passed.
            Validator.Result ok = validate();
            if (ok != null) return ok;
            //отобразим в полях обновлённые значения
            CVBOACC.setValue(getAccOut());
            getFXEntity().setValue("CVBOACC_CUR", getCurOut());
            CVBOACC_NAME.setText(getName());
            return null;
        }
    }

    /**
     * LOV для счета корреспондента
     */
    class VboAccTrLov extends GetAccLov {

        /**
         * Runs the "ACC_INFO.AccountType" expression for the main account and currency and returns
         * its "ap" output. A query error is handled by the form before the output is read.
         */
        private String calcAccTrAp(final String acc, final String cur) {
            ParamMap pm = new ParamMap();
            pm.add("acc", acc);
            pm.add("cur", cur);
            try {
                pm.exec(EditVboController.this, "ACC_INFO.AccountType");
            } catch (SQLExpressionException ex) {
                handleException(ex);
            }
            return pm.getString("ap");
        }

        private String createDefaultWhere() {
            StringBuilder where = new StringBuilder("cAccPrizn != 'З'");// не заблокированный счет
            // Types 6 and 46 use the two-value cAccBvb filter as for the main account. Other types
            // use the getCatNumPredicate(3, 44) clause, and when a main account is entered,
            // correspondent accounts with the same cAccAp value are excluded.
            if (isDebitAndCredit(IVBOTYPE.getValue())) {
                where.append(" AND cAccBvb IN ('В', 'Д')");
            } else {
                where.append(" AND ").append(GetAccLov.getCatNumPredicate(3, 44));
                final String acc = Controls.getValue(CVBOACC);
                if (S.isNotNullOrEmpty(acc)) {
                    where.append(String.format(" AND cAccAp != '%s'", calcAccTrAp(acc, (String) getFXEntity().getValue("CVBOACC_CUR"))));//доп условие
                }
            }
            return where.toString();
        }

        @Override
        protected void initParameters(final String filterString) {
            // Unlike the main account, the correspondent LOV never allows accounts of other
            // branches.
            setParameter(Parameters.ALLOW_ALL_ACC, false);
            setParameter(Parameters.ACC_ACCESS, U.in(IVBOTYPE.getValue(), 8L, 48L) ? DEBIT_ACCESS : CREDIT_ACCESS);
            setParameter(Parameters.DEFAULT_WHERE, createDefaultWhere());
        }
    }

    /**
     * Параметры расчетного свойства информации по счету.
     */
    class AccInfoParameters implements ParametersByName {

        /**
         * The account field whose number and currency this parameter source supplies.
         */
        private final JInvTextFieldAccountNum corr;

        public AccInfoParameters(final JInvTextFieldAccountNum corr) {
            this.corr = corr;
        }

        @Override
        public Object getParameter(final String parameterName) {
            // Maps each parameter the info property asks for to the current value of this account
            // field, its currency in the entity, or the form date. Names that are not enum
            // constants fail in valueOf before the switch.
            switch (AccInfoProperty.Parameters.valueOf(parameterName)) {
                case AccNum: //Номер счета (AccountNumber).
                    return Controls.getValue(corr);
                case AccCur: //Код валюты (CurrencyCode)
                    return getFXEntity().getValue(corr.getFieldNameCur());
                case DateReg: //Дата регистрации (DateRegistered)
                    return Controls.getValue(DVBODATE);
                default:
                    throw new IllegalArgumentException(parameterName);
            }
        }
    }

    /**
     * AccInfoCurrentValue - класс с методом changed для отслеживания изменения наличия фокуса ввода.
     * после смены фокуса выбираем нужное расчетное свойство и текст информационной панели
     */
    class AccInfoCurrentValue implements ChangeListener<Object> {

        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
            final AccInfoProperty p;
            // When focus is on neither account field, for example on the date, the main account's
            // info is shown.
            if (focusTrAccControl.get()) {
                p = accInfoVboAccTr;
            } else {
                p = accInfoVboAcc;
            }
            accInfoController.setValue(p.get());
            // The panel title is taken from the label of the account field bound to the chosen
            // property, so it follows the "_6" relabelling done by the type calculator.
            accInfoController.setTitle(((JInvTextFieldAccountNum) p.getBean()).getLabel().getText());
        }
    }

    /**
     * Помощник IDO: сопоставляет системные имена полей с элементами формы
     */
    class VboIdoHelper extends IdoHelper {

        private static final String CASH_CUS_PREFIX = "CASH_CUS_";
        private static final String VBO_FROM = "cVBOfrom";
        private static final String VALUE_NAME = "cVBOnamedoc";
        private static final String VALUE_QUANT = "iVBOquant";

        public VboIdoHelper() {
            super(EditVboController.this);
        }

        @Override
        public ObjectProperty<IValidatableControl.RequiredStateEnum> parseSysName(final String sysName) {
            // Names with the CASH_CUS_ prefix refer to controls inside the customer component by
            // id: "CASH_CUS_NAME" looks up "#NAME". A missing control raises NullPointerException
            // carrying the system name.
            if (sysName.startsWith(CASH_CUS_PREFIX)) {
                Node cn = customerAttr.getRoot().lookup(String.format("#%s", sysName.substring(CASH_CUS_PREFIX.length())));
                return ((IValidatableControl) Objects.requireNonNull(cn, sysName)).requiredStateProperty();
            } else if (VALUE_NAME.equals(sysName)) {
                return vboValue.nameRequiredProperty();
            } else if (VALUE_QUANT.equals(sysName)) {
                return vboValue.quantRequiredProperty();
            } else if (VBO_FROM.equals(sysName)) {
                return CVBOFROM.requiredStateProperty();
            } else {
                return super.parseSysName(sysName);
            }
        }

        @Override
        public void clear(final IValidatableControl ctrl) {
            // While the sum is bound to the value list, clearing it means clearing the list,
            // because the bound value cannot be set.
            if (ctrl == MVBOSUM && MVBOSUM.valueProperty().isBound()) {// Сумма операции
                vboValue.getDataSet().clear();
            } else {
                super.clear(ctrl);
            }
        }

        @Override
        public void clear(final Long top) {
            // Clearing by type also empties the attribute and category panes, which the base
            // helper does not handle.
            super.clear(top);
            attrPane.clear();
            cgPane.clear();
        }
    }

    /**
     * Действия со счетом, на поле которого находится фокус ввода
     */
    class AccountActionHelper extends AbstractAccountActionHelper {

        /**
         * Resolves to the correspondent account while it or its name field has focus, and
         * otherwise to the main account. Toolbar actions thus act on the account the user is
         * working in.
         */
        ObjectBinding<JInvTextFieldAccountNum> acc = Bindings.when(focusTrAccControl).then(CVBOACC_TR).otherwise(CVBOACC);

        @Override
        public String getAcc() {
            String accNum = S.nullIfEmpty((String) acc.get().getValue());
            // An empty account stops the action through StopExecuteActionBiCompException instead
            // of passing an empty number on.
            if (accNum == null) {
                throw new StopExecuteActionBiCompException();
            }
            return accNum;
        }

        @Override
        public String getCur() {
            // The currency is read from the entity field named by the chosen account control.
            return (String) getFXEntity().getProperty(acc.get().getFieldNameCur()).getValue();
        }
    }

    class DocNumReqValidator implements Function<Control, Boolean> {

        @Override
        public Boolean apply(Control c) {
            try {
                // Asks for the next automatic number for the current type, subtype and date. The
                // result is kept in docno, which CheckExitForm resets.
                docno = PDocUtl.getNextAutoNum(getTaskContext(), IVBOTYPE.getValue(), SUBTYPE.getValue(), DVBODATE.getValue());
            } catch (SQLExpressionException ex) {
                handleException(ex);
            }
            if (docno != null && docno != 0) {
                //если номер присвоен записываем его в поле
                Controls.setValue(IVBODOCNUM, docno);
            }
            // The required check passes only with a non-null, non-zero number; a zero or missing
            // number leaves IVBODOCNUM unchanged and fails the check.
            return docno != null && docno != 0;
        }
    }

    /**
     *  Обработчик, запускаемый после регистрации операции.
     *  Если установлен признак isExitFormAfterRegister, то закрываем форму с RET_OK.
     *  Иначе очищаем форму и пересчитываем сумму пачки и информацию по счетам.
     */
    class CheckExitForm extends RelayRunner<EditVboController> {

        public void run() {
            // Last step of the runner chain started by onOK.
            if (getDataObject().isExitFormAfterRegister()) {
                closeNow(FormReturnEnum.RET_OK);
            } else {
                recalculate();
            }
        }

        private void recalculate() {
            // Resets the form for the next order: the number is forgotten, fields for the current
            // type are cleared, and the batch sum and both account panels are recalculated. Focus
            // then returns to the type field.
            docno = null;
            ido.clear(IVBOTYPE.getValue());
            batchSumController.recalculate();
            accInfoVboAcc.calculate();
            accInfoVboAccTr.calculate();
            IVBOTYPE.requestFocus();
        }
    }
}
