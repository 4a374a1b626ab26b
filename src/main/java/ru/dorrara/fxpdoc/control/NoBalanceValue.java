/*
 * Edits a list of assets not carried on the balance sheet, using a table whose rows are edited
 * through EditNoBalanceValueController. Whenever the list value changes, the rows' MSUM amounts
 * are added up and published as the read-only valueSum. Two required-state properties, both
 * defaulting to MODEL and created only on first use, are passed to the row editor as a parameter
 * map through the table action helper. The table is wired up only after the base init has run.
 */
package ru.dorrara.fxpdoc.control;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.layout.Region;

import ru.dorrara.bicomp.control.AbstractListPojoControl;
import ru.dorrara.bicomp.util.JInvTableActionHelper;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.IValidatableControl;
import ru.dorrara.fx.form.controls.JInvTable;

/**
 * Контрол для работы с данными об активах, нe учитываемых на балансе корпоративного клиента/корреспондента.
 *
 */
public class NoBalanceValue extends AbstractListPojoControl<PNoBalanceValue>{
    
    @FXML private JInvTable<PNoBalanceValue> valueTable;

    /**
     * Null when the list is null and zero for an empty list.
     */
    private final ReadOnlyObjectWrapper<BigDecimal> valueSum = new ReadOnlyObjectWrapper<>(this, "valueSum");
    
    public NoBalanceValue() {
        super(PNoBalanceValue.class);
    }

    /**
     * Created on first write or property access. Until then the getter reports MODEL without
     * allocating a property.
     */
    private ObjectProperty<IValidatableControl.RequiredStateEnum> nameRequired = null;
    
    /**
    * Установка на элементы ввода редактора строк поля Значение состояния "обязательности"
    */
    public final void setNameRequired(IValidatableControl.RequiredStateEnum value) { nameRequiredProperty().setValue(value); }
    public final IValidatableControl.RequiredStateEnum getNameRequired() { return nameRequired == null ? IValidatableControl.RequiredStateEnum.MODEL : nameRequired.get(); }
    public final ObjectProperty<IValidatableControl.RequiredStateEnum> nameRequiredProperty() {
       if (nameRequired == null) nameRequired = new SimpleObjectProperty<IValidatableControl.RequiredStateEnum>(this, "nameRequired", IValidatableControl.RequiredStateEnum.MODEL);
       return nameRequired; 
    }

    /**
     * Same lazy pattern as nameRequired, for the quantity field of the row editor.
     */
    private ObjectProperty<IValidatableControl.RequiredStateEnum> quantRequired = null;
    /**
     * Установка на элементы ввода редактора строк поля Количество состояния "обязательности"
     */
    public final void setQuantRequired(IValidatableControl.RequiredStateEnum value) { quantRequiredProperty().setValue(value); }
    public final IValidatableControl.RequiredStateEnum getQuantRequired() { return quantRequired == null ? IValidatableControl.RequiredStateEnum.MODEL : quantRequired.get(); }
    public final ObjectProperty<IValidatableControl.RequiredStateEnum> quantRequiredProperty() {
       if (quantRequired == null) quantRequired = new SimpleObjectProperty<IValidatableControl.RequiredStateEnum>(this, "quantRequired", IValidatableControl.RequiredStateEnum.MODEL);
       return quantRequired; 
    }

    public Region getRoot() {
        return valueTable;
    }
    
    /**
     * Сумма активов в рублях
     */
    public ReadOnlyObjectProperty<BigDecimal> valueSumProperty() {
        return valueSum.getReadOnlyProperty();
    }

    /**
     * При изменении списка рассчитывает и публикует итоговую сумму
     */
    @Override
    protected void changeValue(List<PNoBalanceValue> oldValue, List<PNoBalanceValue> newValue) {
        // The base class handles the new list first; the total is then derived from that same
        // list.
        super.changeValue(oldValue, newValue);
        // A null list publishes null, not zero. Otherwise the reduction starts at zero: rows of
        // 100 and 250.50 publish 350.50.
        if( newValue == null)
            valueSum.setValue(null);
        else
            valueSum.setValue(newValue.stream().map(e -> e.getMSUM()).reduce(BigDecimal.ZERO, BigDecimal::add));
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void initTable() throws Exception {
        // Binds the table to the control's data set, so rows appear as the data set holds them.
        DSFXAdapter.bind(getDataSet(), valueTable);
        JInvTableActionHelper<PNoBalanceValue> helper = JInvTableActionHelper.create(valueTable, EditNoBalanceValueController.class);
        helper.initActionClear();
        // The editor gets its parameters from initEditController, which reads the required states
        // current at that moment.
        helper.setPropertiesInitializer(this::initEditController);
    }

   /**
    * Извлекает параметры контрола и формирует словарь для редактора таблицы
    */
    private Map<String, Object> initEditController() {
        // Keys are the enum constant names. Values are the current required states, which are
        // MODEL when never set.
        Map<String, Object> map = new HashMap<>();
        map.put(EditNoBalanceValueController.ParametersEnum.NAME_REQUIRED.name(), this.getNameRequired());
        map.put(EditNoBalanceValueController.ParametersEnum.QUANT_REQUIRED.name(), this.getQuantRequired());
        return map;
    }

    /**
     * После инициализации контрола - подготавливает таблицу
     */
    @Override
    public void init(AbstractBaseController<?> abc, String propertyName) throws Exception {
        super.init(abc, propertyName);
        // Runs after super.init, which comes first.
        initTable();
    }
}
