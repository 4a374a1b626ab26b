/*
 * Collects a processing argument and, for marked documents, a confirmation of their count. init
 * picks the header by processing mode, and outside MARKED mode removes the count and print
 * controls from ROOT. It then loads stored preferences into the data object and finally runs an
 * optional customizing procedure, which receives this controller. That procedure can use the
 * public getters and remove methods. onOK checks the count only while its pane is still in ROOT,
 * then saves preferences.
 */
package ru.dorrara.fxpdoc.control;

import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.tc.TaskContext;

public class EditProcessingArgumentController extends JInvFXFormController<PProcessingArgument>
{
    @FXML
    private JInvTextArea PROC_ARG;
    @FXML
    private JInvLongField PROC_CNT;
    @FXML
    private Pane HEADER_PANE;
    @FXML
    private Pane ROOT;
    @FXML
    private Pane ROOT_PROC_CNT;
    @FXML
    private JInvCheckBoxString PRINT_SUCCESS;
    
    private AlertHeaderController header;

    public AlertHeaderController getHeader()
    {
        return header;
    }
    
    public JInvTextArea getTextArea()
    {
        return PROC_ARG;
    }

    @Override
    protected void init() throws Exception
    {
        setName(getDataObject().getFORM_NAME());
        
        setTitle(getBundleString("EDIT.TITLE"));
        
        header = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, HEADER_PANE);

        // Outside MARKED mode the count pane and print flag are removed, so the membership checks
        // in afterInit and onOK skip the count entirely.
        if(getDataObject().getProcessingMode() == PProcessingArgument.ProcessingModeEnum.MARKED)
            header.setText(getBundleString("EDIT.HEADER_MARKED", getDataObject().getProcCnt()));
        else 
        {
            header.setText(getBundleString("EDIT.HEADER_SINGLE"));

            removeCheckControl();
            removePrintControl();
        }
        
        // A count of 1 is prefilled; any other count leaves the field empty but required, so the
        // user must type it.
        if(getDataObject().getProcCnt() == 1)
            PROC_CNT.setValue(1L);
        else
            PROC_CNT.setRequired(true);
     
        PRINT_SUCCESS.setAllowIndeterminate(false);
        
        // Preferences load after the defaults above and before the customizing procedure, so the
        // procedure sees the loaded values.
        PreferencesWorker.load((TaskContext)getTaskContext(), getDataObject());

        if(getDataObject().getCustomizedProcedure() != null)
            getDataObject().getCustomizedProcedure().accept(this);
    }

    @Override
    protected void afterInit()
    {
        // Focus goes to the count only when it must be typed and its pane is still shown;
        // otherwise it goes to the argument.
        if(getDataObject().getProcCnt() != 1 && ROOT.getChildren().contains(ROOT_PROC_CNT))
            PROC_CNT.requestFocus();
        else
            PROC_ARG.requestFocus();
    }

    @Override
    protected boolean onOK()
    {
        getFXEntity().commit();
        
        // Objects.equals makes an empty field a mismatch; with procCnt 4, typing 4 passes and an
        // empty field shows the error and keeps the form open.
        if(ROOT.getChildren().contains(ROOT_PROC_CNT) && !Objects.equals(getDataObject().getProcCnt(), PROC_CNT.getValue()))
        {
            Alerts.error(this, getBundleString("MESSAGE.WRONG_CNT_DOC"));
            return false;
        }
        
        // A failure to save preferences is passed to handleException, and OK still returns true.
        try 
        {
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } 
        catch (SQLExpressionException ex) 
        {
            handleException(ex);
        }
        
        return true;
    }

    /**
     * Removing the pane also disables the count comparison in onOK and the count focus in
     * afterInit.
     */
    public void removeCheckControl()
    {
        ROOT.getChildren().remove(ROOT_PROC_CNT);
    }

    public void removePrintControl()
    {
        ROOT.getChildren().remove(PRINT_SUCCESS);
    }
}
