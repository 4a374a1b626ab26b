/*
 * Composite control for a customer's name and document details, backed by a PCustomerAttr value.
 * calculateValue builds the value from the four fields, and changeValue pushes a value back into
 * them. bindControls2Calculator and bindEditableProperty let an owner attach validation and
 * editability to all four fields at once. init adds a lookup on NAME whose choice becomes the
 * whole value.
 */
package ru.dorrara.fxpdoc.control;

import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import ru.dorrara.bicomp.control.AbstractPojoControl;
import ru.dorrara.bicomp.control.JInvComboBoxBiComp;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.fxpdoc.lov.PCustomerAttrLov;
import ru.dorrara.utils.U;

public class CustomerAttr extends AbstractPojoControl<PCustomerAttr>
{

    @FXML
    private GridPane pane;

    @FXML
    public JInvTextField NAME;
    @FXML
    public JInvComboBoxBiComp DOC;
    @FXML
    public JInvTextField DOC_SERNUM;
    @FXML
    public JInvTextField DOC_POLICE;

    @Override
    protected PCustomerAttr calculateValue()
    {
	PCustomerAttr p = new PCustomerAttr();
	p.setName(NAME.getText());
	p.setDoc((String) DOC.getValue());
	p.setDocSerNum(DOC_SERNUM.getText());
	p.setDocPolice(DOC_POLICE.getText());
	// If every field is empty, the result is null rather than an empty object.
	return PojoUtil.isEmpty(p) ? null : p;
    }

    public Region getRoot()
    {
	return pane;
    }

    @Override
    protected void changeValue(PCustomerAttr oldValue, PCustomerAttr newValue)
    {
	NAME.setText(U.callIfNotNull(newValue, (p) -> p.getName()));
	DOC.setValue(U.callIfNotNull(newValue, (p) -> p.getDoc()));
	DOC_SERNUM.setText(U.callIfNotNull(newValue, (p) -> p.getDocSerNum()));
	DOC_POLICE.setText(U.callIfNotNull(newValue, (p) -> p.getDocPolice()));
    }

    protected void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator)
    {
	// The four fields are registered as inputs of valueCalculator, so a change in any of them
	// concerns the calculator.
	validMan.bindControls2Calculator(valueCalculator, NAME, DOC, DOC_SERNUM, DOC_POLICE);
    }

    protected void bindEditableProperty(BooleanProperty editableProperty)
    {
	// Each bindBidirectional first copies the control's editable flag into editableProperty. After
	// these four calls, all four fields share DOC_POLICE's flag until editableProperty is set.
	editableProperty.bindBidirectional(NAME.editableProperty());
	editableProperty.bindBidirectional(DOC.editableProperty());
	editableProperty.bindBidirectional(DOC_SERNUM.editableProperty());
	editableProperty.bindBidirectional(DOC_POLICE.editableProperty());
    }

    @Override
    public void init(AbstractBaseController<?> abc, String propertyName) throws Exception
    {
	super.init(abc, propertyName);
	// super.init runs first. A choice from the lookup is handed to setValue as a complete
	// PCustomerAttr.
	NAME.setLOV(new PCustomerAttrLov(this::setValue), false);
    }

}
