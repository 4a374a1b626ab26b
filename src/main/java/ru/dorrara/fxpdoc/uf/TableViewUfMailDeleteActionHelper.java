/*
 * Deletes mails shown in a table, either the current row or all marked rows, through UF_REQ
 * procedures. Before the delete form is set up, the user's right to the delete action is checked
 * in the database. Each delete call passes the delete argument and the process name given to the
 * constructor. The results go to the base class's delete-result handlers.
 */
package ru.dorrara.fxpdoc.uf;

import java.net.URL;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IIDMarkable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxpdoc.control.EditDeleteArgumentController;
import ru.dorrara.fxpdoc.util.AbstractTableViewActionHelper;

public class TableViewUfMailDeleteActionHelper<T extends IIDMarkable> extends AbstractTableViewActionHelper<T> {
    private final String bomProcess;

    public TableViewUfMailDeleteActionHelper(JInvTable<T> table, String bomProcess) {
        super(table);
        this.bomProcess = bomProcess;
    }

    @Override
    public void customizeDeleteForm(EditDeleteArgumentController ctrl) {
        //проверка доступности по кнопке
        ParamMap pm = new ParamMap("id", DELETE_ACTION_ID);
        // A failed access query is rethrown as an unchecked exception. A refusal (ok other than 1)
        // raises AlertException with the database message. In both cases the base form setup is
        // skipped.
        try {
            pm.exec(getController(), PLSQL_URL, "ODB_ACCESS_1.Is_Action");
        } catch (SQLExpressionException ex) {
            throw new RuntimeException(ex);
        }

        if (pm.getIntValue("ok") != 1) {
            throw new AlertException(pm.getString("Error"));
        }

        super.customizeDeleteForm(ctrl);
    }

    @Override
    public void doActionSingle(String arg) {
        ParamMap pm = new ParamMap();
        // The mail is identified by the row's first mark id. In the result, ok 0 counts as
        // success, and any other value passes the Error text on.
        pm.add("id", ((IIDMarkable)getDataSet().getCurrentRow()).getMarkID1());
        pm.add("DelArg", arg);
        pm.add("BomProc", bomProcess);
        pm.execParallel(getController(), PLSQL_URL, "UF_REQ.DeleteMail", this::doActionSingleResult);
    }

    private void doActionSingleResult(ParamMap pm) {
        deleteSingleResult(pm.getIntValue("ok") == 0, pm.getString("Error"));
    }

    @Override
    public void doActionMarked(String arg) {
        ParamMap pm = new ParamMap();
        // The data set is cast to XXIDataSet to read the marker id. The returned ok is handed on
        // unchanged as the marked-delete result.
        pm.add("MarkerID", ((XXIDataSet)getDataSet()).getMarkerID());
        pm.add("DelArg", arg);
        pm.add("BomProc", bomProcess);
        pm.execLongOps(getController(), PLSQL_URL, "UF_REQ.DeleteMarked", this::doActionMarkedResult);
    }

    private void doActionMarkedResult(ParamMap pm) {
        deleteMarkedResult(pm.getIntValue("ok"));
    }

    /**
     * Resolved once, when the class loads.
     */
    private static final URL PLSQL_URL = SQLExpressionFactory.getDefaultSQLExpressionUrl(TableViewUfMailDeleteActionHelper.class);
    private static final int DELETE_ACTION_ID = 3713;
}
