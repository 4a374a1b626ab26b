/*
 * Reads and writes the current operating day, kept in the options object under the column name
 * CurrentDate.
 */
package ru.dorrara.bicomp.pref.column;

import java.time.LocalDate;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

/** Options that carry the current operating day. */
public interface ICurrentDate extends IPreferenceColumn {

    /**
     * The macro's SQL expression gives the day as text in DD.MM.YYYY form.
     */
    @Preference(type = PreferenceType.MACRO, macroGetter = "TO_CHAR (UTIL.Current_Date, 'DD.MM.YYYY')")
    @Column(name = "CurrentDate")
    default LocalDate getCurrentDate() {
        return getPreferenceColumn("CurrentDate");
    }

    default void setCurrentDate(LocalDate val) {
        setPreferenceColumn("CurrentDate", val);
    }
}
