package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.IActionPrintConsumer;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.ApReportResult;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.mark.IMarkable;
import ru.dorrara.dataset.mark.MarkModeEnum;

/**
 * Консумер.
 * Предполагается, что:
 * 1. Есть маркированные строки.
 * 2. Для параметров отчета в AP используется только sort и param2,
 * где param2 - номер маркера
 */
public class ActionPrintMarkedListConsumer implements IActionPrintConsumer {

    private final XXIDataSet<? extends IMarkable> ds;
    private final String table;

    /**
     * Конструктор без имени таблицы.
     *
     * @param ds - набор данных
     */
    public ActionPrintMarkedListConsumer(XXIDataSet<? extends IMarkable> ds) {
        this.ds = ds;
        this.table = null;
    }

    /**
     * Конструктор с заданием имени таблицы, используемой при заполнении маркера.
     *
     * @param ds    - набор данных
     * @param table - имя таблицы
     */
    public ActionPrintMarkedListConsumer(XXIDataSet<? extends IMarkable> ds, String table) {
        this.ds = ds;
        this.table = table;
    }

    @Override
    public void preAction(ApReport rep) {
        if (!ds.hasMarkedRows()) {
            // Checked first, so that the marker is not filled and the report is not started when
            // nothing is marked.
            throw new StopExecuteActionBiCompException(KostRepUtil.BundleStringEnum.NO_MARKED_DOCS.getString());
        }

        // The marker must be filled before its id and sort are handed to the report; table may be
        // null when no table name was given.
        KostRepUtil.ToMrk(ds, table);

        rep.setSort(ds.getCompletedOrderBy());
        rep.setParam2(new Object[]{ds.getMarkerID()});
    }

    @Override
    public void postAction(ApReportResult res) {
    }

    //Очистка маркера после печати (для режимов MRK_ID и MRK_ID2)
    public void finallyAction() {
        if (ds.getMarkMode() == MarkModeEnum.MRK_ID2 || ds.getMarkMode() == MarkModeEnum.MRK_ID) {
            KostRepUtil.callStoredProc("ClearMrk", ds.getTaskContext(), ds.getMarkerID());
        }
    }
}
