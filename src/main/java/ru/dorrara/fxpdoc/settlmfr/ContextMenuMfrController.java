/*
 * Adds a print item to the row context menu of the PMfr table. Choosing it builds an ActionPrint
 * report request of type 219000 and runs it, with the current row's account and currency and the
 * DATE value of the owning ViewMfrController as parameters.
 */
package ru.dorrara.fxpdoc.settlmfr;

import javafx.scene.control.ContextMenu;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;

public class ContextMenuMfrController extends AbstractJInvTableContextMenuController<PMfr> {

    public ContextMenuMfrController(JInvTable<PMfr> tab) {
        super(tab);
    }

    @Override
    protected void initContextMenu(ContextMenu cmTable) {
        cmTable.getItems().add(createTableRowMenuItem("MI_PRINT", this::onActionMenuMiPrint));
    }

    private void onActionMenuMiPrint(PMfr p) {
        // The cast assumes the menu belongs to a ViewMfrController; it is needed to read that
        // controller's DATE control.
        var ctrl = (ViewMfrController) getController();
        PMfr cr = getDataSet().getCurrentRow();

        ActionPrint act = new ActionPrint();
        act.setActionContext(getController());
        ((ApReport) act.getActionObject()).setTypeId(219000);
        ((ApReport) act.getActionObject()).setParam2(new Object[]{cr.getCACC(), cr.getCCUR(), Controls.getValue(ctrl.DATE)});
        act.handle();
    }
}
