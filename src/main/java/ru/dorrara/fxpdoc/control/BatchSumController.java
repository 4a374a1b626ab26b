/*
 * Shows the count and sum of a batch picked by a date control and a batch-number control supplied
 * by the owning form. init registers BatchSumCalculator with the validation manager for those two
 * controls and keeps their value properties. The calculator runs a PL/SQL call and writes both
 * results into the fields. The view button opens an operation list filtered to the same batch.
 * init must run before recalculate or the view action, because both read the stored properties.
 */
package ru.dorrara.fxpdoc.control;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvLongField;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.lov.JInvLOVButton;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fxpdoc.action.ActionShowOperlist;
import ru.dorrara.fxpdoc.operlist.PShowOperlist;
import ru.dorrara.utils.converter.TypeConverter;

public class BatchSumController implements Initializable
{

    @FXML
    private JInvLongField BAT$CNT;
    @FXML
    private JInvMoneyField BAT$SUM;
    @FXML
    private JInvLOVButton	BAT$VIEW;
    private final BatchSumCalculator batchSumCalculator = new BatchSumCalculator();
    private ObservableValue<LocalDate> date;
    private ObservableValue<? extends Number> batnum;

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
	ControllerUtil.localize(getClass(), BAT$CNT.getParent());
    }

    public void init(JInvCalendar date, JInvLongField batnum)
    {
	// The calculator is tied to the owner's two controls through the validation manager of
	// BAT$CNT's controller.
	BAT$CNT.getController().getValidMan().bindControls2Calculator(batchSumCalculator, date, batnum);
	this.date = date.valueProperty();
	this.batnum = batnum.valueProperty();
	BAT$VIEW.setLOV(new ActionShowOperlist(this::configOperlist));
    }

    private void configOperlist(PShowOperlist param)
    {
	Number bn = batnum.getValue();
	// A null batch number selects rows where iTrnBatNum IS NULL, because a comparison with NULL in
	// SQL matches no row.
	SQLExpression sql = new SQLExpression(
		bn == null
		? "dTrnCreate=:BAT$DATE and iTrnBatNum IS NULL"
		: "dTrnCreate=:BAT$DATE and iTrnBatNum=:BAT$NUM");
	sql.setParameter("BAT$DATE", date.getValue());
	// BAT$NUM is set even for the IS NULL form, whose statement does not use it.
	sql.setParameter("BAT$NUM", batnum.getValue());
	param.setWhere(sql);
	// A null bn picks the empty-batch title key. The date is converted to a String before
	// formatting.
	String title = bn == null ? "TITLE_OPERLIST_EMPTY_BAT" : "TITLE_OPERLIST";
	param.setWhereTitle(String.format(RESOURCE.getString(title),
		TypeConverter.convert(date.getValue(), String.class),
		bn));
    }

    public void recalculate()
    {
	batchSumCalculator.calculate();
    }

    class BatchSumCalculator implements Calculator<Object>
    {

	@Override
	public void calculate(Object value, Control control)
	{
	    ParamMap pm = new ParamMap();
	    pm.add("BAT$DATE", date.getValue());
	    pm.add("BAT$NUM", batnum.getValue());
	    try
	    {
		// BAT$DATE and BAT$NUM are the inputs. BAT$CNT and BAT$SUM are read back from pm
		// afterwards.
		pm.exec(BAT$CNT.getController(), PLSQL_URL, "IDOC_UTIL.Calc_Batch_Cnt_and_Sum");
	    }
	    catch (SQLExpressionException ex)
	    {
		// The error goes to the controller, and the two fields below are still set from whatever
		// pm holds.
		BAT$CNT.getController().handleException(ex);
	    }
	    BAT$CNT.setValue(pm.getLong("BAT$CNT"));
	    BAT$SUM.setValue(pm.getBigDecimal("BAT$SUM"));
	}

    }
    private static final ResourceBundle RESOURCE = AbstractBaseController.getResourceBundle(BatchSumController.class);
    private static final URL PLSQL_URL = ParamMap.getPlsqlUrl(BatchSumController.class);
}
