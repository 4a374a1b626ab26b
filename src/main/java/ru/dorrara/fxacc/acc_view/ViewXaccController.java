/*
 * init builds the filter once from two optional init parameters. p_where goes into the SQL text as
 * it stands, wrapped in parentheses, and customer becomes the bound condition IACCCUS = ?. The
 * VIEW action opens the card of the current row, read-only and modal; REFRESH re-runs the query
 * with the same filter.
 */
package ru.dorrara.fxacc.acc_view;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fxacc.acc_ack.PAck;
import ru.dorrara.fxacc.acc_ack.PAckMain;

/**
 * The list of accounts, restricted by the caller's condition and customer; the card of the
 * current account opens from it.
 */
public class ViewXaccController extends JInvFXBrowserController {

    @FXML private JInvToolBar toolBar;
    @FXML private JInvTable<PAck> XACC;

    private final XXIDataSet<PAck> dsXACC = new XXIDataSet<>();

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        dsXACC.setTaskContext(getTaskContext());
        dsXACC.setRowClass(PAck.class);

        List<String> where = new ArrayList<>();
        Object pWhere = getInitParameter(PXaccMain.P_WHERE);
        Object customer = getInitParameter(PXaccMain.CUSTOMER);
        // The parentheses keep an OR inside the caller's condition from mixing with the AND that
        // joins the customer condition.
        if (pWhere != null && !pWhere.toString().isBlank())
            where.add("(" + pWhere + ")");
        if (customer != null)
            where.add("IACCCUS = ?");
        // With neither parameter the filter is null and every XACC row is listed. The customer
        // condition is the only placeholder this code adds, so its index is 0.
        dsXACC.setFilter(where.isEmpty() ? null : String.join(" AND ", where), true, true);
        if (customer != null)
            dsXACC.setParameter(0, customer);
        dsXACC.setOrderBy("IACCBS2, CACCCUR, CACCACC");

        DSFXAdapter.bind(dsXACC, XACC).setEnableFilter(true);
        toolBar.setStandartActions(ActionTypeEnum.VIEW, ActionTypeEnum.REFRESH);
        XACC.setToolBar(toolBar);
        XACC.setAction(ActionTypeEnum.VIEW, e -> showCard());
        XACC.setAction(ActionTypeEnum.REFRESH, e -> XACC.executeQuery());
        XACC.executeQuery();
    }

    /**
     * Nothing opens when the table has no current row. The card gets the row's key, including its
     * branch, so it shows exactly that row.
     */
    private void showCard() {
        PAck p = dsXACC.getCurrentRow();
        if (p != null)
            PAckMain.showAccAck(getTaskContext(), getViewContext(), p.getCACCACC(), p.getCACCCUR(), p.getIDSMR(), "view", true);
    }
}
