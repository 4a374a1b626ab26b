/*
 * Step in a relay chain that runs PDocUtl.checkCurVo on the debit and credit accounts of interbank
 * or outgoing-debit documents. Other document types go straight to the next step. When the check
 * fails, runNext is not called and the chain stops here.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.util.Objects;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class CheckCurVo extends RelayRunner<EditPlatController> {

    private static final String PURPOSE_FIELD = "CTRNPURP";

    @Override
    public void run() {
        PPlatEntity eo = getController().getEntityObject();
        Long type = eo.getTYPE();

        if (PDocUtl.isInterBank(type) || TopProperty.isOutGoingDeb(type)) {
            PInternCorrespondent cli = eo.getClient();
            PExternCorrespondent corr = eo.getCorrespondent();
            // A missing client or correspondent passes a null account to the check.
            String deb = (cli != null) ? cli.getAcc() : null;
            String cre = (corr != null) ? corr.getAcc() : null;

            if (PDocUtl.checkCurVo(getController(), deb, cre, PURPOSE_FIELD)) {
                // Commits the form entity only when its CTRNPURP property differs from the entity
                // object's value, so a matching purpose skips the commit.
                if (!Objects.equals(eo.getCTRNPURP(), getController().getFXEntity().getProperty(PURPOSE_FIELD)))
                    getController().getFXEntity().commit();
                
                runNext();
            }

        } else {
            runNext();
        }
    }
}
