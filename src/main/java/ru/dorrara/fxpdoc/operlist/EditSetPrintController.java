/*
 * Collects print settings for marked transactions and starts the "trnlist" report. init loads
 * saved preferences into the data object and fills the SORT choices from a data set. onOK saves
 * the preferences, maps each setting to a report parameter, resolves the sort order into
 * ORDERBY_STR and launches the report. The form closes after the report action has been handed
 * over.
 */
package ru.dorrara.fxpdoc.operlist;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.action.ActionPrintOracleReport;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.stringconverter.DataSetStringConverter;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;

/**
 * <p>Форма ввода параметров</p>
 *
 */
public class EditSetPrintController extends JInvFXFormController<PSetPrint> {

    @FXML
    private JInvComboBoxSimple<String> SORT;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("TITLE"));
        // The name is set before the preferences are loaded here and saved again in onOK.
        setName("OPERLIST.SETPRINT");
        PreferencesWorker.load(getTaskContext(), getDataObject());

        // Sort options come from PSetPrintSortAC; only when that set is empty are they taken from
        // PSetPrintSortComments.
        SQLDataSet<PSetPrintSort> dsSetPrintSort = populateDataSet(PSetPrintSortAC.class, null, null, null, 2);
        if (dsSetPrintSort.isEmpty()) { // Нет данных - берем варианты из комментариев
            dsSetPrintSort = populateDataSet(PSetPrintSortComments.class, null, null, null, 2);
        }
        // Each option stores its CCOLUMN as the value and shows its CLABEL as the text.
        new DataSetStringConverter<>(dsSetPrintSort, PSetPrintSort::getCCOLUMN, PSetPrintSort::getCLABEL).apply(SORT, "", "");
    }

    @Override
    protected boolean onOK() {
        getFXEntity().commit();
        // A failed save is reported but does not stop the print.
        try {
            PreferencesWorker.save(getTaskContext(), getDataObject());
        } catch (SQLExpressionException ex) {
            handleException(ex);
        }

        ActionPrintOracleReport act = new ActionPrintOracleReport();
        OracleReport rep = act.getActionObject();
        PSetPrint param = getDataObject();
        rep.setModule("trnlist");
        // The report is limited to transactions whose (iTrnNum, iTrnANum) pair is in MRK_ID2 under
        // the marker bound as P_MARKER on the next line.
        rep.addParameter("Where_Str", "~ (XTRN.iTrnNum, XTRN.iTrnANum) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = :P_MARKER)");
        rep.addParameter("P_MARKER", param.getMarkerId());
        rep.addParameter("P_TITLE", param.getP_TITLE());
        rep.addParameter("Print_NSTR", param.getNSTR_BOX());
        rep.addParameter("Print_DocNum", param.getDOCNUM_BOX());
        rep.addParameter("Print_DebAcc", param.getDEBACC_BOX());
        rep.addParameter("Print_KredAcc", param.getKREDACC_BOX());
        rep.addParameter("Print_DebSum", param.getDEBSUM_BOX());
        rep.addParameter("Print_KredSum", param.getKREDSUM_BOX());
        rep.addParameter("Print_Equal", param.getEQUAL_BOX());
        rep.addParameter("Print_Oper", param.getOPER_BOX());
        rep.addParameter("Print_Date", param.getDATE_BOX());
        rep.addParameter("Print_RegDate", param.getREGDATE_BOX());
        rep.addParameter("Print_ValDate", param.getVALDATE_BOX());
        rep.addParameter("Print_Type", param.getTYPE_BOX());
        rep.addParameter("Print_Batch", param.getBATCH_BOX());
        rep.addParameter("Print_BIC", param.getBIC_BOX());
        rep.addParameter("DTRAN", param.getDTRAN());
        rep.addParameter("PRINT_PURP", param.getPRINT_PURPOSE());
        rep.addParameter("P_ACCD_NAME", param.getDEBNAM_BOX());
        rep.addParameter("P_ACCC_NAME", param.getCREDNAM_BOX());

        // Three cases: null or empty SORT uses getDefaultOrderBy; a SORT starting with
        // "OPERLIST.PrintList.OrderBy" is resolved by that procedure with Sort and MarkerID,
        // taking result o1; any other SORT is passed on unchanged.
        if (param.getSORT() != null && !param.getSORT().isEmpty()) {
            if (param.getSORT().startsWith("OPERLIST.PrintList.OrderBy")) {
                try {
                    rep.addParameter("ORDERBY_STR", new ParamMap().add("Sort", param.getSORT()).add("MarkerID", param.getMarkerId())
                            .exec(this, ParamMap.getPlsqlUrl(getClass()), "OPERLIST.PrintList.OrderBy").getString("o1"));
                } catch (SQLExpressionException ex) {
                    // On failure ORDERBY_STR is not added and the report still runs with the other
                    // parameters.
                    handleException(ex);
                }
            } else
                rep.addParameter("ORDERBY_STR", param.getSORT());
        } else
            rep.addParameter("ORDERBY_STR", param.getDefaultOrderBy());

        // The report action runs in this form's context; returning true then closes the form.
        act.setActionContext(this).handle();
        return true;
    }

}
