package ru.dorrara.bicomp.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;

/**
 * Runs a report of the report server ({@link OracleReport}): module and parameters set by the
 * caller or, on each run with a new report object, by the pre-callback. The post-callback gets
 * null when the report was handed over, else the error; the user is told where the report went.
 */
public class ActionPrintOracleReport extends ActionBiComp<OracleReport, Throwable> {

    public ActionPrintOracleReport() {
        // Renewed on each run, so the module and parameters always come fresh from the
        // pre-callback.
        super(ActionFactory.ActionTypeEnum.PRINT, new OracleReport());
        setDefaultHandler(this::print);
    }

    public ActionPrintOracleReport(Consumer<OracleReport> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    private void print(Event event) {
        // A post-callback gets the error as a value; without one, the error is rethrown as a
        // runtime error.
        actObj.run(tc, err -> {
            if (err == null && vc != null)
                Alerts.info(vc, ActionBundle.getString("PRINT_DONE", actObj.getModule(), actObj.getOutput()));
            if (clbPost != null)
                clbPost.accept(err);
            else if (err != null)
                throw new IllegalStateException(err);
        });
    }
}
