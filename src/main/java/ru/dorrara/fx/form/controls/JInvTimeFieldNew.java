/*
 * A value field for a LocalTime shown as HH:mm:ss, where the text typed may hold only digits and
 * colons.
 */
package ru.dorrara.fx.form.controls;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.TextFormatter;
import javafx.util.converter.LocalTimeStringConverter;

/**
 * A field for a time of day, {@code HH:mm:ss}.
 */
public class JInvTimeFieldNew extends JInvValueField<LocalTime> {

    public JInvTimeFieldNew() {
        // Shown with two-digit parts; parsing also takes H:m, so 9:5 reads as 09:05:00.
        super(LocalTime.class, new LocalTimeStringConverter(DateTimeFormatter.ofPattern("HH:mm:ss"), DateTimeFormatter.ofPattern("H:m[:s]")));
        setPrefColumnCount(8);
        // Rejects edits leaving more than eight characters or anything but digits and colons; the
        // hour and minute ranges are left to the parser.
        setTextFormatter(new TextFormatter<>(c -> c.getControlNewText().matches("[\\d:]{0,8}") ? c : null));
    }
}
