package ru.dorrara.bicomp.action;

import java.io.IOException;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.ApReportResult;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;

/**
 * Prints an alternative-print report ({@link ApReport}). The report is filled by the caller
 * directly, by the pre-callback and by the consumer ({@link #setActionConsumer}); after the print
 * the consumer and the post-callback get the result, the user is told where the report went, and
 * at the end, whatever happened, the consumer's {@code finallyAction} and the finally callback
 * run. The report object is kept between runs.
 */
public class ActionPrint extends ActionBiComp<ApReport, ApReportResult> implements IActionBiCompFinalizable {

    private IActionPrintConsumer consumer;
    private IFinallyCallback finallyCallback;

    public ActionPrint() {
        // Built with false, so the report keeps its type and parameters between runs and
        // setReportTypeId need not be repeated.
        super(ActionFactory.ActionTypeEnum.PRINT, new ApReport(), false);
        // Set after the constructor, because setActionType there gave the type's own title.
        setTitle(ActionBundle.getString("PRINT_DOC"));
        setDefaultHandler(this::print);
    }

    public ActionPrint(Consumer<ApReport> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    public ApReport getReportObject() {
        return actObj;
    }

    public void setActionConsumer(IActionPrintConsumer consumer) {
        this.consumer = consumer;
    }

    public IActionPrintConsumer getActionConsumer() {
        return consumer;
    }

    @Override
    public void setActionFinallyCallback(IFinallyCallback fcb) {
        this.finallyCallback = fcb;
    }

    /** The run, then the consumer's and the caller's finishing steps whatever happened. */
    @Override
    protected void run(Event event) {
        try {
            super.run(event);
        } finally {
            // Errors of the finishing steps are reported here so that they do not replace the
            // run's own outcome; the callback is skipped if finallyAction throws.
            try {
                if (consumer != null)
                    consumer.finallyAction();
                if (finallyCallback != null)
                    finallyCallback.call();
            } catch (Exception ex) {
                JInvErrorService.handleException(vc, ex);
            }
        }
    }

    private void print(Event event) {
        if (consumer != null)
            consumer.preAction(actObj);
        ApReportResult res;
        try {
            res = actObj.print(tc);
        } catch (IOException ex) {
            // An I/O failure becomes a runtime error, which execute reports like any other error.
            throw new IllegalStateException(ex);
        }
        if (consumer != null)
            consumer.postAction(res);
        if (clbPost != null)
            clbPost.accept(res);
        // The user is told only inside a form; the message gives the report type and where the
        // output went.
        if (vc != null)
            Alerts.info(vc, ActionBundle.getString("PRINT_DONE", Long.toString(actObj.getTypeID()), res.getOutput()));
    }
}
