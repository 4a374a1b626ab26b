/*
 * Opens a browser form whose table shows the loaded ED807 headers through a dataset, latest
 * business day first.
 */
package ru.dorrara.fxufebs.ed807;

import javafx.fxml.FXML;

import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;

/** The BIC directories ED807 loaded, newest first: what the participant lists stand on. */
public class ViewFogEd807InfoController extends JInvFXBrowserController {

    @FXML private JInvTable<PFogEd807Info> FOG_ED807;

    /**
     * Sets the title from the form's bundle, then builds, binds and runs the query once.
     */
    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        XXIDataSet<PFogEd807Info> ds = new XXIDataSet<>(getTaskContext(), PFogEd807Info.class);
        // Ties on the business day fall back to the ED's date and then its number, both
        // descending.
        ds.setOrderBy("DBUSINESSDAY DESC, DEDDATE DESC, IEDNO DESC");
        DSFXAdapter.bind(ds, FOG_ED807);
        FOG_ED807.executeQuery();
    }
}
