/*
 * Drives the scrolled body of a conversion edit form. It connects the debit, credit, buy, sale and
 * second-credit account fields to pick lists, validators and calculators, and shows or hides rows
 * and panes according to the operation type held in main.TOP. The owning EditConvController must
 * call init first, then afterInit. Validators fill the currency, name and INN fields from the
 * account entered, and calculators recompute read-only state and default values. The inner classes
 * read the main controller's entity, options and TOP value each time they run, so they always see
 * the current form state.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.control.JInvTextFieldBiComp;
import ru.dorrara.bicomp.control.fxattributes.FXAttributePane;
import ru.dorrara.bicomp.control.fxcglistpane.FXCGListPane;
import ru.dorrara.bicomp.lov.PUsrLov;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.GridPaneUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.app.property.PropertiesTypeEnum;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.Binder;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.control.CustomerAttr;
import ru.dorrara.fxpdoc.control.ExternCorrespondent;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.get_acc_lov.PVAccOnline;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.validator.AbstractInternAccountValidator;
import ru.dorrara.fxpdoc.validator.AfterInitValidator;
import ru.dorrara.utils.S;

/**
 * The initialize method does nothing, so no wiring exists until init is called with the main
 * controller.
 */
public class EditConvScrollController implements Initializable
{
    
    /**
     * Validators overwrite these fields with the account they return, so the text typed by the
     * user is replaced by the validated form.
     */
    @FXML
    protected JInvTextFieldAccountNum
        ACC_DEB,
        ACC_CRED,
        ACC_BUY,
        ACC_SALE,
        ACC_CRED2;
    @FXML
    protected JInvTextField
        CUR_DEB,
        CUR_CRED,
        CUR_CRED2;
    @FXML
    protected JInvMoneyField
        SUMMA_DEB,
        SUMMA_CRED,
        SUMMA_CRED2;
    /**
     * Filled by AccDebValidator and AccCredValidator from the validated account, and set to the
     * empty input again when the account is cleared.
     */
    @FXML
    protected JInvTextField
        ACC_DEB_NAME,
        ACC_DEB_INNO,
        ACC_CRED_NAME,
        ACC_CRED_INNO;
    @FXML
    protected JInvTextField
        NPL,
        VO;
    @FXML
    protected JInvTextFieldBiComp
        CASH_SYMBOL,
        CASHER;
    @FXML
    protected VBox pack;
    @FXML
    protected FXAttributePane attrPane;
    @FXML
    protected FXCGListPane cgPane;
    @FXML
    protected JInvLabel lblITRNANNEXDOC;
    /**
     * Rows of this grid are inserted and deleted at run time by UseAccCred2ChangeListener and
     * UseTransitAccChangeListener, so fixed row numbers used there depend on its layout.
     */
    @FXML private GridPane accGridPane;
    
    /**
     * Loaded in initCustomerAttr; changeConvTop adds its root to pack or removes it, and
     * CashSymbolCalculator reads and fills its NAME, DOC, DOC_SERNUM and DOC_POLICE fields.
     */
    protected CustomerAttr customerAttr;
    /**
     * Loaded in initExternCorrespondent, which also appends the OKATO controls to its container;
     * its root is shown in pack only for type 32.
     */
    protected ExternCorrespondent extRec;
    /**
     * Loaded in initExternCorrespondent; only its OKATO_LABEL and OKATO controls are used, placed
     * in row 4 of extRec's container.
     */
    protected OkatoController oc;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
    }
    
    /*  
        В этот метод из основного контроллера 
        передается ссылка на основной контроллер 
    */
    protected ObservableBooleanValue focusCredControl;
    /**
     * Set first in init because every later init step and every inner class dereferences it.
     */
    private EditConvController main;
    /**
     * The order matters: customerAttr and extRec are loaded before initCashSymbol binds
     * CashSymbolCalculator, which reads customerAttr.NAME, and before changeConvTop can be called,
     * which dereferences both. focusCredControl is built last, and any AccountActionHelper must be
     * created after it.
     */
    protected void init(EditConvController main) throws Exception
    {
        this.main = main;
        initAccDeb();
        initAccCred();
        initAccSaleBuy();
        initAccCred2();
        initCustomerAttr();
        initExternCorrespondent();
        initCashSymbol();
        initTrnAttr();
        initCatGrp();
        // ORs the focused properties of six controls, including ACC_SALE, into one observable
        // flag.
        this.focusCredControl = ACC_CRED.
            focusedProperty().
            or(CUR_CRED.focusedProperty()).
            or(ACC_CRED_NAME.focusedProperty()).
            or(ACC_CRED_INNO.focusedProperty()).
            or(SUMMA_CRED.focusedProperty()).
            or(ACC_SALE.focusedProperty());
    }
    
    /**
     * Casts the LOVs that CASH_SYMBOL and CASHER already carry to JInvEntityLov and PUsrLov; a
     * field with a different LOV type throws ClassCastException here.
     */
    protected void afterInit()
    {
        initCashSymbolLov();
        initCasherLov();
    }
    
    private void initAccDeb()
    {
        AccDebLov lov = new AccDebLov();
        ACC_DEB.setLOV(lov, false);
        // When a row is chosen in the list, CUR_DEB receives that row's account currency.
        lov.bindControl(CUR_DEB, (a) -> ((PVAccOnline) a).getCACCCUR());
        
        AccDebValidator accValidator = new AccDebValidator(); 
        accValidator.bindToControls(ACC_DEB);
        // The validator receives main.trnType so its checks can depend on the transaction type.
        accValidator.setTop(main.trnType);
        
        // The after-init validator is created only when the loaded entity already has a debit
        // account.
        if (main.getEntityObject().getACC_DEB() != null) {
            AfterInitValidator.create(ACC_DEB); 
        }
    }

    private void initAccSaleBuy() throws Exception
    {
        // One listener watches both the transit-account option and the TOP value. It must be built
        // while ACC_BUY and ACC_SALE are still in the grid, because its fields record their child
        // indices at construction.
        final UseTransitAccChangeListener listener = new UseTransitAccChangeListener();
        main.options.useTransitAccProperty().addListener(listener);
        main.TOP.getLOV().valueProperty().addListener(listener);
        // Applies the current state at once. The arguments are ignored, so nulls are enough; with
        // a non-null TOP this may remove the buy and sale rows immediately.
        listener.changed(null, null, null);
        
        ACC_BUY.setLOV(new AccBuyLov(), true);
        ACC_SALE.setLOV(new AccSaleLov(), true);
        // Binds the buy and sale fields to the entity after their LOVs are set.
        Binder.bind(main.getFXEntity(), Arrays.asList(ACC_BUY, ACC_SALE), main);
    }
    
    private void initAccCred()
    {
        // Composite list that first offers the customer's own accounts, then the general credit
        // list; see AccCredLov.
        AccCredLov lov = new AccCredLov(); 
        ACC_CRED.setLOV(lov, false);

        AccCredValidator accValidator = new AccCredValidator(); 
        accValidator.bindToControls(ACC_CRED);
        accValidator.setTop(main.trnType);
        
        if (main.getEntityObject().getACC_CRED() != null) {
            AfterInitValidator.create(ACC_CRED); 
        }
    }
    
    private void initAccCred2() throws Exception
    {
        // Its show flag starts true, so the first call removes the second-credit row unless TOP is
        // 33; when TOP is null the row stays.
        final UseAccCred2ChangeListener listener = new UseAccCred2ChangeListener();
        main.TOP.getLOV().valueProperty().addListener(listener);
        listener.changed(null, null, null);

        ACC_CRED2.setLOV(new CashAccCred2Lov(), false);

        CashAccCred2Validator accValidator = new CashAccCred2Validator(); 
        accValidator.bindToControls(ACC_CRED2);
        accValidator.setTop(main.trnType);
        
        Binder.bind(main.getFXEntity(), Arrays.asList(ACC_CRED2), main);
        // CashAccCred2Calculator is registered against TOP and ACC_CRED, which decide whether
        // ACC_CRED2 is editable.
        main.getValidMan().bindControls2Calculator(new CashAccCred2Calculator(), main.TOP, ACC_CRED); 
        if (main.getEntityObject().getACC_CRED2() != null) {
            AfterInitValidator.create(ACC_CRED2); 
        }
    }

    
    
    private void initCustomerAttr() throws Exception 
    {
        // After loading, the first column of the customer grid takes its preferred width from
        // lblITRNANNEXDOC, so its labels line up with this pane's label column.
        customerAttr = ControllerUtil.load(CustomerAttr.class);
        customerAttr.init(main, "CustomerAttr");
        ((ColumnConstraints) ((GridPane) customerAttr.getRoot()).getColumnConstraints().get(0)).prefWidthProperty().bind(lblITRNANNEXDOC.widthProperty());        
    }
    
    private void initExternCorrespondent() throws Exception
    {
        extRec = ControllerUtil.load(ExternCorrespondent.class);
        extRec.init(main, "CASH_REC");
        
        // The OKATO label and field are placed in row 4 of the correspondent grid, in columns 0
        // and 1, and the field is bound to the entity separately.
        oc = ControllerUtil.load(OkatoController.class);
        extRec.getContainer().add(oc.OKATO_LABEL, 0, 4);
        extRec.getContainer().add(oc.OKATO, 1, 4);
        Binder.bind(main.getFXEntity(), Arrays.asList(oc.OKATO), main);
    }

    private void initCashSymbol()
    {
        // The calculator is registered against TOP and all three account fields that can change
        // the cash account or its currency.
        main.getValidMan().bindControls2Calculator(new CashSymbolCalculator(), main.TOP, ACC_DEB, ACC_CRED, ACC_CRED2);
        CASH_SYMBOL.setCustomReqValidator(new CashSymbolReqValidator());
    }
    
    private void initCasherLov()
    {
        // The filter keeps users linked through C2A to the cash account and currency; skipping the
        // filter string means the typed text does not narrow the list.
        PUsrLov lov = (PUsrLov) CASHER.getLOV();
        lov.setSkipFilterString(true);
        lov.setFilter("cUsrLogName IN (SELECT cC2aLogName FROM C2A WHERE cC2AAcc = :acc AND cC2ACur = :cur)");
        lov.setParameters(pn -> {
            final Long type = (Long) main.TOP.getValue();
            // For type 32 the debit side supplies :acc and :cur, and for 33 the credit side. For
            // example, with TOP 32, "acc" returns ACC_DEB's value. Any other or null type yields
            // null for every parameter.
            if (type != null && (type == 32L || type == 33L)) {
                if ("acc".equals(pn)) {
                    return Controls.getValue(type == 32L ? ACC_DEB : ACC_CRED);
                } else if ("cur".equals(pn)) {
                    return Controls.getValue(type == 32L ? CUR_DEB : CUR_CRED);
                }
            }
            return null;
        });
    }

    private void initCashSymbolLov()
    {
        JInvEntityLov lov = (JInvEntityLov) CASH_SYMBOL.getLOV();
        lov.setSkipFilterString(true);
        // DECODE gives NULL for types other than 32 and 33, and an equality with NULL matches no
        // row, so the list is empty then.
        lov.setFilter("cSkpType = DECODE (:top, 32, 'П', 33, 'Р')");
        // Every parameter name resolves to the current TOP value; only :top is used in the filter.
        lov.setParameters((ParametersByName) (pn) -> (Long) main.TOP.getValue());
    }

    private void initTrnAttr() throws Exception
    {
        attrPane.initProperty("TrnAttr");
        // The pane holding the attributes is expanded only when the loaded entity has at least one
        // TrnAttr entry; null and empty both leave it collapsed.
        if (main.getEntityObject().getTrnAttr() != null && ! main.getEntityObject().getTrnAttr().isEmpty()) {
            TitledPane titledPane = (TitledPane) ParentUtil.getParent(attrPane, TitledPane.class);
            titledPane.setExpanded(true);
        }
    }
    
    private void initCatGrp() throws Exception
    {
        cgPane.initProperty("CatGrp");
        if (main.getEntityObject().getCatGrp() != null && ! main.getEntityObject().getCatGrp().isEmpty()) {
            TitledPane titledPane = (TitledPane) ParentUtil.getParent(cgPane, TitledPane.class);
            titledPane.setExpanded(true);
        }
    }
    
    /**
     * top must not be null, since longValue is called on it. Index 1 and 2 inserts rely on
     * customerAttr preceding extRec; extRec is only shown for 32, when customerAttr is shown too.
     * For example, 33 shows customerAttr and clears and removes extRec, and 20 clears and removes
     * both.
     */
    protected void changeConvTop(Long top)
    {
        // Клиент
        if (top.longValue() == 32L || top.longValue() == 33L) {
            // The contains check keeps a repeated call with the same type from adding the root
            // twice.
            if (! pack.getChildren().contains(customerAttr.getRoot())) {
                pack.getChildren().add(1, customerAttr.getRoot());
            }
        } else {
            // Values are cleared before a pane is removed, so a hidden pane leaves nothing behind
            // in the entity.
            customerAttr.setValue(null);
            pack.getChildren().remove(customerAttr.getRoot());
        }
        // Корреспондент
        if (top.longValue() == 32L) {
            if (! pack.getChildren().contains(extRec.getRoot())) {
                pack.getChildren().add(2, extRec.getRoot());
            }
        } else {
            extRec.setValue(null);
            pack.getChildren().remove(extRec.getRoot());
        }
        
        // Cash symbol and cashier fields, with their labels, are visible only for types 32 and 33.
        boolean cash = top.longValue() == 32L || top.longValue() == 33L;
        CASH_SYMBOL.setVisible(cash);
        CASH_SYMBOL.getLabel().setVisible(cash);
        CASHER.setVisible(cash);
        CASHER.getLabel().setVisible(cash);
    }
    
    
    
    
    /**
     * ACC_CRED2 becomes editable only for type 33 when the credit currency is set and differs from
     * the base currency. For example, a base currency A and a CUR_CRED of B under TOP 33 give ro
     * false. In every other case ACC_CRED2 and SUMMA_CRED2 are locked.
     */
    class CashAccCred2Calculator implements Calculator<Object>
    {

        @Override
        public void calculate(Object old, Control eventControl)
        {
            String basecur = main.getBaseCur();
            boolean ro = true;
            Long top = (Long) main.TOP.getValue();
            if (top != null && basecur != null) {
                String curc = Controls.getValue(CUR_CRED);
                if (top.longValue() == 33L && curc != null && ! basecur.equals(curc)) {
                    ro = false;
                }
            }

            ACC_CRED2.setReadOnly(ro);
            // When editable, SUMMA_CRED2 is not unlocked here; CashAccCred2Validator unlocks it
            // once a valid account is entered.
            if (ro) {
                SUMMA_CRED2.setReadOnly(ro);
                // While the form is in AFTER_INIT state the second-credit values are kept, so
                // values loaded with a record are not wiped when the calculator first runs.
                if (main.getLifeCycleState() != LifeCycleStateEnum.AFTER_INIT) {
                    Controls.setValue(ACC_CRED2, null);
                    Controls.setValue(SUMMA_CRED2, null);
                    Controls.setValue(CUR_CRED2, null);
                }
            }
        }
        
    }
    
    /**
     * Reads the base currency from the SMR properties key CSMRCUR, not main.getBaseCur(). It
     * returns true except for type 32 with a base-currency debit, or type 33 with a base-currency
     * credit. In those cases the result is the negation of CASH_SYMBOL.isRequired(), so a required
     * field in those cases yields false.
     */
    class CashSymbolReqValidator implements Function<Control, Boolean>
    {

        @Override
        public Boolean apply(Control c)
        {
            String basecur = (String) BaseApp.APP().getProperties(PropertiesTypeEnum.SMR).getProperty("CSMRCUR");
            boolean ok = true;
            Long top = (Long) main.TOP.getValue();
            if ( top != null && basecur != null) {
                if (top.longValue() == 32L && basecur.equals(Controls.getValue(CUR_DEB))) {
                    ok = ! CASH_SYMBOL.isRequired();
                } else if (top.longValue() == 33L && basecur.equals(Controls.getValue(CUR_CRED))) {
                    ok = ! CASH_SYMBOL.isRequired();
                }
            }
            return ok;
        }
        
    } 
    
    /**
     * CASH_SYMBOL becomes editable for type 32 with a base-currency debit, or for type 33 when
     * either CUR_CRED or CUR_CRED2 is the base currency. For example, TOP 33 with only CUR_CRED2
     * in base currency still unlocks it.
     */
    class CashSymbolCalculator implements Calculator<Object>
    {

        @Override
        public void calculate(Object old, Control eventControl)
        {
            String basecur = main.getBaseCur();
            boolean ro = true;
            Long top = (Long) main.TOP.getValue();
            if ( top != null && basecur != null) {
                if (top.longValue() == 32L && basecur.equals(Controls.getValue(CUR_DEB))) {
                    ro = false;
                } else if (top.longValue() == 33L && 
                        ( basecur.equals(Controls.getValue(CUR_CRED)) || basecur.equals(Controls.getValue(CUR_CRED2)) ) ) {
                    ro = false;
                }
            }
            CASH_SYMBOL.setReadOnly(ro);
            // Outside AFTER_INIT a locked symbol is cleared, and an editable one is checked and
            // defaulted.
            if (main.getLifeCycleState() != LifeCycleStateEnum.AFTER_INIT) {
                if (ro) {
                    Controls.setValue(CASH_SYMBOL, null);
                } else {
                    // Resolves to this inner class's own initCashSymbol, not the outer method of
                    // the same name that registers this calculator.
                    initCashSymbol();
                }
                // Customer details are filled only when NAME is still empty, from the side
                // opposite the cash account: credit for 32, debit for 33.
                if (Controls.getValue(customerAttr.NAME) == null && top != null) {
                    if (top.longValue() == 32L) {
                        calcCashCustomerAttr(Controls.getValue(ACC_CRED), Controls.getValue(CUR_CRED));
                    } else if (top.longValue() == 33L) {
                        calcCashCustomerAttr(Controls.getValue(ACC_DEB), Controls.getValue(CUR_DEB));
                    }
                }
            }
        }
        
        /**
         * Called only when ro is false, which needs a non-null TOP, so the unboxing cannot fail.
         * For 32, Tp_Acc is ACC_CRED and CashAcc is ACC_DEB. For 33, Tp_Acc is ACC_DEB, and
         * CashAcc is ACC_CRED2 when set, otherwise ACC_CRED.
         */
        private void initCashSymbol()
        {   
            int top = ((Long) main.TOP.getValue()).intValue();
            ParamMap pm = new ParamMap();

            // Если задан второй кредитовый счёт, символ ставится к нему
            boolean c2 = top == 33 && Controls.getValue(ACC_CRED2) != null;

            pm.add("Top", top);
            pm.add("Tp_Acc", Controls.getValue(top == 32 ? ACC_CRED : ACC_DEB));
            pm.add("Tp_Cur", Controls.getValue(top == 32 ? CUR_CRED : CUR_DEB));
            pm.add("CashAcc", Controls.getValue(top == 32 ? ACC_DEB : c2 ? ACC_CRED2 : ACC_CRED));
            pm.add("CashCur", Controls.getValue(top == 32 ? CUR_DEB : c2 ? CUR_CRED2 : CUR_CRED));

            // Both accounts must be known before the check runs; otherwise nothing is changed.
            if (pm.getParam("CashAcc") == null || pm.getParam("Tp_Acc") == null) {
                return;
            }
            try {
                // On an SQL failure the exception goes to main and all later steps, including the
                // cashier lookup, are skipped.
                pm.exec(main, "CHECK_CASHSYMB");
            } catch (SQLExpressionException ex) {
                main.handleException(ex);
                return;
            }
            if (pm.getIntValue("ok") == 1) {
                // A default symbol is written only into an empty field and only while the document
                // is at the INSERT stage, so an edited record keeps its symbol.
                if (Controls.getValue(CASH_SYMBOL) == null && ((PConvDataObject) main.getDataObject()).getStage() == RegisterStageEnum.INSERT) {
                        Controls.setValue(CASH_SYMBOL, pm.getLong("DefSymb"));
                }
            } else {
                if (pm.getString("Error") != null) {
                    Alerts.error(main, null, main.getBundleString("ERROR.OV_WUCVIP"), pm.getString("Error"));
                }
            }
            // The cashier lookup runs whether or not the symbol check passed; a missing cashier
            // gives an error alert naming the cash account and currency.
            String cu = (String) pm.getParam("Casher");
            if (cu == null) {
                Alerts.error(main, main.getBundleString("ERROR.NO_CASHER", pm.getParam("CashAcc"), pm.getParam("CashCur")));
            } else if (main.options.is_FillCasher() && ("N".equals(pm.getParam("CtrlTypeSet")) || pm.getStringVal("CashMode").endsWith("RESTRICT") )) {
                Controls.setValue(CASHER, cu);
            }
        }

        /**
         * Does nothing when the account or currency is null or empty; on an SQL failure the
         * exception goes to main and the customer fields are left unchanged.
         */
        private void calcCashCustomerAttr(String acc, String cur)
        {
            if (S.isNullOrEmpty(acc) || S.isNullOrEmpty(cur)) {
                return;
            }
            ParamMap pm = new ParamMap();
            pm.add("acc", acc);
            pm.add("cur", cur);
            try {
                pm.exec(main, "CALC_CASH_CUSTOMER_ATTR");
            } catch (SQLExpressionException ex) {
                main.handleException(ex);
                return;
            }
            Controls.setValue(customerAttr.NAME, (String) pm.getString("Cash_Cus_Name"));
            Controls.setValue(customerAttr.DOC, (String) pm.getString("Cash_Cus_Doc"));
            Controls.setValue(customerAttr.DOC_SERNUM, (String) pm.getString("Cash_Cus_Doc_SerNum"));
            Controls.setValue(customerAttr.DOC_POLICE, (String) pm.getString("Cash_Cus_Doc_Police"));
        }
        
    }
    

    
    
    
    /**
     * Shows the second-credit row only for type 33. The show flag starts true and setVisible runs
     * only when the wanted state differs, so the row is never inserted or deleted twice in a row.
     */
    class UseAccCred2ChangeListener implements ChangeListener<Object>
    {
        private boolean show = true;

        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue)
        {
            final Long top = (Long) main.TOP.getValue();
            if (top == null) {
                return;
            }
            boolean nv = top.longValue() == 33L;
            if (nv != show) {
                setVisible(nv);
            }
        }
        
        private void setVisible(boolean show)
        {
            if (show) {
                // The three second-credit controls take ACC_CRED_INNO's current row index after
                // insertRow is called with it. They are added to the child list just before
                // ACC_CRED_INNO, in account, amount, currency order.
                Integer ri = GridPane.getRowIndex(ACC_CRED_INNO);
                GridPaneUtil.insertRow(accGridPane, ri);
                GridPane.setRowIndex(ACC_CRED2, ri);
                GridPane.setRowIndex(SUMMA_CRED2, ri);
                GridPane.setRowIndex(CUR_CRED2, ri);
                int pos = accGridPane.getChildren().indexOf(ACC_CRED_INNO);
                accGridPane.getChildren().add(pos, ACC_CRED2);
                accGridPane.getChildren().add(pos + 1, SUMMA_CRED2);
                accGridPane.getChildren().add(pos + 2, CUR_CRED2);
            } else {
                // Values are cleared before the row is deleted, so a hidden row leaves no
                // second-credit data in the entity.
                Controls.setValue(ACC_CRED2, null);
                Controls.setValue(SUMMA_CRED2, null);
                Controls.setValue(CUR_CRED2, null);                
                Integer ri = GridPane.getRowIndex(ACC_CRED2);
                GridPaneUtil.deleteRow(accGridPane, ri);
            }
            
            this.show = show;
        }
    }
    
    
    /**
     * Shows the buy and sale rows only for type 20 when the transit option is not NO, and makes
     * them required only for ALWAIS with type 20. For example, TOP 20 with ALWAIS shows and
     * requires both, while TOP 20 with NO hides them.
     */
    class UseTransitAccChangeListener implements ChangeListener<Object>
    {
        /**
         * Child indices captured while both controls are in the grid, so re-adding puts them back
         * at their original positions in the child list.
         */
        private final int ib = accGridPane.getChildren().indexOf(ACC_BUY);
        private final int is = accGridPane.getChildren().indexOf(ACC_SALE);
        private boolean show = true;

        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue)
        {
            final Long top = (Long) main.TOP.getValue();
            if (top == null) {
                return;
            }
            boolean top20 = top.longValue() == 20L;
            UseTransitAccEnum uta = main.options.getUseTransitAccEnum();
            boolean nv = top20 && uta != UseTransitAccEnum.NO;
            if (nv != show) {
                setVisible(nv);
            }
            ACC_BUY.setRequired(uta == UseTransitAccEnum.ALWAIS && top20);
            ACC_SALE.setRequired(uta == UseTransitAccEnum.ALWAIS && top20);
        }
        
        private void setVisible(boolean show)
        {
            if (show) {
                // Rows 1 and 4 are inserted in ascending order and deleted below in the reverse
                // order, 4 then 1.
                GridPaneUtil.insertRow(accGridPane, 1);
                GridPaneUtil.insertRow(accGridPane, 4);
                accGridPane.getChildren().add(ib, ACC_BUY);
                accGridPane.getChildren().add(is, ACC_SALE);
            } else {
                Controls.setValue(ACC_BUY, null);
                Controls.setValue(ACC_SALE, null);
                GridPaneUtil.deleteRow(accGridPane, 4);
                GridPaneUtil.deleteRow(accGridPane, 1);
            }
            this.show = show;
        }
    }
     
    
    
    
    protected class AccountActionHelper extends AbstractAccountActionHelper
    {
        /**
         * Picks ACC_CRED while a credit-side control has focus, otherwise ACC_DEB. The field
         * initializer reads focusCredControl, so an instance must be created after init.
         */
        ObjectBinding<JInvTextFieldAccountNum> acc = Bindings.when(focusCredControl).then(ACC_CRED).otherwise(ACC_DEB);
        
        @Override
        public String getAcc()
        {
            // A null or empty account throws StopExecuteActionBiCompException instead of returning
            // a value.
            final String s = S.
                    nullIfEmpty(acc.get().getValue());            
            if ( s == null ) {    
                throw new StopExecuteActionBiCompException();
            }
            return s;
        }
        
        @Override
        public String getCur()
        {            
            // The currency comes from the entity property named by the chosen control's currency
            // field name, not from the visible currency field.
            return (String) main.getFXEntity().getProperty(acc.get().getFieldNameCur()).getValue();
        }
        
    }
    
    
    /**
     * Parameters pair a preference key and a default value with the debit account and currency,
     * passed as properties rather than as current values.
     */
    class AccBuyLov extends AccSaleBuyLov
    {
        public AccBuyLov()
        {
            ParamMap pm = new ParamMap();
            pm.add("pref", "DNV.CNV_BS2BUY");
            pm.add("defbs2", "47408");
            pm.add("acc", ACC_DEB.valueProperty());
            pm.add("cur", CUR_DEB.textProperty());
            
            setParameters(pm);
        }
    }
    
    /**
     * Mirrors AccBuyLov with its own preference key and default, using the credit account and
     * currency.
     */
    class AccSaleLov extends AccSaleBuyLov
    {      
        public AccSaleLov()
        {
            ParamMap pm = new ParamMap();
            pm.add("pref", "DNV.CNV_BS2SALE");
            pm.add("defbs2", "47407");
            pm.add("acc", ACC_CRED.valueProperty());
            pm.add("cur", CUR_CRED.textProperty());
            
            setParameters(pm);
        }
    }

    
    
    
    /**
     * An empty value clears the second currency and amount and locks the amount. Full account
     * access follows the multi-branch option, and an account whose currency is not the base
     * currency is rejected with ONLY_BASE_CUR. On success the amount is unlocked.
     */
    class CashAccCred2Validator extends AbstractInternAccountValidator
    {
        public CashAccCred2Validator()
        {
            super.setAccess(GetAccLov.CREDIT_ACCESS.byteValue());
            super.setAllowChangeIdSmr(false);
        }

        @Override
        public Result validate(String value)
        {
            if (S.isNullOrEmpty(value)) {
                Controls.setValue(CUR_CRED2, null);
                
                Controls.setValue(SUMMA_CRED2, null);
                SUMMA_CRED2.setReadOnly(true);
                
                return null;
            }
            super.setAllowFullAccAccess(main.options.is_MultiBranchUser());
            setAccIn(value);
            Result ok = validate();
            if (ok != null) {
                return ok;
            }
            if (! main.getBaseCur().equals(getCurOut())) {

                return new Result(null, main.getBundleString("ERROR.ONLY_BASE_CUR"));
            }
            Controls.setValue(ACC_CRED2, getAccOut());
            Controls.setValue(CUR_CRED2, getCurOut());
            SUMMA_CRED2.setReadOnly(false);
            
            return null;
        }
    }
    
    

    
    
    
    
    
    /**
     * Full account access is granted only to multi-branch users when TOP converts to "Б". It is
     * recomputed on each validation, so a later TOP change takes effect.
     */
    class AccCredValidator extends AbstractInternAccountValidator
    {
        public AccCredValidator()
        {
            super.setAccess(GetAccLov.CREDIT_ACCESS.byteValue());
            super.setAllowChangeIdSmr(false);
        }

        @Override
        public Result validate(String value)
        {
            // An empty value clears the currency, name and INN fields and passes as valid.
            if (S.isNullOrEmpty(value)) {
                Controls.setValue(CUR_CRED, value);
                Controls.setValue(ACC_CRED_NAME, value);
                Controls.setValue(ACC_CRED_INNO, value);
                return null;
            }
            final boolean ch_b = "Б".equals(PConvEntity.convertConvTopToBvb((Long) main.TOP.getValue()));
            super.setAllowFullAccAccess(main.options.is_MultiBranchUser() && ch_b);
            setAccIn(value);
            Result ok = validate();
            if (ok != null) {
                return ok;
            }

            // On success the field is rewritten with the validated account and its currency, name
            // and INN.
            Controls.setValue(ACC_CRED, getAccOut());
            Controls.setValue(CUR_CRED, getCurOut());
            Controls.setValue(ACC_CRED_NAME, getName());
            Controls.setValue(ACC_CRED_INNO, getInn());
            
            return null;
        }
    }
    
    /**
     * Full access and branch change both come from isAllowChangeIdSmr and are fixed at
     * construction, unlike AccCredValidator.
     */
    class AccDebValidator extends AbstractInternAccountValidator
    {
        public AccDebValidator()
        {
            super.setAccess(GetAccLov.DEBIT_ACCESS.byteValue());
            super.setAllowFullAccAccess(main.options.isAllowChangeIdSmr());
            super.setAllowChangeIdSmr(main.options.isAllowChangeIdSmr());
        }

        @Override
        public Result validate(String value)
        {
            // An empty value clears the debit currency, name and INN fields and passes as valid.
            if (S.isNullOrEmpty(value)) {
                Controls.setValue(CUR_DEB, value);
                Controls.setValue(ACC_DEB_NAME, value);
                Controls.setValue(ACC_DEB_INNO, value);
                return null;
            }
            setAccIn(value);
            Result ok = validate();
            if (ok != null) {
                return ok;
            } 
            Controls.setValue(ACC_DEB, getAccOut());
            Controls.setValue(CUR_DEB, getCurOut());
            Controls.setValue(ACC_DEB_NAME, getName());
            Controls.setValue(ACC_DEB_INNO, getInn());
            
            return null;
        }
    }
    
  
    
    
    
    /**
     * The list holds accounts of the current type's branch code and base currency that pass the
     * category 3/9 predicate. The values are formatted into the SQL text, and the filter string is
     * not used. All accounts are allowed only for multi-branch users under type 33.
     */
    class CashAccCred2Lov extends GetAccLov
    {
        private String createDefaultWhere()
        {
            Long type = (Long) main.TOP.getValue();
            StringBuilder where = new StringBuilder("cAccPrizn != 'З'");
            where.
                    append(String.format(" AND cAccBvb = '%s'", PConvEntity.convertConvTopToBvb(type))).
                    append(String.format(" AND cAccCur = '%s'", main.getBaseCur())).
                    append(" AND ").
                    append(GetAccLov.getCatNumPredicate(3, 9));
            return where.toString();
        }
        
        @Override
        protected void initParameters(String filterString)
        {
            Long type = (Long) main.TOP.getValue();
            setParameter(Parameters.DEFAULT_WHERE, createDefaultWhere());
            setParameter(Parameters.ALLOW_ALL_ACC, main.options.is_MultiBranchUser() && type != null && type.longValue() == 33L);
            setParameter(Parameters.ACC_ACCESS, GetAccLov.CREDIT_ACCESS);
        }
    }
    
    
    
    /**
     * The category 3/9 predicate is added only for type 33; all accounts are allowed for
     * multi-branch users when TOP converts to "Б".
     */
    class AccCred2Lov extends GetAccLov
    {
        private String createDefaultWhere()
        {
            Long type = (Long) main.TOP.getValue();
            StringBuilder where = new StringBuilder("cAccPrizn != 'З'");
            where.
                    append(String.format(" AND cAccBvb = '%s'", PConvEntity.convertConvTopToBvb(type)));
            if (type != null && type.longValue() == 33L) {
                where.
                        append(" AND ").
                        append(GetAccLov.getCatNumPredicate(3, 9));
            }
            return where.toString();
        }
        
        @Override
        protected void initParameters(String filterString)
        {
            final boolean ch_b = "Б".equals(PConvEntity.convertConvTopToBvb((Long) main.TOP.getValue()));
            setParameter(Parameters.DEFAULT_WHERE, createDefaultWhere());
            setParameter(Parameters.ALLOW_ALL_ACC, main.options.is_MultiBranchUser() && ch_b);
            setParameter(Parameters.ACC_ACCESS, GetAccLov.CREDIT_ACCESS);
        }
    }
    
    
    
    /**
     * Its where clause and parameters are fixed in the constructor, and initParameters only
     * recomputes ALLOW_ALL_ACC. The :acc and :cur parameters are bound to the debit account and
     * currency properties.
     */
    class AccCred1Lov extends GetAccLov
    {
        public AccCred1Lov()
        {
            setParameter(Parameters.DEFAULT_WHERE, createDefaultWhere());
            setParameter(Parameters.ACC_ACCESS, GetAccLov.CREDIT_ACCESS);
            setParameter(Parameters.TITLE, main.getBundleString("TITLE.LOV_CALC_CREDIT_ACC"));
            ParamMap pm = new ParamMap();
            pm.add("acc", ACC_DEB.valueProperty());
            pm.add("cur", CUR_DEB.textProperty());
            setParameters(pm);
        }

        /**
         * Keeps accounts with a category 3 / number 2 entry either in GBA, through their balance
         * account, or in GAC, for the account itself. The account must have the same customer and
         * branch code as the debit account and a different currency.
         */
        private String createDefaultWhere()
        {
            String where = "cAccPrizn != 'З' "
                    + "AND ( "
                    + "    EXISTS ( "
                    + "       SELECT NULL FROM GBA "
                    + "       WHERE iGBAacc = iACCbs2 "
                    + "       AND iGBAcat = 3 "
                    + "       AND iGBAnum = 2 "
                    + "    ) "
                    + "    OR EXISTS ( "
                    + "       SELECT NULL FROM GAC "
                    + "       WHERE cGACacc = cAccAcc "
                    + "       AND cGacCur = cAccCur "
                    + "       AND iGACcat = 3 "
                    + "       AND iGACnum = 2 "
                    + "    ) "
                    + ") "
                    + "AND (iAccCus, cAccBvb) = ( "
                    + "    SELECT iAccCus, cAccBvb "
                    + "    FROM ACC "
                    + "    WHERE cAccAcc = :acc "
                    + "    AND cAccCur = :cur "
                    + ") "
                    + "AND cAccCur != :cur";
            return where;
        }

        @Override
        protected void initParameters(String filterString)
        {
            final boolean ch_b = "Б".equals(PConvEntity.convertConvTopToBvb((Long) main.TOP.getValue()));
            setParameter(Parameters.ALLOW_ALL_ACC, main.options.is_MultiBranchUser() && ch_b);
        }
   }
    
    
    
    /** Сначала предлагает расчётные счета клиента по счёту дебета (AccCred1Lov),
     *  при отказе от выбора показывает общий список кредитовых счетов (AccCred2Lov). */
    class AccCredLov extends AbstractLovBase<String> {
        /**
         * Both lists are built once, when the outer controller creates this LOV in initAccCred.
         */
        AccCred1Lov lov1 = new AccCred1Lov() ;
        AccCred2Lov lov2 = new AccCred2Lov() ;
        /**
         * Keeps the filter string so the fallback to lov2 reuses what was typed.
         */
        String fs;
        
        @Override
        public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> clb)
        {
            fs = filterString;
            // The customer list is tried first only when the CalcCreditAcc option is on and a
            // debit account is entered.
            if (main.options.is_CalcCreditAcc() && Controls.getValue(ACC_DEB) != null) {
                lov1.showChoiceList(vc, fs, this::onExitLov);
            } else {
                lov2.showChoiceList(vc, fs, this::onExitLov);
            }
        }
        
        @Override
        public void onSetLov(IJInvControl ctrl)
        {
            // Forwards the control to both inner lists so either can be shown for it.
            lov1.onSetLov(ctrl);
            lov2.onSetLov(ctrl);
        } 
        
        private void onExitLov(Boolean ok, ILov<String> lov)
        {
            // A confirmed choice sets the value and copies the chosen row's currency into
            // CUR_CRED. Cancelling lov1 opens lov2, and cancelling lov2 ends the selection.
            if (ok) {
                setValue(lov.getValue());
                Controls.setValue(CUR_CRED, ((PVAccOnline) ((GetAccLov) lov).getEntityValue()).getCACCCUR());
            } else if (lov == lov1) {
                lov2.showChoiceList(main.getViewContext(), fs, this::onExitLov);
            }
        }
    }
    

    
    /**
     * The category 3/9 predicate is added only for type 32, and all accounts are allowed when
     * branch change is permitted by the options.
     */
    class AccDebLov extends GetAccLov
    {
        private String createDefaultWhere()
        {
            Long type = (Long) main.TOP.getValue();
            StringBuilder where = new StringBuilder("cAccPrizn != 'З'");
            where.
                    append(String.format(" AND cAccBvb = '%s'", PConvEntity.convertConvTopToBvb(type)));
            if (type != null && type.longValue() == 32L) {
                where.
                        append(" AND ").
                        append(GetAccLov.getCatNumPredicate(3, 9));
            }
            return where.toString();
        }
        
        @Override
        protected void initParameters(String filterString)
        {
            setParameter(Parameters.DEFAULT_WHERE, createDefaultWhere());
            setParameter(Parameters.ALLOW_ALL_ACC, main.options.isAllowChangeIdSmr());
            setParameter(Parameters.ACC_ACCESS, GetAccLov.DEBIT_ACCESS);
        }
    }
 
}
