/*
 * Builds the row context menu for a table of PVUfXMail mail records: a make-answer item, a print
 * of the stored document, and an audit-data view with an Alt+A hotkey. Before each display,
 * afterContextMenuRequest shows or hides the answer item for the current row. When chosen, the
 * answer item checks the same row again and, for a matching row, starts an action that creates the
 * reply. After that action it reloads the row from the database.
 */
package ru.dorrara.fxpdoc.uf;

import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.IActionBiCompFinalizable;
import ru.dorrara.bicomp.action.JInvMenuItemBiCompAction;
import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.util.TableViewContextMenuHelper;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.util.KostRep;
import ru.dorrara.fxufebs.action.ActionCreateEd244;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;

public class ContextMenuVUfXMailController extends AbstractJInvTableContextMenuController<PVUfXMail> {

    /**
     * Kept as a field so it can be relabelled or hidden each time the menu opens.
     */
    private MenuItem miMakeAnswer;
    
    public ContextMenuVUfXMailController(JInvTable<PVUfXMail> tab) {
        super(tab);
    }

    @Override
    protected void initContextMenu(ContextMenu cmTable) {
        BooleanBinding noTableCurrentRow = getHelper().contextMenuTableRowProperty().isNull();

        miMakeAnswer = createTableRowMenuItem("MI_MAKE_ANSWER", IconFactory.getLabel(FontAwesome.fa_share_square_o), this::onActionMenuMakeAnswer);
        cmTable.getItems().add(miMakeAnswer);
        
        //Отделитель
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
     * The answer item is visible only for a current row with type "ED243" and mail type "I",
     * labelled from the "MI_MAKE_ANSWER.ED244" bundle key. Any other row, or no row, leaves text
     * null, which hides the item and clears its label.
     */
    @Override
    protected void afterContextMenuRequest(TableViewContextMenuHelper<PVUfXMail> helper) {
        String text = null;
        PVUfXMail p = getDataSet().getCurrentRow();
        if (p != null) {
            if ("ED243".equals(p.getCEDTYPE()) && "I".equals(p.getCMAILTYPE())) {
                text = getBundleString("MI_MAKE_ANSWER.ED244");
            }
        }
        miMakeAnswer.setVisible(text != null);
        miMakeAnswer.setText(text);
    }
    
    /**
     * Repeats the menu's condition, so a row that no longer matches leaves act null and nothing
     * runs.
     */
    private void onActionMenuMakeAnswer(ActionEvent ev) {
        PVUfXMail p = getDataSet().getCurrentRow();
        
        if (p == null) return;
        
        ActionBiComp<?, ?> act = null;
        if ("ED243".equals(p.getCEDTYPE()) && "I".equals(p.getCMAILTYPE())) {
            // The action's parameter gets the mail ID of the row that was current when the item
            // was chosen.
            act = new ActionCreateEd244(pa -> pa.setMailID(p.getID()));
        }
                
        if (act != null) {
            DSFXAdapter<PVUfXMail> dsfx = getTableView().getDataSetAdapter();
            // The refresh goes in the finally callback when the action supports one, otherwise in
            // the post callback; either way the current row is reread from the database.
            if (act instanceof IActionBiCompFinalizable) {
                ((IActionBiCompFinalizable) act).setActionFinallyCallback(() -> dsfx.refreshCurrentRowFromDB(true));
            } else {
                act.setActionPostCallback(pc -> dsfx.refreshCurrentRowFromDB(true));
            }
            // The form controller is set as the action's context before it runs.
            act.setActionContext(getController());
            act.handle(ev);
        }
    }

    private void onActionMenuMiAltPrint(PVUfXMail p) {
        IAction act = KostRep.newActionPrintUfMailDoc(getTableView().getController(), p.getID(), p.getPrintType());
        act.handle();
    }
    
    /**
     * Fills the audit request with "uf_mail" and the current row's ID as its first key; an absent
     * row would fail on getID.
     */
    private void onAuDataView(PAuDataView param) {
        PVUfXMail p = getDataSet().getCurrentRow();
        
        param.setTableName("uf_mail");
        param.setPrimaryKey1(p.getID().toString());
    }

}
