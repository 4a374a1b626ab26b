/*
 * Runs an edit form for a single transaction record. init fills missing defaults from one
 * "UTIL.Current_Date" call, then wires the lookup lists, validators, toolbar actions and the two
 * account-info calculators (debit and credit). onOK assigns a document number if none is set and
 * runs a check, then commits the form to the entity. It then starts a relay chain: CheckInValid
 * first, then Registrate. Registrate sends the entity and both tables to "Registrate". The
 * focusAccCreControl flag is shared by AccountActionHelper and AccInfoCurrentValue, and it decides
 * whether the credit or the debit account is the one they act on.
 */
package ru.dorrara.fxpdoc.inb_c_i;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TitledPane;

import ru.dorrara.bicomp.action.JInvButtonBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.control.fxattributes.FXAttributePane;
import ru.dorrara.bicomp.control.fxattributes.IPTrnAttrView;
import ru.dorrara.bicomp.control.fxcglistpane.FXCGListPane;
import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.forms_ac.CheckInValid;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.ParentUtil;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvBigDecimalField;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.lov.JInvEntityLov;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.action.ActionTamplLoad;
import ru.dorrara.fxpdoc.action.ActionTamplSave;
import ru.dorrara.fxpdoc.action.PTamplSave;
import ru.dorrara.fxpdoc.calculator.AccInfoProperty;
import ru.dorrara.fxpdoc.control.AccInfoController;
import ru.dorrara.fxpdoc.control.BatchSumController;
import ru.dorrara.fxpdoc.control.IDeptInfo;
import ru.dorrara.fxpdoc.get_acc_lov.GetAccLov;
import ru.dorrara.fxpdoc.lov.PDocLov;
import ru.dorrara.fxpdoc.lov.PXTop;
import ru.dorrara.fxpdoc.util.AccountValidator;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.S;

public class EditTrnController extends JInvFXEntityController<PTrnDataObject> {
	@FXML private JInvLongField ITRNTYPE;
	@FXML private JInvLongField ITRNSOP;
	@FXML private JInvLongField ITRNBATNUM;
	@FXML private JInvLongField ITRNDOCNUM;
	@FXML private JInvCalendar DTRNCREATE;
	@FXML private JInvTextFieldAccountNum CTRNACCD;
	@FXML private JInvTextFieldAccountNum CTRNACCC;
	@FXML private JInvTextFieldAccountNum CTRNACCC_SUM;
	@FXML private JInvTextField CTRNACCC_NAME;
	@FXML private JInvTextField CTRNACCD_NAME;
	@FXML private JInvMoneyField MTRNSUM;
	@FXML private JInvBigDecimalField MTRNSUM_RATE;
	@FXML private JInvTextField CTRNVO;
	@FXML private JInvTextField MTRNSUM_CUR;
	@FXML private JInvTextField CTRNPURP;
	@FXML private JInvLongField ITRNANNEXDOC;
	@FXML private JInvLongField ITRNANNEXLEAF;
	@FXML private JInvToolBar toolBar;
	@FXML private JInvTextField ITRNTYPE_NAME;
	@FXML private JInvTextField ITRNSOP_NAME;
	@FXML private FXCGListPane tbCG;
	@FXML private FXAttributePane tbTrnAttr;
	@FXML private BatchSumController batchSumController;

	@FXML private AccInfoController accInfoController;
	private ObservableBooleanValue focusAccCreControl;
	private AccInfoProperty accInfoDeb;
	private AccInfoProperty accInfoCre;

	/**
	 * Gives the shared toolbar account actions the account number, currency and date to work with.
	 * acc points at CTRNACCC while any credit-side control has focus, and at CTRNACCD otherwise.
	 */
	class AccountActionHelper extends AbstractAccountActionHelper {
		ObjectBinding<JInvTextFieldAccountNum> acc = Bindings.when(focusAccCreControl).then(CTRNACCC).otherwise(CTRNACCD);
		@Override public String getAcc() {
			String accNum = S.nullIfEmpty( acc.get().getValue() );
			// An empty account number throws StopExecuteActionBiCompException, so the action stops
			// instead of running without an account.
			if( accNum==null ) throw new StopExecuteActionBiCompException();
			return accNum;
		}
		@Override public String getCur() {
			// The currency comes from the entity property whose name the chosen account field
			// reports, so it always belongs to the same side as the account.
			return getFXEntity().<String>getProperty( acc.get().getFieldNameCur() ).getValue();
		}
		@Override public LocalDate getDate() {
			return DTRNCREATE.getValue();
		}
	}

	public PTrnEntity getEntityObject(){
		Object be = getFXEntity().getBaseEntity();
		return (PTrnEntity)be;
	}

	/**
	 * Uses the data object's create factory when one is supplied; otherwise it starts from an
	 * empty PTrnEntity. Either result is wrapped in FXEntity, which getEntityObject later casts
	 * back to PTrnEntity.
	 */
	@Override protected IFXEntity<PTrnEntity> createFXEntity() throws Exception {
		PTrnEntity eo;
	if((getDataObject() != null) && (getDataObject().getOnCreateEntityObject() != null))
		eo = getDataObject().getOnCreateEntityObject().create(getTaskContext());
	else eo = new PTrnEntity();
	return new FXEntity<PTrnEntity>(eo);
	}

	@Override protected void init() throws Exception {
		this.setName("INB_C_I");
		this.setTitle(bundle.getString("EDIT.TITLE"));

		// True while any of the three credit-side controls has focus. It must be assigned before
		// initToolBar, because AccountActionHelper builds its binding from it as soon as it is
		// constructed.
		focusAccCreControl = CTRNACCC.focusedProperty().or(CTRNACCC_SUM.focusedProperty()).or(CTRNACCC_NAME.focusedProperty());
		
		// Each table's titled pane starts expanded only if its list is non-null and non-empty. For
		// example, a record with no attributes opens with the attribute pane collapsed.
		tbCG.initProperty("CAT_GRP");
		((TitledPane)ParentUtil.getParent(tbCG,TitledPane.class)).setExpanded(getEntityObject().getCatGrp() != null && getEntityObject().getCatGrp().size()>0);

		tbTrnAttr.initProperty("TRN_ATTR");
		((TitledPane)ParentUtil.getParent(tbTrnAttr,TitledPane.class)).setExpanded(getEntityObject().getTrnAttr() != null && getEntityObject().getTrnAttr().size()>0);
		
		// A single server call supplies dWorkDay, used for the default dates, and dLastDay, used
		// for the date highlighting.
		ParamMap m = new ParamMap().exec(this, "UTIL.Current_Date");
		
		// Defaults only replace nulls, so values set by the create factory are kept. The type
		// defaults to 1, and both the creation and document dates default to the work day.
		if(getEntityObject().getITRNTYPE() == null)
			getEntityObject().setITRNTYPE(1L);
		if (getEntityObject().getDTRNCREATE() == null)
			getEntityObject().setDTRNCREATE(m.getLocalDate("dWorkDay"));
		if (getEntityObject().getDTRNDOC() == null)
			getEntityObject().setDTRNDOC(m.getLocalDate("dWorkDay"));
		initToolBar();
		initTop();

		// The operation-kind list takes ITRNTYPE as input, so the choices it offers follow the
		// type currently selected.
		ITRNSOP.setLOV( PDocLov.forSop(ITRNTYPE, ITRNSOP_NAME) );

		HighlightCloseDayDecorator.create(
				DTRNCREATE,
				m.getLocalDate("dLastDay"),
				m.getLocalDate("dWorkDay") );

		// The debit and credit fields get lists with different access kinds. Each field's
		// validator also reads ITRNTYPE, so the same account can pass on one type and fail on
		// another.
		CTRNACCD.setLOV( new GetAccLov(GetAccLov.DEBIT_ACCESS, CTRNACCD,  null, true) ,false );
		CTRNACCC.setLOV( new GetAccLov(GetAccLov.CREDIT_ACCESS, CTRNACCC, null, true), false );
		
		getValidMan().bindControls2Validator( new AccountValidator(ITRNTYPE, CTRNACCD), CTRNACCD);
		getValidMan().bindControls2Validator( new AccountValidator(ITRNTYPE, CTRNACCC), CTRNACCC);
		
		// The batch totals are keyed on the creation date and the batch number.
		batchSumController.init( DTRNCREATE, ITRNBATNUM );

		initAccInfo();
	}

	private void initToolBar() {
		toolBar.getItems().add( new JInvButtonBiCompAction( ActionShowOperlist.OpenOperList() ) );
		toolBar.getItems().add( new JInvButtonBiCompAction(ActionShowOperlist.OpenOperListUser()) );
		
		AccountActionHelper aah = new AccountActionHelper();
		toolBar.getItems().addAll( aah.createToolbarButtons() );
		
		// Saving a template gathers the form values through preTamplSave. Loading a template
		// writes them back through loadTemplate.
		toolBar.getItems().add( new JInvButtonBiCompAction(
				new ActionTamplSave( this::preTamplSave ) ) );
		ActionTamplLoad<PTampl> atl = new ActionTamplLoad<>(PTampl.class, this::loadTemplate);
		toolBar.getItems().add( new JInvButtonBiCompAction(atl) );
	}

	private void initTop() {
		JInvEntityLov<PXTop, Long> lovTop = PDocLov.forTop(ITRNTYPE_NAME);
		// Restricts the type list to the numbers given in the predicate. The listener copies the
		// chosen type's CTOPVO into CTRNVO.
		lovTop.setWherePredicat("ITOPNUM IN (1, 2, 25)");
		lovTop.entityValueProperty().addListener( new LovTopChangeListener() );
		ITRNTYPE.setLOV( lovTop );
	}

	private void initAccInfo(){
		// Each AccInfoProperty is bound as a calculator to its own account field and DTRNCREATE,
		// and it reads its inputs through AccInfoParameters.
		accInfoDeb = new AccInfoProperty(this, new AccInfoParameters(CTRNACCD), CTRNACCD);
		getValidMan().bindControls2Calculator( accInfoDeb, CTRNACCD, DTRNCREATE );

		accInfoCre = new AccInfoProperty(this, new AccInfoParameters(CTRNACCC), CTRNACCC);
		getValidMan().bindControls2Calculator( accInfoCre, CTRNACCC, DTRNCREATE );

		// A single listener watches both properties and focus changes, so the info panel refreshes
		// both when new data arrives and when focus moves between the debit and credit sides.
		AccInfoCurrentValue listener = new AccInfoCurrentValue();
		accInfoDeb.addListener(listener);
		accInfoCre.addListener(listener);
		listenToFocusOwner(listener);
	}

	@Override protected boolean onOK() {
		// Auto-numbering uses the type, operation kind and creation date, and runs only when the
		// document number is empty.
		if( ITRNDOCNUM.getValue()==null ) PDocUtl.getNextAutoNum(this, "ITRNTYPE", "ITRNSOP", "DTRNCREATE", "ITRNDOCNUM");
		if( !PDocUtl.checkKnfValid(this, "CTRNACCD", "CTRNACCC", "CTRNPURP") ) return false;

		// The commit must come before the relay, because Registrate sends the entity's values, not
		// the controls' values.
		getFXEntity().commit();
		RelayRunner.start(this,
				new CheckInValid( "INT_R_I.Check", createControlsMap() ),
				new Registrate() );
		// Always returns false here. The outcome is decided asynchronously by the relay chain,
		// which runs the "INT_R_I.Check" check and then Registrate.
		return false;
	}

	/**
	 * The purpose text is stored twice: once as the template description and once as the template
	 * purpose.
	 */
	private void preTamplSave( PTamplSave p ){
		PTampl tmp = new PTampl();
		tmp.setCTAMPLDESCRIP( CTRNPURP.getText() );
		tmp.setITAMPLTYPE( ITRNTYPE.getValue() );
		tmp.setITAMPLSYBTYPE(ITRNSOP.getValue() );
		tmp.setITAMPLBATNUM(ITRNBATNUM.getValue() );
		tmp.setCTAMPLPAYACC(CTRNACCD.getValue() );
		tmp.setCTAMPLRECACC( CTRNACCC.getValue() );
		tmp.setCTAMPLVO( CTRNVO.getText() );
		tmp.setCTAMPLPURP( CTRNPURP.getText() );
		tmp.setTrnAttr( tbTrnAttr.getListItem() );
		tmp.setCatGrp( tbCG.getListItem() );
		p.setTamplData(tmp);
	}
	
	private void loadTemplate(PTampl p){
		ITRNTYPE.setValue( p.getITAMPLTYPE() );
		ITRNSOP.setValue( p.getITAMPLSYBTYPE() );
		ITRNBATNUM.setValue( p.getITAMPLBATNUM() );
		CTRNACCD.setText( p.getCTAMPLPAYACC() );
		CTRNACCC.setText( p.getCTAMPLRECACC() );
		// CTRNVO is restored from the value that preTamplSave stores.
		CTRNVO.setText( p.getCTAMPLVO() );
		CTRNPURP.setText( p.getCTAMPLPURP() );
	}

	/**
	 * Builds the name-to-value map that CheckInValid reads. A value is a control, an entity
	 * property, or the selected table row's value. Keys that this form has no control for are
	 * still put in, with null.
	 */
	private Map<String, Object> createControlsMap() {
		Map<String, Object> map = new HashMap<>();
		map.put( "EDIT.dTrnCreate", DTRNCREATE );
		map.put( "EDIT.dTrnDoc", getFXEntity().getProperty("DTRNDOC") );
		map.put( "EDIT.dTrnVal", null );
		map.put( "EDIT.dTrnShadow", null );
		map.put( "EDIT.iTrnPriority", null );
		map.put( "EDIT.cNalFlag", null );
		map.put( "EDIT.cTrnCorAccO", null );
		map.put( "EDIT.cTrnAccD", CTRNACCD );
		map.put( "EDIT.cTrnAccD_Cur", getFXEntity().getProperty("CTRNACCD_CUR") );
		map.put( "EDIT.cTrnAccD_Inno", getFXEntity().getProperty("CTRNACCD_INN") );
		map.put( "EDIT.cTrnAccD_Kpp", null );
		map.put( "EDIT.cTrnAccD_Name", CTRNACCD_NAME );
		map.put( "EDIT.cTrnAccC", CTRNACCC );
		map.put( "EDIT.cTrnAccC_Cur", getFXEntity().getProperty("CTRNACCC_CUR") );
		map.put( "EDIT.cTrnAccC_Inno", getFXEntity().getProperty("CTRNACCC_INN") );
		map.put( "EDIT.cTrnAccC_Kpp", null );
		map.put( "EDIT.cTrnAccC_Name", CTRNACCC_NAME );
		map.put( "EDIT.cTrnVo", CTRNVO );
		map.put( "EDIT.cTrnPurp", CTRNPURP );
		map.put( "EDIT.Type", ITRNTYPE );
		map.put( "EDIT.iTrnSop", ITRNSOP );
		map.put( "EDIT.iTrnBatNum", ITRNBATNUM );
		map.put( "EDIT.iTrnDocNum", ITRNDOCNUM );
		map.put( "EDIT.mTrnSum", MTRNSUM );
		map.put( "EDIT.mTrnSum_Cur", MTRNSUM_CUR );
		map.put( "EDIT.mTrnSum_Rate", MTRNSUM_RATE );
		map.put( "EDIT.iTrnAnnexDoc", ITRNANNEXDOC );
		map.put( "EDIT.mTrnAnnexLeaf", ITRNANNEXLEAF );

		map.put( "EDIT.Account", null );
		map.put( "EDIT.Account_Cur", null );
		map.put( "EDIT.Account_Inno", null );
		map.put( "EDIT.Account_Kpp", null );
		map.put( "EDIT.Account_Name", null );
		map.put( "EDIT.iTrnSBCodeA", null );
		map.put( "EDIT.cTrnMfoA", null );
		map.put( "EDIT.cTrnCorAccA", null );
		map.put( "EDIT.cTrnBNameA", null );
		map.put( "EDIT.Town", null );
		map.put( "EDIT.DELIVERY_WAY", null );
		map.put( "EDIT.cTrnAccA", null );
		map.put( "EDIT.cTrnAccA_Save", null );
		map.put( "EDIT.cTrnInnA", null );
		map.put( "EDIT.cTrnKppA", null );
		map.put( "EDIT.cTrnOwnA", null );

		map.put( "EDIT.iWriteOff", null );
		map.put( "EDIT.cVo", null );
		map.put( "EDIT.iDocNum", null );
		map.put( "EDIT.mSumm", null );
		map.put( "EDIT.dDoc", null );
		map.put( "EDIT.cContent", null );
		// Adds one null entry named "EDIT.<field>" for each name in IDeptInfo.DEPTINFO_FIELDS.
		for(String s : IDeptInfo.DEPTINFO_FIELDS) map.put(String.format("EDIT.%s", s), null );
		
		map.put( "PARAMETER.Stage", "I" );
		// These values come from whichever attribute row and category row is currently selected,
		// via getCurrentItem.
		map.put( "BLK_TRN_ATTR.ID_Attr", tbTrnAttr.getCurrentItem(IPTrnAttrView::getID_ATTR) );
		map.put( "BLK_TRN_ATTR.cName", tbTrnAttr.getCurrentItem(IPTrnAttrView::getCNAME) );
		map.put( "BLK_TRN_ATTR.cValue", tbTrnAttr.getCurrentItem(IPTrnAttrView::getCVALUE) );
		map.put( "GTR.iGtrCat", tbCG.getCurrentItem(Pcg::getIOBGCAT) );
		map.put( "GTR.iGtrNum", tbCG.getCurrentItem(Pcg::getIOBGNUM) );
		map.put( "GTR.cObcName", tbCG.getCurrentItem(Pcg::getCOBCNAME) );
		map.put( "GTR.cObgName", tbCG.getCurrentItem(Pcg::getCOBGNAME) );
		return map;
	}

	class LovTopChangeListener implements ChangeListener<PXTop> {
		@Override
		public void changed(ObservableValue<? extends PXTop> observable, PXTop oldValue, PXTop newValue) {
			// Clearing the type also clears CTRNVO, so no code is left over from the previous
			// type.
			if(newValue == null) CTRNVO.setText(null);
			else CTRNVO.setText(newValue.getCTOPVO());
		}
	}

	class Registrate extends RelayRunner<EditTrnController> {
		@Override public void run() {
			ParamMap pm = new ParamMap();
			pm.putEntity( getFXEntity() );
			// Both tables are sent in the form produced by their own converters, together with the
			// entity's properties. The call runs through execParallel and returns its result to
			// onRegistrate.
			pm.put( "TabCatNum", tbCG.toTabCatNum() );
			pm.put( "TabTrnAttr", tbTrnAttr.toTabTrnAttr() );
			pm.execParallel(getController(), "Registrate", this::onRegistrate);
		}

		private void onRegistrate( ParamMap param ){
			// An rc starting with "REG_OK" recalculates both account-info properties and the batch
			// totals, shows msg and continues the chain. Any other rc shows an error with rc and
			// msg and cancels the chain.
			if( param.getString("rc").startsWith("REG_OK") ) {
				accInfoDeb.calculate();
				accInfoCre.calculate();
				batchSumController.recalculate();
				Alerts.info(getController(), param.getString("msg"));
				runNext();
			} else {
				Alerts.error(getController(), param.getString("rc"), param.getString("msg"));
				cancel();
			}
		}
	}

	/**
	 * Показывает в accInfoController сведения о кредитовом счете, если фокус находится
	 * на одном из полей кредита, иначе - о дебетовом.
	 */
	class AccInfoCurrentValue implements ChangeListener<Object> {
		@Override public void changed( ObservableValue<? extends Object> observable, Object oldValue, Object newValue ){
			AccInfoProperty p;
			// The same focus flag as AccountActionHelper, so the panel and the toolbar actions
			// always refer to the same side.
			if( focusAccCreControl.get() ) p = accInfoCre; else p = accInfoDeb;
			accInfoController.setValue( p.get() );
			// The title is the label text of the account field that the chosen property was built
			// with (its bean).
			accInfoController.setTitle( ((JInvTextFieldAccountNum) p.getBean()).getLabel().getText() );
		}
	}
	
	/**
	 * Этот класс запросит и передаст в функцию получения АО информацию из контрола как о дебетовом
	 * счете, так о кредитовом.
	 */
	class AccInfoParameters implements ParametersByName {
		private final JInvTextFieldAccountNum corr;
		
		public AccInfoParameters(JInvTextFieldAccountNum corr) {
			this.corr = corr;
		}
		
		/** Ключи должны
		 * соответствовать названиям enum-констант в AccInfoProperty.Parameters.
		 */
		@Override public Object getParameter(String parameterName) {
			// valueOf throws IllegalArgumentException for a name that is not a constant. The
			// default branch is reached only by a constant without its own case.
			switch( AccInfoProperty.Parameters.valueOf( parameterName ) ) {
			case AccNum: return Controls.getValue( corr );
			// The currency is read from the entity field named by this account control, so debit
			// and credit each get their own currency.
			case AccCur: return getFXEntity().getValue( corr.getFieldNameCur() );
			case DateReg: return Controls.getValue( DTRNCREATE );
			default: throw new IllegalArgumentException(parameterName);
			}
		}
	}
}
