package ru.dorrara.fx.form.controls;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A table column of dates, {@code dd.MM.yyyy} (a time of day as {@code dd.MM.yyyy HH:mm:ss}
 * where {@code showTime} is set), centred.
 */
public class JInvTableColumnDate<S, T> extends JInvTableColumn<S, T> {

    private boolean showTime;

    public JInvTableColumnDate() {
        setStyle("-fx-alignment: CENTER;");
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Override public String format(T value) {
        // Only with showTime is the time of day shown.
        if (showTime && value instanceof LocalDateTime)
            return DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").format((LocalDateTime) value);
        if (showTime && value instanceof java.util.Date)
            return new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format((java.util.Date) value);
        // Without showTime a date-time shows as its date alone.
        if (value instanceof LocalDateTime)
            return Controls.format(((LocalDateTime) value).toLocalDate());
        // A java.util.Date without showTime, or any other value, is formatted by the base column.
        return super.format(value);
    }
}
