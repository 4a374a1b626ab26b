/*
 * Form that takes a new correspondent account and a portion date and number, then runs
 * SETTLE_CORACC.ChangeMarkedCorAcc1 in parallel. On success it may print a report for the returned
 * PrintMarkerID before closing. The data object is filled from saved preferences first. onOK
 * returns false and the form is closed only from the callback.
 */
package ru.dorrara.fxpdoc.settleca;

import javafx.fxml.FXML;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.ParametersByName;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.fx.form.valid.validators.RangeValidator;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.tc.TaskContext;

public class EditChangeCorAccController extends JInvFXFormController<PChangeCorAcc>{

    @FXML
    private JInvTextFieldAccountNum NEW_CORACC;
    @FXML
    private JInvCheckBoxString PRINT_SUCCESS;
    @FXML
    private JInvCalendar PORTION_DATE;
    @FXML
    private JInvLongField PORTION_NUM;

    @Override
    protected PChangeCorAcc configureDataObject() throws Exception {
        PreferencesWorker.load((TaskContext) getTaskContext(), (Object) getDataObject());
        return getDataObject();
    }

    @Override
    public ViewBnkController getParentController() {
        return (ViewBnkController)super.getParentController();
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));
        CorAccLov<PCorAcc> lov =  new CorAccLov<> (PCorAcc.class, PCorAcc.QueryNameEnum.RG_CORACCS);
        // Picking an account from the list also fills NewCorCur with the row's CMCACUR value.
        lov.bindProperty(getFXEntity().getProperty("NewCorCur"), PCorAcc::getCMCACUR);
        NEW_CORACC.setLOV(lov);

        HighlightCloseDayDecorator.create(PORTION_DATE);
        // The portion number must lie in the range 0 to 999999.
        getValidMan().bindControls2Validator((Validator) new RangeValidator(0,999999), new Control[]{PORTION_NUM});

        PRINT_SUCCESS.setAllowIndeterminate(false);
    }

    @Override
    protected void afterInit() {
        // The portion-number list reads CORACC, CORCUR and DATE from the entity's current values
        // through PortionNumParameters each time it asks.
        PORTION_NUM.getLOV().setParameters(new PortionNumParameters());
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();

        ParamMap pm = new ParamMap();
        pm.putEntity(getFXEntity());
        pm.execParallel(this, "SETTLE_CORACC.ChangeMarkedCorAcc1", this::onChange);
        // Returning false keeps the form open while the parallel call runs; onChange closes it.
        return false;
    }

    private void onChange(ParamMap pm) {
        Alerts.info(this, getBundleString("MESSAGE.OK"));

        // If the print flag is not set, the form closes right away.
        if (!getDataObject().is_PrintSuccess()) {
            closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
            return;
        }

        // The report type is 202009 plus the parent's part number, e.g. part 3 gives 202012.
        ActionPrint ap = new ActionPrint();
        ap.setActionContext(this);
        ((ApReport)ap.getActionObject()).setTypeId(202009 + getParentController().getPart().getPartNum());
        ((ApReport)ap.getActionObject()).setParam2(new Object[]{pm.getLong("PrintMarkerID")});
        // When the print action ends, the marks under PrintMarkerID are erased, and only then does
        // the form close.
        ap.setActionFinallyCallback(() -> {
            PDocUtl.EraseMarks(this, pm.getLong("PrintMarkerID"), () -> closeNow(AbstractBaseController.FormReturnEnum.RET_OK));
        });
        ap.handle();
    }

    private class PortionNumParameters implements ParametersByName{

        @Override
        public Object getParameter(String pn) {
            // valueOf throws IllegalArgumentException for an unknown name, and a known constant
            // without a case throws through default.
            PotPortionNumLov.ParametersEnum pe = PotPortionNumLov.ParametersEnum.valueOf(pn);

            switch (pe){
                case CORACC:
                    return getFXEntity().getValue("NewCorAcc");
                case CORCUR:
                    return getFXEntity().getValue("NewCorCur");
                case DATE:
                    return getFXEntity().getValue("PortionDate");
                default:
                    throw new IllegalArgumentException(pn);
            }
        }

    }

}
