/*
 * Form for package parameters that keeps its values in stored preferences. The data object is
 * filled from preferences before the form uses it, and a processing date is defaulted. On OK the
 * form values are committed into the object and saved back. onOK returns true only when the save
 * succeeds; an SQLExpressionException goes to handleException and false is returned.
 */
package ru.dorrara.fxpdoc.man_rout;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.tc.TaskContext;

public class EditPackParamController extends JInvFXFormController<PPackParam> {

    @Override
    protected Integer getSSCODE() {
        return 216;
    }

    @FXML
    private JInvCalendar PROCESS_DATE;

    @FXML
    private JInvCheckBoxString EXEC_TRR;

    @Override
    protected PPackParam configureDataObject() throws Exception {
        // Loading into the existing data object lets the values saved by the last successful OK
        // appear as the initial form values.
        PreferencesWorker.load((TaskContext) getTaskContext(), (Object) getDataObject());
        return getDataObject();
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
        HighlightCloseDayDecorator decor = HighlightCloseDayDecorator.create(PROCESS_DATE);
        // A work day from the decorator is used only when preferences left no date, so a stored
        // date is kept.
        if (getDataObject().getProcessDate() == null) {
            getDataObject().setProcessDate(decor.getWorkDay());
        }
        EXEC_TRR.setAllowIndeterminate(false);
    }

    @Override
    protected boolean onOK() {
        // Commit comes first so the object saved to preferences holds the values just edited on
        // the form.
        getFXEntity().commit();
        try {
            PreferencesWorker.save(getTaskContext(), getDataObject());
            return true;
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }
        return false;
    }

}
