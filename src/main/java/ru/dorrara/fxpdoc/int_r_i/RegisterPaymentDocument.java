/*
 * Runs the registration of a payment document as a relay of worker steps started in a fixed order
 * from run(). The first step picks the registration place into PlaceDoc2. Every later step checks
 * that place and either acts or passes straight on, so only the TRN, FILE1/FILE2 or DP group does
 * real work. The steps share the outer fields (registration result, card options, write-off sum,
 * pay category): earlier steps fill them and later steps read them. Server calls run inside
 * JInvParallelAction bodies and post their results back through Platform.runLater; each step
 * continues with runNext, and a step that shows an error or is cancelled returns without it.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Platform;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrn;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrnAll;
import ru.dorrara.fxpdoc.action.ActionPrintOracleReportTrnParam;
import ru.dorrara.fxpdoc.control.PExchangeRate;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.document.EditConfFullListController;
import ru.dorrara.fxpdoc.dp_doc.EditDpParamController;
import ru.dorrara.fxpdoc.dp_doc.PDpParam;
import ru.dorrara.fxpdoc.edit_com.PEditCommsResult;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.PRegisterResult;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.ido.RegisterPrintOptionEnum;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.fxpdoc.kostrep.ActionPrintTrnAllDocConsumer;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.U;

public class RegisterPaymentDocument extends RelayRunner<EditPlatController>{

  /**
   * Registration place chosen by the first step and read by every worker; RegisterToTrn may
   * replace it after a red-balance answer, and later steps then follow the new place.
   */
  protected RegisterPlaceEnum PlaceDoc2 ;
  /**
   * Result of the successful registration. RegisterToTrn, RegisterToFile or RegisterToDp set it;
   * the print steps and RunSuccessResult read it, so the print steps rely on it being non-null
   * when their place matches.
   */
  protected PPlatRegisterResult platRegisterResult = null;

  // параметры регистрации документа в картотеку
  private PRegOptionsCard regOptionsCard = null;
  private Number PayCategory = null;
  /**
   * Write-off amount confirmed in the write-off dialog; it stays null when that dialog is skipped
   * or not confirmed, and is then handed on as null to registration.
   */
  private Number WriteOffSum = null;

  public RegisterPaymentDocument(){
    super();
  }
  
  @Override
  public void run(){ 
    // Order matters: place choice comes first, each registration step precedes the print steps
    // that read platRegisterResult, the write-off check follows the card options it reads, and
    // RunSuccessResult is last. The workers are built here, so RegisterToTrn reads getRegOptions
    // at this moment. The CheckDocPlace consumer stores the chosen place in PlaceDoc2.
    RelayRunner.start(getController(),
      new RelayRunner[]{
        new CheckDocPlace(place -> PlaceDoc2 = place),
        new RegisterToTrn(),
        new RegisterToTrnAccred(),
        new PrintTrnDoc(),
        new PrintCommsDoc(),
        new RegisterToFileCheckEnrolProfAcc(),
        new RegisterToFileCheckAllowWriteOff(),
        new RegisterToFile(),
        new PrintFileDoc(),
        new PrintWriteOffDoc(),
        new RegisterToDp(),
        new RunSuccessResult()
      });
  }

  /**
   * Registration options kept in the controller's data object; the cast assumes it is a
   * PPlatDataObject. Each caller wraps the returned options in a new step-specific options object.
   */
  protected PRegOptions getRegOptions(){
    return ((PPlatDataObject) getController().getDataObject()).getRegOptions() ;
  }
  
  /**
   * Base of all steps: being inner classes, they share the outer fields, take SQL expressions from
   * the resources of RegisterPaymentDocument and resolve bundle text through the outer runner.
   */
  abstract class RegisterPaymentDocumentWorker extends RelayRunner<EditPlatController>{

    @Override
    public URL getPlsqlUrl(){
      return SQLExpressionFactory.getDefaultSQLExpressionUrl(RegisterPaymentDocument.class);
    }

    @Override
    public String getBundleString(String key){
      return RegisterPaymentDocument.this.getBundleString(key);
    }
    
    /**
     * Registers through IDOC_REG and hands the result to onOK on the JavaFX application thread.
     * Stage EDIT with place DP, or any non-EDIT stage, uses RegisterR2; stage EDIT with any other
     * place uses UpdateDocR2. On an exception the controller handles it and onOK is never called,
     * so the chain halts.
     */
    protected void invokeIDocReg(PRegOptionsIDocReg popt, Consumer<PPlatRegisterResult> onOK){
      EditPlatController ctrl = getController();
      JInvParallelAction act = new JInvParallelAction(ev -> {
          try{
            PPlatRegisterResult res;

            if(ctrl.getDataObject().getStage() == RegisterStageEnum.EDIT) { 
              if(RegisterPaymentDocument.this.PlaceDoc2 == RegisterPlaceEnum.DP)
                res = PlatHelper.invokeIDOC_REG$RegisterR2(ctrl.getTaskContext(), ctrl.getEntityObject(), popt);
              else
                res = PlatHelper.invokeIDOC_REG$UpdateDocR2(ctrl.getTaskContext(), ctrl.getEntityObject(), popt);
            } else {
              res = PlatHelper.invokeIDOC_REG$RegisterR2(ctrl.getTaskContext(), ctrl.getEntityObject(), popt);
            }
            Platform.runLater(() -> onOK.accept(res));
          } catch(Exception ex){
            ctrl.handleException(ex);
          }
        }, ctrl);
      // Starting the action is itself queued on the application thread, so this method returns
      // before the action's handler runs.
      Platform.runLater(act::handle);
    }
    
    /**
     * Same pattern as invokeIDocReg but always calls PDOC_REG Entry_PDocR2; RegisterToTrn uses it
     * for incoming documents.
     */
    protected void invokePDocReg(PRegOptionsPDocReg popt, Consumer<PPlatRegisterResult> onOK){
      JInvParallelAction act = new JInvParallelAction(ev -> {
          try{
            PPlatRegisterResult res = PlatHelper.invokePDOC_REG$Entry_PDocR2(getController().getTaskContext(), getController().getEntityObject(), popt);
            Platform.runLater(() -> onOK.accept(res));
          } catch(Exception ex){
            getController().handleException(ex);
          }
        }, getController());
      Platform.runLater(act::handle);
    }
  }

  /**
   * Last step: hands platRegisterResult to the controller's register callback when one is set,
   * then continues the relay.
   */
  protected class RunSuccessResult extends RegisterPaymentDocumentWorker{

    public RunSuccessResult(){ super(); }

    @Override
    public void run(){
      Consumer<PRegisterResult> clb = getController().getRegisterCallback();
      if(clb != null)
        clb.accept(platRegisterResult);

      runNext();
    }
    
  }
  
  protected class RegisterToTrn extends RegisterPaymentDocumentWorker{

    /**
     * Built once per chain, when run() creates the workers; kept as a field so the
     * ignore-red-balance flag set below survives the retry through run().
     */
    private final PRegOptionsIDocReg popt = new PRegOptionsIDocReg(getRegOptions());

    public RegisterToTrn(){ super(); }

    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.TRN){
        runNext();
        return;
      } 

      // Incoming document types go through PDOC_REG with fresh options; all others go through
      // IDOC_REG with the shared popt.
      if(TopProperty.isIncoming(getController().getEntityObject().getTYPE())){
        invokePDocReg(new PRegOptionsPDocReg(getRegOptions()), this::doPRegisterResult);
      } else { 
        invokeIDocReg(popt, this::doIRegisterResult);
      }
    }

    /**
     * Handles an outgoing registration result. Success either opens the commission editor, whose
     * outcome decides the commit, or stores the result and continues. A red balance lets the user
     * move the document: with is_OdbRedBalance the choice includes TRN, which retries with the red
     * balance ignored; FILE or DP continue to later steps, which now act on the new place; a null
     * choice stops the chain. Any other failure only shows REGISTER_ERROR.
     */
    private void doIRegisterResult(PPlatRegisterResult res){
      if(res.isSuccess()){
        if(res.isNeedTheEditComms()){
          PDocUtl.launchEditComms(getController(), rc -> checkEditCommsAndContinue(rc, res));
        } else {
          platRegisterResult = res;
          runNext();
        }
      } else if(res.isRedBalance()){
        if(getController().options.is_OdbRedBalance()){
          PlaceDoc2 = CheckDocPlace.choiceTrnFile2Dp(getController(), res.getMessage());
          if(PlaceDoc2 == RegisterPlaceEnum.TRN){
            popt.setIgnoreRB(true);
            // Recalls this step with the same popt, now flagged to ignore red balance; PlaceDoc2
            // is TRN, so the early exit does not trigger.
            run();
          } else if(PlaceDoc2 != null){
            runNext();
          }
        } else {
          // Without the option the user picks only between file and DP; a null choice ends the
          // chain here.
          PlaceDoc2 = CheckDocPlace.choiceFile2Dp(getController(), res.getMessage());
          if(PlaceDoc2 != null)
            runNext();
        }
      } else {
        Alerts.error(getController(), null, getBundleString("REGISTER_ERROR"), res.getMessage());
      }
    }

    /**
     * Incoming results have no red-balance branch: success is handled as in doIRegisterResult, and
     * anything else is an error.
     */
    private void doPRegisterResult(PPlatRegisterResult res){
      if(res.isSuccess()){
        if(res.isNeedTheEditComms()){
          PDocUtl.launchEditComms(getController(), rc -> checkEditCommsAndContinue(rc, res));
        } else {
          platRegisterResult = res;
          runNext();
        }
      } else {
        Alerts.error(getController(), null, getBundleString("REGISTER_ERROR"), res.getMessage());
      }
    }

    /**
     * Finishes a registration that needed commission editing. A confirmed edit commits the task
     * context, and only if the commit does not throw is the edit's message stored on the result
     * and the chain continued. A rejected edit rolls back and shows the edit's message, ending the
     * chain.
     */
    private void checkEditCommsAndContinue(PEditCommsResult rc, PPlatRegisterResult res){
      if(rc.isSuccess()){
        boolean ok = false;
      
        try{
          getController().getTaskContext().commit();
          ok = true;
        } catch (Exception ex){
          getController().handleException(ex);
        }
      
        if(ok){
          res.setMessage(rc.getMessage());
          platRegisterResult = res;
          runNext();
        }
      } else {
        getController().getTaskContext().rollback();
        Alerts.error(getController(), rc.getMessage());
      }
    }
    
  }

  /**
   * TRN only: for the document types and ITRNSOP value tested below, it opens the letter-of-credit
   * form in insert mode on the registration result. The chain continues when that form closes,
   * whatever its outcome.
   */
  protected class RegisterToTrnAccred extends RegisterPaymentDocumentWorker{

    public RegisterToTrnAccred(){ super(); }
    
    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.TRN){
        runNext();
        return;
      } 
      
      PPlatEntity eo = getController().getEntityObject();

      // Зарегистрировано. Если ИД на аккр. с/с, то показать форму ввода ID 
      if(U.inIntValue(eo.getTYPE(), 2, 4) && U.inIntValue(eo.getITRNSOP(), -3)){
        new FXFormLauncher(getController(), EditLetterOfCreditController.class)
            .dataObject(platRegisterResult)
            .dialogMode(AbstractBaseController.FormModeEnum.VM_INS)
            .callback((ctrl, ok) -> runNext())
            .doModal();
      } else
        runNext();
    }
  }

  /**
   * File registration only: for the tested types where CARD.Is_EnrolProfAcc returns ok = 1, it
   * asks for file parameters and turns them into card options.
   */
  protected class RegisterToFileCheckEnrolProfAcc extends RegisterPaymentDocumentWorker{

    public RegisterToFileCheckEnrolProfAcc(){ super(); }
    
    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.FILE1 && PlaceDoc2 != RegisterPlaceEnum.FILE2){
        runNext();
        return;
      } 
      
      if(U.inIntValue(getController().getEntityObject().getTYPE(), 1, 2, 3, 14, 25, 26) && isEnrolProfAcc()){
        runFileParamController();
      } else
        runNext();
    }
    
    /**
     * Returns false when there is no credit correspondent. Otherwise the credit object's
     * properties become parameters, CARD.Is_EnrolProfAcc runs, and only an ok value of 1 gives
     * true; a SQL expression failure is rethrown unchecked.
     */
    private boolean isEnrolProfAcc(){
      PInternCorrespondent credit = getController().getEntityObject().getCredit();
      if(credit == null)
        return false;
      
      ParamMap pm = new ParamMap();
      pm.putPojo(credit);
      try{
        pm.exec(getController(), getPlsqlUrl(), "CARD.Is_EnrolProfAcc");
      } catch(SQLExpressionException ex){
        throw new RuntimeException(ex);
      }
      return pm.getIntValue("ok") == 1;
    }

    /**
     * Opens the file-parameter dialog titled with the document's short info. Only RET_OK carries
     * on to runContinue; any other return leaves runNext uncalled, so the chain stops.
     */
    private void runFileParamController(){
      PFileParam param = PFileParam.create(getController().getEntityObject());
      ParamMap pm = new ParamMap();
      pm.put(EditFileParamController.Parameters.Title, getController().getEntityObject().getSimpleDocInfo());
      new FXFormLauncher(getController(), EditFileParamController.class)
          .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
          .dataObject(param)
          .initProperties(pm)
          .callback((ok, ctrl) -> {
            if(ok == AbstractBaseController.FormReturnEnum.RET_OK){
              PFileParam savedParam = (PFileParam) ctrl.getDataObject();
              runContinue(savedParam);
            }
          })
          .doModal();
    }
    
    /**
     * Fills regOptionsCard from the confirmed parameters. Once it is non-null, RegisterToFile
     * switches to card registration and the write-off check takes its sum and currency from it.
     * TYPE_SUM picks the debit, credit or other sum with its currency; for example, CRE takes
     * SUM_C and CUR_C.
     */
    private void runContinue(PFileParam param){
      regOptionsCard = new PRegOptionsCard(getRegOptions());
      switch(param.getTYPE_SUM()){
        case DEB:
          regOptionsCard.setSum(param.getSUM_D());
          regOptionsCard.setSumCur(param.getCUR_D());
          break;
        case CRE:
          regOptionsCard.setSum(param.getSUM_C());
          regOptionsCard.setSumCur(param.getCUR_C());
          break;
        case OTH:
          regOptionsCard.setSum(param.getSUM());
          regOptionsCard.setSumCur(param.getCUR());
          break;
      }
      // A null NEW_47423 counts as false, so ACC_47423 is used; only an explicit true sends the
      // marker NEW.
      if(param.getNEW_47423() != null && param.getNEW_47423()){
        regOptionsCard.setAcc47423("NEW");
      } else {
        regOptionsCard.setAcc47423(param.getACC_47423());
      }

      regOptionsCard.setVatAcc(param.getACC_60309());
      regOptionsCard.setVatPerc(param.getITAXPERC());

      runNext();
    }
    
  }
  
  /**
   * File registration only, and only when write-off on card setup is enabled: offers a write-off
   * dialog when there is an available rest. The chain continues whether or not the dialog is
   * confirmed.
   */
  protected class RegisterToFileCheckAllowWriteOff extends RegisterPaymentDocumentWorker{

    public RegisterToFileCheckAllowWriteOff(){ super(); }
    
    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.FILE1 && PlaceDoc2 != RegisterPlaceEnum.FILE2){
        runNext();
        return;
      } 
      
      if(!getController().options.is_EnableWriteOffOnSetupCard()){
        runNext();
        return;
      }
      
      PConfFullList pcfl = createWriteOffConfFullList();
      if(pcfl == null){
        runNext();
        return;
      }
      
      new FXFormLauncher(getController(), EditConfFullListController.class)
          .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
          .dataObject(pcfl)
          .callback((ok, ctrl) -> {
            // Only a confirmed dialog sets WriteOffSum; cancelling leaves the previous value.
            if(ok == AbstractBaseController.FormReturnEnum.RET_OK){
              WriteOffSum = ((PConfFullList) ctrl.getDataObject()).getSUMMA();
            }
            runNext();
          })
          .doModal();
    }
    
    /**
     * Asks the server through Enable_WriteOff_On_SetupCard for the rest available on the payer
     * account, and returns null when that rest is null, zero or negative. When its currency
     * differs from PayCur, the rest is converted with the returned rate; it is then cut to two
     * decimals and capped at the list's remaining sum. Example: rest 150.00, rate 75 and is_Divide
     * give 2.00; with SUMLEFT 1.50, SUMMA becomes 1.50.
     */
    private PConfFullList createWriteOffConfFullList(){
      PPlatEntity eo = getController().getEntityObject();

      ParamMap pm = new ParamMap();
      pm.put("PayAcc", eo.getClient().getAcc());
      pm.put("PayCur", eo.getClient().getCur());
      pm.put("DocDate", eo.getDTRNDOC());
      pm.put("CreateDate", eo.getDTRNCREATE());
      pm.put("Priority", eo.getITRNPRIORITY());
      pm.put("NalFlag", eo.getCNALFLAG());
      pm.put("SumCur", getSumCur());
      
      try{
        pm.exec(getController(), getPlsqlUrl(), "Enable_WriteOff_On_SetupCard");
      } catch(SQLExpressionException ex){
        throw new RuntimeException(ex);
      }
      
      BigDecimal pp = pm.getBigDecimal("AccessibleRest");

      if(pp == null || pp.compareTo(BigDecimal.ZERO) <= 0)
        return null;
      
      String sc = pm.getString("AccessibleRestCur");
      PExchangeRate rate = (PExchangeRate)pm.getPojo(PExchangeRate.class, "Rate");
      // BigDecimal.divide with a rounding mode keeps pp's scale, so the quotient is rounded
      // HALF_UP to that scale before the FLOOR cut below.
      if(!Objects.equals(pm.getString("PayCur"), sc)){
        if(rate.is_Divide())
          pp = pp.divide(rate.getNormalizedRate(), RoundingMode.HALF_UP);
        else
          pp = pp.multiply(rate.getNormalizedRate());
      }
      // FLOOR never rounds a positive amount up: 20.019 becomes 20.01.
      pp =pp.setScale(2, RoundingMode.FLOOR);
      
      // The base sum is the card sum when card options exist, otherwise the document sum MTRNSUM.
      PConfFullList pcfl = new PConfFullList(eo, regOptionsCard != null ? regOptionsCard.getSum() : eo.getMTRNSUM(), sc);
      pcfl.setRate(rate);
      pcfl.setSUMMA(pp.compareTo(pcfl.getSUMLEFT()) > 0 ? pcfl.getSUMLEFT() : pp);
      
      return pcfl;
    }

    /**
     * Currency for the server query: the card currency first, then the document's MTRNSUM_CUR,
     * then the client currency for interbank types; otherwise null.
     */
    private String getSumCur(){
      if(regOptionsCard != null)
        return regOptionsCard.getSumCur();

      PPlatEntity eo = getController().getEntityObject();
      if(eo.getMTRNSUM_CUR() != null)
        return eo.getMTRNSUM_CUR();

      if(TopProperty.isInterBank(eo.getTYPE()))
        return eo.getClient().getCur();

      return null;
    }
    
  }
  
  /**
   * File registration. With card options it registers through CARD RegisterR2, adding the
   * write-off sum and pay category; without them it uses IDOC_REG with the file place as the
   * registration sequence. Both paths store the result on success.
   */
  protected class RegisterToFile extends RegisterPaymentDocumentWorker{

    public RegisterToFile(){ super(); }
    
    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.FILE1 && PlaceDoc2 != RegisterPlaceEnum.FILE2){
        runNext();
        return;
      }
      if(regOptionsCard != null){
        regOptionsCard.setWriteOffSum(WriteOffSum);
        regOptionsCard.setPayCategory(PayCategory);

        // Same pattern as invokeIDocReg: the result is posted to the application thread, and an
        // exception goes to the controller and stops the chain.
        JInvParallelAction act = new JInvParallelAction(ev -> {
          PPlatEntity eo = getController().getEntityObject();
          try{
            PPlatRegisterResult res = PlatHelper.invokeCARD$RegisterR2(getController().getTaskContext(), eo, regOptionsCard);
            Platform.runLater(() -> doRegisterResult(res));
          } catch(Exception ex){
            getController().handleException(ex);
          }
        }, getController());
        Platform.runLater(act::handle);
      } else {
        PRegOptionsIDocReg popt = new PRegOptionsIDocReg(getRegOptions());
        popt.setRegSequence(PlaceDoc2);
        popt.setWriteOffSum(WriteOffSum);
        popt.setPayCategory(PayCategory);

        invokeIDocReg(popt, this::doRegisterResult);
      }
    }
    
    private void doRegisterResult(PPlatRegisterResult res){
      if(res.isSuccess()){
        platRegisterResult = res;
        runNext();
      } else {
        Alerts.error(getController(), null, getBundleString("REGISTER_ERROR"), res.getMessage());
      }
    }
    
  }

  /**
   * DP registration through IDOC_REG with the DP sequence; on success it shows the server message,
   * then the DP parameter form for the new document number.
   */
  protected class RegisterToDp extends RegisterPaymentDocumentWorker{

    public RegisterToDp(){ super(); }
    
    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.DP){
        runNext();
        return;
      }

      PRegOptionsIDocReg popt = new PRegOptionsIDocReg(getRegOptions());
      popt.setRegSequence(PlaceDoc2);

      invokeIDocReg(popt, this::doRegisterResult);
    }
    
    private void doRegisterResult(PPlatRegisterResult res){
      if(res.isSuccess()){
        Alerts.info(getController(), null, res.getMessage());
        showParamController(res);
      } else {
        Alerts.error(getController(), null, getBundleString("REGISTER_ERROR"), res.getMessage());
      }
    }

    /**
     * The result is stored and the chain continued in the form callback, whatever the form
     * returns, so RunSuccessResult sees the result only after the form closes.
     */
    private void showParamController(PPlatRegisterResult res){
      PDpParam param = new PDpParam();
      param.setID(res.getId().getNum());
      
      ParamMap prop = new ParamMap();
      prop.put(EditDpParamController.Parameters.Title, getBundleString("DP_PARAM_TITLE", getController().getEntityObject().getSimpleDocInfo()));

      new FXFormLauncher(getController(),	EditDpParamController.class)
        .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
        .dataObject(param)
        .initProperties(prop)
        .callback((ok, ctrl) -> { 
          platRegisterResult = res;
          runNext();
        }).doModal();
    }
    
  }

  /**
   * TRN only: prints according to the print option in the result. Null shows a NO_PRINT_OPTION
   * notice with the type, NEVER only shows the message, ASK prints only on yes, and ALWAYS shows
   * the message then prints. Printing continues through print108, which calls runNext.
   */
  private class PrintTrnDoc extends RegisterPaymentDocumentWorker{

    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.TRN){
        runNext();
        return;
      }
      
      if(platRegisterResult.getPrintOption() == null){
        Alerts.info(getController(), null, platRegisterResult.getMessage(), getBundleString("NO_PRINT_OPTION"
          , getController().getEntityObject().getTYPE()));
        runNext();
      } else if(platRegisterResult.getPrintOption() == RegisterPrintOptionEnum.NEVER){
        Alerts.info(getController(), platRegisterResult.getMessage());
        runNext();
      } else if(platRegisterResult.getPrintOption() == RegisterPrintOptionEnum.ASK){
        if(Alerts.yesNo(getController(), null, getBundleString("ASK_PRINT"), platRegisterResult.getMessage())){
          print();
        } else {
          runNext();
        }
      } else if(platRegisterResult.getPrintOption() == RegisterPrintOptionEnum.ALWAYS){
        Alerts.info(getController(), platRegisterResult.getMessage());
        print();
      }
    }

    /**
     * Alternative printing uses report type 100 for the document type, with number and ANum;
     * otherwise the Oracle transaction report prints one copy. Both paths go on to print108 when
     * done, the Oracle path after passing any error to the controller.
     */
    private void print(){
      if(getController().options.is_UseAltPrint()){
        ActionPrint act = new ActionPrint();
        act.setActionContext(getController());
			((ApReport)act.getActionObject()).setTypeId(ApReport.getReportTypeID(100L, getController().getEntityObject().getTYPE()));
        ((ApReport)act.getActionObject()).setParam2(new Object[]{platRegisterResult.getId().getNum(), platRegisterResult.getId().getANum()});
        act.setActionFinallyCallback(() -> print108());
        act.handle();
      } else {
        ActionPrintOracleReportTrn act = new ActionPrintOracleReportTrn();
        act.setActionContext(getController());
			((ActionPrintOracleReportTrnParam)act.getActionObject()).setTRN_Num(platRegisterResult.getId().getNum());
			((ActionPrintOracleReportTrnParam)act.getActionObject()).setTRN_ANum(platRegisterResult.getId().getANum());
			((ActionPrintOracleReportTrnParam)act.getActionObject()).setCopyCount(1L);
			act.setActionPostCallback(th -> {
					if(th != null)
						getController().handleException(th);
					print108();
        });
        act.handle();
      }
    }

    /**
     * When RegPrint108XXX is true, prints report type 108 the same way before continuing; null or
     * false continues at once.
     */
    private void print108(){
      if(platRegisterResult.RegPrint108XXX != null && platRegisterResult.RegPrint108XXX){
        ActionPrint act = new ActionPrint();
        act.setActionContext(getController());
			((ApReport)act.getActionObject()).setTypeId(ApReport.getReportTypeID(108L, getController().getEntityObject().getTYPE()));
        ((ApReport)act.getActionObject()).setParam2(new Object[]{platRegisterResult.getId().getNum(), platRegisterResult.getId().getANum()});
        act.setActionFinallyCallback(() -> runNext());
        act.handle();
      } else
        runNext();
    }

  }
  
  /**
   * TRN only: prints the other transactions that share the registered number (different ANum, type
   * not -4). It runs only when is_PrintCommsDoc is on and the print option is set and not NEVER.
   */
  private class PrintCommsDoc extends RegisterPaymentDocumentWorker{

    /**
     * Holds the marked rows between run, the print action and postPrint.
     */
    private XXIDataSet<PPrintTrn> ds;
    
    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.TRN) {
        runNext();
        return;
      }
      if(!getController().options.is_PrintCommsDoc() || 
        platRegisterResult.getPrintOption() == null || 
        platRegisterResult.getPrintOption() == RegisterPrintOptionEnum.NEVER){
        runNext();
        return;
      }
      
      ds = new XXIDataSet<>(getController().getTaskContext(), PPrintTrn.class);
      ds.setWherePredicat("TRN_MF.iTrnNum = :p1 AND TRN_MF.iTrnANum != :p2 AND TRN_MF.iTrnType != -4");
      ds.setParameter("p1", platRegisterResult.getId().getNum());
      ds.setParameter("p2", platRegisterResult.getId().getANum());
      // A marking failure is reported but does not stop the step; the emptiness check below still
      // decides.
      try{
        ds.markAllRows(true);
      } catch(DataSetException ex){
        getController().handleException(ex);
      }
      if(ds.isEmpty()){
        runNext();
        return;
      }
     
      // With ASK the user sees the row count; declining still goes through postPrint, so the marks
      // are cleared.
      if(platRegisterResult.getPrintOption() == RegisterPrintOptionEnum.ASK && 
        !Alerts.yesNo(getController(), getBundleString("ASK_PRINT_COMMS_DOC", ds.getLoadedRowCount()))
        ){
        postPrint();
        return;
      }
      
      if(getController().options.is_UseAltPrint())
        print();
      else
        printOracleReport();
    }

    private void print(){
      ActionPrint act = new ActionPrint();
      act.setActionContext(getController());
      act.setActionConsumer(new ActionPrintTrnAllDocConsumer(ds));
      act.setActionFinallyCallback(() -> postPrint());
      act.handle();
    }

    /**
     * Passes the data set's completed where-predicate to the report before it runs; a data set
     * failure aborts the action by throwing StopExecuteActionBiCompException.
     */
    private void printOracleReport(){
      ActionPrintOracleReportTrnAll act = new ActionPrintOracleReportTrnAll();
      act.setActionContext(getController());
      act.setActionPreCallback(p -> {
          try{
				p.setWhere(new SQLExpression(ds.getCompletedWherePredicat())); }
          catch(DataSetException ex){
				throw new StopExecuteActionBiCompException(ex); }
				} );
      act.setActionPostCallback(th -> {
          if(th != null)
			getController().handleException(th);
			postPrint();
        } );
      act.handle();
    }
    
    /**
     * Clears the row marks, reporting any failure, and continues; every path after marking ends
     * here.
     */
    private void postPrint(){
      try{
        ds.unMarkAllRows();
      } catch(DataSetException ex){
        getController().handleException(ex);
      }
      runNext();
    }
    
  }
  
  /**
   * File registration only: ASK asks with a bundle key built from the report file, ALWAYS shows
   * the message and prints, and any other option only shows the message and continues.
   */
  protected class PrintFileDoc extends RegisterPaymentDocumentWorker{

    public PrintFileDoc(){ super(); }

    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.FILE1 && PlaceDoc2 != RegisterPlaceEnum.FILE2){
        runNext();
        return;
      }
      
      if(platRegisterResult.getPrintOption() == RegisterPrintOptionEnum.ASK){
        // %S upper-cases the argument, so the key is ASK_PRINT.RQACCEPT or ASK_PRINT.IZV_1.
        String key = String.format("ASK_PRINT.%S", getReportFile());
        if(Alerts.yesNo(getController(), null, getBundleString(key), platRegisterResult.getMessage()))
          print();
        else
          runNext();
      } else if(platRegisterResult.getPrintOption() == RegisterPrintOptionEnum.ALWAYS){
        Alerts.info(getController(), null, platRegisterResult.getMessage());
        print();
      } else {
        Alerts.info(getController(), null, platRegisterResult.getMessage());
        runNext();
      }
    }

	/**
	 * Appended to the Oracle report filter; number 123 with ANum 1 gives " AND iTrcNum=123 AND
	 * iTrcANum=1".
	 */
	private static final String P_WHERE = " AND iTrcNum=%d AND iTrcANum=%d";

    /**
     * Picks rqaccept when the type test on 3, 14, 15 and 21 passes, izv_1 otherwise.
     */
    private String getReportFile(){
      if(U.inIntValue(getController().getEntityObject().getTYPE(), 3, 14, 15, 21))
        return "rqaccept";
      return "izv_1";
    }

    /**
     * Alternative printing uses report type 101; otherwise the Oracle report named by
     * getReportFile runs with P_WHERE. Either way the chain continues when printing ends, the
     * Oracle path after reporting any error.
     */
    private void print(){
      if(getController().options.is_UseAltPrint()){
        ActionPrint act = new ActionPrint();
        act.setActionContext(getController());
			((ApReport)act.getActionObject()).setTypeId(ApReport.getReportTypeID(101L, getController().getEntityObject().getTYPE()));
        ((ApReport)act.getActionObject()).setParam2(new Object[]{platRegisterResult.getId().getNum(), platRegisterResult.getId().getANum()});
        act.setActionFinallyCallback(() -> {
            runNext();
        });
        act.handle();
      } else {
        OracleReport rdf = new OracleReport(getReportFile());
        rdf.addParameter("P_WHERE", String.format(P_WHERE, platRegisterResult.getId().getNum(), platRegisterResult.getId().getANum()));
        rdf.run(getController().getTaskContext(), th -> {
            if(th != null)
                getController().handleException(th);
            runNext();
        });
      }
    }
    
  }
  
  /**
   * File registration only: finds the transactions anchored to the registered number and ANum
   * outside subsystem 3. After a yes to the question showing their count, it prints them the same
   * way as PrintCommsDoc; no print option is checked here.
   */
  protected class PrintWriteOffDoc extends RegisterPaymentDocumentWorker{

    private XXIDataSet<PPrintTrn> ds;
    
    public PrintWriteOffDoc(){ super(); }

    @Override
    public void run(){
      if(PlaceDoc2 != RegisterPlaceEnum.FILE1 && PlaceDoc2 != RegisterPlaceEnum.FILE2) {
        runNext();
        return;
      }
      
      ds = new XXIDataSet<>(getController().getTaskContext(), PPrintTrn.class);
      ds.setWherePredicat("TRN_MF.iTrnNumAnc = :p1 AND TRN_MF.iTrnANumAnc = :p2 AND TRN_MF.iTrnSubSys != 3");
      ds.setParameter("p1", platRegisterResult.getId().getNum());
      ds.setParameter("p2", platRegisterResult.getId().getANum());
      try{
        ds.markAllRows(true);
      } catch(DataSetException ex){
        getController().handleException(ex);
      }
      if(ds.isEmpty()){
        runNext();
        return;
      }
     
      // Declining still clears the marks through postPrint before continuing.
      if(!Alerts.yesNo(getController(), getBundleString("ASK_PRINT_WRITEOF_DOC", ds.getLoadedRowCount()))){
        postPrint();
        return;
      }
      
      if(getController().options.is_UseAltPrint())
        print();
      else
        printOracleReport();
    }

    private void print(){
      ActionPrint act = new ActionPrint();
      act.setActionContext(getController());
      act.setActionConsumer(new ActionPrintTrnAllDocConsumer(ds));
      act.setActionFinallyCallback(() -> postPrint());
      act.handle();
    }

    private void printOracleReport(){
      ActionPrintOracleReportTrnAll act = new ActionPrintOracleReportTrnAll();
      act.setActionContext(getController());
      act.setActionPreCallback(p -> {
          try{ 
			  p.setWhere(new SQLExpression(ds.getCompletedWherePredicat())); }
          catch(DataSetException ex){ 
			  throw new StopExecuteActionBiCompException(ex); }
			}
	  );
	  
      act.setActionPostCallback(th -> {
          if(th != null)
			  getController().handleException(th);
			  postPrint();
          }
	  );
	  
      act.handle();
    }
    
    /**
     * Every path after marking ends here, so the marks are cleared before the next step.
     */
    private void postPrint(){
      try{
        ds.unMarkAllRows();
      } catch(DataSetException ex){
        getController().handleException(ex);
      }
      runNext();
    }
    
  }

}
