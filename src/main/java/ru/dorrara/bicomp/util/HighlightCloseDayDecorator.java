package ru.dorrara.bicomp.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;

import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Tooltip;

import ru.dorrara.fx.app.BaseApp;

/**
 * Shows in a date picker which days are closed operating days (up to the last closed day) and
 * which is the current operating day; the picker's text turns red while it holds a closed day.
 */
public class HighlightCloseDayDecorator {

    static final String CLOSED_STYLE = "-fx-background-color: #d9d9d9;";
    static final String WORK_STYLE = "-fx-font-weight: bold;";

    private LocalDate lastDay;
    private LocalDate workDay;

    private HighlightCloseDayDecorator(LocalDate lastDay, LocalDate workDay) {
        this.lastDay = lastDay;
        this.workDay = workDay;
    }

    /** Decorates the picker with the last closed and the current operating day of the database. */
    public static HighlightCloseDayDecorator create(DatePicker dp) {
        try (PreparedStatement st = BaseApp.APP().getCommonTaskContext().getConnection()
                .prepareStatement("SELECT CLSDAY.Closed_Date, UTIL.Current_Date FROM CLSDAY, UTIL");
             ResultSet rs = st.executeQuery()) {
            rs.next();
            return create(dp, rs.getObject(1, LocalDate.class), rs.getObject(2, LocalDate.class));
        } catch (SQLException ex) {
            // A database failure comes out unchecked, so form setup that calls this needs no
            // throws clause.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** Decorates the picker with the days given. */
    public static HighlightCloseDayDecorator create(DatePicker dp, LocalDate lastDay, LocalDate workDay) {
        HighlightCloseDayDecorator d = new HighlightCloseDayDecorator(lastDay, workDay);
        // Each cell reads the decorator's days as it updates, so new days from the setters show in
        // cells drawn after the change.
        dp.setDayCellFactory(p -> new DateCell() {
            @Override
            public void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);
                // Empty cells keep their default look.
                if (empty || item == null)
                    return;
                // A closed day wins: if the work day is not after the last closed day, it shows as
                // closed.
                if (d.isClosed(item)) {
                    setStyle(CLOSED_STYLE);
                    setTooltip(new Tooltip("Закрытый операционный день"));
                } else if (item.equals(d.workDay)) {
                    setStyle(WORK_STYLE);
                    setTooltip(new Tooltip("Текущий операционный день"));
                }
            }
        });
        // The editor's text colour follows every change of the picker's value.
        dp.valueProperty().addListener((o, was, now) -> d.repaint(dp));
        d.repaint(dp);
        return d;
    }

    private boolean isClosed(LocalDate day) {
        // With no last closed day, no day is closed, and no value is never closed. With the last
        // closed day on the 10th, the 10th is closed and the 11th is not.
        return lastDay != null && day != null && !day.isAfter(lastDay);
    }

    /**
     * The picker is not repainted here; call repaint for its editor to follow.
     */
    public void setLastDay(LocalDate lastDay) {
        this.lastDay = lastDay;
    }

    /** The current operating day. */
    public LocalDate getWorkDay() {
        return workDay;
    }

    /** The last closed operating day. */
    public LocalDate getLastDay() {
        return lastDay;
    }

    /**
     * The picker is not repainted here; call repaint for its editor to follow.
     */
    public void setWorkDay(LocalDate workDay) {
        this.workDay = workDay;
    }

    /** Shows the picker's value anew after the days changed. */
    public void repaint(DatePicker dp) {
        // The empty style gives the editor its default text colour back.
        dp.getEditor().setStyle(isClosed(dp.getValue()) ? "-fx-text-fill: red;" : "");
    }
}
