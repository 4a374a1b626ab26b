/*
 * Prints one transaction document through an Oracle Reports module. The default handler runs the
 * "InitPrintDoc" SQL expression from PLSQL_XML, passing the document number pair in a map. It then
 * reads the report name, transaction type, orientation, linked VDC numbers and a sign flag back
 * from that same map. Those values, together with the action's parameter object, set the
 * parameters on the shared rdf instance. When the sign flag is "Y", a modal cash-sign dialog must
 * return OK before the report runs; otherwise the report runs at once with clbPost.
 */
package ru.dorrara.fxpdoc.action;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.action.internal.EditCashsignController;
import ru.dorrara.fxpdoc.action.internal.PCashsign;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;

/**
 * Печать отчета на базе Oracle.
 * <br>Параметры вызова - ActionPrintOracleReportTrnParam</br>
 * <ul>
 * <li>DesType - вид получателя (печать на принтер, в файл, на экран) </li>
 * <li>Trn_Num, Trn_ANum - номер документа</li>
 * <li>IdSmr - переменная среды</li>
 * </ul>
 */
public class ActionPrintOracleReportTrn extends ActionBiComp<ActionPrintOracleReportTrnParam, Throwable>{
    /**
     * One report object for "pdoc.rdf" serves every invocation of this action, so each run must
     * clear its parameters and set its own module name before running.
     */
    private final OracleReport rdf = new OracleReport("pdoc.rdf");
    
    public ActionPrintOracleReportTrn() {
        //каноничная обработка действия, желательно везде писать одинаково
        super(ActionFactory.ActionTypeEnum.PRINT, new ActionPrintOracleReportTrnParam());
        // The event is not used; all input comes from actObj, which the pre-callback can fill
        // before this handler runs.
        super.setDefaultHandler((ev)->{
            defaultHandler(ev);
        });
    }
    /**
     * Calling this() first installs the default handler, so the pre-callback is layered on a fully
     * built action.
     */
    public ActionPrintOracleReportTrn(Consumer<ActionPrintOracleReportTrnParam> preCallback) {
        this();
        //конфигурация PreCallback через конструктор объекта
        setActionPreCallback(preCallback);


    }

    private void defaultHandler(Event event) {

        // The map is both input and output: after execute, the keys vcReportName, vTrnType,
        // VDC_Num, VDC_ANum, vOrientation and vChSign are read from it.
        Map<String, Object> pm = new HashMap<>();
        pm.put("Trn_Num", ((ActionPrintOracleReportTrnParam)actObj).getTRN_Num());
        pm.put("Trn_ANum", ((ActionPrintOracleReportTrnParam)actObj).getTRN_ANum());
        try {
            SQLExpressionFactory.INSTANCE().execute(PLSQL_XML, "InitPrintDoc", tc.getConnection(), pm);
        } catch (SQLExpressionException ex) {
            // An SQL failure stops the handler here, before any report parameter is touched.
            throw new RuntimeException(ex);
        }
        // A document type with no report name aborts the print, and vTrnType is put into the
        // message.
        if (pm.get("vcReportName") == null) {
            throw new RuntimeException(KostRepUtil.BundleStringEnum.REPORT_IS_NOT_DEFINED.getString(pm.get("vTrnType")));
        }
        // Clears the parameters left by the previous run, because rdf is a field reused across
        // calls.
        rdf.destroyParameterList();
        rdf.addParameter("P_TRNnum", ((ActionPrintOracleReportTrnParam) actObj).getTRN_Num());
        rdf.addParameter("P_TRNanum", ((ActionPrintOracleReportTrnParam) actObj).getTRN_ANum());
        rdf.addParameter("P_Count", ((ActionPrintOracleReportTrnParam) actObj).getCopyCount());
        // For PREVIEW, DESTYPE and DESNAME are left unset; for any other destination, DESNAME is
        // sent as an empty string.
        if (OracleReport.DesTypeEnum.PREVIEW != ((ActionPrintOracleReportTrnParam) actObj).getDesType()) {
            rdf.addParameter(OracleReport.Parameters.DESTYPE, ((ActionPrintOracleReportTrnParam) actObj).getDesType());
            rdf.addParameter(OracleReport.Parameters.DESNAME, "");
        } 
        // Skips both null and empty values, so an IdSmr of "" adds no parameter at all.
        BiConsumer<String, String> putIfNotNull = (key, val) -> {
            if(val != null && !val.isEmpty()) {
            rdf.addParameter(key, val);
            } 
        };
        putIfNotNull.accept("IdSmr", ((ActionPrintOracleReportTrnParam) actObj).getIdSmr());
        putIfNotNull.accept("P_SUMDOC", ((ActionPrintOracleReportTrnParam) actObj).getSumDoc());
        putIfNotNull.accept("P_SUMDOCC", ((ActionPrintOracleReportTrnParam) actObj).getSumDocC());
        putIfNotNull.accept("P_VDCTEXT2", ((ActionPrintOracleReportTrnParam) actObj).getVdcText2());
        putIfNotNull.accept("P_VDCTEXT2_CRED", ((ActionPrintOracleReportTrnParam) actObj).getVdcText2Cred());
        putIfNotNull.accept("P_PURP", ((ActionPrintOracleReportTrnParam) actObj).getPurp());
        
        // The array order is P_INOUT, P_IN, P_OUT.
        Consumer<int[]> putInOut = (flags) -> {
            rdf.addParameter("P_INOUT", flags[0]);
            rdf.addParameter("P_IN", flags[1]);
            rdf.addParameter("P_OUT", flags[2]);
        };
        // Unboxing cast: vTrnType must come back as a non-null Long.
        long vTrnType = (long)pm.get("vTrnType");
        // TPrint29 maps to the flags as follows: 0 gives {1,0,0}, 1 gives {0,1,0}, 2 gives
        // {0,0,1}, and any other value, e.g. 5, gives {0,1,1}. When TPrint29 is null, none of
        // these parameters are sent.
        if(vTrnType == 29L && ((ActionPrintOracleReportTrnParam) actObj).getTPrint29() != null) { // 29 - требование накладная
            rdf.addParameter("P_PRINT_29_BY_PARAM", "Y");
            if(Objects.equals(((ActionPrintOracleReportTrnParam) actObj).getTPrint29(), 0L)) {
                putInOut.accept(new int[]{1, 0, 0});
            } else if(Objects.equals(((ActionPrintOracleReportTrnParam) actObj).getTPrint29(), 1L)){
                putInOut.accept(new int[]{0, 1, 0});
            } else if(Objects.equals(((ActionPrintOracleReportTrnParam) actObj).getTPrint29(), 2L)) {
                putInOut.accept(new int[]{0, 0, 1});
            } else {
                putInOut.accept(new int[]{0, 1, 1});
            
            }
        }
        if(pm.get("VDC_Num") != null) {
            rdf.addParameter("Where_Clause", String.format("/**/ ivdcNUM=%s and ivdcANUM=%s AND ", pm.get("VDC_Num"), pm.get("VDC_ANum")));
        }
        String vOrientation = (String)pm.get("vOrientation");
        // Only "L" and "P" set an orientation; null or any other value leaves it unset.
        if("L".equals(vOrientation)) {
            rdf.addParameter(OracleReport.Parameters.ORIENTATION, OracleReport.OrientationEnum.LANDSCAPE);
        } else if("P".equals(vOrientation)) {
            rdf.addParameter(OracleReport.Parameters.ORIENTATION, OracleReport.OrientationEnum.PORTRAIT);
        }
        rdf.setModule((String)pm.get("vcReportName"));
        
        // The dialog edits a PCashsign keyed by type and document numbers. Only RET_OK runs the
        // report. Otherwise nothing prints, and clbPost, if set, receives an AlertException with
        // the form's MESSAGE.CANCEL_PRINT text.
        if("Y".equals(pm.get("vChSign"))) {
            PCashsign p = new PCashsign();
            p.setP_BO1((Number)pm.get("vTrnType"));
            p.setP_NUM(((ActionPrintOracleReportTrnParam) actObj).getTRN_Num());
            p.setP_ANUM(((ActionPrintOracleReportTrnParam) actObj).getTRN_ANum());
            new FXFormLauncher(tc, vc, EditCashsignController.class).dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT).dataObject(p).callback((ok, ctrl) -> {
                if(ok == AbstractBaseController.FormReturnEnum.RET_OK) {
                    rdf.run(tc, clbPost);
                } else {
                    if(clbPost != null) {
                        clbPost.accept(new AlertException(((JInvFXFormController<?>) ctrl).getBundleString("MESSAGE.CANCEL_PRINT")));
                    }
                }
                }).doModal();
        } else {
            rdf.run(tc, clbPost);
        }
    }
    /**
     * Resolved once, when the class is initialised, from this class via SQLExpressionFactory.
     */
    private final static URL PLSQL_XML; 
    static {
        PLSQL_XML = SQLExpressionFactory.getDefaultSQLExpressionUrl(ActionPrintOracleReportTrn.class);
    }
}
