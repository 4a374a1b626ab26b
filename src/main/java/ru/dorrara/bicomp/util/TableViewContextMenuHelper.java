package ru.dorrara.bicomp.util;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

/**
 * Knows, each time a table's context menu is asked for, the row and the cell it was asked on (none
 * where it was asked below the rows or on the header).
 */
public class TableViewContextMenuHelper<T> {

    private final TableView<T> table;
    private final ReadOnlyObjectWrapper<TableRow<T>> row = new ReadOnlyObjectWrapper<>(this, "contextMenuTableRow");
    private TableCell<T, ?> cell;

    @SuppressWarnings("unchecked")
    public TableViewContextMenuHelper(TableView<T> table) {
        this.table = table;
        // A filter, not a handler, so row and cell are set before the table's handlers, and the
        // menu, read them.
        table.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, e -> {
            Node n = e.getPickResult() == null ? null : e.getPickResult().getIntersectedNode();
            TableCell<T, ?> c = ParentUtil.getParentOrNull(n, TableCell.class);
            TableRow<T> r = ParentUtil.getParentOrNull(n, TableRow.class);
            // Empty rows below the data count as no row.
            if (r != null && (r.isEmpty() || r.getItem() == null))
                r = null;
            // A menu asked from the keyboard has no picked node. The selected row is taken
            // instead, and no cell.
            if (e.getPickResult() == null || n == null) {
                // from the keyboard: the selected row
                int i = table.getSelectionModel().getSelectedIndex();
                r = null;
                c = null;
                if (i >= 0)
                    for (Node t : table.lookupAll(".table-row-cell"))
                        if (t instanceof TableRow && ((TableRow<T>) t).getIndex() == i)
                            r = (TableRow<T>) t;
            }
            // A cell counts only when its row has an item and the cell itself is not empty.
            cell = r == null || c == null || c.isEmpty() ? null : c;
            row.set(r);
        });
    }

    public TableView<T> getTableView() {
        return table;
    }

    /** The row the menu was last asked on; null where none. */
    public ReadOnlyObjectProperty<TableRow<T>> contextMenuTableRowProperty() {
        return row.getReadOnlyProperty();
    }

    /** The row the menu was last asked on; null where none. */
    public TableRow<T> getContextMenuTableRow() {
        return row.get();
    }

    /** The row's item the menu was last asked on; null where none. */
    public T getContextMenuItem() {
        return row.get() == null ? null : row.get().getItem();
    }

    /** The cell the menu was last asked on; null where none. */
    public TableCell<T, ?> getContextMenuTableCell() {
        return cell;
    }
}
