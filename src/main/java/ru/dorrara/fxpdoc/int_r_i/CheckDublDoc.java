/*
 * Looks for an already registered document whose fields equal the form's duplicate-check fields.
 * An empty field map skips the search. Otherwise one row is queried from V_TRN_PART_CURRENT and,
 * if none is found, from TRC, off the FX thread. A match shows an error with its creation date and
 * stops the relay; no match continues it.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.util.Map;

import javafx.application.Platform;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.control.IDeptInfo;
import ru.dorrara.utils.U;

// Подпрограмма поиска дубля документа
public class CheckDublDoc extends RelayRunner<EditPlatController> {

  public void run() {
    Map<String, Object> map = getController().ido.getDublDocFields();
    if (map.isEmpty()) {
      runNext();
    } else {
      JInvParallelAction act = new JInvParallelAction(event -> {
        PCheckDublDoc p = find(map, "TRN", "V_TRN_PART_CURRENT");
        if (p == null)
          p = find(map, "TRC", "TRC");
        // Effectively final copy so the lambda can capture the result.
        PCheckDublDoc p1 = p;
        Platform.runLater(() -> checkResult(p1));
      }, getController(), getBundleString("DO_FIND"));

      Platform.runLater(act::handle);
    }
  }

  private void checkResult(PCheckDublDoc p) {
    if (p != null) {
      Alerts.error(getController(), null, getBundleString("DOC_FOUND", p.getDCreate()));
    } else
      runNext();
  }

  /**
   * "TRN" in the text is replaced by the table alias; with alias TRC the select list becomes
   * DTRCCREATE, ITRCNUM and ITRCANUM.
   */
  private static final String SQL = "SELECT /*INT_R_I#CheckDublDoc*/ DTRNCREATE AS DCreate, ITRNNUM AS iNum, ITRNANUM AS iANum FROM ";

  /**
   * Left without a closing parenthesis so that field conditions can be appended inside; createSql
   * closes it. The alias replace also renames the table, for example TRN_DEPT_INFO to
   * TRC_DEPT_INFO.
   */
  private static final String SQL_DI = " AND EXISTS (SELECT NULL FROM TRN_DEPT_INFO WHERE iNum=iTRNnum AND iANum=iTRNanum";
  private static final String SQL_NEDI = " AND NOT EXISTS (SELECT NULL FROM TRN_DEPT_INFO WHERE iNum=iTRNnum AND iANum=iTRNanum";

  /**
   * Maps a form field name to a column, then puts the alias in place of TRN. For example, ACCOUNT
   * with type 50 gives CTRNACCC, and with alias TRC that becomes CTRCACCC. Unmapped names are used
   * as they are, with only the alias replace applied.
   */
  private String toTableColumn(String fld, String alias) {
    String col;

    if ("ACCOUNT".equals(fld)) {
      Number top = Controls.getValue(getController().TYPE);
      col = U.inIntValue(top, 5, 50, 52, 55, 41, 42, 43, 44) ? "CTRNACCC" : "CTRNACCD";
    } else if ("ACCOUNT_NAME".equals(fld)) {
      col = "CTRNCLIENT_NAME";
    } else if ("ACCOUNT_INNO".equals(fld)) {
      col = "CTRNCLIENT_INN";
    } else if ("ACCOUNT_KPP".equals(fld)) {
      col = "CTRNCLIENT_KPP";
    } else if ("CTRNACCD_NAME".equals(fld)) {
      col = "CTRNCLIENT_NAME";
    } else if ("CTRNACCD_INNO".equals(fld)) {
      col = "CTRNCLIENT_INN";
    } else if ("CTRNACCD_KPP".equals(fld)) {
      col = "CTRNCLIENT_KPP";
    } else if ("CTRNACCC".equals(fld)) {
      col = "CTRNACCA";
    } else if ("CTRNACCC_NAME".equals(fld)) {
      col = "CTRNOWNA";
    } else if ("CTRNACCC_INNO".equals(fld)) {
      col = "CTRNINNA";
    } else if ("CTRNACCC_KPP".equals(fld)) {
      col = "CTRNKPPA";
    } else {
      col = fld;
    }

    // TODO Надо исправить конструкции ACCOUNT и ACCOUNT_NAME, _INNO, _KPP
    return col.replace("TRN", alias);
  }

  private boolean isDeptInfoField(String fld) {
    for (String s : IDeptInfo.DEPTINFO_FIELDS)
      if (s.equals(fld))
        return true;
    return false;
  }

  private String createSql(Map<String, Object> map, String alias, String table) {
    StringBuilder sql = new StringBuilder(SQL.replace("TRN", alias));
    StringBuilder sql_di = new StringBuilder();

    sql.append(table).append(" WHERE ROWNUM=1");

    // Adds the form's type to the caller's map, so it becomes both a condition and a bind
    // parameter; the second table search overwrites the same key.
    map.put("ITRNTYPE", Controls.getValue(getController().TYPE));

    for (String fld : map.keySet()) {
      if (isDeptInfoField(fld)) {
        // The first dept-info field opens the subquery: EXISTS when the form has dept info, NOT
        // EXISTS otherwise. Every later dept-info field is added inside it.
        if (sql_di.length() == 0) {
          IDeptInfo di = getController().scrollController.DeptInfo.getValue();
          if (di != null && di.isDeptInfoPresent())
            sql_di.append(SQL_DI.replace("TRN", alias));
          else
            sql_di.append(SQL_NEDI.replace("TRN", alias));
        }

        sql_di.append(" AND ").append(toTableColumn(fld, alias)).append("=:").append(fld);
      } else {
        sql.append(" AND ").append(toTableColumn(fld, alias)).append("=:").append(fld);
      }
    }

    // Closes the subquery opened by SQL_DI or SQL_NEDI.
    if (sql_di.length() > 0)
      sql.append(sql_di).append(")");

    return sql.toString();
  }

  private PCheckDublDoc find(Map<String, Object> map, String alias, String table) {
    SQLDataSet<PCheckDublDoc> ds = new SQLDataSet<>(getController().getTaskContext(), PCheckDublDoc.class);

    ds.setDataQueryModeEnum(IDataSet.DataQueryModeEnum.SINGLE_ROW);
    ds.setSQL(createSql(map, alias, table));

    // Runs after createSql, so the type parameter it added is bound as well; each parameter name
    // matches a :name placeholder.
    map.forEach((f, v) -> ds.setParameter(f, v));

    try {
      ds.executeQuery();
    } catch (DataSetException ex) {
      throw new RuntimeException(getBundleString("EXECUTE_QUERY_ERROR"), ex);
    }
    // run treats a null result as no match in this table.
    return ds.getFirstRow();
  }
}
