package ru.dorrara.fxpdoc.kostrep;

import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.mark.IID2Markable;

/**
 * Консумер для models.Trn
 * <p>
 * Предполагается, что:
 * 1. dsfx!=null
 * 2. dsfx.curRow != null
 * 3. id.num = dsfx.curRow.Trn.TrnNum
 * 4. id.aNum = dsfx.curRow.Trn.TrnANum
 * <p>
 */
public class ActionPrintCurrentTrnDocConsumer extends ActionPrintTrnDocConsumer {

    private final DSFXAdapter<? extends IID2Markable> dsfx;

    public ActionPrintCurrentTrnDocConsumer(DSFXAdapter<? extends IID2Markable> dsfx) {
        // The TrnId is created empty; its number and additional number are filled in preAction
        // from the current row at print time, not when the consumer is built.
        super(dsfx.getTaskContext(), new TrnId());
        this.dsfx = dsfx;
    }

    @Override
    public void preAction(ApReport rep) {

        IID2Markable cr = dsfx.getCurRow();

        // With no current row the print action is stopped rather than run with an empty id.
        if (cr == null) {
            throw new StopExecuteActionBiCompException();
        }

        //Номер/добавочный номер транзакции берем из текущей строки
        id.setNum(cr.getMarkLongID1());
        id.setANum(cr.getMarkLongID2());

        // Called last, so that the parent already sees the id set from the row.
        super.preAction(rep);
    }
}
