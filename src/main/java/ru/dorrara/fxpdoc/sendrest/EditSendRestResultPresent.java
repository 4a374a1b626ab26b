/*
 * Presents the outcome of document generation as a chain of steps that share the result ParamMap.
 * Each step shows a message or asks whether to open a view, and calls runNext only when it is
 * done. Where a view is opened, runNext is deferred to that action's post callback. This way the
 * error, operation-list and audit steps never overlap.
 */
package ru.dorrara.fxpdoc.sendrest;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fxpdoc.action.ActionAuDataView;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.auview.PAuDataView;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;

abstract class EditSendRestResultPresent extends RelayRunner<EditSendRestController>
{
    /**
     * The parameter map passed to the result callback; every step reads from it.
     */
    protected final ParamMap pm;

    public EditSendRestResultPresent(ParamMap pm)
    {
        this.pm = pm;
    }
    
    static public class ShowError extends EditSendRestResultPresent
    {
        public ShowError(ParamMap pm)
        {
            super(pm);
        }
        
        public void run()
        {
//-ok        
            int ok = pm.getIntValue("ok");
            // A negative "ok" shows the error text, but the chain still continues.
            if (ok < 0)
                Alerts.error(getController(), null, getController().getBundleString("MESSAGE.GENERATE_ERROR"), pm.getString("Error"));
//-next            
            runNext();
        }        
    }
    
    static public class ShowOperlist extends EditSendRestResultPresent
    {
        public ShowOperlist(ParamMap pm)
        {
            super(pm);
        }
        
        public void run()
        {
//-cnt        
            int cnt = pm.getIntValue("cnt");
            // With zero generated documents, the count message replaces the question and the chain
            // moves on.
            if (cnt == 0)
            {
                Alerts.info(getController(), getController().getBundleString("MESSAGE.GENERATE_ZERO"));
                runNext();
                return;
            }    
//-ask Alert                        
            if (Alerts.yesNo(getController(), null,
                getController().getBundleString("MESSAGE.SHOW_OPERLIST_HEADER"), 
                getController().getBundleString("MESSAGE.SHOW_OPERLIST_CONTEXT", cnt)))
            {
//-show operlist                
                ActionShowOperlist act = new ActionShowOperlist(this::initShowOperlist);
                act.setActionContext(getController());
                // Calling runNext here instead of after handle makes the audit step wait until the
                // operation list action finishes.
                act.setActionPostCallback(p -> runNext());
                act.handle();
                //-!- runNext() within act callback
            } else
                runNext();        
        }
        
        private void initShowOperlist(PShowOperlist param)
        {
            // Limits the operation list to the transaction number pairs recorded under the print
            // marker in MRK_ID2.
            SQLExpression where = new SQLExpression("(iTrnNum, iTrnANum) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = :p1)");
            where.setParameter("p1", pm.getLong("PrintMarkerID"));
            param.setWhere(where);
            param.setWhereTitle(getController().getBundleString("MESSAGE.SHOW_OPERLIST_TITLE"));
        }
    }

    static public class ShowAudit extends EditSendRestResultPresent
    {
        public ShowAudit(ParamMap pm)
        {
            super(pm);
        }
        
        public void run()
        {
//-err        
            int err = pm.getIntValue("err");
            // With no errors, an info message is shown and the audit question is skipped.
            if (err == 0)
            {
                Alerts.info(getController(), null, getController().getBundleString("MESSAGE.GENERATE_NO_ERRORS"));
                runNext();
                return;
            }    
//-ask Alert                        
            if (Alerts.yesNo(getController(), null,
                getController().getBundleString("MESSAGE.SHOW_AUDIT_HEADER"), 
                getController().getBundleString("MESSAGE.SHOW_AUDIT_CONTEXT", err)))
            {
//-show AudIt                
                ActionAuDataView act = new ActionAuDataView(this::initAuDataView);
                act.setActionContext(getController());
                // runNext is deferred to the audit view's post callback, like the operation-list
                // step.
                act.setActionPostCallback(p -> runNext());
                act.handle();
                //-!- runNext() within act callback
            } else
                runNext();        
        }
        
        private void initAuDataView(PAuDataView param)
        {
            param.setTableName("IDOC_SR.GenerateErrors");
            // The error rows are keyed by the submitted list ID and the print marker, both read
            // from pm.
            param.setPrimaryKey1(pm.getLong("BLK_CONTROL$ListID").toString());
            param.setPrimaryKey2(pm.getLong("PrintMarkerID").toString());
        }
    }    
}
