package ru.dorrara.bicomp.oradev;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import ru.dorrara.stub.report.ReportHost;
import ru.dorrara.tc.TaskContext;

/**
 * A report of the report server: a module (the report's name) and its parameter list, run for
 * the user of a task context. Running hands both to the report server (here its stand-in
 * {@link ReportHost}).
 */
public class OracleReport {

    private String module;
    /**
     * Insertion order is kept, and replacing a value keeps the name's first place.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private Path output;

    public OracleReport() {
    }

    public OracleReport(String module) {
        this.module = module;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /** Sets a parameter; a second value of the same name replaces the first. */
    public OracleReport addParameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    /** Empties the parameter list for the next run. */
    public void destroyParameterList() {
        parameters.clear();
    }

    public Map<String, Object> getParameters() {
        // This is the map itself, not a copy, so changes to it go to the next run.
        return parameters;
    }

    /** What the last run handed over (the stand-in's file), null before a run. */
    public Path getOutput() {
        return output;
    }

    /**
     * Runs the report. The callback gets null when the report was handed over, else the error;
     * without a callback an error is thrown.
     */
    public void run(TaskContext tc, Consumer<Throwable> callback) {
        try {
            // output changes only when the hand-over succeeds; after a failure, the last run's
            // output stays.
            output = ReportHost.submit(ReportHost.Kind.ORACLE_REPORT, module, userOf(tc), parameters);
        } catch (IOException ex) {
            if (callback == null)
                throw new IllegalStateException("The report " + module + " was not run", ex);
            callback.accept(ex);
            return;
        }
        if (callback != null)
            callback.accept(null);
    }

    /** Runs a report of the given module with the parameters at once. */
    public static Path RunProduct(TaskContext tc, String module, Map<String, Object> params) {
        OracleReport rep = new OracleReport(module);
        // The parameters are copied into a new report, and null gives none. Errors come out as
        // IllegalStateException, since there is no callback.
        if (params != null)
            rep.parameters.putAll(params);
        rep.run(tc, null);
        return rep.getOutput();
    }

    /** The database user the report runs for, null without a task context. */
    public static String userOf(TaskContext tc) {
        if (tc == null)
            return null;
        try {
            // The user is the connection's database user name; a SQLException comes out unchecked.
            return tc.getConnection().getMetaData().getUserName();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
