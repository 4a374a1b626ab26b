package ru.dorrara.fxpdoc.calculator;

import java.math.BigDecimal;
import java.net.URL;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyProperty;
import javafx.scene.control.Control;

import ru.dorrara.bicomp.control.JInvTextFieldAccountNum;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvCalendar;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.valid.Calculator;

/**
 * Класс рассчета величины доступного остатка и размера краткосрочной ссуды по указанному счету.
 *
 * Значения рассчитываются при изменении реквизитов по указанному в конструкторе текстовому полю,
 * указанному полю валюты и полю выбора даты.
 *
 */
@Deprecated
public class AccInfoCalculator implements Calculator<Object> {

    /** Поле - доступного остатка в валюте счета. */
    private final ReadOnlyObjectWrapper<BigDecimal> rest = new ReadOnlyObjectWrapper<>(this, "rest");
    /** Поле - размера краткосрочной ссуды. */
    private final ReadOnlyObjectWrapper<BigDecimal> over = new ReadOnlyObjectWrapper<>(this, "over");

    private final JInvFXFormController<?> fxCtrl;
    /** Свойства, задающие номер счета, код валюты счета и дату расчета реквизитов счета. */
    private final ReadOnlyProperty<?> pAcc;
    private final ReadOnlyProperty<?> pCur;
    private final ReadOnlyProperty<?> pDate;

    /**
     * Создание расчетчика связанного с указанными контролями.
     *
     * @param tfAcc  текстовое поле для ввода номера счета
     * @param dpDate поле выбора даты
     * @param tfCur  поле валюты
     */
    public AccInfoCalculator(JInvTextFieldAccountNum tfAcc,
                             JInvCalendar dpDate,
                             JInvTextField tfCur) {
        fxCtrl = tfAcc.getController();
        pDate = dpDate.valueProperty();
        pAcc = (ReadOnlyProperty<?>) tfAcc.valueProperty();

        /* Если поле валюты не передано, свойство валюты берется
         * из сущности формы по имени поля валюты, заданному у tfAcc.
         */
        if (tfCur == null) {
            // Without a currency field, the currency comes from the form entity field named by
            // tfAcc.
            pCur = fxCtrl.getFXEntity().getProperty(tfAcc.getFieldNameCur());
        } else {
            pCur = (ReadOnlyProperty<?>) tfCur.textProperty();
        }
    }

    /**
     * Recalculation is bound only to properties whose bean is a control, which excludes an entity
     * property used for currency.
     */
    public void bindToControls() {
        Stream.of(pAcc, pDate, pCur)
                .filter(p -> p.getBean() instanceof Control)
                .forEach(p -> fxCtrl.getValidMan().bindControls2Calculator(this, (Control) p.getBean()));
    }

    @Override public void calculate(Object value, Control control) {

        // Any missing input clears both results instead of calling the database.
        if (pAcc.getValue() == null || pCur.getValue() == null || pDate.getValue() == null) {
            Stream.of(rest, over).forEach(f -> f.setValue(null));
        } else {
            final ParamMap p = new ParamMap();
            p.put("acc", pAcc.getValue());
            p.put("cur", pCur.getValue());
            p.put("dat", pDate.getValue());

            try {
                // On error the message is shown and the results below are still read from the map.
                fxCtrl.executeSQLExpression(PLSQL_URL, "ACC_INFO.GetAccountPP", p);
            } catch (SQLExpressionException ex) {
                JInvErrorService.handleException(null, ex);
            }

            // The procedure returns the accessible rest as pp and the overdraft as over.
            rest.setValue(p.getBigDecimal("pp"));
            over.setValue(p.getBigDecimal("over"));
        }
    }

    /**
     * Свойство доступного остатка в валюте счета.
     *
     * @return свойство доступного остатка
     */
    public ReadOnlyObjectProperty<BigDecimal> getAccessibleRestProperty() {
        return rest.getReadOnlyProperty();
    }

    /**
     * Свойство размера краткосрочной ссуды.
     *
     * @return свойство размера краткосрочной ссуды
     */
    public ReadOnlyObjectProperty<BigDecimal> getOverdraftSumProperty() {
        return over.getReadOnlyProperty();
    }

    /** Адрес PL-SQL, в котором выполняется вызов хранимой процедуры. */
    private static final URL PLSQL_URL = ParamMap.getPlsqlUrl(AccInfoCalculator.class);
}
