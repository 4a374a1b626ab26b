/*
 * Shows an account's accessible rest, its overdraft sum and the difference between them. setValue
 * fills the first two from a PAccInfo. PURE_REST is never set directly; initialize binds it to a
 * calculator that recomputes whenever either input changes. Owners drive the fields through the
 * exposed properties and setTitle.
 */
package ru.dorrara.fxpdoc.control;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.TextFieldPredicateDecorator;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvLabel;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fxpdoc.calculator.PAccInfo;
import ru.dorrara.utils.U;

public class AccInfoController implements Initializable
{

    @FXML
    private JInvMoneyField ACC_INFO$ACCESSIBLE_REST;
    @FXML
    private JInvMoneyField ACC_INFO$OVERDRAFT_SUM;
    @FXML
    private JInvMoneyField ACC_INFO$PURE_REST;
    @FXML
    private JInvLabel ACC_INFO$HEADER;

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
	ControllerUtil.localize(AccInfoController.class, ACC_INFO$ACCESSIBLE_REST.getParent());

	// True only for strictly positive amounts, so zero does not satisfy it.
	Predicate<BigDecimal> lz = (v) -> BigDecimal.ZERO.compareTo(v) < 0;

	ACC_INFO$ACCESSIBLE_REST.valueProperty().addListener((ChangeListener) new TextFieldPredicateDecorator(lz));

	//calculate PURE_REST=ACCESSIBLE_REST-OVERDRAFT_SUM
	ACC_INFO$PURE_REST.valueProperty().bind(Bindings.createObjectBinding(new PureRestCalculator(), getAccessibleRestProperty(), getOverdraftSumProperty()));
	ACC_INFO$PURE_REST.valueProperty().addListener((ChangeListener) new TextFieldPredicateDecorator(lz));
    }

    public Property<BigDecimal> getAccessibleRestProperty()
    {
	return ACC_INFO$ACCESSIBLE_REST.valueProperty();
    }

    public Property<BigDecimal> getOverdraftSumProperty()
    {
	return ACC_INFO$OVERDRAFT_SUM.valueProperty();
    }

    public Property<String> getHeaderTextProperty()
    {
	return ACC_INFO$HEADER.textProperty();
    }

    public void setTitle(String val)
    {
	// The value is wrapped in parentheses: "Main" becomes "(Main)".
	getHeaderTextProperty().setValue(String.format("(%s)", val));
    }

    public void setValue(PAccInfo val)
    {
	// Only the two inputs are set; PURE_REST follows through its binding.
	Controls.setValue(ACC_INFO$ACCESSIBLE_REST, U.callIfNotNull(val, PAccInfo::getAccountPP));
	Controls.setValue(ACC_INFO$OVERDRAFT_SUM, U.callIfNotNull(val, PAccInfo::getOverdraft));
    }

    class PureRestCalculator implements Callable<BigDecimal>
    {

	@Override
	public BigDecimal call()
	{
	    BigDecimal pp = getAccessibleRestProperty().getValue();
	    BigDecimal over = getOverdraftSumProperty().getValue();

	    // If either side is missing the result is null rather than a partial value. For example,
	    // 1000.00 accessible and 150.00 overdraft give 850.00.
	    if (pp != null && over != null)
	    {
		return pp.subtract(over);
	    }
	    else
	    {
		return null;
	    }
	}
    }
}
