/*
 * init builds the whole card. It reads the account, currency and branch that PAckMain.showAccAck
 * puts as init parameters, and filters a PAck dataset on them. It binds the dataset both to the
 * XACC table and to the text fields, then runs the query. When no branch is given, several rows
 * may match, and ordering by IDSMR decides which comes first.
 */
package ru.dorrara.fxacc.acc_ack;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;

/**
 * The technical card of an account: the account's row (the first when the branch is not given)
 * shown in read-only fields.
 */
public class ViewAckController extends JInvFXBrowserController {

    @FXML private JInvTable<PAck> XACC;
    @FXML private JInvTextField CACCACC;
    @FXML private JInvTextField CACCCUR;
    @FXML private JInvTextField IDSMR;
    @FXML private JInvTextField CACCNAME;
    @FXML private JInvTextField IACCBS2;
    @FXML private JInvTextField CACCAP;
    @FXML private JInvTextField CACCPRIZN;
    @FXML private JInvTextField DACCOPEN;
    @FXML private JInvTextField DACCCLOSE;
    @FXML private JInvTextField IACCCUS;
    @FXML private JInvTextField CCUSNAME;
    @FXML private JInvTextField CCUSNUMNAL;

    @Override
    protected void init() throws Exception {
        // The casts expect the parameters as strings, as showAccAck puts them; a value of another
        // type throws ClassCastException here.
        String acc = (String) getInitParameter(PAckMain.ACC);
        String cur = (String) getInitParameter(PAckMain.CUR);
        String idsmr = (String) getInitParameter(PAckMain.IDSMR);
        setTitle(String.format(getBundleString("VIEW.TITLE"), acc, cur));

        XXIDataSet<PAck> ds = new XXIDataSet<>(getTaskContext(), PAck.class);
        // The branch condition and its third parameter are added only together, so the
        // placeholders and the setParameter indexes 0 to 2 stay in step.
        ds.setFilter(idsmr == null ? "CACCACC = ? AND CACCCUR = ?" : "CACCACC = ? AND CACCCUR = ? AND IDSMR = ?", true, true);
        ds.setParameter(0, acc);
        ds.setParameter(1, cur);
        if (idsmr != null)
            ds.setParameter(2, idsmr);
        ds.setOrderBy("IDSMR");

        JInvTextField[] fields = {CACCACC, CACCCUR, IDSMR, CACCNAME, IACCBS2, CACCAP, CACCPRIZN, DACCOPEN, DACCCLOSE, IACCCUS, CCUSNAME, CCUSNUMNAL};
        DSFXAdapter<PAck> dsfx = DSFXAdapter.bind(ds, XACC);
        dsfx.bindControl((Object[]) fields);
        // All twelve bound fields are made read-only before the query runs.
        for (JInvTextField f : fields)
            f.setEditable(false);
        ds.executeQuery();
        // init does not throw when no row matches; the missing account is passed to
        // handleException with its account and currency in the message.
        if (ds.getCurrentRow() == null)
            handleException(new IllegalArgumentException(String.format(getBundleString("NOT_FOUND"), acc, cur)));
    }
}
