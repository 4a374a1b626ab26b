package ru.dorrara.fxec.pep_cat;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvToolBar;

/**
 * The lists of public officials and of the OFAC/EU sanctions for viewing ({@code PARAMETER_MODE}
 * "VIEW"): the entries whose name holds the text {@code PARAMETER_FILTER}, case ignored (all when
 * not given).
 */
public class PepViewController extends JInvFXBrowserController {

    @FXML private JInvToolBar toolBar;
    @FXML private JInvTable<PPep> EC_PEP;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        XXIDataSet<PPep> ds = new XXIDataSet<>(getTaskContext(), PPep.class);
        Object filter = getInitParameter("PARAMETER_FILTER");
        // A null or blank filter lists every entry.
        if (filter != null && !filter.toString().isBlank()) {
            ds.setFilter("UPPER(CNAME) LIKE ?", true, true);
            // The text is trimmed, upper-cased and wrapped in % to match anywhere in the
            // upper-cased name: " ab " becomes "%AB%". Any % or _ it contains act as LIKE
            // wildcards.
            ds.setParameter(0, "%" + filter.toString().trim().toUpperCase() + "%");
        }
        // Sorted by name whether filtered or not.
        ds.setOrderBy("CNAME");
        DSFXAdapter.bind(ds, EC_PEP).setEnableFilter(true);
        toolBar.setStandartActions(ActionTypeEnum.REFRESH);
        EC_PEP.setToolBar(toolBar);
        EC_PEP.setAction(ActionTypeEnum.REFRESH, e -> EC_PEP.executeQuery());
        EC_PEP.executeQuery();
    }
}
