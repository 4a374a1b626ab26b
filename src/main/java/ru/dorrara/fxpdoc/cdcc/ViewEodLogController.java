/*
 * Shows a filtered log table for the record described by the form's PEodLogParam data object. init
 * first executes "InitEodLog" to get a name for the title, then configures the data set, binds it
 * to EOD_LOG and wires the refresh and print actions. The MESSAGE_LEVEL combo box feeds both the
 * query parameters and the print parameters, and each change to it re-runs the query.
 */
package ru.dorrara.fxpdoc.cdcc;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.stringconverter.BundleStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * FXML Controller class
 */
public class ViewEodLogController extends JInvFXFormController<PEodLogParam> {

    @FXML private JInvTable<PEodLog> EOD_LOG;
    @FXML private JInvToolBar toolBar;

    @FXML private JInvComboBoxSimple<String> MESSAGE_LEVEL;

    /**
     * Its row class, parameters and predicates are set by initDataSet, which init calls before
     * binding the data set to EOD_LOG.
     */
    private final XXIDataSet<PEodLog> dsEOD_LOG = new XXIDataSet<PEodLog>();

    private void initDataSet() throws Exception {

        // The same CEODDEFINT check that picks the row class also adds the CEODDEFINT predicate
        // further down.
        if (getDataObject().getCEODDEFINT() != null) {
            dsEOD_LOG.setRowClass(PEoddLog.class);
        } else {
            dsEOD_LOG.setRowClass(PEodLog.class);
        }
        dsEOD_LOG.setTaskContext(getTaskContext());
        ParamMap pm = new ParamMap();
        pm.putPojo(getDataObject());
        // The combo box's property object is stored here, not a snapshot of its current value.
        pm.put("MESSAGE_LEVEL", MESSAGE_LEVEL.valueProperty());
        dsEOD_LOG.setCallbackParameters(pm);

        // With Oracle DECODE, level 'A' makes the right side 'A', so every row passes. Any other
        // level, say 'E', is compared with CLEVEL, so only rows with that level are kept.
        dsEOD_LOG.setWherePredicat(":MESSAGE_LEVEL = DECODE (:MESSAGE_LEVEL, 'A', 'A', CLEVEL)");
        dsEOD_LOG.setWherePredicat("IEODID = :IEODID", true);
        dsEOD_LOG.setWherePredicat("DEODDATE = :DEODDATE", true);

        // Chapter and CEODDEFINT narrow the query only when present. Otherwise all rows for the
        // IEODID and DEODDATE are shown.
        if (getDataObject().getCEODCHAPTER() != null) {
            dsEOD_LOG.setWherePredicat("CEODCHAPTER = :CEODCHAPTER", true);
        }
        if (getDataObject().getCEODDEFINT() != null) {
            dsEOD_LOG.setWherePredicat("CEODDEFINT = :CEODDEFINT", true);
        }
    }

    private void initTitle(String ename) {
        String title;
        if (getDataObject().getCEODCHAPTER() == null) {
            title = getBundleString("VIEW.TITLE", ename, getDataObject().getDEODDATE());
        } else {
            title = getBundleString("VIEW.TITLE_CHAP", ename, getDataObject().getDEODDATE(), getDataObject().getCEODCHAPTER());
        }
        setTitle(title);
    }

    @Override
    protected void init() throws Exception {

        ParamMap pm = new ParamMap();
        pm.putPojo(getDataObject());
        pm.exec(this, "InitEodLog");

        initTitle(pm.getString("EoaName"));

        // The converter is set up before MESSAGE_LEVEL gets its first value further down.
        BundleStringConverter.setupFor(getClass(), "MESSAGE_LEVEL", MESSAGE_LEVEL);

        initDataSet();

        DSFXAdapter<PEodLog> dsfx = DSFXAdapter.bind(dsEOD_LOG, EOD_LOG, null, false);
        dsfx.setEnableFilter(true);
        initToolBar();

        EOD_LOG.setToolBar(toolBar);
        EOD_LOG.setAction(ActionFactory.ActionTypeEnum.REFRESH, e -> doRefresh());


        // The button takes setReportParam as a callback instead of values fixed here.
        JInvButtonPrint bp = new JInvButtonPrint(this::setReportParam);
        bp.setReportTypeId(300002D);
        EOD_LOG.getFilterToolbar().getItems().add(bp);

        // The listener is added before the initial value is assigned, so assigning "A" starts the
        // first query whenever that assignment changes the value.
        MESSAGE_LEVEL.valueProperty().addListener((v, o, n) -> doRefresh());
        MESSAGE_LEVEL.setValue("A");

    }

    private void setReportParam(ApReport rep) {
        // Parameter order is IEODID, DEODDATE, then the selected level.
        rep.setParam2(new Object[]{getDataObject().getIEODID(), getDataObject().getDEODDATE(), MESSAGE_LEVEL.getValue()});
    }

    private void doRefresh() {
        EOD_LOG.executeQuery();
        EOD_LOG.requestFocus();
    }

    private void initToolBar() {
    }
}
