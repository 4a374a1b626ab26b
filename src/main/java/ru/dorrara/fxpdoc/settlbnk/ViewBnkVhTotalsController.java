package ru.dorrara.fxpdoc.settlbnk;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.action.decorator.ValueFieldDecorator;
import ru.dorrara.fx.form.controls.IStateControl;
import ru.dorrara.fx.form.controls.JInvMoneyField;
import ru.dorrara.fx.form.controls.MoneyStringConverter;
import ru.dorrara.utils.U;

public class ViewBnkVhTotalsController implements Initializable {
    @FXML
    private JInvMoneyField MENTERBAL;
    @FXML
    private JInvMoneyField MDEBITSUM;
    @FXML
    private JInvMoneyField MCREDITSUM;
    @FXML
    private JInvMoneyField MOUTBAL;

    private JInvFXFormController<PBnkVh> ctrl;
    /**
     * Index order must match the order in init; doRefreshField reads each field's own name, so the
     * order of the array only needs to stay consistent.
     */
    private final ValueFieldDecorator[] totalsDecorator = new ValueFieldDecorator[4];

    /**
     * Called to initialize a controller after its root element has been
     * completely processed.
     *
     * @param location  The location used to resolve relative paths for the root object, or
     *                  <tt>null</tt> if the location is not known.
     * @param resources The resources used to localize the root object, or <tt>null</tt> if
     *                  the root object was not localized.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    /**
     * Must run before doRefresh; until it does, the decorators are null and refreshing throws.
     */
    protected void init(JInvFXFormController<PBnkVh> ctrl) {
        this.ctrl = ctrl;

        totalsDecorator[0] = new ValueFieldDecorator(MENTERBAL);
        totalsDecorator[1] = new ValueFieldDecorator(MDEBITSUM);
        totalsDecorator[2] = new ValueFieldDecorator(MCREDITSUM);
        totalsDecorator[3] = new ValueFieldDecorator(MOUTBAL);

    }
    /**
     * Финальной считаем выписку, если ее тип 0
     * @return да/нет
     * @see PBnkVh
     */
    private boolean isFinalAbstractKind() {
        return "0".equals(((PBnkVh) getController().getDataObject()).getCABSTRACTKIND());
    }


    private JInvFXFormController<PBnkVh> getController() {
        return ctrl;
    }

    protected void doRefresh() {
        // For a statement that is not final, the fields are reset to the normal state up front,
        // because doRefreshField only marks errors on a final one.
        if (!isFinalAbstractKind()) Stream.of(totalsDecorator).forEach(d -> d.set(IStateControl.State.VALUE));
        ParamMap pm = new ParamMap();
        pm.putPojo(getController().getDataObject());
        // The call runs in parallel; the fields are compared only in the callback, after the
        // result arrives.
        pm.execParallel(getController(), "ACC_INFO.Get_AcrTurnMargin", this::doRefreshContinue);
    }

    private void doRefreshContinue(ParamMap pm) {
        Stream.of(totalsDecorator).forEach(d -> doRefreshField(d, pm));
    }

    private void doRefreshField(ValueFieldDecorator decor, ParamMap pm) {
        JInvMoneyField fld = (JInvMoneyField) decor.getBean();
        // Expects the result map to hold a key equal to each field name; a missing key makes
        // compareTo below throw.
        BigDecimal xxi = pm.getBigDecimal(fld.getFieldName());
        // An empty field is compared as zero, so a result of 0 counts as a match.
        BigDecimal rkc = U.nvl(fld.getValue(), BigDecimal.ZERO);
        // compareTo ignores scale, so 10.0 and 10.00 count as equal.
        boolean ok = xxi.compareTo(rkc) == 0;
        if (isFinalAbstractKind()) decor.set(ok ? IStateControl.State.VALUE : IStateControl.State.ERROR);
        if (ok) fld.setToolTipText(getController().getBundleString("SUM_COMPARE_OK"));
        else fld.setToolTipText(getController()
                .getBundleString("SUM_COMPARE_ERROR", MoneyStringConverter.convertToString(xxi), MoneyStringConverter.convertToString(xxi.subtract(rkc))));
    }

}
