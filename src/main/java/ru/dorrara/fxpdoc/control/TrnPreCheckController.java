/*
 * Shows PTrnPreCheck rows linked to the master data set, with no extra predicate on the child
 * query. Options are loaded lazily on the first setAutoRequery call rather than in init. When
 * access audit is "Y", the IDGROUP cells show a notification with the row's CREASON.
 */
package ru.dorrara.fxpdoc.control;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.control.TableCellNotifyController;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.DataLinkUtil;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;
import ru.dorrara.utils.S;

public class TrnPreCheckController implements IDetailTableController<PTrnPreCheck>, Initializable {

    @FXML
    private JInvTable<PTrnPreCheck>      TRN_PRE_CHECK;
    @FXML
    private JInvTableColumn<PTrnPreCheck, Long> IDGROUP;

    /**
     * Null until the options load succeeds; it also serves as the one-time guard in
     * checkInitComplete.
     */
    private PTrnPreCheckOptions             opt;

    private DSFXAdapter<?>      dsfxTrn;
    private IDataSetLink<?>     linkTrn;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ControllerUtil.localize(getClass(), TRN_PRE_CHECK);
    }

    @Override
    public void setAutoRequery(boolean bl) {
        try {
            // A failure goes to the form's exception handler, and auto-requery is still applied.
            // opt stays null, so the next call tries the load again.
            checkInitComplete();
        } catch (Exception ex) {
            TRN_PRE_CHECK.getController().handleException(ex);
        }
        linkTrn.setAutoRequery(bl);
        if (bl) TRN_PRE_CHECK.executeQuery();
    }

    private void checkInitComplete() throws Exception{
        if (opt == null) {
            // Loads with the master's task context, so init must have set dsfxTrn first.
            this.opt = PreferencesWorker.load(dsfxTrn.getTaskContext(), PTrnPreCheckOptions.class);
            if ("Y".equals(opt.getAccessAudit())) {
                IDGROUP.setCellRenderer(this::idGroupCellRenderer);
            }
        }
    }

    /**
     * Called on each cell render. Table cells are reused across rows, so the notification is
     * removed whenever the current row has no reason rather than left in place.
     */
    private void idGroupCellRenderer(JInvTableCell<PTrnPreCheck, Long> cell, Long val) {
        PTrnPreCheck p = (PTrnPreCheck) cell.getTableRow().getItem();
        if (p != null && S.isNotNullOrEmpty(p.getCREASON())) {
            TableCellNotifyController.install(cell, PTrnPreCheck::getCREASON, RESOURCE.getString("CREASON"));
        }
        else
            TableCellNotifyController.remove(cell);
    }

    @Override
    public Class<PTrnPreCheck> getRowClass() {
        return PTrnPreCheck.class;
    }

    @Override
    public JInvTable<PTrnPreCheck> getTableView() {
        return TRN_PRE_CHECK;
    }

    @Override
    public IDataSetLink<?> getDataSetLink() {
        return linkTrn;
    }

    @Override
    public void init(DSFXAdapter<?> dsfx, JInvToolBar toolBar, boolean autoRequery) throws Exception {

        this.dsfxTrn = dsfx;

        SQLDataSet<PTrnPreCheck> ds = new SQLDataSet<>(dsfxTrn.getTaskContext(), PTrnPreCheck.class);

        DSFXAdapter.bind(ds, TRN_PRE_CHECK);

        linkTrn = DataLinkUtil.linkDataSet(dsfxTrn.getDataSet(), ds, autoRequery);
    }

    /**
     * Static, so it is ready before any renderer runs even though it is declared last.
     */
    private static final ResourceBundle RESOURCE = AbstractBaseController.getResourceBundle(TrnPreCheckController.class);
}
