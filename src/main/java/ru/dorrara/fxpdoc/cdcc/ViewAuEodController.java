/*
 * Shows PAuEod rows in the AU_EOD table, optionally filtered by the where clause carried in the
 * POptionsAuEod data object. init prepares dsAU_EOD first, so the dataset already has its task
 * context, row class and filter when DSFXAdapter binds it to the table and four text fields, and
 * then runs the first query. The IEODID column is rendered through EodIdStringConverter, which
 * turns each row into a name taken from a PEoaAllAct dataset loaded on demand.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.util.Objects;

import javafx.fxml.FXML;

import ru.dorrara.bicomp.stringconverter.ReadOnlyStringConverter;
import ru.dorrara.bicomp.util.JInvSimpleTooltipCellRenderer;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;

public class ViewAuEodController extends JInvFXFormController<POptionsAuEod> {
	@FXML
	private JInvTable<PAuEod> AU_EOD;
	@FXML
	private JInvToolBar toolBar;
	@FXML
	private JInvTableColumn<PAuEod, ?> IEODID;
	@FXML
	private JInvTextField CAUDPROGRAM;
	@FXML
	private JInvTextField CAUDMACHINE;
	@FXML
	private JInvTextField CAUDIP_ADDRESS;
	@FXML
	private JInvTextField IAUDSESSION;
	
	private final XXIDataSet<PAuEod> dsAU_EOD = new XXIDataSet<PAuEod>();
	
	private void initDataSet() throws Exception {
		dsAU_EOD.setTaskContext(getTaskContext());
		dsAU_EOD.setRowClass(PAuEod.class);
		
		// The filter is set only when a where clause is present; with null the dataset runs
		// unfiltered, and isRestrictWhere is passed straight through.
		if (getDataObject().getWhere() != null)
			dsAU_EOD.setFilter(getDataObject().getWhere(), getDataObject().isRestrictWhere(), true);
	}
	
	@Override
	protected void init() throws Exception {
		setTitle(getBundleString("VIEW.TITLE"));
		
		initDataSet();
		
		DSFXAdapter<PAuEod> dsfx = DSFXAdapter.bind(dsAU_EOD, AU_EOD, null, false);
		dsfx.setEnableFilter(true);
		dsfx.bindControl(CAUDPROGRAM);
		dsfx.bindControl(CAUDMACHINE);
		dsfx.bindControl(CAUDIP_ADDRESS);
		dsfx.bindControl(IAUDSESSION);
		
		initToolBar();
		AU_EOD.setToolBar(toolBar);
		// The refresh action and the end of init share doRefresh, so both re-run the same table
		// query.
		AU_EOD.setAction(ActionFactory.ActionTypeEnum.REFRESH, a -> doRefresh());
		
		IEODID.setCellRenderer(new JInvSimpleTooltipCellRenderer<>(new EodIdStringConverter()));
		
		doRefresh();
	}

	private void doRefresh() {
		AU_EOD.executeQuery();
	}
	
	private void initToolBar() {

	}
	
	/**
	 * Maps a PAuEod to the CEOANAME of the PEoaAllAct row whose IEOAID and CEOADEFINT equal the
	 * row's IEODID and CEODDEFINT, or to "???" when no row matches.
	 */
	private class EodIdStringConverter extends ReadOnlyStringConverter<PAuEod> {
		final SQLDataSet<PEoaAllAct> ds = new SQLDataSet<>(getTaskContext(), PEoaAllAct.class);
		
		@Override
		public String toString(PAuEod p) {
			// The lookup dataset is queried on first render and again whenever it is still empty;
			// a DataSetException goes to handleException and the search then runs over whatever ds
			// holds.
			if (ds.isEmpty()) {
				try {
					ds.executeQuery(true);
				} catch (DataSetException ex) {
					handleException(ex);
				}
			}

			// The name is read from getCurrentRow after findRow returns true, so findRow is relied
			// on to make the match the current row.
			if (ds.findRow((p1, p2) -> Objects.equals(p1.getIEOAID(), p2.getIEODID()) &&
						             Objects.equals(p1.getCEOADEFINT(), p2.getCEODDEFINT()), p)) {
				return ds.getCurrentRow().getCEOANAME();
			}
			return "???";
		}
	}
}
