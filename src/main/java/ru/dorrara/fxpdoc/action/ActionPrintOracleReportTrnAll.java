/*
 * Prints a set of transaction documents selected by the parameter's Where expression. The default
 * handler wraps the work in a PrintTask. That task is shown in a modal task form when ShowMessage
 * is true, or called directly on the current thread otherwise. The task commits the connection,
 * then loads at most two PTrnReportType rows for the filter. No row is an error, one row prints
 * the whole selection as a single report, and two rows switch to printing each document on its
 * own. All report runs share the rdf field, and each run clears its parameter list first.
 */
package ru.dorrara.fxpdoc.action;

import java.sql.SQLException;
import java.util.function.Consumer;

import javafx.concurrent.Task;
import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.control.fxtask.ViewTaskController;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.db.rs.RSUtils;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;
import ru.dorrara.fxpdoc.kostrep.PTrnDifferentType;
import ru.dorrara.fxpdoc.kostrep.PTrnReportType;
import ru.dorrara.fxpdoc.kostrep.PVdcDifferentType;
import ru.dorrara.utils.U;

public class ActionPrintOracleReportTrnAll extends ActionBiComp<ActionPrintOracleReportTrnAllParam, Throwable> {
    /**
     * Shared by every print in a run; each print method clears its parameters and sets its module
     * before running.
     */
    private final OracleReport rdf = new OracleReport("pdoc.rdf");

    public ActionPrintOracleReportTrnAll() {
        //каноничная обработка действия, желательно везде писать одинаково
        super(ActionFactory.ActionTypeEnum.PRINT, new ActionPrintOracleReportTrnAllParam());
        super.setDefaultHandler((ev) -> {
            defaultHandler(ev);
        });
    }


    public ActionPrintOracleReportTrnAll(Consumer<ActionPrintOracleReportTrnAllParam> preCallback) {
        this();
        //конфигурация PreCallback через конструктор объекта
        setActionPreCallback(preCallback);
    }

    /**
     * With ShowMessage true, the form runs the task and postTaskController reacts to its result;
     * with false, call() runs synchronously and no form or completion message appears.
     */
    private void defaultHandler(Event event) {
        PrintTask pt = new PrintTask();
        if (((ActionPrintOracleReportTrnAllParam) getActionObject()).isShowMessage()) {
            new FXFormLauncher<Task<?>>(tc, vc, ViewTaskController.class).dataObject(pt).
                    callback(this::postTaskController).
                    modal(true).
                    show();
        } else {
            pt.call();
        }


    }

    /**
     * Only RET_OK shows the PRINT_RET_OK info message; any other result shows nothing.
     */
    private void postTaskController(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Task<?>> ctrl) {
        if (ok == AbstractBaseController.FormReturnEnum.RET_OK) {
            Alerts.info(vc, KostRepUtil.BundleStringEnum.PRINT_RET_OK.getString());
        }
    }

    /**
     * Prints the whole selection with one report, driven by a where-clause parameter rather than
     * per-document numbers. It returns 1 after starting the report and throws when the report name
     * is null or empty.
     */
    private long printSingleType(PTrnReportType rt) {
        if (rt.getCREPORTNAME() != null && !rt.getCREPORTNAME().isEmpty()) {
            rdf.destroyParameterList();
            rdf.addParameter(OracleReport.Parameters.DESTYPE, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getDesType());
            rdf.addParameter(OracleReport.Parameters.DESNAME, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getDesName());
            // Without the progress form, the report is told to run in batch and background mode.
            if (!((ActionPrintOracleReportTrnAllParam) getActionObject()).isShowMessage()) {
                rdf.addParameter(OracleReport.Parameters.BATCH, OracleReport.BatchEnum.YES);
                rdf.addParameter(OracleReport.Parameters.BACKGROUND, OracleReport.BackgroundEnum.YES);
            }
            if (((ActionPrintOracleReportTrnAllParam) getActionObject()).getIdSmr() != null) {
                rdf.addParameter("IdSmr", ((ActionPrintOracleReportTrnAllParam) getActionObject()).getIdSmr());
            }
            String whereParam;
            // Types 9, 10, 12 and 13 take their filter as "Where_Clause". Every other type takes
            // it as "P_WHERE", along with P_SORT, P_TypeDoc and an orientation that is landscape
            // only for type 29.
            if (U.in(rt.getITRNTYPE(), 9L, 10L, 12L, 13L)) {
                whereParam = "Where_Clause";
                // For types 12 and 13, a CORIENTATION of "L" gives landscape; anything else,
                // including null, gives portrait. Types 9 and 10 send no orientation.
                if (U.in(rt.getITRNTYPE(), 12L, 13L)) {
                    rdf.addParameter(OracleReport.Parameters.ORIENTATION, "L".equals(rt.getCORIENTATION()) ? OracleReport.OrientationEnum.LANDSCAPE : OracleReport.OrientationEnum.PORTRAIT);
                }
            } else {
                whereParam = "P_WHERE";
                rdf.addParameter("P_SORT", ((ActionPrintOracleReportTrnAllParam) getActionObject()).getOrderBy());
                rdf.addParameter("P_TypeDoc", rt.getITRNTYPE());
                rdf.addParameter(OracleReport.Parameters.ORIENTATION, rt.getITRNTYPE().longValue() == 29L ? OracleReport.OrientationEnum.LANDSCAPE : OracleReport.OrientationEnum.PORTRAIT);
            }
            // Without a marker, or for types 9, 10, 12 and 13, the completed SQL is sent.
            // Otherwise the raw SQL has every "?" turned into the bind ":P_TrnANum", and the
            // marker id is passed under that name. For example, WHERE_ID2_MARKED ends up as
            // "...WHERE IDMarker=:P_TrnANum AND ".
            if (((ActionPrintOracleReportTrnAllParam) getActionObject()).getMarkerId() == null) {
                rdf.addParameter(whereParam, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getWhere().getCompletedSQL() + "AND ");
            } else if (U.in(rt.getITRNTYPE(), 9L, 10L, 12L, 13L)) {
                rdf.addParameter(whereParam, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getWhere().getCompletedSQL() + "AND ");
            } else {
                rdf.addParameter(whereParam, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getWhere().getSQL().replace("?", ":P_TrnANum") + "AND ");
                rdf.addParameter("P_TrnANum", ((ActionPrintOracleReportTrnAllParam) getActionObject()).getMarkerId());
            }
            rdf.setModule(rt.getCREPORTNAME());

            rdf.run(tc, clbPost);
            return 1L;
        } else {
            throw new RuntimeException(KostRepUtil.BundleStringEnum.REPORT_IS_NOT_DEFINED.getString(rt.getITRNTYPE()));
        }
    }

    /**
     * Prints one transaction by its number pair. A null report name returns 0 and prints nothing.
     * The report always goes to the printer in batch mode, and the chosen printer name is used
     * only when the requested type is PRINTER; otherwise the name is empty.
     */
    private int printSingleTrnDoc(PTrnDifferentType p) {
        if (p.getCREPORTNAME() == null) {
            return 0;
        } else {
            rdf.destroyParameterList();
            if (((ActionPrintOracleReportTrnAllParam) getActionObject()).getIdSmr() != null) {
                rdf.addParameter("IdSmr", ((ActionPrintOracleReportTrnAllParam) getActionObject()).getIdSmr());
            }
            rdf.addParameter("P_Count", 1);
            rdf.addParameter("P_TrnNum", p.getITRNNUM());
            rdf.addParameter("P_TrnANum", p.getITRNANUM());
            rdf.addParameter(OracleReport.Parameters.BATCH, OracleReport.BatchEnum.YES);
            rdf.addParameter(OracleReport.Parameters.BACKGROUND, OracleReport.BackgroundEnum.YES);
            rdf.addParameter(OracleReport.Parameters.DESTYPE, OracleReport.DesTypeEnum.PRINTER);
            if (((ActionPrintOracleReportTrnAllParam) getActionObject()).getDesType() == OracleReport.DesTypeEnum.PRINTER) {
                rdf.addParameter(OracleReport.Parameters.DESNAME, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getDesName());
            } else {
                rdf.addParameter(OracleReport.Parameters.DESNAME, "");
            }
            rdf.setModule(p.getCREPORTNAME());
            rdf.run(tc, clbPost);
            return 1;
        }
    }

    private int printSingleVdcDoc(PVdcDifferentType p) {
        if (p.getCREPORTNAME() == null) {
            return 0;
        } else {
            rdf.destroyParameterList();
            if (((ActionPrintOracleReportTrnAllParam) getActionObject()).getIdSmr() != null) {
                rdf.addParameter("IdSmr", ((ActionPrintOracleReportTrnAllParam) getActionObject()).getIdSmr());
            }
            if (U.in(p.getITRNTYPE(), 12L, 13L)) {
                rdf.addParameter(OracleReport.Parameters.ORIENTATION, "L".equals(p.getCORIENTATION()) ? OracleReport.OrientationEnum.LANDSCAPE : OracleReport.OrientationEnum.PORTRAIT);
            }
            rdf.addParameter("Where_Clause", String.format(" /**/ Vdc_Mf.iVdcNum = %d AND Vdc_Mf.iVdcANum = %d AND ", p.getITRNNUMANC(), p.getITRNANUMANC()));
            rdf.addParameter(OracleReport.Parameters.BATCH, OracleReport.BatchEnum.YES);
            rdf.addParameter(OracleReport.Parameters.BACKGROUND, OracleReport.BackgroundEnum.YES);
            rdf.addParameter(OracleReport.Parameters.DESTYPE, OracleReport.DesTypeEnum.PRINTER);
            if (((ActionPrintOracleReportTrnAllParam) getActionObject()).getDesType() == OracleReport.DesTypeEnum.PRINTER) {
                rdf.addParameter(OracleReport.Parameters.DESNAME, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getDesName());
            } else {
                rdf.addParameter(OracleReport.Parameters.DESNAME, "");
            }
            rdf.setModule(p.getCREPORTNAME());
            rdf.run(tc, clbPost);
            return 1;
        }
    }

    /**
     * An inner class, so the task reads the outer action's tc, rdf and parameter object.
     */
    class PrintTask extends Task<Long> {

        @Override
        protected Long call() {
            updateTitle(KostRepUtil.BundleStringEnum.TITLE_PRINT.getString());
            return doPrint();
        }

        private Long doPrint() {

            try {
                // Commits pending work on tc before any query or report runs; an SQLException
                // aborts the task.
                tc.getConnection().commit();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }

            PTrnReportType rt;
            boolean moreTypes;
            try (SQLDataSet<PTrnReportType> ds = new SQLDataSet<>(tc, PTrnReportType.class)) {
                // A page size of 2 is enough to tell one row from several, and the
                // try-with-resources block closes the data set before printing starts.
                ds.pageSize(2)
                        .filter(((ActionPrintOracleReportTrnAllParam) getActionObject()).getWhere(), true, true).execute();
                rt = ds.getFirstRow();
                moreTypes = ds.getLoadedRowCount() > 1;
            } catch (DataSetException ex) {
                throw new RuntimeException(ex);
            }
            // Checked in order: an empty result throws NO_DOCS, a second row selects per-document
            // printing, and a single row prints the selection as one report.
            if (rt == null) {
                throw new RuntimeException(KostRepUtil.BundleStringEnum.NO_DOCS.getString());
            } else if (moreTypes) {
                return printDifferentType();
            } else {
                return printSingleType(rt);
            }
        }

        /**
         * Walks two queries over the same filter: first rows of types other than 10, 12 and 13 in
         * OrderBy order, then types 10, 12 and 13 with no ordering. Cancellation is checked before
         * each row and returns the count printed so far. The count rises for every row visited.
         */
        private long printDifferentType() {

            int cnt = 0;
            int total = -1;
            // The total is known only with a marker, taken from KostRepUtil.getMrkCount; otherwise
            // it stays -1.
            if (((ActionPrintOracleReportTrnAllParam) getActionObject()).getMarkerId() != null) {
                total = KostRepUtil.getMrkCount(tc, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getMarkerId(), 2);
            }
            updateMessage(KostRepUtil.BundleStringEnum.SEND_TO_PRINTER.getString(""));
            // The type filter is appended to the raw getSQL text, and the Where expression is
            // passed to createIterable as well.
            String where = String.format("%s AND iTrnType NOT IN (10, 12, 13)", ((ActionPrintOracleReportTrnAllParam) getActionObject()).getWhere().getSQL());

            Iterable<PTrnDifferentType> trn = RSUtils.createIterable(tc.getConnection(),
                    PTrnDifferentType.class, where, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getOrderBy(), ((ActionPrintOracleReportTrnAllParam) getActionObject()).getWhere());
            for (PTrnDifferentType p : trn) {
                if (isCancelled()) {
                    return cnt;
                }
                printSingleTrnDoc(p);
                cnt++;
                if (total != -1) {
                    updateProgress(cnt, total);
                } else {
                    // A workDone of -1 makes JavaFX show the progress as indeterminate while the
                    // count keeps growing.
                    updateProgress(-1, cnt);
                }
            }
            where = String.format("%s AND iTrnType IN (10, 12, 13)", ((ActionPrintOracleReportTrnAllParam) getActionObject()).getWhere().getSQL());
            Iterable<PVdcDifferentType> vdc = RSUtils.createIterable(tc.getConnection(), PVdcDifferentType.class, where, null, ((ActionPrintOracleReportTrnAllParam) getActionObject()).getWhere());
            for (PVdcDifferentType p : vdc) {
                if (isCancelled()) {
                    return cnt;
                }
                printSingleVdcDoc(p);
                cnt++;
                if (total != -1) {
                    updateProgress(cnt, total);
                } else {
                    updateProgress(-1, cnt);
                }
            }

            // Sets work done equal to the total, so the progress ends full.
            updateProgress(cnt, cnt);
            return cnt;
        }

    }


}
