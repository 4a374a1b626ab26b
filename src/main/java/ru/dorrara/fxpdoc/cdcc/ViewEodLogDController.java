/*
 * Shows the audit actions recorded for one log entry. init executes "InitEodLogD" to get a title
 * name plus an audited table name and row number, and filters AU_ACTION's data set on those two
 * values. It then binds five detail fields to the table and adds refresh, print and account
 * context-menu actions before running the first query. The nested ID_ANumLov lets ID_ANUM be
 * picked from an account list and writes the choice back as account/currency.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.function.BiConsumer;

import javafx.fxml.FXML;
import javafx.scene.control.Menu;

import ru.dorrara.bicomp.action.ActionPrint;
import ru.dorrara.bicomp.action.JInvButtonPrint;
import ru.dorrara.bicomp.fxreport.ApReport;
import ru.dorrara.bicomp.tablecolumn.JInvTableColumnAccountNum;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.TableViewContextMenuHelper;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.fxpdoc.action.AbstractAccountActionHelper;
import ru.dorrara.fxpdoc.get_acc_lov.PXAcc;
import ru.dorrara.fxpdoc.get_acc_lov.PXAccLov;

/**
 * FXML Controller class
 */
public class ViewEodLogDController extends JInvFXFormController<PEodLogParam> {

    @FXML
    private JInvTable<PEodLogD> AU_ACTION;
    @FXML
    private JInvTableColumnAccountNum<PEodLogD, String> CACC;
    @FXML
    private JInvTableColumn<PEodLogD, String> ID_ANUM;
    @FXML
    private JInvToolBar toolBar;

    @FXML
    private JInvTextField CAUDPROGRAM;
    @FXML
    private JInvTextField CAUDACTION;
    @FXML
    private JInvTextField CAUDMODULE;
    @FXML
    private JInvTextField IAUDSESSION;
    @FXML
    private JInvTextField CAUDIP_ADDRESS;

    private final XXIDataSet<PEodLogD> dsAU_ACTION = new XXIDataSet<PEodLogD>();

    /**
     * tab and num come from the Au_Table and ID_Num outputs of InitEodLogD. Rows come back sorted
     * by audit date, then by ID_ANum.
     */
    private void initDataSet(String tab, String num) throws Exception {
        dsAU_ACTION.setTaskContext(getTaskContext());
        dsAU_ACTION.setRowClass(PEodLogD.class);
        dsAU_ACTION.setWherePredicat("cTable = :p1 AND ID_Num = :p2");
        dsAU_ACTION.setParameter("p1", tab);
        dsAU_ACTION.setParameter("p2", num);
        dsAU_ACTION.setOrderBy("dAudDate, ID_ANum");
    }

    private void initTitle(String ename) {
        String title;
        if (getDataObject().getCEODCHAPTER() == null) {
            title = getBundleString("VIEW.TITLE", ename, getDataObject().getDEODDATE());
        } else {
            title = getBundleString("VIEW.TITLE_CHAP", ename, getDataObject().getDEODDATE(), getDataObject().getCEODCHAPTER());
        }
        setTitle(title);
    }

    @Override
    protected void init() throws Exception {
        ParamMap pm = new ParamMap();
        pm.putPojo(getDataObject());
        // The data object's fields are the inputs; EoaName, Au_Table and ID_Num are read back
        // afterwards.
        pm.exec(this, "InitEodLogD");

        initTitle(pm.getString("EoaName"));

        initDataSet(pm.getString("Au_Table"), pm.getString("ID_Num"));


        DSFXAdapter<PEodLogD> dsfx = DSFXAdapter.bind(dsAU_ACTION, AU_ACTION, null, false);
        dsfx.setEnableFilter(true);
        // These five fields follow the table through the adapter, next to the grid itself.
        dsfx.bindControl(CAUDPROGRAM);
        dsfx.bindControl(CAUDACTION);
        dsfx.bindControl(CAUDMODULE);
        dsfx.bindControl(IAUDSESSION);
        dsfx.bindControl(CAUDIP_ADDRESS);
        initToolBar();

        AU_ACTION.setToolBar(toolBar);
        AU_ACTION.setAction(ActionFactory.ActionTypeEnum.REFRESH, e -> doRefresh());


        JInvButtonPrint bp = new JInvButtonPrint();
        bp.setReportTypeId(300006D);
        ((ApReport) ((ActionPrint) bp.getAction()).getActionObject()).setParam2(new Object[]{getDataObject().getIEODID(), getDataObject().getDEODDATE(), getDataObject().getCEODCHAPTER()});
        AU_ACTION.getFilterToolbar().getItems().add(bp);

        TableViewContextMenuHelper<PEodLogD> helper = new TableViewContextMenuHelper<>(AU_ACTION);
        // The account actions take the account from the CACC column and use the data object's
        // DEODDATE as the date for every row.
        Menu menu = new AbstractAccountActionHelper.SingleAccount<PEodLogD>(CACC, p -> getDataObject().getDEODDATE()).createMenu(helper);
        // Index 0 places the account submenu above the context menu's existing items.
        AU_ACTION.getContextMenu().getItems().add(0, menu);

        ID_ANUM.setLovClassName(ID_ANumLov.class.getName());

        // The first query runs only after every binding and action above is in place.
        doRefresh();

    }

    private void doRefresh() {
        AU_ACTION.executeQuery();
    }

    private void initToolBar() {
    }

    public static class ID_ANumLov extends PXAccLov {

        @Override
        public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> bc) {
            // indexOf > 0 requires at least one character before the slash. "12345/USD" becomes
            // "12345" before the search, while "/USD" is passed on unchanged.
            if (filterString != null && filterString.indexOf('/') > 0) {
                filterString = filterString.replaceFirst("/.*", "");
            }
            // onChoiceList is given to the base list as its completion callback in place of bc.
            super.showChoiceList(vc, filterString, this::onChoiceList);
        }

        private void onChoiceList(Boolean ok, ILov<String> lov) {
            if (ok) {
                PXAcc acc = (PXAcc) getEntityValue();
                // An account with CACCACC "12345" and CACCCUR "USD" gives "12345/USD", the same
                // form that showChoiceList trims back down.
                setValue(String.format("%s/%s", acc.getCACCACC(), acc.getCACCCUR()));
            }
        }
    }
}
