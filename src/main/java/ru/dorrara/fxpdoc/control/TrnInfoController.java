/*
 * Shows PTrnInfo rows linked to the master data set, filtered to one action id and to rows with a
 * non-null cTrnInfo. init must run before setAutoRequery or getDataSetLink, which use the link it
 * creates.
 */
package ru.dorrara.fxpdoc.control;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.DataLinkUtil;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

public class TrnInfoController implements IDetailTableController<PTrnInfo>, Initializable {

    @FXML
    private JInvTable<PTrnInfo> TRN_INFO;

    private DSFXAdapter<?>      dsfxTrn;
    private IDataSetLink<?>     linkTrn;

    /**
     * Default action id that init binds to the query; setWhereAction can replace it.
     */
    private static final int PRECHECK_ID_ACTION = 638;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ControllerUtil.localize(getClass(), TRN_INFO);
    }

    @Override
    public void setAutoRequery(boolean bl) {
        linkTrn.setAutoRequery(bl);
        // Turning auto-requery on also runs the query at once; turning it off leaves the loaded
        // rows as they are.
        if (bl) TRN_INFO.executeQuery();
    }

    @Override
    public Class<PTrnInfo> getRowClass() {
        return PTrnInfo.class;
    }

    @Override
    public JInvTable<PTrnInfo> getTableView() {
        return TRN_INFO;
    }

    @Override
    public IDataSetLink<?> getDataSetLink() {
        return linkTrn;
    }

    @Override
    public void init(DSFXAdapter<?> dsfx, JInvToolBar toolBar, boolean autoRequery) throws Exception {

        this.dsfxTrn = dsfx;

        SQLDataSet<PTrnInfo> ds = new SQLDataSet<>(dsfxTrn.getTaskContext(), PTrnInfo.class);

        ds.setWherePredicat("IDAction = :id_action AND cTrnInfo IS NOT NULL");
        DSFXAdapter.bind(ds, TRN_INFO);
        // Called after bind, because setWhereAction reaches the data set through the table's
        // adapter.
        setWhereAction(PRECHECK_ID_ACTION);

        linkTrn = DataLinkUtil.linkDataSet(dsfxTrn.getDataSet(), ds, autoRequery);
    }

    public void setWhereAction(int id) {
        // Only changes the parameter: the new id takes effect on the next query and does not
        // re-run one now.
        TRN_INFO.getDataSetAdapter().getDataSet().setParameter("id_action", id);
    }
}
