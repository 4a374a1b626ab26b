/*
 * Reads and writes the last closed operating day, kept in the options object under the column name
 * ClosedDate.
 */
package ru.dorrara.bicomp.pref.column;

import java.time.LocalDate;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

/** Options that carry the last closed operating day. */
public interface IClosedDate extends IPreferenceColumn {

    /**
     * The macro's SQL expression gives the day as text in DD.MM.YYYY form.
     */
    @Preference(type = PreferenceType.MACRO, macroGetter = "TO_CHAR (CLSDAY.Closed_Date, 'DD.MM.YYYY')")
    @Column(name = "ClosedDate")
    default LocalDate getClosedDate() {
        return getPreferenceColumn("ClosedDate");
    }

    default void setClosedDate(LocalDate val) {
        setPreferenceColumn("ClosedDate", val);
    }
}
