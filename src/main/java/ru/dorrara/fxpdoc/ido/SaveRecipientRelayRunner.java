/*
 * A relay-chain step that offers to save the supplied external correspondent. It asks a yes/no
 * question showing the correspondent's details, and on yes it runs FO_ATTRIBUTE.SaveFok with them.
 * Every path of run hands over to runNext; on the save path, that happens in the call's completion
 * callback.
 */
package ru.dorrara.fxpdoc.ido;

import java.util.function.Supplier;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;

public class SaveRecipientRelayRunner<T extends JInvFXFormController<?>> extends RelayRunner<T> {

    private final Supplier<PExternCorrespondent> corr;

    public SaveRecipientRelayRunner(Supplier<PExternCorrespondent> corr) {
        this.corr = corr;
    }

    /**
     * Turns null into an empty string for the optional fields in the prompt text. Own and MFO are
     * passed to the prompt unchanged.
     */
    private String nvl(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    private String getContentText(PExternCorrespondent ec) {
        return getBundleString("PROPERTIES", ec.getOwn(), ec.getMfo(), nvl(ec.getBankName()), nvl(ec.getCorAcc())
                , nvl(ec.getAcc()), nvl(ec.getInn()), nvl(ec.getKpp()));
    }

    @Override
    public void run() {
        if (corr == null) {
            runNext();
        } else {
            // The supplier is read when this step runs, not at construction, so it yields the
            // correspondent as it is at that moment.
            PExternCorrespondent ec = corr.get();
            if (ec == null || !Alerts.yesNo(getController(), null, getBundleString("RECIPIENT"), getContentText(ec))) {
                runNext();
            } else {
                ParamMap pm = new ParamMap();
                pm.putPojo(ec);
                pm.execParallel(getController(), getPlsqlUrl(), "FO_ATTRIBUTE.SaveFok", map1 -> runNext());
            }
        }
    }

}
