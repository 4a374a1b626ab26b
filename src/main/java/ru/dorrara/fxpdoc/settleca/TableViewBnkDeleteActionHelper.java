/*
 * Context-menu delete actions for bank document rows. A single delete sends the current row's
 * IBNKID to SETTLE_CORACC.Delete_Doc through execParallel. A marked delete sends the table's
 * marker ID to SETTLE_CORACC.DeleteMarkedDoc as a long operation. Each result callback passes the
 * outcome to the base helper.
 */
package ru.dorrara.fxpdoc.settleca;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHelper;

/**
 * Класс для использования в контекстном меню таблицы {@code V_XBNK_NEW}
 */
public class TableViewBnkDeleteActionHelper extends AbstractTableViewActionHelper<PBnk> {

  public TableViewBnkDeleteActionHelper(JInvTable<PBnk> table) {
    super(table);
  }

  @Override
  public void doActionSingle(String arg) {
    new ParamMap()
            .add("DelArg", arg)
            .add("ID_Bnk", getDataSet().getCurrentRow().getIBNKID())
            .execParallel(getController(), "SETTLE_CORACC.Delete_Doc", this::doDeleteSingleResult);
  }

  private void doDeleteSingleResult(ParamMap pm) {
    // An ok output of 0 counts as success; the error text is passed along either way.
    deleteSingleResult(pm.getIntValue("ok") == 0, pm.getString("error"));
  }

  @Override
  public void doActionMarked(String arg) {
    new ParamMap()
            .add("DelArg", arg)
            .add("ID_Marker", getTableView().getDataSetAdapter().getMarkerID())
            .execLongOps(getController(), "SETTLE_CORACC.DeleteMarkedDoc", this::doDeleteMarkedResult);
  }

  private void doDeleteMarkedResult(ParamMap pm) {
    // The procedure's cnt output is passed on unchanged.
    deleteMarkedResult(pm.getLong("cnt"));
  }
}
