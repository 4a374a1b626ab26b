package ru.dorrara.bicomp.control;

import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import ru.dorrara.bicomp.util.ControllerUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.fx.form.valid.Calculator;
import ru.dorrara.fx.form.valid.ValidMan;

/**
 * A group of controls (its own view, loaded into a pane of a form) that edits one property of the
 * form's data object whose value is a pojo: the value is made from the controls
 * ({@link #calculateValue}) whenever one of them changes, and shown in them
 * ({@link #changeValue}) whenever the property changes otherwise.
 */
public abstract class AbstractPojoControl<T> {

    private final ObjectProperty<T> value = new SimpleObjectProperty<>(this, "value");
    private final BooleanProperty editable = new SimpleBooleanProperty(this, "editable", true);
    private AbstractBaseController<?> controller;
    private String propertyName;
    private Property<T> property;
    private boolean calculating;

    /** Loads the control's view ({@code <package>/fxml/<Name>.fxml}) into the pane. */
    public static <C extends AbstractPojoControl<?>> C create(Class<C> controlClass, Pane pane) throws Exception {
        return ControllerUtil.load(controlClass, pane);
    }

    /**
     * Binds the control to the property of the form's data object (none: the control keeps its
     * value itself) and shows the property's value.
     */
    public void init(AbstractBaseController<?> abc, String propertyName) throws Exception {
        this.controller = abc;
        this.propertyName = propertyName;
        IFXEntity<?> entity = abc.getFXEntity();
        // Without a property name, or when the entity lacks it, the value belongs to the control
        // alone.
        if (propertyName != null && entity != null && entity.hasProperty(propertyName)) {
            property = entity.getProperty(propertyName);
            value.set(property.getValue());
            // Writing the same value back to the property fires no further change, so the two
            // don't loop.
            property.addListener((o, was, now) -> value.set(now));
        }
        value.addListener((o, was, now) -> {
            if (property != null)
                property.setValue(now);
            // A value made from the controls isn't shown back in them.
            if (!calculating)
                changeValue(was, now);
        });
        changeValue(null, value.get());
        // The calculator's arguments are ignored; any change recomputes the whole value.
        bindControls2Calculator(abc.getValidMan(), (v, c) -> recalculate());
        bindEditableProperty(editable);
    }

    /** Takes the value made from the controls, leaving the controls as they are. */
    protected void recalculate() {
        // Reset in finally, so a failing calculateValue doesn't leave changeValue switched off.
        calculating = true;
        try {
            value.set(calculateValue());
        } finally {
            calculating = false;
        }
    }

    /** The value the controls hold (null where they hold none). */
    protected abstract T calculateValue();

    /** Shows a value that came from elsewhere in the controls. */
    protected abstract void changeValue(T oldValue, T newValue);

    /** Makes the validator run the calculator when any of the controls changes. */
    protected abstract void bindControls2Calculator(ValidMan validMan, Calculator<?> valueCalculator);

    /** Makes the controls editable as the property says. */
    protected abstract void bindEditableProperty(BooleanProperty editableProperty);

    /** The root node of the control's view. */
    public abstract Region getRoot();

    public T getValue() {
        return value.get();
    }

    public void setValue(T v) {
        value.set(v);
    }

    public ObjectProperty<T> valueProperty() {
        return value;
    }

    public boolean isEditable() {
        return editable.get();
    }

    public void setEditable(boolean e) {
        editable.set(e);
    }

    public BooleanProperty editableProperty() {
        return editable;
    }

    /** The form the control is in. */
    public AbstractBaseController<?> getController() {
        return controller;
    }

    /** The property of the form's data object the control edits. */
    public String getPropertyName() {
        return propertyName;
    }

    /** The bundle of the control's class ({@code <package>/res/<Name>}). */
    public ResourceBundle getResourceBundle() {
        return AbstractBaseController.getResourceBundle(getClass());
    }

    public String getBundleString(String key) {
        return getResourceBundle().getString(key);
    }
}
