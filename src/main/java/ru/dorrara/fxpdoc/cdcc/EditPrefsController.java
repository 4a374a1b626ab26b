/*
 * Edits a PPrefs preferences object in a form: configureDataObject loads it through
 * PreferencesWorker for the current task context, init prepares the controls, and onOK writes the
 * edited values back. The form binding is committed into the data object before saving, so the
 * save sees the user's edits. Saving happens only in edit mode, and onOK returns true in every
 * mode.
 */
package ru.dorrara.fxpdoc.cdcc;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

public class EditPrefsController extends JInvFXFormController<PPrefs> {

    @FXML
    private JInvButton btCancel;

    @FXML
    private JInvCalendar RESERVE_LAST_DAY;

    @FXML
    private JInvComboBoxSimple<String> EOD_RESERVE_CAT_QTY_SOURCE;

    @Override
    protected PPrefs configureDataObject() throws Exception {
        // The object is read for the current task context, the same context that onOK passes to
        // save.
        return PreferencesWorker.load(getTaskContext(), PPrefs.class);
    }

    @Override
    protected void init() throws Exception {

        setTitle(getBundleString("EDIT.TITLE"));

        //all parameters of PrefWindow disallow indeterminate flag.
        getContentPane().lookupAll("JInvCheckBoxString").forEach(n -> ((JInvCheckBoxString) n).setAllowIndeterminate(false));

        //comboxbox for string to bundle key converter.
        BundleStringConverter.setupFor(this.getClass(), "EodReserveCatQtySource", EOD_RESERVE_CAT_QTY_SOURCE);

        // The reserve last-day calendar is shown but cannot be edited in this form.
        RESERVE_LAST_DAY.setReadOnly(true);

        // Initial focus goes to Cancel rather than to an editable field.
        btCancel.requestFocus();
    }

    @Override
    protected boolean onOK() {
        if (getFormMode() == AbstractBaseController.FormModeEnum.VM_EDIT)
            try {
                // Control values must be pushed into the data object first; saving before commit
                // would write the values as they were loaded.
                getFXEntity().commit();
                PreferencesWorker.save(getTaskContext(), getDataObject());
            } catch (SQLExpressionException ex) {
                // The error is passed to handleException, and the method then still returns true.
                handleException(ex);
            }
        // True is returned in view mode as well, where nothing is saved.
        return true;
    }
}
