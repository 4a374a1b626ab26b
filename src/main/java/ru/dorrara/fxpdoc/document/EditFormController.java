/*
 * Edits an existing payment document, or prepares one for a write-off, by loading its card data
 * from server calls, showing it in the form and saving it back. init picks the first call by form
 * mode and checks its rc. It then parses the returned key/value lists into the shared entityObject
 * and its payer, recipient or external-correspondent and department-info parts. After that it
 * wires lookups, correspondent sub-forms, calculators and column widths, and afterInit validates
 * and locks fields. onOK commits the entity and starts a relay chain: validation, copying
 * write-off values into the init parameter, and a parallel save whose result either closes the
 * form or shows an error.
 */
package ru.dorrara.fxpdoc.document;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

import ru.dorrara.bicomp.control.JInvComboBoxBiComp;
import ru.dorrara.bicomp.control.fxattributes.FXAttributePane;
import ru.dorrara.bicomp.control.fxcglistpane.FXCGListPane;
import ru.dorrara.bicomp.forms_ac.CheckInValid;
import ru.dorrara.bicomp.stringconverter.BiCompStringConverter;
import ru.dorrara.bicomp.util.GridPaneUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.control.EditDeptInfo;
import ru.dorrara.fxpdoc.control.ExchangeRate;
import ru.dorrara.fxpdoc.control.ExternCorrespondent;
import ru.dorrara.fxpdoc.control.IDeptInfo;
import ru.dorrara.fxpdoc.control.InternCorrespondent;
import ru.dorrara.fxpdoc.control.PDeptInfo;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.lov.PDocLov;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.validator.AbstractInternAccountValidator;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.meta.IEntityProperty;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

/**
 * Форма редактирования документа
 */
@SuppressWarnings("unchecked")
public class EditFormController extends JInvFXFormController<PForm> {
    /**
     * Main layout grid; the department-info row and the remaining-sum row are deleted from it when
     * they do not apply to the document.
     */
    @FXML
    private GridPane          grid;
    @FXML
    private JInvCalendar      DTRCCREATE;      // дата создания - шапка документа
    @FXML
    private JInvCalendar      DTRCVAL;         // дата валютирования - шапка документа
    @FXML
    private JInvCalendar      DTRCDOC;         // дата получения - шапка документа
    @FXML
    private JInvLongField     ITRCTYPE;        // шифр

    @FXML
    private JInvLongField     ITRCPRIORITY;    // очередь

    @FXML
    private JInvTextField     TOP_NAME;

    @FXML
    private JInvLongField     ITRCSOP;

    @FXML
    private JInvLongField     ITRCACPTTERM;    // 'Дата оплаты/возврата'

    @FXML
    private JInvTextField     SOP_NAME;

    @FXML
    private JInvMoneyField    MTRCSUM;

    @FXML
    private JInvMoneyField    MTRCLEFT;

    @FXML
    private JInvTextField     CTRCSUMCUR;

    @FXML
    private JInvCheckBoxString CNALFLAG;

    @FXML
    private Text              MTRCSUM_RATE;

    @FXML
    private FXAttributePane   attrPane;

    @FXML
    private FXCGListPane      gtcPane;

    @FXML
    private Pane              payerPane, recipPane, deptInfoPane, ratePane;

    /**
     * The single data object behind the form: parse fills it, createFXEntity wraps it, and the
     * calculators and save steps read from it.
     */
    private final PFormEntity entityObject = new PFormEntity();

    /**
     * Created only in write-off mode when the document currency differs from the write-off account
     * currency; otherwise it stays null, which initWriteOffSum and createControlsMap check.
     */
    private ExchangeRate      rate;
    /**
     * Stays null when isDeptInfo is false for the loaded type.
     */
    private EditDeptInfo      deptInfo;
    /**
     * payer is always created in init; recip only for interbank types.
     */
    private InternCorrespondent payer, recip;
    /**
     * Created only for non-interbank types, so after initRecip exactly one of recip and corr is
     * non-null.
     */
    private ExternCorrespondent corr;

    // Шифры платежного поручения: внутрибанковского и внешнего
    private static final int PAYTORD_INT_TYPE = 28;
    /**
     * createTopLov and WriteOffSumChangeCalculator pick between these two by isInterBank.
     */
    private static final int PAYTORD_EXT_TYPE = 11;

    @SuppressWarnings("WeakerAccess")
    public enum ParametersEnum {
        OPTIONS_WRITEOFF, PARAMETERS_WRITEOFF, TRC_WRITEOFF
    }

    /**
     * Wraps entityObject, so values committed from the controls land in the same object that parse
     * filled.
     */
    protected IFXEntity<?> createFXEntity() {
        return new FXEntity<>(entityObject);
    }

    /**
     * Builds the payer from the debit-side columns; when PojoUtil reports the object as empty,
     * null is stored instead.
     */
    private void parsePayer(ParamMap p) {
        PInternCorrespondent pay = new PInternCorrespondent();
        pay.setAcc(p.getString("CTRCACCD"));
        pay.setCur(p.getString("CTRCCUR"));
        pay.setOwn(p.getString("CTRCCLIENT_NAME"));
        pay.setInn(p.getString("CTRCCLIENT_INN"));
        pay.setKpp(p.getString("CTRCCLIENT_KPP"));
        entityObject.setPayer(PojoUtil.isEmpty(pay) ? null : pay);
    }

    private void parseRecip(ParamMap p) {
        PInternCorrespondent rec = new PInternCorrespondent();
        String acc = p.getString("CTRCACCA");
        // The recipient account falls back to CTRCACCC when CTRCACCA is null or empty.
        if (S.isNullOrEmpty(acc)) {
            acc = p.getString("CTRCACCC");
        }
        rec.setAcc(acc);
        rec.setCur(p.getString("CTRCCURC"));
        rec.setOwn(p.getString("CTRCOWNA"));
        rec.setInn(p.getString("CTRCINNA"));
        rec.setKpp(p.getString("CTRCKPPA"));
        entityObject.setRecip(PojoUtil.isEmpty(rec) ? null : rec);
    }

    /**
     * Shares the account, owner, INN and KPP columns with parseRecip; parse calls only one of the
     * two, chosen by the document type.
     */
    private void parseCorr(ParamMap p) {
        PExternCorrespondent ec = new PExternCorrespondent();
        ec.setSbCode(p.getString("ITRCSBCODEA"));
        ec.setMfo(p.getString("CTRCMFOA"));
        ec.setCorAcc(p.getString("CTRCCORACCA"));
        ec.setBankName(p.getString("CTRCBNAMEA"));
        ec.setTown(p.getString("CTRCBCITYA"));
        ec.setDWay(p.getString("CTRCDWAY"));
        ec.setAcc(p.getString("CTRCACCA"));
        ec.setOwn(p.getString("CTRCOWNA"));
        ec.setInn(p.getString("CTRCINNA"));
        ec.setKpp(p.getString("CTRCKPPA"));
        entityObject.setCorr(PojoUtil.isEmpty(ec) ? null : ec);
    }

    private void parseDeptInfo(Map<String, Object> map) {
        PDeptInfo di = new PDeptInfo();
        // Copies each column listed in DEPTINFO_FIELDS; a column absent from the map is set to
        // null.
        for (String nm : IDeptInfo.DEPTINFO_FIELDS) {
            di.setDeptInfoColumn(nm, map.get(nm));
        }
        entityObject.setDeptInfo(PojoUtil.isEmpty(di) ? null : di);
    }

    /**
     * key and val are parallel lists, and val must hold at least key.size() items. Each column
     * that has a matching PFormEntity property is set directly on entityObject. Every other column
     * is collected into wrapped, which is then used to build the sub-objects.
     */
    private void parse(List<String> key, List<String> val) {
        IEntityMetaData<PFormEntity> md = EntityMetadataFactory.getEntityMetaData(PFormEntity.class);
        ParamMap wrapped = new ParamMap();
        for (int i = 0; i < key.size(); i++) {
            String columnName = key.get(i);
            String columnValue = val.get(i);
            IEntityProperty<PFormEntity, ?> prop = md.getProperty(columnName);
            if (prop == null) {
                wrapped.put(columnName, columnValue);
            } else {
                prop.invokeSetter(entityObject, columnValue);
            }
        }
        parsePayer(wrapped);
        // The type columns have already been applied in the loop above, so the choice between
        // recipient and external correspondent follows the loaded type.
        if (isInterBank()) {
            parseRecip(wrapped);
        } else {
            parseCorr(wrapped);
        }
        parseDeptInfo(wrapped);
        // In write-off mode, the sum and rate from the init parameter replace the loaded values.
        if (isWriteOffFormMode()) {
            entityObject.setMTRCSUM(getWriteOffParam().getRealSum());
            entityObject.setRate(getWriteOffParam().getRate());
        }
    }

    /**
     * The payer sub-form is on the debit side and uses PayerAccValidator. That validator observes
     * the type, document date, priority and tax flag, so account checks follow those fields. The
     * payer account control itself is disabled.
     */
    private void initPayer() throws Exception {
        payer = InternCorrespondent.create(InternCorrespondent.class, payerPane);
        payer.init(this, "Payer", new PayerAccValidator());
        payer.setOper(InternCorrespondent.DebitCreditEnum.DEBIT);
        payer.getAccValidator().setTop(ITRCTYPE.valueProperty());
        payer.getAccValidator().setDateDoc(DTRCDOC.valueProperty());
        payer.getAccValidator().setPriority(ITRCPRIORITY.valueProperty());
        payer.getAccValidator().setNalFlag(CNALFLAG.valueProperty());
        Controls.disableControl(payer.ACC);
    }

    private void initRecip() throws Exception {
        // Both branches place their sub-form into recipPane. The interbank recipient is on the
        // credit side and accepts a full account number.
        if (isInterBank()) {
            recip = InternCorrespondent.create(InternCorrespondent.class, recipPane);
            recip.init(this, "Recip");
            recip.setOper(InternCorrespondent.DebitCreditEnum.CREDIT);
            recip.getAccValidator().setTop(ITRCTYPE.valueProperty());
            recip.setAllowFullAcc(true);
        } else {
            corr = ExternCorrespondent.create(ExternCorrespondent.class, recipPane);
            corr.init(this, "Corr");
            corr.setTop(ITRCTYPE.valueProperty());
        }
    }

    private void initDeptInfo(DoubleBinding width0) throws Exception {
        if (isDeptInfo()) {
            // Код назначения платежа, Код бюджетной классификации, ОКТМО, Основание налогового платежа,
            // Налоговый период, Номер документа, Дата документа, Тип платежа,  Статус составителя
            deptInfo = EditDeptInfo.create(EditDeptInfo.class, deptInfoPane);
            deptInfo.init(this, "DeptInfo");
            deptInfo.setTop(ITRCTYPE.valueProperty());
            // Binds the first column of the department-info grid to width0 minus 5, so its labels
            // line up with the first column of the main header grid.
            ParentUtil.<GridPane> getParent(deptInfo.CDOCINDEX, GridPane.class).getColumnConstraints().get(0).prefWidthProperty()
                    .bind(width0.subtract(5));
        } else {
            // Without department info, the whole grid row holding deptInfoPane is removed, and
            // deptInfo stays null.
            GridPaneUtil.deleteRow(grid, GridPane.getRowIndex(deptInfoPane));
        }
    }

    /**
     * Registers a calculator on MTRCSUM that recomputes the remainder. When the document currency
     * differs from the write-off account currency, a rate sub-form is shown. The rate is required
     * for an arbitrary rate type and read-only otherwise. When both currencies are null,
     * Objects.equals treats them as equal and no rate is created.
     */
    private void initWriteOffSum() throws Exception {
        getValidMan().<BigDecimal> bindControls2Calculator(new WriteOffSumChangeCalculator(), MTRCSUM);
        if (!Objects.equals(entityObject.getCTRCSUMCUR(), getWriteOffParam().getAcc().getCur())) {
            MTRCSUM_RATE.setText(getBundleString("MTRCSUM_RATE"));
            rate = ExchangeRate.create(ExchangeRate.class, ratePane);
            rate.init(this, "Rate");
            if (ExchangeRate.isArbitraryRate(getOptionsWriteOff().getCRS_TYPE())) {
                rate.setRequired(true);
            } else {
                rate.setEditable(false);
            }
        }
        // Sum tooltips are formatted in the document currency; with a rate, the MTRCSUM tooltip
        // also uses the rate and the account currency.
        BiCompStringConverter<Object> forSum = BiCompStringConverter.forSum(this, o -> o, o -> entityObject.getCTRCSUMCUR());
        MTRCLEFT.setTooltipConverter(forSum);
        if (rate != null) {
            MTRCSUM.setTooltipConverter(new SumRateStringConverter(forSum, rate, getWriteOffParam().getAcc().getCur()));
        } else {
            MTRCSUM.setTooltipConverter(forSum);
        }
    }

    private void initPartialPayt() {
        // In edit mode the remainder row is removed unless the type allows partial payment; in
        // write-off mode the row always stays, because the calculator fills it.
        if (isEditFormMode()) {
            if (!isPartialPayt()) {
                GridPaneUtil.deleteRow(grid, GridPane.getRowIndex(MTRCLEFT.getParent()));
            }
        }
    }

    private ParamMap initEdit() throws Exception {
        setTitle(getBundleString("TITLE.EDIT"));
        ParamMap pm = new ParamMap();
        // Passes the document id to InitCardEdit. init reads rc, msg, TAB_KEY, TAB_VAL, GTC and
        // ATTR back from this same map after exec.
        pm.putPojo(getDataObject().getId());
        pm.exec(this, "InitCardEdit");
        return pm;
    }

    private ParamMap initWriteOff() throws Exception {
        setTitle(getBundleString("TITLE.WRITE_OFF"));
        ParamMap pm = new ParamMap();
        pm.putPojo(getDataObject().getId());
        // Besides the id, passes the write-off account under the WriteOffAcc prefix, along with
        // the write-off sum and date.
        pm.putPojo(getWriteOffParam().getAcc(), "WriteOffAcc");
        pm.put("WriteOffSum", getWriteOffParam().getRealSum());
        pm.put("WriteOffDate", getWriteOffParam().getDateReg());
        pm.exec(this, "InitCardWriteOff");
        return pm;
    }

    private void initGtc(List<PCatGrGtc> list) {
        list.forEach(e -> gtcPane.addItem(e));
        // The enclosing titled pane is expanded only when there are categories to show; with an
        // empty list its state is left unchanged.
        if (!gtcPane.getListItem().isEmpty()) {
            ParentUtil.<TitledPane> getParent(gtcPane, TitledPane.class).setExpanded(true);
        }
    }

    private void initAttr(List<PVTrcXAttr> list) {
        list.forEach(e -> attrPane.addItem(e));
        if (!attrPane.getListItem().isEmpty()) {
            ParentUtil.<TitledPane> getParent(attrPane, TitledPane.class).setExpanded(true);
        }
    }

    private JInvEntityLov<?, Long> createTopLov(){
        JInvEntityLov<?, Long> lov = PDocLov.forTop(TOP_NAME);
        // In write-off mode, type choices are limited to the current type and the payment order of
        // the same kind. For example, an interbank document of type 5 gets the predicate iTopNum
        // IN (5, 28).
        if (isWriteOffFormMode()) {
            String wp = "iTopNum IN (%s, %s)";
            if (isInterBank()) {
                lov.setWherePredicat(String.format(wp,entityObject.getITRCTYPE(), PAYTORD_INT_TYPE));
            } else {
                lov.setWherePredicat(String.format(wp,entityObject.getITRCTYPE(), PAYTORD_EXT_TYPE));
            }
        }
        return lov;
    }

    @Override
    protected void init() throws Exception {
        setName("EDIT_FIL");
        ParamMap pm;
        // Insert mode means a write-off; any other mode loads the card for editing.
        if (isWriteOffFormMode()) {
            pm = initWriteOff();
        } else {
            pm = initEdit();
        }
        // This call signals success with rc 1, whereas the save result treats 0 as success.
        // Otherwise the server message is thrown and the form is not built.
        if (pm.getIntValue("rc") != 1) {
            throw new RuntimeException(pm.getString("msg"));
        }
        parse(pm.getList("TAB_KEY"), pm.getList("TAB_VAL"));

        // parse must run first, because createTopLov, initRecip and initDeptInfo all read the
        // loaded type.
        ITRCTYPE.setLOV(createTopLov());
        getValidMan().<Long> bindControls2Calculator(new TrcTypeChangeCalculator(), ITRCTYPE);
        ITRCSOP.setLOV(PDocLov.forSop(ITRCTYPE, SOP_NAME));

        initPayer();
        // width0 tracks column 0 of the grid holding ITRCTYPE; the sum grid and the
        // department-info grid bind their first columns to it.
        DoubleBinding width0 = GridPaneUtil.columnWidthProperty(ParentUtil.getParent(ITRCTYPE, GridPane.class), 0);
        ParentUtil.<GridPane> getParent(this.MTRCSUM, GridPane.class).getColumnConstraints().get(0).prefWidthProperty().bind(width0);
        initRecip();
        initDeptInfo(width0);
        if (isWriteOffFormMode()) {
            initWriteOffSum();
        }
        initPartialPayt();
        initGtc(pm.getList("GTC", PCatGrGtc.class));
        initAttr(pm.getList("ATTR", PVTrcXAttr.class));
    }

    @Override
    protected void afterInit() throws AppException {
        // The type is validated before it is locked, and before ITRCSOP is validated, because the
        // operation lookup depends on the type.
        getValidMan().validateControl(ITRCTYPE);

        if (isEditFormMode()) {
            ITRCTYPE.setEditable(false);
        }

        getValidMan().validateControl(ITRCSOP);

        if (isEditFormMode()) {
            Controls.disableControl(DTRCCREATE);
            Controls.disableControl(MTRCSUM);
            Controls.disableControl(CTRCSUMCUR);
        }

        // Runs every bound calculator once, so the remainder and the acceptance-term field reflect
        // the loaded values.
        getValidMan().runCalculators();
        ITRCSOP.requestFocus();
    }

    @Override
    protected boolean onOK() {
        // Moves the control values into entityObject before anything reads it.
        getFXEntity().commit();

        if (isCondPay()) {
            // For conditional payments the acceptance term is stored in the annex-leaf field;
            // TrcTypeChangeCalculator reads it back from there when the form is loaded.
            entityObject.setITRCANNEXLEAF(entityObject.getITRCACPTTERM());
        }

        if (isEditFormMode() || isWriteOffFormMode()) {
            // The chain runs validation, then SetWriteOffParam, then SaveCardEdit; each step
            // continues only through runNext. In any other mode nothing is saved.
            RelayRunner.start(this, new CheckInValid("EDIT_FIL.Check", createControlsMap()), new SetWriteOffParam(), new SaveCardEdit());
        }

        // Returns false so the form stays open; SaveCardEdit closes it only after a successful
        // save.
        return false;
    }

    class SetWriteOffParam extends RelayRunner<EditFormController> {
        public void run() {
            // Copies the edited date, sum, rate, content and write-off number back into the
            // caller's write-off parameter; in edit mode it just passes control on.
            if (isWriteOffFormMode()) {
                getWriteOffParam().setDateReg(entityObject.getDTRCCREATE());
                getWriteOffParam().setRealSum(entityObject.getMTRCSUM());
                getWriteOffParam().setRate(entityObject.getRate());
                getWriteOffParam().setContent(entityObject.getCTRCCONTENT());
                getWriteOffParam().setWriteOffNum(entityObject.getITRCWRITEOFF());
            }
            runNext();
        }
    }

    class SaveCardEdit extends RelayRunner<EditFormController> {
        public void run() {
            // Sends the mode flag, the entity, the document id and the category and attribute
            // tables to SaveCardEdit without blocking the form, and handles the reply in
            // onOkResult.
            new ParamMap()
                    .add("WriteOffFormMode", isWriteOffFormMode())
                    .putPojo(getFXEntity().getBaseEntity())
                    .putPojo(getDataObject().getId()).add("TabCatNum", gtcPane.toTabCatNum())
                    .add("TabTrnAttr", attrPane.toTabTrnAttr()).execParallel(getController(), "SaveCardEdit", this::onOkResult);
        }

        private void onOkResult(ParamMap pm) {
            String msg = pm.getString("msg");
            // A non-zero rc shows the error and leaves the form open for correction. An rc of 0
            // shows any message as info, then closes with RET_OK.
            if (pm.getIntValue("rc") != 0) {
                Alerts.error(this, msg);
            } else {
                if (S.isNotNullOrEmpty(msg)) {
                    Alerts.info(this, msg);
                }
                closeNow(FormReturnEnum.RET_OK);
            }
        }
    }

    private boolean isInterBank() {
        // Each type check reads ITRCTYPE through the form entity and delegates the decision to
        // PDocUtl.
        Long top = (Long)getFXEntity().getValue("ITRCTYPE");
        return PDocUtl.isInterBank(top);
    }

    private boolean isDeptInfo() {
        Long top = (Long)getFXEntity().getValue("ITRCTYPE");
        return !U.inIntValue(top, 1, 24);
    }

    private boolean isCondPay() {
        Long top = (Long)getFXEntity().getValue("ITRCTYPE");
        return PDocUtl.isCondPay(top);
    }

    private boolean isPartialPayt() {
        Long top = (Long)getFXEntity().getValue("ITRCTYPE");
        return PDocUtl.isPartialPayt(top);
    }

    private boolean isWriteOffFormMode() {
        // Insert mode is used as the write-off mode.
        return getFormMode() == FormModeEnum.VM_INS;
    }

    private boolean isEditFormMode() {
        return getFormMode() == FormModeEnum.VM_EDIT;
    }

    private PWriteOffParam getWriteOffParam() {
        return (PWriteOffParam) getInitParameter(ParametersEnum.PARAMETERS_WRITEOFF);
    }

    private POptionsWriteOff getOptionsWriteOff() {
        return (POptionsWriteOff) getInitParameter(ParametersEnum.OPTIONS_WRITEOFF);
    }

    private PTrcWriteOff getTrcWriteOff() {
        return (PTrcWriteOff) getInitParameter(ParametersEnum.TRC_WRITEOFF);
    }

    /**
     * Asks Recode_Type for a new type, operation kind and delivery way, based on the current type
     * and the external bank MFO. It applies the results and fills default content when the content
     * is empty. The delivery way is set only when an external correspondent exists. Finally it
     * revalidates the type so that dependent controls follow.
     */
    private void convertToPaytOrd() throws SQLExpressionException {
        ParamMap pm = new ParamMap();
        pm.put("ITRCTYPE",ITRCTYPE.getValue());
        PExternCorrespondent ec = (PExternCorrespondent) getFXEntity().getValue("Corr");
        pm.put("CTRCMFOA",ec == null ? null : ec.getMfo());
        pm.exec(this, "Recode_Type");

        getFXEntity().setValue("ITRCTYPE",pm.get("NEW_TYPE"));
        getFXEntity().setValue("CTRCVO",pm.get("NEW_VO"));

        if (getFXEntity().getValue("CTRCCONTENT") == null)
            getFXEntity().setValue("CTRCCONTENT",getBundleString("DEFAULT_TRCCONTENT"));

        if (ec != null)  ((JInvComboBoxBiComp)lookupNode("#DWAY")).setValue(pm.getString("NEW_DWAY"));

        getValidMan().validateControl(ITRCTYPE);
    }

    /**
     * Maps the names used by the EDIT_FIL.Check procedure to controls or entity properties.
     * Entries for sub-forms that were not created are null.
     */
    private Map<String, Object> createControlsMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("EDIT.dTrnCreate", DTRCCREATE);
        map.put("EDIT.dTrnDoc", DTRCDOC);

        map.put("EDIT.cTrnAccD", payer.ACC);
        map.put("EDIT.cTrnAccD_Cur", null); // Не используется. В проге получаем из счета
        map.put("EDIT.cTrnAccD_Inno", payer.INN);
        map.put("EDIT.cTrnAccD_Kpp", payer.KPP);
        map.put("EDIT.cTrnAccD_Name", payer.OWN);

        map.put("EDIT.cTrnccC", recip != null ? recip.ACC : null);
        map.put("EDIT.cTrnAccC_Cur", null); // Не используется. В проге получаем из счета
        map.put("EDIT.cTrnAccC_Inno", recip != null ? recip.INN : null);
        map.put("EDIT.cTrnAccC_Kpp", recip != null ? recip.KPP : null);
        map.put("EDIT.cTrnAccC_Name", recip != null ? recip.OWN : null);

        map.put("EDIT.cTrnVo", getFXEntity().getProperty("CTRCVO"));
        map.put("EDIT.iTrnPriority", ITRCPRIORITY);
        map.put("EDIT.iAcptTerm", ITRCACPTTERM);
        map.put("EDIT.cNalFlag", CNALFLAG);
        map.put("EDIT.cTrnPurp", getFXEntity().getProperty("CTRCPURP"));
        map.put("EDIT.Type", ITRCTYPE);
        map.put("EDIT.iTrnSop", ITRCSOP);
        map.put("EDIT.iTrnBatNum", getFXEntity().getProperty("ITRCBATNUM"));
        map.put("EDIT.iTrnDocNum", getFXEntity().getProperty("ITRCDOCNUM"));

        map.put("EDIT.mTrnSum", MTRCSUM);
        map.put("EDIT.mTrnSum_Cur", CTRCSUMCUR);
        map.put("EDIT.mTrnSum_Rate", rate != null ? rate.RATE : null);

        map.put("EDIT.iTrnAnnexDoc", getFXEntity().getProperty("ITRCANNEXDOC"));
        map.put("EDIT.mTrnAnnexLeaf", getFXEntity().getProperty("ITRCANNEXLEAF"));

        map.put("EDIT.Account", payer.ACC);
        map.put("EDIT.Account_Cur", null); // Не используется. В проге получаем из счета
        map.put("EDIT.Account_Inno", payer.INN);
        map.put("EDIT.Account_Kpp", payer.KPP);
        map.put("EDIT.Account_Name", payer.OWN);

        map.put("EDIT.cTrnMfoA", corr != null ? corr.MFO : null);
        map.put("EDIT.cTrnCorAccA", corr != null ? corr.CORACC : null);
        map.put("EDIT.cTrnBNameA", corr != null ? corr.BNAME : null);
        map.put("EDIT.Town", corr != null ? corr.TOWN : null);
        map.put("EDIT.DELIVERY_WAY", corr != null ? corr.DWAY : null);
        map.put("EDIT.cTrnAccA", corr != null ? corr.ACC : null);
        map.put("EDIT.cTrnInnA", corr != null ? corr.INN : null);
        map.put("EDIT.cTrnKppA", corr != null ? corr.KPP : null);
        map.put("EDIT.cTrnOwnA", corr != null ? corr.OWN : null);

        map.put("EDIT.iTrcWriteOff", getFXEntity().getProperty("ITRCWRITEOFF"));
        map.put("EDIT.cTrcContent", getFXEntity().getProperty("CTRCCONTENT"));
        map.put("EDIT.Summa_Ost", MTRCLEFT);

        map.put("EDIT.CCREATSTATUS",deptInfo != null ? deptInfo.CCREATSTATUS : null);
        map.put("EDIT.CBUDCODE",deptInfo != null ? deptInfo.CBUDCODE : null);
        map.put("EDIT.COKATOCODE",deptInfo != null ? deptInfo.COKATOCODE : null);
        map.put("EDIT.CNALPURP",deptInfo != null ? deptInfo.CNALPURP : null);
        map.put("EDIT.CNALPERIOD",deptInfo != null ? deptInfo.CNALPERIOD : null);
        map.put("EDIT.CNALDOCNUM",deptInfo != null ? deptInfo.CNALDOCNUM : null);
        map.put("EDIT.CNALDOCDATE",deptInfo != null ? deptInfo.CNALDOCDATE : null);
        map.put("EDIT.CNALTYPE",deptInfo != null ? deptInfo.CNALTYPE : null);
        map.put("EDIT.CDOCINDEX",deptInfo != null ? deptInfo.CDOCINDEX : null);

        if (isWriteOffFormMode()) {
            map.put("PARAMETER.Stage", "I");
        } else if (isEditFormMode()) {
            map.put("PARAMETER.Stage", "E");
        }

        return map;
    }

    /**
     * Payer account validator that skips the account-state check. It shows each warning as an
     * information alert that never blocks input.
     */
    class PayerAccValidator extends AbstractInternAccountValidator {

        @Override
        protected Result validateAccState() {
            return null;
        }

        @Override
        protected Result validateWarningMessage() {
            List<String> wm = getWarnMessage();
            if (wm != null) {
                for (String msg : wm) {
                    Alerts.info(getController(), EditFormController.this.getBundleString("TITLE_CAUTION"), getWarningHeaderByOutAccount(), msg);
                }
            }
            return null;
        }

        @Override
        public Result validate(String acc) {
            // Accounts starting with eight asterisks skip the full check; the out parameters are
            // reset to an empty map and no error is returned.
            if (acc != null && !acc.isEmpty() && acc.startsWith("********")) {
                initOutParam(new ParamMap());
                return null;
            }

            return validate();
        }
    }

    /**
     * Recomputes the remainder as the original remainder minus the entered sum. For example, a
     * remainder of 1000 and a sum of 300 give 700. A null sum leaves the original remainder
     * unchanged.
     */
    class WriteOffSumChangeCalculator implements Calculator<BigDecimal> {

        @Override
        public void calculate(BigDecimal value, Control control) {
            BigDecimal left = getTrcWriteOff().getMTRCLEFT();
            if (value != null) {
                left = left.subtract(value);
            }
            MTRCLEFT.setValue(left);

            // compareTo ignores scale, so 1000.00 against 1000 counts as the full sum and causes
            // no conversion. A different sum converts the document to a payment order, unless the
            // type already equals the order type for its kind.
            if (value != null && value.compareTo(getTrcWriteOff().getMTRCSUM()) != 0 && (Long)ITRCTYPE.getValue() != (isInterBank() ? PAYTORD_INT_TYPE : PAYTORD_EXT_TYPE)) {
                try {
                    convertToPaytOrd();
                } catch (SQLExpressionException e) {
                    handleException(e);
                }
            }
        }
    }

    /**
     * For conditional-payment types, shows the acceptance-term field filled from the annex-leaf
     * value and switches the value-date label. Any other type clears and hides the field and
     * restores the default label.
     */
    class TrcTypeChangeCalculator implements Calculator<Long> {

        @Override
        public void calculate(Long top, Control control) {
            if (PDocUtl.isCondPay(top)) {
                ITRCACPTTERM.setValue(entityObject.getITRCANNEXLEAF());
                DTRCVAL.getLabel().setText(getBundleString("DTRCVAL_02"));
                ITRCACPTTERM.setVisible(true);
            } else {
                ITRCACPTTERM.setValue(null);
                ITRCACPTTERM.setVisible(false);
                DTRCVAL.getLabel().setText(getBundleString("DTRCVAL"));
            }
        }
    }
}
