/*
 * Browser form listing BSE rows of one type, with the type chosen in a combo box of BSE_T codes.
 * init builds the data set, binds it to the table, wires the toolbar actions and fills the combo,
 * and selecting the first type sets the query parameter and loads the table. Create, view, edit
 * and delete open EditBseController modally. On OK the result is applied to dsBSE directly,
 * without running the query again.
 */
package ru.dorrara.fxpdoc.bases;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.stringconverter.DataSetStringConverter;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

public class ViewBseController extends JInvFXBrowserController {
	
	@FXML private JInvTable<PBse>			tbBSE;
	@FXML private JInvToolBar				toolBar;
	@FXML private JInvComboBoxSimple<String> LIST;

	private final XXIDataSet<PBse>	dsBSE	= new XXIDataSet<>();

	
	private void initDataSet() throws Exception {
		
		dsBSE.setTaskContext(this.getTaskContext());
		dsBSE.setRowClass(PBse.class);
		// The single placeholder is set from the combo value in changeLIST before each query.
		dsBSE.setFilter("cBseType = ?", true, false);
	}
	

    @Override protected void init() throws Exception {
		this.setTitle(getBundleString("VIEW.TITLE"));
	
		// Negative side margins widen the toolbar 5 pixels past each edge of the VBox.
		VBox.setMargin(toolBar, new Insets(0.0, -5.0, 0.0, -5.0)); 
		
		initDataSet();
		
		DSFXAdapter<PBse> adapter	= DSFXAdapter.bind(dsBSE, tbBSE, 
				null,
				false	// Добавлять в colDefs
				);
		adapter.setEnableFilter(true);
		
		initToolBar(); 
		
		tbBSE.setToolBar(toolBar);
		

        tbBSE.setAction(ActionTypeEnum.CREATE, (ActionEvent e) -> doOperation(AbstractBaseController.FormModeEnum.VM_INS));
        tbBSE.setAction(ActionTypeEnum.VIEW,   (ActionEvent e) -> doOperation(AbstractBaseController.FormModeEnum.VM_SHOW));
        tbBSE.setAction(ActionTypeEnum.UPDATE, (ActionEvent e) -> doOperation(AbstractBaseController.FormModeEnum.VM_EDIT));
        tbBSE.setAction(ActionTypeEnum.DELETE, (ActionEvent e) -> doOperation(AbstractBaseController.FormModeEnum.VM_DEL));
        tbBSE.setAction(ActionTypeEnum.REFRESH,(ActionEvent e) -> doRefresh());

		// The combo stores CTYPE codes and shows each code's CDESCRIPTION through this converter.
		DataSetStringConverter<PBseT, String> ds = new DataSetStringConverter<>(
				populateDataSet(PBseT.class, null, null, "CDESCRIPTION", 2), PBseT::getCTYPE, PBseT::getCDESCRIPTION);
		LIST.setConverter(ds);
		
		LIST.getItems().addAll(ds.keySet());

		// The listener is added before selectFirst, so the first selection already fires the first
		// query; with no types, nothing is selected and no query runs.
		LIST.valueProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> changeLIST(observable, oldValue, newValue));

		LIST.getSelectionModel().selectFirst();
	}
	
	
	private void changeLIST(ObservableValue<? extends String> v, String o , String n) {
			dsBSE.setParameter(0, n);
			doRefresh();
	}

	
	private void doRefresh(){
		tbBSE.executeQuery();
		tbBSE.requestFocus();
	}
	
	
	private void initToolBar() {
        toolBar.setStandartActions(new ActionTypeEnum[]{ActionTypeEnum.CREATE, ActionTypeEnum.VIEW, ActionTypeEnum.UPDATE, ActionTypeEnum.DELETE, ActionTypeEnum.REFRESH});
	}

	
	/**
	 * For insert, a new PBse takes the type chosen in the combo; the other modes use the current
	 * row, and no form opens while p is null.
	 */
	private void doOperation(AbstractBaseController.FormModeEnum mode){

	    PBse p = null;
		switch (mode) {
			case VM_INS:
				p = new PBse();
				p.setCBSETYPE(LIST.getValue());
				break;
				
			case VM_EDIT:
			case VM_SHOW:
			case VM_DEL:
				p = dsBSE.getCurrentRow();
				break;
				
		}
		
		if(p != null)
            new FXFormLauncher<>(getTaskContext(), getViewContext(), EditBseController.class)
	    	        .dataObject(p)
	    	        .dialogMode(mode)
	    	        .initProperties(getInitProperties())
	    	        .callback(this::doModalResult)
	    	        .modal(true)
	    	        .show();
	    
	    
	}
	
	
	/**
	 * Only RET_OK changes the data set: inserts go after the current row, edits replace it and
	 * deletes remove it, while VM_SHOW or any other result only returns focus to the table.
	 */
	private void doModalResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PBse> dctl) {
									
		if(AbstractBaseController.FormReturnEnum.RET_OK == ok) {
			switch (dctl.getFormMode()) {
				case VM_INS:
					dsBSE.insertRow(dctl.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true); 
					break;
				case VM_EDIT:
					dsBSE.updateCurrentRow(dctl.getDataObject());
					break;
				case VM_DEL:
					dsBSE.removeCurrentRow();
					break;
			}
		}
		
		tbBSE.requestFocus();
	}
	
}
