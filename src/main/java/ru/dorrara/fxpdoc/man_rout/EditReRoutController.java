/*
 * Form for manually re-routing documents. The user picks a correspondent account through a list of
 * values limited to the rows of PMcaAcc's named query, plus a route type and options. Two
 * calculators link the controls: the account sets the route type from a global DB property, and
 * the route type enables or disables DWAY, PORTION_NUM and the interbranch radio buttons. On OK
 * the values are committed and saved to preferences. Then the PL/SQL check and warning procedures
 * run, and Do_Manual_Routing starts as a long operation. Its completion callback reports the
 * result, optionally prints, and closes the form.
 */
package ru.dorrara.fxpdoc.man_rout;

import java.net.URL;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.Pane;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.control.JInvComboBoxBiComp;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.BundleLongConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.app.property.PropertiesTypeEnum;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvRadioButton;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fxpdoc.control.OperationDateType;
import ru.dorrara.fxpdoc.control.POperationDateType;
import ru.dorrara.fxpdoc.get_acc_lov.PAbstractXAcc;
import ru.dorrara.fxpdoc.get_acc_lov.PXAccLov;
import ru.dorrara.tc.TaskContext;

public class EditReRoutController
    extends JInvFXFormController<PReRout> {

    @FXML
    JInvTextField CORACC;

    @FXML
    JInvTextField CORACC_NAME;

    @FXML
    JInvLongField PORTION_NUM;

    @FXML
    JInvCheckBoxString PRINT_SUCCESS;

    @FXML
    JInvComboBoxBiComp DWAY;

    @FXML
    JInvComboBoxSimple<Long> TYPE_ROUTE;

    @FXML
    Pane paneDateType;

    private JInvRadioGroup INTERBRANCH;

    @Override
    protected void init()
        throws Exception {

        super.init();

        PreferencesWorker.load((TaskContext) getTaskContext(), (Object) getDataObject());

        setTitle(getBundleString("EDIT.TITLE"));

        PXAccLov lov = new PXAccLov(getTaskContext());
        lov.setTitle(getBundleString("LOV.TITLE"));
        // Picking an account also copies its name into CORACC_NAME and its currency into the
        // CorCur property.
        lov.bindControl(CORACC_NAME, PAbstractXAcc::getCACCNAME);
        lov.bindProperty(
            getFXEntity().getProperty("CorCur"),
            PAbstractXAcc::getCACCCUR);

        // Only accounts whose (account, currency, IDSmr) triple is returned by PMcaAcc's named
        // native query are offered.
        lov.setWherePredicat(
		    String.format("(cAccAcc, cAccCur, IDSmr) IN (%s)",
			    PojoUtil.getNamedNativeQuery(PMcaAcc.class)));

        CORACC.setLOV(lov, true);
        getValidMan().bindControls2Calculator(
            new CorAccCalculator(),
            CORACC);

        // Route type values are shown through labels taken from this class's bundle under
        // TypeRoute.
        new BundleLongConverter(this.getClass(), "TypeRoute")
            .apply(TYPE_ROUTE);
        getValidMan().bindControls2Calculator(
            new TypeRouteCalculator(),
            TYPE_ROUTE);

        INTERBRANCH = new JInvRadioGroup("InterBranch", getContentPane());

        PRINT_SUCCESS.setAllowIndeterminate(false);

        // These defaults are set after preferences are loaded, so date type, InterBranch 0 and
        // TypeRoute 0 replace any saved values each time the form opens.
        getDataObject().setDateType(new POperationDateType(getDataObject().getCurrentDate()));
        getDataObject().setInterBranch(0L);
        getDataObject().setTypeRoute(0L);

        OperationDateType dt = OperationDateType.create(OperationDateType.class, paneDateType);
        dt.init(this, "DateType");
    }

    @Override
    protected void afterInit()
        throws AppException {

        super.afterInit();
        // Running the calculators here makes the enabled states match the starting values. With
        // TypeRoute 0, for example, DWAY and PORTION_NUM stay enabled and the interbranch radio
        // buttons are disabled.
        getValidMan().validateControl(CORACC);
        getValidMan().runCalculators();
    }

    @FXML
    private void onSetRkcCorAcc(Event ev) {
        CORACC.getLOV().checkValue(getDataObject().getIntRkcCorAcc(), true);
        // Focus is requested through runLater, so it is applied after the current event has been
        // processed.
        Platform.runLater(CORACC::requestFocus);
    }

    class TypeRouteCalculator
        implements Calculator<Long> {

        @Override
        public void calculate(Long value, Control control) {

            // Route type 2 clears and disables DWAY and PORTION_NUM; only route type 1 enables the
            // interbranch buttons. For value 1 all of them are enabled; for value 0 only the radio
            // buttons are disabled.
            if (value.equals(2L)) {
        	    DWAY.setValue(null);
                DWAY.setDisable(true);
                PORTION_NUM.setValue(null);
                PORTION_NUM.setDisable(true);
            } else {
                DWAY.setDisable(false);
                PORTION_NUM.setDisable(false);
            }

            if (value.equals(1L)) {
                INTERBRANCH.getToggles().forEach(t -> ((JInvRadioButton) t).setDisable(false));
            } else {
                INTERBRANCH.getToggles().forEach(t -> ((JInvRadioButton) t).setDisable(true));
            }
        }
    }

    class CorAccCalculator
        implements Calculator<String> {

        @Override
        public void calculate(
            String t,
            Control cntrl) {

            // An empty or null account leaves the route type unchanged.
            if (t == null || t.isEmpty()) {
                return;
            }

            // The route type is looked up only when DnvSaveRouteType is 1, otherwise it is 0. For
            // account X the property read is DNV.ROUTING.X, and 0 is used if it is absent.
            Integer tr = 0;
            if (getDataObject().getDnvSaveRouteType() != null
                    && getDataObject().getDnvSaveRouteType() == 1L) {
                tr = BaseApp.APP().
		            getProperties(PropertiesTypeEnum.DB_GLOBAL)
                    .getIntegerProperty(String.format("DNV.ROUTING.%s", t), 0);
            }
            TYPE_ROUTE.setValue(tr.longValue());
        }
    }

    private boolean doProcCheck(
        PReRout dataObj)
        throws SQLExpressionException {

        // All data object fields go to ROUTING.Man.Check. When the returned Ok equals 1, the
        // returned Error text is shown and the OK is refused.
        ParamMap pm = new ParamMap();
        pm.putPojo(dataObj);
        pm.exec(
            this,
            PLSQL_URL,
            "ROUTING.Man.Check");

        if (pm.getLong("Ok") == 1L) {
            Alerts.error(this, pm.getString("Error"));
            return false;
        }

        return true;
    }

    private boolean doProcWarn(
        PReRout dataObj)
        throws SQLExpressionException {

        ParamMap pm = new ParamMap();
        pm.putPojo(dataObj);
        pm.exec(
            this,
            PLSQL_URL,
            "ROUTING.Man.Warn");

        // Cnt warnings are shown from the last index down to the first. With Cnt 2, entry 1 is
        // asked before entry 0. Answering no to any of them refuses the OK.
        Long i = pm.getLong("Cnt");
        while (i > 0) {
            List<String> warn = pm.getList("tabWarn");
            List<String> def = pm.getList("tabDef");

            if (!Alerts.yesNo(
		        this,
		        def.get(i.intValue() - 1),
		        getBundleString("MESSAGE.CONTINUE"),
		        warn.get(i.intValue() - 1))) {

                return false;
            }
            i--;
        }

        return true;
    }

    @Override
    protected boolean onOK() {

        // Commit comes first so preferences and both PL/SQL checks see the values just edited.
        getFXEntity().commit();

        PReRout dataObj = getDataObject();
        try {
            PreferencesWorker.save(getTaskContext(), dataObj);

            if (!doProcCheck(dataObj)) {
                return false;
            }

            if (!doProcWarn(dataObj)) {
                return false;
            }

        } catch (Exception ex) {
            handleException(ex);
            return false;
        }

        // This point is reached only after both checks pass. onOK still returns false so the form
        // stays open, and onLongOpsComplete closes it.
        ParamMap pm = new ParamMap();
        pm.putPojo(dataObj);
        pm.execLongOps(
            this,
            PLSQL_URL,
            "Do_Manual_Routing",
            this::onLongOpsComplete);

        return false;
    }

    private void onLongOpsComplete(
        ParamMap pm) {

        PReRout dataObj = getDataObject();
        pm.getPojo(dataObj);

        // action is 3 when Routing is not Y. When it is Y, action is 1 for TypeRoute 2 and 2
        // otherwise. It selects the MESSAGE.PROC_OK_n text, filled with the processed count;
        // Routing Y with TypeRoute 2 gives MESSAGE.PROC_OK_1.
        int action = 3;
        if ("Y".equals(dataObj.getRouting())) {
            action = dataObj.getTypeRoute() == 2L ? 1 : 2;
        }

        Alerts.info(
	        this,
            getBundleString(
		        String.format("MESSAGE.PROC_OK_%d", action),
		        dataObj.getProcessedDocs()));

        // Printing happens only when requested and at least one document was processed. The report
        // type follows action: 1 gives 206003, 2 gives 206002, and 3 keeps 206005. The print
        // marker ID is the report parameter.
        if ("Y".equals(dataObj.getPrintSuccess()) && dataObj.getProcessedDocs() > 0) {
            long ActionID = 206005;
            if (action == 1) {
                ActionID = 206003;
            } else if (action == 2) {
                ActionID = 206002;
            }

            ActionPrint act = new ActionPrint();
            act.setActionContext(
                getParentController().getViewContext(),
                getTaskContext());
            act.getReportObject().setTypeID(ActionID);
            act.getReportObject().setParam(
                new String[]{Objects.toString(dataObj.getPrintMarkerID())});
            act.getReportObject().setSort(dataObj.getTrnOrderBy());
            // After printing, postActionPrint erases the print marks for the same marker ID.
            act.setActionFinallyCallback(this::postActionPrint);
            act.handle();
        }

        // The form closes with RET_OK when any document was processed and RET_CANCEL when none
        // were.
        closeNow(
		    dataObj.getProcessedDocs() > 0
		        ? AbstractBaseController.FormReturnEnum.RET_OK
		        : AbstractBaseController.FormReturnEnum.RET_CANCEL);
    }

    private void postActionPrint() {
	    new ParamMap()
            .add("PrintMarkerID", getDataObject().getPrintMarkerID())
            .execParallel(
                this,
                PLSQL_URL,
                "Erase_PrintMarks",
               p->{
            });
    }

    /**
     * A single URL, resolved from this class, is shared by every PL/SQL call on the form.
     */
    private static final URL PLSQL_URL = ParamMap.getPlsqlUrl(EditReRoutController.class);

}
