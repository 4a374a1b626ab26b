/*
 * Edits POptions1 preferences. init makes every string checkbox two-state, groups the ParseMode
 * and ViewMode radio buttons, and loads stored values into the data object. onOK commits the
 * controls and saves the preferences.
 */
package ru.dorrara.fxpdoc.document;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioGroup;

public class EditOptions1Controller extends JInvFXFormController<POptions1> {

    @Override
    protected boolean onOK() {
        getFXEntity().commit();
        try {
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } 
        catch (SQLExpressionException ex) {
            handleException(ex);
            // A failed save is handled and returns false, so the form stays open.
            return false;
        }
        return true;
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
        getContentPane().lookupAll("JInvCheckBoxString").forEach(n ->  ((JInvCheckBoxString)n).setAllowIndeterminate(false));
        new JInvRadioGroup("ParseMode", getContentPane());
        new JInvRadioGroup("ViewMode", getContentPane());
        
        PreferencesWorker.load(getTaskContext(), getDataObject());
    }

}
