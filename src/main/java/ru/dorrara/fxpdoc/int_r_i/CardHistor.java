/*
 * Form control that edits one PCardHistor record through six input fields, filling in the hooks of
 * AbstractPojoControl. calculateValue builds a record from the fields, and changeValue pushes a
 * record back into them. bindControls2Calculator registers every field with the validation manager
 * against the value calculator. bindEditableProperty ties the editability of all six fields to one
 * shared property.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.math.BigDecimal;
import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import ru.dorrara.bicomp.control.AbstractPojoControl;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.fxpdoc.control.PCardHistor;
import ru.dorrara.utils.U;

public class CardHistor extends AbstractPojoControl<PCardHistor>  {

    @FXML private GridPane root;
    @FXML public JInvLongField IWRITEOFF;
    @FXML public JInvLongField IDOCNUM;
    @FXML public JInvMoneyField MSUMM;
    @FXML public JInvTextField CCONTENT;
    @FXML public JInvTextField CSHIFRVO;
    @FXML public JInvCalendar DDOC;

    
    /**
     * Builds a new object on each call and returns null when PojoUtil reports it empty, so a blank
     * form yields no value rather than an empty record.
     */
    @Override
    protected PCardHistor calculateValue() {
        PCardHistor p = new PCardHistor();
        
        p.setContent(CCONTENT.getText());
        p.setDDoc(DDOC.getValue());
        p.setDocNum(IDOCNUM.getValue());
        p.setShifrVo(CSHIFRVO.getText());
        p.setSumm(MSUMM.getValue());
        p.setWriteOff(IWRITEOFF.getValue());

        return PojoUtil.isEmpty(p) ? null : p;
    }

    @Override
    public Region getRoot() {
        return root;
    }

    @Override
    protected void changeValue(PCardHistor oldValue, PCardHistor newValue) {
        CCONTENT.setText(U.callIfNotNull(newValue, p -> p.getContent()));
        DDOC.setValue(U.callIfNotNull(newValue, p -> p.getDDoc()));
        IDOCNUM.setValue(U.callIfNotNull(newValue, p -> p.getDocNum()));
        CSHIFRVO.setText(U.callIfNotNull(newValue, p -> p.getShifrVo()));
        MSUMM.setValue(U.callIfNotNull(newValue, p -> p.getSumm()));
        IWRITEOFF.setValue(U.callIfNotNull(newValue,p -> p.getWriteOff()));
    }
 
    @Override
    protected void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator) {
        // A field added to the form must be listed here, in bindEditableProperty, and in both
        // value methods, or its edits are missed.
        validMan.bindControls2Calculator(valueCalculator, CCONTENT, DDOC, IDOCNUM, CSHIFRVO, MSUMM, IWRITEOFF);
    }

    @Override
    protected void bindEditableProperty(BooleanProperty editableProperty) {
        // The bindings are bidirectional, so changing any one field's editable state changes the
        // shared property and, through it, the other five fields.
        editableProperty.bindBidirectional(IWRITEOFF.editableProperty());
        editableProperty.bindBidirectional(IDOCNUM.editableProperty());
        editableProperty.bindBidirectional(MSUMM.editableProperty());
        editableProperty.bindBidirectional(CCONTENT.editableProperty());
        editableProperty.bindBidirectional(CSHIFRVO.editableProperty());
        editableProperty.bindBidirectional(DDOC.editableProperty());
    }
}
