/*
 * Shows the PComms rows of the current database session in a table, ordered by cCommAcc, and lets
 * the user view, edit or delete a row in a modal EditCommsController form. init follows a fixed
 * order: it sets up the dataset, binds it to the table and the two filter fields, registers the
 * actions, runs the "init" parameter step, and then loads the rows. Each edit form reports back
 * through doFormResult, which changes the dataset only when that form returns OK. onOK runs the
 * "onOK" step and closes the form from its callback with a PEditCommsResult.
 */
package ru.dorrara.fxpdoc.edit_com;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.util.JInvButtonLockHelper;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityProperty;

/**
 * Контроллер списка комиссий (TAR_CALC_COMMS)
 */
public class ViewCommsController extends JInvFXFormController<PEditCommsResult> {
	
	@FXML
	private JInvButton LOCK; 
	
	@FXML
	private JInvTable<PComms> TAR_CALC_COMMS;
	
	@FXML
	private JInvTableColumn<PComms, ?> CVYCHET; 

	@FXML
	private JInvToolBar toolBar;

	@FXML
	private JInvTextField CPURP;
	@FXML
	private JInvTextField CTERMS;
	
	
	private final XXIDataSet<PComms> 
		dsTAR_CALC_COMMS = new XXIDataSet<>();
	
	
	/**
	 * Инициализация датасета
	 * @throws Exception
	 */
	private void initDataSet() throws Exception {
		dsTAR_CALC_COMMS.setTaskContext(this.getTaskContext());
		dsTAR_CALC_COMMS.setRowClass(PComms.class);
		// Keeps only rows whose cSessionID equals the current database session id (Oracle
		// USERENV('SessionID')), so each session sees only its own commission rows.
		dsTAR_CALC_COMMS.setWherePredicat("~cSessionID = TO_CHAR (USERENV ('SessionID'))~");
		dsTAR_CALC_COMMS.setOrderBy("cCommAcc");				
	}

	

	@Override
	protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
		// The dataset gets its context, row class, filter and order before DSFXAdapter.bind
		// receives it.
		this.initDataSet();
		DSFXAdapter<PComms> dsfx = DSFXAdapter.bind(dsTAR_CALC_COMMS, TAR_CALC_COMMS, null, false);
		// Filtering is turned on before CPURP and CTERMS are bound to the adapter.
		dsfx.setEnableFilter(true);
		dsfx.bindControl(CPURP);
		dsfx.bindControl(CTERMS);
		
		this.CVYCHET.setGraphic(IconFactory.getLabel(FontAwesome.fa_minus));
		this.initToolBar();
		this.TAR_CALC_COMMS.setToolBar(toolBar);
		// Each table action picks a form mode, and doOperation turns that mode into the row to
		// edit.
		this.TAR_CALC_COMMS.setAction(ActionFactory.ActionTypeEnum.VIEW,   e -> doOperation(AbstractBaseController.FormModeEnum.VM_SHOW));
		this.TAR_CALC_COMMS.setAction(ActionFactory.ActionTypeEnum.UPDATE, e -> doOperation(AbstractBaseController.FormModeEnum.VM_EDIT));
		this.TAR_CALC_COMMS.setAction(ActionFactory.ActionTypeEnum.DELETE, e -> doOperation(AbstractBaseController.FormModeEnum.VM_DEL));
		this.TAR_CALC_COMMS.setAction(ActionFactory.ActionTypeEnum.REFRESH,e -> doRefresh());
		// Runs the "init" step before the first doRefresh, so the table is loaded after it.
		initData();
		JInvButtonLockHelper.create(this.LOCK);
        doRefresh();
	} 
	
	
	/**
	 * Инициализация параметров
	 * @throws Exception
	 */
	private void initData() throws Exception {
		ParamMap pm = new ParamMap();
		pm.exec(this, "init");
	}
	
	
	/**
	 * Перечитать таблицу
	 */
    private void doRefresh() {
    	TAR_CALC_COMMS.executeQuery();
    }   
	
	
	
	/**
	 * Инициализация тулбара
	 */
	private void initToolBar() {
		this.toolBar.setStandartActions(ActionFactory.ActionTypeEnum.VIEW, ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE);
	}	
	

	@Override
	protected boolean onOK() {
		ParamMap pm = new ParamMap();
		// The callback builds the result: "ok" equal to 0 sets the success flag, and "em" is
		// passed on as the message text.
		pm.execParallel(this, "onOK", param -> {
			setDataObject(new PEditCommsResult(param.getIntValue("ok")==0, param.getStringVal("em")));
			this.closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
		});
		// Returning false stops the form from closing here; the callback closes it with RET_OK
		// once the parallel step has finished.
		return false;
	}
	
	
	/**
	 * Открыть форму редактирования записи в заданном режиме
	 */
    private void doOperation(AbstractBaseController.FormModeEnum mode){
    	// If p is still null after the switch, no form opens.
    	PComms p = null;
    	
    	switch (mode) {
			case VM_INS: p = new PComms(); break;
			// Creates a new record as a copy of the current row: every property that is neither
			// transient nor an id is copied through its getter and setter. The mode then becomes
			// VM_INS, so the edit form and doFormResult treat the copy as an insert. With no
			// current row, nothing opens.
			case VM_NONE:
				// новая запись как копия текущей строки
				if (dsTAR_CALC_COMMS.getCurrentRow() == null)
					break;
				mode = AbstractBaseController.FormModeEnum.VM_INS;
				p = new PComms();
				for (IEntityProperty<PComms, ?> ep : EntityMetadataFactory.getEntityMetaData(PComms.class).getPropertiesMap().values()) {
					if (!ep.isTransient() && !ep.isId())
						((IEntityProperty) ep).invokeSetter(p, ((IEntityProperty) ep).invokeGetter(dsTAR_CALC_COMMS.getCurrentRow()));
				}
				break;
			case VM_EDIT:
			case VM_SHOW:
			// These modes pass the current row object itself, so a null current row means no form
			// opens.
			case VM_DEL: p = dsTAR_CALC_COMMS.getCurrentRow();	
				break;
			default:
				break;
		}

    	if(p != null) {
			new FXFormLauncher(this, EditCommsController.class).dataObject(p).dialogMode(mode).initProperties(this.getInitProperties())
			.callback(this::doFormResult).doModal();
    	}
    }

    
    /**
     * Применить результат формы редактирования к датасету
     */
    private void doFormResult(final AbstractBaseController.FormReturnEnum ok, final  JInvFXFormController<PComms> dctl) {
    	// Only RET_OK changes the dataset, and the branch is chosen by the mode the edit form
    	// reports. Focus goes back to the table in every case.
    	if(AbstractBaseController.FormReturnEnum.RET_OK == ok) {
			switch (dctl.getFormMode()) {
				case VM_INS:
					this.dsTAR_CALC_COMMS.insertRow(dctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT,true);
					break;
				case VM_EDIT: dsTAR_CALC_COMMS.updateCurrentRow(dctl.getDataObject()); break;					
				case VM_DEL: dsTAR_CALC_COMMS.removeCurrentRow(); break;
				default: break;
			}    		
    	}
    	this.TAR_CALC_COMMS.requestFocus();
    }
    
    
    
}
