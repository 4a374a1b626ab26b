package ru.dorrara.bicomp.control;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ListChangeListener;

import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;

/**
 * A control that edits a property whose value is a list of rows, in a data set of its own (shown
 * by a table of the subclass): the value is the data set's rows, taken again whenever they change.
 */
public abstract class AbstractListPojoControl<T> extends AbstractPojoControl<List<T>> {

    private final Class<T> rowClass;
    private SQLDataSet<T> dataSet;

    protected AbstractListPojoControl(Class<T> rowClass) {
        this.rowClass = rowClass;
    }

    @Override
    public void init(AbstractBaseController<?> abc, String propertyName) throws Exception {
        // Made before super.init, which calls changeValue and bindControls2Calculator, and both
        // use it.
        dataSet = new SQLDataSet<>(abc.getTaskContext(), rowClass);
        super.init(abc, propertyName);
    }

    /** The rows being edited. */
    public SQLDataSet<T> getDataSet() {
        return dataSet;
    }

    public Class<T> getRowClass() {
        return rowClass;
    }

    /** A copy of the rows; none for no rows. */
    @Override
    protected List<T> calculateValue() {
        // No rows gives null, never an empty list.
        return dataSet.getRows().isEmpty() ? null : new ArrayList<>(dataSet.getRows());
    }

    /** The data set takes the list's rows (no rows for none). */
    @Override
    protected void changeValue(List<T> oldValue, List<T> newValue) {
        List<T> rows = newValue == null ? List.of() : newValue;
        // Equal rows aren't set again. Without this check, setAll would fire the rows listener,
        // setValue and changeValue again, in a loop.
        if (!rows.equals(dataSet.getRows()))
            dataSet.getRows().setAll(rows);
    }

    /** The value is taken again whenever the rows change. */
    @Override
    protected void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator) {
        // The calculator is unused. setValue goes around recalculate, so changeValue runs and
        // stops at the equality check.
        dataSet.getRows().addListener((ListChangeListener<T>) c -> setValue(calculateValue()));
    }

    /** The table of the rows is editable as the property says. */
    @Override
    protected void bindEditableProperty(BooleanProperty editableProperty) {
        getRoot().disableProperty().bind(editableProperty.not());
    }
}
