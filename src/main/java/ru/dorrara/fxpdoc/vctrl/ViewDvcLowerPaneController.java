/*
 * Wires the lower pane of a document view to one shared DSFXAdapter. init binds the posting-detail
 * fields, gives the DWAY combo its display conversion and lookup action, and hands the same
 * adapter and toolbar to each detail table and nested controller. One JInvTableMultiFilterModifier
 * on the adapter collects a master filter modifier from the catalog-group table, the attribute
 * table and the currency control, so their filters combine. Tab handlers turn auto-requery on only
 * for the visible tab, then give focus back to that tab's table on a later FX pulse. init relies
 * on FXML injection having filled every field it uses.
 */
package ru.dorrara.fxpdoc.vctrl;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;

import ru.dorrara.bicomp.control.IDetailTableController;
import ru.dorrara.bicomp.table.JInvTableCatGr;
import ru.dorrara.bicomp.table.JInvTableTrnAttr;
import ru.dorrara.bicomp.table.PCatGrGtr;
import ru.dorrara.bicomp.table.PVTrnXAttr;
import ru.dorrara.bicomp.util.JInvBrowseAction;
import ru.dorrara.bicomp.util.JInvTableMultiFilterModifier;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.fxpdoc.control.TrnPreCheckController;
import ru.dorrara.fxpdoc.control.ViewDeptInfoController;
import ru.dorrara.fxpdoc.util.PDocUtl;

public class ViewDvcLowerPaneController implements Initializable {
	@FXML private JInvTextField CTRNCLIENT_INN;
	@FXML private JInvTextField CTRNCLIENT_KPP;
	@FXML private JInvTextField CTRNCLIENT_NAME;
	@FXML private JInvTextField CTRNINNA;
	@FXML private JInvTextField CTRNKPPA;
	@FXML private JInvTextField CTRNOWNA;
	@FXML private JInvTextField CTRNBNAMEA;
	@FXML private JInvTextField CTRNTEXT4;
	@FXML private JInvComboBoxSimple<String> CTRNDWAY;
	@FXML private JInvTextField CTRNPURP;
	@FXML private JInvTextField DTRNCREATE;
	@FXML private JInvTextField DTRNDOC;
	@FXML private JInvTextField DTRNVAL;
	@FXML private JInvTextField DTRNSHADOW;
	@FXML private JInvTextField DTRNCREATE_TIME;

	@FXML private JInvTableCatGr<PCatGrGtr> GTR;
	@FXML private JInvTableTrnAttr<PVTrnXAttr> TRN_ATTR;

	/**
	 * Nested controllers of included sub-forms, injected by FXMLLoader under the include's fx:id
	 * plus the Controller suffix.
	 */
	@FXML private ViewDeptInfoController viewDeptInfoController;
	@FXML private TrnPreCheckController trnPreCheckController;
	@FXML private IDetailTableController<?> trnCurControlController;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	public void init(DSFXAdapter<PDvc> dsfx, JInvToolBar toolBar) throws Exception {
		/* 1. Привязка контролов расширенной части проводки к DataSet */
		dsfx.bindControl(CTRNCLIENT_INN);
		dsfx.bindControl(CTRNCLIENT_KPP);
		dsfx.bindControl(CTRNCLIENT_NAME);
		dsfx.bindControl(CTRNINNA);
		dsfx.bindControl(CTRNKPPA);
		dsfx.bindControl(CTRNOWNA);
		dsfx.bindControl(CTRNBNAMEA);
		dsfx.bindControl(CTRNTEXT4);
		dsfx.bindControl(CTRNDWAY);
		dsfx.bindControl(CTRNPURP);
		dsfx.bindControl(DTRNCREATE);
		dsfx.bindControl(DTRNCREATE_TIME);
		dsfx.bindControl(DTRNDOC);
		dsfx.bindControl(DTRNVAL);
		dsfx.bindControl(DTRNSHADOW);

		/* 2. Определить функцию конвертации ключа DWAY в выводимое значение */
		PDocUtl.getDWayStringConverter().apply(CTRNDWAY);

		/* 3. Обработчик кнопки вызова справочника */
		JInvBrowseAction.setOnAction(CTRNDWAY); //Вызов для справочника по DWAY

		/* 4. Подготавливаем динамический фильтр таблицы для Master-Detail таблицы групп каталога */
		JInvTableMultiFilterModifier multiFilterModifier = new JInvTableMultiFilterModifier();
		// The pre-check controller adds nothing to this filter; only steps 4, 5 and 7 contribute
		// master filter modifiers.
		dsfx.setFilterModifier(multiFilterModifier);
		IDetailTableController<PCatGrGtr> cgDetailTableController = GTR.createDetailTableController(PCatGrGtr.class);
		cgDetailTableController.init(dsfx, toolBar, false);
		multiFilterModifier.getItems().add(cgDetailTableController.createMasterFilterModifier());

		/* 5. Подготавливаем динамический фильтр таблицы для Master-Detail таблицы атрибутов проводки */
		IDetailTableController<PVTrnXAttr> attrDetailTableController = TRN_ATTR.createDetailTableController(PVTrnXAttr.class);
		attrDetailTableController.init(dsfx, toolBar, false);
		multiFilterModifier.getItems().add(attrDetailTableController.createMasterFilterModifier());

		/* 6. Предварительный контроль проводки */
		trnPreCheckController.init(dsfx, toolBar, false);

		/* 7. Валютный контроль проводки */
		trnCurControlController.init(dsfx, toolBar, false);
		multiFilterModifier.getItems().add(trnCurControlController.createMasterFilterModifier());

		/* 8. Данные по подразделениям */
		viewDeptInfoController.init(dsfx, toolBar);
	}

	@FXML
	private void onPageGtrSelectionChanged(Event e) {
		// The cast assumes the handler is registered on a Tab. The selection-changed event fires
		// both when the tab is selected and when it is deselected, so isSelected tells the two
		// apart.
		Tab tab = (Tab) e.getSource();
		// Auto-requery follows visibility: it is on while the tab is shown and off once another
		// tab is chosen.
		GTR.getDetailTableController().setAutoRequery(tab.isSelected());
		postTabSelection(tab);
	}

	@FXML
	private void onPageTrnAttrSelectionChanged(Event e) {
		Tab tab = (Tab) e.getSource();
		TRN_ATTR.getDetailTableController().setAutoRequery(tab.isSelected());
		postTabSelection(tab);
	}

	@FXML
	private void onPageDeptInfoSelectionChanged(Event e) {
		Tab tab = (Tab) e.getSource();
		// Unlike the other tabs, this one sets no auto-requery. It focuses the table of the
		// DataSet adapter that init bound to CTRNPURP, and the null check covers an event that
		// arrives before that binding exists.
		if (tab.isSelected() && CTRNPURP.getDataSetAdapter() != null)
			Platform.runLater(CTRNPURP.getDataSetAdapter().getTable()::requestFocus);
	}

	@FXML
	private void onPagePreCheckSelectionChanged(Event e) {
		Tab tab = (Tab) e.getSource();
		trnPreCheckController.setAutoRequery(tab.isSelected());
		postTabSelection(tab);
	}

	@FXML
	private void onPageCurControlSelectionChanged(Event e) {
		Tab tab = (Tab) e.getSource();
		trnCurControlController.setAutoRequery(tab.isSelected());
		postTabSelection(tab);
	}

	// возврат фокуса таблице
	private void postTabSelection(Tab tab) {
		// Nothing is done on deselection, so only the tab being opened takes focus.
		if (tab.isSelected()) {
			// lookup returns the first node in the tab content with the table-view style class,
			// and the cast assumes that node is a JInvTable. When no table is found, focusing is
			// skipped.
			JInvTable<?> t = (JInvTable<?>) tab.getContent().lookup(".table-view");
			// runLater delays the focus request until the tab switch has been processed.
			if (t != null) Platform.runLater(t::requestFocus);
		}
	}

}
