package ru.dorrara.bicomp.action;

import java.util.function.Consumer;

import ru.dorrara.bicomp.fxreport.ApReport;

/**
 * A button that prints an alternative-print report ({@link ActionPrint}) of a report type, for
 * a document or for a list.
 */
public class JInvButtonPrint extends JInvButtonBiCompAction<ApReport> {

    public JInvButtonPrint() {
        super(new ActionPrint());
    }

    /** The callback fills the report before each print. */
    public JInvButtonPrint(Consumer<ApReport> preCallback) {
        super(new ActionPrint(preCallback));
    }

    private ActionPrint getActionPrint() {
        return (ActionPrint) getActionBiComp();
    }

    /** The report type printed (a whole number, given in whatever number type). */
    public void setReportTypeId(Number typeId) {
        // longValue drops any fraction, so 12.7 prints report type 12.
        getActionPrint().getReportObject().setTypeID(typeId.longValue());
    }

    /** A list report prints the rows of a list, else a document; the tooltip says which. */
    public void setListReport(boolean listReport) {
        // The tooltip was copied from the action at construction, so it is set again together with
        // the new title.
        getActionPrint().setTitle(ActionBundle.getString(listReport ? "PRINT_LIST" : "PRINT_DOC"));
        setToolTipText(getActionPrint().getTitle());
    }
}
