/*
 * Edits a PFogBnkseek bank record together with a child table of PFok rows that share its
 * CFOGMFO8. init rejects any mode other than view when right 540 is missing. It then fills the
 * combo boxes from the POptions init parameter, sets the open and close buttons from the deletion
 * date, filters dsFok by the bank's MFO8 and binds it to the table and two detail controls. The
 * Close button opens the BicClose form and copies the deletion date and successor back from it.
 * The Open button clears them after a yes/no prompt. FOK table actions open EditFokController, and
 * its result is applied to dsFok.
 */
package ru.dorrara.fxpdoc.fog;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvComboBox;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

public class EditFogController extends JInvFXEntityController<PFogBnkseek> {

	@FXML JInvTextField CFOGINHERITOR;
	@FXML JInvTextField CFOGMFO8;
	@FXML JInvTextField CFOKDESCRIP;
	
	@FXML JInvTextField DFOGDEL_DATE;
	
	@FXML JInvComboBox<Long, ?> IFOGREGION_X;
	@FXML JInvComboBox<Long, ?> IFOGSET_TYPE;
	@FXML JInvComboBox<String, String> CFOGSIGN;
	@FXML JInvComboBoxSimple<String> CFOKDISABLE;
	
	@FXML JInvComboBox<String, ?> CFOGUER;
	@FXML JInvComboBox<String, ?> CFOGFININST_X;

	//----------------------------------------------------------------------------
	
	@FXML JInvToolBar toolBarFOK;
	@FXML JInvButton btOpen;
	@FXML JInvButton btClose;
	
	@FXML
	private JInvTable<PFok> tbFok;
	@FXML
	private JInvLabel lbCFOKDESCRIP;
	@FXML
	private JInvLabel lbCFOKDISABLE;
	
	private final XXIDataSet<PFok> 
		dsFok = new XXIDataSet<>();	//FOK
  

	private JInvToolBar initToolBar () {
		toolBarFOK.setStandartActions(ActionFactory.ActionTypeEnum.CREATE, ActionFactory.ActionTypeEnum.VIEW,	ActionFactory.ActionTypeEnum.UPDATE, ActionFactory.ActionTypeEnum.DELETE, ActionFactory.ActionTypeEnum.REFRESH);
		return toolBarFOK;
	}
	
	@Override
	protected void init() throws Exception {
		super.init();
		//Любой режим, кроме просмотра, требует права 540
		if(getFormMode() != AbstractBaseController.FormModeEnum.VM_SHOW && !getOptions().isAction(540)) 
			throw new SecurityException(getOptions().getActionError(getTaskContext(), 540)); //Роль не подключена

		getOptions().getFogSingConverter(this).apply(CFOGSIGN, "", "");
		getOptions().getRgnConverter(this).apply(IFOGREGION_X);
		getOptions().getFoaConverter(this).apply(CFOGFININST_X);
		getOptions().getStlConverter(this).apply(IFOGSET_TYPE);
		
		// Banks with isRKC() true get the RKC user list, and all others get the KO list. The
		// converter's keys become the combo items.
		PUerConverter uc = new PUerConverter (getDataObject().isRKC()? getOptions().getPUerList(): getOptions().getPUerKoList(), false);
		CFOGUER.setConverter(uc);
		CFOGUER.getItems().addAll(uc.keySet());
		

		// No deletion date means the bank is open, so only Close is enabled; with a date, only
		// Open is enabled. onOpen swaps them back.
		if(getDataObject().getDFOGDEL_DATE() == null){
			btOpen.setDisable(true);
		} else {
			btClose.setDisable(true);
		}

		BundleStringConverter bsc = new BundleStringConverter(this.getClass(), "cfokdisable");
		CFOKDISABLE.setConverter(bsc);
		CFOKDISABLE.getItems().addAll(bsc.keySet());
		JInvBrowseAction.setOnAction(CFOKDISABLE);

		
		this.dsFok.setTaskContext(this.getTaskContext());
		// Rows with a null cFokAcc are listed first.
		this.dsFok.setOrderBy("cFokAcc NULLS FIRST");
		this.dsFok.setRowClass(PFok.class);
		// The filter text is built from the bank's MFO8. For example, a value of 12345678 gives
		// cFokMfo8='12345678', so only this bank's FOK rows are loaded.
		this.dsFok.setFilter("cFokMfo8='"+getDataObject().getCFOGMFO8()+"'", true, true);
		
		DSFXAdapter<PFok> d = DSFXAdapter.bind(dsFok, tbFok, null, false);		
		// The description and disable-flag controls follow the current table row through the PFok
		// getters.
		d.bindControl(this.CFOKDISABLE.setLabel(lbCFOKDISABLE), CFOKDISABLE.getId(), PFok::getCFOKDISABLE, 101);
		d.bindControl(this.CFOKDESCRIP.setLabel(lbCFOKDESCRIP), CFOKDESCRIP.getId(), PFok::getCFOKDESCRIP, 102);
		
		
		this.tbFok.setToolBar(initToolBar());
		tbFok.setAction(ActionFactory.ActionTypeEnum.CREATE, e -> doFokOperation(AbstractBaseController.FormModeEnum.VM_INS));
		tbFok.setAction(ActionFactory.ActionTypeEnum.VIEW, 	e -> doFokOperation(AbstractBaseController.FormModeEnum.VM_SHOW));
		tbFok.setAction(ActionFactory.ActionTypeEnum.UPDATE, e -> doFokOperation(AbstractBaseController.FormModeEnum.VM_EDIT));
		tbFok.setAction(ActionFactory.ActionTypeEnum.DELETE, e -> doFokOperation(AbstractBaseController.FormModeEnum.VM_DEL));
		tbFok.setAction(ActionFactory.ActionTypeEnum.REFRESH,e -> doFokRefresh());
        
        // The first load happens only after the toolbar and actions are in place.
        doFokRefresh();
	}
	
	
	/**
	 * Перечитать таблицу FOK
	 */
    private void doFokRefresh() {
    	tbFok.executeQuery();
    }
    

	/**
	 * Открыть форму закрытия БИК
	 * @param event
	 */
	@FXML
	private void onClose(ActionEvent event) {
		// The BicClose form is loaded from its FXML path with this form's bundle, opened modally
		// in edit mode, and shown only when the base entity is not null.
		PFog p = (PFog)getFXEntity().getBaseEntity();
		if(p!= null)
		new FXFormLauncher(getTaskContext(), getViewContext(), "ru/dorrara/fxpdoc/fog/fxml/BicClose.fxml")
		.bundle(this.bundle).dataObject(p).callback(this::onCloseResult).dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT).initProperties(getInitProperties()).modal(true).show(); 
	}
	
	
	/**
	 * Перенести дату закрытия и преемника из формы закрытия
	 * @param ok
	 * @param dctl
	 */
	private void onCloseResult(final AbstractBaseController.FormReturnEnum ok, final  JInvFXFormController<PFog> dctl) {
		// Only RET_OK copies the deletion date and successor into this form's entity. The cast
		// relies on the close form being an entity controller, as BicCloseController is.
		if(AbstractBaseController.FormReturnEnum.RET_OK == ok) {
			getFXEntity().setValue("DFOGDEL_DATE",   ((JInvFXEntityController<PFog>) dctl).getFXEntity().getValue("DFOGDEL_DATE"));
			getFXEntity().setValue("CFOGINHERITOR",  ((JInvFXEntityController<PFog>) dctl).getFXEntity().getValue("CFOGINHERITOR"));
		}
	}

	
	/**
	 * Открыть закрытый БИК после подтверждения
	 * @param event
	 */
	@FXML
	private void onOpen(ActionEvent event) {
		PFog p = (PFog)getFXEntity().getBaseEntity();
		// The prompt header carries the bank's MFO8, and the text carries its CFOGNAME value.
		String hdr= getBundleString("OPEN.ALERT_HEADER", p.getCFOGMFO8());
		String txt= getBundleString("OPEN.ALERT_TEXT", getFXEntity().getValue("CFOGNAME").toString());
		
		if(Alerts.yesNo(this, hdr, txt)) {
			// Reopening clears the successor and deletion date and swaps the buttons, so the bank
			// can be closed again before saving.
			CFOGINHERITOR.setText(null);
			DFOGDEL_DATE.setText(null);
			btOpen.setDisable(true);
			btClose.setDisable(false);
		}	
	}
	

	/**
	 * Открыть форму записи FOK в заданном режиме
	 * @param mode
	 */
	private void doFokOperation(final AbstractBaseController.FormModeEnum mode) {
		PFok p = null;
		switch (mode) {
			case VM_INS: 
				p = new PFok();
				// A new FOK row takes its MFO8 from this form, so it matches the dsFok filter.
				p.setCFOKMFO8(CFOGMFO8.getText());
				break;
			case VM_EDIT:
			case VM_SHOW:
			case VM_DEL: p = dsFok.getCurrentRow();	
				break;
			default:
				break;
		}
		
		if(p != null) {
			new FXFormLauncher(getTaskContext(), getViewContext(), EditFokController.class).dialogMode(mode).dataObject(p)
			.callback(this::doFokOperationResult).initProperties(this.getInitProperties()).modal(true).show();
		}
	}

	
	/**
	 * Применить результат формы FOK к датасету
	 * @param ok
	 * @param dctl
	 */
	private void doFokOperationResult(final AbstractBaseController.FormReturnEnum ok, final  JInvFXFormController<PFok> dctl) {
    	if(AbstractBaseController.FormReturnEnum.RET_OK == ok) {
			switch (dctl.getFormMode()) {
				// Same pattern as the bank form: the dataset changes only on RET_OK, by the
				// reported mode, and the table gets focus back afterwards.
				case VM_INS: dsFok.insertRow(dctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT,true); break;
				case VM_EDIT: dsFok.updateCurrentRow(dctl.getDataObject()); break;					
				case VM_DEL: dsFok.removeCurrentRow(); break;
				default: break;
			}    		
    	}
		tbFok.requestFocus();
	}

	
	private POptions getOptions() {
		// POptions comes from the init parameters and supplies both the rights check and all
		// combo-box converters.
		return (POptions) this.getInitParameter(POptions.Parameters.OPTIONS);
	}

}
