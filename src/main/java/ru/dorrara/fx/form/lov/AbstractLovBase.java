package ru.dorrara.fx.form.lov;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BiPredicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;

import ru.dorrara.dataset.IParameters;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.controls.JInvValueField;
import ru.dorrara.fx.form.valid.validators.LovValidator;

/**
 * The common part of choice lists: the value chosen (observable), the control the list serves,
 * the check of a value typed rather than chosen, a title, a bundle and named properties the list
 * keeps for its owner.
 */
public abstract class AbstractLovBase<K> implements ILov<K> {

    private final ObjectProperty<K> value = new SimpleObjectProperty<>(this, "value");
    private final Map<String, Object> properties = new HashMap<>();
    /**
     * The default check offers every value, including null, and takes it as the value when
     * doSetValue is true.
     */
    private BiPredicate<K, Boolean> check = (v, doSetValue) -> {
        if (doSetValue)
            setValue(v);
        return true;
    };
    private IJInvControl control;
    /**
     * There are no parameters by default; every name answers null.
     */
    private IParameters parameters = name -> null;
    private boolean skipFilterString;
    private String title;
    private ResourceBundle resourceBundle;

    public ObjectProperty<K> valueProperty() {
        return value;
    }

    @Override public K getValue() {
        return value.get();
    }

    public void setValue(K v) {
        value.set(v);
    }

    /**
     * The list is set on a control: it keeps the control, and where the control's value must be
     * one the list offers and the control stands in a form, the form checks it with a
     * {@link LovValidator}.
     */
    public void onSetLov(IJInvControl ctrl) {
        // The validator is added only when the control differs from the last one. Setting the list
        // again on the same control does not add a second LovValidator.
        boolean isNew = ctrl != control;
        this.control = ctrl;
        // A control not yet in a form (no controller) gets no validator. checksControl lets a
        // subclass leave a control out.
        if (isNew && ctrl instanceof JInvValueField && ((JInvValueField<?>) ctrl).isCheckLovValue() && ctrl.getController() != null && checksControl(ctrl))
            ctrl.getController().getValidMan().bindValidators2Control((Control) ctrl, new LovValidator(ctrl));
    }

    /** Whether the value of a control the list is set on must be one the list offers. */
    protected boolean checksControl(IJInvControl ctrl) {
        return true;
    }

    /** The control the list was set on, null before. */
    public IJInvControl getControl() {
        return control;
    }

    /**
     * The check of a value typed rather than chosen: given the value and whether the list takes
     * it as its own, says whether the list offers it. By default every value is offered.
     */
    public BiPredicate<K, Boolean> getCheck() {
        return check;
    }

    public void setCheck(BiPredicate<K, Boolean> check) {
        this.check = check;
    }

    /** Whether the list offers the value; {@code doSetValue}: the list then holds it as chosen. */
    public boolean checkValue(K v, boolean doSetValue) {
        return check.test(v, doSetValue);
    }

    @Override public boolean checkValue(K v) {
        return checkValue(v, true);
    }

    /** The values of the list's query parameters. */
    public IParameters getParameters() {
        return parameters;
    }

    public void setParameters(IParameters parameters) {
        this.parameters = parameters;
    }

    /** Whether the text typed is dropped, the list opening with all its rows. */
    public boolean isSkipFilterString() {
        return skipFilterString;
    }

    public void setSkipFilterString(boolean skipFilterString) {
        this.skipFilterString = skipFilterString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The bundle set, else the list class's own (see {@link AbstractBaseController#getResourceBundle(Class)}). */
    public ResourceBundle getResourceBundle() {
        // getClass() is the concrete list's class, so a subclass finds its own bundle.
        return resourceBundle != null ? resourceBundle : AbstractBaseController.getResourceBundle(getClass());
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /** A value the list keeps for its owner under the name. */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object v) {
        properties.put(name, v);
    }
}
