/*
 * Shows PEodAccTmp rows under the title carried in the PEodAcc data object;
 * RelayRunnerCdcc.MeaninglessConfirmation opens it in VM_SHOW mode with that title set. A context
 * menu from ContextMenuEodAccTmpController is attached to the table, and both the refresh action
 * and the end of init run the table query.
 */
package ru.dorrara.fxpdoc.cdcc;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

public class ViewEodAccController extends JInvFXFormController<PEodAcc> {
	@FXML
	private JInvTable<PEodAccTmp> EOD_ACC_TMP;
	@FXML
	private JInvToolBar toolBar;
	
	private final XXIDataSet<PEodAccTmp> dsEOD_ACC_TMP = new XXIDataSet<PEodAccTmp>();
	
	private void initDataSet() throws Exception {
		dsEOD_ACC_TMP.setTaskContext(getTaskContext());
		dsEOD_ACC_TMP.setRowClass(PEodAccTmp.class);
	}
	
	@Override
	protected void init() throws Exception {
		// The name must be set before binding, because getName() is passed to setEnableFilter
		// together with "EOD_ACC_TMP".
		setName("CDCC_ACC");
		setTitle(getDataObject().getTitle());
		
		initDataSet();
		
		DSFXAdapter<PEodAccTmp> dsfx = DSFXAdapter.bind(dsEOD_ACC_TMP, EOD_ACC_TMP, null, false);
		dsfx.setEnableFilter(true, getName(), "EOD_ACC_TMP");

		initToolBar();
		EOD_ACC_TMP.setToolBar(toolBar);
		EOD_ACC_TMP.setAction(ActionFactory.ActionTypeEnum.REFRESH, a -> doRefresh());

		ContextMenuEodAccTmpController.createContextMenuController(EOD_ACC_TMP, ContextMenuEodAccTmpController.class);
		
		doRefresh();
	}

	private void doRefresh() {
		EOD_ACC_TMP.executeQuery();
	}
	
	private void initToolBar() {
	
	}
}
