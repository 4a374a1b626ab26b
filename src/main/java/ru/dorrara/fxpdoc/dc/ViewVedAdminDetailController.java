/*
 * Loads the detail rows of one statement, whose ID comes from the ID_VED init parameter. It runs
 * the server operation DC.Detail_AdminVed and binds the returned VedAdminDetail list to the table
 * as an in-memory data set.
 */
package ru.dorrara.fxpdoc.dc;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.ArrayDataSet;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.controls.JInvTable;

/** 
 * Форма просмотра документа аналитические аккаунты 
 *
 */
public class ViewVedAdminDetailController  extends JInvFXBrowserController{

    @FXML private JInvTable<PVedAdminDetail> DETAILADMINVED;

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("VIEW.TITLE"));
        
        ParamMap pm = new ParamMap();
        pm.add("ID", getInitParameter(Parameters.ID_VED));
        pm.exec(this, "DC.Detail_AdminVed");
        DSFXAdapter.bind((IDataSet) new ArrayDataSet(pm.getList("VedAdminDetail", PVedAdminDetail.class), false), this.DETAILADMINVED);
    }
    
    /**
     * Key callers put in the init ParamMap to pass the statement ID.
     */
    public enum Parameters{ID_VED}

 
}
