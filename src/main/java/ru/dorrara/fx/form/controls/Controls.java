package ru.dorrara.fx.form.controls;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javafx.scene.Node;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;

/**
 * Reads and shows the value of a form's control, whatever its kind.
 */
public final class Controls {

    private Controls() {
    }

    /** The property a control shows, by its id (a radio group's name): {@code NAME} or {@code TABLE$NAME}. */
    public static String propertyName(Object control) {
        String id = control instanceof JInvRadioGroup ? ((JInvRadioGroup) control).getName() : ((Node) control).getId();
        return id == null ? null : id.substring(id.indexOf('$') + 1);
    }

    /** The text a value is shown as: dates as {@code dd.MM.yyyy}, empty for none. */
    public static String format(Object value) {
        if (value == null)
            return "";
        if (value instanceof Date)
            return new SimpleDateFormat("dd.MM.yyyy").format((Date) value);
        if (value instanceof LocalDate)
            return DateTimeFormatter.ofPattern("dd.MM.yyyy").format((LocalDate) value);
        return value.toString();
    }

    @SuppressWarnings("unchecked")
    public static void setValue(Object control, Object value) {
        if (control instanceof JInvRadioGroup)
            ((JInvRadioGroup) control).setValue(value == null ? null : value.toString());
        else if (control instanceof ComboBoxBase)
            ((ComboBoxBase<Object>) control).setValue(value);
        else if (control instanceof TextInputControl)
            ((TextInputControl) control).setText(format(value));
        else if (control instanceof Labeled)
            ((Labeled) control).setText(format(value));
        else
            throw new IllegalArgumentException("no value in " + control);
    }

    /** The control's value; an empty text is no value, as in the bank's database. */
    public static Object getValue(Object control) {
        if (control instanceof JInvRadioGroup)
            return ((JInvRadioGroup) control).getValue();
        if (control instanceof ComboBoxBase)
            return ((ComboBoxBase<?>) control).getValue();
        if (control instanceof TextInputControl) {
            String s = ((TextInputControl) control).getText();
            return s == null || s.isEmpty() ? null : s;
        }
        if (control instanceof Labeled)
            return ((Labeled) control).getText();
        throw new IllegalArgumentException("no value in " + control);
    }
}
