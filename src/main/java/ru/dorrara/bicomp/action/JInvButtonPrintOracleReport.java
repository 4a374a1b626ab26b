package ru.dorrara.bicomp.action;

import java.util.function.Consumer;

import ru.dorrara.bicomp.fxreport.OracleReport;

/**
 * A button that runs a report of the report server ({@link ActionPrintOracleReport}); the
 * callback sets the module and the parameters before each run.
 */
public class JInvButtonPrintOracleReport extends JInvButtonBiCompAction<OracleReport> {

    public JInvButtonPrintOracleReport(Consumer<OracleReport> preCallback) {
        // The callback is needed because the report object is renewed on each run, so anything set
        // on it beforehand is lost.
        super(new ActionPrintOracleReport(preCallback));
    }
}
