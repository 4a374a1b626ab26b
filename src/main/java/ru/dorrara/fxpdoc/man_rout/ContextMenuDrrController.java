/*
 * Builds the right-click menu for a table of PDrr rows. Items are added in display order: an
 * account-actions submenu, a document-edit item, a separator, a print item and an audit action.
 * The nested helper supplies the account, currency and IDSmr to the account actions, reading them
 * from the table's current row each time an action asks.
 */
package ru.dorrara.fxpdoc.man_rout;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.SeparatorMenuItem;

import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ContextMenuDrrController extends AbstractJInvTableContextMenuController<PDrr> {

    public ContextMenuDrrController(JInvTable<PDrr> tab) {
        super(tab);
    }

    @Override
    protected void initContextMenu(ContextMenu cmTable) {
        // The helper reads the current row when its getters are called, not when the menu is
        // built, so one instance serves every later selection.
        AccountActionHelper aah = new AccountActionHelper();

        cmTable.getItems().add(aah.createMenu(getHelper()));

        //Редактирование документа
        cmTable.getItems().add(PDocUtl.newCurrentTrnDocMenu(getTableView()));

        // The separator divides the editing items above it from the reporting and audit items
        // below it.
        cmTable.getItems().add(new SeparatorMenuItem());

        //Формы отчетности
        cmTable.getItems().add(KostRep.newPrintCurrentTrnDocMenu(getTableView()));

        cmTable.getItems().add(new JInvMenuItemBiCompAction(
                PDocUtl.newActionAuditCurrentTrnDoc(getDataSet())));
    }

    class AccountActionHelper extends AbstractAccountActionHelper {

        @Override
        public String getAcc() {
            PDrr p = getTableView().getDataSetAdapter().getCurRow();
            // With no current row, StopExecuteActionBiCompException is thrown instead of returning
            // an account.
            if (p == null) {
                throw new StopExecuteActionBiCompException();
            } else {
                return p.getCTRNACCD();
            }
        }

        @Override
        public String getCur() {
            return getTableView().getDataSetAdapter().<PDrr>getCurRow().getCTRNCUR();
        }

        @Override
        public String getIDSmr() {
            return getTableView().getDataSetAdapter().<PDrr>getCurRow().getIDSMR();
        }

    }

}
