/*
 * Builds the scrolling body of a payment-order edit form and rearranges it by document kind. init
 * takes the owning EditPlatController and loads the correspondent sub-forms (Debet, Credit,
 * OurCor, ExtCor), department info and card history. It also wires calculators and length
 * validators into main's validation manager. A ChangeTopListener, registered last on main.top,
 * then adds or removes those sub-form roots and several boxes in the pack VBox each time top
 * changes. Every step reads main, so init must run before anything else; initSumCur needs all
 * three InternCorrespondent forms and initDeptInfo needs ExtCor.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.control.fxattributes.FXAttributePane;
import ru.dorrara.bicomp.control.fxcglistpane.FXCGListPane;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.app.property.PropertiesTypeEnum;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvBigDecimalField;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.control.EditDeptInfo;
import ru.dorrara.fxpdoc.control.ExternCorrespondent;
import ru.dorrara.fxpdoc.control.InternCorrespondent;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.Pair;
import ru.dorrara.utils.S;

/**
 *  <p>Title: EditPlatScrollController</p>
 *  <p>Description: Контроллер платежного поручения.</p>
 */
public class EditPlatScrollController implements Initializable
{
    @FXML
    protected JInvTextField CTRNPURP;
    @FXML
    protected JInvTextField CTRNVO;
    @FXML
    protected JInvTextField CTRNTEXT3;
    /**
     * Its LOV list is limited to the currency codes gathered by CurListHelper in initSumCur.
     */
    @FXML
    protected JInvTextField MTRNSUM_CUR;
    /**
     * Read by onVatAction as the base sum for the VAT dialog; a null or zero value stops the
     * dialog from opening.
     */
    @FXML
    protected JInvMoneyField MTRNSUM;
    @FXML
    protected JInvLongField ITRNANNEXDOC;
    @FXML
    protected JInvLongField ITRNANNEXLEAF;
    @FXML
    protected JInvBigDecimalField MTRNSUM_RATE;
    /**
     * Its width drives the first column of the department-info grid (minus 5), so the two forms
     * line up.
     */
    @FXML
    protected JInvLabel lblCTRNPURP;
    /**
     * Vertical container whose children ChangeTopListener inserts and removes by index (0 and 1
     * for correspondents, 3 and 4 for optional boxes).
     */
    @FXML
    protected VBox pack;
    /**
     * Present in pack only while top.isMo() holds.
     */
    @FXML
    protected HBox annexBox;
    /**
     * Present in pack only while top.isClaim() holds.
     */
    @FXML
    protected HBox condPayBox;
    @FXML
    protected FXAttributePane attrPane;
    @FXML
    protected FXCGListPane cgPane;
    /**
     * Holds the CardHistor root and stays in pack only while top.isPaytOrd() holds.
     */
    @FXML
    protected javafx.scene.control.TitledPane cardHistorPane;

    /**
     * Set only by init; the init steps and every inner class dereference it, so none of them may
     * run before init.
     */
    private EditPlatController main;
    protected InternCorrespondent Debet;
    protected InternCorrespondent Credit;
    protected InternCorrespondent OurCor;
    protected ExternCorrespondent ExtCor;
    protected EditDeptInfo DeptInfo;
    protected CardHistor CardHistor;
    /**
     * Built on OurCor in initOurCor; shown or hidden by ChangeTopListener.
     */
    protected EditCorAccController CorAcc;

    protected final Property<String> TrnAccA_Save = new SimpleStringProperty(this,"EDIT.cTrnAccA_Save");

    public EditPlatScrollController()
    {
        super();
    }


    /**
     * Left empty because setup needs the owning controller, which only init supplies.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
    }

    /**
     * Both the full-account and change-id flags come from the same isAllowChangeIdSmr option, and
     * arrested account states are accepted. At CONTROL stage with the auto-fill-disable option
     * set, ClearAccAttr is bound to ACC, so a new account wipes the INN, KPP and owner fields.
     */
    private void initDebet() throws Exception
    {
        Debet = (InternCorrespondent)ControllerUtil.load(InternCorrespondent.class);
        Debet.init(main,"Debet");
        Debet.setTop(main.top);
        Debet.setOper(InternCorrespondent.DebitCreditEnum.DEBIT);
        Debet.getAccValidator().setTop(main.top);

        Debet.setAllowFullAcc(main.options.isAllowChangeIdSmr());
        Debet.setAllowChangeIdSmr(main.options.isAllowChangeIdSmr());
        Debet.getAccValidator().setAllowArrestedAccState(true);

        if (((PPlatDataObject)main.getDataObject()).getStage() == RegisterStageEnum.CONTROL && main.options.is_CtrlAutoFillAccAttrDisable())
        {
            main.getValidMan().bindControls2Calculator(new ClearAccAttr(Debet), Debet.ACC);
        }
    }

    /**
     * Unlike Debet, full account entry is always allowed and the change-id flag is not set here.
     */
    private void initCredit() throws Exception
    {
        Credit = (InternCorrespondent)ControllerUtil.load(InternCorrespondent.class);
        Credit.init(main,"Credit");
        Credit.setTop(main.top);
        Credit.setOper(InternCorrespondent.DebitCreditEnum.CREDIT);
        Credit.getAccValidator().setTop(main.top);
        Credit.setAllowFullAcc(true);
        Credit.getAccValidator().setAllowArrestedAccState(true);

        if (((PPlatDataObject)main.getDataObject()).getStage() == RegisterStageEnum.CONTROL && main.options.is_CtrlAutoFillAccAttrDisable())
        {
            main.getValidMan().bindControls2Calculator(new ClearAccAttr(Credit), Credit.ACC);
        }
    }

    /**
     * No operation is set here; ChangeTopListener sets DEBIT or CREDIT from isOutGoingDeb. CorAcc
     * is built on this form, so it must load after OurCor.init.
     */
    private void initOurCor() throws Exception
    {
        OurCor = (InternCorrespondent)ControllerUtil.load(InternCorrespondent.class);
        OurCor.init(main,"OurCor");
        OurCor.setTop(main.top);

        OurCor.setAllowFullAcc(main.options.isAllowChangeIdSmr());
        OurCor.setAllowChangeIdSmr(main.options.isAllowChangeIdSmr());
        OurCor.getAccValidator().setAllowArrestedAccState(true);

        if (((PPlatDataObject)main.getDataObject()).getStage() == RegisterStageEnum.CONTROL && main.options.is_CtrlAutoFillAccAttrDisable())
        {
            main.getValidMan().bindControls2Calculator(new ClearAccAttr(OurCor), OurCor.ACC);
        }

        CorAcc = (EditCorAccController)ControllerUtil.load(EditCorAccController.class);
        CorAcc.init(OurCor);

        // A null maximum means no length check on the owner name.
        if (main.options.getMaxLenPay() != null)
        {
            main.getValidMan().bindControls2Validator(new CheckLengthValidator(main.options.getMaxLenPay().intValue(), "ERROR.MAX_LEN_PAY"), OurCor.OWN);
        }
    }

    /**
     * One CurListHelper serves as the LOV filter parameter source and as a listener on the LOV
     * value and on the currency of all three internal correspondents. Any currency they pick is
     * therefore added to the selectable list.
     */
    private void initSumCur()
    {
        CurListHelper helper = new CurListHelper();
        JInvEntityLov lov = (JInvEntityLov)MTRNSUM_CUR.getLOV();
        lov.setChoiceFilter(helper.getChoiceFilter(), true);
        lov.setParameters(helper);
        lov.valueProperty().addListener(helper);

        Debet.curProperty().addListener(helper);
        Credit.curProperty().addListener(helper);
        OurCor.curProperty().addListener(helper);
    }

    private void initPurp()
    {

        if (main.options.getMaxLenPurp() != null)
        {
            CheckLengthValidator clv = new CheckLengthValidator(main.options.getMaxLenPurp().intValue(), "ERROR.MAX_LEN_PURP");
            // Evaluated at validation time, so incoming or interbank documents skip the purpose
            // length check according to the current top, not the top at init.
            clv.setSkipCheck(()-> {return main.top.isIncoming() || main.top.isInterBank();});
            main.getValidMan().bindControls2Validator(clv, CTRNPURP);
        }

    }

    /**
     * Mirrors the internal correspondents: conditional attribute clearing on ACC at CONTROL stage
     * and an optional maximum length on OWN.
     */
    private void initExtCor() throws Exception
    {
        ExtCor = (ExternCorrespondent)ControllerUtil.load(ExternCorrespondent.class);
        ExtCor.init(main,"ExtCor");
        ExtCor.setTop(main.top);

        if (((PPlatDataObject)main.getDataObject()).getStage() == RegisterStageEnum.CONTROL && main.options.is_CtrlAutoFillAccAttrDisable())
        {
            main.getValidMan().bindControls2Calculator(new ClearExtAccAttr(ExtCor), ExtCor.ACC);
        }

        if (main.options.getMaxLenRec() != null)
        {
            main.getValidMan().bindControls2Validator(new CheckLengthValidator(main.options.getMaxLenRec().intValue(), "ERROR.MAX_LEN_REC"), ExtCor.OWN);
        }
    }

    private void initDeptInfo() throws Exception
    {
        DeptInfo = (EditDeptInfo)ControllerUtil.load(EditDeptInfo.class);
        DeptInfo.init(main, "DeptInfo");
        DeptInfo.setTop(main.top);

        // Only expands the pane when the flag turns true; a false value never collapses it.
        ExtCor.deptinfoProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {if(newValue) DeptInfo.setExpanded(true);});

        DeptInfoReqValidator rv = new DeptInfoReqValidator();

        // All department fields share one validator instance and so one cached lookup. The
        // statement after this one binds the first column of CDOCINDEX's grid to the purpose label
        // width minus 5.
        DeptInfo.getDeptInfoFields().forEach( (c) -> c.setCustomReqValidator(rv));

        ((ColumnConstraints)((GridPane)ParentUtil.getParent(DeptInfo.CDOCINDEX, GridPane.class)).getColumnConstraints().get(0)).
        prefWidthProperty().bind(lblCTRNPURP.widthProperty().subtract(5));

        // Initial slot 3; ChangeTopListener later removes it or re-inserts it at 3 according to
        // isDeptInfo.
        pack.getChildren().add(3,DeptInfo.getRoot());

    }

    private void initCardHistor() throws Exception
    {
        // The root is placed in the titled pane and padded by 5 on every side before init is
        // called.
        CardHistor = (CardHistor)ControllerUtil.load(CardHistor.class);

        cardHistorPane.setContent(CardHistor.getRoot());
        CardHistor.getRoot().setPadding( new Insets(5,5,5,5));
        CardHistor.init(main, "CardHistor");
    }

    /**
     * The order matters: main is stored first, correspondents load before the currency helper and
     * dept info, and the top listener is attached last once every sub-form it touches exists.
     */
    protected void init(EditPlatController main) throws Exception
    {
        this.main = main;
        initDebet();
        initCredit();
        initOurCor();
        initSumCur();
        initExtCor();
        initPurp();
        initDeptInfo();
        initCardHistor();
        initTrnAttr();
        initCatGrp();

        // Runs only on later changes of top; init does not call it itself.
        main.top.addListener(new ChangeTopListener());
    }

    private void initTrnAttr() throws Exception
    {
        // The pane is expanded only when the entity already has attributes; null or empty leaves
        // it as the FXML set it.
        attrPane.initProperty("TrnAttr");
        if(main.getEntityObject().getTrnAttr() != null && !main.getEntityObject().getTrnAttr().isEmpty())
            ((TitledPane)ParentUtil.getParent(attrPane, TitledPane.class)).setExpanded(true);
    }

    private void initCatGrp() throws Exception
    {
        // Same rule as initTrnAttr, for categories and groups.
        cgPane.initProperty("CatGrp");
        if(main.getEntityObject().getCatGrp() != null && !main.getEntityObject().getCatGrp().isEmpty())
            ((TitledPane)ParentUtil.getParent(cgPane, TitledPane.class)).setExpanded(true);
    }

    /**
     * Opens the VAT parameter dialog only for a non-null, non-zero sum. The dialog result is
     * ignored unless it is RET_OK.
     */
    @FXML
    private void onVatAction(ActionEvent ev)
    {
        BigDecimal sum = (BigDecimal)Controls.getValue(MTRNSUM);
        if (sum == null || sum.compareTo(BigDecimal.ZERO) == 0) return;

        new FXFormLauncher(main,EditVatParamController.class)
            .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
            .callback((ok, ctrl)-> {
                if (ok != AbstractBaseController.FormReturnEnum.RET_OK) return;

                // Both corrections use the sum captured before the dialog opened, so the purpose
                // is built from the original sum, not the corrected one.
                Controls.setValue(MTRNSUM,((EditVatParamController)ctrl).correctSum(sum));
                Controls.setValue(CTRNPURP, ((EditVatParamController)ctrl).correctPurpose((String)Controls.getValue(CTRNPURP), sum));
            })
            .doModal();
    }

    /**
     * Список валют для выбора: валюты из настроек плюс валюты, встреченные в счетах документа.
     */
    private static class CurListHelper implements ParametersByName, ChangeListener<String>
    {
        private String list = (String)BaseApp.APP().getProperties(PropertiesTypeEnum.SMR).getProperty("CSMRCUR");
        private final static String PARAMETER_NAME = "usecurlist";

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
        {
            // contains is a substring test. For example, with list "RUB;USD", "EUR" gives
            // "RUB;USD;EUR", while "USD" again leaves it unchanged.
            if(!S.isNullOrEmpty(newValue) && ! list.contains(newValue))
            {
                list = list + ";" + newValue;
            }

        }

        @Override
        public boolean hasParameter(String parameterName)
        {
            return PARAMETER_NAME.equals(parameterName);
        }

        @Override
        public Object getParameter(String parameterName)
        {
            if(PARAMETER_NAME.equals(parameterName))
            {
                return list;
            }
            // Any other name gets the interface's NO_PARAMETER_VALUE marker.
            return NO_PARAMETER_VALUE;
        }

        /**
         * Produces "INSTR (:usecurlist, cCurIso) > 0", which keeps rows whose cCurIso occurs in
         * the bound list string.
         */
        public String getChoiceFilter()
        {
            return String.format("INSTR (:%s, cCurIso) > 0", PARAMETER_NAME);
        }
    }

    /**
     * Bound to an external account control; any non-null new value clears INN, KPP and owner, and
     * null leaves them.
     */
    private class ClearExtAccAttr implements Calculator<String>
    {
        final ExternCorrespondent cor;
        public ClearExtAccAttr(ExternCorrespondent cor)
        {
            this.cor = cor;
        }

        @Override
        public void calculate(String value, Control control)
        {
            if (value != null)
            {
                Controls.setValue(cor.INN, null);
                Controls.setValue(cor.KPP, null);
                Controls.setValue(cor.OWN, null);
            }
        }
    }

    /**
     * Same as ClearExtAccAttr, plus it empties the KPP drop-down items when they exist.
     */
    private class ClearAccAttr implements Calculator<String>
    {
        final InternCorrespondent cor;
        public ClearAccAttr(InternCorrespondent cor)
        {
            this.cor = cor;
        }

        @Override
        public void calculate(String value, Control control)
        {
            if (value != null)
            {
                Controls.setValue(cor.INN, null);
                Controls.setValue(cor.KPP, null);
                Controls.setValue(cor.OWN, null);
                if (cor.KPP.getItems() != null) cor.KPP.getItems().clear();
            }
        }
    }

    /**
     * Supplied as the custom requirement check for each department field. It returns false and
     * expands DeptInfo when department info is needed, and true otherwise.
     */
    private class DeptInfoReqValidator implements Function<Control, Boolean>
    {

        /**
         * Single-entry cache mapping the last credit account to its lookup result, so repeated
         * checks on the same account skip PDocUtl.
         */
        private Pair<String,Boolean> lastCheck;

        private boolean checkCreatStatus()
        {
            // At CONTROL stage the creator status never forces department info.
            if (((PPlatDataObject)main.getDataObject()).getStage() == RegisterStageEnum.CONTROL) return false;
            String val = (String)Controls.getValue(DeptInfo.CCREATSTATUS);
            // Forces it for any non-null status other than "0".
            return val != null && !"0".equals(val);
        }

        private boolean isDeptInfoRequired(String acc)
        {
            // The cache starts keyed by null with false. A null account on the first call
            // therefore returns false without a lookup.
            if (lastCheck == null) lastCheck = new Pair(null, false);
            if (!Objects.equals(lastCheck.getFirst(), acc))
            {
                lastCheck.setSecond(PDocUtl.isDeptInfoRequired(main.getTaskContext(), acc));
                lastCheck.setFirst(acc);
            }
            return lastCheck.getSecond();
        }

        @Override
        public Boolean apply(Control c)
        {
            boolean req;

            // Interbank documents need it only when top has the KPP flag and the credit account
            // requires it; otherwise the external correspondent's deptinfo flag decides.
            if (main.top.isInterBank())
            {
                req = main.top.isKpp() && isDeptInfoRequired((String)Controls.getValue(Credit.ACC));
            } else
            {
                req = ExtCor.deptinfoProperty().get();
            }

            if (req || checkCreatStatus())
            {
                DeptInfo.setExpanded(true);
                return false;
            }
            else
            {
                return true;
            }

        }
    }

    /**
     * Rebuilds pack and the correspondent titles and operations from the current top value.
     */
    private class ChangeTopListener implements ChangeListener<Long>
    {

        @Override
        public void changed(ObservableValue<? extends Long> observable, Long oldValue, Long newValue)
        {
            changed((TopProperty)observable);
        }

        /**
         * Inserts only when absent, so repeated top changes never duplicate a node; pos is the
         * index at that moment.
         */
        private void checkContains(int pos, Node node)
        {
            if (!pack.getChildren().contains(node)) pack.getChildren().add(pos, node);
        }

        private void changed(TopProperty top)
        {

            // Interbank: our and external sides leave, Debet sits at 0, and Credit sits at 1
            // unless this is a card reserve.
            if( top.isInterBank() )
            {
                pack.getChildren().removeAll(OurCor.getRoot(), ExtCor.getRoot());
                checkContains(0, Debet.getRoot());
                if (top.isCardReserv())
                {
                    pack.getChildren().remove(Credit.getRoot());
                }
                else
                {
                    checkContains(1, Credit.getRoot());
                }

                // Payer and payee wording is used only when the document is neither MO nor card
                // reserve.
                if (!top.isMo() && !top.isCardReserv())
                {
                    Debet.setTitle(main.getBundleString("DEBET_PAYER"));
                    Credit.setTitle(main.getBundleString("CREDIT_PAYEE"));
                }
                else
                {
                    Debet.setTitle(main.getBundleString("DEBET"));
                    Credit.setTitle(main.getBundleString("CREDIT"));
                }
            }
            else
            {
                // Non-interbank: Debet and Credit leave, and OurCor and ExtCor take slots 0 and 1.
                pack.getChildren().removeAll(Debet.getRoot(), Credit.getRoot());
                checkContains(0, OurCor.getRoot());
                checkContains(1, ExtCor.getRoot());

                // For an outgoing debit our side is the payer and is debited; otherwise it is the
                // payee and is credited.
                if( top.isOutGoingDeb() )
                {
                    OurCor.setTitle(main.getBundleString("OURCOR_PAYER"));
                    OurCor.setOper(InternCorrespondent.DebitCreditEnum.DEBIT);
                    ExtCor.setTitle(main.getBundleString("EXTCOR_PAYEE"));
                }
                else
                {
                    OurCor.setTitle(main.getBundleString("OURCOR_PAYEE"));
                    OurCor.setOper(InternCorrespondent.DebitCreditEnum.CREDIT);
                    ExtCor.setTitle(main.getBundleString("EXTCOR_PAYER"));
                }
            }

            // annexBox and DeptInfo both target index 3. If both are absent, DeptInfo is inserted
            // second and ends at 3, pushing annexBox to 4.
            if( top.isMo() )
            {
                checkContains(3, annexBox);
            }
            else
            {
                pack.getChildren().remove(annexBox);
            }

            if( top.isDeptInfo() )
            {
                checkContains(3, DeptInfo.getRoot());
            }
            else
            {
                pack.getChildren().remove(DeptInfo.getRoot());
            }

            if( top.isClaim() )
            {
                checkContains(4, condPayBox);
            }
            else
            {
                pack.getChildren().remove(condPayBox);
            }

            if ( top.isPaytOrd() )
            {
                checkContains(4, cardHistorPane);
            }
            else
            {
                pack.getChildren().remove(cardHistorPane);
            }

            // && binds tighter than ||: incoming documents always show it, and outgoing debits
            // show it only with a non-null correspondent account.
            if( top.isIncoming() || top.isOutGoingDeb() && main.getEntityObject().getCTRNCORACCO() != null)
            {
                CorAcc.show();
            }
            else
            {
                CorAcc.hide();
            }

        }

    }

    /**
     * Length check that warns rather than blocks: the user may accept an overlong value.
     */
    private class CheckLengthValidator implements Validator<String>
    {
        private final int maxLength;
        private final String key;
        private BooleanSupplier skipCheck;

        public CheckLengthValidator(int maxLength, String key)
        {
            this.maxLength = maxLength;
            this.key = key;
        }

        public void setSkipCheck(BooleanSupplier skipCheck)
        {
            this.skipCheck = skipCheck;
        }

        @Override
        public Result validate(String value)
        {
            // Null or empty values are never checked.
            if (S.isNullOrEmpty(value)) return null;

            if (skipCheck != null && skipCheck.getAsBoolean()) return null;

            if (value.length() > maxLength)
            {
                // The bundle text gets the limit and the actual length. For example, a limit of
                // 160 and 170 characters give a header built from 160 and 170.
                String hdr = main.getBundleString(key, maxLength, value.length());
                // Answering yes accepts the value; answering no returns an error result with that
                // header.
                if (Alerts.yesNo(main, null, hdr, value)) return null;
                return new Result(null, hdr);
            }
            return null;
        }
    }

}
