/*
 * Offers a pick list of accounts and a validator for typed account numbers, both driven by a
 * PL/SQL initialisation step. Each lookup first runs InitAccGetLov from plsql/GetAccLov.xml with
 * the search text, access mode, all-accounts flag and optional BIC. It then builds a fresh
 * SQLDataSet of PVAccOnline rows shaped by what that block returned. showChoiceList opens
 * ViewVAccOnlineController in choice mode, and formResult copies the chosen row back, while the
 * check path accepts only a unique match. Settings live in properties keyed by the Parameters
 * enum.
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import static ru.dorrara.fx.form.AbstractBaseController.FormModeEnum.VM_CHOICE;
import static ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum.RET_OK;
import static ru.dorrara.fxpdoc.get_acc_lov.GetAccLov.Parameters.ACC_ACCESS;
import static ru.dorrara.fxpdoc.get_acc_lov.GetAccLov.Parameters.ALLOW_ALL_ACC;
import static ru.dorrara.fxpdoc.get_acc_lov.GetAccLov.Parameters.CONTROL_ACCCUR;
import static ru.dorrara.fxpdoc.get_acc_lov.GetAccLov.Parameters.CONTROL_ACCNUM;
import static ru.dorrara.fxpdoc.get_acc_lov.GetAccLov.Parameters.CONTROL_BIC;

import java.util.Objects;
import java.util.function.BiConsumer;

import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController.FormReturnEnum;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.lov.AbstractEntityLovBase;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fxpdoc.validator.AccountAccessEnum;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.S;

public class GetAccLov extends AbstractEntityLovBase<PVAccOnline, String> {

  /**
   * Bridges showChoiceList and formResult; each new showChoiceList call overwrites it, so only the
   * latest caller is notified.
   */
  private BiConsumer<Boolean, ILov<String>> showChoiceListCallback;
  /**
   * Rebuilt by every initForAction; holds the inputs and also the outputs of InitAccGetLov ("acc",
   * "all_acc", "table", "where") read later through getDbParam.
   */
  private ParamMap dbParam;
  /**
   * Stays null until the first initForAction, and is replaced on every later one.
   */
  private SQLDataSet<PVAccOnline> dsLov;

  public GetAccLov() { this(GetAccLov.DEBIT_ACCESS, null, null, false); }
  
  public GetAccLov(Byte AccAccess, IJInvControl AccNum, IJInvControl AccCur) {
    this(AccAccess, AccNum, AccCur, false);
  }
  
  public GetAccLov(Byte AccAccess, IJInvControl AccNum, IJInvControl AccCur, boolean allowAllAcc) {
    super(PVAccOnline.class, "CACCACC");
    setParameter(Parameters.ACC_ACCESS, AccAccess);
    setParameter(Parameters.CONTROL_ACCNUM, AccNum);
    setParameter(Parameters.CONTROL_ACCCUR, AccCur);
    setParameter(Parameters.ALLOW_ALL_ACC, allowAllAcc);
    // Excludes rows whose cAccPrizn equals the single escaped character; this is the value that
    // Parameters.DEFAULT_WHERE reads and overwrites.
    setWherePredicat("cAccPrizn != '\u0417'");
    setCheck(this::defaultGetAccLovCheck);
  }

  @Override
  public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> clbOk) {
    showChoiceListCallback = clbOk;
    // With the skip flag set, the PL/SQL block gets an empty search string, so the typed text does
    // not narrow the list.
    if (isSkipFilterString()) initForAction(""); else initForAction(filterString);
    new FXFormLauncher(getDataSet().getTaskContext(), vc, ViewVAccOnlineController.class).dialogMode(VM_CHOICE).dataObject(this).callback(this::formResult).modal(true).show(); 
  }
  
    /**
     * On RET_OK the dataset's current row becomes the value, and its currency is pushed into the
     * currency control if one is set; the stored callback runs on both outcomes with true only for
     * RET_OK.
     */
    private void formResult(FormReturnEnum ok, JInvFXFormController<?> ctrl) {
        if (RET_OK == ok) {
            PVAccOnline p = getDataSet().getCurrentRow();
            setEntityValue(p);
            if (getParameter(CONTROL_ACCCUR) != null) Controls.setValue(getParameter(CONTROL_ACCCUR), p.getCACCCUR());
        }
        if (showChoiceListCallback != null) showChoiceListCallback.accept(RET_OK == ok, this);
    }
  
    /**
     * Empty or null input counts as valid and clears the value when doSetValue is true; doSetValue
     * is unboxed, so null there throws. Any other text re-runs the PL/SQL set-up and queries the
     * account it resolved.
     */
    private Boolean defaultGetAccLovCheck(String value, Boolean doSetValue){
        if (value==null || value.isEmpty()) {
            if (doSetValue) setEntityValue(null);
            return true;
        } else {
            initForAction(value);
            SQLDataSet<PVAccOnline> ds = getDataSet();
            // The row limit "RowNum < 3" loads at most two rows, enough to tell a unique match (1)
            // from an ambiguous one (2); single quotes in the account are doubled, so O'1 becomes
            // 'O''1'.
            ds.setFilter(String.format("cAccAcc = '%s' AND RowNum < %d", Objects.toString(getDbParam("acc")).replace("'", "''"), 3), false, true);
            try {ds.executeQuery();} catch (DataSetException ex) {throw new RuntimeException(ex);}
            if (doSetValue && ds.getLoadedRowCount() == 1) {
                setEntityValue(ds.getFirstRow());
                if (getParameter(CONTROL_ACCCUR) != null) Controls.setValue(getParameter(CONTROL_ACCCUR), ds.getFirstRow().getCACCCUR());
            }
            // Zero or two loaded rows both reject the input.
            return ds.getLoadedRowCount() == 1 ? true : false;
        }
    }
  
  protected void initParameters(String filterString){}

  /**
   * Order matters: the initParameters hook runs first so its changes reach dbParam, and the task
   * context must exist before the PL/SQL call and dataset creation use it.
   */
  private void initForAction(String filterString) {
    initParameters(filterString);
    // Without a task context, it is taken from the account control's controller, falling back to
    // getControl(); if neither exists the lookup cannot run and an IllegalArgumentException is
    // thrown.
    if (getTaskContext() == null) {
      IJInvControl AccNum = getParameter(CONTROL_ACCNUM);
      if (AccNum == null) AccNum = getControl();
      if (AccNum == null) throw new IllegalArgumentException("GetAccLov: TaskContext is not set");
      setTaskContext(AccNum.getController().getTaskContext());
    }

    dbParam = new ParamMap();
    dbParam.add("init_search", filterString);
    dbParam.add("acc_access", getParameter(ACC_ACCESS));
    dbParam.add("allow_allacc", getParameter(ALLOW_ALL_ACC));    

    Control bic = getParameter(CONTROL_BIC);
    dbParam.add("bic", bic==null?null:Controls.getValue(bic));

    // Failures of the PL/SQL call surface as unchecked RuntimeException, as do query failures in
    // the check.
    try {dbParam.exec(getTaskContext(), GetAccLov.class.getResource("plsql/GetAccLov.xml"), "InitAccGetLov");}
    catch (SQLExpressionException ex) {throw new RuntimeException(ex);}

    initDataSet(getTaskContext());
  }

  private void initDataSet(TaskContext tc) {
    dsLov = new SQLDataSet<>(tc, PVAccOnline.class);
    // The comparison is against a Long 1, so only a Long result switches on the all-accounts mode,
    // which swaps the view name V_ACC_XACCV for the returned "table" and applies the returned
    // "where".
    if (Objects.equals(1L, getDbParam("all_acc"))) {
      String sql = dsLov.getSQL().replace("V_ACC_XACCV", getDbParam("table"));
      dsLov.setSQL(sql);
      String where = dbParam.getString("where");
      if (where != null && !where.isEmpty()) dsLov.setWherePredicat(where, true);
    }
    Control cur = getParameter(CONTROL_ACCCUR);
    if (cur != null) {
      Object val = Controls.getValue(cur);
      // A currency value of 81 gives "cAccCur LIKE '81%'", a prefix match; the %% in the format
      // yields the literal percent sign.
      if (val != null) dsLov.setWherePredicat(String.format("cAccCur LIKE '%s%%'", Objects.toString(val).replace("'", "''")), true);
    }
    dsLov.setOptimizerHint(OPTIMIZER_HINT);
    dsLov.setPageSize(MAX_ROW_COUNT);
    // "ROWNUM < 300" caps the list at 299 rows, one under the page size.
    dsLov.setWherePredicat(String.format("ROWNUM < %d", MAX_ROW_COUNT), true);
    if (S.isNotNullOrEmpty(getWherePredicat())) dsLov.setWherePredicat(getWherePredicat(), true);
    dsLov.setCallbackParameters(getParameters());
  }
  
  protected SQLDataSet<PVAccOnline> getDataSet(){return dsLov;}

  protected<T> T getDbParam(String name) { return (T) dbParam.getParam(name); }

  /**
   * DEFAULT_WHERE goes to the where predicate instead of a property, so it replaces the
   * constructor's cAccPrizn condition.
   */
  public final void setParameter(Parameters name, Object value) {
    if (Parameters.DEFAULT_WHERE == name) {
      setWherePredicat(value == null ? null : value.toString());
    } else {
      setProperty(name.toPropertyName(), value);
    }
  }

  public<T> T getParameter(Parameters name) {
    if (Parameters.DEFAULT_WHERE == name) return (T) getWherePredicat();
    else return (T) getProperty(name.toPropertyName());
  }

  public enum Parameters {
    ACC_ACCESS, CONTROL_ACCNUM, CONTROL_ACCCUR, CONTROL_BIC, DEFAULT_WHERE, TITLE, ALLOW_ALL_ACC;

    public String toPropertyName() {
      // For an enum constant without a body getClass() is the enum class, giving e.g. "class
      // ru.dorrara.fxpdoc.get_acc_lov.GetAccLov$Parameters#ACC_ACCESS".
      return String.format("%s#%s", getClass(), name());
    }
  }

  /**
   * Returns the SQL text with cat and num bound; each is used twice, matching accounts by key in
   * GAC_MF or by balance account in GBA.
   */
  public static final String getCatNumPredicate(int cat, int num) {
    SQLExpression expr = 
      new SQLExpression("((CACCACC, CACCCUR, IDSMR) IN "
                      + " (SELECT g.CGACACC, g.CGACCUR, g.IDSMR FROM GAC_MF g WHERE g.IGACCAT = :cat AND g.IGACNUM = :num)"
                      + " OR (IACCBS2) IN (SELECT iGbaAcc FROM GBA g WHERE g.iGbaCat = :cat AND g.iGbaNum = :num))");
    expr.setParameter("cat", cat);
    expr.setParameter("num", num);
    return expr.getCompletedSQL();
  }
  
  private static final String WHERE_GAC_MF = "((CACCACC, CACCCUR, IDSMR) IN "
                      + " (SELECT g.CGACACC, g.CGACCUR, g.IDSMR FROM GAC_MF g WHERE g.IGACCAT = :cat AND g.IGACNUM = :num)"
                      + " OR (IACCBS2) IN (SELECT iGbaAcc FROM GBA g WHERE g.iGbaCat = :cat AND g.iGbaNum = :num))";
  
  /**
   * These byte codes are what ACC_ACCESS carries into the "acc_access" PL/SQL parameter.
   */
  public static final Byte VIEW_ACCESS  = AccountAccessEnum.VIEW_ACCESS.toPlsql();
  public static final Byte DEBIT_ACCESS = AccountAccessEnum.DEBIT_ACCESS.toPlsql();
  public static final Byte CREDIT_ACCESS = AccountAccessEnum.CREDIT_ACCESS.toPlsql();
  public static final String OPTIMIZER_HINT =  "+optimizer_features_enable('11.2.0.4') first_rows";
  protected static final int MAX_ROW_COUNT = 300;
}
