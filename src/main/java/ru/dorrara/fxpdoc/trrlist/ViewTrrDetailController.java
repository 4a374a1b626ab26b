/*
 * Detail-table controller for PTrrDetail rows that hands the table logic to a nested
 * AbstractDetailTableController subclass and adds only form wiring. init creates the helper and
 * lets it set up the TRR_DETAIL table against the master adapter. It then puts an icon with a
 * localized tooltip on the EXISTS_TRN column header and binds the CTRRPURP field to the table's
 * adapter. The interface getters and setAutoRequery forward to the helper, so they need init to
 * have run.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tooltip;

import ru.dorrara.bicomp.control.AbstractDetailTableController;
import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.util.SplitPaneUtil;
import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;

public class ViewTrrDetailController implements Initializable, IDetailTableController<PTrrDetail> {
	@FXML
	private JInvTable<PTrrDetail>			TRR_DETAIL;
	@FXML
	private JInvTableColumn<PTrrDetail, Boolean>			EXISTS_TRN;
    @FXML 
    private JInvTextField                               	CTRRPURP;
	
    @FXML
    private SplitPane                                   trrDetailRoot;
	
	/**
	 * Null until init; every forwarding method dereferences it and throws NullPointerException
	 * before then.
	 */
	private ViewTrrDetailControllerHelper					helper;
	
	private ResourceBundle									resources;
	
	
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Read by initExistsTrnColumn during init, so the FXML loader's initialize must come
        // first.
        this.resources = resources;
    }
    
    @Override
	public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception {
    	
		SplitPaneUtil.workaroundNullParentProperty4SplitPaneItems(trrDetailRoot);
		
		helper = new ViewTrrDetailControllerHelper(TRR_DETAIL, PTrrDetail.class);
		helper.init(dsfxMasterTable, toolBar, autoRequery);

		initExistsTrnColumn();

		// The adapter is read only after helper.init has run on the table.
		DSFXAdapter<PTrrDetail> dsfx = getTableView().getDataSetAdapter();
		dsfx.bindControl(new Object[]{CTRRPURP});
	}
    @Override
    public void setAutoRequery(boolean auto) {
    	this.helper.setAutoRequery(auto);
    }
	public Class<PTrrDetail> getRowClass() {
		return helper.getRowClass();
	}
	public JInvTable<PTrrDetail> getTableView() {
		return helper.getTableView();
	}
	public IDataSetLink<?> getDataSetLink() {
		return helper.getDataSetLink();
	}
    private void initExistsTrnColumn() {
     	Label et = IconFactory.getLabel(FontAwesome.fa_money);
    	// getString throws MissingResourceException if EXISTS_TRN_TOOLTIP is absent from the
    	// bundle.
    	et.setTooltip(new Tooltip(resources.getString("EXISTS_TRN_TOOLTIP")));
    	EXISTS_TRN.setGraphic(et);
    }		
    
	static class ViewTrrDetailControllerHelper extends AbstractDetailTableController<PTrrDetail>
	{
		public ViewTrrDetailControllerHelper(JInvTable<PTrrDetail> table, Class<PTrrDetail> rowClass)
		{
			super(table, rowClass);
		}
		/**
		 * Adapts the three-argument interface signature to the inherited two-argument init; the
		 * tool bar is not passed on.
		 */
		public void init(DSFXAdapter<?> dsfxMasterTable, JInvToolBar toolBar, boolean autoRequery) throws Exception {
			init(dsfxMasterTable, autoRequery);
		}
	}
}
