/*
 * Drives a detail table of PCtti rows tied to the current row of a master adapter. init wires a
 * SQLDataSet-backed adapter to the CTTI table, groups the payer, payee and owner text fields into
 * F7 filter groups, labels the text fields from the resource bundle, and subscribes to new-record
 * events of the master data set. While auto-requery is on, each such event and each call that
 * turns it on reruns doRefresh, which picks the query from the master row. The FXML loader's
 * initialize must run before init, because init, localizeTextField and the filter modifier read
 * the stored bundle.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.StackPane;

import ru.dorrara.bicomp.control.AbstractDetailTableFilterModifier;
import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.util.DataLinkUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.bicomp.util.SplitPaneUtil;
import ru.dorrara.bicomp.util.WhenNewRecordInstance;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.db.entity.RegisterEnum;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;

public class ViewCttiController implements Initializable, IDetailTableController<PCtti>
{
	@FXML private JInvTable<PCtti>                              CTTI;
	
	@FXML private JInvTextField                                 CPAYER_INN;
	@FXML private JInvTextField                                 CPAYER_TRADENAME;
	@FXML private JInvTextField                                 CPAYER_PERSONALID;
	@FXML private JInvTextField                                 CPAYER_PERSONNAME;
	@FXML private JInvTextField                                 CPAYER_PERSONADDRESS;

	@FXML private JInvTextField                                 CPAYEE_INN;
	@FXML private JInvTextField                                 CPAYEE_TRADENAME;
	@FXML private JInvTextField                                 CPAYEE_PERSONALID;
	@FXML private JInvTextField                                 CPAYEE_PERSONNAME;
	@FXML private JInvTextField                                 CPAYEE_PERSONADDRESS;

	@FXML private JInvTextField                                 COWNER_INN;
	@FXML private JInvTextField                                 COWNER_TRADENAME;
	@FXML private JInvTextField                                 COWNER_PERSONALID;
	@FXML private JInvTextField                                 COWNER_PERSONNAME;
	@FXML private JInvTextField                                 COWNER_PERSONADDRESS;

	@FXML private JInvTextField                                 CTRANSACTIONPURPOSE;
	
	@FXML private SplitPane                                     rootCtti;
	@FXML private StackPane                                     paneCttiTable;
	
	private ResourceBundle                                      resources;
	
	/**
	 * Off by default and changed only by setAutoRequery; while it is false, master events do not
	 * reload the table.
	 */
	private boolean                                             autoRequery = false;
	
	private DSFXAdapter<PCtti> 	                                dsfx;
	
	/**
	 * Kept from init: doRefresh reads its current row and the filter modifier links to its data
	 * set, so both need init to have run first.
	 */
	private DSFXAdapter<?>      								dsfxMasterTable;
	
	/**
	 * These ids tie setFilterGroups to bindControl, so each set of five text fields is bound to
	 * the group created under the same string.
	 */
	private static final String                                 OWNER_F7_FILTER_GROUP_ID = "OwnerGroup";
	private static final String                                 PAYER_F7_FILTER_GROUP_ID = "PayerGroup";
	private static final String                                 PAYEE_F7_FILTER_GROUP_ID = "PayeeGroup";

	@SuppressWarnings({"unchecked", "rawtypes"})
    @Override
	public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception {
		this.dsfxMasterTable = dsfxMasterTable;
		SplitPaneUtil.workaroundNullParentProperty4SplitPaneItems(rootCtti);

		dsfx = new DSFXAdapter<>(); 
        // The adapter starts on PTrrCtti rows; doRefresh may later switch the same data set to
        // PBnkCtti rows.
        dsfx.bindTable(new SQLDataSet(dsfxMasterTable.getTaskContext(), PTrrCtti.class), getTableView(), false);

		getTableView().setToolBar(toolBar);
		getTableView().setAction(ActionFactory.ActionTypeEnum.VIEW  , evt -> onShow());

		// Group titles come from the bundle, and getString throws MissingResourceException if a
		// title key is absent.
		dsfx.setFilterGroups(new F7FilterGroup[]{new F7FilterGroup(OWNER_F7_FILTER_GROUP_ID, resources.getString("OWNER_F7_GROUP_TITLE"), 11)});
		dsfx.setFilterGroups(new F7FilterGroup[]{new F7FilterGroup(PAYER_F7_FILTER_GROUP_ID, resources.getString("PAYER_F7_GROUP_TITLE"), 12)});
		dsfx.setFilterGroups(new F7FilterGroup[]{new F7FilterGroup(PAYEE_F7_FILTER_GROUP_ID, resources.getString("PAYEE_F7_GROUP_TITLE"), 13)});

		dsfx.bindControl(OWNER_F7_FILTER_GROUP_ID, new Object[]{COWNER_INN, COWNER_TRADENAME, COWNER_PERSONALID, COWNER_PERSONNAME, COWNER_PERSONADDRESS});
		dsfx.bindControl(PAYER_F7_FILTER_GROUP_ID, new Object[]{CPAYER_INN, CPAYER_TRADENAME, CPAYER_PERSONALID, CPAYER_PERSONNAME, CPAYER_PERSONADDRESS});
		dsfx.bindControl(PAYEE_F7_FILTER_GROUP_ID, new Object[]{CPAYEE_INN, CPAYEE_TRADENAME, CPAYEE_PERSONALID, CPAYEE_PERSONNAME, CPAYEE_PERSONADDRESS});

		// The purpose field is bound without any filter group.
		dsfx.bindControl(new Object[]{CTRANSACTIONPURPOSE});

		// Every node with the text-field style class under CPAYER_INN's parent gets a label, and
		// each one must be a JInvTextField or the cast throws ClassCastException.
		for (Node node : CPAYER_INN.getParent().lookupAll(".text-field")) {
			localizeTextField((JInvTextField) node);
		}

		// Master events reach onNewRecordInstanceMaster, which reloads only when autoRequery is
		// true.
		WhenNewRecordInstance.create(dsfxMasterTable.getDataSet(), this::onNewRecordInstanceMaster);

		// Adding the table to its pane is deferred to a later pass of the FX application thread,
		// after init has returned.
		Platform.runLater( () -> paneCttiTable.getChildren().add(CTTI));
	}
	/**
	 * Both arguments are ignored, because doRefresh reads the master's current row again itself.
	 */
	private void onNewRecordInstanceMaster(Boolean master, Object trr) {
    	if (autoRequery) {
    	    doRefresh();
    	}
	}
	@Override
	public void setAutoRequery(boolean auto) {
		this.autoRequery = auto;
		
		if (autoRequery)
    	    doRefresh();
	}
	public Class<PCtti> getRowClass() {
		return PCtti.class;
	}
	@SuppressWarnings("unchecked")
	private SQLDataSet<PCtti> getDataSet() {
		return (SQLDataSet<PCtti>) dsfx.getDataSet();
	}
	@Override
	public DSFXAdapter.IFilterModifier createMasterFilterModifier() {
		return new TrrCttiTableFilterModifier();
	}
	private void onShow()
	{
	    PCtti cr = dsfx.getCurRow();
	    if (cr == null) return;

	    new FXFormLauncher(getTableView().getController(), EditCttiController.class)
	        .dialogMode(AbstractBaseController.FormModeEnum.VM_SHOW)
	        .dataObject(cr)
	        .doModal();
	}
	private void doRefresh() {
	    // Picks the query from the master row. With no row, the table is just emptied. A non-null
	    // ITRRBNKID loads PBnkCtti rows whose ID_Bnk equals it; otherwise PTrrCtti rows whose
	    // ID_Trr equals the master ID. For example, a row with ITRRBNKID 7 queries ID_Bnk = 7
	    // whatever its ID. Each branch clears the data set before switching the row class, so rows
	    // of the previous class do not remain.
	    PVXtrr row = (PVXtrr) dsfxMasterTable.getCurRow();
	    if (row == null) {
	        getDataSet().clear();
	    }
	    else if (row.getITRRBNKID() != null) {								// На основании данных по АБС
            getDataSet().clear();
            getDataSet().setRowClass(PBnkCtti.class);
            getDataSet().setWherePredicat("ID_Bnk = :ID_Bnk");
            getDataSet().setCallbackParameters(new ParamMap("ID_Bnk", row.getITRRBNKID()));
            dsfx.executeQuery();
	    }
	    else  {
            getDataSet().clear();
            getDataSet().setRowClass(PTrrCtti.class);
            getDataSet().setWherePredicat("ID_Trr = :ID_Trr");
            getDataSet().setCallbackParameters(new ParamMap("ID_Trr", row.getID()));
            dsfx.executeQuery();
	    }
	}
	public JInvTable<PCtti> getTableView() {
		return CTTI;
	}
	public IDataSetLink<?> getDataSetLink() {
		// Always throws, so callers cannot get a data set link from this controller.
		throw new UnsupportedOperationException("...");
	}
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.resources = resources;
	}
	private void localizeTextField(JInvTextField tf) {
		// strip the group prefix (e.g. CPAYER_) to get the resource key base
		String pure = tf.getFieldName().replaceFirst("\\w+_", "");
		// The replaceFirst removes everything up to the last underscore, since \w also matches '_'
		// and + is greedy. CPAYER_TRADENAME yields TRADENAME, so the label key is TRADENAME_LABEL,
		// and that key must exist in the bundle.
		tf.setLabel(new JInvLabel(resources.getString(pure + "_LABEL")));
		String tt = pure + "_TOOLTIP";
		// The tooltip key is optional; checking it first keeps a missing key from throwing.
		if (resources.containsKey(tt)) tf.setToolTipText(resources.getString(tt));
	}
	/**
	 * Adds conditions on these detail rows to the master table's filter; its base receives a
	 * PTrrCtti data set linked to the master's data set.
	 */
	class TrrCttiTableFilterModifier extends AbstractDetailTableFilterModifier
	{
	    public TrrCttiTableFilterModifier() {
            super(DataLinkUtil.linkDataSet(dsfxMasterTable.getDataSet(), new SQLDataSet<>(dsfxMasterTable.getTaskContext(), PTrrCtti.class), false));
        }
	    
        public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
            // Each call makes a new insertion-ordered set and puts it into the map before filling
            // it, so the items added below end up under the TrrCtti group.
            items = new LinkedHashSet<>();
            filterMap.put(new F7FilterGroup("TrrCtti", resources.getString("TRRCTTI"), 105), items);

            items.add(createF7FilterItem(CTTI, "DTRANSACTIONDATE", resources));
            items.add(createF7FilterItem(CTTI, "IPAYERDOCNO", resources));
            items.add(createF7FilterItem(CTTI, "DPAYERDOCDATE", resources));
            items.add(createF7FilterItem(CTTI, "CPAYER_ACC", resources));
            items.add(createF7FilterItem(CTTI, "CPAYEE_ACC", resources));
            items.add(createF7FilterItem(CTTI, "MTRANSACTIONSUM", resources));
            
            // Unlike the plain items, this one names the qualified column TRR_CTTI.CDOCINDEX; like
            // COPERATIONID, it allows index search in RegisterEnum.UNKNOWN_CASE mode.
            items.add(createF7FilterItem(CTTI, "CDOCINDEX", resources)
                .column("TRR_CTTI.CDOCINDEX")
                .indexSearchAllowed(true)
                .caseSensetiveMode(RegisterEnum.UNKNOWN_CASE));
            
            items.add(createF7FilterItem(CTTI, "COPERATIONID", resources)
                .indexSearchAllowed(true)
                .caseSensetiveMode(RegisterEnum.UNKNOWN_CASE));
        }
    }
}
