/*
 * Deletes rows of a transaction table through database procedures, in single-row and marked-rows
 * modes. For a single row, customizeDeleteForm first asks DOC_DEL.Doc_Del_Obstacles about the
 * current row and may add a warning to the dialog header. doActionSingle then calls
 * OPERLIST.Delete_Logical, and doDeleteSingleResult removes from the data set every reported row
 * it can find. Marked mode sends the marker id to OPERLIST.DeleteMarkedDoc2 and passes on only the
 * count. In single-row calls the current row's two mark ids are sent as "num" and "anum".
 */
package ru.dorrara.fxpdoc.operlist;

import java.net.URL;
import java.util.List;
import java.util.Objects;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditDeleteArgumentController;
import ru.dorrara.fxpdoc.control.PDeleteArgument;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHelper;
import ru.dorrara.fxpdoc.util.JInvTableMarkedDeleteActionHelper;
import ru.dorrara.utils.U;

public class TableViewTrnDeleteActionHelper<T extends IID2Markable> extends AbstractTableViewActionHelper<T> {

    public TableViewTrnDeleteActionHelper(JInvTable<T> tableView) {
        super(tableView);
    }

    @Override
    public void customizeDeleteForm(EditDeleteArgumentController ctrl) {
        super.customizeDeleteForm(ctrl);
        
        // The obstacle check runs only for a one-row delete; a marked-rows delete keeps the base
        // header unchanged.
        if (((PDeleteArgument)ctrl.getDataObject()).getDelMode() == PDeleteArgument.DeleteModeEnum.SINGLE) {
            ParamMap p = new ParamMap();
            p.add("num", ((IID2Markable)getDataSet().getCurrentRow()).getMarkID1());
            p.add("anum", ((IID2Markable)getDataSet().getCurrentRow()).getMarkID2());
            // The result map goes to setTitleSingleMode, which may append the warning to the
            // header.
            p.execParallel(getController(), PLSQL_URL, "DOC_DEL.Doc_Del_Obstacles", p1->setTitleSingleMode(p1, ctrl));
        }        
    }
    
    private void setTitleSingleMode(ParamMap param, EditDeleteArgumentController ctrl) {
        String rc = param.getString("rc");
        // A return code of "NONE" means nothing blocks the delete. Any other code, including null,
        // appends a second header line with the procedure's "msg" placed into the single-row
        // warning text.
        if (!"NONE".equals(rc))
            ctrl.getHeader().setText(String.format("%s\n%s"
                    , ctrl.getHeader().getText()
                    , String.format(JInvTableMarkedDeleteActionHelper.BundleKeyEnum.MESSAGE$SINGLE_WARN.getString(), param.getString("msg"))));    
    }

    @Override
    public void doActionSingle(String arg) {
        ParamMap map = new ParamMap();
        map.add("del_arg", arg);
        map.add("num", ((IID2Markable)getDataSet().getCurrentRow()).getMarkID1());
        map.add("anum", ((IID2Markable)getDataSet().getCurrentRow()).getMarkID2()); 

        map.execParallel(getController(), PLSQL_URL,
                "OPERLIST.Delete_Logical",
                this::doDeleteSingleResult);        
    }
    
    @SuppressWarnings("unchecked")
    private XXIDataSet<T> getMarkableDataSet() {
        return (XXIDataSet<T>)getDataSet();
    }

    /**
     * Reads the "cur" list of deleted transaction ids; a parse failure is rethrown unchecked.
     */
    private void doDeleteSingleResult(ParamMap pm) {
        List<TrnId> lid;
    
        try {
            lid = pm.getList("cur", TrnId.class);
        }
        catch (SQLExpressionException ex) {
            throw new RuntimeException(ex);
        }
    
        // An empty list means nothing was deleted, so the procedure's "msg" is reported as the
        // reason.
        if (lid.isEmpty()) {
            deleteSingleResult(false, pm.getString("msg"));
        }
        else {
            // The current row is captured first because findRow moves the cursor. Ids equal to it
            // are skipped in the loop and removed once afterwards.
            IID2Markable curr = (IID2Markable)getDataSet().getCurrentRow(); 
            for (TrnId id:lid) {
                if (!id.equals(curr) && getDataSet().findRow(TrnId::equals, id)) {
                    // A marked row is unmarked before removal. If unmarking fails, the error goes
                    // to the controller and the row is still removed.
                    if (getMarkableDataSet().isMarkCurrentRow()) {
                        try {
                            getMarkableDataSet().unMarkCurrentRow();
                        }
                        catch (DataSetException ex) {
                            getController().handleException(ex);
                        }
                    }
                    getDataSet().removeCurrentRow();
                }
            }
            
            // The remembered row is searched for again because the loop moved the cursor; if it is
            // no longer in the data set, nothing more is removed.
            if (getDataSet().findRow(Objects::equals, curr)) {
                if (getMarkableDataSet().isMarkCurrentRow()) {
                    try {
                        getMarkableDataSet().unMarkCurrentRow();
                    }
                    catch (DataSetException ex) {
                        getController().handleException(ex);
                    }
                }
                getDataSet().removeCurrentRow();
            }
    
            // The procedure's "error" text is used when present. Otherwise the success message is
            // formatted with the number of returned ids, e.g. 3 ids give 3, even if some were not
            // found in the table.
            Alerts.info(getController()
                    , U.nvl(pm.getString("error")
                            , String.format(JInvTableMarkedDeleteActionHelper.BundleKeyEnum.MESSAGE$DOCS_DELETE_SUCCESS.getString()
                                    , lid.size())));
        }
    
    }


    @Override
    public void doActionMarked(String arg) {
        ParamMap map = new ParamMap();
        map.add("del_arg", arg);
        // Only the marker id is sent; the procedure works out the marked rows from it.
        map.add("mrk_id", getTableView().getDataSetAdapter().getMarkerID());

        map.execParallel(getController(), PLSQL_URL,
                "OPERLIST.DeleteMarkedDoc2",
                this::doDeleteMarkedResult);        
    }

    private void doDeleteMarkedResult(ParamMap pm) {
        // Only the "cnt" value is passed on to deleteMarkedResult.
        deleteMarkedResult(pm.getIntValue("cnt"));
    }
    
    /**
     * SQL expression resource shared by all three procedure calls, resolved for this class.
     */
    private final static URL PLSQL_URL = SQLExpressionFactory.getDefaultSQLExpressionUrl(TableViewTrnDeleteActionHelper.class);

}
