package ru.dorrara.bicomp.action;

import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.ApReportResult;

/**
 * Takes part in an {@link ActionPrint}: fills the report before it is printed, gets the result,
 * and cleans up at the end whatever happened.
 */
public interface IActionPrintConsumer {

    /** Sets the report's type and parameters; may stop the print by throwing {@link StopExecuteActionBiCompException}. */
    void preAction(ApReport rep);

    /** The result of a print that took place. */
    void postAction(ApReportResult res);

    /** Run after the print, also when it failed or was stopped. */
    void finallyAction();
}
