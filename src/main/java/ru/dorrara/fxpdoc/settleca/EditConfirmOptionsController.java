/*
 * Options dialog that confirms documents of the parent bank view through
 * SETTLE_CORACC.Confirm_Docs1, shows the confirmed count and may print them. Options load from
 * saved preferences, with the date type always reset to PORTION, and are saved again on OK. The
 * date-type radio group controls whether the explicit date field is editable and required. onOK
 * returns false; the result callback closes the form.
 */
package ru.dorrara.fxpdoc.settleca;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.HighlightCloseDayDecorator;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class EditConfirmOptionsController extends JInvFXFormController<PConfirmOptions> {

    private JInvRadioGroup DATE_TYPE;
    private JInvRadioGroup PROCESS_METHOD;

    @Override
    protected PConfirmOptions configureDataObject() throws Exception {
        PConfirmOptions p = (PConfirmOptions)  PreferencesWorker.load(getTaskContext(), PConfirmOptions.class);
        // Overrides whatever date type the preferences held, so the form always opens on PORTION.
        p.setDATE_TYPE(ConfirmDateTypeEnum.PORTION);
        return p;
    }

    @Override
    public ViewBnkController getParentController() {
        return (ViewBnkController)super.getParentController();
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));

        // Every string check box in the content is limited to two states.
        getContentPane().lookupAll("JInvCheckBoxString").forEach((n)-> ((JInvCheckBoxString)n).setAllowIndeterminate(false));

        DATE_TYPE = new JInvRadioGroup("DATE_TYPE", getContentPane());
        DATE_TYPE.valueProperty().addListener(new DateTypeListentr());

        PROCESS_METHOD = new JInvRadioGroup("PROCESS_METHOD", getContentPane());
        Button ok = getStandartButton(ButtonType.OK);

        // runLater queues the focus request to run after init has returned.
        Platform.runLater(ok::requestFocus);
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();
        try {
            // A failed save is reported but does not stop the confirmation.
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } catch (SQLExpressionException e) {
            handleException(e);
        }

        // In the marked-only method with no marked rows in the parent's dataset, nothing is sent
        // and the form stays open.
        if (getDataObject().is_PROCESS_METHOD_MARKED() &&
                !PDocUtl.isHaveMarked(getParentController().dsV_XBNK_NEW, getViewContext())) {
            return false;
        }

        ParamMap pm = new ParamMap();
        pm.putEntity(getFXEntity());
        pm.putEntity(getParentController().getFXEntity());
        // A marker id is passed only for the marked-only method; otherwise the value is null.
        pm.put("ID_Marker", getDataObject().is_PROCESS_METHOD_MARKED() ?
                getParentController().dsV_XBNK_NEW.getMarkerID() : null);

        pm.execParallel(this, "SETTLE_CORACC.Confirm_Docs1", this::onConfirmDocsResult);

        return false;
    }

    private void onConfirmDocsResult (ParamMap pm){

        int ok = pm.getIntValue("SuccConfirmedDocsCnt");

        // A count of zero is treated as failure.
        if (ok > 0) {
            Alerts.info(this, getBundleString("MESSAGE.CONFIRM_DOCS_OK", ok));
        } else {
            Alerts.error(this, getBundleString("MESSAGE.CONFIRM_DOCS_ERROR"));
        }

        // Printing needs PRINT_SUCCESS equal to "Y" in the result map and at least one confirmed
        // document; the report type is 202012 plus the part number, e.g. part 2 gives 202014,
        // sorted as the parent's dataset is.
        if ("Y".equals(pm.get("PRINT_SUCCESS")) && ok > 0) {
            ActionPrint ap = new ActionPrint();
            ap.setActionContext(this);
            ((ApReport)ap.getActionObject()).setTypeId(202012 + getParentController().getPart().getPartNum());
            ((ApReport)ap.getActionObject()).setParam2(new Object[]{pm.get("PrintMarkerID")});
            ((ApReport)ap.getActionObject()).setSort(getParentController().dsV_XBNK_NEW.getCompletedOrderBy());
            // When printing ends, the marks under PrintMarkerID are cleared and the form closes.
            ap.setActionFinallyCallback(() -> {
                KostRepUtil.ClearMrk(getTaskContext(), pm.getLong("PrintMarkerID"));
                closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
            });
            ap.handle();
        } else {
            closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
        }

    }

    /**
     * Keeps the explicit-date calendar in step with the selected date type.
     */
    private class DateTypeListentr implements ChangeListener<String>{
        private JInvCalendar DATE_EXPLICITLY;

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // The calendar is looked up on the first change only, and closed-day highlighting is
            // added once.
            if (DATE_EXPLICITLY == null) {
                DATE_EXPLICITLY = (JInvCalendar) lookupNode("#DATE_EXPLICITLY");
                HighlightCloseDayDecorator.create(DATE_EXPLICITLY, getDataObject().getClosedDate(), getDataObject().getCurrentDate());
            }

            // newValue must be an enum constant name, or valueOf throws.
            ConfirmDateTypeEnum val = ConfirmDateTypeEnum.valueOf(newValue);
            // Choosing EXPLICITLY fills an empty date with the current date; other types make the
            // field read-only and not required, keeping any value it has.
            if (val == ConfirmDateTypeEnum.EXPLICITLY && Controls.getValue(DATE_EXPLICITLY) == null) {
                Controls.setValue(DATE_EXPLICITLY, getDataObject().getCurrentDate());
            }
            DATE_EXPLICITLY.setRequired(val == ConfirmDateTypeEnum.EXPLICITLY);
            DATE_EXPLICITLY.setReadOnly(val != ConfirmDateTypeEnum.EXPLICITLY);

        }
    }
}
