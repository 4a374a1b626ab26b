/*
 * Shows one account, identified by account number, currency and IDSmr, as of a chosen position
 * date. init loads options through the "WHEN-NEW-FORM-INSTANCE" call and fills in a missing date
 * and IDSmr. It then wires the account LOV, the toolbar actions and the drill-down buttons, and
 * binds five tables to SQL datasets built over the data object. Choosing an account in the LOV
 * writes it into the data object and calls displayAccountInfo. That method runs two parallel
 * server calls whose results reach controls by key name, restarts a background service that sums
 * documents by type, and clears the tables so each tab requeries when it is selected. The data
 * object is the state every query, SQL expression and action parameter reads from.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.bicomp.util.TextFieldPredicateDecorator;
import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumnMoney;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.JInvLOVButton;
import ru.dorrara.fxmidi.pcom5286Y.PPCom5286YInfo;
import ru.dorrara.fxmidi.pcom5286Y.ViewPCom5286YInfoController;
import ru.dorrara.fxpdoc.action.ActionAccCard;
import ru.dorrara.fxpdoc.action.ActionAccTransactionList;
import ru.dorrara.fxpdoc.action.ActionAccTransactionListParam;
import ru.dorrara.fxpdoc.action.ActionAccView;
import ru.dorrara.fxpdoc.action.ActionAccViewParam;
import ru.dorrara.fxpdoc.action.ActionCusList;
import ru.dorrara.fxpdoc.action.ActionCusListParam;
import ru.dorrara.fxpdoc.action.ActionShowDpDoc;
import ru.dorrara.fxpdoc.action.ActionShowFile;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.document.PShowFile;
import ru.dorrara.fxpdoc.document.PShowFileBase;
import ru.dorrara.fxpdoc.dp_doc.PShowDpDoc;
import ru.dorrara.fxpdoc.get_acc_lov.PAbstractXAcc;
import ru.dorrara.fxpdoc.get_acc_lov.PXAcc;
import ru.dorrara.fxpdoc.get_acc_lov.PXAccLov;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.tc.TaskContext;

/**
  Лицевые счета. Показать информацию
*/
public class ShowAccInfoController extends JInvFXFormController<PAccInfo>
{
  /**
   * Bound in init to SQL datasets that all share one ParamMap over the data object;
   * displayAccountInfo clears them and onPageTableSelectionChanged requeries an empty one when its
   * tab is selected.
   */
  @FXML private JInvTable<PVAcrAccInfo>                          ACR;
  @FXML private JInvTable<PAch>                                  ACH;
  @FXML private JInvTable<PAcl>                                  ACL;
  @FXML private JInvTable<PAccOverSum>                           AOS;
  @FXML private JInvTable<PVAccOkAccept>                         OKACCEPT;
  /**
   * Position date; a user change writes it into the data object and reruns the "OnChangePosDate"
   * refresh.
   */
  @FXML private JInvCalendar                                     POSDATE;
  @FXML private JInvTextField                                    ACC_CUR_CUR;
  @FXML private JInvTextField                                    ACCOUNT_SHORT_TYPE;
  @FXML private JInvTextFieldAccountNum                          ACC_CUR;
  /**
   * Opens the transaction list for the date of the current ACR row, via actionAccTransactionList.
   */
  @FXML private JInvButton                                       BTN_GAB;
  @FXML private JInvToolBar                                      TOOLBAR;
  /**
   * Each of these drill-down buttons gets an action in init whose pre-callback fills the action's
   * parameter at click time.
   */
  @FXML private JInvLOVButton                                    BTN_CURRENT_PLAN_BALANCE;
  @FXML private JInvLOVButton                                    BTN_CURRENT_REAL_BALANCE;
  @FXML private JInvLOVButton                                    BTN_MORNING_REAL_BALANCE;
  @FXML private JInvLOVButton                                    BTN_INNERBANK_DEBIT_SUM;
  @FXML private JInvLOVButton                                    BTN_INNERBANK_CREDIT_SUM;
  @FXML private JInvLOVButton                                    BTN_INTERBANK_DEBIT_SUM;
  @FXML private JInvLOVButton                                    BTN_INTERBANK_CREDIT_SUM;
  @FXML private JInvLOVButton                                    BTN_CASH_EXPENSES_SUM;
  @FXML private JInvLOVButton                                    BTN_CASH_RECEIPTS_SUM;
  @FXML private JInvLOVButton                                    BTN_ACC_ON_FILE1;
  @FXML private JInvLOVButton                                    BTN_ACC_ON_FILE2;
  /**
   * Column drawn through rendererAcr, which styles both the cell and its row.
   */
  @FXML private JInvTableColumnMoney<PVAcrAccInfo, BigDecimal>   MACRRESTEQ;
  /**
   * These eight fields show the current row of the OKACCEPT dataset through bindControl in init.
   */
  @FXML private JInvTextField                                    CAGRARTICL; 
  @FXML private JInvTextField                                    CNOTE;
  @FXML private JInvTextField                                    CRECIPINN;
  @FXML private JInvTextField                                    CRECIPBIC;
  @FXML private JInvTextField                                    CMAXSUMCUR;
  @FXML private JInvMoneyField                                   MMAXSUM;
  /**
   * Carries a predicate decorator from init that accepts zero and positive amounts.
   */
  @FXML private JInvMoneyField                                   ACC_ACCESSIBLE_REST;
  @FXML private JInvCalendar                                     DAGREND;
  @FXML private JInvTextFieldAccountNum                          CRECIPACC;
  
  /**
   * Created at the end of init; displayAccountInfo starts it on first use and restarts it
   * afterwards, because a javafx Service can only be started from the READY state.
   */
  private  Service<ParamMap>                                     DocSumHelper;
  /**
   * Filled once by initOptions and read for the current date, closed date, current IDSmr and
   * SAVE_CONTEXT.
   */
  private final POptions                                         opt   = new POptions();
  
  //..................................................................................................
  private void initOptions() throws Exception 
  {
    // Only IDSmr is sent, and it is whatever the caller supplied, because init applies the
    // CURRENT_IDSMR default only after this call returns.
    ParamMap pmi = new ParamMap();
    pmi.put("idsmr", getDataObject().getIDSmr());
    pmi.exec(this, "WHEN-NEW-FORM-INSTANCE");
    // Copies the call's results into opt.
    pmi.getPojo(opt);
  }
  //..................................................................................................
  protected void closeResources() throws Exception 
  {
    // The "POST-FORM" call is made only when the options returned a SAVE_CONTEXT.
    if (opt.getSAVE_CONTEXT() != null) 
    {
      ParamMap pm = new ParamMap();
      pm.put("SAVE_CONTEXT", opt.getSAVE_CONTEXT());
      
      pm.exec(this, "POST-FORM");
    }
  }
  //..................................................................................................
  @Override 
  protected void init() throws Exception 
  {
    setTitle(getBundleString("TITLE"));
    
    // Must run before the defaults below, since they read CURRENT_DATE and CURRENT_IDSMR from opt.
    initOptions();

    if (getDataObject().getPosDate() == null)  getDataObject().setPosDate(opt.getCURRENT_DATE());
    if (getDataObject().getIDSmr() == null)    getDataObject().setIDSmr(opt.getCURRENT_IDSMR());
    
    // Decorates the calendar with the closed day and the current day from the options.
    HighlightCloseDayDecorator.create(POSDATE, opt.getCLOSED_DATE(), opt.getCURRENT_DATE());
    
    // The value is set before the listener is added, so loading the initial date does not fire
    // onChangePosDate.
    POSDATE.setValue(getDataObject().getPosDate());
    POSDATE.valueProperty().addListener((v, o, n) -> onChangePosDate(v, o, n));
    
    // The predicate passes zero and positive amounts; for example, 0 passes and -0.01 fails.
    ACC_ACCESSIBLE_REST.valueProperty().addListener(new TextFieldPredicateDecorator((BigDecimal v) -> v.compareTo(BigDecimal.ZERO) >= 0));
    
    // Account lookup: a selection flows into onChangeLovAccounts, and bindControl shows the chosen
    // account's currency in ACC_CUR_CUR.
    AbstractEntityLovBase<PXAcc, String> la = new PXAccLov(getTaskContext());
    la.entityValueProperty().addListener((v, o, n) -> onChangeLovAccounts(v, o, n));
    
    la.bindControl( ACC_CUR_CUR, PAbstractXAcc::getCACCCUR );

    //------------------ toolbar buttons -------------------------------------
    ACC_CUR.setLOV(la, true);

    // Each toolbar action receives a method reference that fills its parameter from the data
    // object when the action runs.
    TOOLBAR.getItems().add(new JInvButtonBiCompAction(new ActionAccView(this::actionAccView)));
    TOOLBAR.getItems().add(new JInvButtonBiCompAction(new ActionCusList(this::actionCusList)));
    TOOLBAR.getItems().add(new JInvButtonBiCompAction(new ActionAccCard(this::actionAccCard)));
    TOOLBAR.getItems().add(new JInvButtonBiCompAction(new ActionShowDpDoc(this::actionShowDpDoc)));
    // Opens the modal 5286Y view for the current account and position date through
    // onShow5286YInfo.
    TOOLBAR.getItems().add(ActionFactory.createButton(IconDescriptorBuilder.of(FontAwesome.fa_pie_chart), (ActionEvent ev) -> onShow5286YInfo(ev), getBundleString("TOOLTIP.SHOW5286YINFO")));

    //---------------- page controls -----------------------------------------
    BTN_INNERBANK_DEBIT_SUM.setLOV(new ActionShowOperlist(this::preInnerBankDebitSum));
    // Each sum button opens the operation list filtered by its own pre-method, which goes through
    // showOperlist for the typed sums.
    BTN_INNERBANK_CREDIT_SUM.setLOV(new ActionShowOperlist(this::preInnerBankCreditSum));
    BTN_INTERBANK_DEBIT_SUM.setLOV(new ActionShowOperlist(this::preInterBankDebitSum));
    BTN_INTERBANK_CREDIT_SUM.setLOV(new ActionShowOperlist(this::preInterBankCreditSum));
    BTN_CASH_EXPENSES_SUM.setLOV(new ActionShowOperlist(this::preCashExpensesSum));
    BTN_CASH_RECEIPTS_SUM.setLOV(new ActionShowOperlist(this::preCashReceiptsSum));
    BTN_CURRENT_PLAN_BALANCE.setLOV(new ActionShowOperlist(this::preCurrentPlanBalance));
    BTN_CURRENT_REAL_BALANCE.setLOV(new ActionShowOperlist(this::preCurrentRealBalance));
    // The morning balance opens the transaction list for the closed day rather than the operation
    // list.
    BTN_MORNING_REAL_BALANCE.setLOV(new ActionAccTransactionList(this::preMorningRealBalance));
    BTN_ACC_ON_FILE1.setLOV(new ActionShowFile(this::preShowFile1));
    BTN_ACC_ON_FILE2.setLOV(new ActionShowFile(this::preShowFile2));

    BTN_GAB.setAction(new ActionAccTransactionList(this::actionAccTransactionList));
    MACRRESTEQ.setCellRenderer(this::rendererAcr);

    // All five datasets below take their parameters from this single map built over the data
    // object.
    ParamMap pm = new ParamMap();
    pm.setParameterBean(getDataObject());
    
    DSFXAdapter.bind(new SQLDataSet(getTaskContext(), PVAcrAccInfo.class, pm), ACR);
    DSFXAdapter.bind(new SQLDataSet(getTaskContext(), PAch.class, pm), ACH);
    DSFXAdapter.bind(new SQLDataSet(getTaskContext(), PAccOverSum.class, pm), AOS);
    DSFXAdapter.bind(new SQLDataSet(getTaskContext(), PAcl.class, pm), ACL);
    // The current OKACCEPT row drives the agreement, limit and recipient fields listed here.
    DSFXAdapter.bind(new SQLDataSet(getTaskContext(), PVAccOkAccept.class, pm), OKACCEPT).bindControl(CAGRARTICL,DAGREND,MMAXSUM,CMAXSUMCUR,CRECIPBIC,CRECIPACC,CRECIPINN,CNOTE);
    // Ties the recipient account's key check to the recipient BIC text.
    CRECIPACC.createKeyCheckDecorator(CRECIPBIC.textProperty());
    DocSumHelper = new DocSumService();
  }
  //..................................................................................................
  @Override
  protected void afterInit() throws AppException
  {
    // Runs only when the caller passed an account. It limits the LOV to the caller's currency and
    // IDSmr, sets the account, shows the currency and validates ACC_CUR.
    if (getDataObject().getAccount() != null)
    {
      PXAccLov lov = (PXAccLov)ACC_CUR.getLOV();
      //---------------------------
      ParamMap map = new ParamMap();
      map.put("cur", getDataObject().getCurrency());
      map.put("idsmr", getDataObject().getIDSmr());
      //---------------------------
      lov.setFilter("cAccCur like :cur AND IDSmr like :idsmr");
      lov.setParameters(map);

      ACC_CUR.setValue(getDataObject().getAccount());

      ACC_CUR_CUR.setText(getDataObject().getCurrency());
      getValidMan().validateControl(ACC_CUR);
      
      // Resets both parameters to "%", which under the LIKE filter above matches any non-null
      // currency and IDSmr.
      map.put("cur", "%");
      map.put("idsmr", "%");
    }
  }
  //..................................................................................................
  private void rendererAcr(JInvTableCell<PVAcrAccInfo, BigDecimal> cell, BigDecimal val)
  {
    // The row item is null for empty rows; both ids then stay null, which clears styles left on
    // reused cells.
    PVAcrAccInfo p = (PVAcrAccInfo) cell.getTableRow().getItem();

    String eqStyle = null;
    String rowStyle = null;
    
    if (p != null)
    {
      // The cell is marked cyan when the equivalent rest differs from the CB rest.
      if (! p.getMACRRESTEQ().equals(p.getMACRRESTCB()))
        eqStyle = "pdoc-cyan-style";
      
      String st = ACCOUNT_SHORT_TYPE.getText();
      
      // Because && binds tighter than ||, the row turns red for exactly two pairs: short type "П"
      // with rest type "Д", or "А" with "К".
      if ("П".equals(st) && "Д".equals(p.getCACRRESTTYPE()) ||
          "А".equals(st) && "К".equals(p.getCACRRESTTYPE()))
        rowStyle = "pdoc-red-row-style";
    }

    // Ids act as style hooks; a null id removes the style.
    cell.setId(eqStyle);
    cell.getTableRow().setId(rowStyle);
  }
  //..................................................................................................
  private Object[] getAccCurIDSmrObjectArray()
  {
    // The order account, currency, IDSmr matches the three %s placeholders in actionAccView and
    // actionCusList.
    return new Object[]{getDataObject().getAccount(), getDataObject().getCurrency(), getDataObject().getIDSmr()};
  }
  //..................................................................................................
  private ISQLExpression getDataObjectExpression(String sql)
  {
    // Copies every parameter of a map built over the data object onto the expression, so named
    // parameters such as :acc, :cur and :idsmr in the SQL texts must match those keys.
    SQLExpression expr = new SQLExpression(sql);
    
    ParamMap pm = new ParamMap();
    pm.setParameterBean(getDataObject());
    
    pm.keySet().forEach(k -> expr.setParameter(k, pm.getParameter(k)));
    
    return expr;
  }
  //..................................................................................................
  private void onShow5286YInfo(ActionEvent ev)
  {
    // Passes the account id and position date to the modal 5286Y info view.
    PPCom5286YInfo param = new PPCom5286YInfo();
    param.setAccountId(getDataObject().getAccountId());
    param.setPosDate(getDataObject().getPosDate());
    
    ViewPCom5286YInfoController.doModal(getTaskContext(), getViewContext(), param);
  }
  //..................................................................................................
  private void preCurrentPlanBalance(PShowOperlist p)
  {
    // Selects operations after the SMR_MF last day, or flagged with cTrnEmptyTran '1', where the
    // account is on either side and the currency matches either side.
    p.setWhereTitle(getBundleString("CURRENT_PLAN_BALANCE_TITLE", new Object[]{ACC_CUR.getText()}));
    p.setPartCurrentOnly(true);
    p.setRestrictWhere(true);
    p.setWhere(getDataObjectExpression("(TRUNC (dTrnTran) > (SELECT dSmrLastDay FROM SMR_MF WHERE idsmr = :idsmr) OR cTrnEmptyTran = '1') "
      + "AND DECODE (:acc, cTrnAccC, '1', cTrnAccD, '1', '0') = '1' AND :cur IN (cTrnCur, cTrnCurC) AND IDSmr = :idsmr"));
  }
  //..................................................................................................
  private void preCurrentRealBalance(PShowOperlist p)
  {
    p.setWhereTitle(getBundleString("CURRENT_REAL_BALANCE_TITLE", new Object[]{ACC_CUR.getText()}));
    p.setPartCurrentOnly(true);
    p.setRestrictWhere(true);
    // Same filter as the plan balance except that cTrnEmptyTran rows are not admitted, so only
    // operations dated after the last day count.
    p.setWhere(getDataObjectExpression("TRUNC (dTrnTran) > (SELECT dSmrLastDay FROM SMR_MF WHERE idsmr = :idsmr) "
      + "AND DECODE (:acc, cTrnAccC, '1', cTrnAccD, '1', '0') = '1' AND :cur IN (cTrnCur, cTrnCurC) AND IDSmr = :idsmr"));
  }
  //..................................................................................................
  private void preInnerBankDebitSum(PShowOperlist p)
  {
    // Each typed sum passes a side ('D' or 'C'), its document-type list and its title key to
    // showOperlist.
    showOperlist(p, 'D', INNERBANK_DOC_TYPES, "INNERBANK_DEBIT_SUM_TITLE");
  }
  //..................................................................................................
  private void preInnerBankCreditSum(PShowOperlist p)
  {
    showOperlist(p, 'C', INNERBANK_DOC_TYPES, "INNERBANK_CREDIT_SUM_TITLE");
  }
  //..................................................................................................
  private void preInterBankDebitSum(PShowOperlist p)
  {
    showOperlist(p, 'D', INTERBANK_DEBIT_DOC_TYPES, "INTERBANK_DEBIT_SUM_TITLE");
  }
  //..................................................................................................
  private void preInterBankCreditSum(PShowOperlist p)
  {
    showOperlist(p, 'C', INTERBANK_CREDIT_DOC_TYPES, "INTERBANK_CREDIT_SUM_TITLE");
  }
  //..................................................................................................
  private void preCashExpensesSum(PShowOperlist p)
  {
    showOperlist(p, 'D', CASH_EXPENSES_DOC_TYPES, "CASH_EXPENSES_SUM_TITLE");
  }
  //..................................................................................................
  private void preCashReceiptsSum(PShowOperlist p)
  {
    showOperlist(p, 'C', CASH_RECEIPTS_DOC_TYPES, "CASH_RECEIPTS_SUM_TITLE");
  }
  //..................................................................................................
  private void preShowFile1(PShowFile p)
  {
    // Both file buttons pass the account id and differ only in the card state, CARD1 or CARD2.
    p.setAccountId(getDataObject().getAccountId());
    p.setState(PShowFileBase.StateEnum.CARD1);
  }
  //..................................................................................................
  private void preShowFile2(PShowFile p)
  {
    p.setAccountId(getDataObject().getAccountId());
    p.setState(PShowFileBase.StateEnum.CARD2);
  }
  
  /**
   * Builds the operation-list filter. 'D' matches the account and currency on the debit side; any
   * other char uses the credit side. A null or empty type array adds no type filter. For example,
   * 'C' with CASH_RECEIPTS_DOC_TYPES ends with "AND iTrnType IN (10,12,29)".
   */
  private void showOperlist(PShowOperlist p, char dc, int[] bo, String title)
  {
    p.setWhereTitle(getBundleString(title, new Object[]{ACC_CUR.getText()}));
    p.setPartCurrentOnly(true);
    p.setRestrictWhere(true);

    StringBuilder sb = new StringBuilder("(TRUNC (dTrnTran) > (SELECT dSmrLastDay FROM SMR_MF WHERE idsmr = :idsmr) OR cTrnEmptyTran = '1')");
    
    if (dc == 'D') sb.append(" AND DECODE (:acc, cTrnAccD, '1', '0') = '1' AND cTrnCur = :cur");
    else           sb.append(" AND DECODE (:acc, cTrnAccC, '1', '0') = '1' AND cTrnCurC = :cur");

    sb.append(" AND IDSmr = :idsmr");

    if (bo != null && bo.length > 0)
    {
      sb.append(" AND iTrnType IN (");
      Arrays.stream(bo).forEach(n -> sb.append(n).append(","));
      // Turns the trailing comma into the closing parenthesis, so "(10,12,29," becomes
      // "(10,12,29)".
      sb.replace(sb.length() - 1, sb.length(), ")");
    }
    p.setWhere(getDataObjectExpression(sb.toString()));
  }
  //..................................................................................................
  private void preMorningRealBalance(ActionAccTransactionListParam p)
  {
    // Requests a one-day window that starts at CLOSED_DATE and ends at the next day.
    p.setAcc(getDataObject().getAccount());
    p.setCur(getDataObject().getCurrency());
    p.setIDSmr(getDataObject().getIDSmr());
    p.setDate1(opt.getCLOSED_DATE());
    p.setDate2(opt.getCLOSED_DATE().plusDays(1));
  }
  //..................................................................................................
  private void onChangeLovAccounts(ObservableValue<?> v, PXAcc o, PXAcc n)
  {
    // A cleared selection is ignored, and so is reselecting the same entity id, so neither reloads
    // the form.
    if (n == null)
      return;
    
    if (PojoUtil.equalsId(o, n)) 
      return;
    
    getDataObject().setAccount(n.getCACCACC());
    getDataObject().setCurrency(n.getCACCCUR());
    getDataObject().setIDSmr(n.getIDSMR());
    
    displayAccountInfo();
    
    // Focus is returned later through runLater, after the reload has been set in motion.
    Platform.runLater(ACC_CUR::requestFocus);
  }
  //..................................................................................................
  private void onChangePosDate(ObservableValue<?> v, LocalDate o, LocalDate n)
  {
    // Stores the new date and reruns only the date-dependent part, not the full account reload.
    getDataObject().setPosDate(n);
    refreshDependentOnPosDate();
  }
  //..................................................................................................
  private void displayAccountInfo()
  {
    PAccInfo acc = getDataObject();
    // An account and a currency are required; without either, nothing is refreshed.
    if (acc == null || acc.getAccount() == null || acc.getCurrency() == null)
      throw new IllegalArgumentException("empty parameter");
    
    ((TabPane)this.<TabPane>lookupNode("#CNV_PAGE")).getSelectionModel().selectFirst();
    
    // Order: account info and date-dependent values are requested in parallel, then the document
    // sums restart, then all table datasets are cleared for lazy requery.
    refreshAccInformation();
    
    refreshDependentOnPosDate();
    
    if      (DocSumHelper.getState() == Worker.State.READY)     DocSumHelper.start();
    else                                                         DocSumHelper.restart();
    
    // Clearing makes every dataset empty, so onPageTableSelectionChanged queries each table again
    // the next time its tab is selected.
    getContentPane().lookupAll("JInvTable").forEach(t -> ((JInvTable<?>) t).getDataSetAdapter().getDataSet().clear());     
  }
  //..................................................................................................
  private void refreshAccInformation()
  {
    try 
    {
      // The "ACC_INFO.Get_AccInfo" results are pushed into controls by injectValuesToControls.
      new ParamMap().putPojo(getDataObject()).execParallel(this, "ACC_INFO.Get_AccInfo", this::injectValuesToControls);
    }
    catch (Exception ex) 
    {
      handleException(ex);
    }
  }
  //..................................................................................................
  private void refreshDependentOnPosDate()
  {
    try 
    {
      new ParamMap().putPojo(getDataObject()).execParallel(this, "OnChangePosDate", this::injectValuesToControls);
    }
    catch (Exception ex) 
    {
      handleException(ex);
    }
  }
  //..................................................................................................
  private void injectValuesToControls(ParamMap pm)
  {
    // Only keys that start with an upper-case letter name controls. %S upper-cases the key, so
    // "Cash_Receipts_Sum" looks up "#CASH_RECEIPTS_SUM".
    for (String key : pm.keySet())
    {
      if (Character.isUpperCase(key.charAt(0)))
      {
        Node n = lookupNode(String.format("#%S", key));
        Controls.setValue(n, pm.get(key));
      }
    }
  }
  //..................................................................................................
  @FXML
  private void onPageTableSelectionChanged(Event e)
  {
    // Reacts only to the tab being selected. It finds the first JInvTable under the content's
    // parent, queries it only when its dataset is empty, and focuses it later.
    Tab tab = (Tab) e.getSource();
    
    if (tab.isSelected())
    {
      JInvTable<?> tbl = (JInvTable) tab.getContent().getParent().lookup("JInvTable");

      if (tbl.getDataSetAdapter().getDataSet().isEmpty())
        tbl.executeQuery();

      Platform.runLater(() -> tbl.requestFocus());
    }
  }
  //..................................................................................................
  private void actionAccTransactionList(ActionAccTransactionListParam p)
  {
    // Without a current ACR row the action is stopped by the exception; otherwise it requests a
    // one-day window starting at that row's date.
    PVAcrAccInfo p1 = ACR.getDataSetAdapter().getCurRow();
    if (p1 == null) throw new StopExecuteActionBiCompException();

    p.setAcc(getDataObject().getAccount());
    p.setCur(getDataObject().getCurrency());
    p.setIDSmr(getDataObject().getIDSmr());
    p.setDate1(p1.getDACRDATE());
    p.setDate2(p1.getDACRDATE().plusDays(1));
  }
  //..................................................................................................
  private void actionAccCard(AccountId p)
  {
    // Fills the account card parameter with account, currency and IDSmr.
    p.setAcc(getDataObject().getAccount());
    p.setCur(getDataObject().getCurrency());
    p.setIDSmr(getDataObject().getIDSmr());
  }
  //..................................................................................................
  private void actionAccView(ActionAccViewParam p)
  {
    // Builds the where text by inserting the values between quotes, in the order account,
    // currency, IDSmr.
    p.setWhere(String.format("cAccAcc='%s' AND cAccCur='%s' AND IDSmr='%s'", getAccCurIDSmrObjectArray()));
  }
  //..................................................................................................
  private void actionCusList(ActionCusListParam p)
  {
    // The customer number comes from ACC_INFO.Get_CusNum, given account, currency and IDSmr as
    // quoted literals.
    p.setWhere(String.format("iCusNum = ACC_INFO.Get_CusNum ('%s', '%s', '%s')", getAccCurIDSmrObjectArray()));
  }
  //..................................................................................................
  private void actionShowDpDoc(PShowDpDoc p) 
  {
    // Passes only the account id to the document view.
    p.setAccountId(getDataObject().getAccountId());
  }
  //..................................................................................................
  //................................. вычисление сумм ...............................................
  class DocSum extends Task<ParamMap>
  {
    /**
     * Runs off the FX thread. It executes "CalcDocsSum" from plsql/def.xml, resolved relative to
     * the controller's runtime class, on the common task context's connection, and returns the map
     * that holds the results.
     */
    @Override
    protected ParamMap call() throws SQLExpressionException 
    {
      ParamMap pm = new ParamMap().putPojo(getDataObject()); 
      SQLExpressionFactory.INSTANCE().execute(ShowAccInfoController.this.getClass().getResource("plsql/def.xml"), "CalcDocsSum", 
              BaseApp.APP().getCommonTaskContext().getConnection(), pm, null);
      
      return pm;
    }
  }
  //..................................................................................................
  class DocSumService extends Service<ParamMap> 
  {
    /**
     * javafx fires these Service handlers on the FX application thread, so they may touch
     * controls.
     */
    public DocSumService() 
    {
      setOnRunning(event -> onRunning(event));
      setOnFailed(event -> onFailed(event));
      setOnSucceeded(event -> onSucceeded(event));
    }

    @Override
    protected Task<ParamMap> createTask() 
    {
      // A new task is needed for each run because a javafx Task can run only once.
      return new DocSum();
    }
    
    private void setProgressBarVisible(boolean visible)
    {
      // Shows or hides every ProgressBar in the content pane; running shows them and success hides
      // them.
      getContentPane().lookupAll("ProgressBar").stream().forEach(pb -> ((ProgressBar)pb).setVisible(visible));
    }
    
    private void onRunning(WorkerStateEvent ev)
    {
      setProgressBarVisible(true);
    }
    
    private void onFailed(WorkerStateEvent ev) 
    {
      // Passes the task's exception to handleException.
      handleException(ev.getSource().getException());
    }
    
    private void onSucceeded(WorkerStateEvent ev) 
    {
      // TypeBo, CreSum and DebSum are parallel lists, where index i holds one document type and
      // its credit and debit sums.
      ParamMap pm = ((DocSumService)ev.getSource()).getValue();

      setProgressBarVisible(false);
      
      List<BigDecimal> typeBo = pm.getList("TypeBo");
      List<BigDecimal> creSum = pm.getList("CreSum");
      List<BigDecimal> debSum = pm.getList("DebSum");
      
      // Type 29 is in both cash lists; receipts add it from the credit sums and expenses from the
      // debit sums.
      storeDocSum("Cash_Receipts_Sum",   typeBo, creSum, CASH_RECEIPTS_DOC_TYPES);
      storeDocSum("Cash_Expenses_Sum",   typeBo, debSum, CASH_EXPENSES_DOC_TYPES);
      storeDocSum("InnerBank_Debit_Sum", typeBo, debSum, INNERBANK_DOC_TYPES);
      storeDocSum("InnerBank_Credit_Sum",typeBo, creSum, INNERBANK_DOC_TYPES);
      storeDocSum("InterBank_Debit_Sum", typeBo, debSum, INTERBANK_DEBIT_DOC_TYPES);
      storeDocSum("InterBank_Credit_Sum",typeBo, creSum, INTERBANK_CREDIT_DOC_TYPES);
    }
    
    private void storeDocSum(String fieldId, List<BigDecimal> typeBo, List<BigDecimal> sum, int[] allowBo)
    {
      // Adds sum[i] wherever typeBo[i] is in allowBo. For example, types [10, 4, 29] with credits
      // [100, 50, 7] against CASH_RECEIPTS_DOC_TYPES give 107. The type is cut to intValue, and
      // binarySearch needs allowBo in ascending order.
      BigDecimal total = BigDecimal.ZERO;
      
      for (int i = 0; i < typeBo.size(); i++)
      {
        if (Arrays.binarySearch(allowBo, typeBo.get(i).intValue()) >= 0)
          total = total.add(sum.get(i));
      }
      
      ((JInvMoneyField)lookupNode(String.format("#%S", fieldId))).setValue(total);
    }
  }
  //..................................................................................................
  //..................................................................................................
  public static void doModal(TaskContext tc, ViewContext vc, PAccInfo dataObject)
  {
    // Opens the form as a modal dialog in VM_INS mode with the given data object.
    new FXFormLauncher(tc, vc, ShowAccInfoController.class)
        .dialogMode(FormModeEnum.VM_INS)
        .dataObject(dataObject)
        .modal(true)
        .show();
  }
  
  public static void doModal(AbstractBaseController<?> ctrl, PAccInfo dataObject)
  {
    // Takes the task and view context from an existing controller.
    doModal(ctrl.getTaskContext(), ctrl.getViewContext(), dataObject);
  }

  /**
   * Each type array must stay in ascending order because storeDocSum binary-searches it;
   * showOperlist also writes the arrays as IN lists.
   */
  private static final int[] INNERBANK_DOC_TYPES = new int[]{-12, -11, -10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 6, 7, 8, 14, 18, 19, 20, 25, 26, 28, 35};
  private static final int[] INTERBANK_DEBIT_DOC_TYPES = new int[]{4, 11, 15, 16, 21, 22, 23};
  private static final int[] INTERBANK_CREDIT_DOC_TYPES = new int[]{5, 17, 41, 42, 43, 44, 50, 52, 53, 55};
  private static final int[] CASH_RECEIPTS_DOC_TYPES = new int[]{10, 12, 29};
  private static final int[] CASH_EXPENSES_DOC_TYPES = new int[]{9, 13, 29};
}
