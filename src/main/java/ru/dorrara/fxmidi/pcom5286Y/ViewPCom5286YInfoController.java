package ru.dorrara.fxmidi.pcom5286Y;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.tc.TaskContext;

/**
 * The 5286-U notes of an account that stand on a date: those dated on or before it (all when no
 * date is given), newest first.
 */
public class ViewPCom5286YInfoController extends JInvFXFormController<PPCom5286YInfo> {

    @FXML private JInvTable<PCom5286YRow> PCOM5286Y_INFO;

    /** Shows the notes of {@code param}'s account on its date, holding the owner until closed. */
    public static void doModal(TaskContext tc, ViewContext vc, PPCom5286YInfo param) {
        new FXFormLauncher<>(tc, vc, ViewPCom5286YInfoController.class)
                .dataObject(param)
                .modal(true)
                .show();
    }

    @Override
    protected void init() throws Exception {
        PPCom5286YInfo p = getDataObject();
        // The title takes the account, then the currency; an unset account id fails here.
        setTitle(String.format(getBundleString("VIEW.TITLE"), p.getAccountId().getAcc(), p.getAccountId().getCur()));
        XXIDataSet<PCom5286YRow> ds = new XXIDataSet<>(getTaskContext(), PCom5286YRow.class);
        // The third placeholder exists only when a date is given, so the third parameter below
        // must be bound under the same condition.
        ds.setFilter("CACCACC = ? AND CACCCUR = ?" + (p.getPosDate() == null ? "" : " AND DDATE <= ?"), true, true);
        ds.setParameter(0, p.getAccountId().getAcc());
        ds.setParameter(1, p.getAccountId().getCur());
        if (p.getPosDate() != null)
            ds.setParameter(2, java.sql.Date.valueOf(p.getPosDate()));
        ds.setOrderBy("DDATE DESC");
        DSFXAdapter.bind(ds, PCOM5286Y_INFO);
        PCOM5286Y_INFO.executeQuery();
    }
}
