/*
 * Deletes entities from the table through server procedures run with execParallel. It deletes
 * either the current row (IDOC_SUM.DeleteDoc with ID_Trm) or every row under the adapter's marker
 * (IDOC_SUM.DeleteMarkedDoc with ID_Marker). Each result callback hands the outcome back to the
 * inherited deleteSingleResult or deleteMarkedResult.
 */
package ru.dorrara.fxpdoc.trmlist;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHelper;

/**
 * Удаление сущностей по таблицы (единичное удаление или удаление помеченных)
 */
public class TableViewTrmDeleteActionHelper extends AbstractTableViewActionHelper<PTrm>{

    public TableViewTrmDeleteActionHelper(JInvTable<PTrm> table) {
        super(table);
    }

    @Override
    public void doActionSingle(String arg) {
        new ParamMap()
                .add("DelArg", arg)
                .add("ID_Trm", getDataSet().getCurrentRow().getID())
                .execParallel(getController(), "IDOC_SUM.DeleteDoc", this::doDeleteSingleResult);
    }

    private void doDeleteSingleResult(ParamMap pm) {
        // Success is an ok value of exactly 0; any other value counts as failure, and the Error
        // text is passed along for the message.
        deleteSingleResult(
                pm.getIntValue("ok") == 0, //todo значения должны быть перечисляемыми
                pm.getString("Error"));
    }


    @Override
    public void doActionMarked(String arg) {
        new ParamMap()
                .add("DelArg", arg)
                .add("ID_Marker", getTableView().getDataSetAdapter().getMarkerID())
                .execParallel(getController(), "IDOC_SUM.DeleteMarkedDoc", this::doDeleteMarkedResult);
    }

    private void doDeleteMarkedResult(ParamMap pm) {
        deleteMarkedResult(pm.getLong("cnt"));
    }

}
