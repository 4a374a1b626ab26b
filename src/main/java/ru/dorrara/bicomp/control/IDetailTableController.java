package ru.dorrara.bicomp.control;

import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

/**
 * A detail table under a master table: it shows the rows of the master's current row and may
 * add to the master's F7 filter conditions on its own columns.
 */
public interface IDetailTableController<T> {

    /**
     * Links the table to the master; {@code toolBar}: the bar that runs its actions (none: no
     * bar); {@code autoRequery}: whether it follows the master's current row from the start.
     */
    void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception;

    /** Follows the master's current row while on (e.g. while its tab is shown). */
    void setAutoRequery(boolean auto);

    Class<T> getRowClass();

    JInvTable<T> getTableView();

    /** The link of the detail's data set to the master's. */
    IDataSetLink<?> getDataSetLink();

    /**
     * A modifier of the master's F7 filter that offers a group with the table's columns: the
     * master rows kept are those with a detail row that meets the conditions.
     */
    default DSFXAdapter.IFilterModifier createMasterFilterModifier() {
        // The default adds conditions on this table's columns. An implementation may override it
        // to offer other conditions.
        return new AbstractDetailTableFilterModifier.ColumnsFilterModifier(this);
    }
}
