/*
 * Fills the context menu of the per-account table with account actions. The account-number column
 * is found among the table's columns by its type, and each row's date comes from
 * PEodAccTmp::getDDATE. Both go into a single-account action helper, which builds one menu that is
 * appended to the table's context menu using the shared context-menu helper.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.Optional;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableColumn;

import ru.dorrara.bicomp.control.AbstractJInvTableContextMenuController;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;

/**
 * Контекст ТАБЛИЦЫ на форме редактирования операции CDCC для закладки - дата текущего шага
 */ 
public class ContextMenuEodAccTmpController extends AbstractJInvTableContextMenuController<PEodAccTmp> {
    
    public ContextMenuEodAccTmpController(JInvTable<PEodAccTmp> tab) {
        super(tab);
    }
    
    private JInvTableColumnAccountNum<PEodAccTmp, String> getAccountColumn() {
        Optional<TableColumn<PEodAccTmp, ?>> col = getTableView().getColumns()
                .stream()
                .filter(tc -> tc instanceof JInvTableColumnAccountNum)
                .findAny();
        
        // Takes whichever account-number column the stream finds; a table without one makes this
        // throw a bare RuntimeException, so the column must be present before the menu is built.
        return (JInvTableColumnAccountNum<PEodAccTmp, String>) col.orElseThrow(RuntimeException::new);
    }
    
    protected void initContextMenu(ContextMenu cmTable) {
        AbstractAccountActionHelper aah = new AbstractAccountActionHelper.SingleAccount<>(
                getAccountColumn(),
                PEodAccTmp::getDDATE
        );
        
        cmTable.getItems().add(aah.createMenu(getHelper()));
    }
    
}
