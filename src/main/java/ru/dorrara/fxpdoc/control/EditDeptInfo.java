/*
 * Composite control that edits an IDeptInfo value through the text fields in gridDeptInfo plus
 * CDOCINDEX. calculateValue builds a PDeptInfo from the fields, keyed by node id, and yields null
 * when all of them are empty. changeValue writes a new value back into the fields by the same ids.
 * The property-based init collapses the pane when every non-doc-index field is empty; the other
 * init can drop the doc-index grid. setTop installs a listener that shows or hides the titled pane
 * according to PDocUtl.isKppPresent.
 */
package ru.dorrara.fxpdoc.control;

import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import ru.dorrara.bicomp.control.AbstractPojoControl;
import ru.dorrara.bicomp.control.JInvTextFieldBiComp;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;

public class EditDeptInfo extends AbstractPojoControl<IDeptInfo> {

    @FXML
    private VBox root;
	@FXML
	private TitledPane pane;
	@FXML
	private GridPane gridDeptInfo;
	@FXML
	private GridPane gridDocIndex;
	@FXML
	public JInvTextFieldBiComp CCREATSTATUS;
	@FXML
	public JInvTextFieldBiComp CBUDCODE;
	@FXML
	public JInvTextFieldBiComp COKATOCODE;
	@FXML
	public JInvTextFieldBiComp CNALPURP;
	@FXML
	public JInvTextFieldBiComp CNALPERIOD;
	@FXML
	public JInvTextFieldBiComp CNALDOCNUM;
	@FXML
	public JInvTextFieldBiComp CNALDOCDATE;
	@FXML
	public JInvTextFieldBiComp CNALTYPE;
	@FXML
	public JInvTextFieldBiComp CDOCINDEX;

	private ObservableValue<Long> top;

	@Override
	public void init(AbstractBaseController<?> abc, String propertyName) throws Exception {
		super.init(abc, propertyName);
		// Clears each field's own field name; the fields are then read and written by id in
		// calculateValue and changeValue.
		getDeptInfoFields().forEach(n->n.setFieldName(null));


		if (isDeptInfoExcludeDocIndexEmpty()) {
			setExpanded(false);
		}

	}

	public void init(AbstractBaseController<?> abc, boolean withDocIndex) throws Exception {
		super.init(abc, null);
		if (withDocIndex) {
			if (isDeptInfoExcludeDocIndexEmpty()) {
				setExpanded(false);
			}
		} else {
			// Without a doc index, the field's name is cleared and its grid is removed from the
			// root, but getDeptInfoFields still returns CDOCINDEX.
			CDOCINDEX.setFieldName(null);
			((VBox) getRoot()).getChildren().remove(gridDocIndex);
		}
	}

	public void setTop(ObservableValue<Long> top) {
		this.top = top;
		// Each call adds another listener. A ChangeListener fires only on later changes, so
		// visibility is not updated for the value current at this point.
		this.top.addListener(new TypePostChange());
	}

	public void setExpanded(boolean value) {
		pane.setExpanded(value);
	}

	public boolean isExpanded() {
		return pane.isExpanded();
	}

	public boolean isDeptInfoExcludeDocIndexEmpty() {
		String pn = getPropertyName();
		if (!S.isNullOrEmpty(pn)) {
			// Reads the entity property's current value rather than the fields, so it reflects the
			// bound data.
			IDeptInfo di = (IDeptInfo) getController().getFXEntity().getProperty(pn).getValue();
			if (di==null) {
				return true;
			}
			for (String fld : IDeptInfo.DEPTINFO_FIELDS) {
				// Any non-doc-index column with text makes the block non-empty; the cast assumes
				// string columns.
				if (!fld.equals("CDOCINDEX") && !S.isNullOrEmpty((String) di.getDeptInfoColumn(fld))) {
					return false;
				}
			}
		}
		return true;
	}

	public Set<JInvTextFieldBiComp> getDeptInfoFields() {
		// lookupAll uses the simple class name as a CSS type selector. The result is copied into a
		// HashSet so CDOCINDEX can be added; iteration order is not fixed.
		Set<JInvTextFieldBiComp> nodes = new HashSet<>((Set<JInvTextFieldBiComp>) (Set<?>) gridDeptInfo.lookupAll(JInvTextFieldBiComp.class.getSimpleName()));
		nodes.add(CDOCINDEX);
		return nodes;
	}

	public static final ResourceBundle RESOURCES = AbstractBaseController.getResourceBundle(EditDeptInfo.class);

	@Override
	protected PDeptInfo calculateValue() {
		PDeptInfo p = new PDeptInfo();
		// Each field's node id must equal its column name, or its text is stored under the wrong
		// key.
		getDeptInfoFields().forEach(n->p.setDeptInfoColumn(n.getId(),n.getText()));
		// A block with every column empty yields null, so no empty PDeptInfo is stored.
		return PojoUtil.isEmpty(p)?null:p;
	}

	public Region getRoot() {
		return root;
	}

	@Override
	protected void changeValue(IDeptInfo oldValue, IDeptInfo newValue) {
		getDeptInfoFields().forEach(n->n.setText(U.callIfNotNull(newValue,(p)->(String) p.getDeptInfoColumn(n.getId()))));
	}

	protected void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator) {
        validMan.bindControls2Calculator(valueCalculator, getDeptInfoFields().toArray(new JInvTextFieldBiComp[0]));
    }

	protected void bindEditableProperty(BooleanProperty editableProperty) {
		// Binds each field's editable property bidirectionally to the given property, so one
		// switch toggles all of them.
		getDeptInfoFields().forEach(n->editableProperty.bindBidirectional(n.editableProperty()));
	}

	class TypePostChange implements ChangeListener<Long> {

		@Override
		public void changed(ObservableValue<? extends Long> observable, Long oldValue, Long newValue) {
			// The container of gridDocIndex is where the pane is reinserted, at index 0, so it
			// stays first.
			VBox vb = (VBox) gridDocIndex.getParent();
			if (PDocUtl.isKppPresent(newValue)) {
				// The guard keeps the pane from being added twice when the value changes between
				// types that both have a KPP.
				if (pane.getParent()==null) {
					vb.getChildren().add(0,pane);
				}
			} else {
				vb.getChildren().remove(pane);
			}
		}
	}
}
