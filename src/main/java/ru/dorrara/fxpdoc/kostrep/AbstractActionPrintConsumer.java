package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.IActionPrintConsumer;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.fxreport.ApReportResult;
import ru.dorrara.dataset.XXIDataSet;

/**
 * Абстракция для IActionPrintConsumer
 *
 */
public abstract class AbstractActionPrintConsumer implements IActionPrintConsumer {

    protected final IDistinctMarkedPrintType row;
    protected final XXIDataSet<? extends IDistinctMarkedPrintType> ds;

    /**
     * Конструктор
     *
     * @param ds  - набор строк с маркером, распечатка по маркеру, либо null
     * @param row - ровно одна строка, распечатка по ней (используется, если ds == null)
     */
    public AbstractActionPrintConsumer(XXIDataSet<? extends IDistinctMarkedPrintType> ds, IDistinctMarkedPrintType row) {

        // Exactly one of ds and row is expected to be non-null; preAction chooses the branch by ds
        // alone, so passing both prints by marker and ignores row.
        this.ds = ds;
        this.row = row;
    }


    @Override
    public void postAction(ApReportResult res) {
    }

    public void finallyAction() {
    }

    @Override
    public void preAction(ApReport rep) {
        // With ds == null the row branch runs even if row is also null, so subclasses must cope
        // with that or callers must not pass two nulls.
        if (ds != null) {
            preActionDataSet(rep);
        } else {
            preActionRow(rep);
        }
    }

    public abstract void preActionDataSet(ApReport rep);

    public abstract void preActionRow(ApReport rep);

}
