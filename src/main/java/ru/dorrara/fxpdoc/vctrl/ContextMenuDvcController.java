/*
 * Builds the right-click menu for a table of PDvc rows. It holds an account submenu, then items
 * for the current transaction document, a separator, a print item and an audit item. The nested
 * helper picks one account from the current row when an account action fires, choosing by the
 * column the menu was opened over, and then passes the event to that action.
 */
package ru.dorrara.fxpdoc.vctrl;

import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.U;

public class ContextMenuDvcController extends AbstractJInvTableContextMenuController<PDvc> {
	public ContextMenuDvcController(JInvTable<PDvc> jtab) {
		super(jtab);
	}

	@Override
	protected void initContextMenu(ContextMenu cmTable) {
		// A single helper serves every account action in this menu, and its acc field is
		// overwritten each time one fires.
		AccountActionHelper aah = new AccountActionHelper();

		cmTable.getItems().add(aah.createMenu(getHelper()));

		cmTable.getItems().add(PDocUtl.newCurrentTrnDocMenu(getTableView()));
		cmTable.getItems().add(new SeparatorMenuItem());
		cmTable.getItems().add(KostRep.newPrintCurrentTrnDocMenu(getTableView()));
		cmTable.getItems().add(new JInvMenuItemBiCompAction((ActionBiComp<?, ?>) PDocUtl.newActionAuditCurrentTrnDoc(getDataSet())));

	}

	class AccountActionHelper extends AbstractAccountActionHelper {
		/**
		 * This field is set only in onHandleAction, just before act.handle, so the three getters
		 * below are meant to be read while the action runs.
		 */
		AccountId acc;

		@Override
		public String getAcc() {
			return acc.getAcc();
		}

		@Override
		public String getCur() {
			return acc.getCur();
		}

		@Override
		public String getIDSmr() {
			return acc.getIDSmr();
		}

		@Override
		protected void onHandleAction(ActionEvent ev, ActionBiComp<?, ?> act) {
			PDvc p = getDataSet().getCurrentRow();

			// When there is no current row or the row has no IDSMR, the event is dropped and no
			// action runs.
			if (p == null || p.getIDSMR() == null) return;
			TableCell<PDvc, ?> tc = getHelper().getContextMenuTableCell();
			// The credit account (CTRNACCC, CTRNCURC) is used only when the menu was opened over
			// one of the four listed columns and CTRNACCA equals CTRNACCC. For example, a click on
			// CTRNCURC with equal accounts picks the credit side, while any other column or a
			// differing CTRNACCA falls back to the debit pair CTRNACCD with CTRNCUR.
			if (tc != null && U.in(tc.getTableColumn().getId(), "CTRNMFOA", "CTRNCORACCA", "CTRNCURC", "CTRNACCA") && Objects.equals(p.getCTRNACCA(), p.getCTRNACCC()))
				acc = new AccountId(p.getCTRNACCC(), p.getCTRNCURC(), p.getIDSMR());
			else
				acc = new AccountId(p.getCTRNACCD(), p.getCTRNCUR(), p.getIDSMR());
			act.handle(ev);
		}
	};

}
