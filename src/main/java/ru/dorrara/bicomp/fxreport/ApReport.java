package ru.dorrara.bicomp.fxreport;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.dorrara.stub.report.ReportHost;
import ru.dorrara.tc.TaskContext;

/**
 * A report of the alternative print: a report type from the catalogue of printed forms
 * ({@link #getReportTypeID}: the document's table and its kind), its parameters (as text, the
 * {@code :p1…} of the report's query: {@link #setParam}; or as values: {@link #setParam2}) and
 * the sort order of the rows. Printing hands them to the report engine (here its stand-in
 * {@link ReportHost}).
 */
public class ApReport {

    private long typeID;
    private String[] param;
    private Object[] param2;
    private String sort;

    /** The report type of a kind ({@code bo1}) of document of a table: table 100, kind 29 give 100029. */
    public static long getReportTypeID(long tableId, Long bo1) {
        // A null bo1 counts as kind 0, so table 100 gives 100000. Kinds of 1000 or more reach into
        // the table part: table 100 kind 1029 gives 101029, the same as table 101 kind 29.
        return tableId * 1000 + (bo1 == null ? 0 : bo1);
    }

    public long getTypeID() {
        return typeID;
    }

    public void setTypeID(long typeID) {
        this.typeID = typeID;
    }

    public void setTypeId(long typeId) {
        setTypeID(typeId);
    }

    /** The report type given in whatever number type. */
    public void setTypeId(Number typeId) {
        // longValue drops any fraction, so 12.7 gives 12; a null argument throws
        // NullPointerException.
        setTypeID(typeId.longValue());
    }

    public String[] getParam() {
        return param;
    }

    /** The parameters as text, p1 first. */
    public void setParam(String... param) {
        this.param = param;
    }

    public Object[] getParam2() {
        return param2;
    }

    /** The parameters as values, p1 first. */
    public void setParam2(Object... param2) {
        this.param2 = param2;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /** Prints the report for the user of the task context. */
    public ApReportResult print(TaskContext tc) throws IOException {
        // The keys go in this order: TYPE_ID, P1…, P2_1…, SORT, with text and value parameters
        // side by side. SORT is put even when null.
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("TYPE_ID", typeID);
        if (param != null)
            for (int i = 0; i < param.length; i++)
                p.put("P" + (i + 1), param[i]);
        if (param2 != null)
            for (int i = 0; i < param2.length; i++)
                p.put("P2_" + (i + 1), param2[i]);
        p.put("SORT", sort);
        // The report type goes both as the name and as TYPE_ID.
        return new ApReportResult(this, ReportHost.submit(ReportHost.Kind.AP_REPORT, Long.toString(typeID),
                ru.dorrara.bicomp.oradev.OracleReport.userOf(tc), p));
    }
}
