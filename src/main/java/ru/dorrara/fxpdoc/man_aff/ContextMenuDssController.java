/*
 * Builds the context menu of a PDss table. It holds an account-actions submenu, a current-document
 * menu, a separator, a print menu and an audit action. The inner helper takes the account,
 * currency and IDSmr values from the row the table adapter marks as current.
 */
package ru.dorrara.fxpdoc.man_aff;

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

/**
 * Простая реализация контекстного меню таблицы PDss
 */
public class ContextMenuDssController extends AbstractJInvTableContextMenuController<PDss> {

    public ContextMenuDssController(JInvTable<PDss> tab) {
        super(tab);
    }

    protected void initContextMenu(ContextMenu cmTable) {
        AccountActionHelper aah = new AccountActionHelper();

        cmTable.getItems().add(aah.createMenu(getHelper()));
        cmTable.getItems().add(PDocUtl.newCurrentTrnDocMenu(getTableView()));
        cmTable.getItems().add(new SeparatorMenuItem());
        cmTable.getItems().add(KostRep.newPrintCurrentTrnDocMenu(getTableView()));
        // The audit action is cast to ActionBiComp so it can be wrapped in a menu item.
        cmTable.getItems().add(new JInvMenuItemBiCompAction((ActionBiComp) PDocUtl.newActionAuditCurrentTrnDoc(getDataSet())));
    }

    class AccountActionHelper extends AbstractAccountActionHelper {

        @Override
        public String getAcc() {
            // With no current row, StopExecuteActionBiCompException ends the action instead of
            // returning a null account.
            PDss p = (PDss) getTableView().getDataSetAdapter().getCurRow();
            if (p == null) {
                throw new StopExecuteActionBiCompException();
            }
            return p.getCTRNACCD();
        }

        @Override
        public String getCur() {
            return ((PDss) getTableView().getDataSetAdapter().getCurRow()).getCTRNCUR();
        }

        @Override
        public String getIDSmr() {
            return ((PDss) getTableView().getDataSetAdapter().getCurRow()).getIDSMR();
        }
    }
}
