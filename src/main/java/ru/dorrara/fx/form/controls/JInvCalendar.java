package ru.dorrara.fx.form.controls;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.util.converter.LocalDateStringConverter;

/**
 * A date field with a calendar to pick from, the date shown as {@code dd.MM.yyyy}; an empty
 * text is no date. A read-only one shows its date but neither takes typing nor opens.
 */
public class JInvCalendar extends DatePicker implements IValidatableControl {

    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly");
    /**
     * Starts at MODEL: the data model decides until setRequired is called.
     */
    private final ObjectProperty<RequiredStateEnum> requiredState = new SimpleObjectProperty<>(this, "requiredState", RequiredStateEnum.MODEL);
    private Function<Control, Boolean> customReqValidator;
    private String fieldName;
    private JInvLabel label;

    public JInvCalendar() {
        // Written as dd.MM.yyyy but parsed with d.M.yyyy, so a one- or two-digit day and month
        // both read.
        setConverter(new LocalDateStringConverter(DateTimeFormatter.ofPattern("dd.MM.yyyy"), DateTimeFormatter.ofPattern("d.M.yyyy")));
        setPromptText("дд.мм.гггг");
        // as wide as a date (not a text field's twelve columns); a tight form narrows other fields
        getEditor().setPrefColumnCount(7);
        // The field never shrinks below its preferred width.
        setMinWidth(USE_PREF_SIZE);
        // Read only only turns off typing; the showing handler keeps the popup shut.
        readOnly.addListener((o, was, is) -> setEditable(!is));
        setOnShowing(e -> {
            // Hiding as soon as it shows keeps the calendar unusable through the arrow or the
            // keyboard.
            if (isReadOnly())
                hide();
        });
        // what was typed counts once the field is left, an empty text as no date
        getEditor().focusedProperty().addListener((o, was, is) -> {
            // Acts only on losing focus and only while typing is allowed, so a read-only field
            // keeps its value.
            if (is || !isEditable())
                return;
            String s = getEditor().getText();
            try {
                // Text is trimmed before parsing.
                setValue(s == null || s.isBlank() ? null : getConverter().fromString(s.trim()));
            } catch (RuntimeException ex) {
                // Unparsable text is dropped: the value stays as it was and the editor shows it
                // again.
                getEditor().setText(getConverter().toString(getValue()));
            }
        });
    }

    public JInvCalendar(LocalDate date) {
        this();
        setValue(date);
    }

    @Override public String getFieldName() {
        return fieldName != null ? fieldName : Controls.idProperty(getId());
    }

    @Override public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The label that names this field (assistive tools read its text as the field's name); the field itself returned. */
    public JInvCalendar setLabel(JInvLabel label) {
        this.label = label;
        // Linking makes the label follow the field's visibility (see JInvLabel). The accessible
        // text is copied now, so a later change to the label's text is not picked up.
        label.setLabelFor(this);
        setAccessibleText(label.getText());
        return this;
    }

    public JInvLabel getLabel() {
        return label;
    }

    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    @Override public void setReadOnly(boolean ro) {
        readOnly.set(ro);
    }

    @Override public boolean isReadOnly() {
        return readOnly.get();
    }

    /** Whether a value is required (set from a view as {@code required}). */
    @Override public void setRequired(boolean required) {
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
}
