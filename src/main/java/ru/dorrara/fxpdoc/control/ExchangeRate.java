/*
 * A pojo control that edits an exchange rate through a single RATE field. It carries the divide
 * and measure values unchanged from the bound value. changeValue spreads an incoming PExchangeRate
 * into RATE, the two hidden fields and the MEASURE text. calculateValue rebuilds a fresh
 * PExchangeRate from them. Validation, editability and the required flag all act on RATE alone.
 */
package ru.dorrara.fxpdoc.control;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Control;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;

import ru.dorrara.bicomp.control.AbstractPojoControl;
import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvBigDecimalField;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.fxpdoc.lov.PExRateCat;
import ru.dorrara.utils.U;

public class ExchangeRate extends AbstractPojoControl<PExchangeRate>
{
    @FXML
    private HBox root;
    @FXML
    private Text MEASURE;
    @FXML
    public JInvBigDecimalField RATE;
    
    /**
     * Not editable here; they keep whatever the last value passed to changeValue held, so
     * calculateValue returns them unchanged.
     */
    private Byte divide;
    private Long measure;

    @Override
    public void init(AbstractBaseController<?> abc, String propertyName) throws Exception
    {
        super.init(abc, propertyName);
        
        // Binding focus traversal to editability means a read-only rate is skipped by keyboard
        // navigation.
        RATE.focusTraversableProperty().bindBidirectional((Property) RATE.editableProperty());
        
        Platform.runLater(((Parent) RATE)::requestLayout);  // Отложенный пересчет разметки RATE
    }

    @Override
    protected PExchangeRate calculateValue()
    {
        PExchangeRate p = new PExchangeRate();
        
        p.setRate((BigDecimal) RATE.getValue());
        p.setDivide(divide);
        p.setMeasure(measure);
        
        // An all-empty pojo becomes null, so a cleared control yields no value rather than an
        // empty object.
        return PojoUtil.isEmpty(p) ? null : p; 
    }

    public Region getRoot()
    {
        return root;
    }

    @Override
    protected void changeValue(PExchangeRate oldValue, PExchangeRate newValue)
    {
        // A null newValue clears the rate, divide and measure and sets the measure text to an
        // empty string.
        RATE.setValue(U.callIfNotNull(newValue, p -> p.getRate()));
        divide = U.callIfNotNull(newValue, p -> p.getDivide());
        measure = U.callIfNotNull(newValue, p -> p.getMeasure());
        
        MEASURE.setText(measure != null ? measure.toString() : "");
    }

    protected void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator)
    {        
        validMan.bindControls2Calculator(valueCalculator, new Control[]{RATE});
    }

    protected void bindEditableProperty(BooleanProperty editableProperty)
    {
        // The binding is bidirectional, so the outer editable property and RATE's editable state
        // always follow each other.
        editableProperty.bindBidirectional((Property) RATE.editableProperty());
    }

    public boolean isRequired()
    {
        return RATE.isRequired();
    }

    public void setRequired(boolean Required)
    {
        RATE.setRequired(Required);
    }
    
    public static boolean isArbitraryRate(Long catId)
    {
        return PExRateCat.isArbitraryRate(catId);
    }
}
