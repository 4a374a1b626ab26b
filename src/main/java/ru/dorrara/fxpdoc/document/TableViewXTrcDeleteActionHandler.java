/*
 * Deletes card-file documents through server operations, either for the current row or for the
 * marked rows. The base helper calls doActionSingle or doActionMarked with the deletion reason,
 * and the results go to its deleteSingleResult and deleteMarkedResult.
 */
package ru.dorrara.fxpdoc.document;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHelper;

public class TableViewXTrcDeleteActionHandler extends AbstractTableViewActionHelper<PXTrc> {

    public TableViewXTrcDeleteActionHandler(JInvTable<PXTrc> table) {
        super(table);
    }

    @Override
    public void doActionSingle(String arg) {
        // Sends the reason and the current row's document id to "CARD.Delete_Document"; the
        // callback passes ok equal to zero as the success flag.
        new ParamMap()
        .add("DelArg", arg)
        .putPojo(getDataSet().getCurrentRow().getTrcId())
        .execParallel(getController(), "CARD.Delete_Document", this::doDeleteSingleResult);
    }

    private void doDeleteSingleResult(ParamMap pm) {
        deleteSingleResult(pm.getIntValue("ok") == 0, pm.getString("error"));
    }

    @Override
    public void doActionMarked(String arg) {
        new ParamMap()
        .add("DelArg", arg)
        .add("ID_Marker", getTableView().getDataSetAdapter().getMarkerID())
        .execLongOps(getController(), "CARD.Delete_Marked", this::doDeleteMarkedResult);
    }

    private void doDeleteMarkedResult(ParamMap pm) {
        // The marked-deletion count is read as an int here.
        deleteMarkedResult(pm.getIntValue("cnt"));
    }

}
