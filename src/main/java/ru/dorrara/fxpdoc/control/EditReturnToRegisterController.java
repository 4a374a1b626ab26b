/*
 * Returns marked documents to a register in two server steps. createFXEntity runs the "init"
 * procedure, keeps the entity and its count, and rejects an empty selection. onOK commits and runs
 * "save" in parallel. onPostSave then builds a PRollBackMarkedToStage2 from the data object and
 * the entity and executes it. postReturn reports the processed count, may print a report for the
 * returned marker, and closes the form. The entity field is shared between createFXEntity and
 * onPostSave.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.util.Objects;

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
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fxpdoc.action.ActionReturnToRegister;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.fxpdoc.util.PRollBackMarkedToStage2;

public class EditReturnToRegisterController extends JInvFXFormController<ActionReturnToRegister.PReturnToRegister> 
{

    @FXML
    private Pane HEADER_PANE;
    @FXML
    private JInvLongField MOVE_CNT;
    @FXML
    private JInvCheckBoxString PRINT_SUCCESS;
    
    /**
     * Kept after createFXEntity so onPostSave can read its MoveArg and PrintSuccess when building
     * the rollback step.
     */
    private PEntityReturnToRegister entity;
    /**
     * Count returned by init; used for the header and by MoveCntValidator.
     */
    private long movecnt;

    protected IFXEntity<?> createFXEntity() throws Exception 
    {
        ParamMap pm = new ParamMap();
        pm.putPojo(getDataObject());
        pm.exec(getTaskContext(), ParamMap.getPlsqlUrl(getClass()), "init");

        entity = (PEntityReturnToRegister) pm.getPojo(PEntityReturnToRegister.class);

        movecnt = entity.getMoveCnt();

        // Same rule as the move form: zero fails, one stays prefilled, any other count must be
        // typed by the user to pass validation.
        if (movecnt == 0) 
        {
            throw new RuntimeException(getBundleString("MESSAGE.NO_CHOOSE_DOC"));
        } 
        else if (movecnt != 1) 
        {
            // Количество документов пользователь должен ввести сам
            entity.setMoveCnt(null);
        }
        return new FXEntity(entity);
    }

    @Override
    protected void init() throws Exception 
    {
        setTitle(getBundleString("EDIT.TITLE"));

        AlertHeaderController header = (AlertHeaderController) ControllerUtil.load(AlertHeaderController.class, HEADER_PANE);
        header.setText(getBundleString("EDIT.HEADER_TITLE", movecnt));

        // Этот элемент - обычный флаг
        PRINT_SUCCESS.setAllowIndeterminate(false); 

        getValidMan().addFormValidator(new MoveCntValidator());
    }

    @Override
    protected boolean onOK() 
    {
        getFXEntity().commit();

        ParamMap pm = new ParamMap();

        pm.putPojo(getDataObject());
        pm.putEntity(getFXEntity());

        // onPostSave runs only after "save" completes, so the rollback step always follows the
        // save.
        pm.execParallel(this, ParamMap.getPlsqlUrl(getClass()), "save", this::onPostSave);

        // Returning false keeps the form open until postReturn closes it.
        return false;
    }

    private void onPostSave(ParamMap pm)
    {
        PRollBackMarkedToStage2 proc = new PRollBackMarkedToStage2();
        // The rollback takes its bunch, account, marker, procedure and order from the data object,
        // and the description and print flag from the entity.
        proc.setBomProcess(getDataObject().getBomBunch());

        proc.setCorAcc(getDataObject().getCorAcc());
        proc.setMarkerID(getDataObject().getMarkerId());
        proc.setDnvProc(getDataObject().getDnvProc());
        proc.setDescription(entity.getMoveArg());
        proc.setPrintSuccess(entity.getPrintSuccess());
        proc.setStage("V");

        // The callback ignores its argument and passes proc itself, whose getters then hold the
        // processed count and print marker.
        proc.exec(this, pojo -> postReturn(proc));
    }
    
    private void postReturn(PRollBackMarkedToStage2 proc)
    {
        Alerts.info(this, getBundleString("MESSAGE.PROC_OK", proc.getProcessedDocs()));

        // Prints only when the flag is "Y" and at least one document was processed.
        if ("Y".equals(proc.getPrintSuccess()) && proc.getProcessedDocs() > 0) 
        {
            ActionPrint act = new ActionPrint();

            act.setActionContext(getParentController().getViewContext(), getTaskContext());
            act.getReportObject().setTypeID(206004L);
            // The marker id is passed as a string; Objects.toString turns a null id into "null".
            // Marks are erased through this form rather than the parent.
            act.getReportObject().setParam(new String[]{Objects.toString(proc.getPrintMarkerID())});
            act.getReportObject().setSort(getDataObject().getTrnOrderBy());
            act.setActionFinallyCallback(() -> PDocUtl.EraseMarks(this, proc.getPrintMarkerID()));

            act.handle();
        }

        // RET_OK only when at least one document was processed, otherwise RET_CANCEL.
        closeNow(proc.getProcessedDocs() > 0 ? AbstractBaseController.FormReturnEnum.RET_OK : AbstractBaseController.FormReturnEnum.RET_CANCEL);
    }

    class MoveCntValidator implements Validator<Object> 
    {
        @Override
        public Result validate(Object value) 
        {
            // movecnt is boxed to Long, so an empty field never equals it; with movecnt 2, only
            // the value 2 passes.
            if (!Objects.equals(MOVE_CNT.getValue(), movecnt)) 
            {
                return new Result(null, getBundleString("MESSAGE.WRONG_CNT_DOC"));
            }

            return null;
        }
    }

    /**
     * Editable values for the form, loaded from the init results and read back in onPostSave.
     */
    @Entity
    public static class PEntityReturnToRegister implements Serializable 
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
