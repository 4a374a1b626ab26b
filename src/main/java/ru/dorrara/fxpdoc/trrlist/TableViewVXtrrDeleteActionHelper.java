/*
 * Deletes bulk transactions from the register table through stored procedures run in parallel. One
 * call deletes the current row by its ID, the other deletes every row under the table's marker.
 * Each result goes to the matching base-class handler.
 */
package ru.dorrara.fxpdoc.trrlist;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHelper;

/**
 * Вспомогательный класс для удаления  массовой транзакции или реестра.
 */
public class TableViewVXtrrDeleteActionHelper extends AbstractTableViewActionHelper<PVXtrr> {
    public TableViewVXtrrDeleteActionHelper(JInvTable<PVXtrr> table) {
        super(table);
    }

    @Override
    public void doActionSingle (String arg) {
        // A current row is required. DelArg is passed to the procedure unchanged.
        new ParamMap()
                .add ("DelArg", arg)
                .add ("ID_Trr", getDataSet().getCurrentRow().getID())
                .execParallel (getController(), "IDOC_MP.DeleteDoc", this::doDeleteSingleResult);
    }

    private void doDeleteSingleResult (ParamMap pm) {
        // An ok value of 0 counts as success. The error text is forwarded as the procedure
        // returned it.
        deleteSingleResult (pm.getIntValue("ok") == 0, pm.getString("error"));
    }

    @Override
    public void doActionMarked (String arg) {
        // The marker ID lets the procedure find the marked rows itself, so no row IDs are sent.
        new ParamMap()
                .add ("DelArg", arg)
                .add ("ID_Marker", getTableView().getDataSetAdapter().getMarkerID())
                .execParallel (getController(), "IDOC_MP.DeleteMarkedDoc", this::doDeleteMarkedResult);
    }

    private void doDeleteMarkedResult (ParamMap pm) {
        // The cnt value returned by the procedure is passed on as is.
        deleteMarkedResult (pm.getLong ("cnt"));
    }
}
