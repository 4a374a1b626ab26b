/*
 * Decides whether the document number on a conversion entity should be replaced by an automatic
 * number, as one step of a RelayRunner chain. run compares the entity's DOC_NUM with the
 * controller's docno field. If they differ, overwriteDocNo picks one of two numbering paths and
 * writes any usable number back to both docno and the DOC_NUM control.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.util.Objects;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class CheckOverwriteUserDocNum extends RelayRunner<EditConvController> {

    @Override
    public void run() {
        PConvEntity eo = getController().getEntityObject();

        // Objects.equals treats two nulls as equal, so an entity with no number and an empty docno
        // skips renumbering.
        if (Objects.equals(eo.getDOC_NUM(), getController().docno)) {
            runNext();
        } else {
            // When overwriteDocNo throws, the error goes to handleException and runNext is not
            // reached, so the chain stops at this step.
            try {
                overwriteDocNo(eo);
            } catch (Exception ex) {
                getController().handleException(ex);
            }
        }
    }

    private void overwriteDocNo(PConvEntity eo) throws Exception {
        // A null TOP counts as not cash and takes the general auto-numbering path with a null TOP.
        boolean cash = eo.getTOP() != null && (eo.getTOP().longValue() == 32L || eo.getTOP().longValue() == 33L);
        boolean auto;

        if (cash) {
            auto = PDocUtl.isCassaAutoNumDoc(getController().getTaskContext());
        } else {
            auto = PDocUtl.isAutoNumDoc(getController().getTaskContext(), eo.getTOP(), eo.getSOP());
        }

        if (auto) {

            // The general path numbers by TOP, SOP and registration date. The cash path numbers
            // per account: TOP 32 passes 12 with the debit account and currency, and TOP 33 passes
            // 13 with the credit account and currency.
            if (!cash) {
                getController().docno = PDocUtl.getNextAutoNum(getController().getTaskContext(), eo.getTOP(), eo.getSOP(), eo.getDATE_REG());
            } else {
                //поиск последней автонумерации для каждого d/k
                if (eo.getTOP().longValue() == 32L) {
                    getController().docno = PDocUtl.getCashNextAutoNum(getController().getTaskContext(), 12, eo.getDATE_REG(), eo.getACC_DEB(), eo.getCUR_DEB());
                } else if (eo.getTOP().longValue() == 33L) {
                    getController().docno = PDocUtl.getCashNextAutoNum(getController().getTaskContext(), 13, eo.getDATE_REG(), eo.getACC_CRED(), eo.getCUR_CRED());
                }
            }

            // docno has already been overwritten here, so a result of 0 leaves docno at 0 while
            // the DOC_NUM control keeps its old value.
            if (getController().docno != null && getController().docno.longValue() != 0L) {
                Controls.setValue(getController().DOC_NUM, getController().docno);
                getController().getFXEntity().commit();
            }
        }

        // runNext is reached both when auto-numbering is off and when it produced no usable
        // number.
        runNext();
    }

}
