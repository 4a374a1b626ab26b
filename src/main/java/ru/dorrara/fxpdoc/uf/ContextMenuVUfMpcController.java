/*
 * Builds the row context menu for a table of PVUfMpc mail records. It adds three status actions, a
 * print of the stored mail document, and an audit-data view with an Alt+A hotkey. The status and
 * print items take the clicked row through createTableRowMenuItem. The audit item reads the
 * dataset's current row and is disabled while no row is under the menu.
 */
package ru.dorrara.fxpdoc.uf;

import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;

import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;

public class ContextMenuVUfMpcController extends AbstractJInvTableContextMenuController<PVUfMpc> {

    public ContextMenuVUfMpcController(JInvTable<PVUfMpc> tab) {
        super(tab);
    }

    @Override
    protected void initContextMenu(ContextMenu cmTable) {
        // True while the context menu has no table row, as over empty table space; it is used only
        // to disable the audit item.
        BooleanBinding noTableCurrentRow = getHelper().contextMenuTableRowProperty().isNull();

        // Each handler is built on the table view, and its handleSingle method is passed as the
        // row callback.
        TableViewUfMailActionHandler unCheck = new TableViewUfMailActionHandler.UnCheck(getTableView());
        cmTable.getItems().add(createTableRowMenuItem("MI_UNCHECK", IconFactory.getLabel(FontAwesome.fa_arrow_left), unCheck::handleSingle));

        TableViewUfMailActionHandler setMessage = new TableViewUfMailActionHandler.SetMessage(getTableView());
        cmTable.getItems().add(createTableRowMenuItem("MI_SETMESSAGE", IconFactory.getLabel(FontAwesome.fa_commenting_o), setMessage::handleSingle));

        TableViewUfMailActionHandler setCheck = new TableViewUfMailActionHandler.SetCheck(getTableView());
        cmTable.getItems().add(createTableRowMenuItem("MI_SETCHECK", IconFactory.getLabel(FontAwesome.fa_arrow_right), setCheck::handleSingle));

        cmTable.getItems().add(new SeparatorMenuItem());
        
        //Печать письма из базы
        cmTable.getItems().add(createTableRowMenuItem("MI_ALTPRINT", this::onActionMenuMiAltPrint));
        
        ActionAuDataView adv = new ActionAuDataView(this::onAuDataView);
        adv.setHotKey(KeyCode.A, KeyCombination.ALT_DOWN);
        MenuItem miAuDataView = new JInvMenuItemBiCompAction(adv);
        miAuDataView.disableProperty().bind(noTableCurrentRow);
        cmTable.getItems().add(miAuDataView);
    }
    
    /**
     * The print action is built from the row's ID and print type and is run at once.
     */
    private void onActionMenuMiAltPrint(PVUfMpc p) {
        IAction act = KostRep.newActionPrintUfMailDoc(getTableView().getController(), p.getID(), p.getPrintType());
        act.handle();
    }
    
    /**
     * Fills the audit request with the "uf_mail" table and the current row's ID as its first key;
     * it relies on the item being disabled when there is no row.
     */
    private void onAuDataView(PAuDataView param) {
        PVUfMpc p = getDataSet().getCurrentRow();
        
        param.setTableName("uf_mail");
        param.setPrimaryKey1(p.getID().toString());
    }
    

}
