package ru.dorrara.bicomp.oradev;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import ru.dorrara.stub.report.ReportHost;
import ru.dorrara.tc.TaskContext;

/**
 * A form of the forms runtime, started by name with its parameters for the user of a task
 * context (here handed to the runtime's stand-in {@link ReportHost}).
 */
public final class OracleForm {

    /**
     * The class is used only through its static method.
     */
    private OracleForm() {
    }

    /** Starts the form; gives back what was handed over (the stand-in's file). */
    public static Path RunProduct(TaskContext tc, String form, Map<String, Object> params) {
        try {
            // A failed hand-over comes out unchecked and names the form. Without a task context
            // the user is null.
            return ReportHost.submit(ReportHost.Kind.FORM, form, OracleReport.userOf(tc), params);
        } catch (IOException ex) {
            throw new IllegalStateException("The form " + form + " was not started", ex);
        }
    }
}
