/*
 * Lists region records in a table bound to a data set sorted by IRGNID, with toolbar buttons that
 * open a modal edit form in insert, view, edit or delete mode. init configures the data set before
 * binding it to the table and loading rows. The form's callback applies a confirmed result to the
 * data set's current row, so that row must still be the one the form was opened for. Rows of the
 * region flagged as one's own get a separate row style.
 */
package ru.dorrara.fxpdoc.fog;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Separator;
import javafx.scene.layout.VBox;

import ru.dorrara.dataset.IDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCheckBoxString;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTableColumnBoolean;
import ru.dorrara.fx.form.controls.JInvToolBar;
import ru.dorrara.fx.form.controls.renderer.JInvTableCell;

public class ViewRgnController extends JInvFXBrowserController {

    @FXML
    private JInvTable<PRgn> tbRGN;

    @FXML
    private JInvToolBar toolBar;

    @FXML
    private JInvTableColumn<PRgn, String> CRGNNAME;

    @FXML
    private JInvTableColumn<PRgn, Long> IRGNID;

    @FXML
    private JInvTableColumnBoolean<PRgn, String> IRGNOUR;

    private final XXIDataSet<PRgn> dsRGN = new XXIDataSet<>();

    /**
     * Task context, sort order and row class must be set before init binds the data set to the
     * table and runs the first query.
     */
    private void initDataSet() throws Exception {
	dsRGN.setTaskContext(getTaskContext());
	dsRGN.setOrderBy("IRGNID");
	dsRGN.setRowClass(PRgn.class);
    }

    @Override
    protected void init() throws Exception {
	this.setTitle(getBundleString("LIST_TITLE"));
	// The negative left and right margins of 5 widen the toolbar by 5 pixels past each side of the
	// VBox content.
	VBox.setMargin(toolBar, new Insets(0, -5, 0, -5));
	
	initDataSet();
	DSFXAdapter.bind(dsRGN, tbRGN, null, false);
	// Both columns share one renderer because it styles the whole table row rather than the cell
	// text.
	IRGNID.setCellRenderer(this::regionRenderer);
	CRGNNAME.setCellRenderer(this::regionRenderer);
	initToolBar();

	doRefresh();

    }

    private void doRefresh() {
	tbRGN.executeQuery();
    }

    private void initToolBar() {
	toolBar.getItems().addAll(
		ActionFactory.createButton(ActionFactory.ActionTypeEnum.CREATE, (ActionEvent ev) -> doOperation(FormModeEnum.VM_INS)),
		ActionFactory.createButton(ActionFactory.ActionTypeEnum.VIEW, (ActionEvent ev) -> doOperation(FormModeEnum.VM_SHOW)),
		ActionFactory.createButton(ActionFactory.ActionTypeEnum.UPDATE, (ActionEvent ev) -> doOperation(FormModeEnum.VM_EDIT)),
		ActionFactory.createButton(ActionFactory.ActionTypeEnum.DELETE, (ActionEvent ev) -> doOperation(FormModeEnum.VM_DEL)),
		new Separator(),
		ActionFactory.createButton(ActionFactory.ActionTypeEnum.REFRESH, (ActionEvent ev) -> doRefresh())
	);
    }

    private void doOperation(FormModeEnum mode) {

	PRgn p = null;

	// Insert starts from an empty PRgn; the other modes take the current row. With no row
	// selected, p stays null and no form opens.
	switch (mode) {
	    case VM_INS:
		p = new PRgn();
		break;
	    case VM_EDIT:
	    case VM_SHOW:
	    case VM_DEL:
		p = dsRGN.getCurrentRow();
		break;
	    default:
		break;
	}

	if (p != null) {

	    new FXFormLauncher(this.getTaskContext(), this.getViewContext(), "ru/dorrara/fxpdoc/fog/fxml/EditRgn.fxml")
		    .bundle(bundle)
		    .dataObject(p)
		    .dialogMode(mode)
		    .callback(this::doModalResult)
		    .initProperties(getInitProperties())
		    .modal(true)
		    .show();
	}

    }

    private void doModalResult(FormReturnEnum result, JInvFXFormController<PRgn> formController) {
	// Only RET_OK changes the data set; focus returns to the table whatever the result.
	if (FormReturnEnum.RET_OK == result) {
	    switch (formController.getFormMode()) {
		case VM_INS:
		    dsRGN.insertRow(formController.getDataObject(), IDataSet.InsertRowModeEnum.AFTER_CURRENT, true);
		    break;
		case VM_EDIT:
		    dsRGN.updateCurrentRow(formController.getDataObject());
		    break;
		case VM_DEL:
		    dsRGN.removeCurrentRow();
		    break;
		default:
		    break;
	    }
	}
	tbRGN.requestFocus();
    }

    private void regionCellRenderer(JInvTableCell cell, Object val) {
	if (!cell.isEmpty()) {
	    JInvCheckBoxString ckb = new JInvCheckBoxString();
	    cell.setGraphic(ckb);
	}
    }

    // Строки "своего" региона выделяются отдельным стилем
    private void regionRenderer(JInvTableCell cell, Object vale) {
	// Empty rows at the bottom of the table have no item, so p may be null; such rows get no
	// style.
	PRgn p = (PRgn) cell.getTableRow().getItem();
	boolean our = p != null && p.getIRGNOUR_CHECK();
	// JavaFX reuses table rows for other items, so the id is reset to null for rows that are not
	// one's own, clearing any style left from a previous item.
	cell.getTableRow().setId(our ? "pdoc-cyan-row-style" : null);
    }

    @FXML
    private void onExit(ActionEvent event) {
	this.close();
    }
}
