/*
 * Builds the right-click menu of the PVisDoc table. It holds account actions driven by the current
 * row, an item for the current posting document, then a separator, then print and audit items for
 * that document.
 */
package ru.dorrara.fxpdoc.visdoc;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.SeparatorMenuItem;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ContextMenuVisDocController extends AbstractJInvTableContextMenuController<PVisDoc> {

	public ContextMenuVisDocController(JInvTable<PVisDoc> tab) {
		super(tab);
	}

	@Override
	protected void initContextMenu(ContextMenu cmTable) {
		// Меню по счёту проводки
		AccountActionHelper aah = new AccountActionHelper();
		cmTable.getItems().add(aah.createMenu(getHelper()));

		// Текущая проводка
		cmTable.getItems().add(PDocUtl.newCurrentTrnDocMenu(getTableView()));

		cmTable.getItems().add(new SeparatorMenuItem());

		// Печать текущей проводки
		cmTable.getItems().add(KostRep.newPrintCurrentTrnDocMenu(getTableView()));

		// Аудит текущей проводки
		cmTable.getItems().add(new JInvMenuItemBiCompAction((ActionBiComp) PDocUtl.newActionAuditCurrentTrnDoc(getDataSet())));
	}

	/**
	 * Supplies the current row's account, currency and IDSMR to the shared account-action menu.
	 */
	class AccountActionHelper extends AbstractAccountActionHelper {
		@Override
		public String getAcc() {
			PVisDoc p = (PVisDoc) ContextMenuVisDocController.this.getTableView().getDataSetAdapter().getCurRow();
			// With no current row, StopExecuteActionBiCompException aborts the action instead of
			// passing on a null account.
			if (p == null) throw new StopExecuteActionBiCompException();
			return p.getCTRNACCD();
		}

		@Override
		public String getCur() {
			return ((PVisDoc) ContextMenuVisDocController.this.getTableView().getDataSetAdapter().getCurRow()).getCTRNCUR();
		}

		@Override
		public String getIDSmr() {
			return ((PVisDoc) ContextMenuVisDocController.this.getTableView().getDataSetAdapter().getCurRow()).getIDSMR();
		}
	}
}
