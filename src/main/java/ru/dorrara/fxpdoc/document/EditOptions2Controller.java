/*
 * Edits POptions2 preferences: stored values are loaded in init, and onOK commits and saves them,
 * keeping the form open if the save fails. The PSpis amount field is shown and required only while
 * CtlPSpis is checked. Users without the ODB_RED_BALANCE role get CtlRedBalance forced to "1" and
 * disabled.
 */
package ru.dorrara.fxpdoc.document;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IValidatableControl;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvRadioGroup;

public class EditOptions2Controller extends JInvFXFormController<POptions2> {

    @FXML private JInvCheckBoxString CtlRedBalance;
    @FXML private JInvCheckBoxString CtlPSpis;
    @FXML private JInvMoneyField PSpis;
    
    @Override
    protected boolean onOK() {
        getFXEntity().commit();
        try {
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } 
        catch (SQLExpressionException ex) {
            handleException(ex);
            return false;
        }
        return true;
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
        getContentPane().lookupAll("JInvCheckBoxString").forEach(n ->  ((JInvCheckBoxString)n).setAllowIndeterminate(false));
        
        // Visibility follows the checkbox directly through the binding.
        PSpis.visibleProperty().bind(CtlPSpis.selectedProperty());
        // The binding recomputes the required state each time the checkbox changes.
        PSpis.requiredStateProperty().bind(Bindings.createObjectBinding(new CalcPSpisRequiredState(), 
                                           CtlPSpis.selectedProperty()));
        new JInvRadioGroup("ViewMode", getContentPane());
        
        PreferencesWorker.load(getTaskContext(), getDataObject());
        // This runs after loading, so the forced value replaces any stored one.
        if (!getDataObject().isRole("ODB_RED_BALANCE")) {
            getDataObject().setCtlRedBalance("1");
            Controls.disableControl(CtlRedBalance, true);
        }
    }

    /**
     * Maps checked to REQUIRED and unchecked to NOT_REQUIRED.
     */
    class CalcPSpisRequiredState implements Callable<IValidatableControl.RequiredStateEnum> {

    @Override
    public IValidatableControl.RequiredStateEnum call() {
        return CtlPSpis.isSelected() ? IValidatableControl.RequiredStateEnum.REQUIRED 
                                     : IValidatableControl.RequiredStateEnum.NOT_REQUIRED;
    }

    }
}
