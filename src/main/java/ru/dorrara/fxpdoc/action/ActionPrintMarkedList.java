/*
 * A print action that prints a list of marked rows. It sets the list-print action type and a
 * consumer built from the dataset and table, then sets the report type and the tooltip title.
 */
package ru.dorrara.fxpdoc.action;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fxpdoc.kostrep.ActionPrintMarkedListConsumer;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;

public class ActionPrintMarkedList extends ActionPrint
{
    public ActionPrintMarkedList(long reportTypeId, XXIDataSet<? extends IMarkable> ds, String table)
    {
        super.setActionType(ActionFactory.ActionTypeEnum.ALT_PRINT_LIST);
        // The consumer gets the dataset and the table name.
        setActionConsumer(new ActionPrintMarkedListConsumer(ds, table));
        getReportObject().setTypeID(reportTypeId);
        super.setTitle(KostRepUtil.BundleStringEnum.TOOLTIP_PRINTLIST.getString());
    }

    public ActionPrintMarkedList(long reportTypeId, XXIDataSet<? extends IMarkable> ds)
    {
        // The two-argument constructor passes a null table to the consumer.
        this(reportTypeId, ds, null);
    }
}
