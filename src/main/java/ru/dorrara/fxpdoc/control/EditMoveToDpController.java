/*
 * Runs a move operation on selected documents, driven by server procedures. createFXEntity calls
 * the server "init" procedure with the form's data object. It reads back the document count and
 * whether an argument is required, then builds the editable entity. init relies on movecnt and
 * argreq being set by that step. It uses them for the header, the argument requirement and a form
 * validator that compares the typed count with the server count. onOK runs
 * "IDOC_CTRL.MoveDocToDP2" as a long operation, and postLongOps reports the result, may print, and
 * closes the form.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

import javax.persistence.Column;
import javax.persistence.Entity;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.AlertHeaderController;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXEntity;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.action.ActionMoveToDp;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class EditMoveToDpController extends JInvFXFormController<ActionMoveToDp.PMoveToDp>
{
    @FXML
    private Pane HEADER_PANE;
    @FXML
    private JInvLongField MOVE_CNT;
    @FXML
    private JInvTextArea MOVE_ARG;
    @FXML
    private JInvCheckBoxString PRINT_SUCCESS;
    
    /**
     * Document count returned by the init procedure; the header shows it and MoveCntValidator
     * compares the typed count against it.
     */
    private long movecnt;
    /**
     * True only when the init procedure returns exactly "1" for SmrMoveArgument; null or any other
     * value leaves MOVE_ARG optional.
     */
    private boolean argreq;

    protected IFXEntity<?> createFXEntity() throws Exception
    {
        ParamMap pm = new ParamMap(); 
        pm.putPojo(getDataObject());
        pm.exec(getTaskContext(), ParamMap.getPlsqlUrl(getClass()), "init");
        
        PEntityMoveToDp ent = (PEntityMoveToDp) pm.getPojo(PEntityMoveToDp.class);
        
        movecnt = ent.getMoveCnt();

        // Zero aborts form creation with an exception. Exactly one keeps the count prefilled, so
        // validation passes at once. Any other count empties the field: with movecnt 5 the field
        // starts null and the validator fails until the user types 5.
        if(movecnt == 0)
            throw new RuntimeException(getBundleString("MESSAGE.NO_CHOOSE_DOC"));
        else if(movecnt != 1)
            ent.setMoveCnt(null); // Количество документов пользователь должен ввести сам
        
        argreq = "1".equals(pm.getString("SmrMoveArgument"));
        
        return new FXEntity(ent);
    }

    @Override
    protected void init() throws Exception
    {
        setTitle(getBundleString("EDIT.TITLE"));
        
        AlertHeaderController header = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, HEADER_PANE);
        header.setText(getBundleString("EDIT.HEADER_TITLE", movecnt));
              
        // Requiring MOVE_ARG depends on createFXEntity having run first, since argreq is only set
        // there.
        MOVE_ARG.setRequired(argreq);
        
        PRINT_SUCCESS.setAllowIndeterminate(false); // Этот элемент - обычный флаг
        
        getValidMan().addFormValidator(new MoveCntValidator());
    }

    @Override
    protected boolean onOK()
    {
        getFXEntity().commit();
        
        ParamMap pm = new ParamMap();
        
        pm.putPojo(getDataObject());
        pm.putEntity(getFXEntity());
        
        // The procedure receives both the data object and the committed entity values, and
        // postLongOps gets the resulting ParamMap.
        pm.execLongOps(this, ParamMap.getPlsqlUrl(getClass()), "IDOC_CTRL.MoveDocToDP2", this::postLongOps);
        
        // Returning false keeps the form open; postLongOps closes it explicitly once the operation
        // finishes.
        return false;
    }
    
    private void postLongOps(ParamMap pm)
    {
        int cntOk = pm.getIntValue("ProcessedDocs");

        Alerts.info(this, getBundleString("MESSAGE.PROC_OK", cntOk));
        
        // Printing happens only when the returned PrintSuccess is "Y" and at least one document
        // was processed; zero processed skips printing even if the flag is set.
        if("Y".equals(pm.getString("PrintSuccess")) && cntOk > 0)
        {
            Long printMarkerId = pm.getLong("PrintMarkerId");
            
            ActionPrint act = new ActionPrint();
            
            act.setActionContext(getParentController());
            // The report gets the returned print marker id as its only parameter, and the finally
            // callback erases those marks through the parent form.
            act.getReportObject().setTypeID(216001L);
            act.getReportObject().setParam2(new Object[]{printMarkerId});
            
            act.setActionFinallyCallback(() -> PDocUtl.EraseMarks((JInvFXFormController) getParentController(), printMarkerId));
            
            act.handle();
        }
    
        // The form returns RET_OK only if at least one document was processed, otherwise
        // RET_CANCEL.
        closeNow(cntOk > 0 ? AbstractBaseController.FormReturnEnum.RET_OK : AbstractBaseController.FormReturnEnum.RET_CANCEL);
    }
    
    class MoveCntValidator implements Validator<Object>
    {
        @Override
        public Result validate(Object value)
        {
            // Long.equals fails on a null field value, so an empty field is always an error; with
            // movecnt 3, typing 3 passes and typing 4 fails.
            if(!Long.valueOf(movecnt).equals(MOVE_CNT.getValue()))
                return new Result(null, getBundleString("MESSAGE.WRONG_CNT_DOC"));
            
            return null;
        }
    }
    
    /**
     * Holds the form's editable values; createFXEntity fills it from the init results, and its
     * Column names are the keys passed to the server on OK.
     */
    @Entity
    public static class PEntityMoveToDp implements Serializable
    {
        private static final long serialVersionUID = 1L;
       
        private Long MoveCnt;
        private String MoveArg;
        private String PrintSuccess;
        
        @Column(name = "MoveCnt", nullable = false)
        public Long getMoveCnt()
        {
            return MoveCnt;
        }

        public void setMoveCnt(Long MoveCnt)
        {
            this.MoveCnt = MoveCnt;
        }

        @Column(name = "MoveArg", length = 2000)
        public String getMoveArg()
        {
            return MoveArg;
        }
        
        public void setMoveArg(String val)
        {
            MoveArg = val;
        }

        @Column(name = "PrintSuccess", length = 1)
        public String getPrintSuccess()
        {
            return PrintSuccess;
        }
        
        public void setPrintSuccess(String val)
        {
            PrintSuccess = val;
        }
    }
}
