/*
 * Edits write-off options (POptionsWriteOff). init sets up an info header, an auto-completing
 * rate-type combo and a cause text area whose value list depends on the mode, then loads stored
 * preferences. The caller passes a Consumer under ON_INIT, which receives this controller after
 * loading and can adjust the form, for example through getHeader. onOK commits and saves, and
 * returns true even when saving raises an exception, which is handled first.
 */
package ru.dorrara.fxpdoc.document;

import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.JInvComboBoxUtil;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.lov.PDocLov;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class EditOptionsWriteOffController extends JInvFXFormController<POptionsWriteOff> {
    @FXML private JInvComboBoxSimple<Long> CRS_TYPE;

    @FXML private Pane header;
    @FXML private JInvTextArea PROC_CAUSE;

    /**
     * Set in init, so getHeader returns null before init has run.
     */
    private AlertHeaderController headerCtrl;
    
    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
    
        headerCtrl = ControllerUtil.load(AlertHeaderController.class, header);

        JInvComboBoxUtil.createAutoCompletionBinding(CRS_TYPE, PDocUtl.getExRateCatConverter(this));
        
        PROC_CAUSE.setLOV(PDocLov.forBse(getBseType()));
        PreferencesWorker.load(getTaskContext(), getDataObject());
        
        // The consumer is called without a null check, so the form requires ON_INIT to be
        // supplied.
        Consumer<EditOptionsWriteOffController> onInit = (Consumer<EditOptionsWriteOffController>) getInitParameter(ParametersEnum.ON_INIT);
        onInit.accept(this);
      }
    
    /**
     * ACCEPT, WRITEOFF, CANCEL and BACK map to "1" through "4" for the cause value list; any other
     * mode gives null.
     */
    private String getBseType() {
        switch (getDataObject().getMode()) {
        case ACCEPT:
            return "1";
        case WRITEOFF:
            return "2";
        case CANCEL:
            return "3";
        case BACK:
            return "4";
        default:
            return null;
        }
    }

    public AlertHeaderController getHeader() {
        return headerCtrl;
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();
        try {
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }
        return true;
    }
    
    public enum ParametersEnum {
        /**
         * {@link Consumer} что нужно отобразить на форме, в зав-ти от парам. вызова
         */
        ON_INIT,
    }
}
