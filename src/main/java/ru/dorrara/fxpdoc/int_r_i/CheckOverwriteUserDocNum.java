/*
 * Replaces the document number the user typed with the next automatic number when the operation
 * allows auto-numbering. The check runs only when the entity's number differs from the
 * controller's docno. The permission test is static so it can be used without a controller, and
 * types 1 and 25 skip the server query.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.util.Objects;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.U;

/**
 * Замена введённого пользователем номера документа автономером
 */
public class CheckOverwriteUserDocNum extends RelayRunner<EditPlatController> {

    @Override
    public void run() {
        PPlatEntity eo = getController().getEntityObject();
        // An unchanged number needs no work and passes on at once.
        if (Objects.equals(eo.getITRNDOCNUM(), getController().docno)) {
            runNext();
        } else {
            try {
                overwriteDocNo(eo);
            } catch (Exception ex) {
                // On an error runNext is not called, so the chain stops after the exception is
                // handled.
                getController().handleException(ex);
            }
        }
    }

    public boolean allowAutoNumDoc(PPlatEntity eo) throws Exception {
        PInternCorrespondent our = PDocUtl.isInterBank(eo.getTYPE()) ? eo.getDebet() : eo.getOurCor();
        return allowAutoNumDoc(getController().getTaskContext(), eo.getTYPE(), eo.getITRNSOP(), our);
    }

    public static boolean allowAutoNumDoc(TaskContext tc, Number top, Number sop, PInternCorrespondent our) throws Exception {
        // Types 1 and 25 always allow auto-numbering; every other type asks the server, and only
        // ok == 1 means allowed.
        if (U.inIntValue(top, 1, 25)) return true;
        ParamMap pm = new ParamMap();
        // A null correspondent sends null account and currency instead of failing.
        pm.add("acc", our != null ? our.getAcc() : null);
        pm.add("cur", our != null ? our.getCur() : null);
        pm.add("top", top);
        pm.add("sop", sop);
        pm.exec(tc, ParamMap.getPlsqlUrl(CheckOverwriteUserDocNum.class),"AllowAutoNumDoc");
        return pm.getIntValue("ok") == 1;
    }

    private void overwriteDocNo(PPlatEntity eo) throws Exception {
        if (allowAutoNumDoc(eo)) {
            getController().docno = PDocUtl.getNextAutoNum(getController().getTaskContext(), eo.getTYPE(), eo.getITRNSOP(), eo.getDTRNCREATE());
            // docno takes the fetched value even when it is null or 0; only the field update is
            // skipped in that case.
            if (getController().docno != null && getController().docno.longValue() != 0L) {
                Controls.setValue(getController().ITRNDOCNUM, getController().docno);
                getController().getFXEntity().commit();
            }
        }
        // Runs whether or not auto-numbering was allowed, so a refused number keeps the user's own
        // value.
        runNext();
    }
}
