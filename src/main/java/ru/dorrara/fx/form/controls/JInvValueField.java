package ru.dorrara.fx.form.controls;

import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.lov.AbstractLovBase;
import ru.dorrara.fx.form.lov.ILov;

/**
 * A text field holding a typed value: the text shows the value through the field's converter,
 * and what the user types becomes the value once it reads as one (an empty text is no value).
 * The value may be picked from a choice list (F9 or a double click), a tooltip may show it
 * through a converter of its own, and the field may be required or read only.
 */
public abstract class JInvValueField<T> extends TextField implements IValidatableControl {

    /**
     * Turned on while the text doesn't read as a value, and off whenever the value is written to
     * the text or read from it.
     */
    private static final PseudoClass INVALID = PseudoClass.getPseudoClass("invalid");

    private final Class<T> valueType;
    private final ObjectProperty<T> value = new SimpleObjectProperty<>(this, "value");
    private final ObjectProperty<StringConverter<T>> converter = new SimpleObjectProperty<>(this, "converter");
    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly");
    private final ObjectProperty<RequiredStateEnum> requiredState = new SimpleObjectProperty<>(this, "requiredState", RequiredStateEnum.MODEL);
    private final ObjectProperty<ILov<?>> lov = new SimpleObjectProperty<>(this, "lov");
    private final StringProperty fieldName = new SimpleStringProperty(this, "fieldName");
    private Function<Control, Boolean> customReqValidator;
    private boolean checkLovValue = true;
    /** Measures the text for the field's least width. */
    private final javafx.scene.text.Text measure = new javafx.scene.text.Text();
    private String lovClassName;
    private JInvLabel label;
    /**
     * Stops the value and text listeners feeding each other. While one writes the other, the
     * other's listener does nothing, so a value read from typed text never rewrites what the user
     * is typing.
     */
    private boolean updating;

    protected JInvValueField(Class<T> valueType, StringConverter<T> converter) {
        this.valueType = valueType;
        this.converter.set(converter);
        readOnly.addListener((o, was, is) -> setEditable(!is));
        value.addListener((o, was, is) -> {
            // A value read from typed text leaves the text as typed; only a value set from outside
            // writes the text anew.
            if (!updating)
                showValue();
        });
        textProperty().addListener((o, was, is) -> {
            if (!updating)
                readText();
            // Runs even while updating: the least width follows the text, so every change of it
            // asks for a new layout.
            requestLayout();
        });
        focusedProperty().addListener((o, was, is) -> {
            // Leaving the field writes the text from the value. A text that didn't read as a value
            // goes back to the last good one and loses its invalid mark.
            if (!is)
                showValue();
        });
        this.converter.addListener((o, was, is) -> showValue());
        lov.addListener((o, was, is) -> {
            Controls.putProperty(this, AbstractLovBase.class, is);
            // Set on the field under the AbstractLovBase key even when the new list is null.
            if (is instanceof AbstractLovBase)
                ((AbstractLovBase<?>) is).onSetLov(this);
        });
        setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.F9 && showLOV())
                e.consume();
        });
        setOnMouseClicked(e -> {
            if (e.getClickCount() == 2)
                showLOV();
        });
        // a text formatter that only filters has no edit for Escape to cancel: it goes on to the form (its cancel button)
        addEventFilter(KeyEvent.KEY_PRESSED, e -> {
            // Only when the field has a parent. The copy is fired with the parent as source and
            // target, so the field's own handlers never see the key.
            if (e.getCode() == KeyCode.ESCAPE && getTextFormatter() != null && getTextFormatter().getValueConverter() == null && getParent() != null) {
                e.consume();
                getParent().fireEvent(e.copyFor(getParent(), getParent()));
            }
        });
    }

    /** A tight form narrows the field no further than its text (nor than its preferred width): it shows its whole value. */
    @Override
    protected double computeMinWidth(double height) {
        measure.setText(getText());
        measure.setFont(getFont());
        // A text 80 wide with insets of 5 each asks for 92. The result never exceeds the preferred
        // width and never falls below the skin's own minimum.
        double text = measure.getLayoutBounds().getWidth() + snappedLeftInset() + snappedRightInset() + 2;
        return Math.max(super.computeMinWidth(height), Math.min(computePrefWidth(height), text));
    }

    /** The text typed becomes the value where it reads as one; a text that doesn't is marked invalid. */
    private void readText() {
        String s = getText();
        try {
            // Spaces around the text are dropped, and a blank text gives a null value.
            T v = s == null || s.trim().isEmpty() ? null : converter.get().fromString(s.trim());
            // Set only once the text has read as a value.
            updating = true;
            value.set(v);
            pseudoClassStateChanged(INVALID, false);
        } catch (RuntimeException ex) {
            // The value keeps its last good content; only the mark changes.
            pseudoClassStateChanged(INVALID, true);
        } finally {
            updating = false;
        }
    }

    /** The text shows the value again. */
    private void showValue() {
        updating = true;
        try {
            setText(value.get() == null ? "" : converter.get().toString(value.get()));
            pseudoClassStateChanged(INVALID, false);
        } finally {
            updating = false;
        }
    }

    public ObjectProperty<T> valueProperty() {
        return value;
    }

    public T getValue() {
        return value.get();
    }

    public void setValue(T v) {
        value.set(v);
    }

    /** Sets a value of another type (a database value, a text) converted to the field's type. */
    @SuppressWarnings("unchecked")
    public void setValueObject(Object v) {
        // A text for a non-text field is parsed by the converter, and a parse failure goes to the
        // caller. Any other non-null value for a text field is formatted. The rest, null included,
        // goes through EntitySelectBuilder.convert.
        value.set(v instanceof String && valueType != String.class ? converter.get().fromString((String) v)
                : v != null && valueType == String.class ? (T) Controls.format(v)
                : (T) EntitySelectBuilder.convert(v, valueType));
    }

    public Class<T> getValueType() {
        return valueType;
    }

    public ObjectProperty<StringConverter<T>> converterProperty() {
        return converter;
    }

    public StringConverter<T> getConverter() {
        return converter.get();
    }

    public void setConverter(StringConverter<T> c) {
        converter.set(c);
    }

    @Override public String getFieldName() {
        // Without a name set, the name is derived from the id.
        return fieldName.get() != null ? fieldName.get() : Controls.idProperty(getId());
    }

    @Override public void setFieldName(String name) {
        fieldName.set(name);
    }

    public StringProperty fieldNameProperty() {
        return fieldName;
    }

    /** The label that names this field (assistive tools read its text as the field's name); the field itself returned. */
    public JInvValueField<T> setLabel(JInvLabel label) {
        this.label = label;
        label.setLabelFor(this);
        // The label's text is read once here; a later change to it doesn't reach the field.
        setAccessibleText(label.getText());
        return this;
    }

    public JInvLabel getLabel() {
        return label;
    }

    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    @Override public boolean isReadOnly() {
        return readOnly.get();
    }

    @Override public void setReadOnly(boolean ro) {
        readOnly.set(ro);
    }

    /** Whether a value is required (set from a view as {@code required}). */
    @Override public void setRequired(boolean required) {
        // Only delegates. It is declared on the class so that a view can set it, as with getLOV
        // below.
        IValidatableControl.super.setRequired(required);
    }

    @Override public boolean isRequired() {
        return IValidatableControl.super.isRequired();
    }

    @Override public ObjectProperty<RequiredStateEnum> requiredStateProperty() {
        return requiredState;
    }

    @Override public Function<Control, Boolean> getCustomReqValidator() {
        return customReqValidator;
    }

    @Override public void setCustomReqValidator(Function<Control, Boolean> validator) {
        this.customReqValidator = validator;
    }

    public ObjectProperty<ILov<?>> lovProperty() {
        return lov;
    }

    public void setLOV(ILov<?> l) {
        lov.set(l);
    }

    /** As {@link #setLOV(ILov)}; {@code checkValue}: a typed value must be one the list offers. */
    public void setLOV(ILov<?> l, boolean checkValue) {
        // The flag is set before the list, so the list listener already sees it.
        this.checkLovValue = checkValue;
        lov.set(l);
    }

    /**
     * The choice list set on the field. Declared here too, with a setter of the same type, so that
     * a view can set it: {@code LOV="$lovX"} (FXML sees only the class's own getters and setters).
     */
    @SuppressWarnings("rawtypes")
    @Override public <L extends AbstractLovBase> L getLOV() {
        return IValidatableControl.super.getLOV();
    }

    public void setLOV(AbstractLovBase<?> l) {
        lov.set(l);
    }

    /** Whether a typed value must be one the choice list offers (the form's validation checks it). */
    public boolean isCheckLovValue() {
        return checkLovValue;
    }

    /** The choice list class the table filter offers for this field's column. */
    public void setLovClassName(String lovClassName) {
        this.lovClassName = lovClassName;
    }

    public String getLovClassName() {
        return lovClassName;
    }

    /**
     * Opens the choice list from the text typed; the value chosen becomes the field's. False
     * where there is no list or the field is read only.
     */
    public boolean showLOV() {
        return showLOV(null);
    }

    /** As {@link #showLOV()}; then {@code after} gets whether a value was chosen and the list, once it closes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean showLOV(BiConsumer<Boolean, ILov<?>> after) {
        ILov l = lov.get();
        // A field that isn't editable counts as read only here.
        if (l == null || isReadOnly() || isDisabled() || !isEditable())
            return false;
        // A field not yet in a scene opens the list with no owner window.
        ViewContext vc = new ViewContext(getScene() == null ? null : (Stage) getScene().getWindow());
        // The list closes later. The true returned means it opened, not that a value was chosen.
        l.showChoiceList(vc, getText(), (ok, chosen) -> {
            if (Boolean.TRUE.equals(ok)) {
                setValueObject(((ILov<?>) chosen).getValue());
                // A value picked from the list counts as the user's change, like a typed one.
                Controls.setControlValueChanged(this, true);
                requestFocus();
            }
            if (after != null)
                after.accept(Boolean.TRUE.equals(ok), (ILov<?>) chosen);
        });
        return true;
    }

    /** The field's tooltip shows its value through the converter, read when it shows. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setTooltipConverter(StringConverter<? super T> c) {
        // A null converter removes the tooltip.
        setTooltip(c == null ? null : new JInvTooltipValue(this::getValue, () -> getValue() != null, c));
    }
}
