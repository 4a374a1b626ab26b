/*
 * Builds the right-click menu for a table of PDpc rows, with account actions, document menu,
 * print, audit and a check of row text. The check item chains CheckExtremistRelayRunner steps over
 * three text fields of the chosen row and ends with a CheckExtremistRelayRunnerOK step.
 * AccountActionHelper feeds the account actions by reading the table's current row each time one
 * of its getters is called, so its results follow the selection rather than the row current when
 * the menu was built.
 */
package ru.dorrara.fxpdoc.precheck;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.SeparatorMenuItem;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.ido.CheckExtremistRelayRunner;
import ru.dorrara.fxpdoc.ido.CheckExtremistRelayRunnerOK;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ContextMenuDpcController extends AbstractJInvTableContextMenuController<PDpc>
{
    public ContextMenuDpcController(final JInvTable<PDpc> tab)
    {
        super(tab);
    }

    @Override
    protected void initContextMenu(ContextMenu cmTable)
    {
        // The helper holds no row of its own; createMenu receives this controller's helper and the
        // account getters below query the table's current row on demand.
        AccountActionHelper aah = new AccountActionHelper();
        cmTable.getItems().add(aah.createMenu(this.getHelper()));
        cmTable.getItems().add(PDocUtl.newCurrentTrnDocMenu(getTableView()));
        cmTable.getItems().add(new SeparatorMenuItem());
        // The handler takes a PDpc, so the item hands the row it acts on to onCheckExtremist.
        cmTable.getItems().add(createTableRowMenuItem("MI_CHECK_EXTR", this::onCheckExtremist));
        cmTable.getItems().add(KostRep.newPrintCurrentTrnDocMenu(getTableView()));
        cmTable.getItems().add(new JInvMenuItemBiCompAction( (ActionBiComp) PDocUtl.newActionAuditCurrentTrnDoc(getDataSet())));
    }
    
    private void onCheckExtremist(PDpc p)
    {
       // The steps are passed in order (payer name, receiver name, transfer purpose, then the OK
       // step); each value is wrapped in a supplier, so the field is read when its step runs, not
       // when the chain is built.
       RelayRunner.start(getController(), new  RelayRunner[]
                {new CheckExtremistRelayRunner(() -> p.getCPAY_NAME()),
                 new CheckExtremistRelayRunner(() -> p.getCREC_NAME()),  
                 new CheckExtremistRelayRunner(() -> p.getCTRNPURP()),  
                 new CheckExtremistRelayRunnerOK()});  
    }

    class AccountActionHelper extends AbstractAccountActionHelper
    {
        @Override
        public String getAcc()
        {
            PDpc p = getTableView().getDataSetAdapter().getCurRow();

            // With no current row the action is stopped by this exception instead of passing a
            // null account onward.
            if (p == null)  throw new StopExecuteActionBiCompException();
            
            return p.getCTRNACCD();
        }

        @Override
        public String getCur()
        {
            return getTableView().getDataSetAdapter().getCurRow().getCTRNCUR();
        }

        @Override
        public String getIDSmr()
        {
            return getTableView().getDataSetAdapter().getCurRow().getIDSMR();
        }
    }
    
}
